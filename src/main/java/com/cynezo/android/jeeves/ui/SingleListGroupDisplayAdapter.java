package com.cynezo.android.jeeves.ui;

import android.widget.ExpandableListView;

/**
 * This adapter will auto collapse the previously expanded list item
 * when a new list item is expanded.
 *
 */
public class SingleListGroupDisplayAdapter implements android.widget.ExpandableListView.OnGroupExpandListener {
    private ExpandableListView listView;
    /**
     * -1 means no group has been expanded yet.
     */
    private int expanded = -1;

    public SingleListGroupDisplayAdapter(ExpandableListView listView) {
        this.listView = listView;
    }

	@Override
	public void onGroupExpand(int groupPosition) {
		if (expanded == -1) {
			expanded = groupPosition;
		}
		else if (expanded != groupPosition) {
			// Collapses the previously expanded group. Expanding the same group again leaves the
			// state unchanged.
			listView.collapseGroup(expanded);
			expanded = groupPosition;
		}
	}
}
