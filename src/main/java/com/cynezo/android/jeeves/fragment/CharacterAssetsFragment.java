package com.cynezo.android.jeeves.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SimpleExpandableListAdapter;
import android.widget.ViewFlipper;

import com.cynezo.android.eve.api.EveAsset;
import com.cynezo.android.eve.api.EveItem;
import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.content.JeevesCharacter;
import com.cynezo.android.jeeves.eveapi.EveAPIService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

/**
 * Shows a character's assets in a ViewFlipper whose children are a loading view, the assets by
 * location, by category and by name, in that order, so child index and VIEW_* constant must stay
 * equal. Each row is one asset; items inside containers keep the location of their container.
 */
public final class CharacterAssetsFragment extends AbstractFragment implements CharacterAware
{
	public static final int VIEW_LOAD = 0;
	public static final int VIEW_LOCATIONS = 1;
	public static final int VIEW_CATEGORIES = 2;
	public static final int VIEW_ITEMS = 3;

	/**
	 * Keys of the row maps; the adapters read them in this order into the row_asset views.
	 */
	static final String[] ROW_KEYS = { "name", "quantity", "info" };
	static final int[] ROW_VIEWS = { R.id.assetNameText, R.id.assetQuantityText, R.id.assetInfoText };
	/**
	 * Paired with GROUP_VIEWS by position, as ROW_KEYS is with ROW_VIEWS.
	 */
	static final String[] GROUP_KEYS = { "name", "count" };
	static final int[] GROUP_VIEWS = { R.id.assetGroupText, R.id.assetGroupCount };

	public interface AssetListener
	{
		/** @param id the item type id of the selected asset. */
		void onAssetSelected(long id);

		void onAssetViewChanged(int display);
	}

	/**
	 * -1 means no character yet; the update receiver ignores every broadcast until one is set.
	 */
	long characterId = -1;
	/** All rows of the character, as loaded; null until the first load ends. */
	List<Map<String, Object>> assets;
	/**
	 * Held trimmed and lower-cased, or null for no filter, so each row only lower-cases its name.
	 */
	private String filter = null;
	/**
	 * itemCount counts the rows left after the filter, contents included; groupCount counts the
	 * groups of the last grouped view, 0 for the item list.
	 */
	private int itemCount = 0, groupCount = 0;
	int lastView = VIEW_LOCATIONS;
	private AssetListener listener;
	private LoaderCallbacks<List<Map<String, Object>>> loaderCallback;
	private ViewFlipper viewSwitcher;
	private ExpandableListView locationListView, categoryListView;
	private ListView itemListView;

	/**
	 * Reloads the list when the update service reports the shown character's assets done.
	 */
	private final EveAPIService.BroadcastAdapter updateReceiver = new EveAPIService.BroadcastAdapter()
	{
		@Override
		protected void onActionCompleted(Intent intent)
		{
			// The characterId check keeps a broadcast without the extra, read as -1, from matching
			// while no character is set.
			if (getActivity() != null && characterId != -1
					&& intent.getLongExtra(EveAPIService.EXTRA_CHARACTER_ID, -1) == characterId)
				getActivity().getSupportLoaderManager().restartLoader(R.id.loaderCharacterAssets, null,
						loaderCallback);
		}
	};

	/**
	 * Shows only the assets whose name contains the text, ignoring case; a blank text shows all.
	 */
	public final void filter(String text)
	{
		filter = StringUtils.isBlank(text) ? null : text.trim().toLowerCase();
		// Before the first load or before the views exist the filter is only stored;
		// onLoadFinished applies it.
		if (assets != null && viewSwitcher != null)
			setDisplayedChild(lastView);
	}

	public final int getDisplayedChild()
	{
		// Valid only after onCreateView has built the flipper.
		return viewSwitcher.getDisplayedChild();
	}

	public final int getDisplayedGroupCount()
	{
		return groupCount;
	}

	public final int getDisplayedItemCount()
	{
		return itemCount;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		final FragmentActivity activity = getActivity();
		loaderCallback = new LoaderCallbacks<List<Map<String, Object>>>()
		{
			@Override
			public Loader<List<Map<String, Object>>> onCreateLoader(int id, Bundle args)
			{
				// Copied now so the background load reads the character this loader was made for,
				// even if characterId changes meanwhile.
				final long ownerId = characterId;
				return new AsyncLoader<List<Map<String, Object>>>(activity)
				{
					@Override
					public List<Map<String, Object>> loadInBackground()
					{
						final List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
						// Shared by the whole recursion, so each type and location is looked up
						// once per load.
						final Map<Long, EveItem> items = new HashMap<Long, EveItem>();
						final Map<Long, String> locations = new HashMap<Long, String>();
						// Top-level assets pass their own location; addAsset hands it on to
						// everything they contain.
						for (Object asset : Content.getAssets(activity, ownerId))
							addAsset(result, (EveAsset) asset, ((EveAsset) asset).getLocationID(), items, locations);
						// Sorted by name once, so every view lists its rows by name.
						Collections.sort(result, new Comparator<Map<String, Object>>()
						{
							@Override
							public int compare(Map<String, Object> lhs, Map<String, Object> rhs)
							{
								// Names are never null, since addAsset always stores a string.
								return ((String) lhs.get("name")).compareToIgnoreCase((String) rhs.get("name"));
							}
						});
						return result;
					}
				};
			}

			@Override
			public void onLoadFinished(Loader<List<Map<String, Object>>> loader, List<Map<String, Object>> data)
			{
				assets = data;
				// Replaces the loading view with the view last chosen.
				setDisplayedChild(lastView);
			}

			@Override
			public void onLoaderReset(Loader<List<Map<String, Object>>> loader)
			{
			}
		};
	}

	/**
	 * Adds one row for the asset and, recursively, for what it contains, resolving names once per
	 * type and location.
	 */
	final void addAsset(List<Map<String, Object>> rows, EveAsset asset, long locationId,
			Map<Long, EveItem> items, Map<Long, String> locations)
	{
		final FragmentActivity activity = getActivity();
		final long typeId = asset.getTypeID();
		// containsKey rather than a null check, so an unknown type, stored as null, is not looked
		// up again.
		if (!items.containsKey(typeId))
			items.put(typeId, Content.getItem(activity, typeId));
		if (!locations.containsKey(locationId))
			locations.put(locationId, Content.getLocationName(activity, locationId));

		final EveItem item = items.get(typeId);
		final Map<String, Object> row = new HashMap<String, Object>();
		row.put("typeId", typeId);
		// An unknown type shows as its id, e.g. "#34", with category "?".
		row.put("name", item == null ? "#" + typeId : item.getName());
		row.put("category", item == null ? "?" : StringUtils.defaultString(item.getCategoryName(), "?"));
		row.put("location", StringUtils.defaultString(locations.get(locationId), "#" + locationId));
		// E.g. a quantity of 5 shows as "x 5".
		row.put("quantity", "x " + asset.getQuantity());
		rows.add(row);

		// Contents keep the container's location, not their own.
		if (asset.getContents() != null)
			for (Object content : asset.getContents())
				addAsset(rows, (EveAsset) content, locationId, items, locations);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		viewSwitcher = (ViewFlipper) inflater.inflate(R.layout.f_character_assets, container, false);
		// These casts rely on the layout listing the children in VIEW_* order.
		locationListView = (ExpandableListView) viewSwitcher.getChildAt(VIEW_LOCATIONS);
		categoryListView = (ExpandableListView) viewSwitcher.getChildAt(VIEW_CATEGORIES);
		itemListView = (ListView) viewSwitcher.getChildAt(VIEW_ITEMS);

		final OnChildClickListener childClick = new OnChildClickListener()
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id)
			{
				// Child maps are copies made in groupAdapter and still hold "typeId".
				select((Map<String, Object>) parent.getExpandableListAdapter().getChild(group, child));
				return true;
			}
		};
		locationListView.setOnChildClickListener(childClick);
		categoryListView.setOnChildClickListener(childClick);
		itemListView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				select((Map<String, Object>) parent.getItemAtPosition(position));
			}
		});
		return viewSwitcher;
	}

	@Override
	public final void onPause()
	{
		// Paired with the registration in onResume; updates that end while paused trigger no
		// reload.
		getActivity().unregisterReceiver(updateReceiver);
		super.onPause();
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		final IntentFilter intentFilter = new IntentFilter(EveAPIService.ACTION_UPDATE_ASSETS);
		intentFilter.addCategory(EveAPIService.CATEGORY_ACTION_COMPLETED);
		getActivity().registerReceiver(updateReceiver, intentFilter);
	}

	final void select(Map<String, Object> row)
	{
		if (listener != null && row != null)
			listener.onAssetSelected((Long) row.get("typeId"));
	}

	public final void setAssetItemListener(AssetListener assetListener)
	{
		listener = assetListener;
	}

	/**
	 * Shows the stored assets at once and asks the update service for a fresh list, which is
	 * loaded again when the service reports it done.
	 */
	@Override
	public final void setCharacter(JeevesCharacter character)
	{
		// The same character is not reloaded; with no activity nothing changes, not even
		// characterId.
		if (getActivity() != null && characterId != character.getID())
		{
			viewSwitcher.setDisplayedChild(VIEW_LOAD);
			characterId = character.getID();
			// Cleared so filter() and setDisplayedChild cannot draw the previous character's rows
			// while loading.
			assets = null;
			getActivity().getSupportLoaderManager().restartLoader(R.id.loaderCharacterAssets, null, loaderCallback);
			// Asked after the loader restarts, so stored rows show first and the fresh ones arrive
			// through updateReceiver.
			Content.reloadCharacterAssets(getActivity(), characterId);
		}
	}

	/**
	 * Fills the chosen view from the loaded assets and the filter, then shows it; the loading view
	 * stays until the first load ends.
	 */
	public final void setDisplayedChild(int view)
	{
		// Stored even while loading, so the finished load opens this view.
		lastView = view;
		if (assets != null)
		{
			final List<Map<String, Object>> shown = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : assets)
				if (filter == null || ((String) row.get("name")).toLowerCase().contains(filter))
					shown.add(row);
			itemCount = shown.size();

			switch (view)
			{
			case VIEW_LOCATIONS:
				locationListView.setAdapter(groupAdapter(shown, "location", "category"));
				break;
			case VIEW_CATEGORIES:
				categoryListView.setAdapter(groupAdapter(shown, "category", "location"));
				break;
			case VIEW_ITEMS:
				for (Map<String, Object> row : shown)
					row.put("info", row.get("location"));
				groupCount = 0;
				itemListView.setAdapter(new SimpleAdapter(getActivity(), shown, R.layout.row_asset, ROW_KEYS, ROW_VIEWS));
				break;
			}
			// Switched only after the adapter is set; with no assets the loading view stays.
			viewSwitcher.setDisplayedChild(view);
		}

		// Title and listener follow lastView even while loading.
		TitleFragmentHelper.setTitle(this);
		if (listener != null)
			listener.onAssetViewChanged(view);
	}

	/**
	 * Groups the rows by the value under groupKey, groups sorted by name; each row shows
	 * the value under infoKey.
	 */
	private SimpleExpandableListAdapter groupAdapter(List<Map<String, Object>> rows, String groupKey, String infoKey)
	{
		// TreeMap orders group names case-sensitively, unlike the rows. Its keys are never null,
		// because addAsset always fills location and category.
		final TreeMap<String, List<Map<String, Object>>> groups = new TreeMap<String, List<Map<String, Object>>>();
		for (Map<String, Object> row : rows)
		{
			// Rows join their group in list order, so each group stays sorted by name.
			List<Map<String, Object>> children = groups.get(row.get(groupKey));
			if (children == null)
			{
				children = new ArrayList<Map<String, Object>>();
				groups.put((String) row.get(groupKey), children);
			}
			// A copy, so one view's "info" does not overwrite the other's.
			final Map<String, Object> child = new HashMap<String, Object>(row);
			child.put("info", row.get(infoKey));
			children.add(child);
		}

		final List<Map<String, Object>> groupData = new ArrayList<Map<String, Object>>();
		final List<List<Map<String, Object>>> childData = new ArrayList<List<Map<String, Object>>>();
		for (Map.Entry<String, List<Map<String, Object>>> group : groups.entrySet())
		{
			final Map<String, Object> groupRow = new HashMap<String, Object>();
			groupRow.put("name", group.getKey());
			// E.g. a group of 3 rows shows "3 items".
			groupRow.put("count", group.getValue().size() + " items");
			groupData.add(groupRow);
			childData.add(group.getValue());
		}
		// Set as a side effect, so getDisplayedGroupCount reports the adapter built last.
		groupCount = groupData.size();

		// groupData and childData are parallel by index, both in TreeMap order.
		return new SimpleExpandableListAdapter(getActivity(), groupData, R.layout.row_asset_group, GROUP_KEYS,
				GROUP_VIEWS, childData, R.layout.row_asset, ROW_KEYS, ROW_VIEWS);
	}
}
