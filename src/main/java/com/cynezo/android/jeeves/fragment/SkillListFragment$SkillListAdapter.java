package com.cynezo.android.jeeves.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.TextView;

import com.cynezo.android.evanova.R;
import com.cynezo.android.eve.api.EveSkill;
import com.cynezo.android.eve.api.character.CharacterSkill;
import com.cynezo.android.eve.api.character.SkillInTraining;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.Preferences;
import com.cynezo.android.jeeves.content.EveProvider;
import com.cynezo.android.jeeves.content.JeevesCharacter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Groups come from the loader cursor; children are queried per group and filtered by the current
 * character and shown mode.
 */
class SkillListFragment$SkillListAdapter extends CursorTreeAdapter {

    private Activity activity;
    private JeevesCharacter character;
    private String characterSkillsInClause;
    private Map requirementMap;
    private int shown;

    public SkillListFragment$SkillListAdapter(Activity activity) {
        this(activity, new MatrixCursor(new String[]{
                    "_id", "group_name", "skill_count"
                }));
    }

    public SkillListFragment$SkillListAdapter(Activity activity,
            Cursor cursor) {
        super(cursor, activity);
        this.activity = activity;
        characterSkillsInClause = "";
        requirementMap = new HashMap();
        // The shown mode starts from the saved preference, default 0.
        shown = Preferences.getSkillViewOption(activity, 0);
    }

    protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
        SkillListFragment$SkillHolder holder = (SkillListFragment$SkillHolder) view.getTag();
        long skillId = cursor.getLong(cursor.getColumnIndex("_id"));
        // A skill in the training queue wins over a trained skill, and that wins over the
        // requirements view.
        if (character == null) {
            holder.render(cursor);
        } else {
            CharacterSkill skill = character.getSkill(skillId);
            SkillInTraining skillInTraining = character.getSkillInTrainingQueue(skillId);
            if (skillInTraining != null) {
                holder.render(cursor, skillInTraining);
            } else if (skill != null) {
                holder.render(cursor, skill);
            } else {
                // Skills missing from the map, including all those not scanned, show as not
                // meeting requirements.
                holder.render(cursor, Boolean.TRUE.equals(requirementMap.get(Long.valueOf(skillId))));
            }
        }
    }

    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
        TextView groupText = (TextView) view.findViewById(R.id.skillGroupText);
        String groupName = cursor.getString(cursor.getColumnIndex("group_name"));
        groupText.setText(groupName);
    }

    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        if (cursor == null) {
            notifyDataSetInvalidated();
        } else {
            notifyDataSetChanged(true);
        }
    }

    public final JeevesCharacter getCharacter() {
        return character;
    }

    protected Cursor getChildrenCursor(Cursor cursor) {
        long groupId = cursor.getLong(cursor.getColumnIndex("_id"));
        String[] columns = {
            "_id", "rank", "skill_name", "skill_description"
        };
        Cursor childCursor = null;
        // An empty id list (no character, or one with no skills) or mode 2 falls back to every
        // published skill in the group.
        if (!StringUtils.isBlank(characterSkillsInClause) && shown != 2) {
            switch (shown) {
                default:
                    childCursor = activity.managedQuery(EveProvider.SKILLS, columns, "group_id = ? AND published = 1 AND _id IN (" + characterSkillsInClause + ")", new String[]{
                            Long.toString(groupId)
                        }, "skill_name");
                    break;

                // Mode 1: trained skills plus untrained ones whose requirements the character
                // meets.
                case 1:
                    // Add the skills whose requirements the character already meets
                    Cursor eveCursor = activity.getContentResolver().query(EveProvider.SKILLS, new String[]{
                                "_id"
                            }, "group_id = ? and published = 1 AND _id NOT IN (" + characterSkillsInClause + ")", new String[]{
                                Long.toString(groupId)
                            }, null);
                    String skillList = characterSkillsInClause;
                    // The map is rebuilt per expanded group, so it only holds entries for the
                    // group queried last.
                    requirementMap.clear();
                    if (eveCursor.getCount() > 0) {
                        eveCursor.moveToFirst();
                        do {
                            if (eveCursor.isAfterLast()) {
                                break;
                            }
                            long eveSkillId = eveCursor.getLong(0);
                            EveSkill eveSkill = Content.getSkill(activity, eveSkillId);
                            if (character.hasSkillRequirements(eveSkill)) {
                                requirementMap.put(eveSkillId, Boolean.TRUE);
                                // Appends ",id"; the leading comma is stripped below only for an
                                // empty start list, which this branch never has.
                                skillList = (new StringBuilder(String.valueOf(skillList))).append(",").append(eveCursor.getString(0)).toString();
                            }
                            eveCursor.moveToNext();
                        } while (true);
                    }
                    eveCursor.close();
                    skillList = StringUtils.removeStart(skillList, ",");
                    childCursor = activity.managedQuery(EveProvider.SKILLS, columns, "group_id = ? and published = 1 AND _id IN (" + skillList + ")", new String[]{
                                Long.toString(groupId)
                            }, "skill_name");
                    break;
            }
        } else {
            childCursor = activity.managedQuery(EveProvider.SKILLS, columns, "group_id = ? and published = 1", new String[]{
                        Long.toString(groupId)
                    }, "skill_name");
        }
        return childCursor;
    }

    public int getShownSkills() {
        return shown;
    }

    public boolean hasStableIds() {
        return true;
    }

    protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
        // Rows are inflated without a parent, so layout params from the XML root are not applied.
        View view = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.character_skills_child, null);
        SkillListFragment$SkillHolder holder = new SkillListFragment$SkillHolder(view);
        view.setTag(holder);
        return view;
    }

    protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
        View view = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(isExpanded ? R.layout.character_skills_expanded : R.layout.character_skills_collapsed, null);
        return view;
    }

    public void setCharacter(JeevesCharacter character) {
        this.character = character;
        characterSkillsInClause = "";
        if (this.character != null) {
            long skillId;
            // Builds "id1,id2,...,", then the trailing comma is cut; e.g. skills 3300 and 3301
            // give "3300,3301".
            for (Iterator iterator = this.character.getSkills().keySet().iterator(); iterator.hasNext(); characterSkillsInClause = (new StringBuilder(String.valueOf(characterSkillsInClause))).append(skillId).append(",").toString()) {
                skillId = ((Long) iterator.next()).longValue();
            }

            characterSkillsInClause = StringUtils.removeEnd(characterSkillsInClause, ",");
        }
        // Passing true drops cached child cursors so groups are queried again.
        notifyDataSetChanged(true);
    }

    /**
     * Returns true only when the mode changes; callers use this to skip redundant updates.
     */
    public boolean setShownSkills(int which) {
        boolean changed = false;
        if (which != shown) {
            shown = which;
            changed = true;
            notifyDataSetChanged();
        }
        return changed;
    }
}
