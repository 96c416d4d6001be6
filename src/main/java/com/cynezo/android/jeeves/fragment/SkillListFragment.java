/*
 * Shows the skill catalogue as an expandable list of skill groups, each holding that group's
 * published skills, and, once a character is set, shows each skill against that character. A
 * loader fetches the group rows, and the nested adapter queries each group's skills on demand,
 * filtered by the chosen view mode and the character's known skill ids. The nested holder fills
 * one child row in one of four ways, chosen by the adapter from the character's training queue,
 * known skills and requirement checks. onCreateView must run before onActivityCreated, because the
 * adapter setup there uses the list view and loader callbacks made in onCreateView.
 */
package com.cynezo.android.jeeves.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynezo.android.evanova.R;
import com.cynezo.android.eve.api.EveAPI;
import com.cynezo.android.eve.api.EveSkill;
import com.cynezo.android.eve.api.character.CharacterSkill;
import com.cynezo.android.eve.api.character.SkillInTraining;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.Preferences;
import com.cynezo.android.jeeves.content.EveProvider;
import com.cynezo.android.jeeves.content.JeevesCharacter;
import com.cynezo.android.jeeves.ui.FormatHelper;
import com.cynezo.android.jeeves.ui.SingleListGroupDisplayAdapter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public final class SkillListFragment extends AbstractFragment implements CharacterAware {

	/**
	 * View modes held by the adapter and saved to preferences: SHOW_CURRENT lists only the
	 * character's known skills, SHOW_TRAINABLE adds the unknown skills whose requirements are met,
	 * and SHOW_ALL lists every published skill.
	 */
	public static final int SHOW_CURRENT = 0;
	public static final int SHOW_TRAINABLE = 1;
	public static final int SHOW_ALL = 2;

	/**
	 * Created in onActivityCreated, so any call that uses it before then fails with a null
	 * reference.
	 */
	SkillListFragment.SkillListAdapter adapter;
	private LoaderCallbacks loaderCallback;
	private ExpandableListView listView;
	/**
	 * Optional receiver of selection and view-mode events; every call site checks it for null
	 * first.
	 */
	SkillListFragment.SkillListener skillListener;

	public final JeevesCharacter getCharacter() {
		return this.adapter.getCharacter();
	}

	public final int getDisplayedSkills() {
		return this.adapter.getShownSkills();
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter starts with an empty group cursor, and the loader started at the end of this
		// method replaces it.
		adapter = new SkillListFragment.SkillListAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView expListView, View view, int groupPosition, int childPosition, long skillID) {
				boolean handled = false;
				if (skillListener != null) {
					handled = skillListener.onSkillSelected(skillID);
				}
				return handled;
			}
		});
		listView.setOnGroupExpandListener(new SingleListGroupDisplayAdapter(listView));

		getActivity().getSupportLoaderManager().initLoader(R.id.loaderSkillList, savedInstanceState, loaderCallback);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View inflatedView = inflater.inflate(R.layout.f_skills, container, false);
		this.listView = (ExpandableListView) inflatedView.findViewById(R.id.skillListView);

		// The callbacks are built here rather than in onActivityCreated because onActivityCreated
		// passes them to initLoader.
		this.loaderCallback = new LoaderCallbacks<Cursor>() {

			@Override
			public Loader<Cursor> onCreateLoader(int id, Bundle args) {
				Builder builder = EveProvider.SKILLS.buildUpon();
				// The extra query parameter asks the provider for one row per skill group carrying
				// the group_name and skill_count columns, rather than for single skills.
				builder.appendQueryParameter("g", "true");
				Uri skillGroupsUri = builder.build();

				return new CursorLoader(getActivity(),
					skillGroupsUri, new String[]{"_id", "group_name", "skill_count"},
					null, null, null);
			}

			@Override
			public void onLoadFinished(Loader<Cursor> loader, Cursor groupCursor) {
				// Positions a non-empty cursor on its first row before the adapter reads it; an
				// empty cursor is passed on as it is.
				if (groupCursor.getCount() > 0) {
					groupCursor.moveToFirst();
				}
				adapter.changeCursor(groupCursor);
			}

			@Override
			public void onLoaderReset(Loader<Cursor> loader) {
				adapter.changeCursor(null);
			}
		};

		return inflatedView;
	}

	@Override
	public final void setCharacter(JeevesCharacter character) {
		// Before the fragment is attached the call does nothing, so the character given here is
		// not kept for later.
		if (this.getActivity() != null) {
			this.adapter.setCharacter(character);
			// Restarting the loader reloads the groups, so the children are queried again with the
			// new character's id list.
			this.getActivity().getSupportLoaderManager().restartLoader(R.id.loaderSkillList, null, this.loaderCallback);
		}
	}

	public final void setDisplayedSkills(int which) {
		// Without a character the current and trainable modes have no skill ids to filter on, so
		// the request is forced to SHOW_ALL.
		if (this.adapter.getCharacter() == null) {
			which = SkillListFragment.SHOW_ALL;
		}

		// The title, the listener and the saved preference are updated only when the mode really
		// changed, so setting the current mode again has no side effects.
		boolean changed = this.adapter.setShownSkills(which);
		if (changed) {
			TitleFragmentHelper.setTitle(this, getCharacter());

			if (this.skillListener != null) {
				this.skillListener.onSkillViewChange(which);
			}
			Preferences.setSkillViewOption(getActivity(), which);
		}
	}

	/**
	 * Walks every group and child in order until a child id equals skillID, then expands that
	 * group, selects the child and tells the listener; the labelled break stops at the first
	 * match. Counting each group's children can make the adapter run that group's child query. If
	 * no child matches, nothing changes and the listener is not called.
	 */
	public final void setSelectedSkill(long skillID) {
		int groupCount = this.adapter.getGroupCount();
		loop:
		for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
			int childCount = this.adapter.getChildrenCount(groupIndex);
			for (int childIndex = 0; childIndex < childCount; childIndex++) {
				long childID = this.adapter.getChildId(groupIndex, childIndex);
				if (childID == skillID) {
					this.listView.expandGroup(groupIndex);
					this.listView.setSelectedChild(groupIndex, childIndex, true);

					if (this.skillListener != null) {
						this.skillListener.onSkillSelected(skillID);
					}
					break loop;
				}
			}
		}
	}

	public final void setSkillListener(SkillListFragment.SkillListener skillListener) {
		this.skillListener = skillListener;
	}

/**
 * Caches one child row's views, made once per row in newChildView and kept as the view's tag, and
 * fills them from the current child cursor row.
 */
static class SkillHolder {

    private TextView skillLevelText;
    private ImageView skillLevelImage;
    private TextView skillPointsText;
    private ImageView skillPointsImage;
    private TextView skillNameText;

    public SkillHolder(View v) {
        this.skillNameText = (TextView) v.findViewById(R.id.skillNameText);
        this.skillLevelText = (TextView) v.findViewById(R.id.skillLevelText);
        this.skillLevelImage = (ImageView) v.findViewById(R.id.skillLevelImage);
        this.skillPointsText = (TextView) v.findViewById(R.id.skillPointsText);
        this.skillPointsImage = (ImageView) v.findViewById(R.id.skillPointsImage);
    }

    public void render(Cursor cursor) {
        // Both images stay hidden for a plain catalogue row.
        this.skillLevelImage.setVisibility(View.GONE);
        this.skillPointsImage.setVisibility(View.GONE);

        String skillName = cursor.getString(cursor.getColumnIndex("skill_name"));
        int skillRank = cursor.getInt(cursor.getColumnIndex("rank"));

        // The rank goes in brackets after the name, so a skill of rank 3 shows as "Name (3x)".
        this.skillNameText.setText(skillName + " (" + skillRank + "x)");
        this.skillNameText.setTextColor(Color.WHITE);

        this.skillLevelText.setText("");

        String skillDesc = cursor.getString(cursor.getColumnIndex("skill_description"));
        this.skillPointsText.setText(skillDesc);
        this.skillPointsText.setTextColor(Color.WHITE);
    }

    /**
     * Row for a skill the character knows but is not training: shows the level, and the points
     * held against the points that complete the next level.
     */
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
        // At level 5 there is no next level, so the target is the level-5 total; at level 3, for
        // example, the target is the points needed for level 4.
        long endSP = (skill.getSkillLevel() == 5) ? EveAPI.getRequiredSkillPoints(skillRank, 5)
                : EveAPI.getRequiredSkillPoints(skillRank, skill.getSkillLevel() + 1);

        this.skillPointsText.setText(FormatHelper.SkillPoint.LONG(curSP, endSP));
        this.skillPointsText.setTextColor(Color.WHITE);
        this.skillPointsImage.setVisibility(View.VISIBLE);
    }

    /**
     * Row for a skill in the training queue: the points text runs from the start points to the end
     * points in yellow, unlike the white text of the other rows.
     */
    public void render(Cursor cursor, SkillInTraining skillTrain) {
        String skillName = cursor.getString(cursor.getColumnIndex("skill_name"));
        int skillRank = cursor.getInt(cursor.getColumnIndex("rank"));

        this.skillNameText.setText(skillName + " (" + skillRank + "x)");
        this.skillNameText.setTextColor(Color.WHITE);

        this.skillLevelImage.setImageLevel(skillTrain.getTrainingLevel() + 100);
        this.skillLevelImage.setVisibility(View.VISIBLE);

        // The level shown is one below the level being trained, so training to level 4 shows
        // "Level 3".
        this.skillLevelText.setText("Level " + (skillTrain.getTrainingLevel() - 1));

        long curPts = skillTrain.getStartSkillPoints();
        long endPts = skillTrain.getEndSkillPoints();
        this.skillPointsText.setText(FormatHelper.SkillPoint.LONG(curPts, endPts));
        this.skillPointsText.setTextColor(Color.YELLOW);
        this.skillPointsImage.setVisibility(View.VISIBLE);
    }

    /**
     * Row for an unknown skill: the plain catalogue render runs first, then the level image is
     * shown at one of two levels by the check result and the description is replaced by a sentence
     * saying whether the requirements are met.
     */
    public void render(Cursor skillCursor, boolean meetsRequirements) {
        render(skillCursor);

        skillLevelImage.setVisibility(View.VISIBLE);
        skillPointsImage.setVisibility(View.GONE);

        skillLevelImage.setImageLevel(meetsRequirements ? 1000 : 2000);
        skillPointsText.setText(meetsRequirements ? "You meet the requirements for this skill." : "You do not meet the requirements for this skill.");
        skillPointsText.setTextColor(Color.WHITE);
    }
}

/**
 * Group cursors come from the fragment's loader, while each group's child cursor is queried here
 * from the skills provider. The chosen character and view mode decide which skills a group shows
 * and how each child row is drawn.
 */
static class SkillListAdapter extends CursorTreeAdapter {

    private Activity activity;
    private JeevesCharacter character;
    /**
     * Comma-separated ids of the character's skills, used in SQL IN clauses; empty when there is
     * no character.
     */
    private String characterSkillsInClause;
    /**
     * Skill id to requirement result, filled only by the trainable scan in getChildrenCursor and
     * cleared at the start of each such scan.
     */
    private Map requirementMap;
    private int shown;

    public SkillListAdapter(Activity activity) {
        // The empty MatrixCursor has the same columns the loader returns, so the adapter has a
        // valid group cursor before the first load finishes.
        this(activity, new MatrixCursor(new String[]{
                    "_id", "group_name", "skill_count"
                }));
    }

    public SkillListAdapter(Activity activity,
            Cursor cursor) {
        super(cursor, activity);
        this.activity = activity;
        characterSkillsInClause = "";
        requirementMap = new HashMap();
        // The view mode saved in preferences is restored, with SHOW_CURRENT when none was saved.
        shown = Preferences.getSkillViewOption(activity, SHOW_CURRENT);
    }

    protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
        SkillListFragment.SkillHolder holder = (SkillListFragment.SkillHolder) view.getTag();
        long skillId = cursor.getLong(cursor.getColumnIndex("_id"));
        // Row choice, first match wins: no character gives the plain row; otherwise a skill in the
        // training queue, then a known skill, then an unknown skill with its requirement check.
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
                // Skills missing from the map, those the trainable scan did not reach, are checked
                // against the character here.
                Boolean meets = (Boolean) requirementMap.get(Long.valueOf(skillId));
                holder.render(cursor, meets != null ? meets.booleanValue()
                        : character.hasSkillRequirements(Content.getSkill(activity, skillId)));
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
            // With a non-null cursor, passing true makes the tree adapter release its cached child
            // cursors, so every group's children are queried again.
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
        // The filtered queries run only when the character has skill ids and the mode is not
        // SHOW_ALL; otherwise every published skill of the group is listed by name.
        if (!StringUtils.isBlank(characterSkillsInClause) && shown != SHOW_ALL) {
            switch (shown) {
                // Covers SHOW_CURRENT and any value outside the three modes: only the character's
                // own skills in this group.
                default:
                    childCursor = activity.getContentResolver().query(EveProvider.SKILLS, columns, "group_id = ? AND published = 1 AND _id IN (" + characterSkillsInClause + ")", new String[]{
                            Long.toString(groupId)
                        }, "skill_name");
                    break;

                case SHOW_TRAINABLE:
                    // Add the skills whose requirements the character already meets
                    Cursor eveCursor = activity.getContentResolver().query(EveProvider.SKILLS, new String[]{
                                "_id"
                            }, "group_id = ? and published = 1 AND _id NOT IN (" + characterSkillsInClause + ")", new String[]{
                                Long.toString(groupId)
                            }, null);
                    // Starts from the character's own ids and appends each unknown skill whose
                    // requirements are met, so the result lists known skills plus trainable ones;
                    // for example "10,11" plus trainable skill 12 becomes "10,11,12".
                    String skillList = characterSkillsInClause;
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
                                skillList = skillList + "," + eveCursor.getString(0);
                            }
                            eveCursor.moveToNext();
                        } while (true);
                    }
                    eveCursor.close();
                    skillList = StringUtils.removeStart(skillList, ",");
                    childCursor = activity.getContentResolver().query(EveProvider.SKILLS, columns, "group_id = ? and published = 1 AND _id IN (" + skillList + ")", new String[]{
                                Long.toString(groupId)
                            }, "skill_name");
                    break;
            }
        } else {
            childCursor = activity.getContentResolver().query(EveProvider.SKILLS, columns, "group_id = ? and published = 1", new String[]{
                        Long.toString(groupId)
                    }, "skill_name");
        }
        return childCursor;
    }

    public int getShownSkills() {
        return shown;
    }

    /**
     * Ids are the _id columns of the group and skill rows, which stay the same when cursors are
     * requeried.
     */
    public boolean hasStableIds() {
        return true;
    }

    protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.character_skills_child, null);
        SkillListFragment.SkillHolder holder = new SkillListFragment.SkillHolder(view);
        view.setTag(holder);
        return view;
    }

    protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
        // Expanded and collapsed groups use different layouts; both are inflated without a parent.
        return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(isExpanded ? R.layout.character_skills_expanded : R.layout.character_skills_collapsed, null);
    }

    public void setCharacter(JeevesCharacter character) {
        this.character = character;
        characterSkillsInClause = "";
        if (this.character != null) {
            long skillId;
            // Builds the IN-clause list from the keys of the skill map; ids 10 and 11 become
            // "10,11," and the trailing comma is removed below.
            for (Iterator iterator = this.character.getSkills().keySet().iterator(); iterator.hasNext();) {
                skillId = ((Long) iterator.next()).longValue();
                characterSkillsInClause = characterSkillsInClause + skillId + ",";
            }

            characterSkillsInClause = StringUtils.removeEnd(characterSkillsInClause, ",");
        }
        // Passing true drops the cached child cursors, so each group queries again with the new id
        // list.
        notifyDataSetChanged(true);
    }

    /**
     * Returns true only for a new value; setting the current mode does not notify the list.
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

public interface SkillListener {

    public abstract boolean onSkillSelected(long skillID);

    public abstract void onSkillViewChange(int which);
}
}
