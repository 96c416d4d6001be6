/*
 * Shows a single skill: name, group, description, primary and secondary attributes with icons,
 * rank as a training-time multiplier, and its prerequisite skills. A skill is set by id through
 * Content or directly, and each set redraws via updateMainView, which fills the fixed fields with
 * setMainView and rebuilds the prerequisite rows. With a character, rows can show whether each
 * requirement is met; without one every row uses icon level 0. setSkill and setSkillTitleVisible
 * write into the created view.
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
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.content.JeevesCharacter;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public class SkillFragment
extends AbstractFragment
{
    
    // ******************************************************************************************
    // Constants
    // ******************************************************************************************
    
    private static final HashMap attributeLevelMap;
    
    static {
        // Maps each attribute name to the image level of its icon; keys are lower case and lookups
        // lowercase the name, so names must be one of these five in any case because the result is
        // unboxed directly.
        attributeLevelMap = new HashMap();
        attributeLevelMap.put("intelligence", 0);
        attributeLevelMap.put("perception", 1);
        attributeLevelMap.put("charisma", 2);
        attributeLevelMap.put("willpower", 3);
        attributeLevelMap.put("memory", 4);
    }
    
    /**
     * The skill must not be null; Validate throws IllegalArgumentException. A blank attribute
     * leaves its text and icon as they were, and rank 3 shows as "x3".
     */
    private static final void setMainView(View view, EveSkill skill)
    {
        Validate.notNull(skill, "Null Skill param.");
        ((TextView)view.findViewById(R.id.skillName)).setText(skill.getSkillName());
        ((TextView)view.findViewById(R.id.skillGroup)).setText(skill.getGroupName());
        ((TextView)view.findViewById(R.id.skillDescription)).setText(skill.getDescription());
        
        String nm = skill.getPrimaryAttribute();
        if(!StringUtils.isBlank(nm)) {
            ((TextView)view.findViewById(R.id.skillPrimaryText)).setText(StringUtils.capitalize(nm));
            // For example "Perception" is lowercased to "perception" and gives icon level 1.
            int iconLvl = (Integer)attributeLevelMap.get(nm.toLowerCase());
            ((ImageView)view.findViewById(R.id.skillPrimaryImage)).setImageLevel(iconLvl);
        }
        
        nm = skill.getSecondaryAttribute();
        if(!StringUtils.isBlank(nm)) {
            ((TextView)view.findViewById(R.id.skillSecondaryText)).setText(StringUtils.capitalize(nm));
            int iconLvl = (Integer)attributeLevelMap.get(nm.toLowerCase());
            ((ImageView)view.findViewById(R.id.skillSecondaryImage)).setImageLevel(iconLvl);
        }
        
        ((TextView)view.findViewById(R.id.skillTimeMultiplierText)).setText("x" + skill.getRank());
    }
    
    // ******************************************************************************************
    // Fields
    // ******************************************************************************************
    
    private View skillView;
    /**
     * Last skill passed to setSkill, possibly null.
     */
    private EveSkill displayedSkill;
    
    /**
     * ctor
     */
    public SkillFragment() {
        super();
    }
    
    public final EveSkill getSkill()
    {
        return displayedSkill;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The training box and the name and group lines start hidden; callers show the title
        // through setSkillTitleVisible.
        skillView = inflater.inflate(R.layout.f_skill, container, false);
        skillView.findViewById(R.id.skillTrainingBox).setVisibility(View.GONE);
        setSkillTitleVisible(false);
        return skillView;
    }
    
    /**
     * Returns whatever Content.getSkill produced; a null result clears displayedSkill but leaves
     * the previous skill on screen.
     */
    public EveSkill setSkill(long skillId) {
        setSkill(Content.getSkill(getActivity(), skillId));
        return displayedSkill;
    }
    
    public void setSkill(EveSkill currentSkill) {
        this.displayedSkill = currentSkill;
        if(displayedSkill != null) updateMainView(skillView, displayedSkill, null);
    }
    
    public final void setSkillTitleVisible(boolean visible)
    {
        skillView.findViewById(R.id.skillName).setVisibility(
                visible ? View.VISIBLE : View.GONE
        );
        skillView.findViewById(R.id.skillGroup).setVisibility(
                visible ? View.VISIBLE : View.GONE
        );
    }

    /**
     * The attribute part is drawn from skillView and displayedSkill, the prerequisite part from
     * the view and skill arguments; setSkill passes the same objects for both.
     */
    protected final void updateMainView(View view, EveSkill skill, JeevesCharacter character) {
        setMainView(skillView, displayedSkill);
        
        final View rqBox = view.findViewById(R.id.skillRequisitesBox);
        final Map<Long, Integer> requirements = (skill == null) ? null : skill.getRequiredSkills();
        // An empty requirement map hides the whole prerequisites box.
        if((skill == null) || (requirements.size() == 0)) {
            rqBox.setVisibility(View.GONE);
        }
        else {
            final ViewGroup rqLayout = (ViewGroup)view.findViewById(R.id.skillRequisitesLayout);
            // Cleared first so repeated updates replace the rows instead of appending duplicates.
            rqLayout.removeAllViews();
            
            final LayoutInflater inflater = getActivity().getLayoutInflater();
            for(Long skillId : requirements.keySet()) {
                final int rqLevel = requirements.get(skillId);
                final EveSkill rqSkill = Content.getSkill(getActivity(), skillId);
                final View entry = inflater.inflate(R.layout.row_skill_required, null);
                final TextView requisText = (TextView)entry.findViewById(R.id.skillRowText);
                // A requirement of level 4 reads as the skill's name followed by " Level 4".
                requisText.setText(rqSkill.getSkillName() + " Level " + rqLevel);
                rqLayout.addView(entry);
                
                final ImageView requisImg = (ImageView)entry.findViewById(R.id.skillRowImage);
                // With a character, text turns white; if the character lacks the displayed skill,
                // the icon shows 1 when this requirement is met and 2 when not. Otherwise, or
                // without a character, level 0 is used.
                if(character != null) {
                    requisText.setTextColor(Color.WHITE);
                    if(character.getSkill(skill.getSkillID()) == null) { // skill not trained yet: show whether the requirement is met
                        requisImg.setImageLevel(character.hasSkillRequirements(rqSkill, rqLevel) ? 1 : 2);
                        continue;
                    }
                }
                requisImg.setImageLevel(0);
            }
            
            rqBox.setVisibility(View.VISIBLE);
        }
    }
}
