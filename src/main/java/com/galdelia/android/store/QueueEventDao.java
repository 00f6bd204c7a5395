/*
 * Room DAO over the QueueEvent table, with Date arguments stored as epoch milliseconds by
 * GaldeliaRoomConverters. Rows before a cutoff can be deleted and the rest listed newest first.
 */
package com.galdelia.android.store;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.Date;
import java.util.List;

@Dao
public interface QueueEventDao {
    @Insert
    long insert(QueueEvent event);

    @Delete
    void delete(QueueEvent event);

    @Query("DELETE FROM QueueEvent")
    void deleteAllEvents();

    @Query("DELETE FROM QueueEvent WHERE date < :date")
    void deleteOldEvents(Date date);

    @Query("SELECT * FROM QueueEvent WHERE date >= :date ORDER BY date DESC")
    List<QueueEvent> getAllEvents(Date date);

    /**
     * This is an exact text match, so params must be the same Gson JSON text that fromMap stores.
     */
    @Query("SELECT * FROM QueueEvent WHERE params == :params")
    List<QueueEvent> getEventsFromParams(String params);
}
