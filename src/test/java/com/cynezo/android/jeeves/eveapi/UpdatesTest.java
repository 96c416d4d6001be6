/*
 * Each test starts an update the way the app does, through Content or a screen's menu, then drains
 * the service starts with StartedUpdates and asserts on provider rows read through the host's
 * ContentResolver or on completion broadcasts. The @Before method builds a bare Activity as host
 * and records every key-update completion as "keyID:error" text in keyUpdates, so a test can count
 * completions and tell a success by its ":null" ending. Some tests go around that path: one drives
 * EveActionHandler directly, one runs the service in a ServiceController with its worker looper
 * paused, and one points the API URL at a local server that answers only 503.
 */
package com.cynezo.android.jeeves.eveapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.Preferences;
import com.cynezo.android.jeeves.activity.small.SkillListActivity;
import com.cynezo.android.jeeves.activity.small.StandInScreens;
import com.cynezo.android.jeeves.content.ContentHelper;
import com.cynezo.android.jeeves.content.ContentProvider;
import com.cynezo.android.jeeves.content.EveProvider;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Update jobs, started through Content as the screens start it, run by EveAPIServiceImpl
 * against the stand-in of stubs/, and read back where the screens read it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatesTest extends StandInScreens {
	/**
	 * Ids of the pilot and corporation rows that an import of KEY is expected to write and the
	 * tests read back.
	 */
	static final long PILOT = ARIA, CORP = 98000001;

	Activity host;
	ContentResolver cr;
	/**
	 * One "keyID:error" entry per completion; a null error becomes the text "null", so success
	 * ends in ":null".
	 */
	final List<String> keyUpdates = new ArrayList<String>();

	@Before
	public void host() throws Exception {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		cr = host.getContentResolver();
		// Enabled before any test body runs, so completions sent while StartedUpdates runs the
		// service are recorded.
		new Content.KeyUpdateAdapter(host) {
			protected void onKeyUpdateCompleted(long keyID, String error) {
				keyUpdates.add(keyID + ":" + error);
			}
		}.setEnabled(true);
	}

	/**
	 * One round is enough here: it hands each started intent to the service and idles the main
	 * looper, which delivers the completion broadcast.
	 */
	private void importKey(String vCode) throws Exception {
		Content.importApiKey(host, KEY, vCode, "Main");
		StartedUpdates.run();
	}

	private String value(Uri uri, String column) {
		Cursor c = cr.query(uri, new String[] { column }, null, null, null);
		try {
			// No row gives null, which the tests use to prove a row was never written.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private double balance() {
		Cursor c = cr.query(ContentUris.withAppendedId(ContentProvider.CHARACTER, PILOT), new String[] { "balance" }, null, null, null);
		try {
			// No row gives -1, which differs from the 0 the reload test stores.
			return c.moveToFirst() ? c.getDouble(0) : -1;
		} finally {
			c.close();
		}
	}

	private String key(String column) {
		// Reads one column of the row at keys/key/KEY.
		return value(ContentProvider.KEYS.buildUpon().appendPath("key").appendPath("" + KEY).build(), column);
	}

	@Test
	public void wrongKeyIsMarkedWithTheApiMessageAndNothingElseIsStored() throws Exception {
		importKey(VCODE.replace('1', '9'));
		assertEquals(1, keyUpdates.size());
		// The error must be non-null, so the entry must not end in ":null".
		assertTrue(keyUpdates.get(0), keyUpdates.get(0).startsWith(KEY + ":") && !keyUpdates.get(0).endsWith(":null"));
		// The key row keeps the API's error code and message as text.
		assertEquals("203", key("status"));
		assertEquals("Authentication failure.", key("status_message"));
		assertEquals("-1", key("type"));
		// Neither the pilot nor the corporation row is created by a failed import.
		assertNull(value(ContentUris.withAppendedId(ContentProvider.CHARACTER, PILOT), "_id"));
		assertNull(value(ContentUris.withAppendedId(ContentProvider.CORPORATION, CORP), "_id"));

		// a failure that the service reports without a message is no success either
		host.sendBroadcast(new Intent(EveAPIService.ACTION_UPDATE_KEY).addCategory(EveAPIService.CATEGORY_ACTION_COMPLETED)
				.putExtra(EveAPIService.EXTRA_KEY_ID, KEY).putExtra(EveAPIService.EXTRA_ERROR, true));
		// Delivers the hand-sent broadcast, whose error extra is a boolean rather than a message;
		// without idling keyUpdates would still hold one entry.
		idle();
		assertEquals(2, keyUpdates.size());
		assertFalse(keyUpdates.get(1), keyUpdates.get(1).endsWith(":null"));
	}

	/**
	 * The timeout stops the test if requests to the failing server never return.
	 */
	@Test(timeout = 60000)
	public void importWhileTheApiIsDownFails() throws Exception {
		// the API answers every page 503; each of the four requests (V2, then V1) still goes out
		final AtomicInteger asked = new AtomicInteger();
		// Port 0 lets the system pick a free port on the loopback address.
		HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A length of -1 sends the 503 with no body.
		down.createContext("/", x -> { asked.incrementAndGet(); x.sendResponseHeaders(503, -1); x.close(); });
		down.start();
		// commit writes the preference at once, so the service reads the new URL when it runs.
		Preferences.getPreferences(host).edit().putString(Preferences.KEY_API_URL, "http://127.0.0.1:" + down.getAddress().getPort()).commit();
		importKey(VCODE);
		down.stop(0);
		assertEquals(4, asked.get());
		// Exactly one completion, carrying the service's error text.
		assertEquals("[" + KEY + ":Unable to retrieve legacy account.]", keyUpdates.toString());
	}

	@Test
	public void keyCheckRunAgainTellsOfThatRunOnly() throws Exception {
		// the same check of the key, first with nothing to answer it, then twice with the stand-in
		EveActionHandler none = new EveActionHandler(host, null) {};
		// Unlike none, this handler has an HTTP handler for the URL in the preferences.
		EveActionHandler api = new EveActionHandler(host, new EveHTTPHandler(host, Preferences.getEveURL(host))) {};
		UpdateKeyAction check = new UpdateKeyAction(host, KEY, VCODE, "Main");
		none.doExecute(check);
		assertFalse(check.getAuthenticated());
		api.doExecute(check, check);
		assertTrue(check.getAuthenticated());
		assertEquals(2, check.getCharacters().size());
		// and the legacy key's pilot list, the other way round
		ContentHelper.updateV1Account(cr, "" + KEY, VCODE, null);
		UpdateCharacterListAction list = new UpdateCharacterListAction(host, KEY);
		api.doExecute(list);
		assertTrue(list.getAuthenticated());
		// Here the order is reversed: a failed run after a successful one reports failure.
		none.doExecute(list);
		assertFalse(list.getAuthenticated());
	}

	@Test
	public void reloadKeyPilotsAndCorporation() throws Exception {
		importKey(VCODE);
		// each reload refills what a wipe of the stored rows left out
		Uri pilot = ContentUris.withAppendedId(ContentProvider.CHARACTER, PILOT);
		Uri corp = ContentUris.withAppendedId(ContentProvider.CORPORATION, CORP);
		android.content.ContentValues v = new android.content.ContentValues();

		// v keeps balance=0 for the second wipe as well.
		v.put("balance", 0);
		cr.update(pilot, v, null, null);
		Content.reloadCharacter(host, PILOT);
		StartedUpdates.run();
		assertEquals(1167037.5, balance(), 0.001);
		assertEquals("Minmatar", Content.getCharacter(host, PILOT).getRace());

		cr.update(pilot, v, null, null);
		Content.reloadCharacters(host);
		StartedUpdates.run();
		assertEquals(1167037.5, balance(), 0.001);

		// Cleared so that only the ticker is overwritten on the corporation row.
		v.clear();
		v.put("ticker", "X");
		cr.update(corp, v, null, null);
		Content.reloadCorporation(host, CORP);
		StartedUpdates.run();
		assertEquals("STUB", value(corp, "ticker"));

		v.clear();
		v.put("mask", 0);
		cr.update(ContentProvider.KEYS.buildUpon().appendPath("key").appendPath("" + KEY).build(), v, null, null);
		Content.reloadApiKey(host, KEY);
		StartedUpdates.run();
		assertEquals("268435455", key("mask"));
		// Only the import and reloadApiKey report key completions, and both succeed; the character
		// and corporation reloads add none.
		assertEquals("[" + KEY + ":null, " + KEY + ":null]", keyUpdates.toString());
	}

	@Test
	public void serverStatusWithMessageOfTheDay() throws Exception {
		final List<Intent> status = new ArrayList<Intent>();
		host.registerReceiver(new EveAPIService.BroadcastAdapter() {
			protected void onActionCompleted(Intent i) {
				status.add(i);
			}
		}, new android.content.IntentFilter(EveAPIService.ACTION_UPDATE_SERVER_STATUS) {{
			addCategory(EveAPIService.CATEGORY_ACTION_COMPLETED);
		}});
		java.util.TimeZone zone = java.util.TimeZone.getDefault();
		// During the run the zone is GMT+05:00, so a UTC server time read as local time lands five
		// hours early: 12:00 UTC is read as 12:00 GMT+5, which is 07:00 UTC, before minus 5 ×
		// 3600000 ms. The finally block restores the zone so later tests see the default.
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT+05:00"));
		// Taken before the run, so the 5000 ms tolerance covers the run's own duration.
		long before = System.currentTimeMillis();
		try {
			Content.reloadServerStatus(host, true);
			StartedUpdates.run();
		} finally {
			java.util.TimeZone.setDefault(zone);
		}
		Intent i = status.get(0);
		assertTrue(i.getBooleanExtra(EveAPIService.EXTRA_SERVER_STATUS, false));
		assertEquals(38102, i.getIntExtra(EveAPIService.EXTRA_SERVER_PLAYERS, 0));
		assertTrue(i.getStringExtra(EveAPIService.EXTRA_SERVER_MESSAGE).contains("Welcome to the stand-in server."));
		// the server's clock read as local time, as the app keeps EVE times, not the device's clock
		assertEquals(before - 5 * 3600000, i.getLongExtra(EveAPIService.EXTRA_SERVER_TIME, 0), 5000);
	}

	@Test
	public void serverStatusReloadedTwiceStopsTheServiceAfterTheLastStart() throws Exception {
		// the second Reload comes while the first waits; it is dropped, but its start id stops the service
		shadowOf(host.getApplication()).clearStartedServices();
		Content.reloadServerStatus(host, true);
		Content.reloadServerStatus(host, true);
		// Only created, so the worker looper exists but no start has yet reached it.
		ServiceController<EveAPIServiceImpl> service = Robolectric.buildService(EveAPIServiceImpl.class).create();
		Looper worker = ReflectionHelpers.getField(service.get(), "mServiceLooper");
		// While the looper is paused, both starts are queued and none is handled, which reproduces
		// the second start arriving while the first waits.
		shadowOf(worker).pause();
		for (int id = 1; id <= 2; id++)
			service.withIntent(shadowOf(host.getApplication()).getNextStartedService()).startCommand(0, id);
		// The duplicate request is not queued a second time.
		assertEquals(1, ((List<?>) ReflectionHelpers.getField(service.get(), "intents")).size());
		shadowOf(worker).idle();
		// stopSelf gets the last start id, 2; with id 1 the system would keep the service alive
		// for the second start.
		assertEquals(2, shadowOf((Service) service.get()).getStopSelfId());
		shadowOf(worker).unPause();
		service.destroy();
	}

	@Test
	public void skillLibraryUpdateFromTheSkillsScreen() throws Exception {
		// an old library: no skills, and an old name of a reference type, already read
		cr.delete(EveProvider.SKILLS, null, null);
		// With both tables empty, only the skills screen's reload can bring them back.
		cr.delete(EveProvider.TYPES, null, null);
		android.content.ContentValues v = new android.content.ContentValues();
		v.put("_id", 1);
		v.put("name", "Old Trading");
		cr.insert(EveProvider.TYPES, v);
		// Reads the old name once before the update, so the final check shows it was replaced.
		assertEquals("Old Trading", Content.getReferenceTypeName(host, 1));

		Activity skills = Robolectric.buildActivity(SkillListActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) skills.findViewById(R.id.skillListView);
		// settle runs six rounds with 60 ms sleeps, so the screen's loaders finish on their own
		// threads between rounds.
		settle();
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
		shadowOf(skills).clickMenuItem(R.id.menu_skills_reload);
		settle();
		assertEquals(13, list.getExpandableListAdapter().getGroupCount());
		assertEquals("Gunnery", Content.getSkill(host, 3300).getSkillName());
		// the skill bonus row of a skill is no requirement
		assertTrue(Content.getSkill(host, 3300).getRequiredSkills().isEmpty());
		// Skill 3301 lists 3300 as a requirement, with the value 1.
		assertEquals(Integer.valueOf(1), Content.getSkill(host, 3301).getRequiredSkills().get(3300L));
		// The reference types were reloaded along with the skill library.
		assertEquals("Player Trading", Content.getReferenceTypeName(host, 1));
	}
}
