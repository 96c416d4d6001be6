/*
 * Robolectric tests of the screens reached from one pilot's view on a phone, each opened as a user
 * would open it. Before each test the key is imported and the pilot view is started for PILOT.
 * Each click is followed by start(), which settles. Because settle() is overridden here, every
 * settle also records the updates it started in updates, so a test can check which updates a
 * screen asked for. Screens are checked through text(), which joins every visible TextView with
 * '|', so the assertions match runs of adjacent labels.
 */
package com.cynezo.android.jeeves.activity.small;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.eveapi.EveAPIService;
import com.cynezo.android.jeeves.eveapi.StartedUpdates;
import com.cynezo.android.jeeves.fragment.MailboxFragment;
import com.cynezo.android.jeeves.fragment.MailboxListFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The pilot's screens on a phone, each opened from the pilot view as the app opens it, on the pilot
 * of a key imported from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PilotScreensTest extends StandInScreens {
	/**
	 * Tests name the pilot through this alias; the key's other pilot, BREN, is not opened here.
	 */
	static final long PILOT = ARIA;
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Filled only by the settle() override below, as "action:pilotId" strings. Base start() also
	 * calls settle(), so opening any screen adds to this list.
	 */
	final List<String> updates = new ArrayList<String>();
	FragmentActivity pilot;

	@Before
	public void importedPilot() throws Exception {
		// JUnit runs the superclass @Before first, so the API URL is set before the import. The
		// import must finish before the view starts so that the pilot's rows exist.
		importKey();
		pilot = (FragmentActivity) start(new Intent(app, CharacterViewActivity.class).putExtra(
				AbstractCharacterActivity.EXTRA_CHAR_ID, PILOT));
	}

	/** Settles, keeping the updates started. */
	protected void settle() throws Exception {
		// An update without a pilot extra is recorded with -1, for example "action:-1".
		for (Intent update : StartedUpdates.settle())
			updates.add(update.getAction() + ":" + update.getLongExtra(EveAPIService.EXTRA_CHARACTER_ID, -1));
	}

	/** Clicks the view, as a user can once it shows, and opens the activity that the click starts. */
	Activity open(View view) throws Exception {
		// performClick() does not check visibility or enablement itself, so this assertion stands
		// in for what a user could actually tap.
		assertTrue(view.isShown() && view.isEnabled());
		view.performClick();
		// Takes the oldest intent the application recorded and removes it, so each click must be
		// opened before the next.
		return start(shadowOf(app).getNextStartedActivity());
	}

	/** The view of a fragment from a layout, inside the frame that wraps it. */
	View fragmentView(FragmentActivity a, int id) {
		// getChildAt(0) picks the fragment's own root view, which is the view the tests click.
		return ((ViewGroup) a.getSupportFragmentManager().findFragmentById(id).getView()).getChildAt(0);
	}

	/**
	 * Settling before reading lets the menu's reload and the updates it starts finish, so the
	 * returned text shows the state after the action.
	 */
	String menu(Activity a, int item) throws Exception {
		shadowOf(a).clickMenuItem(item);
		settle();
		return text(a);
	}

	/** Taps the row at the position of the list on show. */
	static void tap(ListView list, int position) {
		// On an ExpandableListView the position counts flat rows, group headers included, not
		// children within a group.
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
	}

	@Test
	public void skills() throws Exception {
		Activity skills = open(pilot.findViewById(R.id.characterSkillsButton));
		ExpandableListView list = (ExpandableListView) skills.findViewById(R.id.skillListView);
		assertTrue(text(skills), text(skills).contains("Known Skills|"));
		// Group 3's child count in the known-skills list, which the all-skills list must exceed.
		int known = list.getExpandableListAdapter().getChildrenCount(3);
		assertTrue(menu(skills, R.id.menu_skills_all).contains("All Skills|"));
		assertTrue(known + " known", known < list.getExpandableListAdapter().getChildrenCount(3));
		list.expandGroup(2);
		// With only group 2 expanded, flat rows 0–2 are the first three group headers, so row 3 is
		// group 2's first child.
		tap(list, 3);
		// The group is collapsed before the managed cursors are checked, so collapsing must not
		// close a cursor the activity will requery on restart.
		list.collapseGroup(2);
		managedCursorsOpen(skills);
		// The detail screen started by the earlier tap is only opened here, after the cursor
		// check.
		String skill = text(start(shadowOf(app).getNextStartedActivity()));
		assertTrue(skill, skill.contains("Electronics|") && skill.contains("SP per Hour") && skill.contains("5:|"));

		// without a pilot, as the dashboard opens it: every skill, and a skill with what it requires
		skills = start(new Intent(app, SkillListActivity.class));
		list = (ExpandableListView) skills.findViewById(R.id.skillListView);
		list.expandGroup(3);
		// With only group 3 expanded, rows 0–3 are headers and row 4 is its first child, so row 5
		// is its second child.
		tap(list, 5);
		skill = text(start(shadowOf(app).getNextStartedActivity()));
		assertTrue(skill, skill.contains("Medium Hybrid Turret|") && skill.contains("Small Hybrid Turret"));
	}

	@Test
	public void skillDetailTickBeforeItsPilot() throws Exception {
		// the pilot's skill screen started (its skill set), its pilot set only when it resumes
		ActivityController<CharacterSkillActivity> detail = Robolectric.buildActivity(CharacterSkillActivity.class, new Intent(app,
				CharacterSkillActivity.class).putExtra(CharacterSkillActivity.EXTRA_SKILL_ID, 3300L).putExtra(AbstractCharacterActivity.EXTRA_CHAR_ID, PILOT)).create().start();
		// A timer tick arrives after create() and start() but before resume() sets the pilot; it
		// must not fail.
		detail.get().getFragment().onTimerUpdate();
		// After the resume the same screen shows the pilot's training rate.
		assertTrue(text(detail.resume().visible().get()).contains("SP per Hour"));
	}

	@Test
	public void trainingQueue() throws Exception {
		// The training fragment's root view is the click target that opens the queue.
		String training = text(open(fragmentView(pilot, R.id.fragmentCharacterTraining)));
		assertTrue(training, training.contains("Minmatar Frigate (4)|"));
	}

	@Test
	public void attributesAddTheImplantOnce() throws Exception {
		String attributes = text(open(fragmentView(pilot, R.id.fragmentCharacterInfo)));
		// A base of 9 plus the implant's 3 gives 12; adding the implant twice would show 15.
		assertTrue(attributes, attributes.contains("Ocular Filter - Basic (+3)|12|(9 + 3)|"));
	}

	@Test
	public void walletNetTotalCountsPurchasesOnce() throws Exception {
		Activity wallet = open(pilot.findViewById(R.id.characterWalletButton));
		// sales 551,250 and purchases -384,212.50
		assertTrue(text(wallet), text(wallet).contains("+167K|Broker's Fee|-3,800.00 ISK|"));
		assertTrue(menu(wallet, R.id.menu_wallet_transactions).contains("Rifter|"));
	}

	@Test
	public void assets() throws Exception {
		Activity assets = open(pilot.findViewById(R.id.characterAssetsButton));
		// Opening the screen started an asset update for this pilot, as recorded by settle().
		assertTrue(updates.contains(EveAPIService.ACTION_UPDATE_ASSETS + ":" + PILOT));
		assertTrue(text(assets), text(assets).contains("8 items in 2 locations|"));
		assertTrue(menu(assets, R.id.menu_assets_categories).contains("8 items in 4 categories|Material|3 items|"));
		assertTrue(menu(assets, R.id.menu_assets_items).contains("8 items.|125mm Gatling AutoCannon I|"));

		// A view intent with data narrows the asset list; the next assertion expects one item in
		// one location.
		assets = start(new Intent(Intent.ACTION_VIEW, Uri.parse("rifT"), app, CharacterAssetsActivity.class));
		assertTrue(text(assets), text(assets).contains("1 items in 1 locations|Rens VI"));
		ExpandableListView list = (ExpandableListView) assets.findViewById(R.id.assetsByLocation);
		list.expandGroup(0);
		// With group 0 expanded, row 1 is its first child.
		tap(list, 1);
		// The started item screen carries the tapped asset's item id.
		assertEquals(587, shadowOf(app).getNextStartedActivity().getLongExtra(ItemActivity.EXTRA_ITEM_ID, -1));
	}

	@Test
	public void orders() throws Exception {
		Activity orders = open(pilot.findViewById(R.id.characterMarketButton));
		assertTrue(updates.contains(EveAPIService.ACTION_UPDATE_ORDERS + ":" + PILOT));
		assertTrue(text(orders), text(orders).contains("1 Sell Orders|27.5K/55K (50%)|Tritanium|"));
		// The menu switches the screen to the buy-order list.
		assertTrue(menu(orders, R.id.menu_orders_buy).contains("1 Buy Orders.|0/380K (0%)|Rifter|"));

		// the list last chosen comes back
		orders = open(pilot.findViewById(R.id.characterMarketButton));
		assertTrue(text(orders), text(orders).contains("1 Buy Orders.|"));
		tap((ListView) orders.findViewById(R.id.ordersBuy), 0);
		assertEquals(587, shadowOf(app).getNextStartedActivity().getLongExtra(ItemActivity.EXTRA_ITEM_ID, -1));
	}

	@Test
	public void mail() throws Exception {
		FragmentActivity mail = (FragmentActivity) open(pilot.findViewById(R.id.characterMailButton));
		MailboxFragment box = (MailboxFragment) mail.getSupportFragmentManager().findFragmentById(R.id.fragmentMailbox);
		// The box first opened is a mail box, not a notification box.
		assertFalse(box.getMailbox().getNotifications());
		assertTrue(menu(mail, R.id.menu_reload_mail).contains("Inbox|1 message(s).|"));
		tap((ListView) mail.findViewById(R.id.mailboxListView), 0);
		// Each settle lets the tapped box load its mails, and then the tapped mail load its body,
		// before the next step.
		settle();
		tap((ListView) mail.findViewById(R.id.mailListView), 0);
		settle();
		assertTrue(text(mail), text(mail).contains("Sent by Bren Kallos|"));
		// The mail body is read from the data last given to the WebView's loadDataWithBaseURL.
		assertTrue(shadowOf((WebView) mail.findViewById(R.id.characterMailboxWebView)).getLastLoadDataWithBaseURL().data.contains("250,000 ISK"));

		// a notification box loads even while the mail box of the same id shows
		box.setNotificationBox(box.getMailbox().getId(), false);
		settle();
		assertTrue(box.getMailbox().getNotifications());

		// a mail box in the combined list opens as mail, also while a finished mail update reloads the lists
		mail.onBackPressed();
		mail.onBackPressed();
		MailboxListFragment list = (MailboxListFragment) mail.getSupportFragmentManager().findFragmentById(R.id.fragmentMailboxList);
		// Child 2 of the list fragment shows the combined list that allMailboxListView holds.
		list.setDisplayedChild(2);
		// Setting the pilot reloads the lists the way a finished mail update does, before the tap
		// below.
		list.setCharacter(Content.getCharacter(mail, PILOT));
		tap((ListView) mail.findViewById(R.id.allMailboxListView), 0);
		settle();
		// Tapping a combined-list row turns the shared box back into a mail box.
		assertFalse(box.getMailbox().getNotifications());
		assertTrue(text(mail), text(mail).contains("Donation|"));
		managedCursorsOpen(mail);
	}
}
