/*
 * Shows one skill in a SkillFragment. On each start, the skill id from EXTRA_SKILL_ID is applied
 * when present, and the title is then refreshed from the fragment.
 */
package com.cynezo.android.jeeves.activity.small;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.activity.PreferencesActivity;
import com.cynezo.android.jeeves.fragment.SingleFragmentActivity;
import com.cynezo.android.jeeves.fragment.SkillFragment;
import com.cynezo.android.jeeves.fragment.TitleFragmentHelper;

public final class SkillActivity extends SingleFragmentActivity {

	/**
	 * A plain, unqualified key. SkillListActivity also uses it to pass the skill id to
	 * CharacterSkillActivity.
	 */
	public static final String EXTRA_SKILL_ID = "skillID";

	@Override
	protected SkillFragment createFragment(Bundle savedInstanceState) {
		return new SkillFragment();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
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

		SkillFragment targetFragment = (SkillFragment) getFragment();

		Intent intent = getIntent();
		long skillID = intent.getLongExtra(EXTRA_SKILL_ID, -1);
		// -1 means the extra is absent. setSkill is then skipped and the fragment keeps whatever
		// skill it already holds, but the title is still set.
		if (skillID != -1) {
			targetFragment.setSkill(skillID);
		}

		TitleFragmentHelper.setTitle(targetFragment);
	}
}
