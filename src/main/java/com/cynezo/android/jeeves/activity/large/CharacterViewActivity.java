/*
 * Shows a list of pilots beside a tabbed detail view of one selected pilot, and switches that
 * view's tab and filter from menu buttons, the options menu, flings, double taps and the back key.
 * Every change of selection goes through setCharacter, which stores the id as a preference, sets
 * the background portrait and hands the pilot to the detail view. onCreateInTransaction builds the
 * two fragments, a content adapter that reacts when a pilot finishes reloading, and a timer
 * handler that refreshes whichever fragments are visible. onResume enables the adapter and the
 * timer and then chooses the pilot, while onPause and onDestroy disable both. The selected id
 * survives recreation through the saved-state bundle, which onRestoreInstanceState copies into the
 * Intent extra that onResume reads.
 */
package com.cynezo.android.jeeves.activity.large;

import static com.cynezo.android.eve.api.EveAPIAccess.CharacterAccess.AssetList;
import static com.cynezo.android.eve.api.EveAPIAccess.CharacterAccess.CharacterSheet;
import static com.cynezo.android.eve.api.EveAPIAccess.CharacterAccess.MailBodies;
import static com.cynezo.android.eve.api.EveAPIAccess.CharacterAccess.MailMessages;
import static com.cynezo.android.eve.api.EveAPIAccess.CharacterAccess.MailingLists;
import static com.cynezo.android.eve.api.EveAPIAccess.CharacterAccess.MarketOrders;
import static com.cynezo.android.eve.api.EveAPIAccess.CharacterAccess.NotificationTexts;
import static com.cynezo.android.eve.api.EveAPIAccess.CharacterAccess.Notifications;
import static com.cynezo.android.eve.api.EveAPIAccess.CharacterAccess.WalletJournal;
import static com.cynezo.android.eve.api.EveAPIAccess.CharacterAccess.WalletTransactions;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.Preferences;
import com.cynezo.android.jeeves.content.JeevesCharacter;
import com.cynezo.android.jeeves.fragment.CharacterAssetsFragment;
import com.cynezo.android.jeeves.fragment.CharacterAware;
import com.cynezo.android.jeeves.fragment.CharacterListFragment;
import com.cynezo.android.jeeves.fragment.CharacterOrdersFragment;
import com.cynezo.android.jeeves.fragment.CharacterWalletFragment;
import com.cynezo.android.jeeves.fragment.SkillListFragment;
import com.cynezo.android.jeeves.ui.TimerHandler;
import com.cynezo.android.jeeves.util.Dialogs;
import com.cynezo.android.jeeves.util.Toasts;

/**
 * Displays the list of pilots next to the details of the selected pilot.
 * @see DashboardActivity
 */
public final class CharacterViewActivity extends DashboardActivity implements CharacterAware
{
    /**
     * The key is used both for the Intent extra and for the saved-state bundle. onResume reads it
     * once and then removes it from the Intent.
     */
    public static final String EXTRA_CHAR_ID = "com.cynezo.android.jeeves.charId";

    CharacterListFragment fCharacters;
    /**
     * This is the detail view. Its displayed child decides which menu items and tab switches
     * apply, and onBackPressed reads it too.
     */
    CharacterViewTab fMain;
    /**
     * A null value means no pilot is selected. Only setCharacter assigns this field, so the stored
     * preference stays in step with it.
     */
    JeevesCharacter selectedCharacter;
    /**
     * This adapter is enabled only between onResume and onPause or onDestroy, so reload callbacks
     * reach the activity only while it is in the foreground.
     */
    private Content.CharacterContentAdapter characterContentAdapter;

    /**
     * The timer is stopped in onPause and onDestroy and restarted at the end of onResume.
     */
    private TimerHandler timerHandler;

    protected final JeevesCharacter getCharacter()
    {
        return selectedCharacter;
    }
    protected final long getCharacterId()
    {
        // The -1 sentinel for "no pilot" is the same value the Content lookups and the preference
        // use. That value is passed on unchanged to the menu actions that call this method.
        return null == selectedCharacter ? -1 : selectedCharacter.getID();
    }

    @Override public final void onBackPressed()
    {
        // Opening the mail tab therefore acts like one level of navigation. Back closes it first,
        // and the next back press leaves the activity.
        if (fMain.getDisplayedChild() == CharacterViewTab.VIEW_MAIL)
        {
            // if mail is displayed, return focus to main character view, but do not exit activity
            fMain.setDisplayedChild(CharacterViewTab.VIEW_CHARACTER);
        }
        else
        {
            // else return to default behaviour
            super.onBackPressed();
        }
    }

    @Override protected final void onCreateInTransaction(Bundle inState, FragmentTransaction transaction)
    {
        // The pilot list fragment reports taps through this listener. Corporation and title taps
        // are ignored here.
        fCharacters = new CharacterListFragment();
        fCharacters.setCharacterListener(new CharacterListFragment.CharacterListener()
        {
            @Override public void onCharacterSelected(long id)
            {
                // Tapping the pilot who is already selected does not reload it from Content. It
                // only switches the detail view back to the character tab.
                if (id == getCharacterId())
                    fMain.setDisplayedChild(CharacterViewTab.VIEW_CHARACTER, getCharacter());
                else
                {
                    JeevesCharacter character = Content.getCharacter(CharacterViewActivity.this, id);
                    // If Content has no pilot for the tapped id, the current selection stays as it
                    // is.
                    if (character != null)
                        setCharacter(character);
                }
            }
            @Override public void onCorporationSelected(long id) {} // ignore, we do not display Corps here
            @Override public void onTitleSelected() { } // ignore
        });

        fMain = new CharacterViewTab();

        characterContentAdapter = new Content.CharacterContentAdapter(this)
        {
            // This counts the failed actions reported by onCharacterActionCompleted since the last
            // onCharacterActionDone. It is reset to 0 after every done call, including the one
            // where the pilot cannot be found.
            private int errCount = 0;
            @Override protected void onCharacterActionDone(long characterId)
            {
                JeevesCharacter character = Content.getCharacter(CharacterViewActivity.this, characterId);

                if (null == character)
                {
                    Toasts.showCenterToast(CharacterViewActivity.this, "Unable to retrieve Pilot.", true);
                    errCount = 0;
                    return;
                }

                // The pilot is taken as the selection only when none is selected yet or the update
                // is for the pilot on screen. Updates to other pilots produce only a toast.
                if (null == getCharacter() || getCharacter().getID() == characterId)
                    setCharacter(character);

                // For example, if two completions arrive with error=true and then the done call
                // comes, errCount is 2, so the error toast is shown and the counter goes back to
                // 0.
                if (0 == errCount)
                    Toasts.showCenterToast(CharacterViewActivity.this, "'" + character.getName() + "' has been updated.");
                else
                    Toasts.showCenterToast(CharacterViewActivity.this, "There has been some errors while updating a pilot", true);
                errCount = 0;
            }
            @Override protected void onCharacterActionCompleted(long characterId, boolean error)
            {
                if (error)
                    ++errCount;
            }

            @Override protected void onCharacterMailCompleted(long characterId, int count) { }
        };
        timerHandler = new TimerHandler()
        {
            @Override
            protected void onTimerUpdate()
            {
                // The detail view is refreshed only when a pilot is selected and the view is
                // visible. The list is refreshed whenever it is visible.
                if (getCharacter() != null && fMain.isVisible())
                    fMain.onTimerUpdate();

                if (fCharacters.isVisible())
                    fCharacters.onTimerUpdate();
            }
        };

        // Both fragments are added in the transaction supplied by the base class. The tags let the
        // fragment manager tell them apart.
        transaction.add(R.id.activityListContainer, fCharacters, "fCharacters");
        transaction.add(R.id.activityMainContainer, fMain, "fMain");

        setMenuVisible(true, transaction);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.characters, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override protected final void onDestroy()
    {
        // Disabling the adapter and stopping the timer before super.onDestroy keeps late callbacks
        // away from fragments that are being torn down.
        characterContentAdapter.setEnabled(false);
        timerHandler.setStopped(true);
        super.onDestroy();
    }
    @Override protected final boolean onDoubleTap()
    {
        // One toggle hides or shows both the detail view and the menu-button fragment. It is
        // driven by the detail view's visibility, so the two always change together. The gesture
        // is always reported as handled.
        final View bkg = fMain.getView();
        final View btns = getSupportFragmentManager().findFragmentById( R.id.fragmentMenuButton).getView();

        if (bkg.getVisibility() == View.VISIBLE)
        {
            bkg.setVisibility(View.INVISIBLE);
            btns.setVisibility(View.INVISIBLE);
        }
        else
        {
            bkg.setVisibility(View.VISIBLE);
            btns.setVisibility(View.VISIBLE);
        }
        return true;
    }

    @Override protected final boolean onFlingLeft()
    {
        // A left fling moves to the previous pilot and wraps around to the last one. With nothing
        // selected it starts at the first pilot.
        long next = -1;
        if (null == getCharacter())
            next = Content.getFirstCharacter(this);
        else
        {
            next = Content.getPreviousCharacter(this, getCharacter().getID());
            if (-1 == next)
                next = Content.getLastCharacter(this);
        }
        // The result is false only when every lookup returned -1, so the selection is left
        // unchanged.
        if (-1 == next)
            return false;
        setCharacter(Content.getCharacter(this, next));
        return true;
    }

    @Override protected final boolean onFlingRight()
    {
        // This mirrors onFlingLeft: it moves to the next pilot and wraps around to the first, and
        // with nothing selected it starts at the last pilot.
        long next = -1;
        if (null == getCharacter())
            next = Content.getLastCharacter(this);
        else
        {
            next = Content.getNextCharacter(this, getCharacter().getID());
            if (-1 == next)
                next = Content.getFirstCharacter(this);
        }
        if (-1 == next)
            return false;
        setCharacter(Content.getCharacter(this, next));
        return true;
    }

    @Override protected final void onMenuButtonSelected(long id)
    {
        // The id arrives as a long and is cast back to the int resource id. A button whose tab is
        // already showing does nothing, so the current tab is not reset.
        int child = fMain.getDisplayedChild();
        switch ((int)id)
        {
        case R.id.characterSkillsButton:
            if (child != CharacterViewTab.VIEW_SKILLS)
                fMain.setDisplayedChild(CharacterViewTab.VIEW_SKILLS, getCharacter());
            break;
        case R.id.characterMailButton:
            if (child != CharacterViewTab.VIEW_MAIL)
                fMain.setDisplayedChild(CharacterViewTab.VIEW_MAIL, getCharacter());
            break;
        case R.id.characterAssetsButton:
            if (child != CharacterViewTab.VIEW_ASSETS)
                fMain.setDisplayedChild(CharacterViewTab.VIEW_ASSETS, getCharacter());
            break;
        case R.id.characterMarketButton:
            if (child != CharacterViewTab.VIEW_ORDERS)
                fMain.setDisplayedChild(CharacterViewTab.VIEW_ORDERS, getCharacter());
            break;
        case R.id.characterWalletButton:
            if (child != CharacterViewTab.VIEW_WALLET)
                fMain.setDisplayedChild(CharacterViewTab.VIEW_WALLET, getCharacter());
            break;
        }
    }

    @Override public final boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        // =====================================================================
        // MENU
        // =====================================================================
        case R.id.menu_wallpaperize:
        {
            // With no pilot selected, -1 is stored here, because getCharacterId returns -1 in that
            // case.
            Preferences.setCharacterAsWallpaper(this, getCharacterId());
            return true;
        }
        case R.id.menu_backgroundify:
        {
            Preferences.setCharacterAsBackground(this, getCharacterId());
            return true;
        }
        case R.id.menu_reload_pilot:
        {
            // With no pilot selected the item is not handled here and goes to the base class.
            if (null != getCharacter())
            {
                Toasts.showCenterToast(this,
                        "Reloading " + getCharacter().getName() + "...", true);
                Content.reloadCharacter(this,getCharacter().getID());
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
        case R.id.menu_reload_pilots:
        {
            Toasts.showCenterToast(this,
                "Reloading ALL the Pilots.\nThis may take some time.", true);
            Content.reloadCharacters(this);
            return true;
        }
        case R.id.menu_delete_pilot:
        {
            // -1 means nothing is selected. The confirmation dialog is then skipped and the base
            // class handles the item.
            final long oldId = getCharacter() == null ? -1 : getCharacter().getID();
            if (oldId == -1)
                return super.onOptionsItemSelected(item);

            Dialogs.showConfirmation(this, R.string.dialog_delete_pilot, R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // The neighbour is looked up before deletion because afterwards oldId no
                    // longer has a position in the list. The previous pilot is preferred and the
                    // next is used only when oldId is first. When it was the only pilot, next
                    // stays -1 and the selection is cleared.
                    long next = Content.getPreviousCharacter(CharacterViewActivity.this, oldId);
                    if (-1L == next)
                        next = Content.getNextCharacter(CharacterViewActivity.this, oldId);
                    // The dialog is dismissed before the delete so that it is closed by the time
                    // setCharacter changes the screen.
                    dialog.dismiss();
                    Content.deleteCharacter(CharacterViewActivity.this, oldId);
                    JeevesCharacter character = -1L == next ? null : Content.getCharacter(CharacterViewActivity.this, next);
                    setCharacter(character);
                }
            });
            return true;
        }
        case R.id.menu_reload_mail:
        {
            // This reloads mail for the selected pilot, or for -1 when none is selected.
            Content.reloadCharacterMail(this, getCharacterId());
            return true;
        }
        // =====================================================================
        // GENERIC MENU
        // =====================================================================
        case R.id.menu_assets_locations:
            // These items change only the sub-view inside the detail view's current tab. They do
            // not switch tabs.
            fMain.setDisplayedAssets(CharacterAssetsFragment.VIEW_LOCATIONS);
            return true;
        case R.id.menu_assets_categories:
            fMain.setDisplayedAssets(CharacterAssetsFragment.VIEW_CATEGORIES);
            return true;
        case R.id.menu_assets_items:
            fMain.setDisplayedAssets(CharacterAssetsFragment.VIEW_ITEMS);
            return true;

        case R.id.menu_orders_buy:
            fMain.setDisplayedOrders(CharacterOrdersFragment.VIEW_BUY);
            return true;
        case R.id.menu_orders_sell:
            fMain.setDisplayedOrders(CharacterOrdersFragment.VIEW_SELL);
            return true;

        case R.id.menu_skills_known:
            fMain.setDisplayedSkills(SkillListFragment.SHOW_CURRENT);
            return true;
        case R.id.menu_skills_trainable:
            fMain.setDisplayedSkills(SkillListFragment.SHOW_TRAINABLE);
            return true;
        case R.id.menu_skills_all:
            fMain.setDisplayedSkills(SkillListFragment.SHOW_ALL);
            return true;

        case R.id.menu_wallet_transactions:
            fMain.setDisplayedWallet(CharacterWalletFragment.VIEW_TRANSACTIONS);
            return true;
        case R.id.menu_wallet_journal:
            fMain.setDisplayedWallet(CharacterWalletFragment.VIEW_JOURNAL);
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override protected final void onPause()
    {
        // This is the reverse of onResume, so callbacks and timer ticks stop while the activity is
        // in the background.
        characterContentAdapter.setEnabled(false);
        timerHandler.setStopped(true);
        super.onPause();
    }

    @Override public final boolean onPrepareOptionsMenu(Menu menu)
    {
        // Menu items are enabled according to two things: whether a pilot exists, and which detail
        // tab is showing. Reload and delete for a single pilot need both a pilot and the character
        // tab, while each filter item follows its own tab.
        boolean hasPilot = getCharacter() != null;
        int mainChild = fMain.getDisplayedChild();

        enableMenuItem(R.id.menu_wallpaperize, menu);
        enableMenuItem(R.id.menu_backgroundify, menu);
        enableMenuItem(R.id.menu_reload_pilots, menu);

        enableMenuItem(R.id.menu_accounts_add, menu);
        enableMenuItem(R.id.menu_accounts_reload, menu);

        enableMenuItem(R.id.menu_reload_pilot, menu, hasPilot, mainChild == CharacterViewTab.VIEW_CHARACTER);
        enableMenuItem(R.id.menu_delete_pilot, menu, hasPilot, mainChild == CharacterViewTab.VIEW_CHARACTER);

        enableMenuItem(R.id.menu_orders_buy, menu, true, mainChild == CharacterViewTab.VIEW_ORDERS);
        enableMenuItem(R.id.menu_orders_sell, menu, true, mainChild == CharacterViewTab.VIEW_ORDERS);

        enableMenuItem(R.id.menu_skills_trainable, menu, true, mainChild == CharacterViewTab.VIEW_SKILLS);
        enableMenuItem(R.id.menu_skills_known, menu, true, mainChild == CharacterViewTab.VIEW_SKILLS);
        enableMenuItem(R.id.menu_skills_all, menu, true, mainChild == CharacterViewTab.VIEW_SKILLS);

        enableMenuItem(R.id.menu_assets_locations, menu, true, mainChild == CharacterViewTab.VIEW_ASSETS);
        enableMenuItem(R.id.menu_assets_items, menu, true, mainChild == CharacterViewTab.VIEW_ASSETS);
        enableMenuItem(R.id.menu_assets_categories, menu, true, mainChild == CharacterViewTab.VIEW_ASSETS);

        enableMenuItem(R.id.menu_wallet_journal, menu, true, mainChild == CharacterViewTab.VIEW_WALLET);
        enableMenuItem(R.id.menu_wallet_transactions, menu, true, mainChild == CharacterViewTab.VIEW_WALLET);

        enableMenuItem(R.id.menu_reload_mail, menu, true, mainChild == CharacterViewTab.VIEW_MAIL);
        return true;
    }

    @Override protected final void onRestoreInstanceState(Bundle inState)
    {
        // A missing key gives -1, which leaves the Intent unchanged.
        long charId = inState.getLong(EXTRA_CHAR_ID, -1);
        if (-1 != charId) // store char id for delayed restore
        {
            // The restored id is moved into the Intent so that onResume, which runs after this
            // method, selects it the same way it would select a launch extra.
            getIntent().removeExtra(EXTRA_CHAR_ID);
            getIntent().putExtra(EXTRA_CHAR_ID, charId);
        }
        super.onRestoreInstanceState(inState);
    }

    @Override protected final void onResume()
    {
        super.onResume();
        {
            // Selection order on resume: the Intent extra, then the stored preference, then the
            // first pilot; -1 at every stage means no pilot at all. The extra is taken once, so a
            // later resume keeps the pilot selected since, which the preference holds. The adapter
            // is enabled before setCharacter so update callbacks are not missed, and the timer
            // starts last.
            long id = getIntent().getLongExtra(EXTRA_CHAR_ID, -1);
            getIntent().removeExtra(EXTRA_CHAR_ID);
            if (-1 == id)
                id = Preferences.getCharacter(this);
            if (-1 == id)
                id = Content.getFirstCharacter(this);
            characterContentAdapter.setEnabled(true);
            // An id of -1 at this point means no pilot exists, so the selection is cleared rather
            // than looked up.
            setCharacter(-1L == id ? null : Content.getCharacter(this, id));
            timerHandler.setStopped(false);
        }
    }

    @Override protected final void onSaveInstanceState(Bundle outState)
    {
        // When nothing is selected no id is saved. After recreation, onResume then falls back to
        // the preference and then to the first pilot.
        if (getCharacter() != null)
            outState.putLong(EXTRA_CHAR_ID, getCharacter().getID());
        super.onSaveInstanceState(outState);
    }

    @Override public final void setCharacter(final JeevesCharacter character)
    {
        // The field is set right away, so getCharacter reflects the new selection before the
        // posted UI update runs.
        selectedCharacter = character;
        // A null selection shows the placeholder portrait, clears the stored preference and leaves
        // fMain without a pilot, so no earlier pilot's details stay on screen.
        if (null == selectedCharacter)
        {
            Preferences.setCharacter(this, -1);
            setBackgroundImage(R.drawable.unknown_pilot_256);
            fMain.setCharacter(null);
        }
        else
        {
            Preferences.setCharacter(this, character.getID());
            // The UI update is posted to the calling thread's looper, so it runs after the current
            // callback returns. The final character parameter is captured, so a later selection
            // does not change what this runnable applies.
            new Handler().post(new Runnable()
            {
                @Override public void run()
                {
                    fMain.setCharacter(character);
                    setBackgroundImage(Content.getCharacterPortrait(CharacterViewActivity.this,
                            character.getID(), Content.PortraitSize.Image512));
                    // Each menu button is enabled from the pilot's API access. Skills, assets and
                    // market each need one access group. Wallet needs either transactions or
                    // journal. Mail needs all three mail accesses or both notification accesses.
                    setButtonMenuEnabled(R.id.characterSkillsButton, character.hasAllAccess(CharacterSheet));
                    setButtonMenuEnabled(R.id.characterAssetsButton, character.hasAllAccess(AssetList));
                    setButtonMenuEnabled(R.id.characterMarketButton, character.hasAllAccess(MarketOrders));
                    setButtonMenuEnabled(R.id.characterWalletButton, character.hasAnyAccess(WalletTransactions, WalletJournal));
                    setButtonMenuEnabled(R.id.characterMailButton,
                            character.hasAllAccess(MailMessages, MailBodies, MailingLists) ||
                            character.hasAllAccess(Notifications, NotificationTexts));
                }
            });
        }
    }

}
