/*
 * Robolectric tests of the phone's information screens. Before each test the account key is
 * imported through a fresh dashboard. Each test then opens a screen from a dashboard button and
 * checks its text, its menus, and the activities or services it starts. The open helper turns the
 * activity that the previous click started into a set-up ActivityController, then runs idle and
 * StartedUpdates.run before the test goes on. The helpers find, tap and suggest search a view
 * tree, click a list row, and query a screen's search suggestions.
 */
package com.cynezo.android.jeeves.activity.small;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.Preferences;
import com.cynezo.android.jeeves.activity.PreferencesActivity;
import com.cynezo.android.jeeves.eveapi.EveAPIService;
import com.cynezo.android.jeeves.eveapi.StartedUpdates;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Corporations, item database, server status and preferences on a phone, each opened from the
 * dashboard after the stand-in's key was imported.
 */
@RunWith(RobolectricTestRunner.class)
public class InformationScreensTest extends StandInScreens {
	/**
	 * CEO is the pilot the corporation sheet must name and start, and CORP is the ID sent as
	 * "corpID" and used for lookups and deletes.
	 */
	static final long CEO = BREN, CORP = 98000001;

	DashboardActivity dash;

	@Before
	public void importKeyOnTheDashboard() throws Exception {
		dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		Content.importApiKey(dash, KEY, VCODE, "Main");
		StartedUpdates.run();
	}

	@SuppressWarnings("unchecked")
	<A extends Activity> ActivityController<A> open(Activity from, int button) throws Exception {
		if (button != 0)
			from.findViewById(button).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		ActivityController<A> c = Robolectric.buildActivity((Class<A>) Class.forName(next.getComponent().getClassName()), next).setup();
		idle();
		StartedUpdates.run();
		return c;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	static <V extends View> V find(View v, Class<V> type) {
		if (type.isInstance(v))
			return (V) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (find(((ViewGroup) v).getChildAt(i), type) != null)
				return find(((ViewGroup) v).getChildAt(i), type);
		return null;
	}

	/**
	 * row serves as both the child index and the list position, and the two match only while the
	 * list is scrolled to its top.
	 */
	static void tap(ListView lv, int row) {
		lv.performItemClick(lv.getChildAt(row), row, lv.getItemIdAtPosition(row));
		idle();
	}

	@Test
	public void corporationListReloadsDeletesAndOpens() throws Exception {
		Activity corps = open(dash, R.id.corporationListButton).get();
		ListView lv = (ListView) corps.findViewById(R.id.corporationListView);
		// The list is looked up again inside the condition, and its count must reach the one
		// imported corporation.
		waitFor(() -> ((ListView) corps.findViewById(R.id.corporationListView)).getCount() == 1);
		assertEquals(1, lv.getCount());
		assertEquals("Stand-In Logistics (STUB)", ((TextView) lv.getChildAt(0).findViewById(R.id.characterName)).getText().toString());
		// the list's view made again, as when its fragment comes back from the back stack
		FragmentManager fm = ((CorporationListActivity) corps).getSupportFragmentManager();
		Fragment list = ((CorporationListActivity) corps).getFragment();
		fm.beginTransaction().detach(list).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(list).commit();
		fm.executePendingTransactions();
		settle();
		lv = (ListView) corps.findViewById(R.id.corporationListView);
		assertEquals(1, lv.getCount());

		// Reload must start EveAPIService with ACTION_UPDATE_CORPORATION; the started updates are
		// run before the row is tapped.
		shadowOf(corps).clickMenuItem(R.id.menu_corporations_reload);
		Intent reload = shadowOf(corps).getNextStartedService();
		assertEquals(EveAPIService.ACTION_UPDATE_CORPORATION, reload.getAction());
		StartedUpdates.run();

		tap(lv, 0);
		assertEquals(CORP, shadowOf(corps).getNextStartedActivity().getLongExtra("corpID", -1));

		// long press, the context menu's delete, then the confirmation
		lv.showContextMenuForChild(lv.getChildAt(0));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		// Menu items are matched by label, not position. After the confirmation the corporation is
		// gone from Content and the list is empty.
		for (int i = 0; i < items.getCount(); i++)
			if ("Delete".equals(items.getAdapter().getItem(i).toString()))
				tap(items, i);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(Content.getCorporation(corps, CORP));
		assertEquals(0, lv.getCount());
	}

	@Test
	public void corporationViewShowsTheSheetOpensTheCeoAndDeletes() throws Exception {
		Activity corps = open(dash, R.id.corporationListButton).get();
		tap((ListView) corps.findViewById(R.id.corporationListView), 0);
		// Opened with 0 because the row tap above already started CorporationViewActivity.
		CorporationViewActivity view = this.<CorporationViewActivity>open(corps, 0).get();

		assertEquals("Stand-In Logistics", text(view, R.id.titleHolderTitleText));
		assertEquals("2 Members.", text(view, R.id.titleHolderDescriptionText));
		assertEquals("Bren Kallos", text(view, R.id.corporationCEOText));
		assertEquals("1000 Shares - 10.0 tax rate.", text(view, R.id.corporationTaxText));
		assertNotNull(((ImageView) view.findViewById(R.id.corporationCEOImage)).getDrawable());
		WebView description = (WebView) view.findViewById(R.id.corporationDescriptionView);
		// The description is checked in the data given to loadDataWithBaseURL.
		assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("A made-up corporation"));

		view.findViewById(R.id.corporationBossSelectionBox).performClick();
		Intent ceo = shadowOf(view).getNextStartedActivity();
		assertEquals(CharacterViewActivity.class.getName(), ceo.getComponent().getClassName());
		// The CEO box starts CharacterViewActivity with the CEO's ID under the
		// "com.cynezo.android.jeeves.charId" extra.
		assertEquals(CEO, ceo.getLongExtra("com.cynezo.android.jeeves.charId", -1));

		shadowOf(view).clickMenuItem(R.id.menu_reload_corporation);
		// The reload's corporation ID extra is a string, so CORP is compared as text.
		assertEquals("" + CORP, shadowOf(view).getNextStartedService().getStringExtra(EveAPIService.EXTRA_CORPORATION_ID));
		shadowOf(view).clickMenuItem(R.id.menu_delete_corporation);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(Content.getCorporation(view, CORP));
	}

	@Test
	public void corporationGalleryFlingsAndSetsTheBackground() throws Exception {
		// Adding Zeta Works gives the gallery two corporations, so each right fling switches
		// between them and two flings return to the first.
		addZetaWorks();

		CorporationGalleryActivity gallery = this.<CorporationGalleryActivity>open(dash, R.id.galleryCorporationButton).get();
		assertTrue(gallery.getSupportFragmentManager().findFragmentById(R.id.fragmentGallery).isVisible());
		assertEquals(2, find(gallery.getWindow().getDecorView(), android.widget.Gallery.class).getCount());
		assertEquals("Stand-In Logistics", text(gallery, R.id.titleHolderTitleText));
		gallery.onFlingRight();
		assertEquals("Zeta Works", text(gallery, R.id.titleHolderTitleText));
		gallery.onFlingRight();
		assertEquals("Stand-In Logistics", text(gallery, R.id.titleHolderTitleText));

		shadowOf(gallery).clickMenuItem(R.id.menu_backgroundify);
		// The background is stored as "logo@" followed by the corporation ID.
		assertEquals("logo@" + CORP, Preferences.getPreferences(gallery).getString("jeeves.preferences.dashboard.background", null));
		shadowOf(gallery).clickMenuItem(R.id.menu_wallpaperize);
		// Wallpaperize first asks in an alert with the R.string.dialog_wallpaperize message. A
		// single tap then opens the shown corporation by its corpID.
		assertEquals(gallery.getString(R.string.dialog_wallpaperize), ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString());
		gallery.onSingleTap();
		assertEquals(CORP, shadowOf(gallery).getNextStartedActivity().getLongExtra("corpID", -1));

		// opened for one corporation, the gallery keeps the one picked since over a pause and a rotation
		ActivityController<CorporationGalleryActivity> forCorp = Robolectric.buildActivity(CorporationGalleryActivity.class,
				new Intent().putExtra("corpID", CORP)).setup();
		// After one fling away from CORP, the pick must survive a stop and restart cycle and a
		// recreate through saved state.
		forCorp.get().onFlingRight();
		forCorp.pause().stop().restart().start().resume();
		assertEquals("Zeta Works", text(forCorp.get(), R.id.titleHolderTitleText));
		assertEquals("Zeta Works", text(forCorp.recreate().get(), R.id.titleHolderTitleText));
	}

	/** The suggestions SearchManager asks for, on the authority and path of the screen's searchable. */
	Cursor suggest(Class<? extends Activity> screen, String query) throws Exception {
		int xml = dash.getPackageManager().getActivityInfo(new ComponentName(dash, screen), PackageManager.GET_META_DATA)
				.metaData.getInt("android.app.searchable");
		XmlResourceParser p = dash.getResources().getXml(xml);
		while (p.next() != XmlResourceParser.START_TAG || !"searchable".equals(p.getName()))
			;
		String ns = "http://schemas.android.com/apk/res/android";
		Uri uri = new Uri.Builder().scheme("content").authority(p.getAttributeValue(ns, "searchSuggestAuthority"))
				.appendEncodedPath(p.getAttributeValue(ns, "searchSuggestPath")).appendPath(SearchManager.SUGGEST_URI_PATH_QUERY)
				.appendPath(query).appendQueryParameter("limit", "50").build();
		Cursor c = dash.getContentResolver().query(uri, null, null, null, null);
		// moveToFirst must succeed, so the cursor comes back on its first suggestion.
		assertTrue(c.moveToFirst());
		return c;
	}

	@Test
	public void itemDatabaseBrowsesAndSearches() throws Exception {
		ActivityController<ItemDatabaseActivity> items = open(dash, R.id.itemDatabaseButton);
		// The list is found by type under the main container. Tapping the first row, Asteroid,
		// opens the level whose first row is Scordite.
		ListView lv = find(items.get().findViewById(R.id.activityMainContainer), ListView.class);
		assertEquals("Asteroid", ((TextView) lv.getChildAt(0).findViewById(R.id.itemCategoryName)).getText().toString());
		tap(lv, 0);
		assertEquals("Scordite", ((TextView) lv.getChildAt(0).findViewById(R.id.itemCategoryName)).getText().toString());
		managedCursorsOpen(items.get());
		// made again from its saved state, as after the system ended the app
		Bundle saved = new Bundle();
		items.saveInstanceState(saved);
		ListView restored = find(Robolectric.buildActivity(ItemDatabaseActivity.class).setup(saved).get().findViewById(R.id.activityMainContainer), ListView.class);
		assertEquals("Scordite", ((TextView) restored.getChildAt(0).findViewById(R.id.itemCategoryName)).getText().toString());
		// Two more taps on the first row start ItemActivity for Scordite; two back presses then
		// return the list to its top, Asteroid.
		tap(lv, 0);
		tap(lv, 0);
		assertEquals("Scordite", text(this.<ItemActivity>open(items.get(), 0).get(), R.id.titleHolderTitleText));
		items.get().onBackPressed();
		items.get().onBackPressed();
		idle();
		assertEquals("Asteroid", ((TextView) lv.getChildAt(0).findViewById(R.id.itemCategoryName)).getText().toString());

		// The suggestion's intent data is delivered as a VIEW intent through newIntent and must
		// open that item. For skills, the same kind of URI given at creation makes
		// SkillListActivity start SkillActivity for skill 3300.
		Cursor c = suggest(ItemDatabaseActivity.class, "small hybrid");
		assertEquals("Small Hybrid Turret", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		items.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)))));
		assertEquals("Small Hybrid Turret", text(this.<ItemActivity>open(items.get(), 0).get(), R.id.titleHolderTitleText));

		c = suggest(SkillListActivity.class, "gunn");
		assertEquals("Gunnery", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		Intent picked = new Intent(Intent.ACTION_VIEW, Uri.parse(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA))));
		Activity skills = Robolectric.buildActivity(SkillListActivity.class, picked).setup().get();
		assertEquals(3300, shadowOf(skills).getNextStartedActivity().getLongExtra(SkillActivity.EXTRA_SKILL_ID, -1));
	}

	@Test
	public void serverStatusShowsTheServerAndReloads() throws Exception {
		Activity status = open(dash, R.id.serverStatusButton).get();
		assertEquals("Online", text(status, R.id.serverStatusText));
		assertEquals("38102 players online", text(status, R.id.serverStatusCount));
		assertTrue(text(status, R.id.serverStatusTime).startsWith("EVE time: "));
		WebView motd = (WebView) status.findViewById(R.id.serverMessageHTML);
		// loaded as the HTML it is, where the style sheet's "#" colours start no URL fragment
		String page = shadowOf(motd).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("color: #ffa500") && page.contains("Welcome to the stand-in server."));

		// Reload must pass 9999 as EXTRA_CACHE_HINT to the started service.
		shadowOf(status).clickMenuItem(R.id.menu_server_reload);
		assertEquals(9999, shadowOf(status).getNextStartedService().getIntExtra(EveAPIService.EXTRA_CACHE_HINT, 0));
	}

	@Test
	public void preferencesWarnOfPlainHttpAndShowAPickedBackground() throws Exception {
		PreferencesActivity prefs = this.<PreferencesActivity>open(dash, R.id.settingsButton).get();
		android.preference.EditTextPreference url = (android.preference.EditTextPreference) prefs.findPreference(Preferences.KEY_API_URL);
		// A plain http URL shows a toast that mentions HTTPS. After the reset, an https URL and a
		// value with no scheme show none.
		url.setText("http://127.0.0.1:1/");
		assertTrue(ShadowToast.getTextOfLatestToast().contains("HTTPS"));
		ShadowToast.reset();
		url.setText("https://127.0.0.1:1/");
		url.setText("api.example");
		assertEquals(0, ShadowToast.shownToastCount());

		// a picture picked from the gallery becomes the dashboard's background at once
		Uri picked = Uri.parse("content://media/external/images/media/7");
		((android.preference.ListPreference) prefs.findPreference("jeeves.preferences.background")).setValue("2");
		// Choosing background value "2" starts an activity for a result. The URI returned from it
		// must become the dashboard's background, whose bitmap description must contain that URI.
		Intent chooser = shadowOf(prefs).getNextStartedActivityForResult().intent;
		shadowOf(prefs).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		idle();
		ImageView bg = (ImageView) dash.findViewById(R.id.activityBackground);
		assertTrue(shadowOf(((BitmapDrawable) bg.getDrawable()).getBitmap()).getDescription().contains(picked.toString()));
	}
}
