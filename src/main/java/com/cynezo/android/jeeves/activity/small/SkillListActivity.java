/*
 * Lists skills in a SkillListFragment, optionally for the character whose id arrives in
 * EXTRA_CHAR_ID. onStart loads that character, or uses null without one, and hands it to the
 * fragment and the title. Selecting a skill opens SkillActivity, or CharacterSkillActivity when a
 * character id is present. The menu switches among current, trainable and all skills, reloads the
 * skill library, or starts search. An update adapter, enabled only between onResume and onPause,
 * refreshes the list after library updates.
 */
package com.cynezo.android.jeeves.activity.small;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.activity.PreferencesActivity;
import com.cynezo.android.jeeves.content.JeevesCharacter;
import com.cynezo.android.jeeves.fragment.SingleFragmentActivity;
import com.cynezo.android.jeeves.fragment.SkillListFragment;
import com.cynezo.android.jeeves.fragment.SkillListFragment.SkillListener;
import com.cynezo.android.jeeves.fragment.TitleFragmentHelper;

import org.apache.commons.lang.StringUtils;

public final class SkillListActivity extends SingleFragmentActivity {

	/**
	 * A plain key holding the character id as a long, with -1 meaning no character.
	 */
	public static final String EXTRA_CHAR_ID = "charId";

	/**
	 * Created in onCreate, enabled in onResume and disabled in onPause, so its callback runs only
	 * while the activity is in the foreground.
	 */
	private Content.EveUpdateApdater skillsUpdateAdapter;

	@Override
	protected SkillListFragment createFragment(Bundle savedInstanceState) {
		return new SkillListFragment();
	}

	private void handleIntent(Intent intent) {
		if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
			return;
		}

		String data = intent.getDataString();
		if (StringUtils.isBlank(data)) {
			return;
		}

		Intent skillIntent = new Intent(this, SkillActivity.class);
		skillIntent.putExtra(SkillActivity.EXTRA_SKILL_ID, Long.parseLong(data));
		startActivity(skillIntent);
	}

	@Override
	protected void onContentChanged(Fragment content) {
		onContentChanged((SkillListFragment) content);
	}

	protected void onContentChanged(SkillListFragment skillFragment) {
		super.onContentChanged(skillFragment);

		skillFragment.setSkillListener(new SkillListener() {
			@Override
			public boolean onSkillSelected(long skillID) {
				// A skill id of -1 returns false so the fragment knows nothing was opened.
				if (-1 == skillID) {
					return false;
				}

				// The character id comes from the activity's own launching Intent. The variable is
				// then reused for the Intent being started.
				Intent intent = getIntent();
				long charID = intent.getLongExtra(EXTRA_CHAR_ID, -1);
				if (charID == -1) {
					intent = new Intent(SkillListActivity.this, SkillActivity.class);
					intent.putExtra(SkillActivity.EXTRA_SKILL_ID, skillID);
					SkillListActivity.this.startActivity(intent);
				} else {
					intent =
							new Intent(SkillListActivity.this, CharacterSkillActivity.class);
					// CharacterSkillActivity receives the skill id under SkillActivity's key and
					// the character id under its own key.
					intent.putExtra(SkillActivity.EXTRA_SKILL_ID, skillID);
					intent.putExtra(CharacterSkillActivity.EXTRA_CHAR_ID, charID);
					SkillListActivity.this.startActivity(intent);
				}
				return true;
			}

			@Override
			public void onSkillViewChange(int newView) {
				// Maps each view to a title icon level: current is 0, trainable is 1 and all is 2.
				// Any other value leaves the level unchanged.
				switch (newView) {
				case SkillListFragment.SHOW_CURRENT:
					setTitleIconImageLevel(0);
					break;
				case SkillListFragment.SHOW_TRAINABLE:
					setTitleIconImageLevel(1);
					break;
				case SkillListFragment.SHOW_ALL:
					setTitleIconImageLevel(2);
					break;
				}
			}
		});

		// The level-list drawable set here is what the levels chosen in onSkillViewChange select
		// from.
		setTitleIconDrawable(R.drawable.level_list_skill_info_indicator);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());

		// After a skill library update the groups and skills are queried again.
		skillsUpdateAdapter = new Content.EveUpdateApdater(this) {
			@Override
			protected void onSkillsUpdateCompleted(boolean errorOccured) {
				SkillListFragment skillList = (SkillListFragment) getFragment();
				// Passes the fragment's own current character back in, which may be null, so the
				// same character is kept while the list is rebuilt.
				skillList.setCharacter(skillList.getCharacter());
			}
		};
	}

	@Override
	protected void onPause() {
		// The adapter is disabled before super.onPause and enabled only after super.onResume,
		// bracketing the foreground period.
		skillsUpdateAdapter.setEnabled(false);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		skillsUpdateAdapter.setEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.skills, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		handleIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		SkillListFragment skillList = (SkillListFragment) getFragment();
		// Handled ids break out of the switch to return true, and unknown ids fall to the
		// superclass.
		switch (item.getItemId()) {
		case R.id.menu_settings:
			startActivity(new Intent(this, PreferencesActivity.class));
			break;
		case R.id.menu_skills_known:
			skillList.setDisplayedSkills(SkillListFragment.SHOW_CURRENT);
			break;
		case R.id.menu_skills_trainable:
			skillList.setDisplayedSkills(SkillListFragment.SHOW_TRAINABLE);
			break;
		case R.id.menu_skills_all:
			skillList.setDisplayedSkills(SkillListFragment.SHOW_ALL);
			break;
		case R.id.menu_skills_reload:
			Content.reloadSkillLibrary(this);
			break;
		case R.id.menu_search:
			onSearchRequested();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		SkillListFragment skillList = (SkillListFragment) getFragment();
		// Without a character, all three view items get false for both flags. With a character,
		// the item for the view now shown gets false as its first flag and the other two get true.
		// For example, SHOW_TRAINABLE leaves known and all at true and trainable at false, and an
		// unknown view passes false to all three.
		if (skillList.getCharacter() == null) {
			enableMenuItem(R.id.menu_skills_all, menu, false, false);
			enableMenuItem(R.id.menu_skills_known, menu, false, false);
			enableMenuItem(R.id.menu_skills_trainable, menu, false, false);
		} else {
			switch (skillList.getDisplayedSkills()) {
			case SkillListFragment.SHOW_CURRENT: {
				enableMenuItem(R.id.menu_skills_all, menu, true, true);
				enableMenuItem(R.id.menu_skills_known, menu, false, true);
				enableMenuItem(R.id.menu_skills_trainable, menu, true, true);
				break;
			}
			case SkillListFragment.SHOW_TRAINABLE: {
				enableMenuItem(R.id.menu_skills_all, menu, true, true);
				enableMenuItem(R.id.menu_skills_known, menu, true, true);
				enableMenuItem(R.id.menu_skills_trainable, menu, false, true);
				break;
			}
			case SkillListFragment.SHOW_ALL: {
				enableMenuItem(R.id.menu_skills_all, menu, false, true);
				enableMenuItem(R.id.menu_skills_known, menu, true, true);
				enableMenuItem(R.id.menu_skills_trainable, menu, true, true);
				break;
			}
			default: {
				enableMenuItem(R.id.menu_skills_all, menu, false, true);
				enableMenuItem(R.id.menu_skills_known, menu, false, true);
				enableMenuItem(R.id.menu_skills_trainable, menu, false, true);
				break;
			}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onStart() {
		super.onStart();

		Intent intent = getIntent();
		// -1 means no character was given, so character stays null and the list shows skills
		// without a character.
		long charID = intent.getLongExtra(EXTRA_CHAR_ID, -1);
		JeevesCharacter character = null;
		if (charID != -1) {
			character = Content.getCharacter(this, charID);
		}
		SkillListFragment skillList = (SkillListFragment) getFragment();
		skillList.setCharacter(character);
		// The title is built from the same character the fragment received, which may be null.
		TitleFragmentHelper.setTitle(skillList, character);
	}

	@Override
	protected boolean onTitleClick() {
		return TitleFragmentHelper.onTitleClick((SkillListFragment) getFragment());
	}

	@Override
	protected boolean onTitleImageClick() {
		// With no character the superclass handles the click. With one, the title image acts as
		// back and reports the click as handled.
		if (((SkillListFragment) getFragment()).getCharacter() == null) {
			return super.onTitleImageClick();
		}

		onBackPressed();
		return true;
	}
}
