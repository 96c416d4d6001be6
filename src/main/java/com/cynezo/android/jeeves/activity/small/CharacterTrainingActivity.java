/*
 * Shows a character's training on small screens. A selected character is passed to the fragment,
 * and tapping a skill opens CharacterSkillActivity with the character id and skill id as extras.
 * Taps on the training view itself are ignored, and the training header views are hidden.
 */
package com.cynezo.android.jeeves.activity.small;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.content.JeevesCharacter;
import com.cynezo.android.jeeves.fragment.CharacterTrainingFragment;

public final class CharacterTrainingActivity extends AbstractCharacterActivity<CharacterTrainingFragment> {

  @Override
  protected final CharacterTrainingFragment createFragment(Bundle savedInstanceState) {
    return new CharacterTrainingFragment();
  }

  @Override
  protected final void onCharacterSelected(JeevesCharacter character) {
    CharacterTrainingFragment fragment = getFragment();
    fragment.setCharacter(character);
  }

  /**
   * Helper method if content is changed after super.onCreate().
   * @param fragment the content.
   */
  protected final void onContentChanged(CharacterTrainingFragment fragment) {
    super.onContentChanged(fragment);

    // The listener is set on the fragment passed in, so it follows whatever fragment becomes the
    // content.
    fragment.setOnClickListener(new CharacterTrainingFragment.OnClickListener() {
      @Override
      public void onTrainingViewSelected(View view) {
      }

      @Override
      public void onSkillTrainingSelected(long skillId) {
        long characterId = getCharacterId();
        // An id of -1 from getCharacterId opens nothing.
        if (characterId != -1) {
          Intent intent = new Intent(
            CharacterTrainingActivity.this, CharacterSkillActivity.class);
          intent.putExtra(EXTRA_CHAR_ID, characterId);
          intent.putExtra(CharacterSkillActivity.EXTRA_SKILL_ID, skillId);
          startActivity(intent);
        }
      }
    });


    /* Hide the training header views. */
    View v = findViewById(R.id.characterTrainingHeader);
    // Each header view is looked up in the activity and null-checked, so a layout without one of
    // them skips it instead of failing.
    if (v != null) v.setVisibility(View.GONE);
    v = findViewById(R.id.trainingSkillText);
    if (v != null) v.setVisibility(View.GONE);
    v = findViewById(R.id.trainingSkillTimeText);
    if (v != null) v.setVisibility(View.GONE);
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.training, menu);
    return super.onCreateOptionsMenu(menu);
  }
}
