package com.cynezo.android.jeeves.activity.large;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.Preferences;
import com.cynezo.android.jeeves.activity.LaunchActivity;
import com.cynezo.android.jeeves.activity.large.DashboardActivity.ActivityTab;
import com.cynezo.android.jeeves.activity.small.AboutActivity;
import com.cynezo.android.jeeves.activity.small.StandInScreens;
import com.cynezo.android.jeeves.fragment.MailFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The four tabs of a large screen, each reached from the launch as the app opens them, against the
 * stand-in's account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class DashboardTabsTest extends StandInScreens {
	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void standIn() throws Exception {
		settle();
	}

	/** Starts the app as the launcher does and opens the screen its checks lead to. */
	Activity launch() throws Exception {
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Intent next = null;
		// Settles up to 50 times until the launch starts its next screen.
		for (int i = 0; next == null && i < 50; i++) {
			settle();
			next = shadowOf(app).getNextStartedActivity();
		}
		return start(next);
	}

	/** Chooses the tab on the action bar and opens the activity it starts. */
	Activity tab(Activity dashboard, ActivityTab tab) throws Exception {
		// Choosing a tab finishes the dashboard, stores that tab and starts its activity.
		dashboard.getActionBar().getTabAt(tab.ordinal()).select();
		assertTrue(dashboard.isFinishing());
		assertEquals(tab.getActivity().getName(), Preferences.getDashboardTab(app));
		return start(shadowOf(app).getNextStartedActivity());
	}

	void tap(ListView list, int position) throws Exception {
		// Clicks with a fresh row view from the adapter, as the list itself would pass.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		settle();
	}

	@Test
	public void keys() throws Exception {
		final Activity keys = tab(launch(), ActivityTab.KEYS);
		shadowOf(keys).clickMenuItem(R.id.menu_accounts_add);
		final Dialog add = ShadowDialog.getLatestDialog();
		((TextView) add.findViewById(R.id.accountsDialogUserText)).setText("1000001");
		((TextView) add.findViewById(R.id.accountsDialogKeyText)).setText(VCODE);
		((TextView) add.findViewById(R.id.accountsDialogNameText)).setText("Main");
		add.findViewById(R.id.accountAddDialogButton).performClick();
		settle();
		// the imported key's access beside the list
		assertTrue(text(keys), text(keys).contains("Main|Key 1000001 - Mask 268435455|"));
		assertTrue(text(keys).contains("Account and Market|5 / 5|"));

		// a later start reopens the chosen tab
		assertEquals(ApiKeysActivity.class, launch().getClass());
	}

	@Test
	public void pilots() throws Exception {
		Content.reloadCharacterMail(importKey(), 90000001);
		final CharacterViewActivity pilots = (CharacterViewActivity) tab(launch(), ActivityTab.PILOTS);
		String shown = text(pilots);
		assertTrue(shown, shown.contains("Aria Tenvar|Stand-In Logistics|1,167,037.50 ISK|"));
		assertTrue(shown.contains("Bren Kallos|"));
		assertTrue(shown.contains("Balance|1,167,037.50 ISK|"));

		pilots.findViewById(R.id.characterSkillsButton).performClick();
		settle();
		assertTrue(text(pilots).contains("Known Skills|"));

		// mail: the title (a double tap) turns the box list to notifications; a notification of
		// a notification box opens as a notification
		pilots.findViewById(R.id.characterMailButton).performClick();
		settle();
		assertEquals(View.GONE, pilots.findViewById(R.id.activityListContainer).getVisibility());
		pilots.fMain.onTitleClick();
		final ListView boxes = (ListView) pilots.findViewById(R.id.notificationsListView);
		int box = 0;
		// Skips empty boxes so the tap lands on the first box holding mail.
		while (((Cursor) boxes.getItemAtPosition(box)).getInt(((Cursor) boxes.getItemAtPosition(box)).getColumnIndex("total")) == 0)
			box++;
		tap(boxes, box);
		tap((ListView) pilots.findViewById(R.id.mailListView), 0);
		final MailFragment mail = (MailFragment) pilots.getSupportFragmentManager().findFragmentById(R.id.fragmentMail);
		assertEquals(400000002, mail.getMessage().getId());

		// deleting both pilots leaves neither shown nor stored
		pilots.onBackPressed();
		// Two rounds, one for each stored pilot, each confirmed before settling.
		for (int i = 0; i < 2; i++) {
			shadowOf(pilots).clickMenuItem(R.id.menu_delete_pilot);
			confirm();
			settle();
		}
		shown = text(pilots);
		assertFalse(shown, shown.contains("Bren Kallos") || shown.contains("Aria Tenvar") || shown.contains("ISK"));
		// -1 is left when no pilot remains to be selected.
		assertEquals(-1, Preferences.getCharacter(app));
	}

	@Test
	public void corporations() throws Exception {
		importKey();
		final Activity corps = tab(launch(), ActivityTab.CORPORATIONS);
		assertTrue(text(corps), text(corps).contains("Stand-In Logistics (STUB)|2 Member(s).|"));
		assertTrue(text(corps).contains("CEO|Bren Kallos|"));

		// the CEO opens the pilots tab on that pilot
		corps.findViewById(R.id.corporationBossSelectionBox).performClick();
		final Intent ceo = shadowOf(app).getNextStartedActivity();
		assertEquals(90000002, ceo.getLongExtra(CharacterViewActivity.EXTRA_CHAR_ID, -1));
		final ActivityController<CharacterViewActivity> pilots = Robolectric.buildActivity(CharacterViewActivity.class, ceo).setup();
		settle();
		assertTrue(text(pilots.get()).contains("Balance|27,347,600.00 ISK|"));
		// Aria, picked since, stays shown when the user comes back to the screen
		tap((ListView) pilots.get().findViewById(R.id.characterListView), 0);
		// Pause and resume must keep the pilot picked since, not return to the one in the intent.
		pilots.pause().resume();
		settle();
		assertTrue(text(pilots.get()), text(pilots.get()).contains("Balance|1,167,037.50 ISK|"));

		// the same on the corporations tab, opened for one corporation
		addZetaWorks();
		final ActivityController<CorporationActivity> forCorp = Robolectric.buildActivity(CorporationActivity.class,
				new Intent().putExtra(CorporationActivity.EXTRA_CORP_ID, 98000001L)).setup();
		settle();
		// Position 1 is the corporation just added.
		tap((ListView) forCorp.get().findViewById(R.id.corporationListView), 1);
		forCorp.pause().resume();
		settle();
		assertTrue(text(forCorp.get()), text(forCorp.get()).contains("Zeta Works (ZETA)|0 Member(s).|"));
	}

	@Test
	public void information() throws Exception {
		final Activity info = launch();
		assertEquals(InformationActivity.class, info.getClass());
		assertTrue(text(info).contains("Welcome"));

		info.findViewById(R.id.tabMenuButtonServerStatus).performClick();
		settle();
		assertTrue(text(info), text(info).contains("Online|"));
		// the title shows the status that arrived (level 1: open), not the unknown one (2)
		final Drawable status = ((ImageView) info.findViewById(R.id.titleHolderImage)).getDrawable();
		// Level 1 is the status that arrived; level 2 would mean the unknown status had stayed.
		assertEquals(1, status.getLevel());

		info.findViewById(R.id.tabMenuButtonItems).performClick();
		settle();
		assertTrue(text(info), text(info).contains("Ship|"));

		// the help page that the launch asks for after a failed check
		final Intent help = new Intent(app, InformationActivity.class).putExtra(AboutActivity.EXTRA_HELP, "tffo")
				.putExtra(AboutActivity.EXTRA_FIRST, false);
		assertTrue(text(start(help)).contains("The app could not start"));
	}
}
