package com.cynezo.android.jeeves.content;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.cynezo.android.eve.api.EveItem;
import com.cynezo.android.eve.api.EveSkill;

import java.util.List;
import java.util.Map;

/**
 * Methods for retrieving "forever" objects from the internal cache.
 *
 */
public interface ContentService {

//  API Key related.
    public abstract ContentService.KeyCursor scanApiKeys(final Context context, final boolean rescan);
    /**
     * The scan methods return cursors that the caller must close.
     */
    public abstract ContentService.KeyCursor scanClipboardKeys(final Context context);
    public abstract ContentService.KeyCursor scanContentKeys(final Context context);
    public abstract ContentService.KeyCursor scanTextKeys(final Context context, final String text);

    /**
     * Delete ApiKey Database entries with the specified key.
     * 
     * @param key the key to delete.
     */
    public abstract void deleteApiKey(final long key);

    /**
     * Delete a character.
     * 
     * @param id the internal character id.
     */
    public abstract void deleteCharacter(final long id);
    
    /**
     * Delete a corporation.
     * 
     * @param id  the internal corporation id.
     */
    public abstract void deleteCorporation(final long id);
        
//  Character related    
    public abstract JeevesCharacter getCharacter(final long id);
    /**
     * These methods return raw Lists and Maps; element types are defined by the implementation.
     */
    public abstract List getCharacterAssets(final long id);
    public abstract String getCharacterName(final long eveId);
    
//  Corporation related
    public abstract JeevesCorporation getCorporation(final long id);
    /**
     * size is passed unchanged to the helper.
     */
    public abstract Bitmap getCorporationLogo(final long id, final String size);
    public abstract String getCorporationName(final long id);
    
//  Item related
    public abstract EveItem getItem(final long id);
    public abstract Bitmap getItemImage(final long id);
    
    public abstract String getItemName(final long id);
    public abstract String getLocationName(final long id);
    
    public abstract List getMarketOrders(final long id);

//  Jeeves/Eve Database Related
    public abstract Bitmap getPortrait(final long id, final String size);

    public abstract String getReferenceTypeName(final long id);
    /**
     * Returns reference types as a Map; the key and value types are set by the implementation.
     */
    public abstract Map getReferenceTypes();

//  Skill related
    public abstract EveSkill getSkill(final long id);
    public abstract String getSkillName(final long id);

//  Wallet related
    public abstract List getWalletJournal(final long id);
    /**
     * accountKey narrows the results to a single wallet account.
     */
    public abstract List getWalletJournal(final long id, final int accountKey);
    public abstract List getWalletTransactions(final long id);
    public abstract List getWalletTransactions(final long id, final int accountKey);

/**
 * Source constants are codes, not bit flags; filter takes any number of them.
 */
public interface KeyCursor extends Cursor {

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
    public abstract ContentService.KeyCursor filter(final int... sources);
    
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
    public abstract ContentService.KeyCursor requery(final long position);
}
}
