package com.cynezo.android.jeeves.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;

import com.cynezo.android.jeeves.content.ContentProvider;
import com.cynezo.android.jeeves.content.ContentService$KeyCursor;

/**
 * Tree adapter whose groups are key rows and whose children are characters. Only account keys
 * (source 2) have children.
 */
final class ApiKeysFragment$KeyListAdapter extends CursorTreeAdapter {
	/**
	 * Returns 0 when the group cursor has no rows.
	 */
	public int getGroupMask(int group) {
		Cursor cursor = getGroup(group);
		if (cursor.getCount() == 0)
			return 0;
		else
			return cursor.getInt(cursor.getColumnIndex("mask"));
	}

	/**
	 * Returns -1 when there is no group cursor or it has no rows; callers treat -1 as an unusable
	 * row.
	 */
	public int getGroupSource(int group) {
		Cursor cursor = getGroup(group);
		if (cursor == null)
			return -1;
		if (cursor.getCount() == 0)
			return -1;
		else
			return cursor.getInt(cursor.getColumnIndex("source"));
	}

	public boolean hasStableIds() {
		return true;
	}

	public ApiKeysFragment$KeyListAdapter(Activity activity) {
		this(activity, new ApiKeysFragment$EmptyKeyCursor());
	}

	public ApiKeysFragment$KeyListAdapter(Activity activity, ContentService$KeyCursor cursor) {
		super(cursor, activity, false);
		this.activity = activity;
	}

	/**
	 * Returns the first character (source 0) or corporation (source 1) of a key, ordered by name
	 * and positioned on its only row. It returns null for an empty result or any other source.
	 */
	private Cursor getFirstChildCursor(long keyID, int source) {
		Cursor cursor;
		switch (source) {
		
		case 0:
			Uri characterUri =
					ContentProvider.CHARACTER.buildUpon().appendQueryParameter("k", Long.toString(keyID)).build();
			String[] characterProjection =
					new String[] { 
							"_id", "char_name as name",
							(new StringBuilder(String.valueOf(source))).append(" as type").toString() };
			// The "LIMIT 1" is appended to the sort order so the query returns a single row.
			cursor = activity.managedQuery(characterUri, characterProjection, null, null, "name LIMIT 1");
			if (cursor.getCount() == 0) {
				cursor.close();
				cursor = null;
			} else {
				cursor.moveToFirst();
			}
			break;

		case 1:
			Uri corporationUri =
					ContentProvider.CORPORATION.buildUpon().appendQueryParameter("k", Long.toString(keyID)).build();
			String[] corporationProjection =
					new String[] {
							"_id", "corp_name as name",
							(new StringBuilder(String.valueOf(source))).append(" as type").toString() };
			cursor = activity.managedQuery(corporationUri, corporationProjection, null, null, "name LIMIT 1");
			if (cursor.getCount() == 0) {
				cursor.close();
				cursor = null;
			} else {
				cursor.moveToFirst();
			}
			break;

		default:
			cursor = null;
			break;
		}
		return cursor;
	}

	/**
	 * The tag was set by KeyChildHolder.createView.
	 */
	protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
		ApiKeysFragment$KeyChildHolder holder =
				(ApiKeysFragment$KeyChildHolder) view.getTag();
		holder.render(cursor);
	}

	protected void bindGroupView(View view, Context context, Cursor group, boolean isExpanded) {
		ApiKeysFragment$KeyGroupHolder holder =
				(ApiKeysFragment$KeyGroupHolder) view.getTag();
		int grp_src = group.getInt(group.getColumnIndex("source"));
		long keyId = group.getLong(group.getColumnIndex("_id"));

		// Sources: 0 character, 1 corporation, 2 account, 10 legacy, 20-22 import.
		switch (grp_src) {
		default:
			holder.renderUnknown(group);
			break;

		case 0:
			holder.renderCharacter(group, getFirstChildCursor(keyId, grp_src));
			break;

		case 1:
			holder.renderCorporation(group, getFirstChildCursor(keyId, grp_src));
			break;

		case 2:
			holder.renderAccount(group);
			break;

		case 10:
			holder.renderLegacy(group);
			break;

		case 20:
		case 21:
		case 22:
			holder.renderImport(group);
			break;
		}
	}

	protected Cursor getChildrenCursor(Cursor grp_cursor) {
		Cursor cursor = null;
		int grp_src = grp_cursor.getInt(grp_cursor.getColumnIndex("source"));
		long keyId = grp_cursor.getLong(grp_cursor.getColumnIndex("_id"));
		switch (grp_src) {
		default:
			// Only account keys list their characters.
			cursor = new MatrixCursor(ApiKeysFragment.CHILD_COLUMNS);
			break;

		case 2:
			Uri uri = ContentProvider.CHARACTER.buildUpon().appendQueryParameter("k", Long.toString(keyId)).build();
			String[] projection = new String[] { "_id", "char_name as name", (new StringBuilder(String.valueOf(grp_src))).append(" as type").toString() };
			cursor = activity.managedQuery(uri, projection, null, null, "name");
			break;
		}
		return cursor;
	}

	/**
	 * Returns -1 when the key has no first child; click handlers check for this value.
	 */
	protected long getFirstChildId(long keyId, int grp_src) {
		long l;
		Cursor cursor = getFirstChildCursor(keyId, grp_src);
		if (cursor == null) {
			l = -1L;
		} else {
			l = cursor.getLong(0);
			cursor.close();
		}
		return l;
	}

	/**
	 * Binds immediately, passing isExpanded into the isLastChild slot; the holder ignores that
	 * flag.
	 */
	protected View newChildView(Context context, Cursor grp_cursor, boolean isExpanded, ViewGroup parent) {
		View view = ApiKeysFragment$KeyChildHolder.createView(activity);
		bindChildView(view, context, grp_cursor, isExpanded);
		return view;
	}

	protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
		View view = ApiKeysFragment$KeyGroupHolder.createView(activity);
		return view;
	}

	private Activity activity;
}
