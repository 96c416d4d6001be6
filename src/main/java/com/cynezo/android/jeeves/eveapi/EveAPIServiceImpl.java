/*
 * Runs update requests on an IntentService worker thread, one intent at a time, after dropping any
 * request identical to one that is still waiting or running. onStart checks each incoming intent
 * against the tracked list, and onHandleIntent removes it from that list when handling ends.
 * onHandleIntentImpl reads the action and its extras, then calls the matching method on the
 * delegate, with a busy notification around most calls. The delegate exists from onCreate to
 * onDestroy, and a preference listener forwards API URL changes to it.
 */
package com.cynezo.android.jeeves.eveapi;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.cynezo.android.jeeves.Preferences;
import com.cynezo.android.jeeves.util.Log;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public final class EveAPIServiceImpl extends IntentService implements EveAPIService {
    private static final String LOG = "Jeeves.API";

    /**
     * Created once per service instance and returned by every onBind, so local clients reach this
     * service through getService.
     */
    private final IBinder binder = new EveAPIServiceImpl.Binder(this);
    /**
     * Set in onCreate and nulled in onDestroy; the preference listener checks for null before
     * using it.
     */
    EveAPIServiceDelegate impl;

    /**
     * Holds the intents that are queued or being handled, and serves only for duplicate detection.
     */
    @SuppressWarnings("serial")
    private List intents = Collections.synchronizedList(
        new LinkedList() {
            public synchronized boolean add(Intent intent) {
                boolean rv = false;
                // Intents with no action are never queued and add returns false, so onStart passes
                // on only their start id.
                if (intent != null && intent.getAction() != null) {
                    try {
                        Iterator it = iterator();
                        while (it.hasNext()) {
                            Intent in = (Intent) it.next();
                            // Two intents match when they have the same action and equal data
                            // URIs, and their extras agree in both directions.
                            if (intent.getAction().equals(in.getAction())
                                    && matchUri(intent.getData(), in.getData())
                                    && matchExtra(in, intent)
                                    && matchExtra(intent, in)) {
                                // Returning false makes onStart pass null in place of the
                                // duplicate.
                                return false;
                            }
                        }
                        rv = true;
                        super.add(intent);
                        return true;
                    } catch (NullPointerException e) {
                        if (Log.w(LOG)) Log.w(LOG, e.getLocalizedMessage(), e);
                        // If a comparison throws NullPointerException, the intent is logged and
                        // queued anyway, and add reports true so the intent is handled.
                        rv = true;
                        super.add(intent);
                    }
                }
                return rv;
            }

            // Calls through the synchronized wrapper arrive here, and the cast routes them to the
            // duplicate check above; anything that is not an Intent throws ClassCastException.
            public synchronized boolean add(Object intent) {
                return add((Intent) intent);
            }
        });

    public EveAPIServiceImpl() {
        super("Evanova Eve API Service");
    }

    static boolean matchExtra(Intent i1, Intent i2) {
        if (i1 != null) {
            Bundle e1 = i1.getExtras();
            Bundle e2 = i2.getExtras();
            if (e1 == null) {
                return true;
            } else if (e2 == null) return false;

            Iterator i = e1.keySet().iterator();
            String k;
            while (i.hasNext()) {
                k = (String) i.next();
                if (!i2.hasExtra(k)) return false;
                Object o1 = e1.get(k);
                Object o2 = e2.get(k);
                // The same reference, including both null, passes; otherwise a single null fails
                // and equals decides.
                if (o1 != o2) {
                    if (o1 == null) return false;
                    else if (o2 == null) return false;
                    else if (!o1.equals(o2)) return false;
                }
            }
            return true;
        } else {
            return i2 == null;
        }
    }

    static boolean matchUri(Uri d1, Uri d2) {
        // A null URI matches only another null.
        return d1 == null? d2 == null: d1.equals(d2);
    }

    private void onHandleIntentImpl(Intent intent) {
        final String action = intent.getAction();
        // A blank action is logged and dropped without a busy notification.
        if (StringUtils.isBlank(action)) {
            if (Log.w(LOG)) Log.w(LOG, "onHandleIntent(): no action in Intent.");
            return;
        }

        if (action.equals(ACTION_EVE_UPDATE)) {
            NotificationHelper.setBusyOn(this, "Updating Evanova.");
            impl.onEveUpdate(intent);
            NotificationHelper.setBusyOff(this);
        } else if (action.equals(ACTION_UPDATE_SERVER_STATUS)) {
            impl.onUpdateServerStatus(intent);
        } else if (action.equals(ACTION_UPDATE_KEY)) {
            // -1 stands for a missing key ID, so the request is abandoned before any notification
            // is shown.
            final long id = intent.getLongExtra(EXTRA_KEY_ID, -1);
            if (-1 == id) {
                if (Log.w(LOG)) Log.w(LOG, "no key id in Intent.");
                return;
            }

            NotificationHelper.setBusyOn(this, "Updating API Key " + id);
            final String keyValue = intent.getStringExtra(EXTRA_KEY_VALUE);
            // A blank key value refreshes the stored key by ID; otherwise the key is imported with
            // its value and its name, if one is given.
            if (StringUtils.isBlank(keyValue)) {
                impl.onUpdateKey(intent, id);
            } else {
                final String keyName = intent.getStringExtra(EXTRA_KEY_NAME);
                impl.onImportKey(intent, id, keyValue, keyName);
            }
            NotificationHelper.setBusyOff(this);
        } else if (action.equals(ACTION_UPDATE_CHARACTERS)) {
            // The limit flag's extra name is the characterID key plus ".limit", and it defaults to
            // false.
            final boolean limited = intent.getBooleanExtra(EXTRA_CHARACTER_ID + ".limit", false);
            NotificationHelper.setBusyOn(this, "Reloading Pilots...");
            impl.onUpdateCharacters(intent, limited);
            NotificationHelper.setBusyOff(this);
        } else if (action.equals(ACTION_UPDATE_CORPORATION)) {
            final String corpID = intent.getStringExtra(EXTRA_CORPORATION_ID);
            if (StringUtils.isBlank(corpID)) {
                if (Log.w(LOG)) Log.w(LOG, "no corpID in Intent.");
                return;
            }

            NotificationHelper.setBusyOn(this, "Updating Corporation");
            impl.onUpdateCorporation(intent, corpID);
            NotificationHelper.setBusyOff(this);
        } else {
            // Every remaining action requires a character ID; an unlisted action that has one
            // still turns the busy notification on and off but calls nothing.
            final long charID = intent.getLongExtra(EXTRA_CHARACTER_ID, -1);
            if (charID == -1) {
                if (Log.w(LOG)) Log.w(LOG, "Intent " + intent.getAction() + " requires a charId");
            } else {
                NotificationHelper.setBusyOn(this, "Updating Pilot...");
                if (action.equals(ACTION_UPDATE_CHARACTER)) {
                    final boolean limited = intent.getBooleanExtra(EXTRA_CHARACTER_ID + ".limit", false);
                    impl.onUpdateCharacter(intent, charID, limited);
                } else if (action.equals(ACTION_UPDATE_MAIL)) {
                    // These four calls get the ID as a decimal string, while the character update
                    // takes the long.
                    impl.onUpdateCharacterMail(intent, Long.toString(charID));
                } else if (action.equals(ACTION_UPDATE_ORDERS)) {
                    impl.onUpdateCharacterOrders(intent, Long.toString(charID));
                } else if (action.equals(ACTION_UPDATE_TRANSACTIONS)) {
                    impl.onUpdateCharacterTransactions(intent, Long.toString(charID));
                } else if (action.equals(ACTION_UPDATE_ASSETS)) {
                    impl.onUpdateCharacterAssets(intent, Long.toString(charID));
                }
                NotificationHelper.setBusyOff(this);
            }
        }
    }

    public final IBinder onBind(Intent intent) {
        return binder;
    }

    public final void onCreate() {
        super.onCreate();
        // The delegate is created before the listener is registered, so a preference change never
        // finds it missing.
        impl = new EveAPIServiceDelegate(this);
        Preferences.getPreferences(this).registerOnSharedPreferenceChangeListener(preferencesListener);
    }

    public final void onDestroy() {
        // The listener is removed before the delegate is destroyed and nulled.
        Preferences.getPreferences(this).unregisterOnSharedPreferenceChangeListener(preferencesListener);
        impl.onDestroy();
        impl = null;
        intents.clear();
        super.onDestroy();
    }

    /**
     * A null intent here comes from a duplicate that onStart dropped, and only its start id is
     * passed on.
     */
    protected final void onHandleIntent(Intent intent) {
        try {
            if (intent != null) onHandleIntentImpl(intent);
        } catch (IllegalArgumentException e) {
            Log.e(LOG, e.getLocalizedMessage());
            if (Log.w(LOG)) Log.w(LOG, e.getLocalizedMessage(), e);
        } catch (RuntimeException e) {
            Log.e(LOG, e.getLocalizedMessage(), e);
        } finally {
            // Runs even after a failure, so an identical request can be queued again; remove(null)
            // finds nothing.
            intents.remove(intent);
        }
    }

    public final void onLowMemory() {
        // Clearing only forgets which requests are pending, so copies of them are accepted again;
        // intents already queued still run.
        intents.clear();
        super.onLowMemory();
    }

    /**
     * Duplicates are dropped here before IntentService queues them, so a repeated request costs
     * nothing; its start id still goes on, with no intent, so that the service stops after it.
     */
    public final void onStart(Intent intent, int startId) {
        super.onStart(intents.add(intent) ? intent : null, startId);
    }

    private final SharedPreferences.OnSharedPreferenceChangeListener preferencesListener =
        new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                // Reacts only to the API URL key, and sends the new URL to the delegate.
                if (impl != null && key.equals(Preferences.KEY_API_URL))
                    impl.setAPI(Preferences.getEveURL(EveAPIServiceImpl.this));
            }
        };

public static final class Binder extends android.os.Binder {
    final EveAPIServiceImpl service;
    public Binder(EveAPIServiceImpl service) {
        super();
        this.service = service;
    }

    /**
     * Returns the service typed as the EveAPIService interface.
     */
    public final EveAPIService getService() {
        return service;
    }
}
}
