/*
 * Implements QueueEventDao over a Room database for the QueueEvent table, whose rows hold an id, a
 * serialized params map, a date stored as a long, and an endpoint. The insert and delete adapters
 * and the two shared DELETE statements are built once in the constructor and reused. Each call to
 * a shared statement acquires it, runs it, and then releases it. Both queries bind one argument
 * and map each row, column by column, into a new QueueEvent. Both use the same null handling that
 * the insert binding uses.
 */
package com.galdelia.android.store;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * QueueEventDao backed by Room statement adapters. Every write runs in its own transaction, and
 * reads map rows back through GaldeliaRoomConverters.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class QueueEventDao_Impl implements QueueEventDao {
    private final RoomDatabase __db;

    // Binds an entity's four columns and returns the generated row id.
    private final EntityInsertionAdapter<QueueEvent> __insertionAdapterOfQueueEvent;

    private final EntityDeletionOrUpdateAdapter<QueueEvent> __deletionAdapterOfQueueEvent;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAllEvents;

    private final SharedSQLiteStatement __preparedStmtOfDeleteOldEvents;

    public QueueEventDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfQueueEvent = new EntityInsertionAdapter<QueueEvent>(__db) {
            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL, so a fresh event is inserted without an
                // explicit key; OR ABORT makes a conflicting row fail the statement with an
                // exception.
                return "INSERT OR ABORT INTO `QueueEvent` (`id`,`params`,`date`,`endpoint`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, QueueEvent value) {
                // Bind indexes 1 to 4 follow the column order of the INSERT, with id first and
                // endpoint last.
                stmt.bindLong(1, value.getId());
                final String _tmp;
                // The params map is stored as converter text, and a null result binds NULL rather
                // than a string.
                _tmp = GaldeliaRoomConverters.fromMap(value.getParams());
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, _tmp);
                }
                final Long _tmp_1;
                _tmp_1 = GaldeliaRoomConverters.dateToTimestamp(value.getDate());
                if (_tmp_1 == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, _tmp_1);
                }
                if (value.getEndpoint() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getEndpoint());
                }
            }
        };
        this.__deletionAdapterOfQueueEvent = new EntityDeletionOrUpdateAdapter<QueueEvent>(__db) {
            @Override
            public String createQuery() {
                // Matches on id alone, so other fields of the passed event play no part in the
                // delete.
                return "DELETE FROM `QueueEvent` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, QueueEvent value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.__preparedStmtOfDeleteAllEvents = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM QueueEvent";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteOldEvents = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The strict < keeps events dated exactly at the cutoff, and getAllEvents uses >=
                // on the same column, so the two split the table at one date.
                final String _query = "DELETE FROM QueueEvent WHERE date < ?";
                return _query;
            }
        };
    }

    @Override
    public long insert(final QueueEvent event) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Returns the new row id from the insert.
            final long _result = __insertionAdapterOfQueueEvent.insertAndReturnId(event);
            // Marking success before endTransaction commits the write; if an exception skips this
            // line, endTransaction rolls it back.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final QueueEvent event) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The affected-row count is discarded, so deleting an event whose id is absent passes
            // silently.
            __deletionAdapterOfQueueEvent.handle(event);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAllEvents() {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released in finally, so it can be
        // reused even after a failure.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllEvents.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllEvents.release(_stmt);
        }
    }

    @Override
    public void deleteOldEvents(final Date date) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldEvents.acquire();
        int _argIndex = 1;
        final Long _tmp;
        // A null date binds NULL; in SQL, date < NULL is never true, so no rows are deleted.
        _tmp = GaldeliaRoomConverters.dateToTimestamp(date);
        if (_tmp == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, _tmp);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteOldEvents.release(_stmt);
        }
    }

    @Override
    public List<QueueEvent> getAllEvents(final Date date) {
        // Newest events come first; a null date binds NULL and matches no row.
        final String _sql = "SELECT * FROM QueueEvent WHERE date >= ? ORDER BY date DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        final Long _tmp;
        _tmp = GaldeliaRoomConverters.dateToTimestamp(date);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp);
        }
        __db.assertNotSuspendingTransaction();
        // The cursor is not copied and has no cancellation signal; it and the pooled query are
        // freed in finally.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Each index lookup throws if the column is missing, before any row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfParams = CursorUtil.getColumnIndexOrThrow(_cursor, "params");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfEndpoint = CursorUtil.getColumnIndexOrThrow(_cursor, "endpoint");
            final List<QueueEvent> _result = new ArrayList<QueueEvent>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final QueueEvent _item;
                _item = new QueueEvent();
                final int _tmpId;
                // The id is read with getInt, so it is limited to the int range of the entity's
                // setter.
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmp_1;
                // NULL columns become null before conversion, so the converters receive null
                // instead of an empty value.
                if (_cursor.isNull(_cursorIndexOfParams)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfParams);
                }
                final Map<String, String> _tmpParams;
                _tmpParams = GaldeliaRoomConverters.fromString(_tmp_1);
                _item.setParams(_tmpParams);
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfDate)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfDate);
                }
                final Date _tmpDate;
                _tmpDate = GaldeliaRoomConverters.fromTimestamp(_tmp_2);
                _item.setDate(_tmpDate);
                final String _tmpEndpoint;
                if (_cursor.isNull(_cursorIndexOfEndpoint)) {
                    _tmpEndpoint = null;
                } else {
                    _tmpEndpoint = _cursor.getString(_cursorIndexOfEndpoint);
                }
                _item.setEndpoint(_tmpEndpoint);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<QueueEvent> getEventsFromParams(final String params) {
        // == compares the stored converter text exactly, so callers must pass params serialized
        // the same way; a null argument matches nothing.
        final String _sql = "SELECT * FROM QueueEvent WHERE params == ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (params == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, params);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfParams = CursorUtil.getColumnIndexOrThrow(_cursor, "params");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfEndpoint = CursorUtil.getColumnIndexOrThrow(_cursor, "endpoint");
            final List<QueueEvent> _result = new ArrayList<QueueEvent>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final QueueEvent _item;
                _item = new QueueEvent();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfParams)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfParams);
                }
                final Map<String, String> _tmpParams;
                _tmpParams = GaldeliaRoomConverters.fromString(_tmp);
                _item.setParams(_tmpParams);
                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfDate)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfDate);
                }
                final Date _tmpDate;
                _tmpDate = GaldeliaRoomConverters.fromTimestamp(_tmp_1);
                _item.setDate(_tmpDate);
                final String _tmpEndpoint;
                if (_cursor.isNull(_cursorIndexOfEndpoint)) {
                    _tmpEndpoint = null;
                } else {
                    _tmpEndpoint = _cursor.getString(_cursorIndexOfEndpoint);
                }
                _item.setEndpoint(_tmpEndpoint);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // No converter instances are required here, so the list is empty.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
