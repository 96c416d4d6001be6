/*
 * Robolectric tests of ApiKeysActivity. Each test builds the screen and drives it through menu
 * items, the add dialog, the clipboard or a scan result. It then asserts on the shown text, on a
 * toast, or on the activity started next. Where a key is added, reloaded or imported,
 * StartedUpdates.run is called before the list or toast is checked. The key ID and verification
 * code come from StandInScreens.
 */
package com.cynezo.android.jeeves.activity.small;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.eveapi.StartedUpdates;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding keys, by typing and by barcode, and the key list with its pages and key menu. */
@RunWith(RobolectricTestRunner.class)
public class ApiKeysActivityTest extends StandInScreens {
	/**
	 * Returns whichever list page the flipper shows now, so checks follow the page the menu last
	 * switched to; the cast holds only while that page is an ExpandableListView.
	 */
	private static ExpandableListView shownPage(ApiKeysActivity keys) {
		return (ExpandableListView) ((ViewFlipper) keys.findViewById(R.id.apiKeysViewFlipper)).getCurrentView();
	}

	private static void type(Dialog dialog, int field, String text) {
		((TextView) dialog.findViewById(field)).setText(text);
	}

	@Test
	public void addKeyByTyping() throws Exception {
		final DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		dashboard.findViewById(R.id.addAccountsButton).performClick();
		final ApiKeysActivity keys = open(dashboard, ApiKeysActivity.class);
		shadowOf(keys).clickMenuItem(R.id.menu_accounts_add);
		final Dialog add = ShadowDialog.getLatestDialog();
		final View addButton = add.findViewById(R.id.accountAddDialogButton);

		// The user field alone leaves the add button disabled, and a key text the dialog does not
		// accept keeps it disabled; VCODE together with a name enables it.
		type(add, R.id.accountsDialogUserText, "" + KEY);
		assertFalse(addButton.isEnabled());
		type(add, R.id.accountsDialogKeyText, "StandInAccountKey");
		assertFalse(addButton.isEnabled());
		type(add, R.id.accountsDialogKeyText, VCODE);
		type(add, R.id.accountsDialogNameText, "Main");
		assertTrue(addButton.isEnabled());
		addButton.performClick();

		StartedUpdates.run();
		waitFor(() -> text(keys).contains("1000001 - Main"));
		assertTrue(text(keys), text(keys).contains("1000001 - Main|Account key - 2 Pilot(s)|"));
	}

	@Test
	public void addDialogTakesTheKeyOnTheClipboard() {
		final ApiKeysActivity keys = Robolectric.buildActivity(ApiKeysActivity.class).setup().get();
		((ClipboardManager) keys.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("key", KEY + "\t" + VCODE));
		// The clipboard holds the key ID and the code joined by a tab; opening the add dialog must
		// split them into the two fields and enable the button with no typing.
		shadowOf(keys).clickMenuItem(R.id.menu_accounts_add);
		final Dialog add = ShadowDialog.getLatestDialog();
		assertEquals("" + KEY, ((TextView) add.findViewById(R.id.accountsDialogUserText)).getText().toString());
		assertEquals(VCODE, ((TextView) add.findViewById(R.id.accountsDialogKeyText)).getText().toString());
		assertTrue(add.findViewById(R.id.accountAddDialogButton).isEnabled());
	}

	@Test
	public void addKeyByBarcode() throws Exception {
		final ApiKeysActivity keys = Robolectric.buildActivity(ApiKeysActivity.class).setup().get();
		shadowOf(keys).clickMenuItem(R.id.menu_accounts_add_barcode);
		// The barcode item starts the ZXing SCAN action for a result; the result handed back joins
		// ID, name and code with colons, and "Scanned" must become the new key's label.
		final IntentForResult scan = shadowOf(keys).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
		shadowOf(keys).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", KEY + ":Scanned:" + VCODE));

		StartedUpdates.run();
		waitFor(() -> text(keys).contains("1000001 - Scanned"));
		assertTrue(text(keys), text(keys).contains("1000001 - Scanned|Account key - 2 Pilot(s)|"));
	}

	@Test
	public void keyListPagesReloadAccessAndDelete() throws Exception {
		importKey();
		final ApiKeysActivity keys = Robolectric.buildActivity(ApiKeysActivity.class).setup().get();
		// The first page shown holds the one imported key, the "new" page holds none, and the
		// "valid" page lists it under "Active API keys".
		waitFor(() -> shownPage(keys).getCount() == 1);
		shadowOf(keys).clickMenuItem(R.id.menu_accounts_show_new);
		assertEquals(0, shownPage(keys).getCount());
		shadowOf(keys).clickMenuItem(R.id.menu_accounts_show_valid);
		idle();
		assertTrue(text(keys), text(keys).contains("Active API keys") && text(keys).contains("1000001 - Main"));

		// Context menu positions used here: 1 reloads the key (seen in the toast), 0 opens
		// ApiAccessActivity with its access details, and 3 deletes after a confirmation.
		contextMenu(shownPage(keys).getChildAt(0), 1);
		StartedUpdates.run();
		assertEquals("API key 1000001 updated.", ShadowToast.getTextOfLatestToast());

		contextMenu(shownPage(keys).getChildAt(0), 0);
		final ApiAccessActivity details = open(keys, ApiAccessActivity.class);
		managedCursorsOpen(details);
		final String access = text(details);
		assertTrue(access, access.contains("Main|Key 1000001 - Mask 268435455|Account Key|"));
		assertTrue(access, access.contains("412 logins") && access.contains("Account and Market|5 / 5|"));

		contextMenu(shownPage(keys).getChildAt(0), 3);
		confirm();
		waitFor(() -> shownPage(keys).getCount() == 0);
		assertEquals(0, shownPage(keys).getCount());
	}

	@Test
	public void keyGroupsNeitherPileUpNorCloseTheActivitysCursors() throws Exception {
		// A corporation key is imported beside the account key, so the list has two groups.
		Content.importApiKey(importKey(), 1000002, "StandInCorporationKeyVerificationCode000000000000000000000000002", "Corp");
		StartedUpdates.run();
		final ApiKeysActivity keys = Robolectric.buildActivity(ApiKeysActivity.class).setup().get();
		final ExpandableListView list = shownPage(keys);
		waitFor(() -> list.getCount() == 2);
		// The group order is not assumed: corp is the index of the group with ID 1000002, and 1 -
		// corp is the account key's group.
		final int corp = list.getExpandableListAdapter().getGroupId(0) == 1000002 ? 0 : 1;
		// Drawing a group view again must not add managed cursors, so the count taken here must
		// equal the count taken after the redraw.
		final int managed = shadowOf(keys).getManagedCursors().size();
		// drawn again, as on a scroll
		list.getExpandableListAdapter().getGroupView(corp, false, null, list);
		assertEquals(managed, shadowOf(keys).getManagedCursors().size());

		// the account key's pilots shown and hidden, the corporation key opened
		list.expandGroup(1 - corp);
		list.collapseGroup(1 - corp);
		// After the other group is expanded and collapsed, clicking the corporation key's row must
		// start CorporationViewActivity, and the activity's managed cursors must still be open.
		list.performItemClick(list.getChildAt(corp), corp, 1000002);
		assertEquals(CorporationViewActivity.class.getName(), shadowOf(keys).getNextStartedActivity().getComponent().getClassName());
		managedCursorsOpen(keys);
	}
}
