/*
 * Defines the SQLite schema for access keys, characters, corporations, the link tables between
 * them and skill training queues, and provides the reads and writes the content layer runs against
 * it. The constructor picks a file-backed or an in-memory database. onCreate builds all seven
 * tables, and onUpgrade either migrates version 43 to 44 in place or drops and recreates the key,
 * character and corporation tables. Writers get the writable database on each call and wrap
 * multi-step changes in a transaction, so a row and its link rows change together. Many readers
 * take a legacy flag that switches between queries over the old users table and queries over keys
 * and the link tables, and pass the caller's projection, selection and sort to DatabaseHelper
 * along with the base query.
 */
package com.cynezo.android.jeeves.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.cynezo.android.jeeves.util.Log;

import org.apache.commons.lang.StringUtils;

/**
 * Package-private and final, so only code in this package can use it. Every method reaches the
 * database through the SQLiteOpenHelper accessors, which reuse one open database per helper
 * instance.
 */
@SuppressWarnings("deprecation")
final class JeevesDatabase extends SQLiteOpenHelper {

	private static final String LOG = "Jeeves.Content";

	/**
	 * Schema versions: the first key layout shares 36 with RC5, the second key layout is 43, and
	 * 44 adds the account columns to keys. onUpgrade can migrate in place only from 43 to 44.
	 */
	private static final int VERSION_RC5 = 36, VERSION_APIKEYS_V1 = VERSION_RC5, VERSION_APIKEYS_V2 = 43,
			VERSION_APIKEYS_V21 = 44;

	/**
	 * Handed to SQLiteOpenHelper. Both onUpgrade branches test for newVersion 44, so raising this
	 * constant without a new branch would make an upgrade run only the two log lines.
	 */
	static final int VERSION = VERSION_APIKEYS_V21;

	/**
	 * Used only for the file-backed database; the constructor passes null instead when inMemory is
	 * set.
	 */
	static final String NAME = "jeeves.db";

	/**
	 * Account table of the legacy layout. It is still created, read by the legacy query paths, and
	 * read during the 43 to 44 migration.
	 */
	@Deprecated
	static final String TABLE_USERS = "users";

	static final String TABLE_KEYS = "keys";

	static final String TABLE_CORPORATION_KEYS = "keyscorps";

	static final String TABLE_CORPORATIONS = "corps";

	static final String TABLE_CHARACTERS = "chars";

	static final String TABLE_CHARACTERS_KEYS = "keyschars";

	static final String TABLE_TRAINING = "training";

	/**
	 * Each account row can carry a limited key string (l_api) and a full key string (f_api);
	 * usersToKeys turns one of them into a keys row.
	 */
	@Deprecated
	private static final String CREATE_USERS = "CREATE TABLE IF NOT EXISTS " + TABLE_USERS
			+ " (_id integer primary key" // 0
			+ ", username TEXT" // 1
			+ ",l_api TEXT" //  2
			+ ", f_api TEXT" // 3
			+ ",created DATETIME" // 4
			+ ",paid_until DATETIME" // 5
			+ ",logon_count INTEGER" // 6
			+ ",logon_minutes INTEGER" // 7
			+ ")";

	/**
	 * Callers supply _id rather than letting SQLite generate it. type picks the count branch in
	 * queryAccessKeys: 1 for corporation keys, 0 or 2 for character keys. expires defaults to -1,
	 * while the other time columns default to 0.
	 */
	private static final String CREATE_KEYS = "CREATE TABLE IF NOT EXISTS " + TABLE_KEYS // keys
			+ " (_id INTEGER primary key" // 0
			+ ",keyValue TEXT DEFAULT NULL" // 1
			+ ",keyName TEXT DEFAULT NULL" // 2
			+ ",mask INTEGER DEFAULT 0" // 3
			+ ",type INTEGER DEFAULT 0" // 4
			+ ",status INTEGER DEFAULT 0" // 5
			+ ",status_message TEXT DEFAULT NULL" // 6
			+ ",expires DATETIME DEFAULT -1" // 7
			+ ",created DATETIME DEFAULT 0" // 8
			+ ",paid_until DATETIME DEFAULT 0" // 9	
			+ ",logon_count INTEGER DEFAULT 0" // 10
			+ ",logon_minutes INTEGER DEFAULT 0" // 11 
			+ ")"; // EOSTMT

	/**
	 * Has no primary key or unique constraint. insertOrUpdateCorporation keeps one row per
	 * corporation and key pair by deleting the pair before inserting it.
	 */
	private static final String CREATE_CORPORATIONS_KEYS = "CREATE TABLE IF NOT EXISTS " + TABLE_CORPORATION_KEYS // keyscorps
			+ " (corp_id integer NOT NULL" // 0
			+ ", key_id integer NOT NULL" // 1
			+ ",FOREIGN KEY(corp_id) REFERENCES " + TABLE_CORPORATIONS + "(_id)"
			+ ",FOREIGN KEY(key_id) REFERENCES " + TABLE_KEYS + "(_id)"
			+ ")"; // EOSTMT

	/**
	 * Holds two sets of image URIs: portraits in sizes 38/48/72/512 and logos in 38/48/72/256.
	 * updateLogo and queryLogo choose the set with their legacy flag.
	 */
	private static final String CREATE_CORPORATIONS = "CREATE TABLE IF NOT EXISTS " + TABLE_CORPORATIONS // corps
			+ " (_id integer primary key" // 0
			+ ", requested DATETIME" // 1
			+ ", expires DATETIME" // 2
			+ ", corp_name TEXT" // 3
			+ ",description TEXT" // 4
			+ ",url TEXT" // 5
			+ ",ticker TEXT" // 6
			+ ",ceo_id INTEGER" // 7
			+ ",ceo_name TEXT" // 8
			+ ",station_id INTEGER" // 9
			+ ",station_name TEXT" // 10
			+ ",alliance_id INTEGER" // 11
			+ ",alliance_name TEXT" // 12
			+ ",members_count INTEGER" // 13
			+ ",tax_rate REAL" // 14
			+ ",shares REAL" // 15
			+ ",portrait_uri38 TEXT" // 16
			+ ",portrait_uri48 TEXT" // 17
			+ ",portrait_uri72 TEXT" // 18
			+ ",portrait_uri512 TEXT" // 19
			+ ",logo_uri38 TEXT" // 20
			+ ",logo_uri48 TEXT" // 21
			+ ",logo_uri72 TEXT" // 22
			+ ",logo_uri256 TEXT" // 23
			+ ")"; // EOSTMT

	/**
	 * eve_id ties a character to a users row for the legacy queries and defaults to -1. The
	 * non-legacy link to a key lives in keyschars instead. The four portrait URI columns are
	 * written by updatePortrait.
	 */
	private static final String CREATE_CHARACTERS = "CREATE TABLE IF NOT EXISTS " + TABLE_CHARACTERS // chars
			+ " (_id integer primary key" // 0
			+ ", eve_id INTEGER DEFAULT -1" // 1
			+ ",requested DATETIME" // 2
			+ ", expires DATETIME" // 3
			+ ", char_name TEXT" // 4
			+ ",corp_id INTEGER" // 5
			+ ",corp_name TEXT" // 6
			+ ",corp_joined INTEGER" // 7 
			+ ",corp_roles TEXT" // 8
			+ ",corp_titles TEXT" // 9
			+ ",alliance_id INTEGER" // 10
			+ ",alliance_name TEXT" // 11
			+ ",alliance_joined INTEGER" // 12
			+ ",portrait_uri38 TEXT" // 13
			+ ",portrait_uri48 TEXT" // 14
			+ ",portrait_uri72 TEXT" // 15
			+ ",portrait_uri512 TEXT" // 16
			+ ",balance REAL" // 17
			+ ",race TEXT" // 18
			+ ",gender TEXT" // 19
			+ ",bloodline TEXT" // 20
			+ ",cloneName TEXT" // 21
			+ ",clonePoints INTEGER" // 22
			+ ",skillPoints INTEGER" // 23
			+ ",intelligence INTEGER" // 24
			+ ",intelligence_enh INTEGER DEFAULT 0" // 25
			+ ",intelligence_enh_name TEXT" // 26 
			+ ",memory INTEGER" // 27
			+ ",memory_enh INTEGER DEFAULT 0" // 28 
			+ ",memory_enh_name TEXT" // 29
			+ ",perception INTEGER" // 30
			+ ",perception_enh INTEGER DEFAULT 0" // 31 
			+ ",perception_enh_name TEXT" // 32
			+ ",charisma INTEGER" // 33
			+ ",charisma_enh INTEGER DEFAULT 0" // 34 
			+ ",charisma_enh_name TEXT" // 35
			+ ",willpower INTEGER" // 36
			+ ",willpower_enh INTEGER DEFAULT 0" // 37 
			+ ",willpower_enh_name TEXT" // 38 
			+ ",skills TEXT" // 39
			+ ",certificates TEXT" // 40
			+ ",location TEXT" // 41
			+ ",security REAL" // 42
			+ ",ship_name TEXT" // 43
			+ ",ship_type_id INTEGER" // 44
			+ ",ship_type_name TEXT" // 45
			+ ",FOREIGN KEY(corp_id) REFERENCES " + TABLE_CORPORATIONS + "(_id)"
			+ ",FOREIGN KEY(eve_id) REFERENCES " + TABLE_USERS + "(_id)"
			+ ")"; // EOSTMT 

	/**
	 * Like keyscorps, it has no uniqueness rule; insertOrUpdateCharacter deletes the exact pair
	 * before inserting it again.
	 */
	private static final String CREATE_CHARACTERS_KEYS = "CREATE TABLE IF NOT EXISTS " + TABLE_CHARACTERS_KEYS // keyschars
			+ " (char_id integer NOT NULL" // 0
			+ ", key_id integer NOT NULL" // 1
			+ ",FOREIGN KEY(char_id) REFERENCES " + TABLE_CHARACTERS + "(_id)"
			+ ",FOREIGN KEY(key_id) REFERENCES " + TABLE_KEYS + "(_id)"
			+ ")"; // EOSTMT 

	/**
	 * The only table with an autoincrement key. UNIQUE(char_id, queue_position) allows one row per
	 * queue slot of a character, so inserting a slot that already exists fails.
	 */
	private static final String CREATE_TRAINING = "CREATE TABLE IF NOT EXISTS " + TABLE_TRAINING // training
			+ " (_id integer primary key autoincrement" // 0
			+ ", requested DATETIME" // 1
			+ ", expires DATETIME" // 2
			+ ", char_id INTEGER NOT NULL" // 3
			+ ",queue_position INTEGER NOT NULL" // 4
			+ ",skill_id INTEGER NOT NULL" // 5
			+ ",skill_level INTEGER DEFAULT 0" // 6 
			+ ",queue_time REAL DEFAULT 0" // 7
			+ ",start_time REAL DEFAULT 0" // 8
			+ ",end_time REAL DEFAULT 0" // 9
			+ ",start_points REAL DEFAULT 0" // 10
			+ ",end_points REAL DEFAULT 0" // 11
			+ ",UNIQUE(char_id, queue_position)"
			+ ",FOREIGN KEY(char_id) REFERENCES " + TABLE_CHARACTERS + "(_id)"
			+ ")"; // EOSTMT 

	/**
	 * These drop statements are used by onDelete, and the keys, corporation, character and link
	 * ones also by the rebuilding branch of onUpgrade.
	 */
	@Deprecated
	private static final String DROP_USERS = "DROP TABLE IF EXISTS " + TABLE_USERS;

	private static final String DROP_KEYS = "DROP TABLE IF EXISTS " + TABLE_KEYS;

	private static final String DROP_CORPORATIONS_KEYS = "DROP TABLE IF EXISTS " + TABLE_CORPORATION_KEYS;

	private static final String DROP_CORPORATIONS = "DROP TABLE IF EXISTS " + TABLE_CORPORATIONS;

	private static final String DROP_CHARACTERS = "DROP TABLE IF EXISTS " + TABLE_CHARACTERS;

	private static final String DROP_CHARACTERS_KEYS = "DROP TABLE IF EXISTS " + TABLE_CHARACTERS_KEYS;

	private static final String DROP_TRAINING = "DROP TABLE IF EXISTS " + TABLE_TRAINING;

	// ////////////////////////// QUERIES ///////////////////////////////

	@Deprecated
	private static final String queryAccessKeysL = "SELECT u.*, 1 as count FROM " + TABLE_USERS + " u";

	/**
	 * Adds a count column to each keys row. For type 1 it counts the characters whose corp_id is
	 * the corporation linked to the key in keyscorps. For type 0 or 2 it counts the keyschars
	 * links. Any other type gets 0. Example: key 7 of type 1, linked to corporation 100 that has
	 * three chars rows, gets count 3.
	 */
	private static final String queryAccessKeys = "select k.*, case when k.type = 1"
			+ " then (select count(_id) from " + TABLE_CHARACTERS
			+ " where corp_id = (select distinct corp_id from " + TABLE_CORPORATION_KEYS + " where key_id = k._id))"
			+ " when ((k.type = 0) or (k.type = 2))"
			+ " then (select count(char_id) from " + TABLE_CHARACTERS_KEYS + " where key_id = k._id)"
			+ " else (select 0 as count)"
			+ " end as count" // END COUNT ALIAS 
			+ " from " + TABLE_KEYS + " k";

	/**
	 * String.format fills %s with the account id. Legacy rows always get a count of 1.
	 */
	@Deprecated
	private static final String queryAccessKeyL = "SELECT u.*, 1 as count FROM " + TABLE_USERS + " u where u._id = %s";

	/**
	 * Same count logic as queryAccessKeys, restricted by %s to a single key _id.
	 */
	private static final String queryAccessKey = "select k.*, case when k.type = 1"
			+ " then (select count(_id) from " + TABLE_CHARACTERS
			+ " where corp_id = (select distinct corp_id from " + TABLE_CORPORATION_KEYS + " where key_id = k._id))"
			+ " when ((k.type = 0) or (k.type = 2))"
			+ " then (select count(char_id) from " + TABLE_CHARACTERS_KEYS + " where key_id = k._id)"
			+ " else (select 0 as count)"
			+ " end as count" // END COUNT ALIAS 
			+ " from " + TABLE_KEYS + " k where k._id = %s";

	/**
	 * Finds the users row behind the CEO of corporation %s by following corps.ceo_id to chars._id,
	 * then chars.eve_id to users._id.
	 */
	private static final String queryCorporationKeyL = "select * from " + TABLE_USERS
			+ " where _id in (select eve_id from " + TABLE_CHARACTERS
			+ " where _id = (select ceo_id from " + TABLE_CORPORATIONS + " where _id = %s))";

	/**
	 * Keys linked to corporation %s through keyscorps, kept only when they are corporation keys
	 * (type 1).
	 */
	private static final String queryCorporationKey = "SELECT * FROM " + TABLE_KEYS
			+ " WHERE _id in (SELECT key_id FROM " + TABLE_CORPORATION_KEYS
			+ " WHERE corp_id = %s) AND type = 1";

	private static final String queryCorporationKeysL = "select * from " + TABLE_USERS
			+ " where _id in (select eve_id from " + TABLE_CHARACTERS
			+ " where _id = (select ceo_id from " + TABLE_CORPORATIONS + "))";

	/**
	 * Corporations of the characters whose eve_id is account %s, each with char_count counting
	 * those characters.
	 */
	private static final String queryCorporationsFromKeyL = "select cp.*, count(cs._id) as char_count from "
			+ TABLE_CORPORATIONS + " as cp left outer join " + TABLE_CHARACTERS + " as cs on cs.corp_id = cp._id"
			+ " where cs.eve_id = %s"
			+ " group by cp._id";

	/**
	 * Corporations linked to key %s in keyscorps. The left outer join keeps a corporation that has
	 * no characters, and count(cs._id) skips the null join rows, so such a corporation gets
	 * char_count 0.
	 */
	private static final String queryCorporationsFromKey = "select cp.*, count(cs._id) as char_count from "
			+ TABLE_CORPORATIONS + " as cp  left outer join " + TABLE_CHARACTERS + " as cs on cs.corp_id = cp._id"
			+ " where cp._id in (select corp_id from " + TABLE_CORPORATION_KEYS + " where key_id = %s)"
			+ " group by cp._id";

	/**
	 * Every corporation with its char_count, using the same join and grouping as the per-key
	 * query.
	 */
	private static final String queryCorporations = "select cp.*, count(cs._id) as char_count from "
			+ TABLE_CORPORATIONS + " as cp  left outer join " + TABLE_CHARACTERS + " as cs on cs.corp_id = cp._id"
			+ " group by cp._id";

	/**
	 * One corporation, selected by _id %s, with its char_count.
	 */
	private static final String queryCorporation = "select cp.*, count(cs._id) as char_count from "
			+ TABLE_CORPORATIONS + " as cp  left outer join " + TABLE_CHARACTERS + " as cs on cs.corp_id = cp._id"
			+ " where cp._id = %s"
			+ " group by cp._id";

	/**
	 * Characters owned by account %s through the eve_id column.
	 */
	private static final String queryCharactersFromKeyL = "select * from " + TABLE_CHARACTERS + " where eve_id = %s";

	/**
	 * Characters linked to key %s through keyschars.
	 */
	private static final String queryCharactersFromKey = "select * from " + TABLE_CHARACTERS
			+ " where _id in (select char_id from " + TABLE_CHARACTERS_KEYS + " where key_id = %s)";

	/**
	 * Users row owning character %s. Its _id is repeated under the name eve_id so that column
	 * exists in the result.
	 */
	private static final String queryCharacterKeyL = "SELECT *, " + TABLE_USERS + "._id as eve_id FROM "
			+ TABLE_USERS + " WHERE _id in (SELECT eve_id FROM "
			+ TABLE_CHARACTERS + " WHERE _id = %s)";

	/**
	 * Keys linked to character %s in keyschars, limited to types 0 and 2, the same character-key
	 * types used by the count branch.
	 */
	private static final String queryCharacterKey = "SELECT * FROM " + TABLE_KEYS
			+ " WHERE _id in (SELECT key_id FROM " + TABLE_CHARACTERS_KEYS + " WHERE char_id = %s)"
			+ " AND ((type = 0) or (type = 2))";

	/**
	 * Every character key (types 0 and 2), with no link table involved.
	 */
	private static final String queryCharacterKeys = "SELECT * FROM " + TABLE_KEYS + " WHERE (type = 0) or (type = 2)";

	/**
	 * A null name makes SQLiteOpenHelper open an in-memory database whose contents are lost when
	 * it closes. ContentCursorFactory builds the cursors this database hands out.
	 */
	public JeevesDatabase(final Context context, final boolean inMemory) {
		super(context, inMemory ? null : NAME, new ContentCursorFactory(), VERSION);
	}

	/**
	 * SQLiteOpenHelper calls this only when it creates the database. It creates the users table as
	 * well, so the legacy queries also work on a fresh database.
	 */
	@Override
	public final void onCreate(final SQLiteDatabase db) {
		Log.i(LOG, "Creating " + NAME + " database...");
		db.execSQL(CREATE_USERS);
		db.execSQL(CREATE_KEYS);
		db.execSQL(CREATE_CORPORATIONS);
		db.execSQL(CREATE_CORPORATIONS_KEYS);
		db.execSQL(CREATE_CHARACTERS);
		db.execSQL(CREATE_CHARACTERS_KEYS);
		db.execSQL(CREATE_TRAINING);
		Log.i(LOG, "Content Database created");
	}

	/**
	 * Data survives only in the 43 to 44 branch. Any other upgrade to 44 rebuilds the key,
	 * character and corporation tables empty.
	 */
	@Override
	public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		Log.i(LOG, "Upgrading Content Database...");
		if (oldVersion == VERSION_APIKEYS_V2 && newVersion == VERSION_APIKEYS_V21) {
			// Keys whose _id matches the _id of a users row with an l_api or f_api are removed
			// before the users rows are copied in, so that the insert below, which reuses the
			// users _id, does not collide with an existing key.
			db.execSQL("DELETE FROM " + TABLE_KEYS + " WHERE _id IN (SELECT _id FROM " + TABLE_USERS + " WHERE trim(l_api) <> '')");
			db.execSQL("DELETE FROM " + TABLE_KEYS + " WHERE _id IN (SELECT _id FROM " + TABLE_USERS + " WHERE trim(f_api) <> '')");
			// Also removes every key whose type is -1 before the legacy accounts are copied in.
			db.execSQL("DELETE FROM " + TABLE_KEYS + " WHERE type = -1");
			// The four account columns must exist before the inserts below, because usersToKeys
			// fills them from each users row.
			db.execSQL("ALTER TABLE " + TABLE_KEYS + " ADD created DATETIME DEFAULT 0");
			db.execSQL("ALTER TABLE " + TABLE_KEYS + " ADD paid_until DATETIME DEFAULT 0");
			db.execSQL("ALTER TABLE " + TABLE_KEYS + " ADD logon_count INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE " + TABLE_KEYS + " ADD logon_minutes INTEGER DEFAULT 0");

			// Get old (pre-refactor) keys and move them to the new table
			Cursor c = db.query(TABLE_USERS, null, null, null, null, null, null);
			// The loop runs only when users has rows; moveToFirst and isAfterLast step through
			// each row in turn.
			if (c.getCount() > 0) {
				long id;
				c.moveToFirst();
				while (!c.isAfterLast()) {
					id = c.getLong(c.getColumnIndex("_id"));
					// Each account yields at most one key. The full key wins when both strings are
					// non-blank, and an account with neither key is skipped.
					if (StringUtils.isNotBlank(c.getString(c.getColumnIndex("f_api")))) {
						// status_message is passed as the null-column hack. It matters only for an
						// empty ContentValues, and usersToKeys never returns an empty one.
						db.insert(TABLE_KEYS, "status_message", usersToKeys(id, c, true));
					} else if (StringUtils.isNotBlank(c.getString(c.getColumnIndex("l_api")))) {
						db.insert(TABLE_KEYS, "status_message", usersToKeys(id, c, false));
					}
					c.moveToNext();
				}
			}
			// The users table itself is not dropped, so the legacy queries keep reading it after
			// the migration.
			c.close();

			// Clean portrait URIs
			db.execSQL("UPDATE " + TABLE_CHARACTERS
					+ " SET portrait_uri38 = null, portrait_uri48 = null, portrait_uri72 = null, portrait_uri512 = null");

			// Corporations lose both the portrait and the logo URIs. queryPortrait and queryLogo
			// then return null until updatePortrait or updateLogo store new ones.
			db.execSQL("UPDATE " + TABLE_CORPORATIONS
					+ " SET portrait_uri38 = null, portrait_uri48 = null, portrait_uri72 = null, portrait_uri512 = null,"
					+ "logo_uri38 = null, logo_uri48 = null, logo_uri72 = null, logo_uri256 = null");
		} else if (newVersion == VERSION_APIKEYS_V21) {
			// Rebuild path: an old portraits table is removed, the link tables are dropped first,
			// the keys, corps and chars tables are dropped and recreated empty, and the link
			// tables are recreated last. The users and training tables are left untouched.
			db.execSQL("DROP TABLE IF EXISTS portraits");

			db.execSQL(DROP_CORPORATIONS_KEYS);
			db.execSQL(DROP_CHARACTERS_KEYS);

			db.execSQL(DROP_KEYS);
			db.execSQL(CREATE_KEYS);

			db.execSQL(DROP_CORPORATIONS);
			db.execSQL(CREATE_CORPORATIONS);

			db.execSQL(DROP_CHARACTERS);
			db.execSQL(CREATE_CHARACTERS);

			db.execSQL(CREATE_CHARACTERS_KEYS);
			db.execSQL(CREATE_CORPORATIONS_KEYS);
		}
		Log.i(LOG, "Content Database upgraded from v" + oldVersion + " to v" + newVersion);
	}

	/**
	 * Not a SQLiteOpenHelper callback; callers invoke it themselves with an open database.
	 * Training and the link tables are dropped before the tables they reference, then users and
	 * keys.
	 */
	public final void onDelete(final SQLiteDatabase db) {
		Log.i(LOG, "Deleting Content Database...");
		db.execSQL(DROP_TRAINING);
		db.execSQL(DROP_CHARACTERS_KEYS);
		db.execSQL(DROP_CORPORATIONS_KEYS);
		db.execSQL(DROP_CHARACTERS);
		db.execSQL(DROP_CORPORATIONS);
		db.execSQL(DROP_USERS);
		db.execSQL(DROP_KEYS);
		Log.i(LOG, "Content Database deleted.");
	}

	final void cleanup() {
	}

	/**
	 * Forces _id to the given id, so the account id becomes the users primary key and the rowid
	 * returned on success equals it. db.insert returns -1 when the row cannot be inserted, for
	 * example when the id already exists.
	 */
	@Deprecated
	final Long insertAccount(final long id, final ContentValues values) {
		final SQLiteDatabase db = getWritableDatabase();
		values.put("_id", id);
		final long row = db.insert(TABLE_USERS, "username", values);
		return -1 == row ? -1L : row;
	}

	/**
	 * Reads the stored row, lays values over it and writes the merged row back, all in one
	 * transaction. Returns the number of rows updated, or -1 when no account has that id; in that
	 * case the transaction ends without being marked successful.
	 */
	@Deprecated
	final int updateAccount(final long id, final ContentValues values) {
		final SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			final Cursor cursor = db.query(TABLE_USERS, null, "_id = ?", new String[] { Long.toString(id) }, null, null,
					null);
			final boolean valid = cursor.getCount() > 0;
			if (valid) {
				final ContentValues _values = new ContentValues();
				cursor.moveToFirst();
				DatabaseUtils.cursorRowToContentValues(cursor, _values);
				cursor.close();
				_values.putAll(values);
				final int rows = db.update(TABLE_USERS, _values, "_id = ?", new String[] { Long.toString(id) });
				db.setTransactionSuccessful();
				return rows;
			} else {
				cursor.close();
				return -1;
			}
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Updates when a keys row with this _id exists and inserts otherwise, all in one transaction.
	 * The caller's ContentValues is changed in place: it always gains keyName and, on insert, also
	 * _id. StringUtils.isBlank treats null, empty and whitespace-only names alike, so all three
	 * keep the stored name.
	 */
	final long insertOrUpdateAccessKey(final long id, final ContentValues values) {
		final SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			final Cursor cursor = db.query(TABLE_KEYS, null, "_id = " + id, null, null, null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				// If the incoming data doesn't have a name, keep the current one.
				final String name = values.getAsString("keyName");
				values.put("keyName", StringUtils.isBlank(name) ? cursor.getString(cursor.getColumnIndex("keyName"))
						: name);
				// The update returns the number of rows changed, 1 for an existing _id. The insert
				// branch returns the rowid instead, which equals id, or -1 on failure.
				final int rows = db.update(TABLE_KEYS, values, "_id = " + id, null);
				cursor.close();
				db.setTransactionSuccessful();
				// Return "rows" to signal an update operation.
				return rows;
			} else {
				cursor.close();
				values.put("_id", id);
				final long row = db.insert(TABLE_KEYS, "keyName", values);
				db.setTransactionSuccessful();
				// Return "row" to signal insert success.
				return row;
			}
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * With legacy set, the account's characters (by eve_id) are deleted and then the users row.
	 * Otherwise the key's rows in keyscorps and keyschars go first and then the keys row, while
	 * the characters and corporations stay. Only the count for the users or keys table is
	 * returned: 1 when the key existed, 0 when it did not.
	 */
	final int deleteAccessKey(final long id, final boolean legacy) {
		final int rows;
		final SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			if (legacy) {
				db.delete(TABLE_CHARACTERS, "eve_id = " + id, null);
				rows = db.delete(TABLE_USERS, "_id = " + id, null); // Delete the access key
			} else {
				db.delete(TABLE_CORPORATION_KEYS, "key_id = " + id, null);
				db.delete(TABLE_CHARACTERS_KEYS, "key_id = " + id, null);
				rows = db.delete(TABLE_KEYS, "_id = " + id, null); // Delete the access key
			}
			db.setTransactionSuccessful();
			return rows;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * char_id overrides any char_id already in values. Returns the new rowid, or -1 when the
	 * insert fails, for example a second row with the same char_id and queue_position.
	 */
	final Long insertTraining(final long id, final ContentValues values) {
		final SQLiteDatabase db = getWritableDatabase();
		values.put("char_id", id);
		return db.insert(TABLE_TRAINING, "end_time", values);
	}

	/**
	 * Writes values to every training row of the character, not to one queue slot: with three
	 * skills queued, all three rows receive the same columns.
	 */
	final int updateTraining(final long id, final ContentValues values) {
		final SQLiteDatabase db = getWritableDatabase();
		values.put("char_id", id);
		return db.update(TABLE_TRAINING, values, "char_id = ?", new String[] { Long.toString(id) });
	}

	/**
	 * Clears the character's whole training queue and returns the number of rows removed.
	 */
	final int deleteTraining(final long id) {
		final SQLiteDatabase db = getWritableDatabase();
		return db.delete(TABLE_TRAINING, "char_id = ?", new String[] { Long.toString(id) });
	}

	// Runs inside the caller's transaction when a database is given, otherwise in its own.
	final int deleteCharacter(final long id, SQLiteDatabase _db) {
		// The same _db test is repeated below, so transaction begin, success marking and end
		// happen only when this method opened the database itself.
		final SQLiteDatabase db;
		if (_db == null) {
			db = getWritableDatabase();
		} else {
			db = _db;
		}

		if (_db == null) {
			db.beginTransaction();
		}
		try {
			final String sid = Long.toString(id);
			// Training rows and keyschars links are deleted before the chars row, so no row is
			// left referring to the removed character.
			db.delete(TABLE_TRAINING, "char_id = ?", new String[] { sid });
			db.delete(TABLE_CHARACTERS_KEYS, "char_id = ?", new String[] { sid });
			db.delete(TABLE_CHARACTERS, "_id = ?", new String[] { sid });
			// With a caller-supplied database, nothing is marked successful here; inside a
			// caller's transaction the deletes last only if the caller commits.
			if (_db == null) {
				db.setTransactionSuccessful();
			}
		} finally {
			if (_db == null) {
				db.endTransaction();
			}
		}

		// Returns 1 whether or not a character with that id existed.
		return 1;
	}

	// Removes the corporation's key links and its row; returns the corps rows deleted.
	final int deleteCorporation(final Long id) {
		final SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// A null id throws here; the finally block still ends the transaction without
			// committing it. Characters whose corp_id points at this corporation are not touched.
			final String[] sid = new String[] { id.toString() };
			db.delete(TABLE_CORPORATION_KEYS, "corp_id = ?", sid);
			final int rows = db.delete(TABLE_CORPORATIONS, "_id = ?", sid);
			db.setTransactionSuccessful();
			return rows;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * key_id in values is not a chars column. It is removed before the update or insert and then
	 * used to link the character to that key in keyschars. Returns 1 on every path that does not
	 * throw.
	 */
	final int insertOrUpdateCharacter(final long cid, final ContentValues values) {
		final int rows = 1;
		final SQLiteDatabase db = getWritableDatabase();

		db.beginTransaction();
		try {
			final Cursor cursor = db.query(TABLE_CHARACTERS, null, "_id = " + cid, null, null, null, null);
			if (cursor.getCount() > 0) {
				final ContentValues _values = new ContentValues();
				// Only the given columns are written: a read-back row has its REAL values as text of
				// six digits (balance 1167037.50 would become 1167040).
				cursor.close();

				_values.putAll(values);
				_values.remove("key_id");
				db.update(TABLE_CHARACTERS, _values, "_id = ?", new String[] { Long.toString(cid) });
			} else {
				cursor.close();

				final ContentValues _values = new ContentValues(values);
				_values.remove("key_id");
				// _id is forced to cid, overriding any _id the caller put in values.
				_values.put("_id", cid);
				db.insert(TABLE_CHARACTERS, "char_name", _values);
			}

			// Removing the exact pair before inserting it keeps one keyschars row per character
			// and key. For example, refreshing character 5 from key 9 twice still leaves a single
			// (5, 9) row. Without a key_id, existing links are left as they are.
			final Long kid = values.getAsLong("key_id");
			if (kid != null) {
				// Delete key from characters
				db.execSQL("DELETE FROM " + TABLE_CHARACTERS_KEYS + " where char_id = " + cid
						+ " and key_id = " + kid);
				// Insert it again
				db.execSQL("INSERT INTO " + TABLE_CHARACTERS_KEYS + "(char_id, key_id) values (" + cid + ", " + kid + ")");
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return rows;
	}

	/**
	 * Follows the same flow as insertOrUpdateCharacter against corps and keyscorps. The difference
	 * is that an update rewrites the whole row: the stored row is read into ContentValues, the
	 * given values are laid over it, key_id is removed, and the merged set is written back.
	 * Returns 1 unless it throws.
	 */
	final int insertOrUpdateCorporation(final long id, final ContentValues values) {
		final int rows = 1;
		final SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			final Cursor cursor = db.query(TABLE_CORPORATIONS, null, "_id = " + id, null, null, null, null);
			if (cursor.getCount() > 0) {
				final ContentValues _values = new ContentValues();
				cursor.moveToFirst();
				DatabaseUtils.cursorRowToContentValues(cursor, _values);
				cursor.close();
				_values.putAll(values);
				_values.remove("key_id");
				db.update(TABLE_CORPORATIONS, _values, "_id = ?", new String[] { Long.toString(id) });
				_values.clear();
				_values.put("key_id", values.getAsLong("key_id"));
				_values.put("corp_id", id);
			} else {
				cursor.close();
				final ContentValues _values = new ContentValues(values);
				_values.put("_id", id);
				_values.remove("key_id");
				db.insert(TABLE_CORPORATIONS, "corp_name", _values);
			}

			// The delete followed by insert keeps a single keyscorps row per corporation and key,
			// the same way as for characters.
			final Long kid = values.getAsLong("key_id");
			if (kid != null) {
				// Delete key from corporation
				db.execSQL("DELETE FROM " + TABLE_CORPORATION_KEYS + " where corp_id = " + id
						+ " and key_id = " + kid);
				// Insert it again
				db.execSQL("INSERT INTO " + TABLE_CORPORATION_KEYS + "(corp_id, key_id) values (" + id + ", " + kid + ")");
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return rows;
	}

	// /////////////////////// PORTRAITS /////////////////////////

	final int updatePortrait(final long id, final Uri portrait, final String size) {
		// size is spliced into the column name, so only 38, 48, 72 and 512 name real chars
		// columns. When no character has that id nothing is written, yet the transaction is still
		// marked successful and 1 is returned.
		final SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			final Cursor c = db.query(TABLE_CHARACTERS, null, "_id = " + id, null, null, null, null);
			if (c.getCount() == 0) {
				c.close();
			} else {
				c.moveToFirst();
				ContentValues values = new ContentValues();
				// Only the named portrait column is written.
				values.put("portrait_uri" + size, portrait.toString());
				c.close();
				db.update(TABLE_CHARACTERS, values, "_id = " + id, null);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return 1;
	}

	/**
	 * Returns a one-column cursor. It is empty when no character has that id, and the column holds
	 * null until a portrait has been stored.
	 */
	final Cursor queryPortrait(final long id, final String size) {
		final String query = "SELECT portrait_uri" + size + " FROM " + TABLE_CHARACTERS + " WHERE _id = ?";
		final SQLiteDatabase db = getReadableDatabase();
		final String[] _id = new String[] { Long.toString(id) };
		return db.rawQuery(query, _id);
	}

	// /////////////////////// LOGOS /////////////////////////

	final long updateLogo(final long id, final Uri logo, final String size, boolean legacy) {
		// legacy selects the corporation's portrait columns instead of its logo columns, so the
		// valid sizes depend on the flag: 512 only with legacy, 256 only without it.
		return updateCorporationLogo(id, logo, legacy ? "portrait_uri" + size : "logo_uri" + size);
	}

	/**
	 * Uses the same legacy-to-column mapping as updateLogo, so a logo must be read back with the
	 * flag it was written with.
	 */
	final Cursor queryLogo(final long id, final String size, boolean legacy) {
		return queryCorporationLogo(id, legacy ? "portrait_uri" + size : "logo_uri" + size);
	}

	/**
	 * size here already holds a full column name built by updateLogo. The whole corps row is
	 * rewritten with that one column replaced, and 1 is returned even when no corporation has that
	 * id.
	 */
	private final long updateCorporationLogo(final long id, final Uri logo, final String size) {
		final SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			final Cursor c = db.query(TABLE_CORPORATIONS, null, "_id = " + id, null, null, null, null);
			if (c.getCount() == 0) {
				c.close();
			} else {
				c.moveToFirst();
				ContentValues values = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(c, values);
				values.put(size, logo.toString());
				c.close();
				db.update(TABLE_CORPORATIONS, values, "_id = " + id, null);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return 1;
	}

	/**
	 * The column name is concatenated into the SQL, while the id is passed as a bound argument.
	 */
	private final Cursor queryCorporationLogo(final long id, final String size) {
		final String query = "SELECT " + size + " FROM " + TABLE_CORPORATIONS + " WHERE _id = ?";
		final SQLiteDatabase db = getReadableDatabase();
		final String[] _id = new String[] { Long.toString(id) };
		return db.rawQuery(query, _id);
	}

	// //////////////////// QUERY ACCESS KEYS ////////////////////

	final Cursor queryAccessKeys(final String[] projection, final String selection, final String[] selectionArgs, final String sortBy,
			boolean legacy) {
		// Projection, selection, selection arguments and sort are passed to
		// DatabaseHelper.rawQuery together with the base query.
		return DatabaseHelper.rawQuery(getReadableDatabase(), legacy ? queryAccessKeysL : queryAccessKeys, projection, selection,
				selectionArgs, sortBy);
	}

	final Cursor queryAccessKey(final long id, final String[] projection, final String selection, final String[] selectionArgs,
			final String sortBy, boolean legacy) {
		// The id is a long, so only digits and possibly a minus sign reach the SQL through %s.
		final String query = String.format(legacy ? queryAccessKeyL : queryAccessKey, Long.toString(id));
		return DatabaseHelper.rawQuery(getReadableDatabase(), query, projection, selection, selectionArgs, sortBy);
	}

	// ///////////////////// QUERY CHARACTER KEYS ////////////////

	final Cursor queryCharacterKeys(final String[] projection, final String selection, final String[] selectionArgs, final String sortBy,
			boolean legacy) {
		final SQLiteDatabase db = getReadableDatabase();
		// Legacy reads the users table directly with the caller's arguments; otherwise the base
		// query lists every key of type 0 or 2.
		return legacy ? db.query(TABLE_USERS, projection, selection, selectionArgs, null, null, sortBy) :
				DatabaseHelper.rawQuery(db, queryCharacterKeys, projection, selection, selectionArgs, sortBy);
	}

	final Cursor queryCharacterKeys(final long id, final String[] projection, final String selection, final String[] selectionArgs,
			final String sortBy, boolean legacy) {
		// Legacy resolves character id to its owning users row; otherwise it returns the type 0 or
		// 2 keys linked in keyschars.
		final String query = String.format(legacy ? queryCharacterKeyL : queryCharacterKey, Long.toString(id));
		return DatabaseHelper.rawQuery(getReadableDatabase(), query, projection, selection, selectionArgs, sortBy);
	}

	// ////////////////////////// QUERY CHARACTERS ////////////////////////////

	final Cursor queryCharacters(final String[] projection, final String selection, final String[] selectionArgs, final String sortBy) {
		final SQLiteDatabase db = getReadableDatabase();
		// A plain table query with no legacy distinction and no key filter.
		return db.query(TABLE_CHARACTERS, projection, selection, selectionArgs, null, null, sortBy);
	}

	final Cursor queryCharacters(final long id, final String[] projection, final String selection, final String[] selectionArgs,
			final String sortBy, boolean legacy) {
		// Legacy finds characters by eve_id, while the non-legacy query follows keyschars for the
		// key id.
		final String query = legacy ? queryCharactersFromKeyL : queryCharactersFromKey;
		return DatabaseHelper.rawQuery(getReadableDatabase(), String.format(query, Long.toString(id)), projection, selection, selectionArgs,
				sortBy);
	}

	// ////////////////////////////// QUERY CHARACTER ////////////////////////////

	final Cursor queryCharacter(final long id, final String[] projection, final String selection, final String[] selectionArgs,
			final String sortBy) {
		// Selects the chars row whose _id equals id, combined with the caller's own selection
		// through DatabaseHelper.queryTable.
		return DatabaseHelper.queryTable(getReadableDatabase(), TABLE_CHARACTERS, "_id", id, projection, selection, selectionArgs,
				sortBy);
	}

	// /////////////////////////// QUERY TRAININGS /////////////////////////

	final Cursor queryTrainings(final long id, final String[] projection, final String selection, final String[] selectionArgs,
			final String sortBy) {
		// Same helper as queryCharacter, keyed on char_id, so every queue entry of the character
		// is returned.
		return DatabaseHelper.queryTable(getReadableDatabase(), TABLE_TRAINING, "char_id", id, projection,
				selection, selectionArgs, sortBy);
	}

	// ////////////////////////// QUERY CORPORATION KEYS //////////////////////////////

	final Cursor queryCorporationKeys(final String[] projection, final String selection, final String[] selectionArgs, final String sortBy,
			boolean legacy) {
		final SQLiteDatabase db = getReadableDatabase();
		// The legacy path runs its fixed query with selectionArgs only, so projection, selection
		// and sortBy have no effect there. The other path reads keys restricted to type 1.
		return legacy ? db.rawQuery(queryCorporationKeysL, selectionArgs) :
				DatabaseHelper.queryTable(db, TABLE_KEYS, "type", 1L, projection, selection, selectionArgs, sortBy);
	}

	final Cursor queryCorporationKeys(final long id, final String[] projection, final String selection, final String[] selectionArgs,
			final String sortBy, boolean legacy) {
		// Legacy finds the CEO's users row; otherwise it returns the corporation keys linked to
		// this corporation in keyscorps.
		final String query = legacy ? queryCorporationKeyL : queryCorporationKey;
		final SQLiteDatabase db = getReadableDatabase();
		return DatabaseHelper.rawQuery(db, String.format(query, Long.toString(id)), projection, selection, selectionArgs, sortBy);
	}

	// //////////////////////////// QUERY CORPORATIONS //////////////////////////

	final Cursor queryCorporations(final long id, final String[] projection, final String selection, final String[] selectionArgs,
			final String sortBy, boolean legacy) {
		// Both queries return corporations with char_count. Legacy reaches them through characters
		// owned by the account; otherwise through keyscorps links to the key.
		final String query = legacy ? queryCorporationsFromKeyL : queryCorporationsFromKey;
		return DatabaseHelper.rawQuery(getReadableDatabase(), String.format(query, Long.toString(id)), projection, selection, selectionArgs,
				sortBy);
	}

	final Cursor queryCorporations(final String[] projection, final String selection, final String[] selectionArgs, final String sortBy) {
		// Unlike the corporation key reads, this one takes no legacy flag.
		return DatabaseHelper.rawQuery(getReadableDatabase(), queryCorporations, projection, selection, selectionArgs, sortBy);
	}

	// //////////////////////////// QUERY CORPORATION //////////////////////////	

	final Cursor queryCorporation(final long id, final String[] projection, final String selection, final String[] selectionArgs,
			final String sortBy) {
		// Returns at most one row, since the query groups by cp._id and filters on it.
		return DatabaseHelper.rawQuery(getReadableDatabase(), String.format(queryCorporation, Long.toString(id)), projection, selection,
				selectionArgs, sortBy);
	}

	// //////////////////////////// QUERY USERS //////////////////////////
	// Legacy table.

	@Deprecated
	final Cursor queryUsers(final String[] projection, final String selection, final String[] selectionArgs, final String sortBy) {
		// Joins chars on eve_id and adds char_count, the number of characters linked to each
		// account.
		final String query = "select users.*, count(chars.eve_id) as char_count from " + TABLE_USERS
				+ " left outer join chars on users._id = chars.eve_id"
				+ " group by chars.eve_id";
		return DatabaseHelper.rawQuery(getReadableDatabase(), query, projection, selection, selectionArgs, sortBy);
	}

	@Deprecated
	final Cursor queryUser(final String[] projection, final String selection, final String[] selectionArgs, final String sortBy,
			final long id) {
		// The id is concatenated directly into the SQL text rather than bound as an argument.
		final String query = "select users.*, count(chars.eve_id) as char_count from " + TABLE_USERS
				+ " left outer join chars on users._id = chars.eve_id" + " where users._id = " + id
				+ " group by chars.eve_id";
		return DatabaseHelper.rawQuery(getReadableDatabase(), query, projection, selection, selectionArgs, sortBy);
	}

	/**
	 * Returns the number of users rows, or -1 if the query throws. The helper's database, which
	 * other queries share, stays open.
	 */
	final int hit() {
		// Counts the users table of this helper.
		return hit(this, TABLE_USERS);
	}

	/** The rows of the helper's table, as hit() counts them; MailDatabase counts its messages with it. */
	static int hit(final SQLiteOpenHelper helper, final String table) {
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			// The writable accessor may create or upgrade the database when it is first opened.
			db = helper.getWritableDatabase();
			c = db.rawQuery("SELECT COUNT (_id) FROM " + table, null);
			// COUNT always produces one row, so moveToFirst succeeds even on an empty table and
			// the result is 0.
			c.moveToFirst();
			return c.getInt(0);
		} catch (final RuntimeException e) {
			if (Log.w(LOG)) {
				Log.w(LOG, "JeevesDatabase:hit(" + table + "): " + e.getLocalizedMessage());
			}
			return -1;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Builds a keys row from the cursor's current users row. _id stays the account id. keyValue is
	 * f_api when full is set, l_api otherwise. keyName is the id plus a suffix, e.g. id 42 gives
	 * "42 (Full)" or "42Limited". A fixed mask separates full from limited. type is
	 * ContentService.KeyCursor.LEGACY, and the status message asks the user to update.
	 */
	private static ContentValues usersToKeys(final long id, final Cursor cursor, final boolean full) {
		final String api = full ? cursor.getString(cursor.getColumnIndex("f_api")) :
				cursor.getString(cursor.getColumnIndex("l_api"));
		final ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("keyValue", api);
		values.put("keyName", full ? id + " (Full)" : id + "Limited");
		values.put("mask", full ? 65461771 : 8781833);
		values.put("type", ContentService.KeyCursor.LEGACY);
		values.put("status", 0);
		values.put("status_message", "Please update to Api Keys V2.");
		// expires and paid_until are both taken from paid_until, read as a long. created and the
		// logon counters are copied as they stand.
		values.put("expires", cursor.getLong(cursor.getColumnIndex("paid_until")));
		values.put("created", cursor.getLong(cursor.getColumnIndex("created")));
		values.put("paid_until", cursor.getLong(cursor.getColumnIndex("paid_until")));
		values.put("logon_count", cursor.getLong(cursor.getColumnIndex("logon_count")));
		values.put("logon_minutes", cursor.getLong(cursor.getColumnIndex("logon_minutes")));
		return values;
	}
}
