/*
 * Carries out the Eve API service's requests. Each on... method checks its arguments with
 * Validate, picks an EveHandler for the intent, builds the matching update object and runs its
 * execute in the calling thread. getHandler chooses among a sticky cache, an API cache, a no-cache
 * handler or a delayed API cache from network state, the intent's cache hint and the caching
 * preference. The API and no-cache handlers share one HTTP handler, which onDestroy releases. Key
 * updates look up the stored key version first and send V2 keys through the import path.
 */
package com.cynezo.android.jeeves.eveapi;

import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.cynezo.android.eve.api.EveHandler;
import com.cynezo.android.jeeves.Environment;
import com.cynezo.android.jeeves.Preferences;
import com.cynezo.android.jeeves.content.ContentHelper;
import com.cynezo.android.jeeves.util.Log;

import java.util.Iterator;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

final class EveAPIServiceDelegate extends ContextWrapper {
	private static final String LOG = "Jeeves.API";
	private static final String PACKAGE = EveAPIServiceDelegate.class
			.getPackage().getName();
	private static final String EXTRA_ALL = PACKAGE + '.' + "all";

	/**
	 * Field initializers run after super(base), so the preference read here already goes through
	 * the base context.
	 */
	private EveHTTPHandler httpHandler = new EveHTTPHandler(this, Preferences.getEveURL(this));

	private EveHandler stickyCacheHandler = EveCacheHandler.newStickyCacheHandler(this);
	private EveHandler apiCacheHandler = EveCacheHandler.newAPICacheHandler(this, httpHandler);
	private EveHandler noCacheHandler = EveCacheHandler.newNoCacheHandler(this, httpHandler);

	public EveAPIServiceDelegate(Context base) {
		super(base);
	}

	private EveHandler getHandler(Intent intent) {
		// Without a network, every request is answered by the sticky cache, whatever the intent
		// asks.
		if (!Environment.isNetworkAvailable(this))
			return stickyCacheHandler;

		int cacheHint = EveAPIService.CACHE_API;
		// An explicit hint in the intent wins over the stored caching preference.
		if (intent.hasExtra(EveAPIService.EXTRA_CACHE_HINT))
			cacheHint = intent.getIntExtra(EveAPIService.EXTRA_CACHE_HINT,
					cacheHint);
		else {
			int cachingOption = Preferences.getEveCachingOption(this);
			switch (cachingOption) {
			case Preferences.CACHE_STICKY:
				cacheHint = EveAPIService.CACHE_ALWAYS;
				break;
			case Preferences.CACHE_API:
				cacheHint = EveAPIService.CACHE_API;
				break;
			case Preferences.CACHE_NONE:
				cacheHint = EveAPIService.CACHE_NEVER;
				break;
			// An unknown preference value falls back to the sticky cache, not the API cache
			// the log message names.
			default:
				if (Log.w(LOG))
					Log.w(LOG, "Invalid cache int '"
							+ cachingOption
							+ "'; using default Eve API cache.");
				cacheHint = EveAPIService.CACHE_ALWAYS;
				break;
			}
		}

		// A positive EXTRA_CACHE_EXTRA, in milliseconds, matters only for CACHE_API: it lets a
		// sticky entry stand that long past its expiry.
		long extraHint = intent.getLongExtra(
				EveAPIService.EXTRA_CACHE_EXTRA, 0);

		switch (cacheHint) {
		case EveAPIService.CACHE_NEVER:
			return noCacheHandler;
		case EveAPIService.CACHE_API:
			return (extraHint <= 0) ? apiCacheHandler
					: new DelayedAPICacheHandler(apiCacheHandler, stickyCacheHandler, extraHint);
		case EveAPIService.CACHE_ALWAYS:
			return stickyCacheHandler;
		// An unknown hint also falls back to the sticky cache.
		default:
			if (Log.w(LOG))
				Log.w(LOG, "Invalid cache int '" + cacheHint + "'; using default Eve API cache.");
			return stickyCacheHandler;
		}
	}

	/**
	 * A negative key id fails Validate with IllegalArgumentException before any handler is picked.
	 */
	private final void onUpdateKeyV1(Intent intent, long keyID) {
		Validate.isTrue(keyID >= 0, "keyID");
		new ApiKeyUpdateV1(this, getHandler(intent), keyID).execute();
	}

	/**
	 * Releases the HTTP handler shared by the API and no-cache handlers.
	 */
	final void onDestroy() {
		httpHandler.destroy();
	}

	final void onEveUpdate(Intent intent) {
		new EveUpdate(this, getHandler(intent)).execute();
	}

	/**
	 * The verification code must not be blank; keyName may be null.
	 */
	final void onImportKey(Intent intent, long keyID, String keyVCode, String keyName) {
		Validate.isTrue(keyID >= 0L, "keyID");
		Validate.isTrue(StringUtils.isNotBlank(keyVCode), "keyValue");
		new ImportKeyUpdate(this, getHandler(intent), keyID, keyVCode, keyName).execute();
	}

	final void onUpdateCharacter(Intent intent, long charID, boolean limited) {
		new CharacterUpdate(this, getHandler(intent), Long.toString(charID), limited).execute();
	}

	final void onUpdateCharacterAssets(Intent intent, String charID) {
		// Blank ids are rejected here, while ids that are not numbers fail later in
		// Long.parseLong.
		Validate.isTrue(StringUtils.isNotBlank(charID), "charID");
		new CharacterAssetsUpdate(this, getHandler(intent), charID).execute();
	}

	final void onUpdateCharacterMail(Intent intent, String charID) {
		Validate.isTrue(StringUtils.isNotBlank(charID), "charID");
		new CharacterMailboxUpdate(this, getHandler(intent), charID).execute();
	}

	final void onUpdateCharacterOrders(Intent intent, String charID) {
		Validate.isTrue(StringUtils.isNotBlank(charID), "charID");
		new CharacterOrdersUpdate(this, getHandler(intent), charID).execute();
	}

	final void onUpdateCharacterTransactions(Intent intent, String charID) {
		Validate.isTrue(StringUtils.isNotBlank(charID), "charID");
		new CharacterTransactionsUpdate(this, getHandler(intent), charID).execute();
	}

	/**
	 * Each stored character is updated in turn with a fresh handler lookup, so under CACHE_API
	 * with a positive extra a new DelayedAPICacheHandler is built for every character.
	 */
	final void onUpdateCharacters(Intent intent, boolean limited) {
		Iterator<Long> charIDs = ContentHelper.getCharacters(getContentResolver()).iterator();
		while (charIDs.hasNext()) {
			new CharacterUpdate(this, getHandler(intent), Long.toString(charIDs.next()), limited).execute();
		}

	}

	final void onUpdateCorporation(Intent intent, String corpId) {
		Validate.isTrue(StringUtils.isNotBlank(corpId), "corpId");
		new CorporationUpdate(this, getHandler(intent), corpId).execute();
	}

	final void onUpdateKey(Intent intent, long keyID) {
		Validate.isTrue(keyID >= 0, "keyID");

		// A key with no stored version is ignored without a log entry; only an unexpected enum
		// value logs a warning.
		EveAPIKeyHelper.ApiKeyVersion version = EveAPIKeyHelper.getApiKeyVersion(getContentResolver(), keyID);
		if (version != null) {
			switch (version) {
			case V1:
				onUpdateKeyV1(intent, keyID);
				break;
			case V2:
				onUpdateKeyV2(intent, keyID);
				break;
			default:
				if (Log.w(LOG))
					Log.w(LOG, "Unknown Api key id " + keyID);
			}
		}
	}

	/**
	 * A V2 key is refreshed through the import path with no key name; a blank stored code only
	 * logs a warning.
	 */
	final void onUpdateKeyV2(Intent intent, long keyID) {
		ContentResolver cr = getContentResolver();
		String keyVCode = EveAPIKeyHelper.getApiKeyV2(cr, keyID);
		if (StringUtils.isBlank(keyVCode)) {
			if (Log.w(LOG))
				Log.w(LOG, "Unknown Api V2 key id " + keyID);
		} else {
			// Hands the stored verification code to onImportKey, which validates it again and runs
			// an ImportKeyUpdate.
			onImportKey(intent, keyID, keyVCode, null);
		}
	}

	final void onUpdateServerStatus(Intent intent) {
		new ServerStatus(this, getHandler(intent)).execute();
	}

	final void setAPI(String api) {
		if (httpHandler == null)
			throw new IllegalStateException("Cannot call setAPI() before " +
					"onCreate() is called - sorry.");

		// Changes the endpoint of the shared HTTP handler, so the API and no-cache handlers both
		// use it from then on.
		httpHandler.setAPI(api);
	}
}
