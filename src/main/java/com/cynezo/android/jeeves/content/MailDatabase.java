/*
 * Keeps one character's mail, mailing-list boxes and notifications in three tables, and sorts them
 * into boxes with SQL views. box_messages and box_notifications give each row the _id of the box
 * it falls in; boxes adds total and read counts per box. Writers go through upsert, which updates
 * by key and inserts when nothing matches. Readers go through query, which joins each method's
 * fixed condition with the caller's selection. deleteCharacter removes one owner from all three
 * tables at once.
 */
package com.cynezo.android.jeeves.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cynezo.android.jeeves.util.Log;

/**
 * Mail messages, mailboxes (mailing lists and the fixed negative boxes) and notifications of the
 * characters. A mailbox row's _id is the id the screens pass back to list its contents; read and
 * total counts are computed per box.
 */
final class MailDatabase extends SQLiteOpenHelper {

	private static final String LOG = "Jeeves.Content";

	/**
	 * The database file name; the constructor uses it unless an in-memory database is requested.
	 */
	static final String NAME = "jeeves-mail.db";

	/**
	 * onUpgrade drops every table and view, so raising this number discards all stored mail and
	 * notifications.
	 */
	static final int VERSION = 1;

	/**
	 * _id is the message id the caller supplies, not an autoincrement. The recipient columns are
	 * matched by box_messages as comma-separated id lists without spaces. For example,
	 * char_recipients "12,34" is wrapped as ",12,34,", which matches '%,34,%' but not '%,3,%'.
	 */
	private static final String CREATE_MESSAGES = "CREATE TABLE IF NOT EXISTS messages"
			+ " (_id INTEGER PRIMARY KEY, owner INTEGER NOT NULL, corp_id INTEGER, requested DATETIME"
			+ ", sender_id INTEGER, sender_name TEXT, sent_date DATETIME, title TEXT, corp_recipients INTEGER"
			+ ", list_recipients TEXT, char_recipients TEXT, body TEXT, read INTEGER DEFAULT 0)";

	/**
	 * The UNIQUE pair lets each owner have only one box per list_id, and insertOrUpdateMailBox
	 * matches on that same pair. The autoincrement _id is the box_id that the views expose.
	 */
	private static final String CREATE_MAILBOXES = "CREATE TABLE IF NOT EXISTS mailboxes"
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, owner INTEGER NOT NULL, list_id INTEGER NOT NULL"
			+ ", name TEXT, requested DATETIME, UNIQUE(owner, list_id))";

	/**
	 * notification_id is supplied by insertOrUpdateNotification; char_id plays the role that owner
	 * plays for messages.
	 */
	private static final String CREATE_NOTIFICATIONS = "CREATE TABLE IF NOT EXISTS notifications"
			+ " (notification_id INTEGER PRIMARY KEY, char_id INTEGER NOT NULL, sender_id INTEGER, type_id INTEGER"
			+ ", sent_date DATETIME, requested DATETIME, body TEXT, read INTEGER DEFAULT 0)";

	// Which box a message belongs to: Inbox (-999) to the owner, Outbox (-998) from the owner,
	// Corporation (-997) to the owner's corporation, Others (-996) to another corporation or an
	// alliance, any other box to its mailing list.
	private static final String CREATE_BOX_MESSAGES = "CREATE VIEW IF NOT EXISTS box_messages AS"
			+ " SELECT m.*, b._id AS box_id FROM messages m JOIN mailboxes b ON m.owner = b.owner AND (CASE b.list_id"
			+ " WHEN -999 THEN (',' || m.char_recipients || ',') LIKE ('%,' || m.owner || ',%')"
			+ " WHEN -998 THEN m.sender_id = m.owner"
			+ " WHEN -997 THEN m.corp_recipients = m.corp_id"
			+ " WHEN -996 THEN CAST(m.corp_recipients AS INTEGER) > 0 AND m.corp_recipients <> m.corp_id"
			+ " ELSE (',' || m.list_recipients || ',') LIKE ('%,' || b.list_id || ',%') END)";

	// Notification type ids grouped under the negative boxes -809 (alerts) to -899 (agents).
	private static final String CREATE_NOTES = "CREATE VIEW IF NOT EXISTS notes AS"
			+ " SELECT notification_id AS _id, *, 'Notification ' || type_id AS title, sender_id AS sender_name, CASE"
			+ " WHEN type_id IN (5, 6, 7, 8, 27, 28, 29, 30, 31, 98, 99, 100, 101) THEN -819"
			+ " WHEN type_id IN (75, 76, 77, 78, 79, 80, 93, 94, 95) THEN -829"
			+ " WHEN type_id BETWEEN 37 AND 48 OR type_id IN (86, 87, 88) THEN -839"
			+ " WHEN type_id = 1 THEN -849"
			+ " WHEN type_id BETWEEN 16 AND 26 OR type_id IN (50, 58, 59, 85, 92) THEN -869"
			+ " WHEN type_id IN (89, 90) THEN -879"
			+ " WHEN type_id IN (4, 9, 10, 11, 12, 13) THEN -889"
			+ " WHEN type_id IN (66, 69, 70, 71, 72, 73) THEN -899"
			+ " WHEN type_id IN (2, 14, 15, 32, 33, 34, 35, 36, 54, 55, 56, 57) THEN -809"
			+ " ELSE -859 END AS list_id FROM notifications";

	/**
	 * A notification appears only when its owner has a mailboxes row whose list_id equals the
	 * group that notes computed for it. Without that row, the notification is in no box.
	 */
	private static final String CREATE_BOX_NOTIFICATIONS = "CREATE VIEW IF NOT EXISTS box_notifications AS"
			+ " SELECT n.*, b._id AS box_id FROM notes n JOIN mailboxes b ON n.char_id = b.owner AND n.list_id = b.list_id";

	/**
	 * Sums message and notification rows per box. For example, 3 messages with 1 read, plus 2
	 * notifications with both read, give total 5 and read 3. An empty box gives 0 and 0. A message
	 * can match more than one box in box_messages, such as the Inbox and a mailing list, and then
	 * counts in each.
	 */
	private static final String CREATE_BOXES = "CREATE VIEW IF NOT EXISTS boxes AS SELECT b.*"
			+ ", (SELECT count(*) FROM box_messages WHERE box_id = b._id)"
			+ " + (SELECT count(*) FROM box_notifications WHERE box_id = b._id) AS total"
			+ ", (SELECT count(*) FROM box_messages WHERE box_id = b._id AND read = 1)"
			+ " + (SELECT count(*) FROM box_notifications WHERE box_id = b._id AND read = 1) AS read"
			+ " FROM mailboxes b";

	/**
	 * Covers every list_id that notes can produce, from -809 to -899, and excludes the mail boxes
	 * -999 to -996.
	 */
	private static final String NOTIFICATION_BOXES = "list_id BETWEEN -899 AND -809";

	/**
	 * A null name makes SQLiteOpenHelper open a database that lives only in memory and is lost
	 * when it is closed.
	 */
	public MailDatabase(final Context context, final boolean inMemory) {
		super(context, inMemory ? null : NAME, null, VERSION);
	}

	/**
	 * Tables are created before the views that read them. notes comes before box_notifications,
	 * and boxes comes last because it reads both box views.
	 */
	@Override
	public final void onCreate(final SQLiteDatabase db) {
		Log.i(LOG, "Creating " + NAME + " database...");
		db.execSQL(CREATE_MESSAGES);
		db.execSQL(CREATE_MAILBOXES);
		db.execSQL(CREATE_NOTIFICATIONS);
		db.execSQL(CREATE_BOX_MESSAGES);
		db.execSQL(CREATE_NOTES);
		db.execSQL(CREATE_BOX_NOTIFICATIONS);
		db.execSQL(CREATE_BOXES);
		Log.i(LOG, "Mail Database created");
	}

	@Override
	public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		// Views are dropped before the tables they read, the reverse of onCreate. onCreate then
		// rebuilds everything empty.
		for (String view : new String[] { "boxes", "box_notifications", "notes", "box_messages" })
			db.execSQL("DROP VIEW IF EXISTS " + view);
		for (String table : new String[] { "messages", "mailboxes", "notifications" })
			db.execSQL("DROP TABLE IF EXISTS " + table);
		onCreate(db);
	}

	final void cleanup() {
	}

	/**
	 * Returns the number of messages, or -1 if the query throws.
	 */
	final int hit() {
		return JeevesDatabase.hit(this, "messages");
	}

	/**
	 * The three deletes share one transaction, so if one throws, none take effect. The result is
	 * the sum of rows removed across the three tables.
	 */
	final int deleteCharacter(final Long id) {
		final SQLiteDatabase db = getWritableDatabase();
		// A null id throws here, before any transaction begins.
		final String[] sid = new String[] { id.toString() };
		db.beginTransaction();
		try {
			int rows = db.delete("messages", "owner = ?", sid);
			rows += db.delete("mailboxes", "owner = ?", sid);
			rows += db.delete("notifications", "char_id = ?", sid);
			db.setTransactionSuccessful();
			return rows;
		} finally {
			db.endTransaction();
		}
	}

	final long insertOrUpdateMailBox(final long owner, final long box, final ContentValues values) {
		// Works on a copy so the caller's values are not changed. owner and list_id are put last,
		// so they override any same keys in values.
		final ContentValues _values = new ContentValues(values);
		_values.put("owner", owner);
		_values.put("list_id", box);
		return upsert("mailboxes", "owner = ? AND list_id = ?", new String[] { Long.toString(owner), Long.toString(box) }, _values);
	}

	/**
	 * A null corpId is stored as NULL. Such a message never matches the Corporation box, because
	 * NULL = NULL is not true in SQL.
	 */
	final long insertOrUpdateMessage(final Long id, final long owner, final Long corpId, final ContentValues values) {
		final ContentValues _values = new ContentValues(values);
		_values.put("_id", id);
		_values.put("owner", owner);
		_values.put("corp_id", corpId);
		return upsert("messages", "_id = ?", new String[] { id.toString() }, _values);
	}

	final long insertOrUpdateNotification(final Long id, final long owner, final ContentValues values) {
		final ContentValues _values = new ContentValues(values);
		_values.put("notification_id", id);
		_values.put("char_id", owner);
		return upsert("notifications", "notification_id = ?", new String[] { id.toString() }, _values);
	}

	/**
	 * Updates the matching row, or inserts one when none matches. Returns the updated row count or
	 * the new row id (-1 on failure).
	 */
	private long upsert(final String table, final String where, final String[] whereArgs, final ContentValues values) {
		// The update and the insert run in one transaction, so the insert happens only when the
		// update found no row. A failed insert returns -1.
		final SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			long rows = db.update(table, values, where, whereArgs);
			if (rows == 0)
				rows = db.insert(table, null, values);
			db.setTransactionSuccessful();
			return rows;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Passes no condition, so the caller's selection and arguments are used unchanged.
	 */
	final Cursor queryMailMessages(final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
		return query("messages", null, null, projection, selection, selectionArgs, sortOrder);
	}

	/**
	 * box is a mailboxes _id, not a list_id.
	 */
	final Cursor queryMailMessages(final long box, final String[] projection, final String selection, final String[] selectionArgs,
			final String sortOrder) {
		return query("box_messages", "box_id = ?", box, projection, selection, selectionArgs, sortOrder);
	}

	final Cursor queryOwnerMessages(final long owner, final String[] projection, final String selection, final String[] selectionArgs,
			final String sortOrder) {
		return query("messages", "owner = ?", owner, projection, selection, selectionArgs, sortOrder);
	}

	final Cursor queryMailMessage(final Long id, final String[] projection, final String selection, final String[] selectionArgs,
			final String sortOrder) {
		return query("messages", "_id = ?", id, projection, selection, selectionArgs, sortOrder);
	}

	final Cursor queryOwnerMailBox(final Long owner, final String[] projection, final String selection, final String[] selectionArgs,
			final String sortOrder) {
		// Lists only the owner's mail boxes; notification groups are left out by the range test.
		return query("boxes", "owner = ? AND NOT " + NOTIFICATION_BOXES, owner, projection, selection, selectionArgs, sortOrder);
	}

	final Cursor queryOwnerMailBox(final Long owner, final Long box, final String[] projection, final String selection,
			final String[] selectionArgs, final String sortOrder) {
		// Builds the argument array itself because the single-id query helper takes only one
		// value.
		return query("boxes", "owner = ? AND list_id = ?", new String[] { owner.toString(), box.toString() }, projection, selection,
				selectionArgs, sortOrder);
	}

	final Cursor queryMailBox(final long box, final String[] projection, final String selection, final String[] selectionArgs,
			final String sortOrder) {
		return query("boxes", "_id = ?", box, projection, selection, selectionArgs, sortOrder);
	}

	final Cursor queryNotificationLists(final Long owner, final String[] projection, final String selection, final String[] selectionArgs,
			final String sortOrder) {
		return query("boxes", "owner = ? AND " + NOTIFICATION_BOXES, owner, projection, selection, selectionArgs, sortOrder);
	}

	final Cursor queryNotifications(final Long owner, final String[] projection, final String selection, final String[] selectionArgs,
			final String sortOrder) {
		// Reads notes, not box_notifications, so it returns the owner's notifications whether or
		// not a box exists for their group.
		return query("notes", "char_id = ?", owner, projection, selection, selectionArgs, sortOrder);
	}

	final Cursor queryNotificationListsFromMailbox(final long box, final String[] projection, final String selection,
			final String[] selectionArgs, final String sortOrder) {
		// Returns an empty cursor when box is a mail box rather than a notification group.
		return query("boxes", "_id = ? AND " + NOTIFICATION_BOXES, box, projection, selection, selectionArgs, sortOrder);
	}

	final Cursor queryNotificationsFromMailbox(final long box, final String[] projection, final String selection,
			final String[] selectionArgs, final String sortOrder) {
		return query("box_notifications", "box_id = ?", box, projection, selection, selectionArgs, sortOrder);
	}

	final Cursor queryNotification(final Long id, final String[] projection, final String selection, final String[] selectionArgs,
			final String sortOrder) {
		return query("notes", "_id = ?", id, projection, selection, selectionArgs, sortOrder);
	}

	/**
	 * Turns the one id into the single argument of the condition.
	 */
	private Cursor query(final String table, final String where, final long id, final String[] projection, final String selection,
			final String[] selectionArgs, final String sortOrder) {
		return query(table, where, new String[] { Long.toString(id) }, projection, selection, selectionArgs, sortOrder);
	}

	/**
	 * Queries a table or view with this class's condition, and the caller's selection ANDed to it;
	 * the condition's arguments come first.
	 */
	private Cursor query(final String table, final String where, final String[] whereArgs, final String[] projection,
			String selection, String[] selectionArgs, final String sortOrder) {
		// Example: where "owner = ?" with {"7"} and selection "read = ?" with {"0"} becomes "owner
		// = ? AND (read = ?)" with {"7", "0"}. The parentheses keep an OR in the caller's
		// selection inside the condition. Whenever where is set, whereArgs must not be null.
		if (where != null) {
			selection = selection == null ? where : where + " AND (" + selection + ")";
			final String[] args = new String[whereArgs.length + (selectionArgs == null ? 0 : selectionArgs.length)];
			System.arraycopy(whereArgs, 0, args, 0, whereArgs.length);
			if (selectionArgs != null)
				System.arraycopy(selectionArgs, 0, args, whereArgs.length, selectionArgs.length);
			selectionArgs = args;
		}
		return getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}
}
