package com.cynezo.android.jeeves.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.cynezo.android.jeeves.util.Log;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Abstract base class for {@linkplain android.content.ContentProvider#ContentProvider() content providers}.
 */
public abstract class AbstractContentProvider extends android.content.ContentProvider {

    /**
     * Shared log tag; CacheDatabase, ContentCursorFactory and the content receiver repeat the same
     * literal, so changing it here alone splits the log output.
     */
    protected static final String LOG = "Jeeves.Content";

    /**
     * Stays null until onCreate() runs, so subclasses must not read it from a constructor or field
     * initializer.
     */
    private ContentResolver contentResolver;

    /**
     * Extract the ID at position in the provided {@linkplain Uri}. Throws {@linkplain IllegalArgumentException}
     * if the Uri doesn't have the required path segment. 
     * 
     * @param uri    the {@linkplain Uri} containing an ID.
     * @param position   the segment position.
     */
    protected static final Long extractID(final Uri uri, int position) { return extractID(uri, position, true); }
    
    /**
     * With strict false, a short path or a non-numeric segment returns null instead of throwing,
     * so callers must null-check. Position is zero-based: for path "/chars/42", position 1 gives
     * 42.
     */
    protected static final Long extractID(final Uri uri, int position, boolean strict) {
        Long result = null;
        final List<String> segments = uri.getPathSegments();
        // Needs position + 1 segments, since position indexes from zero.
        if (segments.size() < position + 1) {
            if (strict) throw new IllegalArgumentException("Malformed URI: " + uri);
        }
        else {
            try {
                // Long.parseLong accepts a leading minus, so "-5" gives -5 rather than failing.
                result = Long.parseLong(segments.get(position));
            }
            catch (NumberFormatException nfe) {
                if (strict)  throw new IllegalArgumentException("Malformed URI: " + uri);
            }
            
        }
        return result;
    }
    
    protected static final Long extractParam(final Uri uri, final String name) { return extractParam(uri, name, true); }
    
    /**
     * A parameter that is missing, empty or only whitespace counts as absent: strict throws,
     * lenient returns null.
     */
    protected static final Long extractParam(final Uri uri, final String name, boolean strict) {
        Long result = null;
        final String param = uri.getQueryParameter(name);
        if (StringUtils.isBlank(param)) {
            if (strict) throw new IllegalArgumentException("Malformed URI: " + uri);
        }
        else {
            try {
                result = Long.parseLong(param);
            }
            catch (NumberFormatException nfe) {
                // Only the lenient path logs the bad number; the strict path only throws.
                if (strict)  throw new IllegalArgumentException("Malformed URI: " + uri);
                else if (Log.w(LOG)) Log.w(LOG, nfe);
            }
        }
        return result;
    }
    
    /**
     * Default implementation of {@linkplain android.content.ContentProvider#delete(android.net.Uri, String, String[])}, throws
     * {@linkplain UnsupportedOperationException}.
     * 
     * {@inheritDoc}
     * 
     * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
     */
    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        // Subclasses that support deletion must override this; the message carries the rejected
        // URI.
        throw new UnsupportedOperationException(uri.toString());
    }

    /**
     * Convenience accessor to the {@linkplain android.content.ContentProvider}'s {@linkplain ContentResolver}. Will be 
     * non-{@code null} after {@link #onCreate()}.
     * 
     * @return the {@linkplain ContentResolver}
     */
    protected final ContentResolver getContentResolver() { return contentResolver; }
    
    /**
     * Default implementation of {@linkplain android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)}, throws
     * {@linkplain UnsupportedOperationException}.
     * 
     * {@inheritDoc}
     * 
     * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
     */
    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        throw new UnsupportedOperationException(uri.toString());
    }

    /**
     * {@inheritDoc}
     * 
     * @see android.content.ContentProvider#onCreate()
     */
    @Override
    public boolean onCreate() {
        // Cached once so subclasses can reach the resolver without calling getContext() each time.
        contentResolver = getContext().getContentResolver();
        // Returning true tells the platform the provider loaded successfully.
        return true;
    }

    /**
     * Default implementation of {@linkplain android.content.ContentProvider#query(android.net.Uri, String[], String, String[], String)}, 
     * throws {@linkplain UnsupportedOperationException}.
     * 
     * {@inheritDoc}
     * 
     * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[], java.lang.String)
     */
    @Override
    public Cursor query(final Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        throw new UnsupportedOperationException(uri.toString());
    }

    /**
     * Default implementation of {@linkplain android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, String, String[])}, throws
     * {@linkplain UnsupportedOperationException}.
     * 
     * {@inheritDoc}
     * 
     * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, java.lang.String, java.lang.String[])
     */
    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        throw new UnsupportedOperationException(uri.toString());
    }
}
