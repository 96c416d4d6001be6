package com.cynezo.android.jeeves.activity.large;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Application;
import com.cynezo.android.jeeves.Environment;
import com.cynezo.android.jeeves.Preferences;
import com.cynezo.android.jeeves.activity.PreferencesActivity;
import com.cynezo.android.jeeves.fragment.SingleFragmentActivity;
import com.cynezo.android.jeeves.ui.AddKeyDialog;

/**
 * Base of the large-screen tabs: a list pane beside a main pane, under action bar tabs that open
 * each other's activity. Background, gestures, title and menu buttons come from
 * SingleFragmentActivity, whose large activity_fragment layout shows the list pane.
 */
public abstract class DashboardActivity extends SingleFragmentActivity<Fragment>
{
  /**
   * The action bar tabs, in display order.
   */
  public enum ActivityTab
  {
    /**
     * Each tab names the concrete activity that shows it, because onTabSelected compares this
     * class with getClass() to detect the running tab.
     */
    KEYS(R.drawable.icon09_03_64, R.string.activity_keys, ApiKeysActivity.class),
    PILOTS(R.drawable.icon02_16_64, R.string.activity_char_list_title, CharacterViewActivity.class),
    CORPORATIONS(R.drawable.icon07_06_64, R.string.activity_corp_list_title, CorporationActivity.class),
    INFORMATION(R.drawable.icon09_09_64, R.string.activity_about_title, InformationActivity.class);

    private final int iconId;
    private final int labelId;
    private final Class activity;

    private ActivityTab(int iconId, int labelId, Class activity)
    {
      this.iconId = iconId;
      this.labelId = labelId;
      this.activity = activity;
    }

    public int getIconId() {return iconId;}
    public int getLabelId() {return labelId;}
    public Class getActivity() {return activity;}
  }

  /** Id of the add-key dialog that ApiKeysActivity shows. */
  protected static final int DIALOG_ADD_KEY = 2184491;

  /**
   * The action bar selects its first tab, then the running one, while the tabs are built; only
   * selections made after that open another tab.
   */
  private boolean tabsReady = false;

  /**
   * Adds the list and main fragments to the transaction that onCreate commits.
   */
  protected abstract void onCreateInTransaction(Bundle state, FragmentTransaction ft);

  /** The panes are filled by onCreateInTransaction; the base's content fragment stays empty. */
  @Override
  protected final Fragment createFragment(Bundle args)
  {
    return new Fragment();
  }

  @Override
  protected final void onButtonMenuSelected(long id)
  {
    // Forwards the base class's menu button event to the hook that subclasses override.
    onMenuButtonSelected(id);
  }

  @Override
  protected void onCreate(Bundle state)
  {
    super.onCreate(state);
    // Made visible before the transaction below adds the list fragment into this container.
    findViewById(R.id.activityListContainer).setVisibility(View.VISIBLE);
    // Action bar tabs exist only from Honeycomb on. On older versions no tabs are built, but
    // tabsReady is still set.
    if (Environment.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
      ActionBarHelper.onInitActionBar(this);
    // Set only after the tabs are built, so that onTabSelected ignores the selections the action
    // bar fires while building them.
    tabsReady = true;

    final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    onCreateInTransaction(state, ft);
    // One commit adds both panes, so the list and main fragments appear together.
    ft.commit();
  }

  @Override
  protected Dialog onCreateDialog(int id)
  {
    return id == DIALOG_ADD_KEY ? new AddKeyDialog(this) : super.onCreateDialog(id);
  }

  /**
   * Hook for subclasses; by default, menu button selections are ignored.
   */
  protected void onMenuButtonSelected(long id) {}

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      case R.id.menu_settings:
        startActivity(new Intent(this, PreferencesActivity.class));
        return true;
      case R.id.menu_accounts_add:
        showDialog(DIALOG_ADD_KEY);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Stores the chosen tab, which LaunchActivity reopens on the next start, and replaces this
   * activity with the tab's.
   */
  void onTabSelected(ActivityTab tab)
  {
    // Selecting the running activity's own tab does nothing, so that activity is not restarted.
    if (!tabsReady || tab.getActivity().equals(getClass()))
      return;
    Preferences.setDashboardTab(this, tab.getActivity().getName());
    startActivity(new Intent(this, tab.getActivity()));
    Application.overridePendingTransition(this, 0, 0);
    // Finishing after the start keeps one dashboard tab in the back stack, so Back does not return
    // to the previous tab.
    finish();
  }

  protected final void setMenuVisible(boolean visible, FragmentTransaction ft)
  {
    final Fragment frag = getSupportFragmentManager().findFragmentById(R.id.fragmentMenuButton);
    // When the layout has no menu button fragment, the transaction is left unchanged.
    if (frag == null)
      return;
    if (visible)
      ft.show(frag);
    else
      ft.hide(frag);
  }
}
