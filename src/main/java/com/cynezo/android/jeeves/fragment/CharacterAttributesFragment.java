package com.cynezo.android.jeeves.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.content.JeevesCharacter;
import com.cynezo.android.jeeves.content.JeevesCharacter.Attribute;

/**
 * The fragment displaying Character Attributes.
 */
public final class CharacterAttributesFragment extends AbstractFragment
		implements CharacterAware {

	public interface AttributeListener {

		/**
		 * This method is invoked when a Character Attribute is selected
		 * thru some kind of UI.
		 * @param attributeName The attribute name.
		 */
		void onAttributeSelected(String attributeName);
	}

	/**
	 * Formats the base value and the implant value as "(base + implant)"; the enhancer is the
	 * implant, so the value passed second is not shown again.
	 */
	private static final String attributeCalcFormat = "(%1$s + %3$s)";

	private static final String attributeTotalFormat = "%1$d";

	/** The Attribute Listener */
	private AttributeListener listener;

	/** The fragment view */
	private View view;

	/**
	 * The character argument is not read here; everything comes from the attribute.
	 */
	private void setAttributeView(JeevesCharacter character, Attribute attribute, int vId, int tId, int iId) {	
		int implant = attribute.getEnhancerValue();
		String implantName = attribute.getEnhancerName();
		
		((TextView) this.view.findViewById(vId)).setText(String
				.format(attributeTotalFormat, attribute.getValue()));
		((TextView) this.view.findViewById(tId))
				.setText(String.format(attributeCalcFormat, attribute
						.getBaseValue(), attribute.getEnhancerValue(),
						implant));
		TextView iName = (TextView) this.view.findViewById(iId);
		// A null enhancer name means no implant, and the text then reads "No Implant."
		if (implantName == null) {
			iName.setText("No Implant.");
		} else {
			iName.setText(implantName+" (+"+implant+")");
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.view = inflater.inflate(R.layout.f_character_attributes, container, false);

		return this.view;
	}

	public final void setAttributeListener(AttributeListener listener) {
		this.listener = listener;
	}

	/**
	 * Needs onCreateView to have run first, because the views are looked up in the inflated
	 * layout.
	 */
	@Override
	public final void setCharacter(JeevesCharacter character) {
		this.setAttributeView(character, character.getIntelligence(),
				R.id.intelligenceValue, R.id.intelligenceText, R.id.intelligenceEnhancerName);
		this.setAttributeView(character, character.getPerception(),
				R.id.perceptionValue, R.id.perceptionText, R.id.perceptionEnhancerName);
		this.setAttributeView(character, character.getCharisma(),
				R.id.charismaValue, R.id.charismaText, R.id.charismaEnhancerName);
		this.setAttributeView(character, character.getWillpower(),
				R.id.willpowerValue, R.id.willpowerText, R.id.willpowerEnhancerName);
		this.setAttributeView(character, character.getMemory(),
				R.id.memoryValue, R.id.memoryText, R.id.memoryEnhancerName);
	}
}
