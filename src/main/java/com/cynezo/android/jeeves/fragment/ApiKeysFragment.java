/*
 * Shows the stored API keys in a ViewFlipper of expandable lists, one page each for all, active
 * and new keys, and turns clicks and context-menu choices into key operations. A loader builds the
 * key cursor through Content.scanApiKeys, and onLoadFinished hands it to every page, filtered by
 * source for the active and new pages. KeyListAdapter makes each key row a group: KeyGroupHolder
 * draws the header according to the key's source, and KeyChildHolder draws the characters listed
 * under account keys. One KeyListenerAdapter, shared by all the lists, forwards clicks to the
 * ApiKeysListener the host sets. onCreateView must run before onActivityCreated and before any
 * reload, because the flipper and the loader callbacks are created there.
 */
package com.cynezo.android.jeeves.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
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
import android.widget.CursorTreeAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.content.ContentProvider;
import com.cynezo.android.jeeves.content.ContentService;
import com.cynezo.android.jeeves.content.JeevesCharacter;
import com.cynezo.android.jeeves.content.JeevesCorporation;
import com.cynezo.android.jeeves.ui.FormatHelper;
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
	 * Page indices are the flipper's child positions; onLoadFinished switches on the child index
	 * against these to choose each page's filter.
	 */
	public static final int VIEW_ACTIVE = 1;
	public static final int VIEW_ALL = 0;
	public static final int VIEW_NEW = 2;
	/**
	 * Columns of the empty child cursor given to keys that list no children; they match the names
	 * produced by the account-character projection in getChildrenCursor.
	 */
	static final String[] CHILD_COLUMNS = new String[] { "_id", "name", "type" };

	/**
	 * A single instance serves every page's list, so one setApiKeyListener call reaches all pages.
	 */
	private ApiKeysFragment.KeyListenerAdapter keyListenerAdapter = new ApiKeysFragment.KeyListenerAdapter();
	/**
	 * Assigned in onCreateView, so reloadApiKeys depends on the view having been created first.
	 */
	private LoaderManager.LoaderCallbacks<ContentService.KeyCursor> loaderCallback;

	ViewFlipper viewFlipper;

	/**
	 * restartLoader drops any earlier load for this id and starts a fresh scan; results reach
	 * every page through onLoadFinished.
	 */
	final void reloadApiKeys() {
		getActivity().getSupportLoaderManager().restartLoader(R.id.loaderKeysList, null, loaderCallback);
	}

	public int getDisplayedChild() {
		return viewFlipper.getDisplayedChild();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		FragmentActivity activity = getActivity();

		// Each flipper child is cast to ExpandableListView and gets its own adapter, which holds
		// an empty cursor until the first load finishes.
		for (int index = 0, count = viewFlipper.getChildCount(); index < count; index++) {
			ExpandableListView list = (ExpandableListView) viewFlipper.getChildAt(index);

			list.setAdapter(new ApiKeysFragment.KeyListAdapter(activity));
			// A null indicator removes the default expand arrow from the group rows.
			list.setGroupIndicator(null);

			list.setOnChildClickListener(keyListenerAdapter);
			list.setOnGroupClickListener(keyListenerAdapter);

			// Registering each list sends long presses on it to onCreateContextMenu, with the list
			// itself as the view.
			registerForContextMenu(list);
		}

	}

	/**
	 * Asks each page's current cursor to requery for the changed key and gives the result back to
	 * that page's adapter; notifyDataSetChanged redraws even when requery hands back the same
	 * instance, as EmptyKeyCursor does.
	 */
	public void onApiKeyUpdate(long apiKeyID) {
		for (int index = 0, count = viewFlipper.getChildCount(); index < count; index++) {
			ExpandableListView list = (ExpandableListView) viewFlipper.getChildAt(index);
			ApiKeysFragment.KeyListAdapter adapter = (ApiKeysFragment.KeyListAdapter) list.getExpandableListAdapter();

			Cursor running = adapter.getCursor();
			ContentService.KeyCursor updated = ((ContentService.KeyCursor) running).requery(apiKeyID);
			adapter.changeCursor(updated);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The key list is scanned again after a configuration change.
	 */
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		reloadApiKeys();
	}

	/**
	 * Acts only on group (key) rows; the adapter is taken from the list the flipper is currently
	 * showing, and every other case is passed to super.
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

			if (ExpandableListView.getPackedPositionType(contextInfo.packedPosition) != ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
				// Not a group entry.
				handled = super.onContextItemSelected(item);
			} else {
				int groupPosition = ExpandableListView.getPackedPositionGroup(contextInfo.packedPosition);
				ApiKeysFragment.KeyListAdapter adapter = (ApiKeysFragment.KeyListAdapter) list
						.getExpandableListAdapter();
				final long keyID = adapter.getGroupId(groupPosition);
				// A group id of -1 is not acted on and goes to super.
				if (keyID == -1) {
					handled = super.onContextItemSelected(item);
				} else {
					// The source decides whether a delete asks for confirmation and is passed on
					// to the details callback.
					int source = adapter.getGroupSource(groupPosition);

					switch (item.getItemId()) {

					case R.id.menu_access_key_reload:
						Content.reloadApiKey(getActivity(), keyID);
						handled = true;
						break;

					case R.id.menu_access_key_delete:
						// Keys of UNKNOWN source are deleted at once; for any other source the
						// delete and the reload run only from the confirmation dialog's button
						// callback.
						if (source == ContentService.KeyCursor.UNKNOWN) {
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
						// With no listener set, the view item is reported as not handled.
						if (keyListenerAdapter.keysListener == null) {
							handled = false;
						} else {
							keyListenerAdapter.keysListener.onDetailsSelected(keyID, source);
							handled = true;
						}
						break;

					case R.id.menu_access_key_import:
						// getGroup moves the group cursor to groupPosition, so the reads below
						// come from the long-pressed key's row.
						Cursor key = adapter.getGroup(groupPosition);
						// The "key" column is passed as the verification code and "name" as the key
						// name; an import with a blank code is not handled here.
						String verificationCode = key.getString(key.getColumnIndex("key"));
						String keyName = key.getString(key.getColumnIndex("name"));
						if (StringUtils.isNotBlank(verificationCode)) {
							Content.importApiKey(getActivity(), keyID, verificationCode, keyName);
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
	 * Builds the key menu only for group rows, titled with the key id, and switches items on by
	 * source: character, corporation and account keys get view, delete and reload; unknown and
	 * legacy keys lose view; any other source, such as a clipboard key waiting to be imported,
	 * gets import alone.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		if (menuInfo instanceof ExpandableListView.ExpandableListContextMenuInfo) {

			// The view is the list, because each list was registered for the context menu in
			// onActivityCreated.
			ExpandableListView list = (ExpandableListView) view;
			ExpandableListView.ExpandableListContextMenuInfo contextMenuInfo = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
			if (ExpandableListView.getPackedPositionType(contextMenuInfo.packedPosition) != ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
				// Only context menu if not a child view click.
				return;
			}

			int groupPosition = ExpandableListView.getPackedPositionGroup(contextMenuInfo.packedPosition);
			ApiKeysFragment.KeyListAdapter adapter = (ApiKeysFragment.KeyListAdapter) list.getExpandableListAdapter();
			long keyID = adapter.getGroupId(groupPosition);
			int source = adapter.getGroupSource(groupPosition);

			menu.setHeaderTitle("Api Key " + keyID);
			menu.setHeaderIcon(R.drawable.item16623_64);

			MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.context_key, menu);

			switch (source) {
			case ContentService.KeyCursor.CHARACTER:
			case ContentService.KeyCursor.CORPORATION:
			case ContentService.KeyCursor.ACCOUNT:
				enableMenuItem(R.id.menu_access_key_view, menu, true);
				enableMenuItem(R.id.menu_access_key_delete, menu, true);
				enableMenuItem(R.id.menu_access_key_reload, menu, true);
				enableMenuItem(R.id.menu_access_key_import, menu, false);
				break;

			case ContentService.KeyCursor.UNKNOWN:
			case ContentService.KeyCursor.LEGACY:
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_keys_list, container, false);

		viewFlipper = (ViewFlipper) view.findViewById(R.id.apiKeysViewFlipper);

		// The callbacks are built here because onLoadFinished walks viewFlipper, which is only set
		// just above.
		loaderCallback = new LoaderManager.LoaderCallbacks<ContentService.KeyCursor>() {

			@Override
			public Loader<ContentService.KeyCursor> onCreateLoader(int loaderID, Bundle loaderArgs) {

				final FragmentActivity activity = getActivity();

				return new AsyncLoader<ContentService.KeyCursor>(activity) {

					@Override
					public ContentService.KeyCursor loadInBackground() {
						// The true flag is passed through to the scan; the resulting cursor is
						// what every page is built from.
						return Content.scanApiKeys(activity, true);
					}

				};
			}

			// Nothing is released on reset; the adapters keep the cursors they were last given.
			@Override
			public void onLoaderReset(Loader<ContentService.KeyCursor> loader) {

			}

			@Override
			public void onLoadFinished(Loader<ContentService.KeyCursor> loader, ContentService.KeyCursor keys) {

				for (int index = 0, count = viewFlipper.getChildCount(); index < count; index++) {
					ExpandableListView list = (ExpandableListView) viewFlipper.getChildAt(index);
					ApiKeysFragment.KeyListAdapter adapter = (ApiKeysFragment.KeyListAdapter) list
							.getExpandableListAdapter();


					// Example: child 2 (VIEW_NEW) gets only AURA, CLIPBOARD and JEEVES rows, child
					// 1 gets LEGACY, ACCOUNT, CHARACTER and CORPORATION rows, and child 0 or any
					// extra child falls to the unfiltered cursor.
					switch (index) {
					case VIEW_ALL:
					default:
						adapter.changeCursor(keys);
						break;

					case VIEW_NEW:
						adapter.changeCursor(keys.filter(ContentService.KeyCursor.AURA, ContentService.KeyCursor.CLIPBOARD,
								ContentService.KeyCursor.JEEVES));
						break;

					case VIEW_ACTIVE:
						adapter.changeCursor(keys.filter(ContentService.KeyCursor.LEGACY, ContentService.KeyCursor.ACCOUNT,
								ContentService.KeyCursor.CHARACTER, ContentService.KeyCursor.CORPORATION));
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
	 * Keys are scanned again each time the fragment resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		reloadApiKeys();
	}

	/**
	 * Walks every row of one page's cursor: active keys are reloaded and pending keys imported
	 * with their stored code and name, while rows of any other source are skipped; an empty page
	 * returns at once.
	 */
	public void reloadKeys(int page) {
		ContentService.KeyCursor keys = (ContentService.KeyCursor) ((ApiKeysFragment.KeyListAdapter) ((ExpandableListView) viewFlipper
				.getChildAt(page)).getExpandableListAdapter()).getCursor();

		if (keys.getCount() == 0) {
			return;
		}

		// The cursor is the one the page's adapter reads, so its position is saved here and
		// restored after the walk.
		int position = keys.getPosition();
		keys.moveToFirst();
		while (!keys.isAfterLast()) {
			int source = keys.getInt(keys.getColumnIndex("source"));
			long keyID = keys.getLong(keys.getColumnIndex("_id"));

			switch (source) {
			case ContentService.KeyCursor.CHARACTER:
			case ContentService.KeyCursor.CORPORATION:
			case ContentService.KeyCursor.ACCOUNT:
			case ContentService.KeyCursor.LEGACY:
				Content.reloadApiKey(getActivity(), keyID);
				break;

			case ContentService.KeyCursor.CLIPBOARD:
			case ContentService.KeyCursor.JEEVES:
			case ContentService.KeyCursor.AURA:
				String verificationCode = keys.getString(keys.getColumnIndex("key"));
				String keyName = keys.getString(keys.getColumnIndex("name"));
				Content.importApiKey(getActivity(), keyID, verificationCode, keyName);
				break;
			}

			keys.moveToNext();
		}
		keys.moveToPosition(position);
	}

	public void setApiKeyListener(ApiKeysFragment.ApiKeysListener listener) {
		keyListenerAdapter.setKeysListener(listener);
	}

	/**
	 * After switching pages the title and options menu are refreshed for the new page.
	 */
	public void setDisplayedChild(int index) {
		viewFlipper.setDisplayedChild(index);
		TitleFragmentHelper.setTitle(this);
		invalidateOptionsMenu();
	}

/**
 * Callbacks from the lists to the host; accountKeyID is always the group's key id, keyOnly is true
 * for child clicks and false for a group click that picks the first child, and onImportSelected
 * gets the row's source and mask.
 */
public interface ApiKeysListener {
	public void onAccountSelected(long accountKeyID);

	public void onCharacterSelected(long accountKeyID, long characterID, boolean keyOnly);

	public void onCorporationSelected(long accountKeyID, long corporationID, boolean keyOnly);

	public void onDetailsSelected(long accountKeyID, int keyType);

	public void onImportSelected(long accountKeyID, int keyType, int accessMask);
}

/**
 * Zero-row KeyCursor with the KeyCursor columns, used as each adapter's first cursor so the lists
 * work before any load; filter and requery return the same instance and the accessors return null
 * or 0.
 */
static final class EmptyKeyCursor extends MatrixCursor implements
		ContentService.KeyCursor {
	@Override
	public final ContentService.KeyCursor filter(int... sources) {
		return this;
	}

	@Override
	public final String getApiKey() {
		return null;
	}

	@Override
	public final long getApiKeyID() {
		return 0;
	}

	@Override
	public final String getApiKeyName() {
		return null;
	}

	@Override
	public final int getSource() {
		return 0;
	}

	@Override
	public final ContentService.KeyCursor requery(long keyId) {
		return this;
	}

	public EmptyKeyCursor() {
		super(ContentService.KeyCursor.COLUMNS);
	}
}

/**
 * View holder kept in the child row's tag; createView inflates the row and attaches a new holder
 * to it.
 */
static final class KeyChildHolder {
	public static View createView(Activity activity) {
		LayoutInflater layoutinflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutinflater.inflate(LAYOUT, null);
		view.setTag(new ApiKeysFragment.KeyChildHolder(activity, view));
		return view;
	}

	/**
	 * type comes from the "source as type" alias in the child query, so account children take the
	 * default branch. Corporation rows show a logo and member count; all others show a portrait,
	 * corporation name and balance. A missing entity blanks both texts and a missing bitmap shows
	 * the placeholder image.
	 */
	public void render(Cursor cursor) {
		String name = cursor.getString(cursor.getColumnIndex("name"));
		int type = cursor.getInt(cursor.getColumnIndex("type"));
		long id = cursor.getLong(cursor.getColumnIndex("_id"));
		rowKeyName.setText(name);

		Bitmap bitmap;
		switch (type) {
		case ContentService.KeyCursor.CORPORATION:
			bitmap = Content.getCorporationLogo(context, id, Content.LogoSize.Logo72);
			JeevesCorporation corporation = Content.getCorporation(context, id);
			if (corporation == null) {
				rowKeyText.setText("");
				rowKeyDescription.setText("");
			} else {
				rowKeyText.setText(corporation.getMemberCount() + " members.");
				rowKeyDescription.setText("");
			}
			break;

		default:
			bitmap = Content.getCharacterPortrait(context, id, Content.PortraitSize.Image72);
			JeevesCharacter character = Content.getCharacter(context, id);
			if (character == null) {
				rowKeyText.setText("");
				rowKeyDescription.setText("");
			} else {
				rowKeyText.setText(character.getCorporationName());
				rowKeyDescription.setText(FormatHelper.Currency.LONG(character.getBalance()));
			}
			break;
		}
		if (bitmap == null)
			rowKeyPortrait.setImageResource(R.drawable.unknown_pilot);
		else
			rowKeyPortrait.setImageBitmap(bitmap);
	}

	private static final int LAYOUT = R.layout.row_key_child;
	private TextView rowKeyDescription;
	private TextView rowKeyName;
	private TextView rowKeyText;
	private ImageView rowKeyPortrait;
	private Activity context;

	private KeyChildHolder(Activity activity, View view) {
		context = activity;
		rowKeyPortrait = (ImageView) view.findViewById(R.id.rowKeyChildPortrait);
		rowKeyName = (TextView) view.findViewById(R.id.rowKeyName);
		rowKeyText = (TextView) view.findViewById(R.id.rowKeyText);
		rowKeyDescription = (TextView) view.findViewById(R.id.rowKeyDescription);
	}
}

/**
 * View holder kept in the group row's tag; every render method starts with renderDefault and then
 * overwrites what its source needs.
 */
static final class KeyGroupHolder {
	private static final int LAYOUT = R.layout.row_key;
	private TextView accountKey;
	private ImageView accountImage;
	private TextView accountInfoText;
	private TextView accountText;
	private Activity context;

	private KeyGroupHolder(Activity activity, View view) {
		context = activity;
		accountKey = (TextView) view.findViewById(R.id.accountKeyText);
		accountInfoText = (TextView) view.findViewById(R.id.accountKeyInfoText);
		accountText = (TextView) view.findViewById(R.id.accountText);
		accountImage = (ImageView) view.findViewById(R.id.accountImageView);
	}

	public static View createView(Activity activity) {
		LayoutInflater layoutinflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutinflater.inflate(LAYOUT, null);
		view.setTag(new ApiKeysFragment.KeyGroupHolder(activity, view));
		return view;
	}

	/**
	 * Resets every field on each bind because row views are reused. Key 123 named "Main" shows
	 * "123 - Main", a blank name shows "123". An expiry of 0 or less shows nothing, a past time
	 * shows "Key expired." in red, and a future time shows the formatted date.
	 */
	private void renderDefault(Cursor cursor) {
		long keyID = cursor.getLong(cursor.getColumnIndex("_id"));
		String name = cursor.getString(cursor.getColumnIndex("name"));
		if (StringUtils.isBlank(name))
			accountKey.setText(Long.toString(keyID));
		else
			accountKey.setText(keyID + " - " + name);
		accountInfoText.setText("");
		accountInfoText.setTextColor(Color.WHITE);
		accountText.setText("");
		accountText.setTextColor(Color.GRAY);
		long expires = cursor.getLong(cursor.getColumnIndex("expires"));
		if (expires > 0L)
			if (expires < System.currentTimeMillis()) {
				accountText.setText("Key expired.");
				accountText.setTextColor(Color.RED);
				accountInfoText.setTextColor(Color.RED);
			} else {
				accountText.setText(FormatHelper.Date.MEDIUM.format(expires));
			}
		accountImage.setImageResource(R.drawable.unknown_pilot);
	}

	/**
	 * Shows the pilot count; the mask is tested against two bit patterns, and a match on either
	 * keeps the normal icon while no match uses the disabled one.
	 */
	public void renderAccount(Cursor cursor) {
		renderDefault(cursor);
		int count = cursor.getInt(cursor.getColumnIndex("count"));
		accountInfoText.setText("Account key - " + count + " Pilot(s)");
		int mask = cursor.getInt(cursor.getColumnIndex("mask"));
		if ((mask & 0x3e6de0b) == 65461771)
			accountImage.setImageResource(R.drawable.icon25_09_64);
		else if ((mask & 0x860009) == 8781833)
			accountImage.setImageResource(R.drawable.icon25_09_64);
		else
			accountImage.setImageResource(R.drawable.icon25_09_64_disabled);
	}

	/**
	 * first is the positioned row from getFirstChildCursor; its name and portrait are shown. When
	 * it is null the account text is used instead, and the image still ends as unknown_pilot
	 * because bitmap stays null.
	 */
	public void renderCharacter(Cursor cursor, Cursor first) {
		renderDefault(cursor);
		Bitmap bitmap = null;
		if (first == null)
			renderAccount(cursor);
		else {
			String name = first.getString(first.getColumnIndex("name"));
			accountInfoText.setText(name);
			long id = first.getLong(first.getColumnIndex("_id"));
			bitmap = Content.getCharacterPortrait(context, id, Content.PortraitSize.Image72);
		}
		if (bitmap == null)
			accountImage.setImageResource(R.drawable.unknown_pilot);
		else
			accountImage.setImageBitmap(bitmap);
	}

	/**
	 * first is the positioned first corporation row; without it the label reads "Corporation Key"
	 * and the image falls back to unknown_pilot.
	 */
	public void renderCorporation(Cursor cursor, Cursor first) {
		renderDefault(cursor);
		Bitmap bitmap = null;
		if (first == null)
			accountInfoText.setText("Corporation Key");
		else {
			String name = first.getString(first.getColumnIndex("name"));
			accountInfoText.setText(name);
			long id = first.getLong(first.getColumnIndex("_id"));
			bitmap = Content.getCorporationLogo(context, id, Content.LogoSize.Logo72);
		}
		if (bitmap == null)
			accountImage.setImageResource(R.drawable.unknown_pilot);
		else
			accountImage.setImageBitmap(bitmap);
	}

	/**
	 * The source picks the icon and label; any source not listed shows a grey icon and "Unknown".
	 */
	public void renderImport(Cursor cursor) {
		renderDefault(cursor);
		int source = cursor.getInt(cursor.getColumnIndex("source"));
		switch (source) {
		default:
			accountImage.setImageResource(R.drawable.icon09_09_32_grey);
			accountInfoText.setText("Unknown");
			break;

		case ContentService.KeyCursor.AURA:
			accountImage.setImageResource(R.drawable.icon52_09_64);
			accountInfoText.setText(R.string.import_keys_aura_text);
			break;

		case ContentService.KeyCursor.JEEVES:
			accountImage.setImageResource(R.drawable.icon07_06_64);
			accountInfoText.setText(R.string.import_keys_jeeves_text);
			break;

		case ContentService.KeyCursor.CLIPBOARD:
			accountImage.setImageResource(R.drawable.icon94_01_64);
			accountInfoText.setText(R.string.import_keys_clipboard_text);
			break;

		case ContentService.KeyCursor.LEGACY:
			accountImage.setImageResource(R.drawable.icon25_09_64);
			accountInfoText.setText(R.string.import_keys_legacy_text);
			break;
		}
	}

	/**
	 * Legacy keys always show the disabled icon with their pilot count.
	 */
	public void renderLegacy(Cursor cursor) {
		renderDefault(cursor);
		accountImage.setImageResource(R.drawable.icon25_09_64_disabled);
		int count = cursor.getInt(cursor.getColumnIndex("count"));
		accountInfoText.setText("Legacy key - " + count + " Pilot(s)");
	}

	/**
	 * The key's status message is shown in red under a disabled icon.
	 */
	public void renderUnknown(Cursor cursor) {
		renderDefault(cursor);
		String message = cursor.getString(cursor.getColumnIndex("status_message"));
		accountImage.setImageResource(R.drawable.icon09_10_32_disabled);
		accountInfoText.setText(message);
		accountInfoText.setTextColor(Color.RED);
	}

}

/**
 * Groups come from the KeyCursor handed to changeCursor; children come from getChildrenCursor, and
 * group ids are the rows' _id values.
 */
static final class KeyListAdapter extends CursorTreeAdapter {
	public int getGroupMask(int group) {
		Cursor cursor = getGroup(group);
		// An empty group cursor gives a mask of 0.
		if (cursor.getCount() == 0)
			return 0;
		else
			return cursor.getInt(cursor.getColumnIndex("mask"));
	}

	/**
	 * Returns -1 for a null or empty cursor; -1 matches no source, so callers fall through to
	 * their default branch.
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

	public KeyListAdapter(Activity activity) {
		this(activity, new ApiKeysFragment.EmptyKeyCursor());
	}

	public KeyListAdapter(Activity activity, ContentService.KeyCursor cursor) {
		// False turns off automatic requery; new data arrives only through changeCursor.
		super(cursor, activity, false);
		this.activity = activity;
	}

	/**
	 * For character and corporation keys, queries the provider filtered by k=keyID, aliasing the
	 * name and type columns; the result is positioned on its first row, or null when there are no
	 * rows or the source is any other. The caller must close it.
	 */
	private Cursor getFirstChildCursor(long keyID, int source) {
		Cursor cursor;
		switch (source) {
		
		case ContentService.KeyCursor.CHARACTER:
			Uri characterUri =
					ContentProvider.CHARACTER.buildUpon().appendQueryParameter("k", Long.toString(keyID)).build();
			String[] characterProjection =
					new String[] { 
							"_id", "char_name as name",
							source + " as type" };
			// "LIMIT 1" rides in the sort order, so only the first row by name comes back.
			cursor = activity.getContentResolver().query(characterUri, characterProjection, null, null, "name LIMIT 1");
			if (cursor.getCount() == 0) {
				cursor.close();
				cursor = null;
			} else {
				cursor.moveToFirst();
			}
			break;

		case ContentService.KeyCursor.CORPORATION:
			Uri corporationUri =
					ContentProvider.CORPORATION.buildUpon().appendQueryParameter("k", Long.toString(keyID)).build();
			String[] corporationProjection =
					new String[] {
							"_id", "corp_name as name",
							source + " as type" };
			cursor = activity.getContentResolver().query(corporationUri, corporationProjection, null, null, "name LIMIT 1");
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

	protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
		ApiKeysFragment.KeyChildHolder holder =
				(ApiKeysFragment.KeyChildHolder) view.getTag();
		holder.render(cursor);
	}

	/**
	 * Chooses the header renderer by source; only character and corporation keys open a
	 * first-child cursor, and that cursor is closed below once rendering is done.
	 */
	protected void bindGroupView(View view, Context context, Cursor group, boolean isExpanded) {
		ApiKeysFragment.KeyGroupHolder holder =
				(ApiKeysFragment.KeyGroupHolder) view.getTag();
		int source = group.getInt(group.getColumnIndex("source"));
		long keyId = group.getLong(group.getColumnIndex("_id"));
		Cursor first = null;

		// Sources: 0 character, 1 corporation, 2 account, 10 legacy, 20-22 import.
		switch (source) {
		default:
			holder.renderUnknown(group);
			break;

		case ContentService.KeyCursor.CHARACTER:
			holder.renderCharacter(group, first = getFirstChildCursor(keyId, source));
			break;

		case ContentService.KeyCursor.CORPORATION:
			holder.renderCorporation(group, first = getFirstChildCursor(keyId, source));
			break;

		case ContentService.KeyCursor.ACCOUNT:
			holder.renderAccount(group);
			break;

		case ContentService.KeyCursor.LEGACY:
			holder.renderLegacy(group);
			break;

		case ContentService.KeyCursor.CLIPBOARD:
		case ContentService.KeyCursor.JEEVES:
		case ContentService.KeyCursor.AURA:
			holder.renderImport(group);
			break;
		}
		// The render has read the first child, so its cursor is done with.
		if (first != null)
			first.close();
	}

	/**
	 * Only account keys query their characters, sorted by name; every other key gets an empty
	 * cursor with CHILD_COLUMNS, so it expands to nothing.
	 */
	protected Cursor getChildrenCursor(Cursor groupCursor) {
		Cursor cursor = null;
		int source = groupCursor.getInt(groupCursor.getColumnIndex("source"));
		long keyId = groupCursor.getLong(groupCursor.getColumnIndex("_id"));
		switch (source) {
		default:
			// Only account keys list their characters.
			cursor = new MatrixCursor(ApiKeysFragment.CHILD_COLUMNS);
			break;

		case ContentService.KeyCursor.ACCOUNT:
			Uri uri = ContentProvider.CHARACTER.buildUpon().appendQueryParameter("k", Long.toString(keyId)).build();
			String[] projection = new String[] { "_id", "char_name as name", source + " as type" };
			cursor = activity.getContentResolver().query(uri, projection, null, null, "name");
			break;
		}
		return cursor;
	}

	/**
	 * Column 0 is _id in both projections; -1 means no child exists.
	 */
	protected long getFirstChildId(long keyId, int source) {
		long id;
		Cursor cursor = getFirstChildCursor(keyId, source);
		if (cursor == null) {
			id = -1L;
		} else {
			id = cursor.getLong(0);
			cursor.close();
		}
		return id;
	}

	/**
	 * Binds immediately; the holder ignores isLastChild.
	 */
	protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
		View view = ApiKeysFragment.KeyChildHolder.createView(activity);
		bindChildView(view, context, cursor, isLastChild);
		return view;
	}

	/**
	 * The view is left unbound here; CursorTreeAdapter calls bindGroupView after creating it.
	 */
	protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
		return ApiKeysFragment.KeyGroupHolder.createView(activity);
	}

	private Activity activity;
}

static final class KeyListenerAdapter implements ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupClickListener {

	/**
	 * Set through setKeysListener; while null, no click is handled.
	 */
	ApiKeysFragment.ApiKeysListener keysListener;

	/**
	 * id is the clicked child row's _id. Children of character and account keys open a character,
	 * those of corporation keys open a corporation, both with keyOnly true; other sources are not
	 * handled.
	 */
	@Override
	public boolean onChildClick(ExpandableListView exList, View view, int groupPosition, int childPosition, long id) {
		boolean handled;
		if (keysListener == null) {
			handled = false;
		} else {
			Object adapter = exList.getExpandableListAdapter();
			if (adapter == null) {
				handled = false;
			} else {
				ApiKeysFragment.KeyListAdapter keyAdapter = (ApiKeysFragment.KeyListAdapter) adapter;
				long keyId = keyAdapter.getGroupId(groupPosition);
				int source = keyAdapter.getGroupSource(groupPosition);

				switch (source) {
				case ContentService.KeyCursor.CHARACTER:
				case ContentService.KeyCursor.ACCOUNT:
					keysListener.onCharacterSelected(keyId, id, true);
					handled = true;
					break;
				case ContentService.KeyCursor.CORPORATION:
					keysListener.onCorporationSelected(keyId, id, true);
					handled = true;
					break;
				default:
					handled = false;
					break;
				}
			}
		}
		return handled;
	}

	@Override
	public boolean onGroupClick(ExpandableListView exList, View view, int groupPosition, long keyId) {
		boolean handled;

		if (keysListener == null) {
			handled = false;
		} else {
			ApiKeysFragment.KeyListAdapter keyAdapter = (ApiKeysFragment.KeyListAdapter) exList.getExpandableListAdapter();
			if (keyAdapter == null) {
				handled = false;
			} else {
				int source = keyAdapter.getGroupSource(groupPosition);
				int mask = keyAdapter.getGroupMask(groupPosition);

				switch (source) {
				case ContentService.KeyCursor.ACCOUNT:
					keysListener.onAccountSelected(keyId);
					handled = false;
					break;

				case ContentService.KeyCursor.CHARACTER:
					// Select Default Character.
					long characterId = keyAdapter.getFirstChildId(keyId, source);
					if (characterId == -1L) {
						handled = false;
					} else {
						keysListener.onCharacterSelected(keyId, characterId, false);
						handled = true;
					}
					break;
				case ContentService.KeyCursor.CORPORATION:
					// Select Default Corporation.
					long corporationId = keyAdapter.getFirstChildId(keyId, source);
					if (corporationId == -1L) {
						handled = false;
					} else {
						keysListener.onCorporationSelected(keyId, corporationId, false);
						handled = true;
					}
					break;

				default:
					keysListener.onImportSelected(keyId, source, mask);
					handled = true;
					break;
				}
			}
		}
		return handled;
	}

	public void setKeysListener(ApiKeysFragment.ApiKeysListener listener) {
		this.keysListener = listener;
	}
}
}
