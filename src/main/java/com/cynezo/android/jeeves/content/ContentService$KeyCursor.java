package com.cynezo.android.jeeves.content;

import android.database.Cursor;

/**
 * Source constants are codes, not bit flags; filter takes any number of them.
 */
public interface ContentService$KeyCursor extends Cursor {

    /**
     * Column order of key cursors; the source constants below are values of the "source" column.
     */
    public static final String COLUMNS[] = { "_id", "key", "name", "source", "mask", "expires", "count", "status", "status_message" };
    
    /**
     * Account key.
     * @see {@linkplain #getSource()}
     */
    public static final int ACCOUNT = 2;
    
    /**
     * Aura key.
     * @see {@linkplain #getSource()}
     */
    public static final int AURA = 22;

    /**
     * Character key.
     * @see {@linkplain #getSource()}
     */
    public static final int CHARACTER = 0;
    /**
     * Any key in the clipboard.
     * @see {@linkplain #getSource()}
     */
    public static final int CLIPBOARD = 20;
    /**
     * Corporation key.
     * @see {@linkplain #getSource()}
     */
    public static final int CORPORATION = 1;
    /**
     * Jeeves Database key.
     * @see {@linkplain #getSource()}
     */
    public static final int JEEVES = 21;
    /**
     * Legacy key.
     * @see {@linkplain #getSource()}
     */
    public static final int LEGACY = 10;
    /**
     * Unknown key source.
     * @see {@linkplain #getSource()}
     */
    public static final int UNKNOWN = -1;

    /**
     * Filter the cursor based on {@linkplain #getSource() source}.
     * 
     * @param sources the sources to filter results by.
     * @return a new filtered KeyCursor.
     * 
     * @see #getSource()
     * @see #ACCOUNT
     * @see #CHARACTER
     * @see #CLIPBOARD
     * @see #CORPORATION
     * @see #JEEVES
     * @see #LEGACY
     */
    public abstract ContentService$KeyCursor filter(final int... sources);
    
    /**
     * These accessors read the current row, so the cursor must be positioned on one.
     */
    public abstract String getApiKey();
    
    public abstract long getApiKeyID();

    public abstract String getApiKeyName();
    
    /**
     * Returns the key {@linkplain #ACCOUNT source}.
     * 
     * @return the key source.
     */
    public abstract int getSource();
    
    /**
     * Requery the cursor.
     * 
     * @param position  move cursor to this position.
     * @return the requeried cursor.
     */
    public abstract ContentService$KeyCursor requery(final long position);
}
