/*
 * Room database holding QueueEvent rows with GaldeliaRoomConverters, at schema version 1.
 * getDatabase builds one instance per process on first use, with the application context and the
 * file name queue_event_database. It uses double-checked locking on the volatile INSTANCE.
 */
package com.galdelia.android.store;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

@Database(entities = {QueueEvent.class}, version = 1, exportSchema = false)
@TypeConverters({GaldeliaRoomConverters.class})
public abstract class QueueEventDatabase extends RoomDatabase {
    public abstract QueueEventDao queueEventDao();
    private static volatile QueueEventDatabase INSTANCE;

    public static QueueEventDatabase getDatabase(final Context context) {
        // The second null check inside the lock stops two threads that both saw null from building
        // two databases.
        if (INSTANCE == null) {
            synchronized (QueueEventDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                                    QueueEventDatabase.class, "queue_event_database")
                                    .build();
                }
            }
        }
        return INSTANCE;
    }
}
