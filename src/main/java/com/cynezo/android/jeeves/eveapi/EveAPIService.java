/*
 * Defines the strings shared between the update service and the code around it: intent actions
 * that pick an update, extra keys that carry its arguments and results, and categories that mark a
 * broadcast as the start or completion of one step. Every string is prefixed with this package's
 * name. Callers send these actions to the service, progress comes back as broadcasts, and
 * receivers subclass BroadcastAdapter to get a started or completed callback.
 */
package com.cynezo.android.jeeves.eveapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public interface EveAPIService {
    /**
     * Resolves to com.cynezo.android.jeeves.eveapi, so for example ACTION_UPDATE_KEY below becomes
     * com.cynezo.android.jeeves.eveapi.action.updateKey.
     */
    String PACKAGE = EveAPIService.class.getPackage().getName();
    
    String CATEGORY = PACKAGE + ".category.";
    String ACTION = PACKAGE + ".action.";
    String EXTRA = PACKAGE + ".extra.";
    
    /**
     * A broadcast carries exactly one of these two categories, added by EveAPIServiceHandler,
     * which is how EveAPIService.BroadcastAdapter tells start from completion.
     */
    String CATEGORY_ACTION_STARTED = CATEGORY + "actionStarted";
    String CATEGORY_ACTION_COMPLETED = CATEGORY + "actionCompleted";
    
    String ACTION_UPDATE_KEY = ACTION + "updateKey";
    String ACTION_UPDATE_CHARACTER = ACTION + "updateCharacter";
    String ACTION_UPDATE_CHARACTERS = ACTION + "updateAllCharacters";
    String ACTION_UPDATE_ORDERS = ACTION + "updateCharacterOrders";
    String ACTION_UPDATE_ASSETS = ACTION + "updateCharacterAssets";
    String ACTION_UPDATE_TRANSACTIONS = ACTION + "updateCharacterTransactions";
    String ACTION_UPDATE_MAIL = ACTION + "updateCharacterMail";
    
    
    String ACTION_UPDATE_CORPORATION = ACTION + "updateCorporation";
    
    
    String ACTION_EVE_UPDATE = ACTION + "eveOnlineUpdate";
    /**
     * Built on the action string rather than EXTRA, so the key reads
     * com.cynezo.android.jeeves.eveapi.action.eveOnlineUpdate.Version.
     */
    String EXTRA_EVE_UPDATE_VERSION = ACTION_EVE_UPDATE + ".Version";

    String ACTION_UPDATE_SERVER_STATUS  = ACTION + "updateServerStatus";
    String EXTRA_SERVER_MESSAGE         = EXTRA + "updateServerStatus.message";
    String EXTRA_SERVER_TIME            = EXTRA + "updateServerStatus.time";
    String EXTRA_SERVER_PLAYERS         = EXTRA + "updateServerStatus.players";
    String EXTRA_SERVER_STATUS          = EXTRA + "updateServerStatus.status";
    
    /**
     * Cache hint values, the EXTRA_CACHE_HINT of a request.
     */
    int CACHE_API  = 9997;
    int CACHE_ALWAYS = 9998;
    int CACHE_NEVER = 9999;
    
    String EXTRA_CACHE_HINT   = EXTRA + "cacheHint";
    String EXTRA_CACHE_EXTRA   = EXTRA + "cacheExtra";
    /**
     * Set on every broadcast: the zero-based position of the action in its batch, and the batch
     * size; for three actions the indexes are 0, 1 and 2, each with count 3.
     */
    String EXTRA_ACTION_INDEX   = EXTRA + "actionIndex";
    String EXTRA_ACTION_COUNT   = EXTRA + "actionCount";
    String EXTRA_ERROR          = EXTRA + "error";
    String EXTRA_ERROR_MESSAGE  = EXTRA + "errorMessage";
    
    String EXTRA_ALL = EXTRA + "accountsUpdateAllChars";
    String EXTRA_CHARACTER_ID = EXTRA + "characterID";
    String EXTRA_MAIL_COUNT = EXTRA + "mailCount";
    String EXTRA_CORPORATION_ID = EXTRA + "corpID";
    /**
     * Read as a long, where -1 means absent; a non-blank EXTRA_KEY_VALUE turns the key update into
     * an import.
     */
    String EXTRA_KEY_ID = EXTRA + "updateKey.keyID";
    String EXTRA_KEY_VALUE = EXTRA + "updateKey.keyValue";
    String EXTRA_KEY_NAME = EXTRA + "updateKey.keyName";

public static class BroadcastAdapter extends BroadcastReceiver {
    protected void onActionCompleted(Intent intent) { }
    protected void onActionStarted(Intent intent) { }
    
    /**
     * Final so that subclasses only choose callbacks; completion is checked first, so an intent
     * with both categories counts as completed, and one with neither is ignored.
     */
    public final void onReceive(Context context, Intent intent) {
        if (intent.hasCategory(EveAPIService.CATEGORY_ACTION_COMPLETED)) {
            onActionCompleted(intent);
        } 
        else if(intent.hasCategory(EveAPIService.CATEGORY_ACTION_STARTED)) {
            onActionStarted(intent);
        }
    }
}
}
