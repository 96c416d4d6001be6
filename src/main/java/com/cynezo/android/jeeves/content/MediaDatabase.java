/*
 * Keeps a single SQLite table of images, each row holding a name, a description, a width and
 * height that default to 0, and the encoded image bytes. The helper opens the database on demand
 * in each call. An upgrade drops the table and creates it again, so stored images do not survive a
 * version change.
 */
package com.cynezo.android.jeeves.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cynezo.android.jeeves.util.Log;

final class MediaDatabase extends SQLiteOpenHelper {
	
	final static String DATABASE_NAME = "media.db";
	
	final static int DATABASE_VERSION = 1;
	
	final static String TABLE_IMAGES = "images";
	
	private static final String LOG = "Jeeves.Content";

	private final static String CREATE_IMAGES = "CREATE TABLE images (_id integer primary key autoincrement, " +
		"name TEXT, " + "description TEXT, " + "w INTEGER DEFAULT 0, " + "h INTEGER DEFAULT 0, " +
		"data BLOB)";

	private final static String DROP_IMAGES = "DROP TABLE IF EXISTS images";

	/**
	 * Passing a null name to SQLiteOpenHelper gives a database held only in memory, which is lost
	 * when it closes; otherwise the file media.db is used.
	 */
	public MediaDatabase(Context context, boolean inMemory) {
		super(context, inMemory ? null : DATABASE_NAME, null, DATABASE_VERSION);
	}

	final void deleteImage(long id) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_IMAGES, "_id = " + id, null);
	}

	final Cursor getImage(long id) {
		SQLiteDatabase db = getReadableDatabase();
		return db.query(TABLE_IMAGES, null, "_id = " + id, null, null, null, null);
	}

	final long insertImage(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		// Naming the description column as the null-column hack lets an empty set of values still
		// insert a row; SQLite returns -1 when the insert fails.
		return db.insert(TABLE_IMAGES, "description", values);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		Log.i(LOG, "Creating media database...");
		db.execSQL(CREATE_IMAGES);
		Log.i(LOG, "Media database created");
	}
	
	public final void onDelete(SQLiteDatabase db) {
		db.execSQL(DROP_IMAGES);
		Log.i(LOG, "Media database content deleted.");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(LOG, "Upgrading media database from " + oldVersion + " to " + newVersion);
		onDelete(db);
		onCreate(db);
		Log.i(LOG, "Media database upgraded to version " + DATABASE_VERSION);
	}
}
