/*
 * A large-screen fragment that holds a character's pages (character, skills, mail, assets, orders
 * and wallet) in one ViewFlipper and keeps track of the selected character. onActivityCreated
 * registers it as listener on the child fragments, and most of their callbacks end in updateTitle.
 * updateTitle rebuilds the shared title fragment from the character and the page on screen, then
 * refreshes the options menu. A new character and timer ticks are passed down by walking the view
 * tree of the flipper's current page, so only fragments on that page are reached. viewFlipper is
 * set in onCreateView, and every method that uses it except getDisplayedChild expects the view to
 * exist already.
 */
package com.cynezo.android.jeeves.activity.large;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.content.JeevesCharacter;
import com.cynezo.android.jeeves.fragment.AbstractFragment;
import com.cynezo.android.jeeves.fragment.CharacterAssetsFragment;
import com.cynezo.android.jeeves.fragment.CharacterAttributesFragment;
import com.cynezo.android.jeeves.fragment.CharacterAware;
import com.cynezo.android.jeeves.fragment.CharacterInfoFragment;
import com.cynezo.android.jeeves.fragment.CharacterOrdersFragment;
import com.cynezo.android.jeeves.fragment.CharacterSkillFragment;
import com.cynezo.android.jeeves.fragment.CharacterTimerAware;
import com.cynezo.android.jeeves.fragment.CharacterTrainingFragment;
import com.cynezo.android.jeeves.fragment.CharacterWalletFragment;
import com.cynezo.android.jeeves.fragment.MailFragment;
import com.cynezo.android.jeeves.fragment.MailboxFragment;
import com.cynezo.android.jeeves.fragment.MailboxListFragment;
import com.cynezo.android.jeeves.fragment.SkillListFragment;
import com.cynezo.android.jeeves.fragment.TitleFragment;
import com.cynezo.android.jeeves.fragment.TitleFragmentHelper;
import com.cynezo.android.jeeves.util.Log;

public final class CharacterViewTab extends AbstractFragment implements
		CharacterAssetsFragment.AssetListener,
		CharacterAttributesFragment.AttributeListener, CharacterAware,
		CharacterInfoFragment.OnClickListener,
		CharacterOrdersFragment.MarketOrderListener, CharacterTimerAware,
		CharacterTrainingFragment.OnClickListener,
		MailboxFragment.MailListener,
		MailboxListFragment.MailboxListener, SkillListFragment.SkillListener,
		TitleFragment.OnTitleClickListener {
	
	/**
	 * These page indices go straight to ViewFlipper.setDisplayedChild, so each value selects the
	 * child at that position in the inflated layout.
	 */
	public static final int VIEW_CHARACTER = 0;

	public static final int VIEW_SKILLS = 1;

	public static final int VIEW_MAIL = 2;

	public static final int VIEW_ASSETS = 3;

	public static final int VIEW_ORDERS = 4;
	
	public static final int VIEW_WALLET = 5;

	/**
	 * The selected character, null when none is set; updateTitle, the skill callbacks and
	 * onTitleImageClick all read it.
	 */
	JeevesCharacter character;

	@Override
	public void setCharacter(JeevesCharacter character) {
		// Fragments are reached only under the flipper's current child, so pages not on screen
		// keep their old character until they are shown and set again. The fragments take no
		// null, so when the character shown goes, the pages are hidden until another is set.
		if (character != null) {
			viewFlipper.setVisibility(View.VISIBLE);
			// Only the page now shown is updated; the walk starts at its root view.
			setCharacter(character, viewFlipper.getCurrentView());
		} else if (this.character != null)
			viewFlipper.setVisibility(View.INVISIBLE);
		// The field is stored before updateTitle because the title is built from this field, not
		// from the argument.
		this.character = character;
		updateTitle();
	}

	/**
	 * Walks the view tree depth-first, asking the fragment manager for a fragment registered under
	 * each view's id, notifying it, then recursing into children so fragments nested at any depth
	 * on the page are reached.
	 */
	private void onTimerUpdate(View view) {
		Fragment fragment = getFragmentManager().findFragmentById(view.getId());
		if (fragment instanceof CharacterTimerAware)
			((CharacterTimerAware) fragment).onTimerUpdate();
		if (view instanceof ViewGroup) {
			int childCount = ((ViewGroup) view).getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = ((ViewGroup) view).getChildAt(i);
				onTimerUpdate(child);
			}
		}
	}

	/**
	 * Same depth-first walk as the timer version, handing the character to every CharacterAware
	 * fragment found under the given view.
	 */
	private void setCharacter(final JeevesCharacter character, View view) {
		Fragment fragment = getFragmentManager().findFragmentById(view.getId());
		if (fragment instanceof CharacterAware)
			((CharacterAware) fragment).setCharacter(character);
		if (view instanceof ViewGroup) {
			int childCount = ((ViewGroup) view).getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = ((ViewGroup) view).getChildAt(i);
				setCharacter(character, child);
			}
		}
	}
	
	public void setDisplayedChild(int index) {
		// The mail page hides the activity's list container with GONE, so it takes no layout
		// space; every other page shows it again.
		View listContainer = getActivity().findViewById(R.id.activityListContainer);
		
        if(index == VIEW_MAIL)
            listContainer.setVisibility(View.GONE);
        else 
        	listContainer.setVisibility(View.VISIBLE);
        
        // The title is updated after the switch because updateTitle chooses its text from the
        // displayed child.
        viewFlipper.setDisplayedChild(index);
        updateTitle();
        invalidateOptionsMenu();
	}

	/**
	 * Unlike the one-argument form, choosing the page already shown leaves visibility and title
	 * alone and only passes on a non-null character.
	 */
	public void setDisplayedChild(int index, JeevesCharacter character) {
		if (index != viewFlipper.getDisplayedChild()) {
	        View listContainer = getActivity().findViewById(R.id.activityListContainer);
            if (index == VIEW_MAIL)
                listContainer.setVisibility(View.GONE);
            else 
            	listContainer.setVisibility(View.VISIBLE);
	        viewFlipper.setDisplayedChild(index);
	        // A null character keeps whatever the fragments already hold; the title still follows
	        // the new page.
	        if (character != null)
	            setCharacter(character);
	        else
	            updateTitle();
	        invalidateOptionsMenu();
		} else if (character != null) {
			setCharacter(character);
		}
	}

	/**
	 * Forwards a sub-view index to the assets fragment; if the layout has no such fragment,
	 * nothing happens. The menu is rebuilt because its items may depend on that sub-view.
	 */
	public void setDisplayedAssets(int index) {
		CharacterAssetsFragment f = (CharacterAssetsFragment) getFragmentManager()
				.findFragmentById(R.id.fragmentCharacterAssets);
		if (f != null) {
			f.setDisplayedChild(index);
			invalidateOptionsMenu();
		}
	}
	
	/**
	 * Same forwarding as the other setDisplayed methods, here to the mailbox list.
	 */
	public void setDisplayedMail(int index) {
        MailboxListFragment f = (MailboxListFragment) getFragmentManager()
                .findFragmentById(R.id.fragmentMailboxList);
        if (f != null) {
            f.setDisplayedChild(index);
            invalidateOptionsMenu();
        }		
	}

	public void setDisplayedOrders(int index) {
		CharacterOrdersFragment f = (CharacterOrdersFragment) getFragmentManager()
				.findFragmentById(R.id.fragmentCharacterOrders);
		if (f != null) {
			f.setDisplayedChild(index);
			invalidateOptionsMenu();
		}
	}

	/**
	 * The skill list takes the index through setDisplayedSkills rather than setDisplayedChild.
	 */
	public void setDisplayedSkills(int index) {
		SkillListFragment f = (SkillListFragment) getFragmentManager()
				.findFragmentById(R.id.fragmentCharacterSkills);
		if (f != null) {
			f.setDisplayedSkills(index);
			invalidateOptionsMenu();
		}
	}
	
	public void setDisplayedWallet(int index) {
		CharacterWalletFragment f = (CharacterWalletFragment) getFragmentManager()
				.findFragmentById(R.id.fragmentCharacterWallet);
		if (f != null) {
			f.setDisplayedChild(index);
			invalidateOptionsMenu();
		}
	}
	
	/**
	 * Returns -1 before onCreateView has created the flipper.
	 */
	public int getDisplayedChild() {
		return viewFlipper == null ? -1 : viewFlipper.getDisplayedChild();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Each lookup below is optional: a missing fragment only logs a warning, gated by
		// Log.w(tag) returning whether warnings are on, and that fragment's callbacks are then
		// never wired.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		
		CharacterTrainingFragment trainingFragment = (CharacterTrainingFragment) fm
				.findFragmentById(R.id.fragmentCharacterTraining);
		if (trainingFragment == null) {
			if (Log.w("Jeeves"))
				Log.w("Jeeves", "Missing fragment fragmentCharacterTraining");
		} else {
			// The training info icon is hidden on this screen, and its clicks come back here only
			// to refresh the title.
			trainingFragment.setTrainingInfoIconVisible(false);
			trainingFragment.setOnClickListener(this);
		}

		CharacterInfoFragment infoFragment = (CharacterInfoFragment) fm
				.findFragmentById(R.id.fragmentCharacterInfo);
		if (infoFragment == null) {
			if (Log.w("Jeeves"))
				Log.w("Jeeves", "Missing fragment fragmentCharacterInfo");
		} else {
			infoFragment.setOnClickListener(this);
		}

		CharacterAttributesFragment attributesFragment = (CharacterAttributesFragment) fm
				.findFragmentById(R.id.fragmentCharacterAttributes);
		if (attributesFragment == null) {
			if (Log.w("Jeeves"))
				Log.w("Jeeves", "Missing fragment fragmentCharacterAttributes");
		} else {
			attributesFragment.setAttributeListener(this);
		}
		
		CharacterSkillFragment skillFragment = (CharacterSkillFragment) fm
				.findFragmentById(R.id.fragmentCharacterSkill);

		SkillListFragment f = (SkillListFragment) fm
				.findFragmentById(R.id.fragmentCharacterSkills);
		// The skill listener is attached only when both the list and the single-skill fragment
		// exist; a missing skill fragment logs nothing and leaves list selections unreported here.
		if (f == null) {
			if (Log.w("Jeeves"))
				Log.w("Jeeves", "Missing fragment fragmentCharacterSkills");
		} else if (skillFragment != null) {
			skillFragment.setSkillTitleVisible(true);
			f.setSkillListener(this);
		}

		TitleFragment titleFragment = (TitleFragment) fm
				.findFragmentById(R.id.fragmentTitle);
		if (titleFragment == null) {
			if (Log.w("Jeeves"))
				Log.w("Jeeves", "Missing fragment fragmentTitle");
		} else {
			// The title icon is hidden, and title clicks are routed to onTitleClick so the current
			// page can consume them.
			titleFragment.setTitleIconVisible(false);
			titleFragment.setOnTitleClickListener(this);
		}
		
		CharacterAssetsFragment assetFragment = (CharacterAssetsFragment) fm
				.findFragmentById(R.id.fragmentCharacterAssets);
		if (assetFragment == null) {
			if (Log.w("Jeeves"))
				Log.w("Jeeves", "Missing fragment fragmentCharacterAssets");
		} else {
			assetFragment.setAssetItemListener(this);
		}
		
		CharacterOrdersFragment orderFragment = (CharacterOrdersFragment) fm
				.findFragmentById(R.id.fragmentCharacterOrders);
		if (orderFragment == null) {
			if (Log.w("Jeeves"))
				Log.w("Jeeves", "Missing fragment fragmentCharacterOrders");
		} else {
			orderFragment.setMarketOrderListener(this);
		}
		
        MailboxFragment mailboxFragment = (MailboxFragment) fm
                .findFragmentById(R.id.fragmentMailbox);
        if (mailboxFragment == null) {
            if (Log.w("Jeeves"))
                Log.w("Jeeves", "Missing fragment fragmentMailbox");
        } else {
        	mailboxFragment.setMailListener(this);
        }
        
        MailboxListFragment mailboxListFragment = (MailboxListFragment) fm
                .findFragmentById(R.id.fragmentMailboxList);
        if (mailboxListFragment == null) {
            if (Log.w("Jeeves"))
                Log.w("Jeeves", "Missing fragment fragmentMailboxList");
        } else {
        	mailboxListFragment.setMailboxListener(this);
        }
	}

	@Override
	public void onAssetSelected(long assetId) {
	}

	/**
	 * These callbacks only refresh the title, because the title text depends on which sub-view or
	 * item the page now shows.
	 */
	@Override
	public void onAssetViewChanged(int position) {
		updateTitle();
	}

	@Override
	public void onAttributeSelected(String name) {
		updateTitle();
	}

	@Override
	public void onCharacterInfoClick(View view) {
		updateTitle();
	}

	@Override
	public void onMarketOrderSelected(long orderID) {
		updateTitle();
	}

	@Override
	public void onMarketViewChanged(int position) {
		updateTitle();
	}

	/**
	 * Returns false when the layout lacks the single-skill fragment, telling the list the
	 * selection was not handled. The character is passed along only when one is set.
	 */
	@Override
	public boolean onSkillSelected(long skillId) {
		CharacterSkillFragment f = (CharacterSkillFragment) getFragmentManager()
				.findFragmentById(R.id.fragmentCharacterSkill);
		if (f == null)
			return false;

		f.setSkill(skillId);
		if (character != null)
			f.setCharacter(character);
		updateTitle();
		return true;
	}

	/**
	 * Jumps from a training entry to the skills page with that skill selected. It does nothing
	 * without a character, since the page switch below needs one to pass to the fragments.
	 */
	@Override
	public void onSkillTrainingSelected(long skillId) {
		if (character == null)
			return;
		SkillListFragment f = (SkillListFragment) getFragmentManager()
				.findFragmentById(R.id.fragmentCharacterSkills);
		if (f == null)
			return;
		f.setSelectedSkill(skillId);
		setDisplayedChild(VIEW_SKILLS, character);
		updateTitle();
	}

	@Override
	public void onSkillViewChange(int position) {
		updateTitle();
	}

	/**
	 * Timer ticks reach only fragments on the page currently shown.
	 */
	@Override
	public void onTimerUpdate() {
		onTimerUpdate(viewFlipper.getCurrentView());
	}

	/**
	 * Lets the current page's fragment consume the title click. The character page and any
	 * unlisted index leave consumed false, so the caller handles the click itself.
	 */
	@Override
	public boolean onTitleClick() {
		FragmentManager fm = getFragmentManager();
		boolean consumed = false;

		switch (viewFlipper.getDisplayedChild()) {
		case VIEW_SKILLS: {
			consumed = TitleFragmentHelper
					.onTitleClick((SkillListFragment) fm
							.findFragmentById(R.id.fragmentCharacterSkills));
		}
		break;

		case VIEW_WALLET: {
			consumed = TitleFragmentHelper
					.onTitleClick((CharacterWalletFragment) fm
							.findFragmentById(R.id.fragmentCharacterWallet));
		}
		break;

		case VIEW_ASSETS: {
			consumed = TitleFragmentHelper
					.onTitleClick((CharacterAssetsFragment) fm
							.findFragmentById(R.id.fragmentCharacterAssets));
		}
		break;

		case VIEW_ORDERS: {
			consumed = TitleFragmentHelper
					.onTitleClick((CharacterOrdersFragment) fm
							.findFragmentById(R.id.fragmentCharacterOrders));
		}
		break;

		// The mail list is the only page that passes a second argument, true, to the helper.
		case VIEW_MAIL: {
            consumed = TitleFragmentHelper
                    .onTitleClick((MailboxListFragment) fm
                            .findFragmentById(R.id.fragmentMailboxList), true);
        }
        break;
		}

		// The menu is rebuilt only when a fragment took the click, since only then can its
		// sub-view have changed.
		if (consumed)
			invalidateOptionsMenu();

		return consumed;
	}

	/**
	 * The title image opens the character's corporation in CorporationActivity and finishes this
	 * activity. Returns false if there is no character or the fragment is detached.
	 */
	@Override
	public boolean onTitleImageClick() {
		if (character == null)
			return false;

		final FragmentActivity activity = getActivity();
		if (activity == null)
			return false;

		// Posting to a Handler defers the switch until the current click handling has returned.
		// The runnable reads the character field when it runs, not when it is posted.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				Intent i = new Intent(activity, CorporationActivity.class);
				i.putExtra(CorporationActivity.EXTRA_CORP_ID,
						character.getCorporationID());
				activity.startActivity(i);
				activity.finish();
			}
		});

		return true;
	}

	@Override
	public void onTrainingViewSelected(View view) {
		updateTitle();
	}

	/**
	 * Null until onCreateView runs.
	 */
	private ViewFlipper viewFlipper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the framework attaches the returned view to the container
		// itself.
		View view = inflater.inflate(R.layout.f_character_tab, container,
				false);

		viewFlipper = (ViewFlipper) view.findViewById(R.id.characterViewFlipper);
		return view;
	}
	
	/**
	 * Rebuilds the title fragment. Without a character it shows the app name and corporation
	 * strings with an empty description. With one it shows the name and logo, then lets the page
	 * fill in the rest.
	 */
	private void updateTitle() {
		FragmentManager fm = getFragmentManager();
		TitleFragment characterTitle = (TitleFragment) fm
				.findFragmentById(R.id.fragmentTitle);
		if (characterTitle == null)
			return;

		if (character == null) {
			characterTitle.setTitleText(R.string.app_name);
			characterTitle.setSubTitleText(R.string.app_corporation);
			characterTitle.setDescriptionText("");
			return;
		}

		characterTitle.setTitleText(character.getName());
		characterTitle.setTitleImage(character.getCorporationLogo());

		switch (viewFlipper.getDisplayedChild()) {

		case VIEW_CHARACTER: {
			characterTitle.setSubTitleText(character.getCorporationName());
			characterTitle.setDescriptionText("");
			characterTitle.setTitleIconVisible(false);
		}
		break;

		// The skills page is the only one whose helper also receives the character.
		case VIEW_SKILLS: {
			TitleFragmentHelper
					.setTitle((SkillListFragment) getFragmentManager()
							.findFragmentById(R.id.fragmentCharacterSkills),
							character);
		}
		break;

		case VIEW_WALLET: {
			TitleFragmentHelper
					.setTitle((CharacterWalletFragment) getFragmentManager()
							.findFragmentById(R.id.fragmentCharacterWallet));
		}
		break;

		case VIEW_ASSETS: {
			TitleFragmentHelper
					.setTitle((CharacterAssetsFragment) getFragmentManager()
							.findFragmentById(R.id.fragmentCharacterAssets));
		}
		break;
		
		case VIEW_ORDERS: {
			TitleFragmentHelper
					.setTitle((CharacterOrdersFragment) getFragmentManager()
							.findFragmentById(R.id.fragmentCharacterOrders));
		}
		break;
		
        case VIEW_MAIL: {
            TitleFragmentHelper
                    .setTitle((MailboxListFragment) fm
                            .findFragmentById(R.id.fragmentMailboxList));
        }
        break;		

		// Reached for any index outside the six page constants, giving a fixed placeholder
		// subtitle.
		default: {
			characterTitle.setSubTitleText("The Unknown Pilot");
			characterTitle.setDescriptionText("");
			characterTitle.setTitleIconVisible(false);
		}
		break;
		}
		
		// Every path that sets a character title ends by rebuilding the options menu, so callers
		// of updateTitle get a menu refresh too.
		invalidateOptionsMenu();
	}

	/**
	 * Loads the chosen message into the mail fragment, then flips the mail flipper to child 1, the
	 * message view; the mailbox callbacks below flip back to child 0.
	 */
	@Override
	public void onMailSelected(long mailboxId, long messageId) {
        FragmentManager fm = getFragmentManager();
        Fragment fragmentMail = fm.findFragmentById(R.id.fragmentMail);
        // A message of a notification box is loaded as a notification.
        if (((MailboxFragment) fm.findFragmentById(R.id.fragmentMailbox)).getMailbox().getNotifications())
            ((MailFragment)fragmentMail).setNotification(mailboxId, messageId);
        else
            ((MailFragment)fragmentMail).setMessage(mailboxId, messageId);
        // The mail flipper is looked up through the activity rather than this fragment's own view.
        ViewFlipper vf = (ViewFlipper) getActivity().findViewById(R.id.characterMailFlipper);
        vf.setDisplayedChild(1);
	}

	/**
	 * Loads the mailbox into the mailbox fragment and shows the list side of the mail flipper.
	 * Always returns true, so the selection counts as handled.
	 */
	@Override
	public boolean onMailboxSelected(long mailboxId) {
    	FragmentManager fm = getFragmentManager();
    	MailboxFragment fragmentMailbox = (MailboxFragment) fm.findFragmentById(R.id.fragmentMailbox);
    	fragmentMailbox.setMailbox(mailboxId, false);
    	ViewFlipper vf = (ViewFlipper) getActivity().findViewById(R.id.characterMailFlipper);
    	vf.setDisplayedChild(0);
    	return true;
	}

    /**
     * Like onMailboxSelected but loads a notification box keyed by owner id. onMailSelected later
     * checks that box's notifications flag to load messages as notifications.
     */
    @Override
    public boolean onNotificationBoxSelected(long ownerId) {
        FragmentManager fm = getFragmentManager();
        MailboxFragment fragmentMailbox = (MailboxFragment) fm.findFragmentById(R.id.fragmentMailbox);
        fragmentMailbox.setNotificationBox(ownerId, false);
        ViewFlipper vf = (ViewFlipper) getActivity().findViewById(R.id.characterMailFlipper);
        vf.setDisplayedChild(0);
        return true;
    }    
}
