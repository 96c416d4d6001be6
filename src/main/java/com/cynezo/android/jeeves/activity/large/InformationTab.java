/*
 * Shows one of several information pages in a ViewFlipper, with child indexes named by the VIEW_*
 * constants. onCreateView looks up the skill, skill list, item library, server status and about
 * fragments in the activity's fragment manager and wires their listeners. Each public setDisplay
 * method switches the flipper, sets the title through TitleFragmentHelper, and most then
 * invalidate the options menu so the hosting activity re-evaluates its menu items. viewFlipper is
 * only set in onCreateView, so every setter needs the view to exist first.
 */
package com.cynezo.android.jeeves.activity.large;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cynezo.android.evanova.R;
import com.cynezo.android.eve.api.EveItem;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.fragment.AboutFragment;
import com.cynezo.android.jeeves.fragment.AbstractFragment;
import com.cynezo.android.jeeves.fragment.ItemDatabaseFragment;
import com.cynezo.android.jeeves.fragment.ServerStatusFragment;
import com.cynezo.android.jeeves.fragment.SkillFragment;
import com.cynezo.android.jeeves.fragment.SkillListFragment;
import com.cynezo.android.jeeves.fragment.TitleFragmentHelper;
import com.cynezo.android.jeeves.util.Toasts;

public final class InformationTab extends AbstractFragment {

	/**
	 * These indexes must match the order of the flipper's children in the f_evanopedia_tab layout.
	 */
	public static final int VIEW_HELP = 0;
	public static final int VIEW_SKILLS = 1;
	public static final int VIEW_ITEMS = 2;
	public static final int VIEW_SERVER = 3;
	public static final int VIEW_HOPE = 4;

	private AboutFragment fragmentAbout;
	ItemDatabaseFragment fragmentItems;
	ServerStatusFragment fragmentServer;
	private SkillListFragment fragmentSkills;
	ViewFlipper viewFlipper;

	/**
	 * Lets the hosting activity decide which menu items to enable.
	 */
	public final int getDisplayedChild() {
		return viewFlipper.getDisplayedChild();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View out = inflater.inflate(R.layout.f_evanopedia_tab, container, false);
		viewFlipper = (ViewFlipper)out.findViewById(R.id.evanopediaViewFlipper);
		final FragmentManager fMng = getActivity().getSupportFragmentManager();
		final SkillFragment fSkill = (SkillFragment) fMng.findFragmentById(R.id.fragmentSkill);
		fSkill.setSkillTitleVisible(true);
		fragmentSkills = (SkillListFragment) fMng.findFragmentById(R.id.fragmentSkills);
		// Choosing a skill in the list shows it in the skill detail fragment; returning true
		// reports the selection as handled.
		fragmentSkills.setSkillListener(new SkillListFragment.SkillListener() {

			@Override
			public boolean onSkillSelected(long skillId) {
				fSkill.setSkill(skillId);
				return true;
			}

			@Override
			public void onSkillViewChange(int newView) {}

		});
		fragmentItems = (ItemDatabaseFragment) fMng.findFragmentById(R.id.fragmentItemsLibrary);
		if (fragmentItems != null) {
			// Each level of the item browser drills down inside the same fragment: category, then
			// group, then a single item.
			fragmentItems.setListener(new ItemDatabaseFragment.ItemListener() {

				@Override
				public void onCategorySelected(int catId) {
					fragmentItems.setDisplayCategory(catId);
				}

				@Override
				public void onGroupSelected(int catId, int groupId) {
					fragmentItems.setDisplayGroup(catId, groupId);
				}

				@Override
				public void onItemSelected(int catId, int groupId, long itemId) {
					fragmentItems.setDisplayItem(itemId);
				}

			});
		}
		fragmentServer = (ServerStatusFragment) fMng.findFragmentById(R.id.fragmentServerStatus);
		if (fragmentServer != null)
			fragmentServer.setListener(new ServerStatusFragment.ServerStatusListener() {

				// Status updates only change the title and show a toast while the server page is
				// visible.
				@Override
				public void onServerStatus(int code, String message) {
					if (viewFlipper.getDisplayedChild() == VIEW_SERVER) {
						TitleFragmentHelper.setTitle(fragmentServer, code);
						Toasts.showCenterToast(getActivity(), message);
					}
				}

			});
		fragmentAbout = (AboutFragment) fMng.findFragmentById(R.id.fragmentAbout);
		return out;
	}

	public final void setDisplayHelp(String name) {
		if (null != fragmentAbout) {
			fragmentAbout.loadHelp(name);
			viewFlipper.setDisplayedChild(VIEW_HELP);
			TitleFragmentHelper.setTitle(fragmentAbout);
			invalidateOptionsMenu();
		}
	}

	/**
	 * Returns true even when there is no item fragment.
	 */
	public final boolean setDisplayItem(long itemId) {
		if (fragmentItems != null) {
			final EveItem item = fragmentItems.setDisplayItem(itemId);
			viewFlipper.setDisplayedChild(VIEW_ITEMS);
			TitleFragmentHelper.setTitle(fragmentItems, item);
			invalidateOptionsMenu();
		}
		return true;
	}

	public final void setDisplayItems() {
		if (fragmentItems != null) {
			fragmentItems.setDisplayCategories();
			viewFlipper.setDisplayedChild(VIEW_ITEMS);
			TitleFragmentHelper.setTitle(fragmentItems);
			invalidateOptionsMenu();
		}
	}

	/**
	 * noOp counts earlier presses; only certain counts change the text, e.g. 0 on the first press,
	 * 2 on the third, and other counts keep the last text. At 16, the seventeenth consecutive
	 * press, the activity is finished and 0 is returned; otherwise noOp + 1 is returned.
	 */
	public final int setDisplayNoHope(int noOp) {
		viewFlipper.setDisplayedChild(VIEW_HOPE);
		// The flipper child at VIEW_HOPE must be a TextView for this cast.
		final TextView tv = (TextView) viewFlipper.getCurrentView();
		switch(noOp) {
			case 0: tv.setText("We understand it was pretty impossible to resist.");
			break;
			case 2: tv.setText("This button really does nothing.");
			break;
			case 4: tv.setText("Stop spamming me!");
			break;
			case 6: tv.setText("Seriously.");
			break;
			case 10: tv.setText("Now is the time to let go.");
			break;
			case 14: tv.setText("BAAAAMMMM !");
			break;
			case 15: tv.setText("You've been warned...");
			break;
			case 16: Toasts.showCenterToast(getActivity(), "The Evanova application is going Kaploeei because of Red Button abuse.");
			getActivity().finish();
			return 0;
		}
		return noOp + 1;
	}

	/**
	 * Moves up one level in the item browser: from a group back to its category, from a category
	 * back to the category list. At the top level (category -1) it only resets the title and
	 * returns false so the caller falls back to normal back handling.
	 */
	public final boolean setDisplayPreviousItem() {
		boolean out = false;
		if (viewFlipper.getDisplayedChild() == VIEW_ITEMS) {
			if (fragmentItems != null) {
				if (fragmentItems.getDisplayCategory() == -1) {
					TitleFragmentHelper.setTitle(fragmentItems);
				} else if (fragmentItems.getDisplayGroup() == -1) {
					fragmentItems.setDisplayCategories();
					TitleFragmentHelper.setTitle(fragmentItems);
					out = true;
				} else {
					fragmentItems.setDisplayCategory(fragmentItems.getDisplayCategory());
					TitleFragmentHelper.setTitle(fragmentItems);
					out = true;
				}
			}
		}
		return out;
	}

	public final void setDisplayServerStatus() {
		if (fragmentServer != null) {
			viewFlipper.setDisplayedChild(VIEW_SERVER);
			TitleFragmentHelper.setTitle(fragmentServer);
			// false here contrasts with the activity's reload menu item, which passes true.
			Content.reloadServerStatus(getActivity(), false);
			invalidateOptionsMenu();
		}
	}

	public final void setDisplaySkills() {
		if (fragmentSkills != null) {
			viewFlipper.setDisplayedChild(VIEW_SKILLS);
			TitleFragmentHelper.setTitle(fragmentSkills);
			invalidateOptionsMenu();
		}
	}

}
