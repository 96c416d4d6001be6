package com.cynezo.android.jeeves.fragment;

import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynezo.android.evanova.R;
import com.cynezo.android.eve.api.EveAPI;
import com.cynezo.android.eve.api.character.CharacterSkill;
import com.cynezo.android.eve.api.character.SkillInTraining;
import com.cynezo.android.jeeves.ui.FormatHelper$SkillPoint;

/**
 * Fills one skill row; each render overload sets every view it uses, since rows are recycled
 * between skills.
 */
class SkillListFragment$SkillHolder {

    private TextView skillLevelText;
    private ImageView skillLevelImage;
    private TextView skillPointsText;
    private ImageView skillPointsImage;
    private TextView skillNameText;

    public SkillListFragment$SkillHolder(View v) {
        this.skillNameText = (TextView) v.findViewById(R.id.skillNameText);
        this.skillLevelText = (TextView) v.findViewById(R.id.skillLevelText);
        this.skillLevelImage = (ImageView) v.findViewById(R.id.skillLevelImage);
        this.skillPointsText = (TextView) v.findViewById(R.id.skillPointsText);
        this.skillPointsImage = (ImageView) v.findViewById(R.id.skillPointsImage);
    }

    public void render(Cursor cursor) {
        // 8 is View.GONE; both images stay hidden for a plain catalogue row.
        this.skillLevelImage.setVisibility(8);
        this.skillPointsImage.setVisibility(8);

        String skillName = cursor.getString(cursor.getColumnIndex("skill_name"));
        int skillRank = cursor.getInt(cursor.getColumnIndex("rank"));

        // For rank 3, "Drone Interfacing" shows as "Drone Interfacing (3x)".
        this.skillNameText.setText(skillName + " (" + skillRank + "x)");
        this.skillNameText.setTextColor(Color.WHITE);

        this.skillLevelText.setText("");

        String skillDesc = cursor.getString(cursor.getColumnIndex("skill_description"));
        this.skillPointsText.setText(skillDesc);
        this.skillPointsText.setTextColor(Color.WHITE);
    }

    public void render(Cursor cursor, CharacterSkill skill) {
        int skillRank = cursor.getInt(cursor.getColumnIndex("rank"));

        String skillName = cursor.getString(cursor.getColumnIndex("skill_name"));
        this.skillNameText.setText(skillName + " (" + skillRank + "x)");
        this.skillNameText.setTextColor(Color.WHITE);

        this.skillLevelText.setText("Level " + skill.getSkillLevel());
        this.skillLevelText.setTextColor(Color.WHITE);

        this.skillLevelImage.setImageLevel(skill.getSkillLevel());
        this.skillLevelImage.setVisibility(View.VISIBLE);

        long curSP = skill.getSkillPoints();
        // At level 5 the goal stays the level 5 total, so a maxed skill shows equal current and
        // end points.
        long endSP = (skill.getSkillLevel() == 5) ? EveAPI.getRequiredSkillPoints(skillRank, 5)
                : EveAPI.getRequiredSkillPoints(skillRank, skill.getSkillLevel() + 1);

        this.skillPointsText.setText(FormatHelper$SkillPoint.LONG(curSP, endSP));
        this.skillPointsText.setTextColor(Color.WHITE);
        this.skillPointsImage.setVisibility(View.VISIBLE);
    }

    public void render(Cursor cursor, SkillInTraining skillTrain) {
        String skillName = cursor.getString(cursor.getColumnIndex("skill_name"));
        int skillRank = cursor.getInt(cursor.getColumnIndex("rank"));

        this.skillNameText.setText(skillName + " (" + skillRank + "x)");
        this.skillNameText.setTextColor(Color.WHITE);

        // Levels are offset by 100 to pick training images apart from the trained-level ones.
        this.skillLevelImage.setImageLevel(skillTrain.getTrainingLevel() + 100);

        // The shown level is one below the level being trained, e.g. training to 4 shows "Level
        // 3".
        this.skillLevelText.setText("Level " + (skillTrain.getTrainingLevel() - 1));

        long curPts = skillTrain.getStartSkillPoints();
        long endPts = skillTrain.getEndSkillPoints();
        this.skillPointsText.setText(FormatHelper$SkillPoint.LONG(curPts, endPts));
        this.skillPointsText.setTextColor(Color.YELLOW);
        this.skillPointsImage.setVisibility(View.VISIBLE);
    }

    public void render(Cursor skillCursor, boolean meetsRequirements) {
        render(skillCursor);

        skillLevelImage.setVisibility(View.VISIBLE);
        skillPointsImage.setVisibility(View.GONE);

        // 1000 and 2000 pick the met and not-met images in the level drawable.
        skillLevelImage.setImageLevel(meetsRequirements ? 1000 : 2000);
        skillPointsText.setText(meetsRequirements ? "You meet the requirements for this skill." : "You do not meet the requirements for this skill.");
        skillPointsText.setTextColor(Color.WHITE);
    }
}
