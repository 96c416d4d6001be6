/*
 * Shows one skill's training state for a character. The parent's skill view gets a visible
 * training box holding five level rows, which are then filled from the character's known skills,
 * training queue and training rate. setCharacter redraws the main, summary and row sections and
 * stores the character. onTimerUpdate repeats the summary and row redraws with that stored
 * character. Both read the view kept by onCreateView, so they must run after it.
 */
package com.cynezo.android.jeeves.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynezo.android.evanova.R;
import com.cynezo.android.eve.api.EveSkill;
import com.cynezo.android.eve.api.character.CharacterSkill;
import com.cynezo.android.eve.api.character.SkillInTraining;
import com.cynezo.android.jeeves.content.JeevesCharacter;
import com.cynezo.android.jeeves.ui.FormatHelper;

import org.apache.commons.lang.Validate;

public class CharacterSkillFragment extends SkillFragment implements CharacterAware, CharacterTimerAware {
	
	/**
	 * Root view returned by the parent's onCreateView, kept so later updates can find the training
	 * widgets.
	 */
	private View skillView;
	/**
	 * Set only by setCharacter once a skill exists; until then timer updates do nothing.
	 */
	private JeevesCharacter character = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		skillView = super.onCreateView(inflater, container, savedInstanceState);
		
		final View trainingView = skillView.findViewById(R.id.skillTrainingBox);
		trainingView.setVisibility(View.VISIBLE);
		ViewGroup trainingViewGroup = (ViewGroup)trainingView.findViewById(R.id.skillTrainingLayout);
		
		// Appends rows for levels 1 to 5 after the layout's existing children. The update loops
		// start at child index 1 and treat index c as level c, so they rely on exactly one child
		// ahead of these rows.
		for (int level = 1; level <= 5; level+=1) {
			View skillRow = inflater.inflate(R.layout.row_skill_training, null);
			((TextView) skillRow.findViewById(R.id.skillRowLevel)).setText(level + ":");
			skillRow.setVisibility(View.VISIBLE);
			trainingViewGroup.addView(skillRow);
		}
		
		return skillView;
	}
	
	
	private static final void updateTrainingView(View fragmentView, EveSkill skill, JeevesCharacter character) {
		
		Validate.notNull(skill, "Null Skill param.");
		Validate.notNull(character, "Null JeevesCharacter param.");
		
		// Rate per millisecond times 3,600,000 gives the rate per hour, truncated by the cast; for
		// example, 0.0005 SP/ms gives 1800 SP per hour.
		final int skillPointsPerHour = (int) (character.getSkillPointsPerMillis(skill) * 60.0F * 60.0F * 1000.0F);
		
		final TextView skillTrainingDetailsText1 = (TextView) fragmentView.findViewById(R.id.skillTrainingDetailsText1);
		skillTrainingDetailsText1.setText(skillPointsPerHour + " SP per Hour.");
		
		final TextView skillTrainingDetailsText2 = (TextView) fragmentView.findViewById(R.id.skillTrainingDetailsText2);
		final ImageView skillTrainingDetailsImage = (ImageView) fragmentView.findViewById(R.id.skillTrainingDetailsImage);
		
		final SkillInTraining skillInTraining = character.getSkillInTrainingQueue(skill.getSkillID());
		final CharacterSkill characterSkill = character.getSkill(skill.getSkillID());
		
		// Picks the summary state. Unknown skill shows image level 1 if requirements are met, else
		// 2. Known skill shows level 0 plus the trained level. Queued skill shows level 3.
		if (skillInTraining == null) {
			
			if (characterSkill == null) {
				skillTrainingDetailsText1.setTextColor(Color.WHITE);
				skillTrainingDetailsText2.setVisibility(View.GONE);
				if (character.hasSkillRequirements(skill))
					skillTrainingDetailsImage.setImageLevel(1);
				else
					skillTrainingDetailsImage.setImageLevel(2);
			}
			else {
				skillTrainingDetailsText2.setVisibility(View.VISIBLE);
				skillTrainingDetailsText2.setTextColor(Color.WHITE);
				skillTrainingDetailsImage.setImageLevel(0);
				if (characterSkill.getSkillLevel() == 5)
					skillTrainingDetailsText2.setText("Fully trained to level "+characterSkill.getSkillLevel());
				else
					skillTrainingDetailsText2.setText("Currently trained to level "+characterSkill.getSkillLevel());
			}
			
		}
		else {	// IS AT SKILL Queue.
			skillTrainingDetailsText2.setVisibility(View.VISIBLE);
			skillTrainingDetailsText2.setTextColor(Color.WHITE);
			skillTrainingDetailsText2.setText("In Training Queue.");
			// The later yellow replaces the white set just above, so a queued skill's status text
			// ends up yellow.
			skillTrainingDetailsText2.setTextColor(Color.YELLOW);
			skillTrainingDetailsImage.setImageLevel(3);
		}
		
	}

	private static final void updateTrainingViewGroup(View fragmentView, EveSkill skill, JeevesCharacter character) {
		
		Validate.notNull(skill, "EveSkill parameter.");
		Validate.notNull(character, "JeevesCharacter parameter.");
		
		final ViewGroup trainingViewGroup = (ViewGroup)fragmentView.findViewById(R.id.skillTrainingLayout);
		
		final int childCount = trainingViewGroup.getChildCount();
		
		SkillInTraining skillInTraining = character.getSkillInTrainingQueue(skill.getSkillID());
		if (skillInTraining == null) {	// SKILL is NOT IN Training Queue.
			
			final CharacterSkill characterSkill = character.getSkill(skill.getSkillID());
			
			if (characterSkill == null) { // not known at all
				
				trainingViewGroup.setVisibility(View.VISIBLE);
				
				// For an unknown skill every level row is shown, each with the time needed to
				// reach that level.
				for (int c = 1; c < childCount; c+=1) {
					final View row = trainingViewGroup.getChildAt(c);
					row.setVisibility(View.VISIBLE);
					
					final TextView skillRowText = (TextView)row.findViewById(R.id.skillRowText);
					skillRowText.setTextColor(Color.WHITE);
					skillRowText.setText(FormatHelper.Duration.LONG(character.getTimeToLevelInMillis(skill, c)));
					
					final TextView skillRowLevel = (TextView)row.findViewById(R.id.skillRowLevel);
					skillRowLevel.setTextColor(Color.WHITE);
				}
				
			}
			else if (characterSkill.getSkillLevel() == 5)	// Fully trained
				trainingViewGroup.setVisibility(View.GONE);
			else {	// partially trained
				
				trainingViewGroup.setVisibility(View.VISIBLE);
				
				for (int c = 1; c < childCount; c+=1) {
					
					final View row = trainingViewGroup.getChildAt(c);
					// Rows at or below the trained level are hidden; a skill at level 3 hides rows
					// 1 to 3 and shows 4 and 5.
					if (c <= characterSkill.getSkillLevel())
						row.setVisibility(View.GONE);
					else {
						row.setVisibility(View.VISIBLE);
						
						final TextView skillRowText = (TextView)row.findViewById(R.id.skillRowText);
						skillRowText.setTextColor(Color.WHITE);
						skillRowText.setText(FormatHelper.Duration.LONG(character.getTimeToLevelInMillis(skill, c)));
						
						final TextView skillRowLevel = (TextView)row.findViewById(R.id.skillRowLevel);
						skillRowLevel.setTextColor(Color.WHITE);
					}
				}
				
			}
			
		}
		else {	// SKILL is in Training Queue.
			
			trainingViewGroup.setVisibility(View.VISIBLE);
			
			for (int c = 1; c < childCount; c+=1) {
				View row = trainingViewGroup.getChildAt(c);
				// Rows below the queued training level are hidden; training toward level 4 hides
				// rows 1 to 3. Shown rows turn yellow when that exact level is scheduled in the
				// queue.
				if (c < skillInTraining.getTrainingLevel())
					row.setVisibility(View.GONE);
				else {
					row.setVisibility(View.VISIBLE);
						
					final TextView skillRowText = (TextView)row.findViewById(R.id.skillRowText);
					skillRowText.setText(FormatHelper.Duration.LONG(character.getTimeToLevelInMillis(skill, c)));
					final TextView skillRowLevel = (TextView)row.findViewById(R.id.skillRowLevel);
					if (character.getSkillInTrainingQueue(skill.getSkillID(), c) == null) {	// Level not scheduled.
						skillRowText.setTextColor(Color.WHITE);
						skillRowLevel.setTextColor(Color.WHITE);
					}
					else {
						skillRowText.setTextColor(Color.YELLOW);
						skillRowLevel.setTextColor(Color.YELLOW);
					}
				}
			}
			
		}
		
	}
	
	@Override
	public void onTimerUpdate() {
		// Without a skill, or before a character is set, there is nothing to redraw; the update
		// methods reject a null character.
		EveSkill skill = getSkill();
		if (skill != null && character != null) {
			updateTrainingView(skillView, skill, character);
			updateTrainingViewGroup(skillView, skill, character);
		}
	}
	
	@Override
	public void setCharacter(JeevesCharacter character) {
		// Without a skill nothing is drawn and the character is not stored. The sections are
		// redrawn before the field is assigned, so if validation throws, the field keeps its
		// previous character.
		final EveSkill skill = getSkill();
		if (skill != null) {
			updateMainView(skillView, skill, character);
			updateTrainingView(skillView, skill, character);
			updateTrainingViewGroup(skillView, skill, character);
			this.character = character;
			// The title is set from the stored character, only after the redraw has succeeded.
			TitleFragmentHelper.setTitle(this, this.character);
		}
	}
	
	
}
