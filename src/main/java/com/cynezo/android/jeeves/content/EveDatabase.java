/*
 * Keeps a local SQLite database of reference data: skills, items and their names, locations,
 * journal reference types and errors. The data arrives as a prebuilt compressed file, not as
 * inserted rows. onReplace deletes the database file and unpacks a copy over it with
 * Files.unzipAndReplaceFile. It first tries a file on external storage and then a raw resource
 * bundled with the app. The constructor and the SQLiteOpenHelper create and upgrade callbacks all
 * use this restore path, and the callbacks fall back to creating empty tables when it fails. The
 * remaining methods open the helper's readable or writable database and return row counts or
 * cursors that the caller must close.
 */
package com.cynezo.android.jeeves.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Environment;
import com.cynezo.android.jeeves.util.Files;
import com.cynezo.android.jeeves.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

final class EveDatabase {
	private static final String LOG = "Jeeves.Content";
	
	/**
	 * Values stored in item_names.name_type, telling which id space name_id belongs to;
	 * queryItemSQL hard-codes 0 to 3 in its joins, so renumbering these constants would break that
	 * query.
	 */
	static final int NAME_TYPE_ITEM = 0;
	static final int NAME_TYPE_CATEGORY = 1;
	static final int NAME_TYPE_GROUP = 2;
	static final int NAME_TYPE_METAGROUP = 3;
	static final int NAME_TYPE_MARKETGROUP = 4;
	
	private static final String TABLE_SKILLS = "skills";
	private static final String TABLE_ITEMS_DICT = "item_dictionary";
	private static final String TABLE_ITEMS = "items";
	private static final String TABLE_LOCATIONS = "locations";
	private static final String TABLE_ERRORS = "errors";
	private static final String TABLE_JOURNAL_REF = "jreftypes";
	private static final String TABLE_NAMES = "item_names";

	private static final String CREATE_SKILLS = "CREATE TABLE " 
		+ TABLE_SKILLS 
		+ " (_id long primary key, published INTEGER default 1,rank INTEGER NOT NULL,group_id INTEGER NOT NULL,skill_name VARCHAR(256) DEFAULT NULL,skill_description TEXT DEFAULT NULL,primary_attribute VARCHAR(256) DEFAULT NULL,secondary_attribute VARCHAR(256) DEFAULT NULL,group_name VARCHAR(256) DEFAULT '',required_skills TEXT DEFAULT '')";
	
	private static final String DROP_SKILLS = "DROP TABLE IF EXISTS " + TABLE_SKILLS;
	
	private static final String CREATE_REFERENCES = "CREATE TABLE "
		+ TABLE_JOURNAL_REF + " (_id long primary key, name VARCHAR(256) DEFAULT NULL)";
	
	private static final String DROP_REFERENCES = "DROP TABLE IF EXISTS " + TABLE_JOURNAL_REF;

	private static final String CREATE_ERRORS = "CREATE TABLE "
		+ TABLE_ERRORS + " (_id int primary key, message TEXT DEFAULT 'Unknown Error')";
	
	private static final String DROP_ERRORS = "DROP TABLE IF EXISTS " + TABLE_ERRORS;
	
	private static final String DROP_ITEMS = "DROP TABLE IF EXISTS " + TABLE_ITEMS;
	
	/**
	 * Full-text table: searchItem passes the caller's selection straight through, so that
	 * selection can use FTS3 operators against name.
	 */
	private static final String CREATE_DICTIONARY = "CREATE VIRTUAL TABLE " 
		+ TABLE_ITEMS_DICT
		+ " USING FTS3 (_id INTEGER primary key,name TEXT DEFAULT '')";
	
	private static final String DROP_DICTIONARY = "DROP TABLE IF EXISTS " + TABLE_ITEMS_DICT;
	
	private static final String CREATE_ITEMS = "CREATE TABLE " 
		+ TABLE_ITEMS 
		+ " (_id long primary key, group_id INTEGER default null,graphic_id INTEGER default NULL,radius REAL DEFAULT 0,mass REAL DEFAULT 0,volume REAL DEFAULT 0,capacity REAL DEFAULT 0,portion_size LONG DEFAULT 0,race_id INTEGER default null,base_price REAL DEFAULT 0,published INTEGER DEFAULT 0,market_group_id INTEGER DEFAULT NULL,duplicate_chance REAL DEFAULT 0,icon_id INTEGER default NULL,category_id INTEGER,meta_group_id INTEGER)";

	/**
	 * The unique pair allows one numeric id to have one name per type, for example a group and an
	 * item that both have id 5.
	 */
	private static final String CREATE_NAMES = "CREATE TABLE "
		+ TABLE_NAMES
		+ " (name_type INTEGER,name_id LONG,name VARCHAR(128),description TEXT DEFAULT '',UNIQUE (name_type, name_id))";
	
	private static final String DROP_NAMES = "DROP TABLE IF EXISTS " + TABLE_NAMES;
	
	private static final String DROP_LOCATIONS = "DROP TABLE IF EXISTS " + TABLE_LOCATIONS;

	private static final String CREATE_LOCATIONS = "CREATE TABLE "
		+ TABLE_LOCATIONS 
		+ " (_id long primary key, type_id INTEGER DEFAULT 0,item_name VARCHAR(256),solar_system_id INTEGER DEFAULT 0,security REAL DEFAULT 0,region_id INTEGER)";	
	
	/**
	 * The item id is appended after the trailing "WHERE i._id = " by queryItem; the LEFT JOINs
	 * keep the item row and give null name columns when a name row is absent.
	 */
	private static final String queryItemSQL = 
		"SELECT i.*, n0.name as type_name, n0.description as description, n1.name as category_name, n2.name as group_name, n3.name as meta_group_name "
		+ "FROM items i "
		+ "LEFT JOIN item_names n0 ON i._id = n0.name_id AND n0.name_type = 0 "
		+ "LEFT JOIN item_names n1 ON i.category_id = n1.name_id AND n1.name_type = 1 "
		+ "LEFT JOIN item_names n2 ON i.group_id = n2.name_id AND n2.name_type = 2 "
		+ "LEFT JOIN item_names n3 ON i.meta_group_id = n3.name_id AND n3.name_type = 3 "
		+ "WHERE i._id = ";
	
	/**
	 * Because the WHERE clause tests im.name_type = 0, items with no type-0 name row are dropped
	 * even though the join is written as an outer join.
	 */
	private static final String queryCategoryItems = "select i._id as _id, im.name as name, im.description as description from items i "
			+ "left outer join item_names im on i._id = im.name_id "
			+ "where i.category_id = %s and i.group_id = %s and i.published = 1 and im.name_type = 0 order by im.name ASC";

	/**
	 * The first placeholder takes NAME_TYPE_GROUP and the second takes the category; grouping by
	 * group_id returns each group once, with its id as _id.
	 */
	private static final String querySubCategory = "select i.group_id as _id, im.name as name, im.description as description from items i "
			+ "left outer join item_names as im on im.name_id = i.group_id "
			+ "where im.name_type = %s and i.category_id = %s group by i.group_id order by im.name";
	
	private static final String queryName = "SELECT * FROM item_names WHERE name_id = %s AND name_type = %s";
	
	private static final String queryCategories = "select name_id as _id, name, description from item_names where name_type = %s order by name";
	
	static final String DATABASE_NAME = "jeeves-incarna.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
	 * every table and restores the whole file.
	 */
	static final int DATABASE_VERSION = 11;

	private SQLiteOpenHelper sqlHelper;
	private Context context;
	
	public EveDatabase(Context context) {
		this.context = context;
		// The lock is on the class object, so two instances cannot restore the file at the same
		// time; onReplace itself locks only on the instance.
		synchronized(getClass()) {
			File db = this.context.getDatabasePath(DATABASE_NAME);
			// Only a missing file triggers a restore here; a failed restore is only logged, and
			// construction continues with the helper.
			if(!db.exists() && !onReplace(db.getAbsolutePath())) {
				Log.e(LOG, "Unable to create EveDatabase.");
			}
			
			// The helper opens the file lazily, on the first getReadableDatabase or
			// getWritableDatabase call, and runs these callbacks then.
			this.sqlHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

				@Override
				public synchronized void onCreate(SQLiteDatabase db) {
					Log.i(LOG, "EveDatabase onCreate: " + db.getPath());
					boolean replaced = false;
					File create = new File(db.getPath());
					if(create.exists()) {
						try {
							Cursor cursor = db.query(TABLE_SKILLS, new String[]{"count(_id)"}, null, null, "_id", null, null);
							cursor.moveToFirst();
							int size = cursor.getInt(0);
							cursor.close();

							if(size == 0) {
								// Thrown only to reach the same catch as a missing table, leaving
								// replaced false.
								throw new IOException("Empty skills table.");
							} else {
								replaced = true;
								Log.e(LOG, "EveDatabase.onCreate(): erroneous onCreate()");
							}
						}  catch(Exception e) {
						}
					} 

					if(!replaced) {
						boolean result = onReplace(db.getPath());
						if(!result) {
							Log.e(LOG, "EveDatabase.onCreate(): could not replace EveDatabase.");
							// Fallback schema, so later queries find empty tables rather than
							// missing ones.
							db.execSQL(CREATE_ERRORS);
							db.execSQL(CREATE_SKILLS);
							db.execSQL(CREATE_REFERENCES);
							db.execSQL(CREATE_DICTIONARY);
							db.execSQL(CREATE_ITEMS);
							db.execSQL(CREATE_NAMES);
							db.execSQL(CREATE_LOCATIONS);
						}
					}
				}

				// Not a helper callback; only onUpgrade calls it, to drop every table before the
				// restore.
				public synchronized void onDelete(SQLiteDatabase db) {
					Log.i(LOG, "EveDatabase.onDelete() " + db.getPath());
					db.execSQL(DROP_ERRORS);
					db.execSQL(DROP_SKILLS);
					db.execSQL(DROP_REFERENCES);
					db.execSQL(DROP_DICTIONARY);
					db.execSQL(DROP_ITEMS);
					db.execSQL(DROP_NAMES);
					db.execSQL(DROP_LOCATIONS);
				}
				
				@Override
				public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					Log.i(LOG, "EveDatabase.onUpgrade() " + db.getPath());
					onDelete(db);
						boolean result = onReplace(db.getPath());
						if(!result) {
							Log.e(LOG, "EveDatabase.onUpgrade(): could not replace EveDatabase.");
							db.execSQL(CREATE_ERRORS);
							db.execSQL(CREATE_SKILLS);
							db.execSQL(CREATE_REFERENCES);
							db.execSQL(CREATE_DICTIONARY);
							db.execSQL(CREATE_ITEMS);
							db.execSQL(CREATE_NAMES);
							db.execSQL(CREATE_LOCATIONS);
						}
				}
				
			};	

		} // synchronized
	}

	final synchronized boolean onReplace(String path) {
		// External storage is tried first, so a file placed there overrides the bundled copy; on
		// failure the bundled resource is used.
		if(onReplaceFromExternal(path, context))
			return true;
		return onReplaceFromInternal(path, context);
	}
	
	private static boolean onReplaceFromExternal(String path, Context context) {
		boolean result = false;
		// Nothing happens unless external storage is available and the replacement file exists;
		// the result then stays false and the caller falls back to the assets.
		if(Environment.isExternalStorageAvailable(true)) {
			final File replace = new File("/sdcard/" + context.getResources().getString(R.string.app_project_name) + "/evanova.gz");
			if(replace.exists()) {
				if(Log.w(LOG)) Log.w(LOG, "Upgrading Eve Database from SD Card...");

				// delete db file:
				File db = new File(path);
				if(db.exists()) {
					if(Log.w(LOG)) Log.w(LOG, "Deleting Eve Database file " + path);
					// If the old file cannot be deleted, the method gives up before unpacking
					// anything.
					if(!db.delete()) {
						Log.e(LOG, "Unable to delete " + path);
						return false;
					}
				}

				BufferedInputStream bInStream = null;
				try {					
					bInStream = new BufferedInputStream(new FileInputStream(replace));
					// Unpacks the compressed stream into the database path; the replacement file
					// is deleted only after success, so it is applied once.
					Files.unzipAndReplaceFile(bInStream, db);
					result = true;
					if(Log.w(LOG))
						Log.w(LOG, "Eve Database updated from " + replace);
					// delete replacement file:
					replace.delete();
				} catch(IOException e) {
					Log.e(LOG, "Unable to update database with '" + replace + "': " + e.getLocalizedMessage());
				} finally {
					// The stream is closed on every path, including when the unpack throws.
					IOUtils.closeQuietly(bInStream);
				}
				
			}			
		}
		return result;
	}
	
	private static boolean onReplaceFromInternal(String path, Context context) {
		boolean result = false;
		Log.i(LOG, "Upgrading Eve Database from assets...");
		// delete db file:
		final File db = new File(path);
		if(db.exists()) {
			if(Log.w(LOG)) Log.w(LOG, "Deleting Eve Database file " + path);
			// A failed delete stops the restore and makes onReplace report failure.
			if(!db.delete()) {
				Log.e(LOG, "Unable to delete " + path);
				return false;
			}
		}

		BufferedInputStream bInStream = null;
		try {
			bInStream = new BufferedInputStream(context.getResources().openRawResource(R.raw.jeeves));
			Files.unzipAndReplaceFile(bInStream, db);
			result = true;
			if(Log.w(LOG)) Log.w(LOG, "Eve Database updated from assets");			
		} catch(Exception e) {
			Log.e(LOG, "Unable to update database (" + path + "): " + e.getLocalizedMessage(), e);
		} finally {
			IOUtils.closeQuietly(bInStream);
		}
		return result;
	}
	
	/**
	 * Each insert runs in its own transaction. The "message" argument lets an empty ContentValues
	 * insert a row with message NULL instead of failing.
	 */
	final void insertError(ContentValues values) {
		SQLiteDatabase db = sqlHelper.getWritableDatabase();
		db.beginTransaction();
		try {			
			db.insert(TABLE_ERRORS, "message", values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Same pattern as insertError; "name" is the column set to NULL when values is empty.
	 */
	final void insertJournalReferenceType(ContentValues values) {
		SQLiteDatabase db = sqlHelper.getWritableDatabase();
		db.beginTransaction();
		try {			
			db.insert(TABLE_JOURNAL_REF, "name", values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}		
	}

	final void insertSkill(ContentValues values) {
		SQLiteDatabase db = sqlHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.insert(TABLE_SKILLS, "skill_name", values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * A null where clause deletes every row; the count of removed rows is returned.
	 */
	final int deleteJournalReferenceTypes() {
		return sqlHelper.getWritableDatabase().delete(TABLE_JOURNAL_REF, null, null);
	}

	final int deleteSkills() {
		return sqlHelper.getWritableDatabase().delete(TABLE_SKILLS, null, null);
	}

	/**
	 * Returns every category name as _id, name and description, sorted by name.
	 */
	final Cursor queryCategories() {
		return sqlHelper.getReadableDatabase().rawQuery(String.format(queryCategories,
				Integer.toString(NAME_TYPE_CATEGORY)), null);
	}

	final Cursor queryErrors(String[] columns, String selection, String[] selectionArgs, String orderBy) {
		return sqlHelper.getReadableDatabase().query(TABLE_ERRORS, columns, selection, selectionArgs, null, null, orderBy);
	}
	
	final Cursor queryItem(final long id, String[] columns) {
		// The id is appended to the end of queryItemSQL to complete its WHERE clause.
		return DatabaseHelper.rawQuery(sqlHelper.getReadableDatabase(), queryItemSQL + id, columns, null, null, null);
	}
	
	final Cursor queryJournalReferenceType(final long id) {
		return sqlHelper.getReadableDatabase().query(TABLE_JOURNAL_REF, null, "_id = " + id, null, null, null, null);
	}

	final Cursor queryJournalReferenceTypes() {
		return sqlHelper.getReadableDatabase().query(TABLE_JOURNAL_REF, null, null, null, null, null, null);
	}
	
	final Cursor queryLocation(final long id, String[] columns) {
		return sqlHelper.getReadableDatabase().query(TABLE_LOCATIONS, columns, "_id = " + id, null, null, null, null);
	}

	/**
	 * The format fills name_id first and name_type second, so id comes before type in the call
	 * even though the parameters are declared as (type, id).
	 */
	final Cursor queryName(final long type, final long id, String[] columns, String selection, String[] selectionArgs, String orderBy) {
		return DatabaseHelper.rawQuery(sqlHelper.getReadableDatabase(), String.format(queryName, Long.toString(id), Long.toString(type)), columns, selection, selectionArgs, orderBy);
	}

	final Cursor queryNames(String[] columns, String selection, String[] selectionArgs, String orderBy) {
		return sqlHelper.getReadableDatabase().query(TABLE_NAMES, columns, selection, selectionArgs, null, null, orderBy);
	}

	final Cursor querySkillGroups() {
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		// Returns one row per skill group with its skill count, skipping the group named 'Fake
		// Skills', sorted by group name.
		return db.rawQuery("SELECT count(_id) as skill_count, group_id AS _id, group_name FROM skills WHERE group_name NOT LIKE 'Fake Skills' GROUP BY group_id ORDER BY group_name ASC", null);
	}

	final Cursor querySkills(String[] columns, String selection, String[] selectionArgs, String orderBy) {
		return sqlHelper.getReadableDatabase().query(TABLE_SKILLS, columns, selection, selectionArgs, null, null, orderBy);
	}

	final Cursor querySubCategories(final int category) {
		return sqlHelper.getReadableDatabase().rawQuery(String.format(querySubCategory, Integer.toString(NAME_TYPE_GROUP), Integer.toString(category)), null);
	}
	
	final Cursor querySubCategoryItems(final int category, final int group) {
		return sqlHelper.getReadableDatabase().rawQuery(String.format(queryCategoryItems, Integer.toString(category), Integer.toString(group)), null);
	}
	
	/**
	 * The aliases suggest_intent_data and suggest_text_1 are the column names Android search
	 * suggestions read; query and usage are the selection and its arguments.
	 */
	final Cursor searchItem(String query, String usage[]) {
		SQLiteDatabase db = this.sqlHelper.getReadableDatabase();

		return db.query(TABLE_ITEMS_DICT, new String[] {
				"_id", "_id as suggest_intent_data", "name as suggest_text_1"
		},
		query,
		usage,
		null,
		null,
		"suggest_text_1 ASC");
		
	}

	/**
	 * Substring match: the name "gun" becomes the pattern "%gun%", so any skill containing it
	 * matches, sorted by name.
	 */
	final Cursor searchSkill(String name) {
		SQLiteDatabase db = sqlHelper.getReadableDatabase();

			return db.query(
					TABLE_SKILLS, new String[]{"_id", "_id as suggest_intent_data", "skill_name", "skill_name as suggest_text_1"},
					"skill_name like ?", 
					new String[]{"%" + name + "%"},
					null,
					null,
					"skill_name ASC");
	}
	
	/**
	 * Returns the number of skill rows, or -1 if opening or querying throws. Opening the database
	 * here runs the helper's create or upgrade callbacks if they are needed.
	 */
	final int hit() {
		int result = -1;
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = sqlHelper.getWritableDatabase();
			cursor = db.rawQuery("SELECT COUNT (_id) FROM skills", null);
			cursor.moveToFirst();
			result = cursor.getInt(0);
		} catch(RuntimeException e) {
			if(Log.w(LOG)) Log.w(LOG, "JeevesDatabase:hit(): " + e.getLocalizedMessage());
		} finally {
			// The cursor is closed even when getInt throws; the database stays open for the
			// helper's other callers.
			if(cursor != null) cursor.close();
		}

		return result;
	}

}
