/*
 * Gives activities one static entry point to the app's EVE data. Reads go to the ContentService
 * held by the Application, or to ContentHelper over the content resolver for first, last, next and
 * previous navigation. Refreshes are explicit intents started on EveAPIServiceImpl. Most ID-taking
 * methods treat a negative ID as "none" and return an empty, null, text or -1 value without
 * touching the service. The nested adapters are broadcast receivers: each registers one of the
 * four static filters through setEnabled and turns started and completed broadcasts into protected
 * hooks, so a caller enables an adapter before calling a reload method and disables it afterwards.
 */
package com.cynezo.android.jeeves;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.text.format.DateUtils;

import com.cynezo.android.eve.api.EveItem;
import com.cynezo.android.eve.api.EveSkill;
import com.cynezo.android.jeeves.content.ContentHelper;
import com.cynezo.android.jeeves.content.ContentService;
import com.cynezo.android.jeeves.content.JeevesCharacter;
import com.cynezo.android.jeeves.content.JeevesCorporation;
import com.cynezo.android.jeeves.eveapi.EveAPIService;
import com.cynezo.android.jeeves.eveapi.EveAPIServiceImpl;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Every member is static. The nested adapters read the package-private filters declared below.
 */
public final class Content {
    
    /**
     * Each filter is built once in the static block and shared by every adapter of its kind. An
     * IntentFilter accepts a broadcast only if each of the broadcast's categories is in the
     * filter, so only intents tagged started or completed get through.
     */
    final static IntentFilter characterContentFilter = new IntentFilter();
    final static IntentFilter corporationContentFilter;
    final static IntentFilter eveContentFilter;
    final static IntentFilter keysContentFilter;
    
    static {
        // Only character and mail updates reach a CharacterContentAdapter. The asset, order and
        // transaction refreshes below use other actions that no filter here lists.
        characterContentFilter.addAction(EveAPIService.ACTION_UPDATE_CHARACTER);
        characterContentFilter.addAction(EveAPIService.ACTION_UPDATE_MAIL);
        characterContentFilter.addCategory(EveAPIService.CATEGORY_ACTION_STARTED);
        characterContentFilter.addCategory(EveAPIService.CATEGORY_ACTION_COMPLETED);
        
        corporationContentFilter = new IntentFilter(EveAPIService.ACTION_UPDATE_CORPORATION);
        corporationContentFilter.addCategory(EveAPIService.CATEGORY_ACTION_STARTED);
        corporationContentFilter.addCategory(EveAPIService.CATEGORY_ACTION_COMPLETED);
        
        eveContentFilter = new IntentFilter(EveAPIService.ACTION_EVE_UPDATE);
        eveContentFilter.addCategory(EveAPIService.CATEGORY_ACTION_STARTED);
        eveContentFilter.addCategory(EveAPIService.CATEGORY_ACTION_COMPLETED);
        
        keysContentFilter = new IntentFilter(EveAPIService.ACTION_UPDATE_KEY);
        keysContentFilter.addCategory(EveAPIService.CATEGORY_ACTION_STARTED);
        keysContentFilter.addCategory(EveAPIService.CATEGORY_ACTION_COMPLETED);
    }

    public static final void deleteApiKey(Activity host, long keyID) {
        // A negative key ID is a silent no-op, and the content service is never looked up for it;
        // the other single-ID deletes follow the same rule.
        if (keyID >= 0)
            getContent(host).deleteApiKey(keyID);
    }
    
    public static final void deleteCharacter(Activity host, long characterID) {
        if (characterID >= 0)
            getContent(host).deleteCharacter(characterID);
    }

    /**
     * Each element must be a Long, since the cast fails on any other type. Unlike the single-ID
     * deletes, there is no negative check, and an empty list does nothing.
     */
    public static final void deleteCharacters(Activity host, List characters) {
        for (Object o : characters) {
            long characterID = ((Long)o).longValue();
            getContent(host).deleteCharacter(characterID);
        }
    }
    
    public static final void deleteCorporation(Activity host, long corpID) {
        if (corpID >= 0)
            getContent(host).deleteCorporation(corpID);
    }
    
    public static final List getAssets(Activity host, long characterID) {
        // This returns the raw EMPTY_LIST constant, while the wallet and order lookups below use
        // the generic emptyList(); both are the same shared immutable empty list.
        return characterID < 0 ? Collections.EMPTY_LIST : getContent(host).getCharacterAssets(characterID);
    }
    
    public static final JeevesCharacter getCharacter(Activity host, long characterID) {
        return characterID < 0 ? null : getContent(host).getCharacter(characterID);
    }

    public static final String getCharacterName(Activity host, long characterID) {
        // A negative ID comes back as its own decimal text, e.g. -1 gives "-1", so callers get a
        // non-null name without a service call.
        return characterID < 0 ? "" + characterID : getContent(host).getCharacterName(characterID);
    }

    public static final Bitmap getCharacterPortrait(Activity host, long characterID, Content.PortraitSize size) {
        return characterID < 0 ? null : getContent(host).getPortrait(characterID, size.getSize());
    }

    /**
     * This is the single path to the ContentService for every method that uses it. A null activity
     * makes Validate.notNull throw IllegalArgumentException, a null application throws
     * IllegalStateException, and an application of another class fails the cast.
     */
    private static final ContentService getContent(Activity activity) {
        Validate.notNull(activity, "Activity");
        final Application app = (Application)activity.getApplication();
        if (app == null)
            throw new IllegalStateException("Application not ready.");
        else
            return app.getContent();
    }
    
    public static final JeevesCorporation getCorporation(Activity host, long corpID) {
        return corpID < 0 ? null : getContent(host).getCorporation(corpID);
    }
    
    public static final Bitmap getCorporationLogo(Activity host, long corpID, Content.LogoSize size) {
        return corpID < 0 ? null : getContent(host).getCorporationLogo(corpID, size.getSize());
    }
    
    public static final String getCorporationName(Activity host, long corpID) {
        return corpID < 0 ? "" + corpID : getContent(host).getCorporationName(corpID);
    }
    
    public static final List getCorporationWalletJournal(Activity host, long corpID, int division) {
        // The division number is passed to the service unchanged; only the corporation ID is
        // range-checked.
        return corpID < 0 ? Collections.emptyList() : getContent(host).getWalletJournal(corpID, division);
    }
    
    public static final List getCorporationWalletTransactions(Activity host, long corpID, int division) {
        return corpID < 0 ? Collections.emptyList() : getContent(host).getWalletTransactions(corpID, division);
    }
    
    public static final long getFirstCharacter(Activity host) {
        // The navigation methods use the content resolver directly, so they work without the
        // Application's ContentService. First and last take no ID and have no guard.
        return ContentHelper.getFirstCharacter(host.getContentResolver());
    }
    
    public static final long getFirstCorporation(Activity host) {
        return ContentHelper.getFirstCorporation(host.getContentResolver());
    }
    
    public static final EveItem getItem(Activity host, long itemID) {
        return itemID < 0 ? null : getContent(host).getItem(itemID);
    }
    
    public static final Bitmap getItemImage(Activity host, long itemID) {
        return itemID < 0 ? null : getContent(host).getItemImage(itemID);
    }
    
    public static final String getItemName(Activity host, long itemID) {
        // A negative item ID gives null here, whereas getCharacterName and getCorporationName
        // return text for negative IDs.
        return itemID < 0 ? null : getContent(host).getItemName(itemID);
    }
    
    public static final long getLastCharacter(Activity host) {
        return ContentHelper.getLastCharacter(host.getContentResolver());
    }
    
    public static final long getLastCorporation(Activity host) {
        return ContentHelper.getLastCorporation(host.getContentResolver());
    }
    
    public static final String getLocationName(Activity host, long locationID) {
        // There is no negative guard, so any location ID, including -1, goes to the service.
        return getContent(host).getLocationName(locationID);
    }
    
    public static final List getMarketOrders(Activity host, long characterID) {
        return characterID < 0 ? Collections.emptyList() : getContent(host).getMarketOrders(characterID);
    }
    
    public static final long getNextCharacter(Activity host, long characterID) {
        // A negative ID gives -1 without querying, so a chain of next calls that reaches -1 stays
        // at -1.
        return characterID < 0 ? -1 : ContentHelper.getNextCharacter(host.getContentResolver(), characterID);
    }
    
    public static final long getNextCorporation(Activity host, long corpID) {
        return corpID < 0 ? -1 : ContentHelper.getNextCorporation(host.getContentResolver(), corpID);
    }
    
    public static final long getPreviousCharacter(Activity host, long characterID) {
        return characterID < 0 ? -1 : ContentHelper.getPreviousCharacter(host.getContentResolver(), characterID);
    }
    
    public static final long getPreviousCorporation(Activity host, long corpID) {
        return corpID < 0 ? -1 : ContentHelper.getPreviousCorporation(host.getContentResolver(), corpID);
    }
    
    public static final String getReferenceTypeName(Activity host, long typeID) {
        return getContent(host).getReferenceTypeName(typeID);
    }
    
    public static final Map getReferenceTypes(Activity host) {
        return getContent(host).getReferenceTypes();
    }
    
    public static final EveSkill getSkill(Activity host, long skillID) {
        return skillID < 0 ? null : getContent(host).getSkill(skillID);
    }
    
    public static final List getWalletJournal(Activity host, long characterID) {
        return characterID < 0 ? Collections.emptyList() : getContent(host).getWalletJournal(characterID);
    }
    
    public static final List getWalletTransactions(Activity host, long characterID) {
        return characterID < 0 ? Collections.emptyList() : getContent(host).getWalletTransactions(characterID);
    }
    
    public static final void importApiKey(Activity host, long keyID, String apiKey, String keyName) {
        // The call returns at once; progress arrives later as ACTION_UPDATE_KEY broadcasts, which
        // keysContentFilter lets a KeyUpdateAdapter decode.
        final Intent i = new Intent(host, EveAPIServiceImpl.class);
        i.setAction(EveAPIService.ACTION_UPDATE_KEY);
        i.putExtra(EveAPIService.EXTRA_KEY_ID, keyID);
        i.putExtra(EveAPIService.EXTRA_KEY_VALUE, apiKey);
        i.putExtra(EveAPIService.EXTRA_KEY_NAME, keyName);
        host.startService(i);
    }
    
    public static final void reloadApiKey(Activity host, long keyID) {
        // This reuses the import path with null value and name extras, so only the key ID travels
        // with the request.
        importApiKey(host, keyID, null, null);
    }
    
    public static final void reloadCharacter(Activity host, long characterID) {
        if (characterID >= 0) {
            final Intent i = new Intent(host, EveAPIServiceImpl.class);
            i.setAction(EveAPIService.ACTION_UPDATE_CHARACTER);
            // The ID goes as a long extra, which CharacterContentAdapter reads back with
            // getLongExtra.
            i.putExtra(EveAPIService.EXTRA_CHARACTER_ID, characterID);
            host.startService(i);
        }
    }

    public static final void reloadCharacterAssets(Activity host, long characterID) {
        final Intent i = new Intent(host, EveAPIServiceImpl.class);
        i.setAction(EveAPIService.ACTION_UPDATE_ASSETS);
        // There is no negative-ID check here.
        i.putExtra(EveAPIService.EXTRA_CHARACTER_ID, characterID);
        host.startService(i);
    }

    public static final void reloadCharacterMail(Activity host, long characterID) {
        if (characterID >= 0) {
            final Intent i = new Intent(host, EveAPIServiceImpl.class);
            i.setAction(EveAPIService.ACTION_UPDATE_MAIL);
            i.putExtra(EveAPIService.EXTRA_CHARACTER_ID, characterID);
            host.startService(i);
        }
    }
    
    public static final void reloadCharacterOrders(Activity host, long characterID) {
        if (characterID >= 0) {
            final Intent i = new Intent(host, EveAPIServiceImpl.class);
            i.setAction(EveAPIService.ACTION_UPDATE_ORDERS);
            i.putExtra(EveAPIService.EXTRA_CHARACTER_ID, characterID);
            host.startService(i);
        }
    }
    
    public static final void reloadCharacterTransactions(Activity host, long characterID) {
        if (characterID >= 0) {
            final Intent i = new Intent(host, EveAPIServiceImpl.class);
            i.setAction(EveAPIService.ACTION_UPDATE_TRANSACTIONS);
            i.putExtra(EveAPIService.EXTRA_CHARACTER_ID, characterID);
            host.startService(i);
        }
    }
    
    public static final void reloadCharacters(Activity host) {
        final Intent i = new Intent(host, EveAPIServiceImpl.class);
        i.setAction(EveAPIService.ACTION_UPDATE_CHARACTERS);
        host.startService(i);
        // The last-updated time is stored as soon as the request is queued, because startService
        // does not wait for the service to finish.
        Preferences.setLastUpdated(host);
    }
    
    public static final void reloadCorporation(Activity host, long corpID) {
        if (corpID >= 0) {
            final Intent i = new Intent(host, EveAPIServiceImpl.class);
            i.setAction(EveAPIService.ACTION_UPDATE_CORPORATION);
            // The corporation ID travels as a decimal string, and CorporationContentAdapter reads
            // it back with Long.parseLong, so both sides must keep the string type.
            i.putExtra(EveAPIService.EXTRA_CORPORATION_ID, Long.toString(corpID));
            host.startService(i);
        }
    }
    
    /**
     * @param force - force refresh
     */
    public static final void reloadServerStatus(Activity host, boolean force) {
        final Intent i = new Intent(host, EveAPIServiceImpl.class);
        i.setAction(EveAPIService.ACTION_UPDATE_SERVER_STATUS);
        // Force only counts with a network. With force true and no network, the request follows
        // the caching preference exactly as if force were false.
        if (force && Environment.isNetworkAvailable(host)) {
            i.putExtra(EveAPIService.EXTRA_CACHE_HINT, EveAPIService.CACHE_NEVER);
        } else 
            switch (Preferences.getStatusCachingOption(host)) {
            // Options 1 to 3 send CACHE_API with an extra age in milliseconds: 30 minutes is
            // 1,800,000, one hour is 3,600,000 and 12 hours is 43,200,000.
            case Preferences.STATUS_HALF_HOURLY:
                i.putExtra(EveAPIService.EXTRA_CACHE_HINT, EveAPIService.CACHE_API);
                i.putExtra(EveAPIService.EXTRA_CACHE_EXTRA, DateUtils.MINUTE_IN_MILLIS * 30);
                break;
            case Preferences.STATUS_HOURLY:
                i.putExtra(EveAPIService.EXTRA_CACHE_HINT, EveAPIService.CACHE_API);
                i.putExtra(EveAPIService.EXTRA_CACHE_EXTRA, DateUtils.HOUR_IN_MILLIS);
                break;
            case Preferences.STATUS_HALF_DAILY:
                i.putExtra(EveAPIService.EXTRA_CACHE_HINT, EveAPIService.CACHE_API);
                i.putExtra(EveAPIService.EXTRA_CACHE_EXTRA, DateUtils.HOUR_IN_MILLIS * 12);
                break;
            case Preferences.STATUS_MANUAL:
                i.putExtra(EveAPIService.EXTRA_CACHE_HINT, EveAPIService.CACHE_ALWAYS);
                break;
            // Unknown options fall back to CACHE_API with no extra.
            default:
                i.putExtra(EveAPIService.EXTRA_CACHE_HINT, EveAPIService.CACHE_API);
            }
        host.startService(i);
    }
    
    public static final void reloadSkillLibrary(Activity host) {
        final Intent i = new Intent(host, EveAPIServiceImpl.class);
        // ACTION_EVE_UPDATE is the only action in eveContentFilter, so an enabled EveUpdateApdater
        // hears this refresh.
        i.setAction(EveAPIService.ACTION_EVE_UPDATE);
        host.startService(i);
    }
    
    public static final ContentService.KeyCursor scanApiKeys(Activity activity, boolean recursive) {
        // Each scan method hands the activity to the service and returns its KeyCursor; the
        // recursive flag is passed through untouched.
        return getContent(activity).scanApiKeys(activity, recursive);
    }

    public static final ContentService.KeyCursor scanClipboard(Activity activity) {
        return getContent(activity).scanClipboardKeys(activity);
    }
    
    public static final ContentService.KeyCursor scanContentKeys(Activity activity) {
        return getContent(activity).scanContentKeys(activity);
    }
    
    public static final ContentService.KeyCursor scanText(Activity activity, String text) {
        return getContent(activity).scanTextKeys(activity, text);
    }

/**
 * Subclasses override the protected on-hooks, which do nothing by default. The public final
 * callback methods fire the same hooks directly, without a broadcast.
 */
public static class CharacterContentAdapter extends Content.ClientContentAdapter implements Content.CharacterContentCallback {

    public CharacterContentAdapter(Activity hostActivity) {
        super(hostActivity, Content.characterContentFilter);
    }

    public final void characterActionCompleted(long characterID, boolean errorOccured) {
        onCharacterActionCompleted(characterID, errorOccured);
    }

    public final void characterActionDone(long characterID) {
        onCharacterActionDone(characterID);
    }

    public final void characterActionStarted(long characterID) {
        onCharacterActionStarted(characterID);
    }

    public final void characterMailCompleted(long characterID, int mailCount) {
        onCharacterMailCompleted(characterID, mailCount);
    }

    public final void characterMailStarted(long characterID) {
        onCharacterMailStarted(characterID);
    }

    public final void onActionCompleted(Intent i) {
        // The error flag defaults to false, so a completed broadcast without it counts as success.
        final boolean error = i.getBooleanExtra(EveAPIService.EXTRA_ERROR, false);
        final long characterID = i.getLongExtra(EveAPIService.EXTRA_CHARACTER_ID, -1L);
        // Mail updates skip the per-step completed hook and report only once, on their last step.
        if (!EveAPIService.ACTION_UPDATE_MAIL.equals(i.getAction()))
            onCharacterActionCompleted(characterID, error);
        // The defaults 0 and 1 make a broadcast without step extras count as its own last step.
        // With a count of 3, indices 0 and 1 fire only the completed hook, and index 2 fires
        // completed and then done.
        final int actionIndex = i.getIntExtra(EveAPIService.EXTRA_ACTION_INDEX, 0);
        final int actionCount = i.getIntExtra(EveAPIService.EXTRA_ACTION_COUNT, 1);
        if (actionIndex == actionCount - 1) 
            if (EveAPIService.ACTION_UPDATE_MAIL.equals(i.getAction()))
                onCharacterMailCompleted(characterID, i.getIntExtra(EveAPIService.EXTRA_MAIL_COUNT, -1));
            else
                onCharacterActionDone(characterID);
    }
    
    public final void onActionStarted(Intent i) {
        final long characterID = i.getLongExtra(EveAPIService.EXTRA_CHARACTER_ID, -1L);
        // Started broadcasts without a character ID are dropped, whereas completed ones pass -1 on
        // to the hooks.
        if (characterID != -1L)
            if (EveAPIService.ACTION_UPDATE_MAIL.equals(i.getAction()))
                onCharacterMailStarted(characterID);
            else
                onCharacterActionStarted(characterID);
    }
    
    protected void onCharacterActionCompleted(long characterID, boolean errorOccured) {};
    
    protected void onCharacterActionDone(long characterID) {};
    
    protected void onCharacterActionStarted(long characterID) {};
    
    protected void onCharacterMailCompleted(long characterID, int newMessages) {};
    
    protected void onCharacterMailStarted(long characterID) {};
    
}

/**
 * CharacterContentAdapter implements these entry points, so callers can fire the character hooks
 * without an intent.
 */
public interface CharacterContentCallback {

    public void characterActionCompleted(long characterID, boolean errorOccured);
    
    public void characterActionDone(long characterID);
    
    public void characterActionStarted(long characterID);
    
    public void characterMailCompleted(long characterID, int newMessages);
    
    public void characterMailStarted(long characterID);
    
}

/**
 * This base holds the host activity and one filter. It starts disabled, so nothing is received
 * until setEnabled(true) registers it with that activity.
 */
static abstract class ClientContentAdapter extends EveAPIService.BroadcastAdapter {
    
    private boolean enabled = false;
    private Activity activity;
    private IntentFilter filter;
    
    public ClientContentAdapter(Activity activity, IntentFilter filter) {
        this.activity = activity;
        this.filter = filter;
    }
    
    public final boolean getEnabled() {
        return enabled;
    }
    
    public void setEnabled(boolean enabled) {
        // Acting only on a change keeps the adapter from registering twice or unregistering a
        // receiver that is not registered, which Android rejects. The flag is set after the call,
        // so a throwing call leaves the old value.
        if (this.enabled != enabled) {
            if (enabled) 
                activity.registerReceiver(this, filter);
            else
                activity.unregisterReceiver(this);
            this.enabled = enabled;
        }
    }
    
}

/**
 * This adapter mirrors the character adapter for corporations, with no mail branch.
 */
public static class CorporationContentAdapter extends Content.ClientContentAdapter implements Content.CorporationContentCallback {

    public CorporationContentAdapter(Activity hostActivity) {
        super(hostActivity, Content.corporationContentFilter);
    }

    public final void corporationActionCompleted(long corporationID, boolean errorOccured) {
        onCorporationActionCompleted(corporationID, errorOccured);
    }

    public final void corporationActionDone(long corporationID) {
        onCorporationActionDone(corporationID);
    }

    public final void corporationActionStarted(long corporationID) {
        onCorporationActionStarted(corporationID);
    }

    public final void onActionCompleted(Intent i) {
        final boolean error = i.getBooleanExtra(EveAPIService.EXTRA_ERROR, false);
        // The ID is parsed from the string extra written by reloadCorporation.
        final long corporationID = Long.parseLong(i.getStringExtra(EveAPIService.EXTRA_CORPORATION_ID));
        // Every completed broadcast fires this hook; the done hook below follows only on the last
        // step, using the same index and count defaults as the character adapter.
        onCorporationActionCompleted(corporationID, error);
        final int actionIndex = i.getIntExtra(EveAPIService.EXTRA_ACTION_INDEX, 0);
        final int actionCount = i.getIntExtra(EveAPIService.EXTRA_ACTION_COUNT, 1);
        if (actionIndex == actionCount - 1) 
            onCorporationActionDone(corporationID);
    }
    
    public final void onActionStarted(Intent i) {
        final long corporationID = Long.parseLong(i.getStringExtra(EveAPIService.EXTRA_CORPORATION_ID));
        onCorporationActionStarted(corporationID);
    }
    
    protected void onCorporationActionCompleted(long corporationID, boolean errorOccured) {};
    
    protected void onCorporationActionDone(long corporationID) {};
    
    protected void onCorporationActionStarted(long corporationID) {};
    
}

/**
 * CorporationContentAdapter implements these, and each method forwards to its protected hook.
 */
public interface CorporationContentCallback {

    public void corporationActionCompleted(long corporationID, boolean errorOccured);
    
    public void corporationActionDone(long corporationID);
    
    public void corporationActionStarted(long corporationID);
    
}

public static class EveUpdateApdater extends Content.ClientContentAdapter implements Content.EveUpdateCallback {

    public EveUpdateApdater(Activity hostActivity) {
        super(hostActivity, Content.eveContentFilter);
    }

    /**
     * Step index and count are ignored, so each completed broadcast reaches
     * onSkillsUpdateCompleted.
     */
    public final void onActionCompleted(Intent i) {
        onSkillsUpdateCompleted(i.getBooleanExtra(EveAPIService.EXTRA_ERROR, false));
    }
    
    public final void onActionStarted(Intent i) {
        onSkillsUpdateStarted();
    }
    
    protected void onSkillsUpdateCompleted(boolean errorOccured) {};
    
    protected void onSkillsUpdateStarted() {};
    
    public final void skillsUpdateCompleted(boolean errorOccured) {
        onSkillsUpdateCompleted(errorOccured);
    }

    public final void skillsUpdateStarted() {
        onSkillsUpdateStarted();
    }
    
}

/**
 * EveUpdateApdater implements these as direct triggers for its two hooks.
 */
public interface EveUpdateCallback {

    public void skillsUpdateCompleted(boolean error);
    
    public void skillsUpdateStarted();
    
}

public static class KeyUpdateAdapter extends Content.ClientContentAdapter implements Content.KeyUpdateCallback {
    
    public KeyUpdateAdapter(Activity activity) {
        super(activity, Content.keysContentFilter);
    }
    
    public final void keyUpdateCompleted(long keyID, String errorMessage) {
        onKeyUpdateCompleted(keyID, errorMessage);
    }
    
    public final void keyUpdateStarted(long keyID) {
        onKeyUpdateStarted(keyID);
    }
    
    public final void onActionCompleted(Intent i) {
        final boolean error = i.getBooleanExtra(EveAPIService.EXTRA_ERROR, false);
        // A missing key ID arrives as -1 and is passed to the hooks unchanged.
        final long keyID = i.getLongExtra(EveAPIService.EXTRA_KEY_ID, -1L);
        // The message is passed only when the error flag is set, so a null message means success.
        // A failure whose text the service omits still gets a message.
        final String errorMsg = error ? StringUtils.defaultIfBlank(i.getStringExtra(EveAPIService.EXTRA_ERROR_MESSAGE), "Update failed.") : null;
        onKeyUpdateCompleted(keyID, errorMsg);
    }
    
    public final void onActionStarted(Intent i) {
        // As on completion, a missing key ID is passed on as -1 rather than being dropped.
        final long keyID = i.getLongExtra(EveAPIService.EXTRA_KEY_ID, -1L);
        onKeyUpdateStarted(keyID);
    }
    
    protected void onKeyUpdateCompleted(long keyID, String error) {};
    
    protected void onKeyUpdateStarted(long keyID) {};
    
}

/**
 * A null errorMessage means the update succeeded, matching how KeyUpdateAdapter builds it.
 */
public interface KeyUpdateCallback {
    
    public void keyUpdateCompleted(long keyID, String errorMessage);
    
    public void keyUpdateStarted(long keyID);
    
}

public enum LogoSize {

    /**
     * Each constant's number becomes the decimal string handed to getCorporationLogo, e.g. Logo72
     * gives "72".
     */
    Logo38(38), Logo48(48), Logo72(72), Logo256(256);
    
    private int size; 
    
    private LogoSize(int size) {
        this.size = size; 
    }
    
    public final String getSize() {
        return Integer.toString(size);
    }
    
}

public enum PortraitSize {

    /**
     * Each constant's number becomes the decimal string handed to getPortrait, e.g. Image512 gives
     * "512".
     */
    Image38(38), Image48(48), Image72(72), Image512(512);
    
    private int size; 
    
    private PortraitSize(int size) {
        this.size = size;
    }
    
    public final String getSize() {
        return Integer.toString(size);
    }
    
}
}
