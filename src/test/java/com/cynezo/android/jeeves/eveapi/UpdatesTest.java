package com.cynezo.android.jeeves.eveapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.cynezo.android.evanova.R;

import com.cynezo.android.eve.stub.StubHosts;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.Preferences;
import com.cynezo.android.jeeves.activity.small.SkillListActivity;
import com.cynezo.android.jeeves.content.EveProvider;
import com.cynezo.android.jeeves.content.ContentProvider;
import com.cynezo.android.jeeves.content.JeevesCharacter;
import com.cynezo.android.jeeves.content.JeevesCorporation;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every update job, started through Content as the screens start it, run by EveAPIServiceImpl
 * against the stand-in of stubs/, and read back where the screens read it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {
	static final long KEY = 1000001, PILOT = 90000001, PILOT2 = 90000002, CORP = 98000001;
	static final String VCODE = "StandInAccountKeyVerificationCode0000000000000000000000000000001";
	static int port;

	Activity host;
	ContentResolver cr;
	final List<String> keyUpdates = new ArrayList<String>();

	@BeforeClass
	public static void stub() throws Exception {
		port = StubHosts.start();
	}

	@Before
	public void started() throws Exception {
		Preferences.getPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(Preferences.KEY_API_URL, "http://127.0.0.1:" + port).commit();
		shadowOf(Looper.getMainLooper()).idle();
		// the content service that the app binds at its start
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		cr = host.getContentResolver();
		new Content.KeyUpdateAdapter(host) {
			protected void onKeyUpdateCompleted(long keyID, String error) {
				keyUpdates.add(keyID + ":" + error);
			}
		}.setEnabled(true);
	}

	/** Runs the intents started for the service as the system would, one at a time. */
	private void runServices() throws Exception {
		for (Intent i : StartedUpdates.run())
			assertEquals(EveAPIServiceImpl.class.getName(), i.getComponent().getClassName());
	}

	private void importKey(String vCode) throws Exception {
		Content.importApiKey(host, KEY, vCode, "Main");
		runServices();
	}

	private String value(Uri uri, String column) {
		Cursor c = cr.query(uri, new String[] { column }, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private double balance() {
		Cursor c = cr.query(ContentUris.withAppendedId(ContentProvider.CHARACTER, PILOT), new String[] { "balance" }, null, null, null);
		try {
			return c.moveToFirst() ? c.getDouble(0) : -1;
		} finally {
			c.close();
		}
	}

	private String key(String column) {
		return value(ContentProvider.KEYS.buildUpon().appendPath("key").appendPath("" + KEY).build(), column);
	}

	@Test
	public void importKey() throws Exception {
		importKey(VCODE);
		assertEquals("[" + KEY + ":null]", keyUpdates.toString());
		assertEquals("0", key("status"));
		assertEquals("2", key("type"));
		assertEquals("Main", key("keyName"));
		assertTrue(Long.parseLong(key("paid_until")) > System.currentTimeMillis());

		JeevesCharacter c = Content.getCharacter(host, PILOT);
		assertEquals("Aria Tenvar", c.getName());
		assertEquals(1167037.50, c.getBalance(), 0.001);
		assertEquals(3, c.getTrainingQueue().size());
		assertNotNull(c.getPortrait());
		assertEquals("Bren Kallos", Content.getCharacter(host, PILOT2).getName());

		JeevesCorporation corp = Content.getCorporation(host, CORP);
		assertEquals("STUB", corp.getTicker());
		assertEquals("Bren Kallos", corp.getCeoName());
		assertNotNull(Content.getCorporationLogo(host, CORP, Content.LogoSize.Logo72));
	}

	@Test
	public void wrongKeyIsMarkedWithTheApiMessageAndNothingElseIsStored() throws Exception {
		importKey(VCODE.replace('1', '9'));
		assertEquals(1, keyUpdates.size());
		assertTrue(keyUpdates.get(0), keyUpdates.get(0).startsWith(KEY + ":") && !keyUpdates.get(0).endsWith(":null"));
		assertEquals("203", key("status"));
		assertEquals("Authentication failure.", key("status_message"));
		assertEquals("-1", key("type"));
		assertNull(value(ContentUris.withAppendedId(ContentProvider.CHARACTER, PILOT), "_id"));
		assertNull(value(ContentUris.withAppendedId(ContentProvider.CORPORATION, CORP), "_id"));
	}

	@Test
	public void reloadKeyPilotsAndCorporation() throws Exception {
		importKey(VCODE);
		// each reload refills what a wipe of the stored rows left out
		Uri pilot = ContentUris.withAppendedId(ContentProvider.CHARACTER, PILOT);
		Uri corp = ContentUris.withAppendedId(ContentProvider.CORPORATION, CORP);
		android.content.ContentValues v = new android.content.ContentValues();

		v.put("balance", 0);
		cr.update(pilot, v, null, null);
		Content.reloadCharacter(host, PILOT);
		runServices();
		assertEquals(1167037.5, balance(), 0.001);

		cr.update(pilot, v, null, null);
		Content.reloadCharacters(host);
		runServices();
		assertEquals(1167037.5, balance(), 0.001);

		v.clear();
		v.put("ticker", "X");
		cr.update(corp, v, null, null);
		Content.reloadCorporation(host, CORP);
		runServices();
		assertEquals("STUB", value(corp, "ticker"));

		v.clear();
		v.put("mask", 0);
		cr.update(ContentProvider.KEYS.buildUpon().appendPath("key").appendPath("" + KEY).build(), v, null, null);
		Content.reloadApiKey(host, KEY);
		runServices();
		assertEquals("268435455", key("mask"));
		assertEquals("[" + KEY + ":null, " + KEY + ":null]", keyUpdates.toString());
	}

	@Test
	public void reloadTransactions() throws Exception {
		importKey(VCODE);
		Content.reloadCharacterTransactions(host, PILOT2);
		runServices();
		assertFalse(Content.getWalletTransactions(host, PILOT2).isEmpty());
	}

	@Test
	public void reloadMail() throws Exception {
		importKey(VCODE);
		Content.reloadCharacterMail(host, PILOT);
		runServices();
		Uri mail = ContentUris.withAppendedId(ContentProvider.MAIL, 300000001);
		assertEquals("Donation", value(mail, "title"));
		assertEquals("Bren Kallos", value(mail, "sender_name"));
		assertTrue(value(mail, "body").contains("250,000 ISK"));
		assertTrue(value(ContentUris.withAppendedId(ContentProvider.NOTIFICATION, 400000001), "body").contains("shipTypeID"));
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
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT+05:00"));
		long before = System.currentTimeMillis();
		try {
			Content.reloadServerStatus(host, true);
			runServices();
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
	public void skillLibraryUpdateFromTheSkillsScreen() throws Exception {
		// an old library: no skills, and an old name of a reference type, already read
		cr.delete(EveProvider.SKILLS, null, null);
		cr.delete(EveProvider.TYPES, null, null);
		android.content.ContentValues v = new android.content.ContentValues();
		v.put("_id", 1);
		v.put("name", "Old Trading");
		cr.insert(EveProvider.TYPES, v);
		assertEquals("Old Trading", Content.getReferenceTypeName(host, 1));

		Activity skills = Robolectric.buildActivity(SkillListActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) skills.findViewById(R.id.skillListView);
		StartedUpdates.settle();
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
		shadowOf(skills).clickMenuItem(R.id.menu_skills_reload);
		StartedUpdates.settle();
		assertEquals(13, list.getExpandableListAdapter().getGroupCount());
		assertEquals("Gunnery", Content.getSkill(host, 3300).getSkillName());
		assertEquals("Player Trading", Content.getReferenceTypeName(host, 1));
	}
}
