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

import java.util.List;
import java.util.Map;

public final class ContentServiceImpl extends Service implements ContentService {

    private static final String LOG = "Jeeves.Content";

    /**
     * The filter matches on both categories and actions, so broadcasts must carry one of these
     * categories to be delivered.
     */
    private static final IntentFilter contentFilter;

    static {
        contentFilter = new IntentFilter();
        contentFilter.addCategory(EveAPIService.CATEGORY_ACTION_COMPLETED);
        contentFilter.addCategory(EveAPIService.CATEGORY_ACTION_STARTED);
        contentFilter.addAction(EveAPIService.ACTION_UPDATE_CHARACTER);
        contentFilter.addAction(EveAPIService.ACTION_UPDATE_CORPORATION);
        contentFilter.addAction(EveAPIService.ACTION_EVE_UPDATE);
    }
    
    /**
     * Created with the instance so onBind can always return the same binder.
     */
    private final IBinder binder = new ContentServiceImpl$Binder(this);
    private ContentServiceHelper contentHelper;
    
    private BroadcastReceiver contentReceiver;

    @Override
    public final void deleteApiKey(long key) {
        // Every delegate assumes onCreate has run; after onDestroy, contentHelper is null and
        // calls throw.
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
        // The receiver shares this helper, so broadcasts flush the same cache that lookups read.
        contentReceiver = new ContentServiceImpl$ContentReceiver(contentHelper);
        registerReceiver(contentReceiver, contentFilter);
    }

    @Override
    public final void onDestroy() {
        
        // Unregister before dropping the helper so no broadcast reaches a flushed, null helper.
        unregisterReceiver(contentReceiver);
        
        if (contentHelper != null) {
            contentHelper.flush();
            contentHelper = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onLowMemory() {
        // Under memory pressure, flushing the cached content frees memory; later lookups fill the
        // cache again.
        if (contentHelper != null) { contentHelper.flush(); }
        super.onLowMemory();
    }

    @Override
    public final ContentService$KeyCursor scanApiKeys(Context context, boolean includeAll) {
        // Key scanning is static and does not use the helper.
        return ContentKeysHelper.discoverKeys(context, includeAll);
    }

    @Override
    public final ContentService$KeyCursor scanClipboardKeys(Context context) {
        return ContentKeysHelper.scanClipboard(context);
    }

    @Override
    public final ContentService$KeyCursor scanContentKeys(Context context) {
        return ContentKeysHelper.scanContentKeys(context);
    }

    @Override
    public final ContentService$KeyCursor scanTextKeys(Context context, String text) {
        return ContentKeysHelper.scanBarcode(context, text);
    }
}
