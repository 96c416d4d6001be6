/*
 * An Android Service that exposes ContentService to clients through a local Binder. Content
 * lookups and deletes pass straight to a ContentServiceHelper built in onCreate, and key scans go
 * to static ContentKeysHelper methods. A ContentReceiver, registered in onCreate and sharing that
 * same helper, listens for EveAPIService broadcasts and flushes the helper's cached content when
 * the last action of a series completes. onDestroy unregisters the receiver, flushes and drops the
 * helper, and onLowMemory flushes it. The delegating methods therefore need onCreate to have run;
 * once onDestroy has nulled the helper they throw NullPointerException.
 */
package com.cynezo.android.jeeves.content;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.IBinder;

import com.cynezo.android.eve.api.EveItem;
import com.cynezo.android.eve.api.EveSkill;
import com.cynezo.android.jeeves.eveapi.EveAPIService;
import com.cynezo.android.jeeves.util.Log;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public final class ContentServiceImpl extends Service implements ContentService {

    private static final String LOG = "Jeeves.Content";

    /**
     * Built once for the class and shared by every instance; it names both the started and
     * completed categories plus the update actions the receiver reacts to.
     */
    private static final IntentFilter contentFilter;

    static {
        contentFilter = new IntentFilter();
        contentFilter.addCategory(EveAPIService.CATEGORY_ACTION_COMPLETED);
        contentFilter.addCategory(EveAPIService.CATEGORY_ACTION_STARTED);
        contentFilter.addAction(EveAPIService.ACTION_UPDATE_CHARACTER);
        contentFilter.addAction(EveAPIService.ACTION_UPDATE_ASSETS);
        contentFilter.addAction(EveAPIService.ACTION_UPDATE_ORDERS);
        contentFilter.addAction(EveAPIService.ACTION_UPDATE_TRANSACTIONS);
        contentFilter.addAction(EveAPIService.ACTION_UPDATE_CORPORATION);
        contentFilter.addAction(EveAPIService.ACTION_EVE_UPDATE);
    }
    
    /**
     * Created with the instance and returned from every onBind, so all in-process clients reach
     * this same service object.
     */
    private final IBinder binder = new ContentServiceImpl.Binder(this);
    private ContentServiceHelper contentHelper;
    
    private BroadcastReceiver contentReceiver;

    @Override
    public final void deleteApiKey(long key) {
        contentHelper.deleteApiKey(key);
        
    }

    @Override
    public final void deleteCharacter(long id) {
        contentHelper.deleteCharacter(id);
    }

    @Override
    public final void deleteCorporation(long id) {
        contentHelper.deleteCorporation(id);
    }

    @Override
    public final JeevesCharacter getCharacter(long eveId) {
        return contentHelper.getCharacter(eveId);
    }

    @Override
    public final List getCharacterAssets(long eveId) {
        return contentHelper.getCharacterAssets(eveId);
    }

    @Override
    public final String getCharacterName(long eveId) {
        return contentHelper.getCharacterName(eveId);
    }

    @Override
    public final JeevesCorporation getCorporation(long eveId) {
        return contentHelper.getCorporation(eveId);
    }

    @Override
    public final Bitmap getCorporationLogo(long eveId, String size) {
        // The interface's logo request maps to the helper's getLogo, with the size string passed
        // unchanged.
        return contentHelper.getLogo(eveId, size);
    }

    @Override
    public final String  getCorporationName(long eveId) {
        return contentHelper.getCorporationName(eveId);
    }

    @Override
    public final EveItem getItem(long eveId) {
        return contentHelper.getItem(eveId);
    }

    @Override
    public final Bitmap getItemImage(long eveId) {
        return contentHelper.getItemImage(eveId);
    }

    @Override
    @Deprecated
    public final String  getItemName(long id) {
        return contentHelper.getItemName(id);
    }

    @Override
    public final String getLocationName(long id) {
        return contentHelper.getLocationName(id);
    }

    @Override
    public final List getMarketOrders(long eveId) {
        return contentHelper.getMarketOrders(eveId);
    }

    @Override
    public final Bitmap getPortrait(long eveId, String size) {
        return contentHelper.getPortrait(eveId, size);
    }

    @Override
    public final String getReferenceTypeName(long id) {
        return contentHelper.getReferenceTypeName(id);
    }

    @Override
    public final Map getReferenceTypes() {
        return contentHelper.getReferenceTypes();
    }

    @Override
    public final EveSkill getSkill(long eveId) {
        return contentHelper.getSkill(eveId);
    }

    @Override
    public final String getSkillName(long id) {
        return contentHelper.getSkillName(id);
    }

    @Override
    public final List getWalletJournal(long eveId) {
        return contentHelper.getWalletJournal(eveId);
    }

    @Override
    public final List getWalletJournal(long eveId, int accountKey) {
        return contentHelper.getWalletJournal(eveId, accountKey);
    }

    @Override
    public final List getWalletTransactions(long eveId) {
        return contentHelper.getWalletTransactions(eveId);
    }

    @Override
    public final List getWalletTransactions(long eveId, int accountKey) {
        return contentHelper.getWalletTransactions(eveId, accountKey);
    }

    @Override
    public final IBinder onBind(final Intent intent) {
        return binder;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        //-- add the ContentServiceBroadcast Listener
        contentHelper = new ContentServiceHelper(this.getContentResolver());
        // The receiver gets the same helper the service reads from, so its flushes clear the cache
        // that later get calls see; it has to be built after the helper, because it keeps the
        // reference it is given.
        contentReceiver = new ContentServiceImpl.ContentReceiver(contentHelper);
        registerReceiver(contentReceiver, contentFilter);
    }

    @Override
    public final void onDestroy() {
        
        // Unregistering first stops any further broadcast from flushing the helper while it is
        // being flushed and discarded.
        unregisterReceiver(contentReceiver);
        
        if (contentHelper != null) {
            // Flushed before the reference is dropped, so cached content is released rather than
            // just left behind.
            contentHelper.flush();
            contentHelper = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onLowMemory() {
        if (contentHelper != null) { contentHelper.flush(); }
        super.onLowMemory();
    }

    @Override
    public final ContentService.KeyCursor scanApiKeys(Context context, boolean includeAll) {
        // The interface names this flag rescan; it goes on unchanged as the second argument of
        // discoverKeys.
        return ContentKeysHelper.discoverKeys(context, includeAll);
    }

    @Override
    public final ContentService.KeyCursor scanClipboardKeys(Context context) {
        return ContentKeysHelper.scanClipboard(context);
    }

    @Override
    public final ContentService.KeyCursor scanContentKeys(Context context) {
        return ContentKeysHelper.scanContentKeys(context);
    }

    @Override
    public final ContentService.KeyCursor scanTextKeys(Context context, String text) {
        // Free text is scanned as barcode content.
        return ContentKeysHelper.scanBarcode(context, text);
    }

public static final class Binder extends android.os.Binder {

    /**
     * The service this binder hands out, fixed at construction.
     */
    final ContentServiceImpl service;

    public Binder(final ContentServiceImpl service) {
        super();
        this.service = service;
    }

    /**
     * Returns the service typed as the interface, so clients see only the ContentService methods.
     */
    public final ContentService getService() { return service; }
}

static final class ContentReceiver extends EveAPIService.BroadcastAdapter {
    
    /**
     * Reads the extra as a String and parses it, returning -1 when the extra is missing, blank or
     * not a number; for example "98000001" gives 98000001, while "abc" logs a warning and gives
     * -1.
     */
    private static long longExtra(final Intent intent, final String key) {
        long result = -1;
        if (!intent.hasExtra(key)) return result;
        else {
            final String value = intent.getStringExtra(key);
            if (StringUtils.isBlank(value)) return result;
            else {
                try {
                    result = Long.parseLong(value);
                }
                catch (NumberFormatException nfe) {
                    if (Log.w(LOG)) Log.w(LOG, nfe.getLocalizedMessage());
                    result = -1;
                }
            }
        }
        return result;
    }
    
    private ContentServiceHelper helper;

    public ContentReceiver(final ContentServiceHelper helper) {
        this.helper = helper;
    }

    /**
     * Flush cached content once the last action of a series has completed.
     * 
     * @see EveAPIService#ACTION_EVE_UPDATE
     */
    @Override
    protected final void onActionCompleted(final Intent intent) {
            // Intents without an action are ignored.
            final String action =intent.getAction();
            if (!StringUtils.isBlank(action)) {
            
            //-- only process the last action in a series
            final boolean lastAction =  intent.getIntExtra(EveAPIService.EXTRA_ACTION_INDEX, 0) == 
                                        intent.getIntExtra(EveAPIService.EXTRA_ACTION_COUNT, 1) -1;
                                        
            // A series is finished when the index equals count minus one: with a count of 3, only
            // index 2 flushes, and indexes 0 and 1 do nothing. With both extras missing the
            // defaults give 0 == 1 - 1, so a lone intent counts as last.
            if (lastAction) {
                if (EveAPIService.ACTION_UPDATE_CHARACTERS.equals(action)) helper.flushCharacters();
                else if (EveAPIService.ACTION_UPDATE_CHARACTER.equals(action) || EveAPIService.ACTION_UPDATE_ASSETS.equals(action)
                        || EveAPIService.ACTION_UPDATE_ORDERS.equals(action) || EveAPIService.ACTION_UPDATE_TRANSACTIONS.equals(action)) {
                    // The character id is read as a long extra defaulting to -1, unlike the
                    // corporation id below, and it is passed to flushCharacter even when it is -1.
                    final long id = intent.getLongExtra(EveAPIService.EXTRA_CHARACTER_ID, -1L);
                    helper.flushCharacter(id);
                }
                else if (EveAPIService.ACTION_UPDATE_CORPORATION.equals(action)) {
                    final long id = ContentServiceImpl.ContentReceiver.longExtra(intent, EveAPIService.EXTRA_CORPORATION_ID);
                    // A missing, blank or unparseable corporation id comes back as -1 and flushes
                    // every corporation instead of just one.
                    if (-1L == id) helper.flushCorporations();
                    else helper.flushCorporation(id);
                }
                else if (EveAPIService.ACTION_EVE_UPDATE.equals(action)) { helper.flush(); }
            }
        }
    }
}
}
