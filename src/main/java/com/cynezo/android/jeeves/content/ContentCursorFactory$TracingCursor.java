package com.cynezo.android.jeeves.content;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.cynezo.android.jeeves.util.Log;

/**
 * {@linkplain android.database.sqlite.SQLiteCursor Default SQLite Cursor} that prints the sql query in the Log.
 *
 */
class ContentCursorFactory$TracingCursor extends SQLiteCursor {

    public ContentCursorFactory$TracingCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
        super(db, driver, editTable, query);
        // Logs every query at verbose level when the cursor is built.
        Log.v("Jeeves.Content", query.toString());
    }
}
