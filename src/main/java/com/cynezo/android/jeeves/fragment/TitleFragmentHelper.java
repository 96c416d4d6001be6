/*
 * Keeps a shared title fragment in step with whichever content fragment is on screen, and moves
 * those fragments between their views when the title is tapped. Each public setTitle overload
 * finds the title through getTitle, which asks the hosting activity's support fragment manager for
 * R.id.fragmentTitle. It then hands off to a private overload that starts with prepareTitle and
 * fills the title, subtitle, description, image and icon from the fragment's state. The
 * onTitleClick overloads only switch the fragment's displayed child or skill mode; they do not
 * redraw the title. setTitleVisible shows or hides the title fragment in a fragment transaction.
 */
package com.cynezo.android.jeeves.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cynezo.android.evanova.R;
import com.cynezo.android.eve.api.EveItem;
import com.cynezo.android.eve.api.EveSkill;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.Content.PortraitSize;
import com.cynezo.android.jeeves.content.JeevesCharacter;
import com.cynezo.android.jeeves.content.JeevesCorporation;
import com.cynezo.android.jeeves.fragment.MailFragment.MailMessage;
import com.cynezo.android.jeeves.fragment.MailboxFragment.Mailbox;
import com.cynezo.android.jeeves.ui.FormatHelper;

public final class TitleFragmentHelper {
	private static final String LOG = "Jeeves";

	/**
	 * All members are static, so the private constructor leaves nothing to instantiate.
	 */
	private TitleFragmentHelper() {
	}

	/**
	 * Resolves the title through the fragment's activity, so a fragment that is not attached (no
	 * activity) gets null and every caller skips its update.
	 */
	private final static TitleFragment getTitle(Fragment fragment) {
		if (fragment == null)
			return null;

		return getTitle(fragment.getActivity());
	}

	/**
	 * Returns null if the activity is null or no fragment is registered under R.id.fragmentTitle;
	 * the cast assumes that id always holds a TitleFragment.
	 */
	private final static TitleFragment getTitle(FragmentActivity activity) {
		if (activity == null)
			return null;

		FragmentManager manager = activity.getSupportFragmentManager();
		return (TitleFragment) manager.findFragmentById(R.id.fragmentTitle);
	}

	/**
	 * Returns true only when the current view was one of the three known ones and was switched; an
	 * unknown child returns false and nothing changes.
	 */
	public final static boolean onTitleClick(ApiKeysFragment fragment) {
		if (fragment == null)
			return false;

		// cycles all (0) -> new (2) -> active (1) -> all (0)
		switch (fragment.getDisplayedChild()) {
		case ApiKeysFragment.VIEW_ACTIVE:
			fragment.setDisplayedChild(ApiKeysFragment.VIEW_ALL);
			break;

		case ApiKeysFragment.VIEW_ALL:
			fragment.setDisplayedChild(ApiKeysFragment.VIEW_NEW);
			break;

		case ApiKeysFragment.VIEW_NEW:
			fragment.setDisplayedChild(ApiKeysFragment.VIEW_ACTIVE);
			break;

		default:
			return false;
		}

		return true;
	}

	/**
	 * Unlike the API keys cycle, an unrecognised child falls through the switch unchanged and the
	 * method still returns true.
	 */
	public static final boolean onTitleClick(CharacterAssetsFragment fragment) {
		if (fragment == null)
			return false;

		// cycles by location (1) -> by category (2) -> by name (3)
		switch (fragment.getDisplayedChild()) {
		case CharacterAssetsFragment.VIEW_LOCATIONS:
			fragment.setDisplayedChild(CharacterAssetsFragment.VIEW_CATEGORIES);
			break;

		case CharacterAssetsFragment.VIEW_CATEGORIES:
			fragment.setDisplayedChild(CharacterAssetsFragment.VIEW_ITEMS);
			break;

		case CharacterAssetsFragment.VIEW_ITEMS:
			fragment.setDisplayedChild(CharacterAssetsFragment.VIEW_LOCATIONS);
			break;
		}

		return true;
	}

	/**
	 * Returns true for any non-null fragment, even when the displayed child was neither buy nor
	 * sell and nothing was switched.
	 */
	public static final boolean onTitleClick(CharacterOrdersFragment fragment) {
		if (fragment == null)
			return false;

		// toggles buy (1) and sell (2) orders
		switch (fragment.getDisplayedChild()) {
		case CharacterOrdersFragment.VIEW_BUY:
			fragment.setDisplayedChild(CharacterOrdersFragment.VIEW_SELL);
			break;

		case CharacterOrdersFragment.VIEW_SELL:
			fragment.setDisplayedChild(CharacterOrdersFragment.VIEW_BUY);
			break;

		default:
			break;
		}

		return true;
	}

	/**
	 * Same contract as the orders toggle: any non-null fragment returns true, whether or not a
	 * switch happened.
	 */
	public static final boolean onTitleClick(CharacterWalletFragment fragment) {
		if (fragment == null)
			return false;

		// toggles journal (1) and transactions (2)
		switch (fragment.getDisplayedChild()) {
		case CharacterWalletFragment.VIEW_JOURNAL:
			fragment.setDisplayedChild(CharacterWalletFragment.VIEW_TRANSACTIONS);
			break;

		case CharacterWalletFragment.VIEW_TRANSACTIONS:
			fragment.setDisplayedChild(CharacterWalletFragment.VIEW_JOURNAL);
			break;

		default:
			break;
		}

		return true;
	}

	/**
	 * Passes false, so a click on the notifications view goes back to mail and VIEW_ALL is left
	 * only if it is already showing.
	 */
	public static final boolean onTitleClick(MailboxListFragment fragment) {
		return onTitleClick(fragment, false);
	}

	/**
	 * The notifications flag decides whether the all-mail view is part of the cycle; an unknown
	 * child returns false.
	 */
	public final static boolean onTitleClick(MailboxListFragment fragment, boolean notifications) {
		if (fragment == null)
			return false;

		// mail (0) -> notifications (1) -> all mail (2) when enabled, otherwise back to mail
		switch (fragment.getDisplayedChild()) {
		case MailboxListFragment.VIEW_MAILBOXES:
			fragment.setDisplayedChild(MailboxListFragment.VIEW_NOTIFICATIONS);
			break;

		case MailboxListFragment.VIEW_NOTIFICATIONS:
			if (notifications)
				fragment.setDisplayedChild(MailboxListFragment.VIEW_ALL);
			else
				fragment.setDisplayedChild(MailboxListFragment.VIEW_MAILBOXES);
			break;

		case MailboxListFragment.VIEW_ALL:
			fragment.setDisplayedChild(MailboxListFragment.VIEW_MAILBOXES);
			break;

		default:
			return false;
		}

		return true;
	}

	public static final boolean onTitleClick(SkillListFragment fragment) {
		if (fragment == null)
			return false;

		// With no character loaded the skill mode is left alone and the click counts as unhandled.
		if (fragment.getCharacter() == null)
			return false;

		// cycles known (0) -> trainable (1) -> all (2)
		switch (fragment.getDisplayedSkills()) {
		case SkillListFragment.SHOW_CURRENT:
			fragment.setDisplayedSkills(SkillListFragment.SHOW_TRAINABLE);
			break;

		case SkillListFragment.SHOW_TRAINABLE:
			fragment.setDisplayedSkills(SkillListFragment.SHOW_ALL);
			break;

		case SkillListFragment.SHOW_ALL:
			fragment.setDisplayedSkills(SkillListFragment.SHOW_CURRENT);
			break;

		default:
			return false;
		}

		return true;
	}

	/**
	 * Resets the shared title so text, icon and colour from the previous screen do not linger. It
	 * returns null, and nothing is reset, when the title is missing, its view is not yet created,
	 * or it is not VISIBLE; all callers stop on that null.
	 */
	private final static TitleFragment prepareTitle(TitleFragment title) {
		if (title == null)
			return null;

		View titleView = title.getView();
		if (titleView == null)
			return null;
		if (titleView.getVisibility() != View.VISIBLE)
			return null;

		// The icon, subtitle, description and colour are cleared here, so each setTitle overload
		// only has to write the fields it uses.
		title.setTitleIconVisible(false);
		title.setSubTitleText("");
		title.setDescriptionText("");
		title.setDescriptionColor(Color.WHITE);

		return title;
	}

	/**
	 * Same as the one-argument version, but it also sets the generic title text and image from
	 * resources. Callers that want specific content overwrite these afterwards, so a later early
	 * return still leaves a sensible title.
	 */
	private final static TitleFragment prepareTitle(TitleFragment title, int textTitleResource, int imageTitleResource) {
		if (title == null)
			return null;

		title = prepareTitle(title);
		if (title == null)
			return null;

		title.setTitleText(textTitleResource);
		title.setTitleImage(imageTitleResource);

		return title;
	}

	/**
	 * The generic items title is written before the item check, so a null item shows "items" with
	 * the default image and nothing more.
	 */
	private final static void setItemTitle(TitleFragment title, Fragment fragment, EveItem item) {
		if (fragment == null)
			return;

		title = prepareTitle(title, R.string.activity_items_title, R.drawable.icon94_01_64);
		if (title == null)
			return;

		if (item == null)
			return;

		title.setTitleText(item.getName());
		title.setSubTitleText(item.getCategoryName());
		title.setDescriptionText(item.getGroupName());

		// The item image replaces the resource image only when Content returns a bitmap; otherwise
		// the generic image set by prepareTitle remains.
		Bitmap icon = Content.getItemImage(fragment.getActivity(), item.getItemID());
		if (icon != null)
			title.setTitleImage(icon);
	}

	public final static void setTitle(AboutFragment fragment) {
		setTitle(getTitle(fragment), fragment);
	}

	public final static void setTitle(ApiAccessFragment fragment, long apiKeyID) {
		setTitle(getTitle(fragment), fragment, apiKeyID);
	}

	public final static void setTitle(ApiKeysFragment fragment) {
		setTitle(getTitle(fragment), fragment);
	}

	public static void setTitle(CharacterAssetsFragment fragment) {
		setTitle(getTitle(fragment), fragment);
	}

	public static void setTitle(CharacterListFragment fragment) {
		setTitle(getTitle(fragment), fragment);
	}

	public final static void setTitle(CharacterOrdersFragment fragment) {
		setTitle(getTitle(fragment), fragment);
	}

	public final static void setTitle(CharacterWalletFragment fragment) {
		setTitle(getTitle(fragment), fragment);
	}

	public static void setTitle(CorporationListFragment fragment) {
		setTitle(getTitle(fragment), fragment);
	}

	public final static void setTitle(CorporationMainFragment fragment, JeevesCorporation corporation) {
		setTitle(getTitle(fragment), fragment, corporation);
	}

	public final static void setTitle(ItemDatabaseFragment fragment) {
		setTitle(getTitle(fragment), fragment);
	}

	public final static void setTitle(ItemDatabaseFragment fragment, EveItem item) {
		setItemTitle(getTitle(fragment), fragment, item);
	}

	public final static void setTitle(ItemFragment fragment, EveItem item) {
		setItemTitle(getTitle(fragment), fragment, item);
	}

	/**
	 * The null check has to come before fragment.getMessage() is called; the other overloads leave
	 * null handling to the private setter.
	 */
	public final static void setTitle(MailFragment fragment) {
		if (fragment == null)
			return;

		setTitle(getTitle(fragment), fragment, fragment.getMessage());
	}

	public final static void setTitle(MailFragment fragment, MailMessage message) {
		setTitle(getTitle(fragment), fragment, message);
	}

	public static final void setTitle(MailboxFragment fragment) {
		setTitle(getTitle(fragment), fragment);
	}

	public final static void setTitle(MailboxListFragment fragment) {
		setTitle(getTitle(fragment), fragment);
	}

	/**
	 * With no status given, UNKNOWN is used, which selects image level 2 below.
	 */
	public static void setTitle(ServerStatusFragment fragment) {
		setTitle(fragment, ServerStatusFragment.UNKNOWN);
	}

	/**
	 * The server button image is a level-list drawable; the level picks which state it shows. A
	 * status value outside the three cases leaves the level as it was.
	 */
	public static void setTitle(ServerStatusFragment fragment, int serverStatus) {
		if (fragment == null)
			return;

		TitleFragment title = getTitle(fragment);
		title = prepareTitle(title, R.string.activity_server_status_title, R.drawable.level_list_button_server);
		if (title == null)
			return;

		title.setSubTitleText(R.string.activity_server_status_name);

		// maps the server status to the level of the server button image
		switch (serverStatus) {
		case ServerStatusFragment.ONLINE:
			title.setTitleImageLevel(1);
			break;

		case ServerStatusFragment.OFFLINE:
			title.setTitleImageLevel(0);
			break;

		case ServerStatusFragment.UNKNOWN:
			title.setTitleImageLevel(2);
			break;
		}
	}

	public final static void setTitle(SkillFragment fragment) {
		setTitle(fragment, null);
	}

	public final static void setTitle(SkillFragment fragment, JeevesCharacter character) {
		setTitle(getTitle(fragment), fragment, character);
	}

	public static void setTitle(SkillListFragment fragment) {
		setTitle(fragment, null);
	}

	public static void setTitle(SkillListFragment fragment, JeevesCharacter character) {
		setTitle(getTitle(fragment), fragment, character);
	}

	/**
	 * Only the generic about title and image are shown; prepareTitle has already cleared the rest.
	 */
	private static void setTitle(TitleFragment title, AboutFragment fragment) {
		if (fragment == null)
			return;

		prepareTitle(title, R.string.activity_about_title, R.drawable.icon09_09_64);
	}

	/**
	 * The subtitle combines the key id and the fragment's access mask, e.g. apiKeyID 123 with mask
	 * 8 gives "Key 123 - Mask 8".
	 */
	private static void setTitle(TitleFragment title, ApiAccessFragment accessFragment, long apiKeyID) {
		if (accessFragment == null)
			return;

		title = prepareTitle(title);
		if (title == null)
			return;

		title.setTitleText(accessFragment.getAccessName());
		title.setSubTitleText("Key " + apiKeyID + " - Mask " + accessFragment.getAccessMask());
		// The description is made visible explicitly here; no other overload does this.
		title.setDescriptionTextVisible(true);

		// Access types 0, 1 and 2 share the key image and differ only in the description. Types
		// 10, 20, 21 and 22 are all shown as import keys. Any other value gets an empty
		// description and the image used for the API keys screen.
		switch (accessFragment.getAccessType()) {
		case 0:
			title.setDescriptionText("Character Key");
			title.setTitleImage(R.drawable.icon25_09_64);
			break;

		case 1:
			title.setDescriptionText("Corporation Key");
			title.setTitleImage(R.drawable.icon25_09_64);
			break;

		case 2:
			title.setDescriptionText("Account Key");
			title.setTitleImage(R.drawable.icon25_09_64);
			break;

		case 10:
		case 20:
		case 21:
		case 22:

			title.setDescriptionText("Import Key");
			title.setTitleImage(R.drawable.icon12_02_64);
			break;

		default:
			title.setDescriptionText("");
			title.setTitleImage(R.drawable.icon09_03_64);
			break;
		}
	}

	private final static void setTitle(TitleFragment title, ApiKeysFragment fragment) {
		if (fragment == null)
			return;

		title = prepareTitle(title, R.string.activity_keys, R.drawable.icon09_03_64);
		if (title == null)
			return;

		// The switch below writes an icon and subtitle for each known view; an unknown view hides
		// the icon and keeps the generic title.
		title.setDescriptionText("");

		switch (fragment.getDisplayedChild()) {
		case ApiKeysFragment.VIEW_ACTIVE:
			title.setSubTitleText("Active API keys");
			title.setTitleIconVisible(true);
			title.setTitleIcon(R.drawable.icon25_09_32);
			break;

		case ApiKeysFragment.VIEW_ALL:
			title.setTitleIconVisible(true);
			title.setTitleIcon(R.drawable.icon09_03_32);
			title.setSubTitleText("All API keys");
			break;

		case ApiKeysFragment.VIEW_NEW:
			title.setTitleIconVisible(true);
			title.setTitleIcon(R.drawable.icon12_02_32);
			title.setSubTitleText("New API keys");
			break;

		default:
			title.setTitleIconVisible(false);
			break;
		}
	}

	/**
	 * The description's wording depends on the view: the location and category views report group
	 * counts, while the by-name view reports only the item count.
	 */
	private static void setTitle(TitleFragment title, CharacterAssetsFragment assetsFragment) {
		if (assetsFragment == null)
			return;

		title = prepareTitle(title);
		if (title == null)
			return;

		// itemGroups stays 0 for the by-name view, where no group count is fetched.
		int itemGroups = 0;
		int itemCount = 0;

		itemCount = assetsFragment.getDisplayedItemCount();

		switch (assetsFragment.getDisplayedChild()) {
		case CharacterAssetsFragment.VIEW_LOCATIONS:
			// For example, 120 items spread over 7 locations gives "120 items in 7 locations".
			itemGroups = assetsFragment.getDisplayedGroupCount();

			title.setTitleIconVisible(true);
			title.setTitleIcon(R.drawable.icon07_04_64);
			title.setSubTitleText("Assets by Location");
			title.setDescriptionText(itemCount + " items in " + itemGroups + " locations");
			break;

		case CharacterAssetsFragment.VIEW_CATEGORIES:
			itemGroups = assetsFragment.getDisplayedGroupCount();

			title.setTitleIconVisible(true);
			title.setTitleIcon(R.drawable.icon18_01_64);
			title.setSubTitleText("Assets by Category");
			title.setDescriptionText(itemCount + " items in " + itemGroups + " categories");
			break;

		case CharacterAssetsFragment.VIEW_ITEMS:
			title.setTitleIconVisible(true);
			title.setTitleIcon(R.drawable.icon07_13_64);
			title.setSubTitleText("Assets by Name");
			title.setDescriptionText(itemCount + " items.");
			break;

		default:
			title.setTitleIconVisible(false);
			title.setSubTitleText(R.string.activity_char_assets_title);
			title.setDescriptionText("");
			break;
		}
	}

	/**
	 * The subtitle counts the fragment's characters, e.g. three characters give "3 Pilots.".
	 */
	private static void setTitle(TitleFragment title, CharacterListFragment fragment) {
		if (fragment == null)
			return;

		title = prepareTitle(title, R.string.activity_char_list_title, R.drawable.icon02_16_64);
		if (title == null)
			return;

		title.setSubTitleText(fragment.getCharacters().size() + " Pilots.");
	}

	/**
	 * Builds a fill summary from the displayed totals: amount filled over total, plus a whole
	 * percentage.
	 */
	private final static void setTitle(TitleFragment title, CharacterOrdersFragment ordersFragment) {
		if (ordersFragment == null)
			return;

		title = prepareTitle(title);
		if (title == null)
			return;

		int orderCount = ordersFragment.getDisplayedCount();
		float total = ordersFragment.getDisplayedTotal();
		float amount = ordersFragment.getDisplayedAmount();
		float complete = 0;

		// The guard avoids dividing by zero; complete stays 0 when there are no orders.
		if (total != 0)
			complete = amount * (100.0f / total);

		// These first values are what the default branch uses; only line2 is blanked there, so the
		// subtitle keeps this wording.
		String appendix = orderCount + " Sell Orders";
		String status = (int) complete + "%";
		// "left" is formatted from the total and "filled" from the amount, so line2 reads
		// filled/total (percent).
		String left = FormatHelper.Currency.SHORT(ordersFragment.getDisplayedTotal(), false);
		String filled = FormatHelper.Currency.SHORT(ordersFragment.getDisplayedAmount(), false);
		String line2 = filled + "/" + left + " (" + status + ")";

		switch (ordersFragment.getDisplayedChild()) {
		case CharacterOrdersFragment.VIEW_BUY:
			appendix = orderCount + " Buy Orders.";
			// A zero total replaces the fill summary with "No order.".
			line2 = 0 == total ? "No order." : line2;
			break;

		case CharacterOrdersFragment.VIEW_SELL:
			appendix = orderCount + " Sell Orders";
			line2 = 0 == total ? "No order." : line2;
			break;

		default:
			line2 = "";
			break;
		}

		title.setSubTitleText(appendix);
		title.setDescriptionText(line2);
	}

	private final static void setTitle(TitleFragment title, CharacterWalletFragment walletFragment) {
		if (walletFragment == null)
			return;

		title = prepareTitle(title);
		if (title == null)
			return;

		switch (walletFragment.getDisplayedChild()) {
		case CharacterWalletFragment.VIEW_JOURNAL:
			title.setSubTitleText(" Journal entries");
			break;

		case CharacterWalletFragment.VIEW_TRANSACTIONS:
			title.setSubTitleText(" Wallet Transactions");
			break;

		default:
			title.setSubTitleText("");
			break;
		}

		// The description shows the displayed total with its sign in colour: positive is green,
		// negative red, and zero is blank white. For example, -1500 is formatted by FormatHelper
		// and shown in red.
		double total = walletFragment.getDisplayedTotal();
		if (total == 0) {
			title.setDescriptionText("");
			title.setDescriptionColor(Color.WHITE);
		} else {
			title.setDescriptionText(FormatHelper.Currency.SHORT(total, true));

			if (total > 0) {
				title.setDescriptionColor(Color.GREEN);
			} else {
				title.setDescriptionColor(Color.RED);
			}
		}
	}

	private static void setTitle(TitleFragment title, CorporationListFragment fragment) {
		if (fragment == null)
			return;

		title = prepareTitle(title, R.string.activity_corp_list_title, R.drawable.icon07_06_64);
		if (title == null)
			return;

		title.setSubTitleText(fragment.getCorporations().size() + " Corporations.");
	}

	/**
	 * The generic app name and corporation image go in first, so a null corporation still leaves a
	 * complete title.
	 */
	private static void setTitle(TitleFragment title, CorporationMainFragment fragment, JeevesCorporation corporation) {
		if (fragment == null)
			return;

		title = prepareTitle(title, R.string.app_name, R.drawable.icon07_02_64);
		if (title == null)
			return;

		if (corporation == null)
			return;

		title.setTitleText(corporation.getName());
		// The logo, alliance name and member count come straight from the corporation object, e.g.
		// 42 members gives "42 Members.".
		title.setTitleImage(corporation.getLogo());
		title.setSubTitleText(corporation.getAllianceName());
		title.setDescriptionText(corporation.getMemberCount() + " Members.");
	}

	/**
	 * When prepareTitle declines (no view, or not visible) but a title exists, the image level is
	 * still reset to 0 before returning.
	 */
	private final static void setTitle(TitleFragment title, ItemDatabaseFragment fragment) {
		if (fragment == null)
			return;

		if (prepareTitle(title, R.string.activity_items_title, R.drawable.icon18_01_64) == null) {
			if (title != null)
				title.setTitleImageLevel(0);
			return;
		}

		// A category of -1 keeps the generic items title and image. Any other value is used
		// directly as the level of the category level-list drawable.
		int itemCategory = fragment.getDisplayCategory();
		if (itemCategory == -1)
			return;

		// The image has to be switched to the level-list drawable before its level is set, or the
		// level would apply to the generic image.
		title.setTitleImage(R.drawable.level_list_item_categories);
		title.setTitleImageLevel(itemCategory);
		title.setSubTitleText(fragment.getDisplayCategoryName());

		// A group of -1 leaves the description empty; otherwise the group name sits under the
		// category subtitle.
		if (fragment.getDisplayGroup() == -1) {
			title.setDescriptionText("");
		} else {
			title.setDescriptionText(fragment.getDisplayGroupName());
		}
	}

	private final static void setTitle(TitleFragment title, MailFragment mailFragment, MailMessage message) {
		if (mailFragment == null)
			return;

		title = prepareTitle(title);
		if (title == null)
			return;

		// With no message, the description holds placeholder text; otherwise it shows the sender
		// and the message date formatted by FormatHelper.
		if (message == null) {
			title.setSubTitleText("Unknown Message");
			title.setDescriptionText("from someone who didn't mean to talk to you.");
		} else {
			title.setSubTitleText("Sent by " + message.getSender());
			title.setDescriptionText(FormatHelper.DateTime.LONG(message.getDate(), false));
		}
	}

	private final static void setTitle(TitleFragment title, MailboxFragment mailboxFragment) {
		if (mailboxFragment == null)
			return;

		title = prepareTitle(title);
		if (title == null)
			return;

		// A null mailbox leaves the subtitle and description as prepareTitle blanked them.
		Mailbox mailbox = mailboxFragment.getMailbox();
		if (mailbox == null)
			return;

		// The subtitle tells notification mailboxes apart from mail ones; the description is the
		// mailbox's own title.
		title.setSubTitleText(mailbox.getNotifications() ? R.string.menu_show_notifications : R.string.menu_show_mail);
		title.setDescriptionText(mailbox.getTitle());
	}

	private final static void setTitle(TitleFragment title, MailboxListFragment fragment) {
		if (fragment == null)
			return;

		title = prepareTitle(title);
		if (title == null)
			return;

		// An unknown view has no case here, so the subtitle stays blank.
		switch (fragment.getDisplayedChild()) {
		case MailboxListFragment.VIEW_MAILBOXES:
			title.setSubTitleText(R.string.menu_show_mail);
			break;

		case MailboxListFragment.VIEW_NOTIFICATIONS:
			title.setSubTitleText(R.string.menu_show_notifications);
			break;

		case MailboxListFragment.VIEW_ALL:
			title.setSubTitleText(R.string.menu_show_mail_all);
			break;
		}
	}

	private final static void setTitle(TitleFragment title, SkillFragment skillFragment, JeevesCharacter character) {
		if (skillFragment == null)
			return;

		title = prepareTitle(title);
		if (title == null)
			return;

		// Without a skill, the title keeps only what prepareTitle cleared, with no group or skill
		// name.
		EveSkill skill = skillFragment.getSkill();
		if (skill == null)
			return;

		title.setSubTitleText(skill.getGroupName());
		title.setDescriptionText(skill.getSkillName());

		// A null character shows the generic skills title; otherwise the character's name and a
		// 72-pixel portrait loaded through Content are shown.
		if (character == null) {
			title.setTitleText(R.string.activity_skills_title);
			title.setTitleImage(R.drawable.icon36_15_64);
		} else {
			title.setTitleText(character.getName());
			Bitmap image = Content.getCharacterPortrait(skillFragment.getActivity(), character.getID(), PortraitSize.Image72);
			title.setTitleImage(image);
		}

	}

	private static void setTitle(TitleFragment title, SkillListFragment fragment, JeevesCharacter character) {
		if (fragment == null)
			return;

		title = prepareTitle(title, R.string.activity_skills_title, R.drawable.icon36_15_64);
		if (title == null)
			return;

		// With no character the skill mode is not shown; the generic skills title stays and the
		// icon is hidden.
		if (character == null) {
			title.setTitleIconVisible(false);
			return;
		}

		title.setTitleText(character.getName());
		title.setTitleImage(character.getPortrait());
		// The indicator icon is a level-list drawable, and levels 0, 1 and 2 below match the
		// known, trainable and all modes. An unknown mode keeps the icon but leaves the subtitle
		// blank.
		title.setTitleIcon(R.drawable.level_list_skill_info_indicator);
		title.setTitleIconVisible(true);

		switch (fragment.getDisplayedSkills()) {
		case SkillListFragment.SHOW_CURRENT:
			title.setTitleIconLevel(0);
			title.setSubTitleText("Known Skills");
			break;

		case SkillListFragment.SHOW_TRAINABLE:
			title.setTitleIconLevel(1);
			title.setSubTitleText("Trainable Skills");
			break;

		case SkillListFragment.SHOW_ALL:
			title.setTitleIconLevel(2);
			title.setSubTitleText("All Skills");
			break;

		default:
			break;
		}

	}

	/**
	 * Passes a null transaction, so the three-argument version opens and commits its own.
	 */
	public final static void setTitleVisible(FragmentActivity activity, boolean visible) {
		if (activity == null)
			return;

		setTitleVisible(activity, visible, null);
	}

	/**
	 * A null activity yields no title, so the method returns before the activity is used for its
	 * fragment manager. A transaction supplied by the caller is only added to here, and the caller
	 * has to commit it.
	 */
	public final static void setTitleVisible(FragmentActivity activity, boolean visible, FragmentTransaction transaction) {
		TitleFragment title = getTitle(activity);
		if (title == null)
			return;

		FragmentManager manager = activity.getSupportFragmentManager();
		FragmentTransaction txn = transaction == null ? manager.beginTransaction() : transaction;

		if (visible) {
			txn.show(title);
		} else {
			txn.hide(title);
		}

		// only commit a transaction opened here
		if (transaction == null) {
			txn.commit();
		}

	}
}
