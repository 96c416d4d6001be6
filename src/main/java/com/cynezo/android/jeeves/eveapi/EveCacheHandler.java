/*
 * Puts a cache in front of another EveHandler, stored as rows in a content provider table and
 * keyed by EveHandler.CacheKey. getResponse tries getCacheResponse first. On a miss it asks the
 * delegate and stores any error-free reply through cacheResponse. The factories pick the mode:
 * cache then delegate, cache only with expiry ignored, or delegate every time while still writing
 * the cache.
 */
package com.cynezo.android.jeeves.eveapi;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cynezo.android.eve.api.EveHandler;
import com.cynezo.android.eve.api.EveRequest;
import com.cynezo.android.eve.api.EveResponse;
import com.cynezo.android.jeeves.content.ContentProvider;

import java.util.TimeZone;

class EveCacheHandler extends EveAPIHandler {
    private static final String LOG = "Jeeves.API";
    private boolean ignoreCacheExpiration = false;
    /**
     * Null for the sticky handler, so a cache miss there ends in an error response instead of a
     * call to another handler.
     */
    private EveHandler delegate;


    static public EveHandler newAPICacheHandler(Context c, EveHandler delegate) {
        return new EveCacheHandler(c, delegate, false);
    }

    static public EveHandler newStickyCacheHandler(Context c) {
        return new EveCacheHandler(c, null, true);
    }

    static public EveHandler newNoCacheHandler(Context c, EveHandler delegate) {
        // Skips the cache lookup so every call reaches the delegate; successful replies still
        // overwrite the stored row for handlers that read the cache.
        return new EveCacheHandler(c, delegate, false) {
            @Override
            public EveResponse getResponse(EveRequest request) { 
                EveResponse response;
                if ((response = delegate.getResponse(request)) == null) {
                    response = EveResponse.create(new IllegalArgumentException("EveCacheHandler.NeverCacheHandler: null response from EveHandler."));
                } else if (!response.hasError()) {
                    cacheResponse(request, response);
                }
                return response;
            }
        }; 
    }

    EveCacheHandler(Context c, EveHandler delegate, boolean ignoreCacheExpiration) {
        super(c);
        this.delegate = delegate;
        this.ignoreCacheExpiration = ignoreCacheExpiration;
    }

    /**
     * Deleting rows with the same key first means the insert replaces the entry. Null or empty
     * content is not stored and leaves any older row in place.
     */
    protected final void cacheResponse(EveRequest request, EveResponse response) {
        byte[] data;
        if ((data = response.getContent()) == null || data.length == 0) return;
        ContentResolver resolver = getContentResolver();
        String key = EveHandler.CacheKey.create(request);
        
        resolver.delete(ContentProvider.CACHE, "key = ?", new String[] { key });
        
        ContentValues values = new ContentValues();
        values.put("key", key );
        // Only expires is read back, by getCacheResponse; cached is the local write time in
        // milliseconds.
        values.put("cached", System.currentTimeMillis());
        values.put("generated", response.getDateTime());
        values.put("expires", response.getCachedUntil());
        values.put("data", data);
        
        resolver.insert(ContentProvider.CACHE, values);
    }

    @Override
    public EveResponse getResponse(EveRequest request) {
        EveResponse cacheResponse;

        // Error replies from the delegate are returned but not cached, so the next call asks the
        // delegate again.
        if ((cacheResponse = getCacheResponse(request)) == null) {
            if (delegate == null) {
                cacheResponse = EveResponse.create(new IllegalArgumentException("EveCacheHandler: No cache content: " + EveHandler.CacheKey.create(request)));
            } else if ((cacheResponse = delegate.getResponse(request)) == null) { 
                cacheResponse = EveResponse.create(new IllegalArgumentException("EveCacheHandler: Null response from EveHandler."));
            } else if (!cacheResponse.hasError()) {
                cacheResponse(request, cacheResponse);
            }
        }
        return cacheResponse;
    }

    // null means cache-miss
    protected EveResponse getCacheResponse(EveRequest request) {
        ContentResolver resolver = getContentResolver();

        Cursor cursor;

        String key = EveHandler.CacheKey.create(request);
        // data comes first in this projection, which the getBlob(0) calls below rely on.
        cursor = resolver.query(ContentProvider.CACHE, new String[] { "data", "expires" }, "key = ?",new String[] { key }, null);

        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        cursor.moveToFirst();
        
        // The finally closes the cursor on each return and when parsing throws; the empty case
        // above closes it itself.
        try {
            if (ignoreCacheExpiration) {
                return EveAPIHandler.parseResponse(request, cursor.getBlob(0));
            }
            
            // A negative difference counts as expired. With a zero offset and a client clock of
            // 5000, an expires of 4000 leaves -1000 and a miss, while 6000 leaves 1000 and the row
            // is parsed.
            long expires = cursor.getLong(cursor.getColumnIndex("expires"));
            long client = System.currentTimeMillis();

            // compare the expiry time against the client clock shifted by the local time zone offset
            expires -= ((client) - TimeZone.getDefault().getOffset(client));
            
            if (expires < 0) return null;
            
            return EveAPIHandler.parseResponse(request, cursor.getBlob(0));
        } finally { cursor.close(); }
    }

    /**
     * @return the ignoreCacheExpiration
     */
    public boolean getIgnoreCacheExpiration() {
        return ignoreCacheExpiration;
    }

    /**
     * @param ignoreCacheExpiration
     *            the ignoreCacheExpiration to set
     */
    public void setIgnoreCacheExpiration(boolean ignoreCacheExpiration) {
        this.ignoreCacheExpiration = ignoreCacheExpiration;
    }
}
