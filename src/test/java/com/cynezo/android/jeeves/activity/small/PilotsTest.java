/*
 * Robolectric tests of the pilot list, the single-pilot view, portrait storage, the portrait
 * gallery and TimerHandler's ticking. Most tests import the key and reach a screen by clicking a
 * dashboard button. open() checks the started intent's class before building that activity. List
 * and gallery loaders work on their own threads, so tests poll with waitFor before reading rows.
 * Dialogs are driven through the latest alert dialog: contextMenu() picks an item and confirm()
 * presses the positive button.
 */
package com.cynezo.android.jeeves.activity.small;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import com.cynezo.android.eve.api.EveAPIAccess.CharacterAccess;
import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.Preferences;
import com.cynezo.android.jeeves.content.ContentHelper;
import com.cynezo.android.jeeves.content.ContentProvider;
import com.cynezo.android.jeeves.eveapi.StartedUpdates;
import com.cynezo.android.jeeves.ui.TimerHandler;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The pilot list, the pilot's view and the pilot gallery, for the pilots of an imported key. */
@RunWith(RobolectricTestRunner.class)
public class PilotsTest extends StandInScreens {
	/**
	 * Each call builds a new dashboard. The click records the started intent on that dashboard's
	 * shadow, where open() finds it.
	 */
	private static DashboardActivity dashboard(int button) {
		final DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		dashboard.findViewById(button).performClick();
		return dashboard;
	}

	/**
	 * Sends down, move and up events 20 ms apart at height 100, with the move halfway between the
	 * two x values. Idling afterwards lets the view handle the gesture before the test reads the
	 * screen.
	 */
	private static void swipe(View view, float fromX, float toX) {
		final long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
		idle();
	}

	@Test
	public void pilotListReloadDeleteAndOpen() throws Exception {
		importKey();
		final CharacterListActivity pilots = open(dashboard(R.id.charListButton), CharacterListActivity.class);
		final ListView list = (ListView) pilots.findViewById(R.id.characterListView);
		// waitFor stops after 100 tries of 50 ms each without failing, so a list that never fills
		// fails on the assertions that follow.
		waitFor(() -> list.getChildCount() == 2);
		assertTrue(text(pilots), text(pilots).contains("Aria Tenvar|Stand-In Logistics|1,167,037.50 ISK|Minmatar Frigate 4|"));
		assertTrue(text(pilots), text(pilots).contains("Bren Kallos|Stand-In Logistics|27,347,600.00 ISK|Not Training.|"));

		shadowOf(pilots).clickMenuItem(R.id.menu_reload_pilots);
		// The toast counts both pilots of the imported key.
		assertEquals("Reloading 2 pilots. This may take a while.", ShadowToast.getTextOfLatestToast());
		// The third context item on Bren's row starts that pilot's update; run() performs it and
		// the result toast follows.
		contextMenu(list.getChildAt(1), 2);
		StartedUpdates.run();
		assertEquals("Bren Kallos has been updated.", ShadowToast.getTextOfLatestToast());

		// The fourth context item on Aria's row asks to delete her; confirm() accepts, and the
		// list shrinks to Bren alone.
		contextMenu(list.getChildAt(0), 3);
		confirm();
		waitFor(() -> list.getCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		// The row click started the pilot view; open() builds it from that intent.
		final CharacterViewActivity bren = open(pilots, CharacterViewActivity.class);
		assertTrue(text(bren).contains("Bren Kallos"));

		// deleting the last pilot on its screen closes the screen and forgets the pilot
		shadowOf(bren).clickMenuItem(R.id.menu_delete_pilot);
		confirm();
		assertTrue(bren.isFinishing());
		assertEquals(-1, Preferences.getCharacter(bren));

		// deleting the first of two shows the other
		importKey();
		// The key is imported again so both pilots exist before Aria's screen is opened.
		final CharacterViewActivity aria = Robolectric.buildActivity(CharacterViewActivity.class,
				new Intent().putExtra(AbstractCharacterActivity.EXTRA_CHAR_ID, ARIA)).setup().get();
		shadowOf(aria).clickMenuItem(R.id.menu_delete_pilot);
		confirm();
		// The same activity switches to the remaining pilot rather than finishing.
		assertEquals(BREN, aria.getCharacterId());
	}

	@Test
	public void pilotViewButtonsFollowTheKeysAccess() throws Exception {
		importKey();
		final ContentValues mask = new ContentValues();
		// The key is left with only the character-sheet and wallet-journal bits, ORed into one
		// mask.
		mask.put("mask", CharacterAccess.CharacterSheet.getAccessMask() | CharacterAccess.WalletJournal.getAccessMask());
		// The key is updated through its provider URI, keys/key/KEY, before the view is built, so
		// the view reads the reduced mask.
		org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
				.update(ContentProvider.KEYS.buildUpon().appendPath("key").appendPath("" + KEY).build(), mask, null, null);

		final CharacterViewActivity pilot = Robolectric.buildActivity(CharacterViewActivity.class,
				new Intent().putExtra(AbstractCharacterActivity.EXTRA_CHAR_ID, ARIA)).setup().get();
		final String text = text(pilot);
		assertTrue(text, text.contains("Aria Tenvar|Stand-In Logistics|"));
		assertTrue(text, text.contains("1,167,037.50 ISK") && text.contains("Clone Grade Alpha (900,000 SP)") && text.contains("95,909 SP"));
		assertTrue(text, text.contains("Minmatar Frigate 4"));
		assertTrue(pilot.findViewById(R.id.characterSkillsButton).isShown());
		assertTrue(pilot.findViewById(R.id.characterSkillsButton).isEnabled());
		assertTrue(pilot.findViewById(R.id.characterWalletButton).isEnabled());
		// Assets, market and mail are expected to be disabled, since their access bits are absent
		// from the mask.
		assertFalse(pilot.findViewById(R.id.characterAssetsButton).isEnabled());
		assertFalse(pilot.findViewById(R.id.characterMarketButton).isEnabled());
		assertFalse(pilot.findViewById(R.id.characterMailButton).isEnabled());

		pilot.findViewById(R.id.characterWalletButton).performClick();
		final Intent wallet = shadowOf(pilot).getNextStartedActivity();
		assertEquals(CharacterWalletActivity.class.getName(), wallet.getComponent().getClassName());
		// The wallet screen is started for the same pilot id.
		assertEquals(ARIA, wallet.getLongExtra(AbstractCharacterActivity.EXTRA_CHAR_ID, -1));
	}

	@Test
	public void aPortraitIsStoredAtTheWidthOfItsSize() {
		// A bare activity serves only as a context for the content resolver.
		final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		final ContentValues pilot = new ContentValues();
		pilot.put("char_name", "Aria Tenvar");
		// The pilot's character row is given a name before its portrait is stored.
		host.getContentResolver().update(ContentUris.withAppendedId(ContentProvider.CHARACTER, ARIA), pilot, null, null);
		// a portrait 100 wide and 72 high is kept at the size 72
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A PNG that is 100 wide and 72 high; PNG is lossless, so the quality argument of 100 has
		// no effect.
		Bitmap.createBitmap(100, 72, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		ContentHelper.updatePortrait(host.getContentResolver(), "" + ARIA, png.toByteArray());
		// The stored portrait is read back at size Image72 and must be 72 wide.
		assertEquals(72, Content.getCharacterPortrait(host, ARIA, Content.PortraitSize.Image72).getWidth());
	}

	@Test
	public void galleryPortraitsFlingsAndBackground() throws Exception {
		importKey();
		final CharacterGalleryActivity gallery = open(dashboard(R.id.galleryCharacterButton), CharacterGalleryActivity.class);
		final Gallery portraits = (Gallery) ((android.view.ViewGroup) gallery.findViewById(R.id.fragmentGallery)).getChildAt(0);
		// Both pilots' portraits must be laid out before the gallery is checked.
		waitFor(() -> portraits.getChildCount() == 2);
		assertTrue(portraits.isShown());
		// The first portrait's bitmap is 72 wide, matching the stored size.
		assertEquals(72, ((BitmapDrawable) ((ImageView) portraits.getChildAt(0).findViewById(R.id.galleryImageView)).getDrawable()).getBitmap().getWidth());
		assertTrue(text(gallery), text(gallery).startsWith("Aria Tenvar"));

		final View background = gallery.findViewById(R.id.activityBackground);
		// A swipe from x 300 to x 20 moves to the next pilot; the opposite swipe moves back.
		swipe(background, 300, 20);
		assertTrue(text(gallery), text(gallery).startsWith("Bren Kallos"));
		swipe(background, 20, 300);
		assertTrue(text(gallery), text(gallery).startsWith("Aria Tenvar"));

		shadowOf(gallery).clickMenuItem(R.id.menu_backgroundify);
		// The dashboard background preference records the selected pilot as "portrait@" plus the
		// pilot id.
		assertEquals("portrait@" + ARIA, Preferences.getPreferences(gallery).getString("jeeves.preferences.dashboard.background", null));
		// Robolectric 4.18.1 cannot load the wallpaper service on SDK 35; the wallpaper is offered.
		shadowOf(gallery).clickMenuItem(R.id.menu_wallpaperize);
		// Only the confirmation dialog is checked, by its message text.
		assertEquals(gallery.getString(R.string.dialog_wallpaperize), ((android.widget.TextView) latestAlert().findViewById(android.R.id.message)).getText().toString());

		// opened for Aria, the gallery keeps Bren, picked since, when the user comes back to it
		final ActivityController<CharacterGalleryActivity> forAria = Robolectric.buildActivity(CharacterGalleryActivity.class,
				new Intent().putExtra(AbstractCharacterActivity.EXTRA_CHAR_ID, ARIA)).setup();
		// Moves this gallery from Aria to Bren before it is stopped.
		swipe(forAria.get().findViewById(R.id.activityBackground), 300, 20);
		// A full pause, stop, restart and resume, as when the user returns to the screen.
		forAria.pause().stop().restart().start().resume();
		assertTrue(text(forAria.get()), text(forAria.get()).startsWith("Bren Kallos"));
	}

	@Test
	public void timerTicksOnceASecondAfterAPauseAndResume() {
		// An array cell, because the anonymous class can only capture an effectively final
		// variable.
		final int[] ticks = {0};
		final TimerHandler timer = new TimerHandler() {
			@Override
			protected void onTimerUpdate() {
				ticks[0]++;
			}
		};
		timer.setStopped(false);
		timer.setStopped(true);
		// Starts, stops and starts again, so the test counts ticks after a pause and resume.
		timer.setStopped(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Three idle seconds give one tick per second plus one more, 4 in all; a tick chain left
		// from the first start would raise the count.
		assertEquals(4, ticks[0]);
	}
}
