/*
 * Shows a character's market orders on small screens, and the menu switches the fragment between
 * its buy and sell views. Picking an order opens the item screen for that order's type id. View
 * changes reported by the fragment are ignored.
 */
package com.cynezo.android.jeeves.activity.small;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.fragment.CharacterOrdersFragment;
import com.cynezo.android.jeeves.fragment.TitleFragmentHelper;

public final class CharacterMarketActivity extends AbstractCharacterActivity<CharacterOrdersFragment> {

  @Override
  protected final CharacterOrdersFragment createFragment(Bundle savedInstanceState) {
    CharacterOrdersFragment fragment = new CharacterOrdersFragment();
    // The listener is attached before the fragment is handed back to the base class, so it is in
    // place from the start.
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
    CharacterOrdersFragment ordersFragment = getFragment();
    switch (item.getItemId()) {
      case R.id.menu_orders_buy:
        ordersFragment.setDisplayedChild(CharacterOrdersFragment.VIEW_BUY);
        return true;

      case R.id.menu_orders_sell:
        ordersFragment.setDisplayedChild(CharacterOrdersFragment.VIEW_SELL);
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public final boolean onPrepareOptionsMenu(Menu menu) {
    CharacterOrdersFragment ordersFragment = getFragment();
    int index = ordersFragment.getDisplayedChild();
    // Only the item leading to the other view is flagged true. When index is VIEW_BUY, sell gets
    // true and buy gets false; when it is VIEW_SELL, the reverse. Any other index leaves both
    // false.
    enableMenuItem(
        R.id.menu_orders_buy, menu, index == CharacterOrdersFragment.VIEW_SELL);
    enableMenuItem(
        R.id.menu_orders_sell, menu, index == CharacterOrdersFragment.VIEW_BUY);
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected final boolean onTitleClick() {
    // Title clicks are delegated to the helper together with the orders fragment.
    return TitleFragmentHelper.onTitleClick(getFragment());
  }
}
