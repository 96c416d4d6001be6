/*
 * Shows a character's mail on small screens as three pages in a ViewFlipper: the mailbox list, the
 * contents of one box, and one message. The listeners wired in onPostCreate move forward through
 * the pages, and the back key steps backward one page at a time before it leaves the activity.
 * Each page change picks slide animations by direction and reapplies the title from the fragment
 * on the new page. Selecting a character hands it to the list and mailbox fragments and clears the
 * message pane. The menu reloads mail or switches the list between mailboxes and notifications.
 */
package com.cynezo.android.jeeves.activity.small;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.content.JeevesCharacter;
import com.cynezo.android.jeeves.fragment.AbstractFragment;
import com.cynezo.android.jeeves.fragment.MailFragment;
import com.cynezo.android.jeeves.fragment.MailboxFragment;
import com.cynezo.android.jeeves.fragment.MailboxListFragment;
import com.cynezo.android.jeeves.fragment.TitleFragmentHelper;

public final class CharacterMailActivity extends AbstractCharacterActivity<CharacterMailActivity.MainFragment> {

  /**
   * Owns the flipper and its four slide animations. The VIEW_ constants are passed straight to the
   * flipper as child indexes, so they must follow the order of the children in the f_mailbox
   * layout.
   */
  public static final class MainFragment extends AbstractFragment {

    public static final int VIEW_LIST = 0;
    public static final int VIEW_MAILBOX = 1;
    public static final int VIEW_MAIL = 2;

    private ViewFlipper viewFlipper;

    private Animation fromLeftInAnimation;
    private Animation fromRightInAnimation;
    private Animation toLeftOutAnimation;
    private Animation toRightOutAnimation;

    public final int getDisplayedChild() {
      return viewFlipper.getDisplayedChild();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
      // The animations are rebuilt on every view creation and each lasts 200 ms. makeInAnimation
      // with true slides in from the left and with false from the right. makeOutAnimation with
      // true slides out to the right and with false to the left.
      View root = inflater.inflate(R.layout.f_mailbox, container, false);

      viewFlipper = (ViewFlipper) root.findViewById(R.id.mailboxViewFlipper);

      fromLeftInAnimation = AnimationUtils.makeInAnimation(getActivity(), true);
      fromLeftInAnimation.setDuration(200);
      fromRightInAnimation = AnimationUtils.makeInAnimation(getActivity(), false);
      fromRightInAnimation.setDuration(200);

      toRightOutAnimation = AnimationUtils.makeOutAnimation(getActivity(), true);
      toRightOutAnimation.setDuration(200);
      toLeftOutAnimation = AnimationUtils.makeOutAnimation(getActivity(), false);
      toLeftOutAnimation.setDuration(200);

      return root;
    }

    public final void setDisplayedChild(int child) {
      // Moving to a lower index counts as going back. For example, going from VIEW_MAIL (2) to
      // VIEW_MAILBOX (1): since 1 < 2, the new page slides in from the left and the old one leaves
      // to the right. An equal or higher index slides the other way.
      if (child < getDisplayedChild()) {
        viewFlipper.setInAnimation(fromLeftInAnimation);
        viewFlipper.setOutAnimation(toRightOutAnimation);
      } else {
        viewFlipper.setInAnimation(fromRightInAnimation);
        viewFlipper.setOutAnimation(toLeftOutAnimation);
      }
      viewFlipper.setDisplayedChild(child);

      // The title is taken from the fragment on the page now shown, found by its id. An index
      // other than the three constants switches the page but sets no title.
      FragmentManager fragmentManager = getFragmentManager();
      switch (child) {
        case VIEW_LIST:
          MailboxListFragment frgMailboxList =
            (MailboxListFragment)
                fragmentManager.findFragmentById(R.id.fragmentMailboxList);
          TitleFragmentHelper.setTitle(frgMailboxList);
          break;

        case VIEW_MAIL:
          MailFragment mail =
            (MailFragment)
                fragmentManager.findFragmentById(R.id.fragmentMail);
          TitleFragmentHelper.setTitle(mail);
          break;

        case VIEW_MAILBOX:
          MailboxFragment mailbox =
            (MailboxFragment)
                fragmentManager.findFragmentById(R.id.fragmentMailbox);
          TitleFragmentHelper.setTitle(mailbox);
          break;
      }
    }
  }

  @Override
  protected final MainFragment createFragment(Bundle savedInstanceState) {
    return new MainFragment();
  }

  @Override
  public final void onBackPressed() {
    // Back walks from the message page to the mailbox page to the list page. Only on the list
    // page, or any other index, does it fall through to the default back behaviour.
    switch (getFragment().getDisplayedChild()) {
      case MainFragment.VIEW_MAILBOX:
        getFragment().setDisplayedChild(MainFragment.VIEW_LIST);
        break;

      case MainFragment.VIEW_MAIL:
        getFragment().setDisplayedChild(MainFragment.VIEW_MAILBOX);
        break;

      default:
        super.onBackPressed();
        break;
    }
  }

  @Override
  protected final void onCharacterSelected(JeevesCharacter character) {
    // Each lookup is null-checked, so a layout missing any of the three fragments is tolerated.
    // The list is reset to its mailboxes view. The message pane is cleared so no message from the
    // previous character stays shown.
    FragmentManager fragmentManager = getSupportFragmentManager();

    MailboxListFragment mailboxListFragment =
      (MailboxListFragment) fragmentManager.findFragmentById(R.id.fragmentMailboxList);
    if (mailboxListFragment != null) {
      mailboxListFragment.setCharacter(character);
      mailboxListFragment.setDisplayedChild(MailboxListFragment.VIEW_MAILBOXES);
    }

    MailboxFragment mailboxFragment =
      (MailboxFragment) fragmentManager.findFragmentById(R.id.fragmentMailbox);
    if (mailboxFragment != null)
      mailboxFragment.setCharacter(character);

    MailFragment mailFragment =
      (MailFragment) fragmentManager.findFragmentById(R.id.fragmentMail);
    if (mailFragment != null)
      mailFragment.clear();
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.mail, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_reload_mail:
        // Reloads the mail of the character id held by the base activity.
        Content.reloadCharacterMail(this, getCharacterId());
        return true;

      case R.id.menu_show_mail: {
        // This and the next case change only the list fragment's own child, between mailboxes and
        // notifications. The outer page stays as it is.
        MailboxListFragment fragment = (MailboxListFragment)
        getSupportFragmentManager().findFragmentById(R.id.fragmentMailboxList);
        fragment.setDisplayedChild(MailboxListFragment.VIEW_MAILBOXES);
      }
      return true;

      case R.id.menu_show_notifications: {
        MailboxListFragment fragment = (MailboxListFragment)
        getSupportFragmentManager().findFragmentById(R.id.fragmentMailboxList);
        fragment.setDisplayedChild(MailboxListFragment.VIEW_NOTIFICATIONS);
      }
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  protected final void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    // The fragments are looked up here, after super.onPostCreate, and captured as final locals
    // that the listener callbacks use later. Only the mailbox fragment is null-checked before use.
    final FragmentManager fragmentManager = getSupportFragmentManager();
    final MailboxListFragment mailboxList = (MailboxListFragment)
      fragmentManager.findFragmentById(R.id.fragmentMailboxList);
    final MailFragment mail = (MailFragment)
      fragmentManager.findFragmentById(R.id.fragmentMail);
    final MailboxFragment mailbox = (MailboxFragment)
      fragmentManager.findFragmentById(R.id.fragmentMailbox);
    if (mailbox != null) {
      mailbox.setMailListener(new MailboxFragment.MailListener() {
        @Override
        public void onMailSelected(long mailboxId, long messageId) {
          // Which loader to call follows the list's current child: the mailboxes load a mail
          // message, anything else a notification.
          if (mailboxList.getDisplayedChild() == MailboxListFragment.VIEW_MAILBOXES)
            mail.setMessage(mailboxId, messageId);
          else
            mail.setNotification(mailboxId, messageId);
          // Once the message or notification is loaded into the mail fragment, the flipper moves
          // to the message page.
          getFragment().setDisplayedChild(MainFragment.VIEW_MAIL);
        }
      });
    }

    // Choosing a mailbox or a notification box loads it into the mailbox fragment and flips to the
    // middle page. Both callbacks always return true.
    mailboxList.setMailboxListener(new MailboxListFragment.MailboxListener() {
      @Override
      public boolean onMailboxSelected(long mailboxId) {
        mailbox.setMailbox(mailboxId, false);
        getFragment().setDisplayedChild(MainFragment.VIEW_MAILBOX);
        return true;
      }

      @Override
      public boolean onNotificationBoxSelected(long mailboxId) {
        mailbox.setNotificationBox(mailboxId, false);
        getFragment().setDisplayedChild(MainFragment.VIEW_MAILBOX);
        return true;
      }
    });
  }

  @Override
  public final boolean onPrepareOptionsMenu(Menu menu) {
    MainFragment mainFragment = getFragment();


    MailboxListFragment mailboxList = (MailboxListFragment)
      getSupportFragmentManager().findFragmentById(R.id.fragmentMailboxList);
    // The list-related items pass isMailboxList as their last flag, so they depend on the outer
    // flipper showing the list page. Settings passes true twice.
    boolean isMailboxList = (mainFragment.getDisplayedChild() == MainFragment.VIEW_LIST);

    enableMenuItem(R.id.menu_reload_mail, menu, true, isMailboxList);
    enableMenuItem(R.id.menu_settings, menu, true, true);
    // Show mail is flagged only while notifications are listed, and show notifications only while
    // mailboxes are. Each item therefore leads to the view not currently shown.
    enableMenuItem(R.id.menu_show_mail, menu,
      mailboxList.getDisplayedChild() == MailboxListFragment.VIEW_NOTIFICATIONS, isMailboxList);
    enableMenuItem(R.id.menu_show_notifications, menu,
      mailboxList.getDisplayedChild() == MailboxListFragment.VIEW_MAILBOXES, isMailboxList);
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected final boolean onTitleClick() {
    MainFragment mainFragment = getFragment();
    // Title clicks are passed on only on the list page. On the other pages this returns false
    // without consulting any fragment.
    if (mainFragment.getDisplayedChild() != MainFragment.VIEW_LIST)
      return false;
    MailboxListFragment list = (MailboxListFragment)
      getSupportFragmentManager().findFragmentById(R.id.fragmentMailboxList);
    return TitleFragmentHelper.onTitleClick(list);
  }
}
