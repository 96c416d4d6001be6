package com.cynezo.android.jeeves.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Preferences;
import com.cynezo.android.jeeves.content.EveProvider;
import com.cynezo.android.jeeves.content.JeevesCharacter;
import com.cynezo.android.jeeves.ui.SingleListGroupDisplayAdapter;

/**
 * Shows one character's skills as an expandable list of skill groups, each expanding to its
 * skills; with no character every published skill is listed.
 */
public final class SkillListFragment extends AbstractFragment implements CharacterAware {

	/**
	 * Values for setDisplayedSkills; the adapter treats any value other than 1 or 2 like
	 * SHOW_CURRENT when a character is set.
	 */
	public static final int SHOW_CURRENT = 0;
	public static final int SHOW_TRAINABLE = 1;
	public static final int SHOW_ALL = 2;

	SkillListFragment$SkillListAdapter adapter;
	private LoaderCallbacks loaderCallback;
	private ExpandableListView listView;
	SkillListFragment$SkillListener skillListener;

	public final JeevesCharacter getCharacter() {
		return this.adapter.getCharacter();
	}

	public final int getDisplayedSkills() {
		return this.adapter.getShownSkills();
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		adapter = new SkillListFragment$SkillListAdapter(getActivity());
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

		// Runs after onCreateView, which builds loaderCallback, and after the adapter exists,
		// since onLoadFinished writes into it.
		getActivity().getSupportLoaderManager().initLoader(R.id.loaderSkillList, savedInstanceState, loaderCallback);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View inflatedView = inflater.inflate(R.layout.f_skills, container, false);
		this.listView = (ExpandableListView) inflatedView.findViewById(R.id.skillListView);

		// The loader only fetches the group rows; the adapter queries each group's skills itself
		// when a group is expanded.
		this.loaderCallback = new LoaderCallbacks<Cursor>() {

			@Override
			public Loader<Cursor> onCreateLoader(int id, Bundle args) {
				Builder builder = EveProvider.SKILLS.buildUpon();
				// The "g" parameter asks the provider for grouped rows with a skill count instead
				// of single skills.
				builder.appendQueryParameter("g", "true");
				Uri skillGroupsUri = builder.build();

				CursorLoader skillGroupLoader = new CursorLoader(getActivity(),
					skillGroupsUri, new String[]{"_id", "group_name", "skill_count"},
					null, null, null);
				return skillGroupLoader;
			}

			@Override
			public void onLoadFinished(Loader<Cursor> loader, Cursor groupCursor) {
				// moveToFirst is skipped on an empty cursor, which then leaves the list with no
				// groups.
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
		// Before the fragment is attached the adapter and loader do not exist yet, so the
		// character is dropped.
		if (this.getActivity() != null) {
			this.adapter.setCharacter(character);
			// Reloads the groups so that child cursors are queried again with the new character's
			// skill ids.
			this.getActivity().getSupportLoaderManager().restartLoader(R.id.loaderSkillList, null, this.loaderCallback);
		}
	}

	public final void setDisplayedSkills(int which) {
		// Without a character there are no owned skills to filter on, so only the full list makes
		// sense.
		if (this.adapter.getCharacter() == null) {
			which = SkillListFragment.SHOW_ALL;
		}

		boolean changed = this.adapter.setShownSkills(which);
		if (changed) {
			// Title, listener and stored preference are updated only on a real change; setting the
			// same option again does nothing.
			TitleFragmentHelper.setTitle(this, getCharacter());

			if (this.skillListener != null) {
				this.skillListener.onSkillViewChange(which);
			}
			Preferences.setSkillViewOption(getActivity(), which);
		}
	}

	/**
	 * Linear search over every child of every group; only the first match is expanded, selected
	 * and reported.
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

	public final void setSkillListener(SkillListFragment$SkillListener skillListener) {
		this.skillListener = skillListener;
	}
}
