/*
 * Serves the app's character, corporation, access-key, mail, notification, cache and image data
 * under one content-provider authority. Each URI is routed by its UriMatcher code to one of four
 * database helpers that onCreate opens. query, insert, update and delete all share the same static
 * matcher. Most branches read an id from a path segment or a query parameter and call the matching
 * database method, and many then call notifyChange on the URI and sometimes on its collection URI.
 * Portrait and logo writes go through the media helpers, which replace each size's stored media
 * entry and record the new media URI.
 */
package com.cynezo.android.jeeves.content;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.cynezo.android.jeeves.util.Log;

import org.apache.commons.lang.StringUtils;

/**
 * onCreate must run before any other call, because it assigns every database field that the
 * operations use.
 */
public final class ContentProvider extends AbstractContentProvider {

	private static final String AUTHORITY = "com.cynezo.android.evanova";
	/**
	 * Every public collection URI below is this base with one extra path segment.
	 */
	public static final Uri URI = Uri.parse("content://" + AUTHORITY);

	public static final int CONTACT_CHARACTER = 0;
	public static final int CONTACT_CORPORATION = 1;
	public static final int CONTACT_ALLIANCE = 2;
	public static final int CONTACT_AGENT = 3;

	/**
	 * Fixed negative ids that callers can use as mailbox identifiers; each value is distinct from
	 * the others.
	 */
	public static final long MAILBOX_ALLIANCE = -996L;
	public static final long MAILBOX_CORPORATION = -997L;
	public static final long MAILBOX_OUTBOX = -998L;
	public static final long MAILBOX_INBOX = -999L;
	public static final long MAILBOX_TRASH = -900L;

	public static final long NOTIFICATION_STRUCTURES = -829L;
	public static final long NOTIFICATION_SOV = -839L;
	public static final long NOTIFICATION_OLD = -849L;
	public static final long NOTIFICATION_MISC = -859L;
	public static final long NOTIFICATION_CORPORATE = -869L;
	public static final long NOTIFICATION_CONTACTS = -879L;
	public static final long NOTIFICATION_BILLS = -889L;
	public static final long NOTIFICATION_AGENTS = -899L;
	public static final long NOTIFICATION_ALERTS = -809L;
	public static final long NOTIFICATION_WAR = -819L;

	@Deprecated
	public static final Uri USER = URI.buildUpon().appendPath("user").build();
	public static final Uri HIT = URI.buildUpon().appendPath("hit").build();
	public static final Uri KEYS = URI.buildUpon().appendPath("keys").build();
	public static final Uri CHARACTER = URI.buildUpon().appendPath("char").build();
	public static final Uri CHARACTER_TRAINING = URI.buildUpon().appendPath("training").build();
	public static final Uri PORTRAIT = URI.buildUpon().appendPath("portrait").build();
	public static final Uri LOGO = URI.buildUpon().appendPath("logo").build();
	public static final Uri MAIL = URI.buildUpon().appendPath("mail").build();
	public static final Uri MAILBOX = URI.buildUpon().appendPath("mailbox").build();
	public static final Uri NOTIFICATION = URI.buildUpon().appendPath("notification").build();
	public static final Uri NOTIFICATIONS = URI.buildUpon().appendPath("notifications").build();
	public static final Uri CACHE = URI.buildUpon().appendPath("cache").build();
	public static final Uri CORPORATION = URI.buildUpon().appendPath("corp").build();
	public static final Uri CONTACT = URI.buildUpon().appendPath("contact").build();

	/**
	 * Match codes returned by uriMatcher. Several patterns share one code, so a single switch
	 * branch handles both the bare form and the form with an id.
	 */
	private static final int CONTENT_HIT = 98;
	private static final int CONTENT_CACHE = 99;
	
	@Deprecated
	private static final int CONTENT_USERS = 0;
	private static final int CONTENT_CHAR = 1;
	private static final int CONTENT_PORTRAIT = 2;
	private static final int CONTENT_TRAINING = 3;
	private static final int CONTENT_CORP = 4;
	private static final int CONTENT_LOGO = 5;
	private static final int CONTENT_MAILBOX = 6;
	private static final int CONTENT_MAIL = 7;
	private static final int CONTENT_NOTIFICATIONS = 8;
	private static final int CONTENT_NOTIFICATION = 9;

	private static final int CONTENT_KEY = 60;
	private static final int CONTENT_KEY_CHAR = 61;
	private static final int CONTENT_KEY_CORP = 62;

	private static final int CONTENT_CONTACTS = 50;

	/**
	 * Filled once in the static block. Paths that were not registered match as
	 * UriMatcher.NO_MATCH, which no switch case handles.
	 */
	private static final UriMatcher uriMatcher;
	/**
	 * All four helpers are assigned in onCreate and used directly by every operation.
	 */
	private CacheDatabase cacheDatabase;
	private JeevesDatabase jeevesDatabase;
	private MailDatabase mailDatabase;
	private EveDatabase eveDatabase;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		uriMatcher.addURI(AUTHORITY, "hit", CONTENT_HIT);
		uriMatcher.addURI(AUTHORITY, "cache", CONTENT_CACHE);

		uriMatcher.addURI(AUTHORITY, "user", CONTENT_USERS);
		// "user" and "user/#" share a code, so query asks for the id with the false form and uses
		// the list query when no id is present.
		uriMatcher.addURI(AUTHORITY, "user/#", CONTENT_USERS);
		uriMatcher.addURI(AUTHORITY, "contact/#/#", CONTENT_CONTACTS);
		uriMatcher.addURI(AUTHORITY, "keys", CONTENT_KEY); // ?l=
		uriMatcher.addURI(AUTHORITY, "keys/corporation/#", CONTENT_KEY_CORP); // ?l=
		uriMatcher.addURI(AUTHORITY, "keys/character/#", CONTENT_KEY_CHAR); // ?l=
		// In "keys/key/#" the numeric id is the third segment, which is why every CONTENT_KEY
		// branch extracts index 2.
		uriMatcher.addURI(AUTHORITY, "keys/key", CONTENT_KEY);
		uriMatcher.addURI(AUTHORITY, "keys/key/#", CONTENT_KEY);

		uriMatcher.addURI(AUTHORITY, "char", CONTENT_CHAR); // ?k=&l=
		uriMatcher.addURI(AUTHORITY, "char/#", CONTENT_CHAR); // ?k=&l=
		uriMatcher.addURI(AUTHORITY, "training", CONTENT_TRAINING);
		uriMatcher.addURI(AUTHORITY, "training/#", CONTENT_TRAINING);
		uriMatcher.addURI(AUTHORITY, "portrait/#", CONTENT_PORTRAIT); // ?s=
		uriMatcher.addURI(AUTHORITY, "logo/#", CONTENT_LOGO); // ?s=&c=(0/1)

		uriMatcher.addURI(AUTHORITY, "corp", CONTENT_CORP);
		uriMatcher.addURI(AUTHORITY, "corp/#", CONTENT_CORP);

		uriMatcher.addURI(AUTHORITY, "mail", CONTENT_MAIL);
		uriMatcher.addURI(AUTHORITY, "mail/#", CONTENT_MAIL);
		// Three mailbox forms share one code. With "*" as the last segment, any text is accepted
		// there, not only digits.
		uriMatcher.addURI(AUTHORITY, "mailbox/#/", CONTENT_MAILBOX);
		uriMatcher.addURI(AUTHORITY, "mailbox/#", CONTENT_MAILBOX);
		uriMatcher.addURI(AUTHORITY, "mailbox/#/*", CONTENT_MAILBOX);

		uriMatcher.addURI(AUTHORITY, "notifications/#", CONTENT_NOTIFICATIONS);
		// In query, the bare form without a mailbox parameter still reads an id from path index 1,
		// so callers pair it with mailbox=.
		uriMatcher.addURI(AUTHORITY, "notifications", CONTENT_NOTIFICATIONS); // ?mailbox=&g=true
		uriMatcher.addURI(AUTHORITY, "notification/#", CONTENT_NOTIFICATION);
	}

	/**
	 * Replaces the logo media for one id, kind and size. It deletes the old media URI through the
	 * resolver, inserts the image with a title and description taken from the corporation row,
	 * then stores the new URI. It returns null without updating the row when insertImage yields
	 * null.
	 */
	private Uri createOrUpdateLogoMedia(long id, boolean isCharacter, byte[] data, int size) {
		String mediaUrl;
		Cursor cursor;
		String title;
		String desc;

		// The size is passed as a string, the same form that query receives in the s parameter.
		cursor = jeevesDatabase.queryLogo(id, String.valueOf(size), isCharacter);

		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			String oldUri = cursor.getString(0);

			// A null or whitespace-only stored URI means there is nothing to delete.
			if (StringUtils.isNotBlank(oldUri)) {
				ContentResolver cr = getContentResolver();
				cr.delete(Uri.parse(oldUri), null, null);
			}
		}

		cursor.close();

		// The same id is looked up as a corporation for both kinds, because the CEO and
		// corporation names come from one corporation row.
		cursor = jeevesDatabase.queryCorporation(id, null, null, null, null);

		if (cursor.getCount() != 0) {
			cursor.moveToFirst();

			// For a CEO logo, use the CEO name and the corporation title
			if (isCharacter) {
				title = cursor.getString(cursor.getColumnIndex("ceo_name"));
				desc = "CEO of " + cursor.getString(cursor.getColumnIndex("corp_name"));
			} else {
				title = cursor.getString(cursor.getColumnIndex("corp_name"));
				desc = "Eve Online Corporation Logo";
			}
		} else {
			// With no corporation row, both kinds get the generic title and description.
			title = "Unknown Corporation";
			desc = "Eve Online Corporation Logo";
		}

		cursor.close();

		mediaUrl = MediaProvider.insertImage(getContentResolver(), data, size, title, desc);

		if (mediaUrl == null) {
			return null;
		}

		Uri mediaUri = Uri.parse(mediaUrl);
		// The database row is rewritten only after a media URI exists, so it never points at an
		// insert that failed.
		jeevesDatabase.updateLogo(id, mediaUri, String.valueOf(size), isCharacter);

		return mediaUri;
	}

	/**
	 * Writes four sizes in turn, each replacing its own earlier entry: 512, 72, 48, 38 for a
	 * character logo and 256, 72, 48, 38 for a corporation logo. The same data array goes to every
	 * call.
	 */
	private void createOrUpdateLogoMedia(long id, boolean isCharacter, byte[] data) {
		createOrUpdateLogoMedia(id, isCharacter, data, isCharacter ? 512 : 256);
		createOrUpdateLogoMedia(id, isCharacter, data, 72);
		createOrUpdateLogoMedia(id, isCharacter, data, 48);
		createOrUpdateLogoMedia(id, isCharacter, data, 38);
	}

	/**
	 * Works the same way as the logo helper, but the title comes from the character's char_name
	 * and falls back to "Unknown Pilot".
	 */
	private Uri createOrUpdatePortraitMedia(long id, byte[] data, int size) {

		Cursor cursor = jeevesDatabase.queryPortrait(id, String.valueOf(size));

		if (cursor.getCount() != 0) {

			cursor.moveToFirst();
			String oldUri = cursor.getString(0);

			if (StringUtils.isNotBlank(oldUri)) {

				ContentResolver cr = getContentResolver();
				cr.delete(Uri.parse(oldUri), null, null);
			}
		}

		cursor.close();

		String title, desc;
		cursor = jeevesDatabase.queryCharacter(id, null, null, null, null);

		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			title = cursor.getString(cursor.getColumnIndex("char_name"));
		} else {
			title = "Unknown Pilot";
		}

		cursor.close();
		desc = "Eve Online Portrait";

		String mediaUrl = MediaProvider.insertImage(getContentResolver(), data, size, title, desc);

		if (mediaUrl == null)
			return null;

		Uri mediaUri = Uri.parse(mediaUrl);
		jeevesDatabase.updatePortrait(id, mediaUri, String.valueOf(size));

		return mediaUri;
	}

	private void createOrUpdatePortraitMedia(long id, byte[] data) {
		// We check the height of the original and store it in different sizes accordingly.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// inJustDecodeBounds fills only the outWidth and outHeight fields, so the image is not
		// fully decoded here. A null data array fails at data.length.
		BitmapFactory.decodeByteArray(data, 0, data.length, options);

		// For example, a height of 256 stores only size 512, a height of 100 stores only 72, and a
		// height of 64 or less stores both 48 and 38.
		int h = options.outHeight;

		if (h > 128)
			createOrUpdatePortraitMedia(id, data, 512);
		else if (h > 64)
			createOrUpdatePortraitMedia(id, data, 72);
		else {
			createOrUpdatePortraitMedia(id, data, 48);
			createOrUpdatePortraitMedia(id, data, 38);
		}
	}

	@Override
	public int delete(Uri uri, String where, final String[] values) {
		int rows;
		Long id;

		// Any code without a case, including an unmatched URI, reaches the default and throws.
		switch (uriMatcher.match(uri)) {
			case CONTENT_CHAR:
				id = extractID(uri, 1);

				// A character delete also removes that character's mail data, but only when a
				// character row was actually removed.
				rows = jeevesDatabase.deleteCharacter(id, null);
				
				if (rows > 0) {
					mailDatabase.deleteCharacter(id);
					getContentResolver().notifyChange(uri, null);
					// Both the item URI and the CHARACTER collection are notified, so observers of
					// either one refresh.
					getContentResolver().notifyChange(CHARACTER, null);
				} else {
					// A negative count from the database is reported as 0.
					rows = 0;
				}

				break;

			case CONTENT_TRAINING:
				id = extractID(uri, 1);
				rows = jeevesDatabase.deleteTraining(id);

				if (rows <= 0)
					rows = 0;

				break;

			case CONTENT_CORP:
				id = extractID(uri, 1);
				rows = jeevesDatabase.deleteCorporation(id);

				if (rows > 0)
					getContentResolver().notifyChange(uri, null);
				else
					rows = 0;

				break;

			case CONTENT_CACHE:
				// The caller's where clause and args pass straight through. No id is read from the
				// URI.
				rows = cacheDatabase.deleteCacheEntry(where, values);
				
				if (rows > 0)
					getContentResolver().notifyChange(CACHE, null);
				break;

			case CONTENT_KEY: {
				id = extractID(uri, 2);
				// l is true only for the text "true", in any letter case; a missing parameter
				// gives false.
				boolean l = "true".equalsIgnoreCase(uri.getQueryParameter("l"));
				rows = jeevesDatabase.deleteAccessKey(id, l);

				if (rows > 0) {
					getContentResolver().notifyChange(uri, null);
					getContentResolver().notifyChange(KEYS, null);
				}

				break;
			}

			default:
				throw new UnsupportedOperationException(uri.toString());
		}

		return rows;
	}

	@Override
	public String getType(Uri uri) {

		// Every URI, matched or not, ends in IllegalArgumentException; the match result is not
		// used.
		uriMatcher.match(uri);

		throw new IllegalArgumentException("Unsupported URI: " + uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Long id;

		switch (uriMatcher.match(uri)) {
			case CONTENT_USERS:
				id = extractID(uri, 1);
				jeevesDatabase.insertAccount(id, values);
				getContentResolver().notifyChange(uri, null);
				getContentResolver().notifyChange(USER, null);
				break;

			case CONTENT_CHAR:
				id = extractID(uri, 1);
				id = Long.valueOf(jeevesDatabase.insertOrUpdateCharacter(id, values));
				// For example, if insertOrUpdateCharacter returns 42, the caller gets char/42 and
				// that URI is notified.
				uri = ContentUris.withAppendedId(CHARACTER, id);
				getContentResolver().notifyChange(uri, null);
				getContentResolver().notifyChange(CHARACTER, null);
				break;

			case CONTENT_TRAINING:
				id = extractID(uri, 1);
				jeevesDatabase.insertTraining(id, values);
				break;

			case CONTENT_CORP:
				id = extractID(uri, 1);
				id = Long.valueOf(jeevesDatabase.insertOrUpdateCorporation(id, values));
				uri = ContentUris.withAppendedId(CORPORATION, id);
				getContentResolver().notifyChange(uri, null);
				getContentResolver().notifyChange(CORPORATION, null);
				break;

			case CONTENT_CACHE:
				// The cache row id is appended to CACHE, and no notification is sent.
				id = cacheDatabase.insertCacheEntry(values);
				uri = ContentUris.withAppendedId(CACHE, id);
				break;

			case CONTENT_MAILBOX:
				// Owner and box ids come from the URI path mailbox/<owner>/<box>, as in query.
				long ownerId = extractID(uri, 1);
				long boxId = extractID(uri, 2);
				mailDatabase.insertOrUpdateMailBox(ownerId, boxId, values);
				break;

			case CONTENT_KEY:
				// The owner id is the third path segment, as in keys/key/#.
				ownerId = extractID(uri, 2);
				jeevesDatabase.insertOrUpdateAccessKey(ownerId, values);
				getContentResolver().notifyChange(uri, null);
				getContentResolver().notifyChange(KEYS, null);
				break;

			default:
				throw new UnsupportedOperationException(uri.toString());
		}

		return uri;
	}

	@Override
	public boolean onCreate() {
		// The superclass setup runs before any database is opened.
		super.onCreate();

		Context c = getContext();
		cacheDatabase = new CacheDatabase(new DatabaseContext(c, c.getCacheDir()), false);
		// 30 × 24 × 3600 × 1000 = 2,592,000,000 ms, which is 30 days. The next call multiplies
		// this by 6, giving 15,552,000,000 ms, or 180 days.
		cacheDatabase.deleteExpiredEntries(30 * 24 * 3600L * 1000L);
		cacheDatabase.deleteOldEntries(30 * 24 * 3600L * 1000L * 6L);

		jeevesDatabase = new JeevesDatabase(getContext(), false);
		// Each database's cleanup runs once, when the provider is created.
		jeevesDatabase.cleanup();

		mailDatabase = new MailDatabase(getContext(), false);
		mailDatabase.cleanup();

		eveDatabase = new EveDatabase(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor;
		Long id;

		// The switch has no default. Unmatched codes, and branches that produce no cursor, leave
		// cursor null and fall through to the exception below.
		do {

			cursor = null;

			switch (uriMatcher.match(uri)) {
				case CONTENT_HIT: {
					// Builds a single row whose four columns, named after the database files, hold
					// each helper's hit() count.
					int accessHits = jeevesDatabase.hit();
					int mailHits = mailDatabase.hit();
					int eveHits = eveDatabase.hit();
					int cacheHits = cacheDatabase.hit();
					MatrixCursor mc = new MatrixCursor(new String[]{
							"jeeves.db",
							"jeeves-mail.db",
							"eve.db",
							"cache.db"
					});
					mc.addRow(new Object[]{
							accessHits, mailHits,
							eveHits, cacheHits
					});
					cursor = mc;
					break;
				}

				case CONTENT_USERS:

					// The false form can return null. Here null selects the query over all rows
					// instead of the single-row query.
					id = extractID(uri, 1, false);

					if (id == null) {
						cursor = jeevesDatabase.queryUsers(projection, selection, selectionArgs, sortOrder);
					} else {
						cursor = jeevesDatabase.queryUser(projection, selection, selectionArgs, sortOrder, id);
					}

					break;

				case CONTENT_CHAR:
					id = extractID(uri, 1, false);

					if (id == null) {
						// Without a path id, the k parameter narrows the list; for example,
						// char?k=5&l=true lists the characters for 5 with the l flag set.
						id = extractParam(uri, "k", false);

						if (id == null) {
							cursor = jeevesDatabase.queryCharacters(projection, selection, selectionArgs, sortOrder);
						} else {
							boolean l = "true".equalsIgnoreCase(uri.getQueryParameter("l"));
							cursor = jeevesDatabase.queryCharacters(id, projection, selection, selectionArgs, sortOrder, l);
						}
					} else {
						cursor = jeevesDatabase.queryCharacter(id, projection, selection, selectionArgs, sortOrder);
					}

					break;

				case CONTENT_PORTRAIT:
					id = extractID(uri, 1);
					// A blank or missing s leaves cursor null, so the request ends in
					// UnsupportedOperationException.
					String size = uri.getQueryParameter("s");

					if (StringUtils.isNotBlank(size)) {
						cursor = jeevesDatabase.queryPortrait(id, size);
					}

					break;

				case CONTENT_LOGO:
					id = extractID(uri, 1);
					size = uri.getQueryParameter("s");
					// Only the exact text "1" selects the character variant; "true" or "0" selects
					// the corporation one.
					boolean c = "1".equals(uri.getQueryParameter("c"));

					if (StringUtils.isNotBlank(size)) {
						cursor = jeevesDatabase.queryLogo(id, size, c);
					}

					break;

				case CONTENT_CORP:
					id = extractID(uri, 1, false);

					if (id == null) {
						id = extractParam(uri, "k", false);

						if (id == null) {
							cursor = jeevesDatabase.queryCorporations(projection, selection, selectionArgs, sortOrder);
						} else {
							boolean l = "true".equalsIgnoreCase(uri.getQueryParameter("l"));
							cursor = jeevesDatabase.queryCorporations(id, projection, selection, selectionArgs, sortOrder, l);
						}
					} else {
						cursor = jeevesDatabase.queryCorporation(id, projection, selection, selectionArgs, sortOrder);
					}

					break;

				case CONTENT_TRAINING:
					id = extractID(uri, 1);
					cursor = jeevesDatabase.queryTrainings(id, projection, selection, selectionArgs, sortOrder);
					break;

				case CONTENT_MAIL:

					id = extractID(uri, 1, false);

					if (id == null) {
						// The order of preference is the path id, then owner, then mailbox, and
						// otherwise all messages. Non-numeric values make Long.parseLong throw
						// NumberFormatException.
						String ownerId = uri.getQueryParameter("owner");
						String boxId = uri.getQueryParameter("mailbox");

						if (StringUtils.isBlank(ownerId)) {

							if (StringUtils.isBlank(boxId))
								cursor = mailDatabase.queryMailMessages(projection, selection, selectionArgs, sortOrder);
							else
								cursor = mailDatabase.queryMailMessages(Long.parseLong(boxId), projection, selection, selectionArgs, sortOrder);

						} else {
							cursor = mailDatabase.queryOwnerMessages(Long.parseLong(ownerId), projection, selection, selectionArgs, sortOrder);
						}
					} else {
						cursor = mailDatabase.queryMailMessage(id, projection, selection, selectionArgs, sortOrder);
					}

					break;

				case CONTENT_MAILBOX:
					// A mailbox query parameter takes priority over the owner and box ids in the
					// path.
					String mailbox = uri.getQueryParameter("mailbox");

					if (StringUtils.isBlank(mailbox)) {
						Long ownerId = extractID(uri, 1);
						Long boxId = extractID(uri, 2, false);

						if (boxId == null)
							cursor = mailDatabase.queryOwnerMailBox(ownerId, projection, selection, selectionArgs, sortOrder);
						else
							cursor = mailDatabase.queryOwnerMailBox(ownerId, boxId, projection, selection, selectionArgs, sortOrder);

					} else {
						cursor = mailDatabase.queryMailBox(Long.parseLong(mailbox), projection, selection, selectionArgs, sortOrder);
					}

					break;

				case CONTENT_NOTIFICATIONS:

					// g=true selects the grouped list queries in both the id form and the mailbox
					// form.
					boolean grouped = "true".equalsIgnoreCase(uri.getQueryParameter("g"));
					mailbox = uri.getQueryParameter("mailbox");

					if (mailbox == null) {
						if (grouped)
							cursor = mailDatabase.queryNotificationLists(extractID(uri, 1), projection, selection, selectionArgs, sortOrder);
						else
							cursor = mailDatabase.queryNotifications(extractID(uri, 1), projection, selection, selectionArgs, sortOrder);
					} else {
						long boxId = Long.parseLong(uri.getQueryParameter("mailbox"));

						if (grouped)
							cursor = mailDatabase.queryNotificationListsFromMailbox(boxId, projection, selection, selectionArgs, sortOrder);
						else
							cursor = mailDatabase.queryNotificationsFromMailbox(boxId, projection, selection, selectionArgs, sortOrder);
					}

					break;

				case CONTENT_NOTIFICATION:
					cursor = mailDatabase.queryNotification(extractID(uri, 1), projection, selection, selectionArgs, sortOrder);
					break;

				case CONTENT_KEY_CHAR: {

					// Without an id in the third segment, all character keys are returned,
					// filtered only by the l flag.
					id = extractID(uri, 2, false);
					boolean l = "true".equalsIgnoreCase(uri.getQueryParameter("l"));

					if (id == null)
						cursor = jeevesDatabase.queryCharacterKeys(projection, selection, selectionArgs, sortOrder, l);
					else
						cursor = jeevesDatabase.queryCharacterKeys(id, projection, selection, selectionArgs, sortOrder, l);

					break;
				}

				case CONTENT_KEY_CORP: {

					id = extractID(uri, 2, false);
					boolean l = "true".equalsIgnoreCase(uri.getQueryParameter("l"));

					if (id == null)
						cursor = jeevesDatabase.queryCorporationKeys(projection, selection, selectionArgs, sortOrder, l);
					else
						cursor = jeevesDatabase.queryCorporationKeys(id, projection, selection, selectionArgs, sortOrder, l);

					break;
				}

				case CONTENT_KEY:
					id = extractID(uri, 2, false);
					boolean l = "true".equalsIgnoreCase(uri.getQueryParameter("l"));

					if (id == null)
						cursor = jeevesDatabase.queryAccessKeys(projection, selection, selectionArgs, sortOrder, l);
					else
						cursor = jeevesDatabase.queryAccessKey(id, projection, selection, selectionArgs, sortOrder, l);

					break;

				case CONTENT_CACHE:
					// The sort order is not passed to the cache query.
					cursor = cacheDatabase.getCacheEntries(projection, selection, selectionArgs);
					break;
			}

		} while (false);

		if (cursor == null)
			throw new UnsupportedOperationException(uri.toString());

		// Registers the cursor on the requested URI, so the notifyChange calls in the write
		// methods reach it.
		cursor.setNotificationUri(getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Every branch either sets n or throws, and negative database results are reported as 0.
		int n = 0;
		Long id;

		do {

			switch (uriMatcher.match(uri)) {
				case CONTENT_USERS:
					id = extractID(uri, 1);
					n = jeevesDatabase.updateAccount(id, values);

					if (n <= 0) {
						n = 0;
						break;
					}

					getContentResolver().notifyChange(uri, null);
					break;

				case CONTENT_CHAR:
					id = extractID(uri, 1);
					// The return value of insertOrUpdateCharacter is treated as a row count here.
					n = jeevesDatabase.insertOrUpdateCharacter(id, values);

					if (n <= 0)
						n = 0;
					else
						getContentResolver().notifyChange(uri, null);

					break;

				case CONTENT_TRAINING:
					id = extractID(uri, 1);
					n = jeevesDatabase.updateTraining(id, values);
					n = n < 0 ? 0 : n;
					break;

				case CONTENT_CORP:
					id = extractID(uri, 1);
					n = jeevesDatabase.insertOrUpdateCorporation(id, values);
					n = n < 0 ? 0 : n;

					if (n <= 0)
						n = 0;
					else
						getContentResolver().notifyChange(uri, null);

					break;

				case CONTENT_PORTRAIT:
					id = extractID(uri, 1);
					// The "data" value holds the raw image bytes. The helper writes each size by
					// itself, and 1 is reported whatever the media inserts return.
					byte[] data = values.getAsByteArray("data");
					createOrUpdatePortraitMedia(id, data);
					n = 1;
					break;

				case CONTENT_LOGO:
					id = extractID(uri, 1);
					boolean c = "1".equals(uri.getQueryParameter("c"));
					// c follows the same exact-"1" rule as query, so update and query refer to the
					// same logo kind.
					data = values.getAsByteArray("data");
					createOrUpdateLogoMedia(id, c, data);
					n = 1;
					break;

				case CONTENT_MAILBOX:
					long ownerId = extractID(uri, 1);
					long boxId = extractID(uri, 2);
					mailDatabase.insertOrUpdateMailBox(ownerId, boxId, values);
					n = 1;
					break;

				case CONTENT_MAIL:
					id = extractID(uri, 1);
					// A message write needs the owner's character row, because the corp_id stored
					// with the message comes from that row.
					String owner = uri.getQueryParameter("owner");

					if (StringUtils.isBlank(owner)) {
						throw new UnsupportedOperationException("'owner' query parameter required.");
					} else {
						n = 0;
						Cursor cursor = jeevesDatabase.queryCharacter(Long.parseLong(owner), new String[]{ "corp_id"}, null, null, null);

						if (cursor.getCount() == 0) {

							if (Log.w(LOG)) {
								Log.w(LOG, "ContentMail: no corpID for owner Id " + owner + "; cannot insert");
							}

							cursor.close();
							// With no character row, the method returns 0 and writes nothing.
							break;
						}

						cursor.moveToFirst();
						id = cursor.getLong(0);
						cursor.close();

						// id now holds the corp id, so the message id is read again from the path.
						mailDatabase.insertOrUpdateMessage(extractID(uri, 1), Long.parseLong(owner), id, values);
						n = 1;
					}

					break;

				case CONTENT_KEY:
					ownerId = extractID(uri, 2);
					// One row is reported once the key is written; a failed insert reports 0.
					n = jeevesDatabase.insertOrUpdateAccessKey(ownerId, values) < 0 ? 0 : 1;
					getContentResolver().notifyChange(uri, null);
					getContentResolver().notifyChange(KEYS, null);
					break;

				case CONTENT_NOTIFICATION:

					id = extractID(uri, 1);
					// values must contain char_id, because unboxing a missing value into a long
					// throws NullPointerException.
					ownerId = values.getAsLong("char_id");

					if (mailDatabase.insertOrUpdateNotification(id, ownerId, values) > 1)
						n = 1;
					else
						n = 0;

					break;

				default:
					throw new UnsupportedOperationException(uri.toString());
			}

		} while (false);

		return n;
	}

}
