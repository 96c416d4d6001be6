package com.cynezo.android.jeeves.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cynezo.android.jeeves.util.Log;

import java.util.Calendar;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;

/**
 * The local Api cache stored in a database.
 *
 */
final class CacheDatabase extends SQLiteOpenHelper {

    /**
     * {@linkplain SQLiteOpenHelper The Android Database}
     */
    static final String DATABASE_NAME    = "cache.db";
    /**
     * Raising this makes onUpgrade drop and recreate both tables, discarding every cached row.
     */
    static final int DATABASE_VERSION = 2;
    
    static final String TABLE_REQUESTS  = "eveapi";
    static final String TABLE_NAMES     = "names";
        
    private static final String LOG = "Jeeves.Content";

    /**
     * The key column is not unique, so one key can hold several rows; getCacheEntry takes the one
     * with the latest expiry.
     */
    private static final String CREATE_REQUESTS =
            "CREATE TABLE " + TABLE_REQUESTS + " (" +
                "_id integer primary key autoincrement, " +
                "key TEXT NOT NULL, " +
                "cached DATETIME NOT NULL," +
                "generated DATETIME, " +
                "expires DATETIME, " +
                "data BLOB" +
            ")";

    /**
     * _id is a plain integer primary key, not autoincrement, so callers supply their own ids and
     * insertOrUpdateName relies on that.
     */
    private static final String CREATE_NAMES =
            "CREATE TABLE " + TABLE_NAMES + " (" +
                "_id integer primary key, " +
                "name TEXT DEFAULT ''" +
            ")";
    
    private static final String DROP_REQUESTS = "DROP TABLE IF EXISTS " + TABLE_REQUESTS,
                                DROP_NAMES    = "DROP TABLE IF EXISTS " + TABLE_NAMES;
    
    public CacheDatabase(final Context context, final boolean memory) {
        // A null name makes SQLiteOpenHelper create an in-memory database that disappears when
        // closed.
        super(context, memory ? null : DATABASE_NAME, /*CursorFactory*/null, DATABASE_VERSION);
    }

    /**
     * Delete cache entries with the specified criteria.
     * 
     * @param where     A filter to apply to rows before deleting, formatted as an SQL WHERE clause (excluding the WHERE 
     *                  itself). Passing null will delete all rows.
     * @param whereArgs [May be null] You may include ?s in the whereClause, which will be replaced by the values from 
     *                  whereArgs. The values will be bound as Strings.
     * @return the number of deleted rows.
     * 
     * @see android.database.sqlite.SQLiteDatabase#delete(java.lang.String, java.lang.String, java.lang.String[])
     * @see SQLiteDatabase#delete(String, String, String[]) 
     */
    final int deleteCacheEntry(final String where, final String[] whereArgs) {
        // Each write opens and closes the database itself; cursors from the read methods rely on
        // the database staying open until they are done.
        final SQLiteDatabase db = this.getWritableDatabase();
        try {
            return db.delete(TABLE_REQUESTS, where, whereArgs);           
        }
        finally { db.close(); }
    }
    
    /**
     * Delete an entry from the Cache.
     * 
     * @param key       the requested key.
     */
    final void deleteCacheEntry(final String key) {
        // Blank keys are logged and ignored, so nothing is deleted.
        if (StringUtils.isBlank(key)) Log.d(LOG, "deleteCacheEntry(): empty cache key.");
        else {
            final SQLiteDatabase db = this.getWritableDatabase();
            try {
                db.delete(TABLE_REQUESTS, "key = ?", new String[] { key });           
            }
            finally { db.close(); }
        }
    }

    /**
     * Delete a cached name.
     * 
     * @param id the name's row id.
     */
    final void deleteCachedName(final long id) {
        final SQLiteDatabase db = this.getWritableDatabase();
        try {
            // The id is a long concatenated into the SQL, so no bind arguments are needed.
            db.delete(TABLE_NAMES, "_id = " + id, null);           
        }
        finally { db.close(); }
    }
    
    /**
     * Delete cached names with the specified criteria.
     * 
     * @param where the SQL WHERE clause without the keyword.
     * @param args  the bind arguments.
     * @return the number of deleted rows.
     */
    final int deleteCachedNames(final String where, final String[] args) {
        final SQLiteDatabase db = this.getWritableDatabase();
        try { return db.delete(TABLE_NAMES, where, args); }
        finally { db.close(); }
    }
    /**
     * Delete all stored cached entries that has expired.
     * 
     * @param age
     * @return the number of deleted rows.
     */
    final int deleteExpiredEntries(final long age) { return deleteEntries("expires", age); }

    /**
     * Delete all stored cached entries older than the specified age in milliseconds since midnight GMT 1970/01/01.
     * 
     * @param age the age (delta) in milliseconds.
     * @return the number of deleted rows.
     */
    final int deleteOldEntries(final long age) { return deleteEntries("cached", age); }
    
    private final int deleteEntries(final String field, final long age) {
        final SQLiteDatabase db = this.getWritableDatabase();
        // Epoch milliseconds do not depend on the time zone; GMT only fixes the Calendar fields.
        final Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Deletes rows whose field is before now minus age, in epoch milliseconds. With now =
        // 1,000,000 and age = 600,000, rows with a value under 400,000 go. Rows whose field is
        // NULL are never removed.
        try { return db.delete(TABLE_REQUESTS,field + " < " + (today.getTimeInMillis() - age), null); }
        finally { db.close(); }
    }
    
    /**
     * Retrieve cache entries.
     * 
     * @param columns An array of column names to be returned (passing null will return all columns). 
     * @param selection A filter declaring which rows to return, formatted as an SQL WHERE clause 
     *                  (excluding the WHERE itself). Passing null will return all rows.
     * @param args You may include ?s in the whereClause, which will be replaced by the values 
     *                  from whereArgs. The values will be bound as Strings.
     * @return {@linkplain Cursor} to all matching rows.
     */
    final Cursor getCacheEntries(final String[] columns, final String selection, final String[] args) {
        // The database is not closed here, because the returned cursor still needs it; the caller
        // closes the cursor.
        final SQLiteDatabase db = this.getReadableDatabase();
        return db.query(TABLE_REQUESTS, columns, selection, args, null, null, null);
    }

    /**
     * Retrieve a Cursor on a stored cache key.
     * 
     * @param key       the key to retrieve.
     * @return the cursor or {@code null} if key was {@code null} or blank.
     */
    final Cursor getCacheEntry(final String key) {
        Cursor result = null;
        if (StringUtils.isBlank(key)) Log.d(LOG, "getCacheEntry(): empty cache key.");
        else {
            final SQLiteDatabase db = this.getReadableDatabase();
            // Ordering by expires DESC with LIMIT 1 picks the entry that stays valid longest when
            // the key has duplicates.
            result = db.query(TABLE_REQUESTS, 
                    new String[] { "data", "expires" }, "key = ?", new String[] { key }, null, null, 
                    "expires DESC LIMIT 1");
        }
        return result;
    }

    final Cursor getName(final long id) {
        final SQLiteDatabase db = this.getReadableDatabase();
        return db.query(TABLE_NAMES, null, "_id = " + id, null, null, null, null);        
    }
    
    /**
     * Return a {@linkplain Cursor} to the {@linkplain #TABLE_NAMES names} database.
     * 
     * @param columns   an inclusive list of columns to present in the resultset. A {@code null} list will be interpreted
     *                  as all columns.
     * @param selection the {@linkplain android.database.sqlite.SQLiteStatement SQLite WHERE} clause without the keyword.
     * @param args      the bind arguments.
     * @return the matching rows.
     */
    final Cursor getNames(final String[] columns, final String selection, final String[] args) {
        return this.getReadableDatabase().query(TABLE_NAMES, columns, selection, args, null, null, null);
    }

    /**
     * Poke the database by counting the rows of the {@linkplain #TABLE_REQUESTS requests} table.
     * 
     * @return the number of rows in the requests table, or {@code -1} if the query failed.
     */
    final int hit() {
        int result = -1;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db= this.getWritableDatabase();
            // The space in "COUNT (_id)" is still valid SQLite. Any failure leaves the result at
            // -1.
            cursor = db.rawQuery("SELECT COUNT (_id) FROM " + TABLE_REQUESTS, null);
            cursor.moveToFirst();
            result = cursor.getInt(0);
        }
        catch (RuntimeException rte) { if (Log.w(LOG)) Log.w(LOG, "JeevesDatabase:hit(): " + rte.getLocalizedMessage()); }
        finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    /**
     * Insert a new row into the {@linkplain #TABLE_REQUESTS eveapi cache table}.
     * 
     * @param row the row to insert and its values.
     * @return the row identifier, if success.
     * 
     * @throws android.database.SQLException if the insert fails.
     */
    final long insertCacheEntry(final ContentValues row) {
        final SQLiteDatabase db = this.getWritableDatabase();
        // "generated" is the null-column hack, letting an empty row still be inserted.
        // insertOrThrow raises SQLException instead of returning -1.
        try { return db.insertOrThrow(TABLE_REQUESTS, "generated", row); }
        finally { db.close(); }
    }
    
    /**
     * Insert a list of names. Shallow inserts, i.e. ignores duplicate values.
     * 
     * @param names the {@linkplain ContentValues} to insert.
     * @return the number of names inserted.
     */
    final long insertNames(final ContentValues[] names) {
        long count = 0L;
        final SQLiteDatabase db = getWritableDatabase();
        // One transaction around all rows avoids a commit per row.
        db.beginTransaction();
        try {
            // Rows whose insert fails, such as those with a duplicate _id, return -1 and are
            // skipped without aborting the transaction.
            for (final ContentValues row : names) { if (db.insert(TABLE_NAMES, "name", row) != -1L) count++; }
            db.setTransactionSuccessful();
        }
        
        finally {
            db.endTransaction();
            db.close();
        }
        return count;
    }

    /**
     * Insert the row into the {@linkplain #TABLE_NAMES table}, or update if already exists.
     * 
     * @param value the row to insert and its values.
     * @return the row ID.
     */
    final long insertOrUpdateName(final ContentValues value) {
        // The row must contain _id; getAsLong returns null when it is missing, and unboxing that
        // throws NullPointerException.
        final long id = value.getAsLong("_id");
        final SQLiteDatabase db = this.getWritableDatabase();
        // Keeps the existence check and the write together so no other write can slip in between.
        db.beginTransaction();
        try {
            
            final Cursor rows = db.query(TABLE_NAMES, new String[] {"_id"}, "_id = " + id, null , null, null, null);
            final boolean exists = rows.getCount() > 0;
            rows.close();
            
            if (exists) db.update(TABLE_NAMES, value, "_id = " + id, null);
            else db.insert(TABLE_NAMES, "name", value);
            db.setTransactionSuccessful();            
        }
        finally { 
            db.endTransaction(); 
            db.close();
        }
        return id;
    }
    
    /**
     * @see SQLiteOpenHelper#onCreate(SQLiteDatabase)
     */
    @Override
    public final void onCreate(final SQLiteDatabase db) {
        Log.i(LOG, "Creating cache database...");
        db.execSQL(CREATE_REQUESTS);
        db.execSQL(CREATE_NAMES);
        Log.i(LOG, "Cache database created");
    }
    
    /**
     * Drops the cache tables.
     */
    public final void onDelete(final SQLiteDatabase db) {
        db.execSQL(DROP_REQUESTS);
        db.execSQL(DROP_NAMES);
        Log.i(LOG, "Cache database content deleted.");
    }

    /**
     * @see SQLiteOpenHelper#onUpgrade(SQLiteDatabase, int, int)
     */
    @Override
    public final void onUpgrade(final SQLiteDatabase db, int prev, int next) {
        Log.i(LOG,"Upgrading cache database from " + prev + " to " + next);
        // Upgrading discards all data and does not migrate it. Both tables must be dropped before
        // onCreate recreates them.
        onDelete(db);
        onCreate(db);
        Log.i(LOG, "Cache database upgraded to version " + DATABASE_VERSION);
    }
}
