package com.cynezo.android.jeeves.activity.small;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.fragment.CharacterOrdersFragment;
import com.cynezo.android.jeeves.fragment.TitleFragmentHelper;

/**
 * Market orders for one character; selecting an order opens that item type.
 */
public final class CharacterMarketActivity extends AbstractCharacterActivity<CharacterOrdersFragment> {

  @Override
  protected final CharacterOrdersFragment createFragment(Bundle savedInstanceState) {
    CharacterOrdersFragment fragment = new CharacterOrdersFragment();
    fragment.setMarketOrderListener(new CharacterOrdersFragment.MarketOrderListener() {
      @Override
      public void onMarketOrderSelected(long typeId) {
        Intent marketIntent =
            new Intent(CharacterMarketActivity.this, ItemActivity.class);
        marketIntent.putExtra(ItemActivity.EXTRA_ITEM_ID, typeId);
        startActivity(marketIntent);
      }

      @Override
      public void onMarketViewChanged(int displayedChild) {
      }
    });

    return fragment;
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.orders, menu);
    return super.onCreateOptionsMenu(menu);
  }


  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    CharacterOrdersFragment stringRequestFragment =
        (CharacterOrdersFragment) getFragment();
    switch (item.getItemId()) {
      case R.id.menu_orders_buy:
        // Child 1 holds buy orders and child 2 sell orders; onPrepareOptionsMenu must use the same
        // indexes.
        stringRequestFragment.setDisplayedChild(1);
        return true;

      case R.id.menu_orders_sell:
        stringRequestFragment.setDisplayedChild(2);
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public final boolean onPrepareOptionsMenu(Menu menu) {
    CharacterOrdersFragment stringRequestFragment =
        (CharacterOrdersFragment) getFragment();
    int index = stringRequestFragment.getDisplayedChild();
    // Each menu item is enabled only when the other list is showing, so it always switches views.
    // At any other child both are off.
    enableMenuItem(
        R.id.menu_orders_buy, menu, index == 2);
    enableMenuItem(
        R.id.menu_orders_sell, menu, index == 1);
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected final boolean onTitleClick() {
    return TitleFragmentHelper.onTitleClick((CharacterOrdersFragment) getFragment());
  }
}
