/*
 * Shows a list of corporations beside the info and main fragments for the selected one. Selecting
 * from the list, an update for the shown corporation, and each resume all go through
 * setCorporation. setCorporation stores the choice in Preferences, passes it to both detail
 * fragments and sets the logo as background. The content adapter is enabled from onResume until
 * onPause, and disabled again in onDestroy. Picking a member opens CharacterViewActivity and
 * finishes this activity.
 */
package com.cynezo.android.jeeves.activity.large;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.Content.LogoSize;
import com.cynezo.android.jeeves.Preferences;
import com.cynezo.android.jeeves.content.JeevesCorporation;
import com.cynezo.android.jeeves.fragment.CorporationInfoFragment;
import com.cynezo.android.jeeves.fragment.CorporationListFragment;
import com.cynezo.android.jeeves.fragment.CorporationMainFragment;

import java.util.List;

/**
 * Displays the list of corporations next to the details of the selected corporation.
 * @see DashboardActivity
 */
public final class CorporationActivity extends DashboardActivity
{
  /**
   * Extra read once in onResume and then removed from the intent.
   */
  public static final String EXTRA_CORP_ID = "corporationId";

  CorporationListFragment fCorporations;
  CorporationInfoFragment fInfo;
  CorporationMainFragment fMain;
  /**
   * The corporation shown last; null until setCorporation receives a non-null one. Update
   * callbacks are checked against its ID.
   */
  private JeevesCorporation corporation;
  private Content.CorporationContentAdapter contentAdapter;

  @Override
  protected void onCreateInTransaction(Bundle state, FragmentTransaction ft)
  {
    fCorporations = new CorporationListFragment();
    fCorporations.setListListener(new CorporationListFragment.CorporationListListener()
    {
      @Override
      public void onCorporationSelected(long corporationId)
      {
        // A selection passes through setCorporation, so it is also saved as the preferred
        // corporation.
        setCorporation(Content.getCorporation(CorporationActivity.this, corporationId));
      }
    });
    fInfo = new CorporationInfoFragment();
    fMain = new CorporationMainFragment(true);
    fMain.setCorporationListener(new CorporationMainFragment.CorporationListener()
    {
      @Override
      public void onCorporationMemberSelected(long character)
      {
        final Intent intent = new Intent(CorporationActivity.this, CharacterViewActivity.class);
        intent.putExtra(CharacterViewActivity.EXTRA_CHAR_ID, character);
        // The character view gets the member's ID, and this activity is finished right after
        // starting it.
        startActivity(intent);
        finish();
      }
    });
    // Refreshes the shown corporation when its update is done.
    contentAdapter = new Content.CorporationContentAdapter(this)
    {
      @Override
      protected void onCorporationActionDone(long id)
      {
        // Updates for other corporations are ignored, as are all updates before a corporation is
        // shown.
        if (corporation != null && corporation.getID() == id)
          setCorporation(Content.getCorporation(CorporationActivity.this, id));
      }
    };

    // fInfo and fMain share the main container, while the list has its own.
    ft.add(R.id.activityListContainer, fCorporations, "fCorporations");
    ft.add(R.id.activityMainContainer, fInfo, "fInfo");
    ft.add(R.id.activityMainContainer, fMain, "fMain");
    setMenuVisible(false, ft);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.corporations, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy()
  {
    // Disabled here as well, so no update reaches the fragments after the activity is destroyed.
    contentAdapter.setEnabled(false);
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() != R.id.menu_corporations_reload)
      return super.onOptionsItemSelected(item);
    // Every listed corporation is reloaded, not only the shown one, and the item counts as
    // handled.
    final List<Long> ids = fCorporations.getCorporations();
    for (Long id : ids)
      Content.reloadCorporation(this, id);
    return true;
  }

  @Override
  protected void onPause()
  {
    // Stops update callbacks while paused; onResume enables them again.
    contentAdapter.setEnabled(false);
    super.onPause();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    contentAdapter.setEnabled(true);
    // The corporation sent by the caller, else the last one shown, else the first one. The extra
    // is taken once, so a later resume keeps the corporation picked since.
    long id = getIntent().getLongExtra(EXTRA_CORP_ID, -1);
    // Removing the extra stops a later resume from overriding the corporation picked since.
    getIntent().removeExtra(EXTRA_CORP_ID);
    if (-1 == id)
      id = Preferences.getCorporation(this);
    if (-1 == id)
      id = Content.getFirstCorporation(this);
    // If no corporation is found, setCorporation gets null and the current view stays as it is.
    setCorporation(Content.getCorporation(this, id));
  }

  final void setCorporation(JeevesCorporation corp)
  {
    // A null corporation changes nothing, including the saved preference.
    if (corp == null)
      return;
    corporation = corp;
    // Saved so that the next resume without an extra reopens this corporation.
    Preferences.setCorporation(this, corp.getID());
    fInfo.setCorporation(corp);
    fMain.setCorporation(corp);
    setBackgroundImage(Content.getCorporationLogo(this, corp.getID(), LogoSize.Logo256));
  }
}
