package com.cynezo.android.jeeves.content;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Represents a KeyCursor view by third party apps.
 *
 */
class KeyCursorImpl extends MatrixCursor implements ContentService.KeyCursor {
    /**
     * Source values this cursor accepts; empty accepts every source.
     */
    private int[] filterOnly;
    private int newCount = 0;
    private int corporationCount = 0;
    private int characterCount = 0;
    private ContentResolver contentResolver;
    
    /**
     * Creates a new KeyCursorImpl for holding query content,
     * and (late) accessing the content resolver to fill in query detail data.
     * @param resolver the resolver through which we access the content provider
     */
    public KeyCursorImpl(ContentResolver resolver) {
        this(resolver, new int[0]);
    }
    
    /**
     * Creates a new KeyCursorImpl for holding query content,
     * and (late) accessing the content resolver to fill in query detail data.
     * @param resolver the resolver through which we access the content provider
     * @param filterOnly the sources accepted by this cursor; empty to accept all
     */
    public KeyCursorImpl(ContentResolver resolver, int... filterOnly) {
        super(COLUMNS);
        this.filterOnly = filterOnly;
        this.contentResolver = resolver;
    }
    
    /**
     * Internal check for source accepted.
     * @param sources
     * @return true if the supplied sources are acceptable by this KeyCursor instance
     */
    private final boolean accept(int... sources) {
        if (sources == null || sources.length == 0) {
            return true;
        }
        // An unfiltered cursor accepts any source.
        if (filterOnly == null || filterOnly.length == 0) {
            return true;
        }
        for (int i : filterOnly) {
            for (int s :  sources)
                if (s == i)
                    return true;
        }
        return false;
    }
    
    /**
     * Reloads one key, trying the v2 entry first and the legacy v1 entry only when v2 has no row;
     * nothing is added if neither has one.
     */
    private void addKey(ContentResolver resolver, long keyID) {
        final Uri uri = ContentProvider.KEYS.buildUpon().appendPath("key").appendPath(Long.toString(keyID)).build();
        final Cursor c1 = resolver.query(uri, null, null, null, null);
        if (c1.getCount() > 0) {
            c1.moveToFirst();
            addKeyV2(c1);
            c1.close();
        } else {
            c1.close();
            final Cursor c2 = resolver.query(uri.buildUpon().appendQueryParameter("l", "true").build(), null, null, null, null);
            if (c2.getCount() > 0) {
                c2.moveToFirst();
                addKeyV1(c2);
            }
            c2.close();
        }
    }
    
    /**
     * Adds an API Key element to the KeyCursor instance.
     * @param key the API key instance
     * @param source the key source indicator
     * @return the added row, or null if key was not accepted by filter
     */
    Object[] addKey(APIKey key, int source) {
        if (!accept(source)) {
            return null;
        }
        // Nine columns; column 8, the status message, is left null.
        final Object[] row = new Object[9]; 
        { // column 0 keyID
            row[0] = key.keyID;
        }
        { // column 1 apikey
            row[1] = key.key;
        }
        { // column 2 apikey name
            row[2] = key.name;
        }
        { // column 3 source
            row[3] = source;
        }
        { // column 4 mask
            row[4] = 0;
        }
        { // column 5  expires
            row[5] = Long.valueOf(0L);
        }
        { // column 6  count
            row[6] = Integer.valueOf(0);
        }
        { // column 7 keyStatus
            // Status -1 marks a key not known to the provider.
            row[7] = -1;
        }
        addRow(row);
        return row;
    }
    
    /**
     * Where the keyCursor cursor is positioned is the to-be-added row to the current KeyCursor instance.
     * @param keyCursor
     */
    final Object[] addKey(KeyCursorImpl keyCursor) {
        // The source cursor must be positioned on a valid row.
        final int source = keyCursor.getInt(keyCursor.getColumnIndex("source"));
        if (!accept(source)) {
            return null;
        }
        final Object[] row = createRow(keyCursor);
        addRow(row);
        return row;
    }
    
    /**
     * The prototypes defined by official documents are wrong for v1 keys type.
     * The same column names are used wrongly for different type of data.
     * @param keyCursor a cursor mapped to the current row in the target cursor
     */
    final void addKeyV1(Cursor keyCursor) {
        // All v1 keys get source 10, so a filter without 10 drops them.
        if (!accept(LEGACY)) {
            return;
        }
        String apiKey = keyCursor.getString(keyCursor.getColumnIndex("f_api"));
        // A full key is preferred; the limited key is used only when the full one is blank, and a
        // row with neither is skipped.
        if (StringUtils.isNotBlank(apiKey)) {
            addRow(new Object[]{
                Long.valueOf(keyCursor.getLong(keyCursor.getColumnIndex("_id"))),
                apiKey,
                "",
                Integer.valueOf(LEGACY),
                Integer.valueOf(0),
                Long.valueOf(0L),
                Integer.valueOf(keyCursor.getInt(keyCursor.getColumnIndex("count"))),
                Integer.valueOf(0),
                "Full API Key"
            });
        } else {
            apiKey = keyCursor.getString(keyCursor.getColumnIndex("l_api"));
            if (StringUtils.isNotBlank(apiKey)) {
                addRow(new Object[]{
                    Long.valueOf(keyCursor.getLong(keyCursor.getColumnIndex("_id"))),
                    apiKey,
                    "",
                    Integer.valueOf(LEGACY),
                    Integer.valueOf(0),
                    Long.valueOf(0L),
                    Integer.valueOf(keyCursor.getInt(keyCursor.getColumnIndex("count"))),
                    Integer.valueOf(0),
                    "Limited API Key"
                });
            }
        }
    }
    
    /**
     * A more refined version of the addKey(ContentResolver resolver, long keyID) function,
     * this one expects a cursor ready with data for current row (target key details).
     * @param keyCursor a cursor mapped to the current row in the target cursor
     */
    final void addKeyV2(Cursor keyCursor) {
        final int source = keyCursor.getInt(keyCursor.getColumnIndex("type"));
        if (!accept(source)) {
            return;
        }
        addRow(new Object[]{
            Long.valueOf(keyCursor.getLong(keyCursor.getColumnIndex("_id"))),
            keyCursor.getString(keyCursor.getColumnIndex("keyValue")),
            keyCursor.getString(keyCursor.getColumnIndex("keyName")),
            Integer.valueOf(source),
            Integer.valueOf(keyCursor.getInt(keyCursor.getColumnIndex("mask"))),
            Long.valueOf(keyCursor.getLong(keyCursor.getColumnIndex("expires"))),
            Integer.valueOf(keyCursor.getInt(keyCursor.getColumnIndex("count"))),
            Integer.valueOf(keyCursor.getInt(keyCursor.getColumnIndex("status"))),
            keyCursor.getString(keyCursor.getColumnIndex("status_message"))
        });
    }
    
    /**
     * Adds all the APIkeys in the supplied list to the current KeyCursorImpl instance.<br>
     * @param rowSource the source of the keys
     * @see #addKey(APIKey, int)
     */
    final void addKeys(List keys, int rowSource) {
        // The filter check comes once here; addKey repeats it per key.
        if (keys.size() == 0) {
            return;
        }
        if (!accept(rowSource)) {
            return;
        }
        final Iterator i = keys.iterator();
        while (i.hasNext()) {
            addKey((APIKey)i.next(), rowSource);
        }
    }
    
    /**
     * Helper method for copying rows from one KeyCursorImpl to another.
     * @param keyCursor the cursor holding the data
     * @return an object array holding the copied data
     */
    private static Object[] createRow(final KeyCursorImpl keyCursor) {
        // Copies by column position, so it relies on the fixed order of COLUMNS.
        return new Object[]{
            Long.valueOf(keyCursor.getLong(0)), // 0
            keyCursor.getString(1), // 1
            keyCursor.getString(2), // 2
            Integer.valueOf(keyCursor.getInt(3)), // 3
            Integer.valueOf(keyCursor.getInt(4)), // 4
            Long.valueOf(keyCursor.getLong(5)), // 5
            Integer.valueOf(keyCursor.getInt(6)), // 6
            Integer.valueOf(keyCursor.getInt(7)), // 7
            keyCursor.getString(8) // 8
        };
    }
    /**
     * Returns a sorted copy of the supplied KeyCursorImpl instance.
     * @param impl the KeyCursorImpl instance, typically holding random/unsorted order
     * @return a new KeyCursorImpl holding the rows of impl, sorted
     */
    public static KeyCursorImpl sort(ContentResolver resolver, KeyCursorImpl impl) {
        // The sorted copy keeps the original filter.
        final KeyCursorImpl sorted = new KeyCursorImpl(resolver, impl.filterOnly);
        
        if (impl.getCount() == 0) {
            return sorted;            
        }
        
        final List list = new LinkedList();        
        // The cursor position of impl is restored after copying, so callers keep their place.
        final int position = impl.getPosition();
        impl.moveToFirst();
        while (!impl.isAfterLast()) {
            list.add(createRow(impl));
            impl.moveToNext();
        }
        impl.moveToPosition(position);
        // LinkedList sorting is stable, so rows that compare equal keep their insertion order.
        Collections.sort(list, ContentKeysHelper.keyCursorComparator);
        final Iterator i = list.iterator();
        while (i.hasNext()) {            
            sorted.addRow((Object[])i.next());            
        }
        
        return sorted;
    }
    
    @Override
    public ContentService.KeyCursor filter(int... filterOnly) {
        // No filter means the same instance is returned, not a copy.
        if (filterOnly == null || filterOnly.length == 0) {
            return this;
        }
        final KeyCursorImpl result = new KeyCursorImpl(contentResolver, filterOnly);
        if (getCount() != 0) {
            final int pos = getPosition();
            moveToFirst();
            while (!isAfterLast()) {
                // Rows are checked against the new filter only, so result can hold sources the old
                // filter had already excluded.
                if (result.accept(getSource())) {
                    result.addRow(createRow(this));
                }
                moveToNext();
            }
            moveToPosition(pos);
        }
        return result;
    }
    
    @Override
    public final String getApiKey() {
        return getString(1);
    }
    
    @Override
    public final long getApiKeyID() {
        return getLong(0);
    }
    
    @Override
    public final String getApiKeyName() {
        return getString(2);
    }
    
    @Override
    public final int getSource() {
        return getInt(3);
    }
    
    /**
     * ContentProvider does not support refreshing of MatrixCursor or CursorWrapper cursors,
     *  so this method builds a new cursor instead; this object should no longer be directly used afterwards.<p>
     * The row of the given key is reloaded from the content provider, all other rows are copied as they are.
     * @param onlyApiKeyID the id of the key to reload
     * @return a new sorted KeyCursor object holding the reloaded key and the other existing records
     */
    @Override
    public ContentService.KeyCursor requery(long onlyApiKeyID) {
        final KeyCursorImpl impl = new KeyCursorImpl(contentResolver, filterOnly);
        final int pos = getPosition();
        boolean found = false;
        moveToFirst();
        while (!isAfterLast()) {
            if (getApiKeyID() == onlyApiKeyID) {
                // If the key is gone from the provider, its row is dropped from the new cursor.
                impl.addKey(contentResolver, onlyApiKeyID);
                found = true;
            } else {
                impl.addKey(this);
            }
            moveToNext();
        }
        // A key stored since the scan (a typed or scanned import) is added as well.
        if (!found)
            impl.addKey(contentResolver, onlyApiKeyID);
        // This cursor is left open and at its old position; closing it is up to the caller.
        moveToPosition(pos);
        return sort(contentResolver, impl);
    }
}
