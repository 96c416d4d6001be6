package com.cynezo.android.jeeves.content;

import android.content.Context;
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
    public abstract ContentService$KeyCursor scanApiKeys(final Context context, final boolean rescan);
    /**
     * The scan methods return cursors that the caller must close.
     */
    public abstract ContentService$KeyCursor scanClipboardKeys(final Context context);
    public abstract ContentService$KeyCursor scanContentKeys(final Context context);
    public abstract ContentService$KeyCursor scanTextKeys(final Context context, final String text);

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
}
