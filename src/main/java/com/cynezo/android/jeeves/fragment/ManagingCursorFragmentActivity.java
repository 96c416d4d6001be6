/*
 * Keeps its own list of cursors passed to startManagingCursor, ignoring duplicates, and closes
 * each one in onDestroy before the activity is torn down. stopManagingCursor removes a cursor
 * without closing it. All three methods are synchronized on the activity.
 */
package com.cynezo.android.jeeves.fragment;

import android.database.Cursor;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ManagingCursorFragmentActivity extends FragmentActivity {

	private static final String LOG = "Jeeves";

	private List managedCursors;

	public ManagingCursorFragmentActivity() {
		super();
		this.managedCursors = new ArrayList();
	}

	@Override
	protected synchronized void onDestroy() {
		// Closing works from a copy of the list, and the list is then cleared before
		// super.onDestroy runs.
		List ol = new ArrayList(managedCursors.size());
		ol.addAll(managedCursors);
		for (Iterator it = ol.iterator(); it.hasNext();) {
			Cursor c = (Cursor) it.next();
			c.close();
		}
		ol.clear();
		managedCursors.clear();
		super.onDestroy();
	}

	@Override
	public final synchronized void startManagingCursor(Cursor c) {
		if (!managedCursors.contains(c))
			managedCursors.add(c);
	}

	@Override
	public final synchronized void stopManagingCursor(Cursor c) {
		managedCursors.remove(c);
	}
}
