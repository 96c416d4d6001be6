/*
 * Shows a character's assets through a CharacterAssetsFragment and lets a VIEW intent filter them
 * by its data string, both when the activity is created and when a later intent arrives through
 * onNewIntent. Selecting an asset opens ItemActivity with the asset's id, and a change of the
 * fragment's view refreshes the title, as does onResume. The options menu switches among the
 * locations, categories and items views, disabling the item for the view already shown.
 */
package com.cynezo.android.jeeves.activity.small;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.fragment.CharacterAssetsFragment;
import com.cynezo.android.jeeves.fragment.CharacterAssetsFragment.AssetListener;
import com.cynezo.android.jeeves.fragment.TitleFragmentHelper;

import org.apache.commons.lang.StringUtils;

public final class CharacterAssetsActivity extends AbstractCharacterActivity {

	// --------------------------------------------------------------------------------------------------------------------------------
	// implementation
	// --------------------------------------------------------------------------------------------------------------------------------
	private void handleIntent(final Intent intent) {
		
		// Only ACTION_VIEW intents with non-blank data apply a filter; any other intent leaves the
		// fragment's current content unchanged.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			final String	filter;
			
			filter= intent.getDataString();
			if (!StringUtils.isBlank(filter)) {
				final CharacterAssetsFragment	fragment;
				
				// The fragment can still be missing if it has not been attached, in which case the
				// filter is silently dropped.
				fragment= (CharacterAssetsFragment) getFragment();
				if (fragment != null)
					fragment.filter(filter);
			}
		}
	}
	
	// --------------------------------------------------------------------------------------------------------------------------------
	// inherited
	// --------------------------------------------------------------------------------------------------------------------------------
	@Override
	protected CharacterAssetsFragment createFragment(final Bundle savedInstanceState) {
		final CharacterAssetsFragment	fragment;
		
		fragment= new CharacterAssetsFragment();
		// The listener is attached before the fragment is returned, so it is in place from the
		// fragment's first callback.
		fragment.setAssetItemListener(new AssetListener() {
			@Override
			public void onAssetSelected(final long id) {
				final Intent	intent;
				
				intent= new Intent(CharacterAssetsActivity.this, ItemActivity.class);
				intent.putExtra(ItemActivity.EXTRA_ITEM_ID, id);
				startActivity(intent);
			}

			@Override
			public void onAssetViewChanged(final int display) {
				// Uses the captured fragment rather than getFragment, so the title follows the
				// fragment that reported the change.
				TitleFragmentHelper.setTitle(fragment);
			}
		});
		return fragment;
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is added by an asynchronous commit; it is run now so the filter reaches it.
		getSupportFragmentManager().executePendingTransactions();
		handleIntent(getIntent());
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.assets, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onNewIntent(final Intent intent) {
		// The new intent is handled directly; getIntent keeps returning the intent that created
		// the activity.
		handleIntent(intent);
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final boolean	ret;
		final CharacterAssetsFragment	fragment;
		
		fragment= (CharacterAssetsFragment) getFragment();
		switch (item.getItemId()) {
		case R.id.menu_assets_locations:
			fragment.setDisplayedChild(CharacterAssetsFragment.VIEW_LOCATIONS);
			ret= true;
			break;
		case R.id.menu_assets_categories:
			fragment.setDisplayedChild(CharacterAssetsFragment.VIEW_CATEGORIES);
			ret= true;
			break;
		case R.id.menu_assets_items:
			fragment.setDisplayedChild(CharacterAssetsFragment.VIEW_ITEMS);
			ret= true;
			break;
			
		default:
			ret= super.onOptionsItemSelected(item);
		}
		return ret;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		final int	state;
		
		// Reads the current view so that its own menu item can be disabled, e.g. while VIEW_ITEMS
		// is shown only "items" is greyed out.
		state= ((CharacterAssetsFragment) getFragment()).getDisplayedChild();
		enableMenuItem(R.id.menu_assets_locations,	menu, state != CharacterAssetsFragment.VIEW_LOCATIONS, true);
		enableMenuItem(R.id.menu_assets_categories,	menu, state != CharacterAssetsFragment.VIEW_CATEGORIES, true);
		enableMenuItem(R.id.menu_assets_items,	menu, state != CharacterAssetsFragment.VIEW_ITEMS, true);
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume so the title matches the view the fragment shows after
		// returning from another screen.
		TitleFragmentHelper.setTitle((CharacterAssetsFragment) getFragment());
	}
	
	@Override
	protected boolean onTitleClick() {
		return TitleFragmentHelper.onTitleClick((CharacterAssetsFragment) getFragment());
	}
}
