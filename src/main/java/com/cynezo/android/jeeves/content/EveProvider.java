/*
 * Serves a content provider over an Eve database. A static UriMatcher maps each path under the
 * authority to an integer code, and delete, insert and query switch on that code to call the
 * matching EveDatabase method. The database is created in onCreate, which the platform runs before
 * the other callbacks, so each method relies on it. Query turns optional numeric path segments
 * into IDs to choose between list and single-row lookups, serves search-suggestion paths, and
 * registers the request URI for change notification. Update throws for every URI, and delete and
 * insert accept only the skills and types paths.
 */
package com.cynezo.android.jeeves.content;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * {@link ContentProvider} for Eve.
 */
public final class EveProvider extends AbstractContentProvider {
	private static final String AUTHORITY = "com.cynezo.android.eve";
	private static final int CONTENT_HIT = 99;

	// ------------------------
	// ----- Known URIs -------
	// ------------------------
	public static final Uri URI = Uri.parse("content://" + AUTHORITY);
	public static final Uri HIT = URI.buildUpon().appendPath("hit").build();
	public static final Uri SKILLS = URI.buildUpon().appendPath("skills").build();
	public static final Uri LOCATIONS = URI.buildUpon().appendPath("location").build();
	public static final Uri ITEMS = URI.buildUpon().appendPath("items").build();
	public static final Uri NAMES = URI.buildUpon().appendPath("names").build();
	public static final Uri CATEGORIES = URI.buildUpon().appendPath("categories").build();
	
	/**
	 * Matches the same code as the journal reference paths, so requests on this URI reach the
	 * journal reference type methods.
	 */
	public static final Uri TYPES = URI.buildUpon().appendPath("types").build();

	
	// ------------------------
	// ----- URI Matchers -----
	// ------------------------
	private static final int CONTENT_SKILLS = 22;
	private static final int CONTENT_JOURNAL_REFERENCE = 23;
	private static final int CONTENT_LOCATION = 21;
	private static final int CONTENT_ITEMS = 20;
	private static final int CONTENT_NAMES = 24;
	private static final int CONTENT_CATEGORIES = 25;
	private static final int CONTENT_SEARCH_ITEMS = 26;
	private static final int CONTENT_SEARCH_SKILLS = 27;
	
	/**
	 * NO_MATCH makes unregistered paths return -1, which no case handles, so they reach each
	 * method's default branch or the null check in query.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI(AUTHORITY, "hit", CONTENT_HIT);
		
		uriMatcher.addURI(AUTHORITY, "skills", CONTENT_SKILLS);
		uriMatcher.addURI(AUTHORITY, "skills/#", CONTENT_SKILLS);
		
		uriMatcher.addURI(AUTHORITY, "types", CONTENT_JOURNAL_REFERENCE);
		uriMatcher.addURI(AUTHORITY, "types/#", CONTENT_JOURNAL_REFERENCE);
		
		uriMatcher.addURI(AUTHORITY, "location/#", CONTENT_LOCATION);
		
		uriMatcher.addURI(AUTHORITY, "items/#", CONTENT_ITEMS);
		
		uriMatcher.addURI(AUTHORITY, "names", CONTENT_NAMES);
		uriMatcher.addURI(AUTHORITY, "names/#", CONTENT_NAMES);
		// Segment 1 is read as the type ID and segment 2 as the item ID in query.
		uriMatcher.addURI(AUTHORITY, "names/#/#", CONTENT_NAMES);
		
		uriMatcher.addURI(AUTHORITY, "categories", CONTENT_CATEGORIES);
		uriMatcher.addURI(AUTHORITY, "categories/#", CONTENT_CATEGORIES);
		uriMatcher.addURI(AUTHORITY, "categories/#/#", CONTENT_CATEGORIES);
		
		// Search suggestions, on the paths of res/xml/searchable_items and searchable_skills.
		uriMatcher.addURI(AUTHORITY, "items/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/*", CONTENT_SEARCH_ITEMS);
		uriMatcher.addURI(AUTHORITY, "skills/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/*", CONTENT_SEARCH_SKILLS);
	}

	private EveDatabase eveDatabase;

	
	@Override
	public int delete(Uri uri, String where, String[] selectionArgs) {
		// The skill library update clears skills and journal reference types before inserting.
		switch (uriMatcher.match(uri)) {
			case CONTENT_SKILLS:
				return eveDatabase.deleteSkills();
			case CONTENT_JOURNAL_REFERENCE:
				return eveDatabase.deleteJournalReferenceTypes();
			default:
				throw new UnsupportedOperationException(uri.toString());
		}
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
			default: throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch (uriMatcher.match(uri)) {
			case CONTENT_SKILLS:
				eveDatabase.insertSkill(values);
				break;
			case CONTENT_JOURNAL_REFERENCE:
				eveDatabase.insertJournalReferenceType(values);
				break;
			default:
				throw new UnsupportedOperationException(uri.toString());
		}
		// Returns the request URI itself, not a URI identifying the inserted row.
		return uri;
	}
 
	@Override
	public boolean onCreate() {
		super.onCreate();
		this.eveDatabase = new EveDatabase(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String where, String[] selectionArgs, String sortOrder) {
		Cursor cursor = null; 
		
		switch (uriMatcher.match(uri)) {
			case CONTENT_HIT:
				// The single value goes into a one-column, one-row cursor whose column is named
				// "eve.db".
				final int hit = eveDatabase.hit();
				cursor = new MatrixCursor(new String[]{ "eve.db" });
				((MatrixCursor)cursor).addRow(new Object[]{ Integer.valueOf(hit) });
				break;
		
			case CONTENT_SKILLS:
				// The mere presence of the "g" parameter, whatever its value, selects skill groups
				// and ignores any skill ID in the path.
				String group = uri.getQueryParameter("g");
				if (group!=null) {
					cursor = eveDatabase.querySkillGroups();
				} else {
					Long skill = extractID(uri, 1, false);
					if (skill==null) {
						// no ID requested
						cursor = eveDatabase.querySkills(projection, where, selectionArgs, sortOrder);
					} else {
						// skill ID specified
						where = "_id = ?";
						selectionArgs = new String[]{ skill.toString() };
						cursor = eveDatabase.querySkills(projection, where, selectionArgs, null);
					}
				}
				break;
			case CONTENT_JOURNAL_REFERENCE:
				Long jref = extractID(uri, 1, false);
				// A null ID, as with the bare "types" path, lists all journal reference types.
				if (jref==null) {
					cursor = eveDatabase.queryJournalReferenceTypes();
				} else {
					cursor = eveDatabase.queryJournalReferenceType(jref);
				}
				break;
			case CONTENT_LOCATION:
				Long location = extractID(uri, 1);
				cursor = eveDatabase.queryLocation(location, projection);
				break;
			case CONTENT_ITEMS: {
				Long itemId = extractID(uri, 1);
				cursor = eveDatabase.queryItem(itemId, projection);
				break;
			}
			case CONTENT_NAMES: {
				Long typeId = extractID(uri, 1, false);
				if (typeId==null) {
					cursor = eveDatabase.queryNames(projection, where, selectionArgs, sortOrder);
				} else {
					Long itemId = extractID(uri, 2);
					cursor = eveDatabase.queryName(typeId, itemId, projection, where, selectionArgs, sortOrder);
				}
				break;
			}
			case CONTENT_CATEGORIES: {
				Long categoryId = extractID(uri, 1, false);
				if (categoryId==null) {
					cursor = eveDatabase.queryCategories();
				} else {
					// With both segments, "categories/4/7" queries items for category 4 and type
					// 7. With only "categories/4" it queries subcategories of 4. IDs are narrowed
					// to int here.
					Long categoryType = extractID(uri, 2, false);
					if (categoryType==null) {
						cursor = eveDatabase.querySubCategories(categoryId.intValue());
					} else {
						cursor = eveDatabase.querySubCategoryItems(categoryId.intValue(), categoryType.intValue());
					}
				}
				break;
			}
			case CONTENT_SEARCH_ITEMS:
				// The last segment is wrapped in wildcards, so a search for "rifter" becomes the
				// pattern "%rifter%" and matches any name containing it.
				cursor = eveDatabase.searchItem("name like ?", new String[]{ "%" + uri.getLastPathSegment() + "%" });
				break;
			case CONTENT_SEARCH_SKILLS:
				cursor = eveDatabase.searchSkill(uri.getLastPathSegment());
				break;
		}
		// Covers both an unmatched URI, which has no case in the switch, and a database method
		// that returned null.
		if (cursor==null) {
			throw new UnsupportedOperationException(uri.toString());
		}
		// Lets observers of this URI be notified to requery when notifyChange is called for it.
		cursor.setNotificationUri(getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
		throw new UnsupportedOperationException(uri.toString());
	}

}
