/*
 * Opens and manages the SQLite database that holds queued QueueEvent rows, through Room.
 * createOpenHelper gives Room a callback that creates the tables on a fresh file, checks on each
 * open that the stored table still has the expected columns, and passes lifecycle events on to any
 * registered callbacks. The invalidation tracker watches only the QueueEvent table. The DAO is
 * built lazily, once per database instance, and then shared. clearAllTables empties the table in a
 * transaction, then checkpoints the write-ahead log and vacuums the file.
 */
package com.galdelia.android.store;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * QueueEventDatabase as Room's generator would emit it: Room.databaseBuilder loads this class by
 * name. It creates and checks the QueueEvent table and hands out the DAO.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class QueueEventDatabase_Impl extends QueueEventDatabase {
    // Volatile so that the double-checked creation in queueEventDao hands other threads a fully
    // built DAO.
    private volatile QueueEventDao _queueEventDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 is the schema version. The hash passed below must match the one written into
        // room_master_table, otherwise Room will not open the existing file as this schema.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // The columns mirror the QueueEvent fields: params is TEXT holding Gson JSON, and
                // date is INTEGER milliseconds. AUTOINCREMENT keeps SQLite from reusing the id of
                // a deleted row.
                db.execSQL("CREATE TABLE IF NOT EXISTS `QueueEvent` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `params` TEXT, `date` INTEGER, `endpoint` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single identity row, even when this runs again on the
                // same file.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a8b3c63e9d87362e5f7331ab689898b2')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Used for destructive migration: only the data table is dropped, and then each
                // callback is told.
                db.execSQL("DROP TABLE IF EXISTS `QueueEvent`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The database is stored before the invalidation tracker and callbacks run, since
                // they work on it.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            // Builds the expected shape of QueueEvent and compares it with what TableInfo.read
            // finds in the file. A difference in any column's name, type, not-null flag or key
            // position fails the check, and the message prints both shapes.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                final HashMap<String, TableInfo.Column> _columnsQueueEvent = new HashMap<String, TableInfo.Column>(4);
                // id is the only not-null column and the first and only primary key column; the
                // other columns are nullable and have no default.
                _columnsQueueEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsQueueEvent.put("params", new TableInfo.Column("params", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsQueueEvent.put("date", new TableInfo.Column("date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsQueueEvent.put("endpoint", new TableInfo.Column("endpoint", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysQueueEvent = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesQueueEvent = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoQueueEvent = new TableInfo("QueueEvent", _columnsQueueEvent, _foreignKeysQueueEvent, _indicesQueueEvent);
                final TableInfo _existingQueueEvent = TableInfo.read(db, "QueueEvent");
                if (!_infoQueueEvent.equals(_existingQueueEvent)) {
                    return new RoomOpenHelper.ValidationResult(false, "QueueEvent(com.galdelia.android.store.QueueEvent).\n"
                            + " Expected:\n" + _infoQueueEvent + "\n"
                            + " Found:\n" + _existingQueueEvent);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "a8b3c63e9d87362e5f7331ab689898b2", "a8b3c63e9d87362e5f7331ab689898b2");
        // The file name comes from the configuration that the database builder filled in; the
        // callback above drives creation and validation.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables and no views, so both maps are empty and only QueueEvent
        // is tracked.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "QueueEvent");
    }

    @Override
    public void clearAllTables() {
        // Room does not allow this on the main thread, because it blocks on disk work.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `QueueEvent`");
            super.setTransactionSuccessful();
        } finally {
            // Runs in finally, so a failed DELETE still ends the transaction; without
            // setTransactionSuccessful it is rolled back.
            super.endTransaction();
            // A full WAL checkpoint first lets VACUUM reclaim the freed space. SQLite rejects
            // VACUUM inside a transaction, so it is skipped when a caller still holds an outer
            // one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Lists the converter classes that the DAO implementation reports needing, keyed by the
        // DAO interface.
        _typeConvertersMap.put(QueueEventDao.class, QueueEventDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // There are no auto-migrations, so both methods return empty collections.
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return new ArrayList<Migration>();
    }

    @Override
    public QueueEventDao queueEventDao() {
        // Fast path without a lock; the check is repeated under the lock so that only one DAO is
        // ever created.
        if (_queueEventDao != null) {
            return _queueEventDao;
        } else {
            synchronized (this) {
                if (_queueEventDao == null) {
                    _queueEventDao = new QueueEventDao_Impl(this);
                }
                return _queueEventDao;
            }
        }
    }
}
