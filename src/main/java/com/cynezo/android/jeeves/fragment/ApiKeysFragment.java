package com.cynezo.android.jeeves.fragment;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ViewFlipper;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.content.ContentService$KeyCursor;
import com.cynezo.android.jeeves.util.Dialogs;

import org.apache.commons.lang.StringUtils;

/**
 * Pages:
 * - All - Display all Keys.
 * - Active - Display all Active keys.
 * - New - Display all New keys (to be imported).
 */
public final class ApiKeysFragment extends AbstractFragment {

	/**
	 * Child indexes of the view flipper; onLoadFinished relies on this order, so the layout's list
	 * order must match.
	 */
	public static final int VIEW_ACTIVE = 1;
	public static final int VIEW_ALL = 0;
	public static final int VIEW_NEW = 2;
	/**
	 * Column set for the empty child cursor; it matches the columns the child holder reads.
	 */
	static final String[] CHILD_COLUMNS = new String[] { "_id", "name", "type" };

	private ApiKeysFragment$KeyListenerAdapter keyListenerAdapter = new ApiKeysFragment$KeyListenerAdapter();
	private LoaderManager.LoaderCallbacks<ContentService$KeyCursor> loaderCallback;

	ViewFlipper viewFlipper;

	/**
	 * Restarting, rather than initialising, forces a fresh scan even when a loader with this id
	 * already exists.
	 */
	final void reloadApiKeys() {
		getActivity().getSupportLoaderManager().restartLoader(R.id.loaderKeysList, null, loaderCallback);
	}

	public int getDisplayedChild() {
		return viewFlipper.getDisplayedChild();
	}

	/**
	 * Every flipper child must be an ExpandableListView, or the cast fails. Each page gets its own
	 * adapter, so each can hold a different filtered cursor.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		FragmentActivity activity = getActivity();

		for (int index = 0, count = viewFlipper.getChildCount(); index < count; index++) {
			ExpandableListView list = (ExpandableListView) viewFlipper.getChildAt(index);

			list.setAdapter(new ApiKeysFragment$KeyListAdapter(activity));
			list.setGroupIndicator(null);

			list.setOnChildClickListener(keyListenerAdapter);
			list.setOnGroupClickListener(keyListenerAdapter);

			registerForContextMenu(list);
		}

	}

	/**
	 * Requeries each page's cursor for one key and swaps it in, so all pages reflect the update
	 * without a full rescan.
	 */
	public void onApiKeyUpdate(long apiKeyID) {
		for (int index = 0, count = viewFlipper.getChildCount(); index < count; index++) {
			ExpandableListView list = (ExpandableListView) viewFlipper.getChildAt(index);
			ApiKeysFragment$KeyListAdapter adapter = (ApiKeysFragment$KeyListAdapter) list.getExpandableListAdapter();

			Cursor running = adapter.getCursor();
			ContentService$KeyCursor updated = ((ContentService$KeyCursor) running).requery(apiKeyID);
			adapter.changeCursor(updated);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		reloadApiKeys();
	}

	/**
	 * Acts on the list currently shown, not on the view the menu was built for, so the page must
	 * not change while the menu is open.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled;

		if (!(item.getMenuInfo() instanceof ExpandableListView.ExpandableListContextMenuInfo)) {
			// Not ours.
			handled = super.onContextItemSelected(item);
		} else {
			ExpandableListView list = (ExpandableListView) viewFlipper.getCurrentView();
			ExpandableListView.ExpandableListContextMenuInfo contextInfo = (ExpandableListView.ExpandableListContextMenuInfo) item
					.getMenuInfo();

			if (ExpandableListView.getPackedPositionType(contextInfo.packedPosition) != 0) {
				// Not a group entry.
				handled = super.onContextItemSelected(item);
			} else {
				int groupPosition = ExpandableListView.getPackedPositionGroup(contextInfo.packedPosition);
				ApiKeysFragment$KeyListAdapter adapter = (ApiKeysFragment$KeyListAdapter) list
						.getExpandableListAdapter();
				final long keyID = adapter.getGroupId(groupPosition);
				// A group id of -1 means no usable key row, so the item is passed on.
				if (keyID == -1) {
					handled = super.onContextItemSelected(item);
				} else {
					int source = adapter.getGroupSource(groupPosition);

					switch (item.getItemId()) {

					case R.id.menu_access_key_reload:
						Content.reloadApiKey(getActivity(), keyID);
						handled = true;
						break;

					case R.id.menu_access_key_delete:
						// Source -1 means the group row could not be read, so deletion skips the
						// confirmation dialog.
						if (source == -1) {
							Content.deleteApiKey(getActivity(), keyID);
							reloadApiKeys();
						} else {
							Dialogs.showConfirmation(getActivity(), R.string.dialog_delete_key, R.string.delete,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											Content.deleteApiKey(getActivity(), keyID);
											reloadApiKeys();
										}
									});
						}
						handled = true;
						break;

					case R.id.menu_access_key_view:
						if (keyListenerAdapter.keysListener == null) {
							handled = false;
						} else {
							keyListenerAdapter.keysListener.onDetailsSelected(keyID, source);
							handled = true;
						}
						break;

					case R.id.menu_access_key_import:
						Cursor key = adapter.getGroup(groupPosition);
						// The "key" column is passed as the verification code and "name" as the
						// callback; an import with a blank code is not handled here.
						String verificationCode = key.getString(key.getColumnIndex("key"));
						String callback = key.getString(key.getColumnIndex("name"));
						if (StringUtils.isNotBlank(verificationCode)) {
							Content.importApiKey(getActivity(), keyID, verificationCode, callback);
							handled = true;
						} else {
							handled = super.onContextItemSelected(item);
						}
						break;

					default:
						handled = super.onContextItemSelected(item);
						break;
					}
				}
			}
		}

		return handled;
	}

	/**
	 * The menu is built only for group rows. Items are enabled by source: 0-2 can be viewed, -1
	 * and 10 only deleted or reloaded, and any other source, such as the 20-22 imports, only
	 * imported.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		if (menuInfo instanceof ExpandableListView.ExpandableListContextMenuInfo) {

			ExpandableListView list = (ExpandableListView) view;
			ExpandableListView.ExpandableListContextMenuInfo contextMenuInfo = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
			if (ExpandableListView.getPackedPositionType(contextMenuInfo.packedPosition) != 0) {
				// Only context menu if not a child view click.
				return;
			}

			int groupPosition = ExpandableListView.getPackedPositionGroup(contextMenuInfo.packedPosition);
			ApiKeysFragment$KeyListAdapter adapter = (ApiKeysFragment$KeyListAdapter) list.getExpandableListAdapter();
			long keyID = adapter.getGroupId(groupPosition);
			int source = adapter.getGroupSource(groupPosition);

			menu.setHeaderTitle("Api Key " + keyID);
			menu.setHeaderIcon(R.drawable.item16623_64);

			MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.context_key, menu);

			switch (source) {
			case 0:
			case 1:
			case 2:
				enableMenuItem(R.id.menu_access_key_view, menu, true);
				enableMenuItem(R.id.menu_access_key_delete, menu, true);
				enableMenuItem(R.id.menu_access_key_reload, menu, true);
				enableMenuItem(R.id.menu_access_key_import, menu, false);
				break;

			case -1:
			case 10:
				enableMenuItem(R.id.menu_access_key_view, menu, false);
				enableMenuItem(R.id.menu_access_key_delete, menu, true);
				enableMenuItem(R.id.menu_access_key_reload, menu, true);
				enableMenuItem(R.id.menu_access_key_import, menu, false);
				break;

			default:
				enableMenuItem(R.id.menu_access_key_view, menu, false);
				enableMenuItem(R.id.menu_access_key_delete, menu, false);
				enableMenuItem(R.id.menu_access_key_reload, menu, false);
				enableMenuItem(R.id.menu_access_key_import, menu, true);
				break;

			}

		}
	}

	/**
	 * The loader callbacks are created here because they use viewFlipper, which exists only after
	 * inflation.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_keys_list, container, false);

		viewFlipper = (ViewFlipper) view.findViewById(R.id.apiKeysViewFlipper);

		loaderCallback = new LoaderManager.LoaderCallbacks<ContentService$KeyCursor>() {

			@Override
			public Loader<ContentService$KeyCursor> onCreateLoader(int loaderID, Bundle loaderArgs) {

				final FragmentActivity activity = getActivity();

				Loader<ContentService$KeyCursor> loader = new AsyncLoader<ContentService$KeyCursor>(activity) {

					@Override
					public ContentService$KeyCursor loadInBackground() {
						// The scan runs off the main thread inside the loader.
						return Content.scanApiKeys(activity, true);
					}

				};

				return loader;
			}

			@Override
			public void onLoaderReset(Loader<ContentService$KeyCursor> loader) {

			}

			@Override
			public void onLoadFinished(Loader<ContentService$KeyCursor> loader, ContentService$KeyCursor keys) {

				for (int index = 0, count = viewFlipper.getChildCount(); index < count; index++) {
					ExpandableListView list = (ExpandableListView) viewFlipper.getChildAt(index);
					ApiKeysFragment$KeyListAdapter adapter = (ApiKeysFragment$KeyListAdapter) list
							.getExpandableListAdapter();


					// The same scanned cursor feeds every page. The All page gets it whole, the
					// New page keeps only sources 20-22, and the Active page keeps sources 0, 1, 2
					// and 10.
					switch (index) {
					case VIEW_ALL:
					default:
						adapter.changeCursor(keys);
						break;

					case VIEW_NEW:
						adapter.changeCursor(keys.filter(22, 20, 21));
						break;

					case VIEW_ACTIVE:
						adapter.changeCursor(keys.filter(10, 2, 0, 1));
						break;

					}


					adapter.notifyDataSetChanged();
				}
			}

		};
		
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Rescans on every resume so keys changed elsewhere show up.
	 */
	@Override
	public void onResume() {
		super.onResume();
		reloadApiKeys();
	}

	/**
	 * Reloads or imports every key on the given page. The cursor position is saved and restored so
	 * the adapter's view of the cursor is left as it was.
	 */
	public void reloadKeys(int adapterView) {
		ContentService$KeyCursor keys = (ContentService$KeyCursor) ((ApiKeysFragment$KeyListAdapter) ((ExpandableListView) viewFlipper
				.getChildAt(adapterView)).getExpandableListAdapter()).getCursor();

		// An empty page is skipped, so moveToFirst never runs on an empty cursor.
		if (keys.getCount() == 0) {
			return;
		}

		int position = keys.getPosition();
		keys.moveToFirst();
		while (!keys.isAfterLast()) {
			int source = keys.getInt(keys.getColumnIndex("source"));
			long keyID = keys.getLong(keys.getColumnIndex("_id"));

			switch (source) {
			case 0:
			case 1:
			case 2:
			case 10:
				Content.reloadApiKey(getActivity(), keyID);
				break;

			case 20:
			case 21:
			case 22:
				// The "key" column becomes the second importApiKey argument and "name" the third,
				// matching the order used in onContextItemSelected.
				String name = keys.getString(keys.getColumnIndex("key"));
				String key = keys.getString(keys.getColumnIndex("name"));
				Content.importApiKey(getActivity(), keyID, name, key);
				break;
			}

			keys.moveToNext();
		}
		keys.moveToPosition(position);
	}

	public void setApiKeyListener(ApiKeysFragment$ApiKeysListener listener) {
		keyListenerAdapter.setKeysListener(listener);
	}

	/**
	 * The title and options menu depend on the page shown, so both are refreshed after switching.
	 */
	public void setDisplayedChild(int index) {
		viewFlipper.setDisplayedChild(index);
		TitleFragmentHelper.setTitle(this);
		invalidateOptionsMenu();
	}

}
