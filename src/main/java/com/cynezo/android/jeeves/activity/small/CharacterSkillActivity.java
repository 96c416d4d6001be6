/*
 * Shows one skill for a character, with the skill id taken from the launching intent's
 * EXTRA_SKILL_ID. Character selection is ignored, and onCreate adds nothing to the superclass.
 */
package com.cynezo.android.jeeves.activity.small;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.content.JeevesCharacter;
import com.cynezo.android.jeeves.fragment.CharacterSkillFragment;

public final class CharacterSkillActivity extends AbstractCharacterActivity<CharacterSkillFragment> {

  public static final String EXTRA_SKILL_ID = "skillID";

  @Override
  protected final CharacterSkillFragment createFragment(Bundle savedInstanceState) {
    return new CharacterSkillFragment();
  }

  @Override
  protected final void onCharacterSelected(JeevesCharacter character) { }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.skill, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public final void onStart() {
    super.onStart();

    Intent intent = getIntent();
    // -1 is the default when the extra is absent, and such a launch finishes the activity.
    // Otherwise the skill is passed to the fragment again on every start.
    long skillId = intent.getLongExtra(EXTRA_SKILL_ID, -1);
    if (skillId == -1)
      finish();
    else
      getFragment().setSkill(skillId);

  }
}
