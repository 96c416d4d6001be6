/*
 * Shows the selected character's attributes: onCharacterSelected hands the character to the
 * attributes fragment, which does the display, while onCreate sets a fixed title image and
 * subtitle and the options menu comes from the attributes menu resource.
 */
package com.cynezo.android.jeeves.activity.small;

import android.os.Bundle;
import android.view.Menu;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.content.JeevesCharacter;
import com.cynezo.android.jeeves.fragment.CharacterAttributesFragment;

/**
 * Character attribute overview.
 * <br>
 */
public final class CharacterAttributesActivity extends AbstractCharacterActivity {

	// --------------------------------------------------------------------------------------------------------------------------------
	// inherited
	// --------------------------------------------------------------------------------------------------------------------------------
	@Override
	protected CharacterAttributesFragment createFragment(final Bundle savedInstanceState) {
		return new CharacterAttributesFragment();
	}
	
	@Override
	protected void onCharacterSelected(final JeevesCharacter character) {
		((CharacterAttributesFragment) getFragment()).setCharacter(character);
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set after super.onCreate so the title views set up by the base class exist when the
		// image and subtitle are applied.
		setTitleImage(R.drawable.icon36_15_64);
		setSubTitleText(R.string.activity_char_attributes_title);
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.attributes, menu);
		return super.onCreateOptionsMenu(menu);
	}
}
