/*
 * Shows the character list on small screens and turns the list's selections into launches of the
 * character view, the corporation view or the API keys screen. onContentChanged wires the
 * fragment's listener. onCreate builds a content adapter that toasts when a character action
 * completes, and a timer handler that forwards each tick to the fragment. onResume switches both
 * on, onPause switches both off, and onStop and onDestroy stop the timer again. The options menu
 * opens settings or reloads every listed pilot.
 */
package com.cynezo.android.jeeves.activity.small;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.Content.CharacterContentAdapter;
import com.cynezo.android.jeeves.activity.PreferencesActivity;
import com.cynezo.android.jeeves.content.JeevesCharacter;
import com.cynezo.android.jeeves.fragment.CharacterListFragment;
import com.cynezo.android.jeeves.fragment.SingleFragmentActivity;
import com.cynezo.android.jeeves.fragment.TitleFragmentHelper;
import com.cynezo.android.jeeves.ui.TimerHandler;
import com.cynezo.android.jeeves.util.Toasts;

import java.util.List;

public final class CharacterListActivity extends SingleFragmentActivity<CharacterListFragment> {

  /**
   * Boolean intent extra; when true, a title tap leaves this screen through onBackPressed instead
   * of opening the API keys screen.
   */
  public static final String EXTRA_FINISH =
    CharacterListActivity.class.getName() + ".finish";

  private TimerHandler timerHandler;
  private CharacterContentAdapter characterContentAdapter;

  /**
   * Asks the fragment for its character ids and requests a reload for each one. A null or empty
   * list does nothing, not even the toast. With three ids the toast reads "Reloading 3 pilots.
   * This may take a while." and three reloads are issued in list order.
   */
  private void reloadCharacters() {
    CharacterListFragment list = getFragment();
    List<Long> idList = list.getCharacters();
    if (idList != null && idList.size() != 0) {
      Toasts.showCenterToast(
        this, "Reloading " + idList.size() + " pilots. This may take a while.");
      for (Long id : idList)
        Content.reloadCharacter(this, id);
    }
  }

  @Override
  protected final CharacterListFragment createFragment(Bundle savedInstanceState) {
    return new CharacterListFragment();
  }

  /**
   * Helper method if content is changed after super.onCreate().
   * @param fragment the content.
   */
  protected final void onContentChanged(CharacterListFragment fragment) {
    super.onContentChanged(fragment);

    // Each callback starts a separate activity, passing the selected character or corporation id
    // as that activity's extra.
    fragment.setCharacterListener(new CharacterListFragment.CharacterListener() {
      @Override
      public void onCharacterSelected(long id) {
        Intent intent = new Intent(CharacterListActivity.this, CharacterViewActivity.class);
        intent.putExtra(CharacterViewActivity.EXTRA_CHAR_ID, id);
        startActivity(intent);
      }

      @Override
      public void onCorporationSelected(long id) {
        Intent intent = new Intent(CharacterListActivity.this, CorporationViewActivity.class);
        intent.putExtra(CorporationViewActivity.EXTRA_CORP_ID, id);
        startActivity(intent);
      }

      @Override
      public void onTitleSelected() {
        // The flag is read from the intent that launched this activity. When it is set, going back
        // returns to the caller. Otherwise the API keys screen opens with its own finish flag set,
        // so the two screens can lead into each other without stacking up.
        Intent intent = getIntent();
        if (intent.getBooleanExtra(EXTRA_FINISH, false))
          onBackPressed();
        else {
          intent = new Intent(CharacterListActivity.this, ApiKeysActivity.class);
          intent.putExtra(ApiKeysActivity.EXTRA_FINISH, true);
          startActivity(intent);
        }
      }
    });
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // On completion the character is looked up again by id and its name is toasted. Nothing is
    // shown if the fragment is gone or the lookup returns null. Start events are ignored.
    characterContentAdapter = new CharacterContentAdapter(this) {
      @Override
      protected void onCharacterActionCompleted(long characterId, boolean success) {
        CharacterListFragment list = getFragment();
        if (list != null) {
          JeevesCharacter character = Content.getCharacter(
            CharacterListActivity.this, characterId);
          if (character != null)
            Toasts.showCenterToast(CharacterListActivity.this,
              character.getName() + " has been updated.");
        }
      }

      @Override
      protected void onCharacterActionStarted(long characterId) { }
    };

    // Each tick is passed straight to the fragment, which is not null-checked here; the handler is
    // unstopped only between onResume and onPause.
    timerHandler = new TimerHandler() {
      @Override
      protected void onTimerUpdate() {
        CharacterListFragment fragment = getFragment();
        fragment.onTimerUpdate();
      }
    };
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.characters, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected final void onDestroy() {
    // Repeats the shutdown from onPause. Only the timer is null-checked; the adapter is
    // dereferenced directly.
    if (timerHandler != null)
      timerHandler.setStopped(true);
    characterContentAdapter.setEnabled(false);
    super.onDestroy();
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    // Both handled items return true to consume the event; any other item goes to the superclass.
    switch (item.getItemId()) {
      case R.id.menu_settings:
        startActivity(new Intent(this, PreferencesActivity.class));
        return true;
      case R.id.menu_reload_pilots:
        reloadCharacters();
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  protected final void onPause() {
    timerHandler.setStopped(true);
    characterContentAdapter.setEnabled(false);
    super.onPause();
  }

  @Override
  protected final void onResume() {
    super.onResume();

    // Reverses onPause by restarting the ticks and adapter callbacks. It then reapplies the
    // fragment's title each time the screen comes back.
    timerHandler.setStopped(false);
    characterContentAdapter.setEnabled(true);

    CharacterListFragment fragment = getFragment();
    TitleFragmentHelper.setTitle(fragment);
  }

  @Override
  public final void onStop() {
    // Stops the timer again but leaves the adapter as onPause set it.
    timerHandler.setStopped(true);
    super.onStop();
  }
}
