package com.cynezo.android.jeeves.content;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cynezo.android.jeeves.Environment;
import com.cynezo.android.jeeves.content.ContentService.KeyCursor;
import com.cynezo.android.jeeves.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Helper class for discovering Eve API Keys provided through Content
 * Providers remote applications.
 */
final class ContentKeysHelper {

	/**
	 * Relative to the external storage root; read only when external storage is available.
	 */
	private static final String AURA_TEXT_FILE = "aura/api_keys.txt";
    private static final String JEEVES_TEXT_FILE = "evanova/api_keys.txt";
    private static final String LOG = "Jeeves.Content";
    private static ClipboardHandler clipboardHandler;
    private ContentKeysHelper() {}
    /**
     * Shared by KeyCursorImpl.sort, so every sorted cursor uses the same source-then-id order.
     */
    static final Comparator keyCursorComparator = new KeyCursorComparator();
    
    static {
        // The handler is chosen once per process; each handler rejects use on the other side of
        // SDK 11.
        if (Environment.SDK_INT >= 11) {
            clipboardHandler = new ClipboardHandlerV11();
        } else {
            clipboardHandler = new DefaultClipboardHandler();
        }
    }
	
    /**
     * Queries the Content Providers for all registered Eve API keys, then
     * scans the SDcard for API keys files, and on SDK &lt; 11 parses the clipboard for API keys formatted
     * akin to a qrcode or a barcode.
     * @param context the application context through which to access remote services
     * @param addRows to add rows for the content provider keys or not
     * @return a KeyCursorImpl instance - remember to close it when done;
     */
	public static final KeyCursorImpl discoverKeys(Context context, boolean addRows) {
    	// Key ids already taken, so an id found in several places appears once, from the first
    	// place scanned.
    	final List list = new LinkedList();
        final KeyCursorImpl impl = new KeyCursorImpl(context.getContentResolver());
    	        
        // V2 provider keys are read before V1, then clipboard, then the two files, so the earlier
        // source wins for a duplicate id.
        KeyCursorImpl cursor = getApiKeysV2(context.getContentResolver());
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();            
            while (!cursor.isAfterLast()) {
                Long keyID = Long.valueOf(cursor.getLong(cursor.getColumnIndex("_id")));
                if (!list.contains(keyID)) {
                    list.add(keyID);                    
                    // With addRows false, provider ids still go into the list, so the clipboard
                    // and file keys with those ids stay suppressed.
                    if (addRows) {
                        impl.addKey(cursor);
                    }
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        
        cursor = getApiKeysV1(context.getContentResolver());
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Long keyID = Long.valueOf(cursor.getLong(cursor.getColumnIndex("_id")));
                if (!list.contains(keyID)) {
                    list.add(keyID);                    
                    if (addRows) {
                        impl.addKey(cursor);
                    }
                }
                cursor.moveToNext();
            }
        }

        cursor.close();
        // Clipboard keys are only merged on SDK below 11; scanClipboard works on any level.
        if (Environment.SDK_INT < 11) {
            final Iterator clips = scanClipboardImpl(context).iterator();
            while(clips.hasNext()) {
                final APIKey key = (APIKey)clips.next();
                if (!list.contains(key.keyID)) {
                    list.add(key.keyID);
                    // Clipboard and barcode keys are marked with source 20, the Jeeves file with
                    // 21, the Aura file with 22.
                    impl.addKey(key, KeyCursor.CLIPBOARD);
                }
            }
        }
        
        final Iterator jeeving = scanJeevesFileImpl().iterator();
        while (jeeving.hasNext()) {
            final APIKey key = (APIKey)jeeving.next();
            if (!list.contains(key.keyID)) {
                list.add(key.keyID);
                impl.addKey(key, KeyCursor.JEEVES);
            }
            
        }
        final Iterator auraing = scanAuraFileImpl().iterator();
        while (auraing.hasNext()) {
            final APIKey key = (APIKey)auraing.next();
            if (!list.contains(key.keyID)) {
                list.add(key.keyID);
                impl.addKey(key, KeyCursor.AURA);
            }
            
        }
        
        // The result is a new sorted cursor; impl is not closed here.
        return KeyCursorImpl.sort(context.getContentResolver(), impl);
	}

    /**
     * Returns all Eve API Keys in the v1 (legacy) format.
     * @param resolver the content resolver
     * @return a KeyCursor object; don't forget to close it after use.
     */
	public final static KeyCursorImpl getApiKeysV1(ContentResolver resolver) {
        // The l=true parameter selects the legacy v1 listing of the same key path.
        final Uri uri = ContentProvider.KEYS.buildUpon().appendPath("key").appendQueryParameter("l", "true").build();
        final Cursor cursor = resolver.query(uri, null, null, null, null);
        // An empty or absent provider result still yields an empty cursor, never null.
        if (cursor == null)
            return new KeyCursorImpl(resolver);
        if (cursor.getCount() == 0) {
            cursor.close();
            return new KeyCursorImpl(resolver);
        } else {
            final KeyCursorImpl impl = new KeyCursorImpl(resolver);
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                impl.addKeyV1(cursor);
            }
            cursor.close();
            return impl;
        }
    }
	
	/**
	 * Returns the total number of Eve API Keys registered in the v1 format in the Content Provider Service.
	 * @param ctx to access the content resolver
	 * @return the number of keys registered
	 */
    public static final int getApiKeysV1Count(Context ctx) {
        // Projects only _id since only the row count is wanted.
        final Cursor c = ctx.getContentResolver().query(ContentProvider.KEYS.buildUpon().appendPath("key").appendQueryParameter("l", "true").build(), new String[]{"_id"}, null, null, null);
        if (c == null)
            return 0;
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * Returns all Eve API Keys in the v2 format.
     * @param resolver the content resolver
     * @return a KeyCursor object; don't forget to close it after use.
     */
    public static final KeyCursorImpl getApiKeysV2(ContentResolver resolver) {
        final Uri uri = ContentProvider.KEYS.buildUpon().appendPath("key").build();
        final Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor == null)
            return new KeyCursorImpl(resolver);
        if (cursor.getCount() == 0) {
            cursor.close();
            return new KeyCursorImpl(resolver);
        } else {
            final KeyCursorImpl impl = new KeyCursorImpl(resolver);
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                impl.addKeyV2(cursor);
            }
            cursor.close();
            return impl;
        }
    }
    
    /**
     * Returns the total number of Eve API Keys registered in the v2 format in the Content Service.
     * @param resolver to access the content resolver
     * @return the number of keys registered
     */
    public final static int getApiKeysV2Count(ContentResolver resolver) {
        final Cursor c = resolver.query(ContentProvider.KEYS.buildUpon().appendPath("key").build(), new String[]{"_id"}, null, null, null);
        if (c == null)
            return 0;
        final int count = c.getCount();
        c.close();
        return count;
    }
    
    /**
     * Parses a Reader stream into a list of Eve API keys and returns it.<br>
     * The stream must contain only single-line entries, each entry containing first the API key id
     * (aka the user identifier) and second the API key (verification code), separated by a tab or a colon:<br>
     * <code>
     *1234:VERIFICATION_CODE
     *5678:VERIFICATION_CODE
     *</code><p>
     * Lines starting with symbol <i>#</i> are ignored. Entries whose key-id is not numeric or whose
     * verification code is not 20 to 64 characters long are skipped.
     * @return a list of parsed keys, possibly empty. Never null.
     */
    private static final List parseText(Reader r) {
    	final List list = new LinkedList();
        final BufferedReader reader = new BufferedReader(r);        
        String line;
        try {
            // Entries repeated in the same text are kept once, using APIKey.equals on id and code.
            while ((line = reader.readLine()) != null) {
                String s = line.trim();
                if (s.length() > 0 && !s.startsWith("#")) {
                	APIKey key = parseTextKey(s);
                    if (key != null && !list.contains(key)) {
                    	list.add(key);
                    }
                }
            }
        } catch (IOException e) {
            // A read error keeps the keys parsed so far.
            if (Log.w(LOG)) {
                Log.w(LOG, e.getLocalizedMessage());
            }
        }
        finally {
            // Closing the BufferedReader also closes the supplied Reader.
            IOUtils.closeQuietly(reader);
        }
        return list;
    }
	
	/**
     * Parses a text file into a list of Eve API keys and returns it.<br>
     * The file must contain only single-line entries, each entry containing first the API key id
     * (aka the user identifier) and second the API key (verification code), separated by a tab or a colon:<br>
     * <code>
     *1234:VERIFICATION_CODE
     *5678:VERIFICATION_CODE
     *</code><p>
     * Lines starting with symbol <i>#</i> are ignored. Entries whose key-id is not numeric or whose
     * verification code is not 20 to 64 characters long are skipped.
     * @param filename the name of the file
     * @return a list of parsed keys, possibly empty. Never null.
     */
    private static final List parseTextFile(String filename) {
        
        // No storage, no file or a directory all give an empty immutable list.
        if (Environment.isExternalStorageAvailable(false)) {
            final File file = new File(android.os.Environment.getExternalStorageDirectory(), filename);
            if (!file.exists() || file.isDirectory()) {
            	return Collections.emptyList();
            }
            List keys = new LinkedList();
            try {
                FileReader rdr = new FileReader(file);
                keys = parseText(rdr);
            } catch (IOException e) {
                if (Log.w(LOG)) {
                    Log.w(LOG, e.getLocalizedMessage());
                }
            }
            return keys;
        } else {
            return Collections.emptyList();
        }
    }
	
    /**
     * Parses a single-line string into an Eve API key pair and returns it as an APIKey element.<br>
     * The string can contain a colon or a tabulation, separating numeric key-id from base 64 key value:<br>
     * <code>
     * 1234:VERIFICATION_CODE<br>
     * <br>or<br>
     * 1234	VERIFICATION_CODE
     * </code>
     * @return an APIKey element - or null, if input is malformed
     */
	private final static APIKey parseTextKey(final String keyString) {
		APIKey k;
        // Tab is tried first, so a line such as "1234\tname:code" splits on the tab, not the
        // colon.
        if ((k = parseTextKey(keyString, "\t")) != null) {
            return k;
        }
        return parseTextKey(keyString, ":");
 	}

	/**
	 * Parses a single entry in the input barcode
	 * @param entry the barcode string
	 * @param separator the separator to use for split
	 */
	private final static APIKey parseTextKey(final String entry, final String separator) {
		// StringUtils.split drops empty tokens, so "1234::code" still yields two parts.
		final String[] split = StringUtils.split(entry, separator);
		if (split == null) {
			return null;
		}
		String keyID = null;
		String keyCode = null;
		String name = null;
		// One part, or a bad id or code length, ends in null below.
		if (split.length == 2) {
			keyID = split[0].trim();
			keyCode = split[1].trim();			
		} else if (split.length >= 3) {
			// key id and name in either order, followed by the key code
			try {
				// A numeric first part is the id and the second the name; otherwise the second
				// part is taken as the id. Parts after the third are ignored.
				Long.parseLong(split[0].trim());
				keyID = split[0].trim();
				name = split[1].trim();
			} catch (NumberFormatException e) {
				keyID = split[1].trim();
				name = split[0].trim();
			}
			keyCode = split[2].trim();
		}
		// Rejects a non-numeric id, so parseLong below cannot throw.
		if (!APIKey.validate(keyID, keyCode)) {
			return null;
		}
		final APIKey key = new APIKey(Long.parseLong(keyID), keyCode);
		key.name = name;
		return key;
	}
   
	/**
	 * Scans for keys placed by the Aura application on the SDcard.
	 * 
	 * @param context
	 *            the application context
	 * @return a KeyCursorImpl instance
	 */
    public final static KeyCursorImpl scanAuraFile(Context context) {
        final KeyCursorImpl impl = new KeyCursorImpl(context.getContentResolver());
        impl.addKeys(scanAuraFileImpl(), KeyCursor.AURA);        
        return impl;
    }
    
    private final static List scanAuraFileImpl() {
        return parseTextFile(AURA_TEXT_FILE);
    }
    
    public final static KeyCursorImpl scanBarcode(Context context, String barcode) {
    	final KeyCursorImpl impl = new KeyCursorImpl(context.getContentResolver());
    	// Null or malformed barcode text leaves the returned cursor empty.
    	final APIKey k = parseTextKey(barcode);
    	if (k != null) {
    		impl.addKey(k, KeyCursor.CLIPBOARD);
    	}
    	return impl;
    }
    
    /**
     * Scans clipboard for keys.
     * 
     * @param context
     *            the application context
     * @return a KeyCursorImpl instance
     */
    public final static KeyCursorImpl scanClipboard(Context context) {
        final KeyCursorImpl impl = new KeyCursorImpl(context.getContentResolver());
        impl.addKeys(scanClipboardImpl(context), KeyCursor.CLIPBOARD);
        return impl;
    }
    
    private final static List scanClipboardImpl(final Context context) {
        final String s = clipboardHandler.getClipboardText(context);
        // Blank or null clipboard text gives an empty list; multi-line text is parsed line by
        // line.
        return StringUtils.isBlank(s) ? Collections.emptyList() : parseText(new StringReader(s));
    }
    
    /**
     * Scans for registered Content Provider keys.
     * @param context the application context
     * @return a KeyCursorImpl instance
     */
    public final static KeyCursorImpl scanContentKeys(Context context) {
    	// Same merge as the provider part of discoverKeys, always adding rows.
    	final List list = new LinkedList();
        final KeyCursorImpl impl = new KeyCursorImpl(context.getContentResolver());
    	        
        KeyCursorImpl cursor = getApiKeysV2(context.getContentResolver());
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Long keyID = Long.valueOf(cursor.getLong(cursor.getColumnIndex("_id")));
                if (!list.contains(keyID)) {
                    list.add(keyID);
                    impl.addKey(cursor);
                }
                cursor.moveToNext();
            }
        }
        
        cursor.close();
        
        cursor = getApiKeysV1(context.getContentResolver());
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Long keyID = Long.valueOf(cursor.getLong(cursor.getColumnIndex("_id")));
                if (!list.contains(keyID)) {
                    list.add(keyID);
                    impl.addKey(cursor);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        
        return KeyCursorImpl.sort(context.getContentResolver(), impl);
    }
    
    public final static KeyCursorImpl scanJeevesFile(Context context) {
        final KeyCursorImpl impl = new KeyCursorImpl(context.getContentResolver());
        impl.addKeys(scanJeevesFileImpl(), KeyCursor.JEEVES);        
        return impl;
    }
    
    private final static List scanJeevesFileImpl() {
        return parseTextFile(JEEVES_TEXT_FILE);
    }
}
