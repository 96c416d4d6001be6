/*
 * Browses an item database on three levels (categories, a category's groups, then a group's items)
 * in a list that is the first child of a view flipper; the second child shows one item through an
 * ItemFragment. setDisplayImpl builds a content URI from the category and group ids and swaps the
 * queried cursor into the adapter, which remembers both ids and the names of the chosen category
 * and group. A click reaches the listener as a category, group or item selection depending on the
 * level shown, and that level is saved to and restored from the instance state. Throughout, -1
 * means no category or no group.
 */
package com.cynezo.android.jeeves.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cynezo.android.evanova.R;
import com.cynezo.android.eve.api.EveItem;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.content.EveProvider;

public final class ItemDatabaseFragment extends AbstractFragment {

	/**
	 * Adapter over the current level's rows that also tracks which category and group those rows
	 * belong to, with -1 meaning that level is not chosen yet.
	 */
	static final class CategoriesAdapter extends CursorAdapter {

		private int categoryId = -1;
		private String categoryName = null;
		private int groupId = -1;
		private String groupName = null;
		private Activity activity;

		public CategoriesAdapter(Activity activity) {
			// Starts with an empty cursor having the _id, name and description columns, so the
			// adapter holds a cursor before the first query runs.
			this(activity, new MatrixCursor(ItemDatabaseFragment.CATEGORIES));
		}

		@SuppressWarnings("deprecation")
		public CategoriesAdapter(Activity activity, Cursor cursor) {
			super(activity, cursor, false);
			this.activity = activity;
		}
		/**
		 * Scans for the row whose _ID equals id and returns its name column, or null for id -1, an
		 * empty cursor or no match. The cursor position is restored on every exit path; for
		 * example, starting at position 4 and finding id 12 at row 0 returns that row's name and
		 * leaves the cursor at 4.
		 */
		private static final String findName(int id, Cursor cursor) {
			if (-1 == id) {
				return null;
			}
			int count = cursor.getCount();
			if (count == 0) {
				return null;
			}
			int idColumn = cursor.getColumnIndex(BaseColumns._ID);
			int position = cursor.getPosition();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				if (cursor.getInt(idColumn) == id) {
					int nameColumn = cursor.getColumnIndex("name");
					final String name = cursor.getString(nameColumn);
					cursor.moveToPosition(position);
					return name;
				}
				cursor.moveToNext();
			}
			cursor.moveToPosition(position);
			return null;
		}

		@Override
		public final void bindView(View view, Context context, Cursor cursor) {
			CategoryHolder holder = (CategoryHolder)view.getTag();
			holder.render(categoryId, groupId, cursor);
		}

		@Override
		public final void changeCursor(Cursor cursor) {
			super.changeCursor(cursor);
		}

		public final int getCategory() {
			return categoryId;
		}

		public final String getCategoryName() {
			return categoryName;
		}

		public final int getGroup() {
			return groupId;
		}

		public final String getGroupName() {
			return groupName;
		}

		@Override
		public final boolean hasStableIds() {
			return true;
		}

		@Override
		public final View newView(Context context, Cursor cursor, ViewGroup parent) {
			final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(CategoryHolder.LAYOUT, null);
			view.setTag(new CategoryHolder(activity, view));
			return view;
		}

		public final void setCursor(Cursor cursor, int category, int group) {
			// Names are read from the rows still shown before the swap: while top-level categories
			// are shown, the new category's name is found among them and the group name is
			// cleared; while a category's groups are shown, the new group's name is found among
			// those. At the item level neither name changes.
			if (this.categoryId == -1) {
				categoryName = findName(category, getCursor());
				groupName = null;
			} else if (this.groupId == -1) {
				groupName = findName(group, getCursor());
			}
			super.changeCursor(cursor);
			this.categoryId = category;
			this.groupId = group;
		}

	}

	/**
	 * Holds one list row's views so they are looked up once in newView and reused by bindView
	 * through the view's tag.
	 */
	static final class CategoryHolder {

		public static final int LAYOUT = R.layout.row_item_database;

		private Activity activity;
		private TextView nameView;
		private TextView descriptionView;
		private ImageView iconView;

		public CategoryHolder(Activity activity, View view) {
			this.activity = activity;
			nameView = (TextView)view.findViewById(R.id.itemCategoryName);
			descriptionView = (TextView)view.findViewById(R.id.itemCategoryDescription);
			iconView = (ImageView)view.findViewById(R.id.itemCategoryIcon);
		}

		public final void render(int categoryId, int groupId, Cursor cursor) {
			final long id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
			final String name = cursor.getString(cursor.getColumnIndex("name"));
			final String desc = cursor.getString(cursor.getColumnIndex("description"));
			nameView.setText(name);
			descriptionView.setText(desc);

			// Icon choice by level: top-level categories use a level-list drawable indexed by the
			// row's own id, groups use it indexed by their category id, and items use the item's
			// bitmap when one exists and otherwise the category icon.
			if (categoryId == -1) {
				iconView.setImageResource(R.drawable.level_list_item_categories_small);
				iconView.setImageLevel((int)id);
			} else if (groupId == -1) {
				iconView.setImageResource(R.drawable.level_list_item_categories_small);
				iconView.setImageLevel(categoryId);
			} else {
				iconView.setMaxHeight(32);
				iconView.setMaxWidth(32);
				final Bitmap bitmap = Content.getItemImage(activity, id);
				if (bitmap == null) {
					iconView.setImageResource(R.drawable.level_list_item_categories_small);
					iconView.setImageLevel(categoryId);
				} else {
					iconView.setImageBitmap(bitmap);
				}
			}
		}

	}

	public static interface ItemListener {

		public void onCategorySelected(int id);

		public void onGroupSelected(int category, int id);

		public void onItemSelected(int category, int group, long itemId);
	}

	/**
	 * Columns of the empty starting cursor; CategoryHolder reads rows by these same names.
	 */
	static final String[] CATEGORIES = new String[] { BaseColumns._ID, "name", "description"
	};

	private ViewFlipper mainView;
	private ListView listView;

	ItemListener listener = null;

	public ItemDatabaseFragment() {
		super();
	}

	/**
	 * The level is chosen by which ids are -1: (-1, -1) queries CATEGORIES itself, (5, -1) appends
	 * one segment to give CATEGORIES/5, and (5, 12) gives CATEGORIES/5/12.
	 */
	private synchronized void setDisplayImpl(int category, int group) {
		final Uri.Builder builder = EveProvider.CATEGORIES.buildUpon();
		if (category != -1) {
			builder.appendPath(Long.toString(category));
		}
		if (group != -1) {
			builder.appendPath(Long.toString(group));
		}
		// The query returns a managed cursor, so the activity handles its lifecycle. The adapter
		// closes the one it shows when it takes the next, so that one is no longer managed.
		final Cursor cursor = getActivity().managedQuery(builder.build(), null, null, null, null);
		getActivity().stopManagingCursor(((CategoriesAdapter)listView.getAdapter()).getCursor());
		((CategoriesAdapter)listView.getAdapter()).setCursor(cursor, category, group);
		// Switching to the list child also hides any item view shown by setDisplayItem, and the
		// title is then refreshed from the new names.
		mainView.setDisplayedChild(0);
		TitleFragmentHelper.setTitle(this);
	}

	/**
	 * @return the category whose content we're displaying, or -1 if the categories themselves are shown.
	 */
	public final int getDisplayCategory() {
		final CategoriesAdapter adapter = (CategoriesAdapter)listView.getAdapter();
		// An adapter whose cursor has no rows also reports -1, whatever category was chosen.
		return adapter == null ? -1 : adapter.getCursor().getCount() == 0 ? -1 : adapter.getCategory();
	}

	public final String getDisplayCategoryName() {
		final CategoriesAdapter adapter = (CategoriesAdapter)listView.getAdapter();
		return adapter == null ? null : adapter.getCategoryName();
	}

	/**
	 * @return the group whose content we're displaying, or -1 if the categories or the category's groups are shown.
	 */
	public final int getDisplayGroup() {
		final CategoriesAdapter adapter = (CategoriesAdapter)listView.getAdapter();
		return adapter == null ? -1 : adapter.getGroup();
	}

	public final String getDisplayGroupName() {
		final CategoriesAdapter adapter = (CategoriesAdapter)listView.getAdapter();
		return adapter == null ? null : adapter.getGroupName();
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter must exist before setDisplayImpl runs, because that method reads the
		// adapter's current cursor to stop managing it and to look up names.
		listView.setAdapter(new CategoriesAdapter(getActivity()));
		if (savedInstanceState == null) {
			setDisplayCategories();
		} else {
			final int category = savedInstanceState.getInt("category", -1);
			final int group = savedInstanceState.getInt("group", -1);
			// setDisplayGroup covers every saved level, since -1 values select the categories or a
			// category's groups.
			setDisplayGroup(category, group);
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = (ViewFlipper)inflater.inflate(R.layout.f_items, container, false);

		listView = (ListView)mainView.getChildAt(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView parent, View view, int position, long id) {
					// Clicks are ignored until setListener supplies a listener.
					if (listener != null) {
						final int category = getDisplayCategory();
						final int group = getDisplayGroup();
						// The row id means a category, a group or an item depending on which ids
						// are still -1 when the click happens; category and group ids are narrowed
						// to int, while item ids stay long.
						if (-1 == category) {
							listener.onCategorySelected((int)id);
						} else if (-1 == group) {
							listener.onGroupSelected(category, (int)id);
						} else {
							listener.onItemSelected(category, group, id);
						}
					}
				}
			});

		// Retaining the instance keeps this fragment object across configuration changes instead
		// of recreating it.
		setRetainInstance(true);

		return mainView;
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		outState.putInt("category", getDisplayCategory());
		outState.putInt("group", getDisplayGroup());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Update the fragment to display a list of top-level item-categories.
	 */
	public final void setDisplayCategories() {
		setDisplayImpl(-1, -1);
	}

	/**
	 * Update the fragment to display a list of item-groups for a specific Category.
	 */
	public final void setDisplayCategory(int category) {
		setDisplayImpl(category, -1);
	}

	/**
	 * Update the fragment to display a list of items belonging to a specific group.
	 */
	public final void setDisplayGroup(int category, int group) {
		setDisplayImpl(category, group);
	}

	/**
	 * Update the fragment to display a specific item
	 */
	public final EveItem setDisplayItem(long itemId) {
		// The item view is a separate fragment found by id; when it is absent, nothing changes and
		// null is returned.
		final ItemFragment fragment = (ItemFragment)getFragmentManager().findFragmentById(R.id.fragmentEveItem);
		final EveItem item;
		if (fragment == null) {
			item = null;
		} else {
			item = fragment.setItem(itemId);
			// Flips to the second child, the item view; setDisplayImpl flips back to the list.
			mainView.setDisplayedChild(1);
			TitleFragmentHelper.setTitle(this, item);
		}
		return item;
	}

	public final void setListener(ItemListener listener) {
		this.listener = listener;
	}

}
