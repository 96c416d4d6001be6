/*
 * Shows a single item in an ItemFragment. The item id is read from EXTRA_ITEM_ID on every onStart,
 * and the title is set from whatever setItem returns. The options menu reuses the skill menu
 * resource and handles only the settings entry itself.
 */
package com.cynezo.android.jeeves.activity.small;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.activity.PreferencesActivity;
import com.cynezo.android.jeeves.fragment.ItemFragment;
import com.cynezo.android.jeeves.fragment.SingleFragmentActivity;
import com.cynezo.android.jeeves.fragment.TitleFragmentHelper;

public final class ItemActivity extends SingleFragmentActivity {

	/**
	 * Extra key built from the fully qualified class name plus ".itemID". Callers must store a
	 * long under it, as ItemDatabaseActivity does, for getLongExtra to find it.
	 */
	public static final String EXTRA_ITEM_ID = ItemActivity.class.getName() + ".itemID";

	@Override
	protected ItemFragment createFragment(Bundle savedInstanceState) {
		return new ItemFragment();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates R.menu.skill, the same menu resource that SkillActivity uses.
		getMenuInflater().inflate(R.menu.skill, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_settings:
			startActivity(new Intent(this, PreferencesActivity.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		Intent intent = getIntent();
		// A missing extra yields -1, which is still passed to the fragment; the title comes from
		// the item setItem returns.
		long itemId = intent.getLongExtra(EXTRA_ITEM_ID, -1);

		ItemFragment item = (ItemFragment) getFragment();
		TitleFragmentHelper.setTitle(item, item.setItem(itemId));
	}
}
