/*
 * Robolectric tests of the content layer. They cover how the bound content service reaches
 * callers, the database upgrade from version 43, and the mailbox counts built from stored mail.
 * started() idles the main looper and builds an activity whose content resolver reaches the app's
 * providers. storePilot, mail and list build the rows that the updates would write, and the fixed
 * ids KEY, PILOT and CORP tie the key, character and corporation together.
 */
package com.cynezo.android.jeeves;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.cynezo.android.eve.api.EveAPIAccess.CharacterAccess;
import com.cynezo.android.eve.api.character.EveCharacter;
import com.cynezo.android.eve.api.corporation.CorporationSheet;
import com.cynezo.android.eve.api.mail.MailMessage;
import com.cynezo.android.eve.api.mail.MailingList;
import com.cynezo.android.jeeves.content.ContentHelper;
import com.cynezo.android.jeeves.content.ContentProvider;
import com.cynezo.android.jeeves.content.ContentService;
import com.cynezo.android.jeeves.content.ContentServiceImpl;

import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {
	/**
	 * KEY is the API key id and, in the upgrade test, also the legacy users row id; PILOT and CORP
	 * link the character to its corporation in every stored row.
	 */
	static final long KEY = 4242, PILOT = 90000001, CORP = 98000001;

	/** The bound content service arrives on the main looper, as after the app's start. */
	private Activity started() {
		shadowOf(Looper.getMainLooper()).idle();
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Stores a key, its pilot and corporation as the key import and the sheet updates do. */
	private static void storePilot(ContentResolver cr) {
		ContentValues v = new ContentValues();
		v.put("keyValue", "vCode");
		v.put("keyName", "Main");
		v.put("mask", CharacterAccess.CharacterSheet.getAccessMask());
		v.put("type", 0);
		// The key row is addressed by the id in its path, KEYS/key/4242.
		cr.update(ContentProvider.KEYS.buildUpon().appendPath("key").appendPath("" + KEY).build(), v, null, null);
		v.clear();
		v.put("key_id", KEY);
		v.put("char_name", "Ana Ree");
		v.put("corp_id", CORP);
		// v is reused without clearing: the character row gets key_id, char_name and corp_id, and
		// the corporation row below gets those plus corp_name.
		cr.update(ContentUris.withAppendedId(ContentProvider.CHARACTER, PILOT), v, null, null);
		v.put("corp_name", "Ree Holdings");
		cr.update(ContentUris.withAppendedId(ContentProvider.CORPORATION, CORP), v, null, null);

		EveCharacter ec = new EveCharacter();
		ec.setCharacterID(PILOT);
		ec.setCharacterName("Ana Ree");
		ec.setCorporationID(CORP);
		ec.setCorporationName("Ree Holdings");
		ec.setRace("Caldari");
		ec.setBloodLine("Deteis");
		ec.setBalance(1500.25);
		ContentHelper.updateCharacter(cr, ec, 0, 0);

		CorporationSheet cs = new CorporationSheet();
		cs.setCorporationID(CORP);
		cs.setCorporationName("Ree Holdings");
		cs.setTicker("REE");
		cs.setCeoID(PILOT);
		cs.setMemberCount(3);
		cs.setTaxRate(0.1f);
		ContentHelper.updateCorporationInfo(cr, cs, 0, 0);
	}

	@Test
	public void serviceIsHandedToWaitingThreadOnceBound() throws Exception {
		Application app = (Application) RuntimeEnvironment.getApplication();
		// getContent runs on a worker thread, which blocks until the main looper delivers the
		// binding.
		FutureTask<ContentService> call = new FutureTask<>(app::getContent);
		Thread t = new Thread(call);
		t.start();
		// Polls until the worker is parked in its wait, so the idle below hands the connection to
		// a caller that is already waiting; the test then covers the hand-over and not a service
		// bound beforehand.
		while (t.getState() != Thread.State.WAITING)
			Thread.sleep(5);
		shadowOf(Looper.getMainLooper()).idle();
		// The 10-second bound turns a missed hand-over into a TimeoutException instead of a hung
		// test.
		assertTrue(call.get(10, TimeUnit.SECONDS) instanceof ContentServiceImpl);
	}

	@Test
	public void serviceAskedForOnTheMainThreadBeforeBindingFailsAtOnce() throws Exception {
		// the main thread delivers the connection, so a wait there would never end
		final Thread main = Thread.currentThread();
		// An array so the lambda can set it. If getContent still waits after 5 seconds, the
		// watchdog records that and interrupts the main thread.
		final boolean[] hung = { false };
		Thread watchdog = new Thread(() -> {
			try {
				Thread.sleep(5000);
				hung[0] = true;
				main.interrupt();
			} catch (InterruptedException e) {
			}
		});
		watchdog.start();
		try {
			((Application) RuntimeEnvironment.getApplication()).getContent();
			// Reached only if getContent returned without throwing, which the test counts as a
			// failure.
			fail();
		} catch (IllegalStateException e) {
			// Stops the watchdog and joins it so its flag is settled before the check. A set flag
			// means the exception came only after the interrupt.
			watchdog.interrupt();
			watchdog.join();
			assertFalse("the wait was ended by the watchdog", hung[0]);
		}
	}

	@Test
	public void upgradeFromVersion43KeepsTheLegacyKeyWhoseIdAKeyHas() {
		// a version 43 database, as far as the upgrade reads it: a legacy users row and a key of the same id
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath("jeeves.db"), null);
		db.execSQL("CREATE TABLE users (_id integer primary key, username TEXT, l_api TEXT, f_api TEXT, created DATETIME,"
				+ " paid_until DATETIME, logon_count INTEGER, logon_minutes INTEGER)");
		db.execSQL("CREATE TABLE keys (_id INTEGER primary key, keyValue TEXT, keyName TEXT, mask INTEGER DEFAULT 0,"
				+ " type INTEGER DEFAULT 0, status INTEGER DEFAULT 0, status_message TEXT, expires DATETIME DEFAULT -1)");
		db.execSQL("CREATE TABLE chars (_id integer primary key, corp_id INTEGER, portrait_uri38 TEXT, portrait_uri48 TEXT, portrait_uri72 TEXT,"
				+ " portrait_uri512 TEXT)");
		db.execSQL("CREATE TABLE keyschars (char_id integer, key_id integer)");
		db.execSQL("CREATE TABLE keyscorps (corp_id integer, key_id integer)");
		db.execSQL("CREATE TABLE corps (_id integer primary key, portrait_uri38 TEXT, portrait_uri48 TEXT, portrait_uri72 TEXT,"
				+ " portrait_uri512 TEXT, logo_uri38 TEXT, logo_uri48 TEXT, logo_uri72 TEXT, logo_uri256 TEXT)");
		// f_api holds the legacy key value that the upgrade must carry over to the keys row.
		db.execSQL("INSERT INTO users (_id, username, f_api, paid_until) VALUES (" + KEY + ", '" + KEY + "', 'legacyKey', 0)");
		db.execSQL("INSERT INTO keys (_id, keyValue, keyName) VALUES (" + KEY + ", 'vCode', 'Main')");
		// Marking the file as version 43 makes the upgrade run when the query below opens the
		// database.
		db.setVersion(43);
		db.close();

		Cursor key = started().getContentResolver().query(ContentProvider.KEYS.buildUpon().appendPath("key").appendPath("" + KEY).build(),
				null, null, null, null);
		assertTrue(key.moveToFirst());
		// The key keeps its row but takes the legacy f_api value in place of its own vCode.
		assertEquals("legacyKey", key.getString(key.getColumnIndex("keyValue")));
		key.close();
	}

	/**
	 * toChars and toList are comma-separated id strings, and an empty string means no recipient of
	 * that kind.
	 */
	private static MailMessage mail(long id, long sender, String toChars, String toCorp, String toList) {
		MailMessage m = new MailMessage();
		m.setMessageID(id);
		m.setSenderID(sender);
		m.setTitle("Mail " + id);
		m.setToCharacterIDs(toChars);
		m.setToCorpOrAllianceID(toCorp);
		m.setToListID(toList);
		return m;
	}

	private static MailingList list(String name, long id) {
		MailingList l = new MailingList();
		l.setDisplayName(name);
		l.setListID(id);
		return l;
	}

	@Test
	public void mailboxesCountTheirMessages() {
		Activity a = started();
		ContentResolver cr = a.getContentResolver();
		storePilot(cr);
		// Four system lists with negative ids and one ordinary list, 145.
		ContentHelper.updateMailingLists(cr, "" + PILOT, Arrays.asList(list("Inbox", -999), list("Outbox", -998),
				list("Corporation", -997), list("Alerts", -809), list("Traders", 145)), 0, 0);
		// Mails 1 and 2 go to the pilot, mail 3 is sent by the pilot to a character and the
		// corporation, and mail 4 goes to list 145. Together they give Inbox 2, Outbox 1,
		// Corporation 1 and Traders 1.
		ContentHelper.updateMail(cr, "" + PILOT, mail(1, 5, PILOT + ",7", "", ""), 0, 0);
		ContentHelper.updateMail(cr, "" + PILOT, mail(2, 5, PILOT + "", "", ""), 0, 0);
		ContentHelper.updateMail(cr, "" + PILOT, mail(3, PILOT, "7", "" + CORP, ""), 0, 0);
		ContentHelper.updateMail(cr, "" + PILOT, mail(4, 8, "", "", "145"), 0, 0);
		// The sender name and body of mail 4 are read back through the Traders mailbox below.
		ContentHelper.updateMailBody(cr, "" + PILOT, "Bo", 4, "Market is up", 0, 0);

		// Sorted by list_id, so the names follow ascending ids. The expected string has no Alerts
		// (-809), so the query returns no row for that list here.
		Cursor boxes = cr.query(ContentUris.withAppendedId(ContentProvider.MAILBOX, PILOT), null, null, null, "list_id");
		StringBuilder counts = new StringBuilder();
		long traders = -1;
		while (boxes.moveToNext()) {
			counts.append(boxes.getString(boxes.getColumnIndex("name"))).append('=')
					.append(boxes.getInt(boxes.getColumnIndex("total"))).append(' ');
			if (boxes.getLong(boxes.getColumnIndex("list_id")) == 145)
				traders = boxes.getLong(boxes.getColumnIndex("_id"));
		}
		boxes.close();
		assertEquals("Inbox=2 Outbox=1 Corporation=1 Traders=1 ", counts.toString());
		// The character's mailbox set holds the mailbox _id found for list 145, not the list id
		// itself.
		assertTrue(Content.getCharacter(a, PILOT).getMailboxes().contains(traders));

		// Mail is filtered by that mailbox _id through the mailbox query parameter.
		Cursor box = cr.query(ContentProvider.MAIL.buildUpon().appendQueryParameter("mailbox", "" + traders).build(), null, null,
				null, "sent_date DESC");
		assertTrue(box.moveToFirst());
		assertEquals("Bo", box.getString(box.getColumnIndex("sender_name")));
		assertEquals("Market is up", box.getString(box.getColumnIndex("body")));
		box.close();
	}
}
