package com.cynezo.android.jeeves.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.cynezo.android.jeeves.util.Log;

/**
 * A {@linkplain android.database.sqlite.SQLiteDatabase.CursorFactory} creating plain {@linkplain SQLiteCursor}s.
 *
 */
final class ContentCursorFactory implements SQLiteDatabase.CursorFactory {
    private static final String LOG = "Jeeves.Content";

    /* (non-Javadoc)
     * @see android.database.sqlite.SQLiteDatabase.CursorFactory#newCursor(android.database.sqlite.SQLiteDatabase, android.database.sqlite.SQLiteCursorDriver, java.lang.String, android.database.sqlite.SQLiteQuery)
     */
    @Override
    public final Cursor newCursor(final SQLiteDatabase db, final SQLiteCursorDriver driver, final String editTable, final SQLiteQuery query) {
        // Creates plain cursors with no tracing.
        return new SQLiteCursor(db, driver, editTable, query);
    }

/**
 * {@linkplain android.database.sqlite.SQLiteCursor Default SQLite Cursor} that prints the sql query in the Log.
 *
 */
static class TracingCursor extends SQLiteCursor {

    public TracingCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
        super(db, driver, editTable, query);
        // Logs every query at verbose level when the cursor is built.
        Log.v(LOG, query.toString());
    }
}
}
