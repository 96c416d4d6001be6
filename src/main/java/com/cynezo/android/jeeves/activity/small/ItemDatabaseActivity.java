/*
 * Browses the item database in three levels inside one ItemDatabaseFragment: categories, then a
 * category's groups, then a group's items. Picking a category or group redraws the fragment in
 * place, while picking an item opens ItemActivity. Back climbs one level before leaving the
 * screen. A VIEW intent with a data string, whether from onCreate or onNewIntent, is read as an
 * item id and forwarded to ItemActivity.
 */
package com.cynezo.android.jeeves.activity.small;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.activity.PreferencesActivity;
import com.cynezo.android.jeeves.fragment.ItemDatabaseFragment;
import com.cynezo.android.jeeves.fragment.ItemDatabaseFragment.ItemListener;
import com.cynezo.android.jeeves.fragment.SingleFragmentActivity;

import org.apache.commons.lang.StringUtils;

public final class ItemDatabaseActivity extends SingleFragmentActivity {

	public static final String EXTRA_CATEGORY_ID = ItemDatabaseActivity.class.getName()
			+ ".categoryId";

	public static final String EXTRA_GROUP_ID = ItemDatabaseActivity.class.getName() + ".groupId";

	public static final String EXTRA_ITEM_ID = ItemDatabaseActivity.class.getName() + ".itemId";

	@Override
	protected ItemDatabaseFragment createFragment(Bundle savedInstanceState) {
		final ItemDatabaseFragment fragment = new ItemDatabaseFragment();

		// The listener captures the final fragment, so category and group selections change that
		// same fragment's display instead of starting activities.
		fragment.setListener(new ItemListener() {
			@Override
			public void onCategorySelected(int categoryId) {
				fragment.setDisplayCategory(categoryId);
			}

			@Override
			public void onGroupSelected(int categoryId, int groupId) {
				fragment.setDisplayGroup(categoryId, groupId);
			}

			@Override
			public void onItemSelected(int categoryId, int groupId, long itemId) {
				Intent intent = new Intent(ItemDatabaseActivity.this, ItemActivity.class);
				intent.putExtra(ItemActivity.EXTRA_ITEM_ID, itemId);
				startActivity(intent);
			}
		});

		return fragment;
	}

	private void handleIntent(Intent intent) {
		// Only ACTION_VIEW intents with non-blank data are handled. The data string is parsed as a
		// decimal long, so "587" opens ItemActivity with item id 587.
		if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
			return;
		}

		String data = intent.getDataString();
		if (StringUtils.isBlank(data)) {
			return;
		}

		Intent itemIntent = new Intent(this, ItemActivity.class);
		itemIntent.putExtra(ItemActivity.EXTRA_ITEM_ID, Long.parseLong(data));
		startActivity(itemIntent);
	}

	@Override
	public void onBackPressed() {
		ItemDatabaseFragment items = (ItemDatabaseFragment) getFragment();
		// -1 marks "nothing selected". With no category shown the default back behaviour runs.
		// With a category but no group shown, back returns to the category list. With a group
		// shown, back redisplays that group's category, so category 4 / group 12 goes back to
		// category 4.
		if (items.getDisplayCategory() == -1) {
			super.onBackPressed();
		} else if (items.getDisplayGroup() == -1) {
			items.setDisplayCategories();
		} else {
			items.setDisplayCategory(items.getDisplayCategory());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent is checked once on creation, and later intents arrive through
		// onNewIntent.
		handleIntent(getIntent());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.items, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent is not called, so getIntent still returns the original launching Intent
		// afterwards.
		handleIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_settings:
			startActivity(new Intent(this, PreferencesActivity.class));
			return true;
		case R.id.menu_search:
			onSearchRequested();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
