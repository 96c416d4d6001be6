package com.cynezo.android.jeeves.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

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
}
