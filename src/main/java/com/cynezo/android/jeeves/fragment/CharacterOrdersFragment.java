/*
 * Loads a character's stored market orders off the main thread through a restartable loader, turns
 * each order into a row map, splits the rows into buy and sell lists and binds each list to its
 * ListView with a SimpleAdapter. setCharacter starts a load and asks Content to refresh the
 * orders. The broadcast receiver is registered only between onResume and onPause, and it restarts
 * the same loader when the update service reports orders done for the current characterId.
 * onCreateView must run before setCharacter or setDisplayedChild, since both use viewSwitcher, and
 * onActivityCreated must have built loaderCallback before any load starts.
 */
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
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.ViewFlipper;

import com.cynezo.android.eve.api.MarketOrder;
import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.Preferences;
import com.cynezo.android.jeeves.content.JeevesCharacter;
import com.cynezo.android.jeeves.eveapi.EveAPIService;
import com.cynezo.android.jeeves.ui.FormatHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows a character's market orders in a ViewFlipper whose children are a loading view, the buy
 * orders and the sell orders, in that order, so child index and VIEW_* constant must stay equal.
 * The list last chosen is kept in the preferences.
 */
public final class CharacterOrdersFragment extends AbstractFragment implements CharacterAware
{
	public static final int VIEW_LOAD = 0;
	public static final int VIEW_BUY = 1;
	public static final int VIEW_SELL = 2;

	/**
	 * The two arrays are paired by position: the SimpleAdapter puts the row value under
	 * ROW_KEYS[i] into view ROW_VIEWS[i], so both must keep the same length and order. Each row
	 * also holds typeId, buy, total and amount, which are not shown.
	 */
	static final String[] ROW_KEYS = { "name", "price", "volume", "station" };
	static final int[] ROW_VIEWS = { R.id.orderItemText, R.id.orderPriceText, R.id.orderVolumeText,
			R.id.orderStationText };

	public interface MarketOrderListener
	{
		/** @param typeId the item type id of the selected order. */
		void onMarketOrderSelected(long typeId);

		void onMarketViewChanged(int displayedChild);
	}

	/**
	 * -1 means no character is chosen yet. While it holds, the receiver ignores broadcasts, and
	 * setCharacter compares against it so that a repeat call for the same character does nothing.
	 */
	long characterId = -1;
	/**
	 * Overwritten from the preferences in onActivityCreated; each finished load shows this child.
	 */
	int lastView = VIEW_SELL;
	private MarketOrderListener listener;
	private LoaderCallbacks<List<Map<String, Object>>> loaderCallback;
	private ViewFlipper viewSwitcher;
	private ListView buyListView, sellListView;

	private final EveAPIService.BroadcastAdapter updateReceiver = new EveAPIService.BroadcastAdapter()
	{
		@Override
		protected void onActionCompleted(Intent intent)
		{
			// Only a completion for the character on show restarts the loader. For example, with
			// characterId 5, an intent carrying id 7, or no id (read as -1), is ignored.
			if (getActivity() != null && characterId != -1
					&& intent.getLongExtra(EveAPIService.EXTRA_CHARACTER_ID, -1) == characterId)
				getActivity().getSupportLoaderManager().restartLoader(R.id.loaderCharacterOrders, null,
						loaderCallback);
		}
	};

	public final int getDisplayedChild()
	{
		return viewSwitcher.getDisplayedChild();
	}

	/**
	 * The ListView of the child on show, or null on the loading view.
	 */
	private ListView getDisplayedList()
	{
		switch (viewSwitcher.getDisplayedChild())
		{
		case VIEW_BUY:
			return buyListView;
		case VIEW_SELL:
			return sellListView;
		default:
			return null;
		}
	}

	/**
	 * Sums a value over the orders on show; 0 on the loading view.
	 */
	private float sum(String key)
	{
		final ListView list = getDisplayedList();
		float result = 0;
		// The adapter stays null until the first load finishes. The value under key must be a
		// Float, as loadInBackground stores for total and amount; any other key fails the cast.
		if (list != null && list.getAdapter() != null)
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				result += (Float) ((Map<String, Object>) list.getAdapter().getItem(i)).get(key);
		return result;
	}

	public final int getDisplayedCount()
	{
		final ListView list = getDisplayedList();
		return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/**
	 * The part already bought or sold: price times the units filled.
	 */
	public final float getDisplayedAmount()
	{
		return sum("amount");
	}

	/**
	 * The worth of the orders as entered: price times the units entered.
	 */
	public final float getDisplayedTotal()
	{
		return sum("total");
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		final FragmentActivity activity = getActivity();
		// The restored choice is applied only when a load finishes, through setDisplayedChild;
		// until then the loading view stays.
		lastView = Preferences.getOrdersViewOption(activity, VIEW_SELL);
		loaderCallback = new LoaderCallbacks<List<Map<String, Object>>>()
		{
			@Override
			public Loader<List<Map<String, Object>>> onCreateLoader(int id, Bundle args)
			{
				// Copied into a local so the loader keeps the id it was created for, even if
				// characterId changes while it runs in the background.
				final long ownerId = characterId;
				return new AsyncLoader<List<Map<String, Object>>>(activity)
				{
					@Override
					public List<Map<String, Object>> loadInBackground()
					{
						final List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
						for (Object o : Content.getMarketOrders(activity, ownerId))
						{
							final MarketOrder order = (MarketOrder) o;
							final Map<String, Object> row = new HashMap<String, Object>();
							final String name = Content.getItemName(activity, order.getTypeID());
							row.put("typeId", order.getTypeID());
							row.put("buy", order.getIsBuyOrder());
							// An item with no known name shows as its type id, e.g. "#34".
							row.put("name", name == null ? "#" + order.getTypeID() : name);
							row.put("price", FormatHelper.Currency.LONG(order.getPrice()));
							row.put("volume", order.getVolRemaining() + " / " + order.getVolEntered() + " left");
							row.put("station", Content.getLocationName(activity, order.getStationID()));
							// Stored as Float for sum(). For example, price 10.0 with 100 entered
							// and 40 remaining gives total 1000 and amount 600.
							row.put("total", (float) (order.getPrice() * order.getVolEntered()));
							row.put("amount", (float) (order.getPrice() * (order.getVolEntered() - order.getVolRemaining())));
							result.add(row);
						}
						return result;
					}
				};
			}

			@Override
			public void onLoadFinished(Loader<List<Map<String, Object>>> loader, List<Map<String, Object>> data)
			{
				final List<Map<String, Object>> buy = new ArrayList<Map<String, Object>>();
				final List<Map<String, Object>> sell = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> row : data)
					((Boolean) row.get("buy") ? buy : sell).add(row);
				buyListView.setAdapter(new SimpleAdapter(activity, buy, R.layout.row_market_order, ROW_KEYS, ROW_VIEWS));
				sellListView.setAdapter(new SimpleAdapter(activity, sell, R.layout.row_market_order, ROW_KEYS, ROW_VIEWS));
				// This also stores lastView in the preferences and notifies the listener after
				// every load, not only on a user's choice.
				setDisplayedChild(lastView);
			}

			@Override
			public void onLoaderReset(Loader<List<Map<String, Object>>> loader)
			{
			}
		};
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		viewSwitcher = (ViewFlipper) inflater.inflate(R.layout.f_character_orders, container, false);
		// These casts hold only while the child positions in the layout match VIEW_BUY and
		// VIEW_SELL.
		buyListView = (ListView) viewSwitcher.getChildAt(VIEW_BUY);
		sellListView = (ListView) viewSwitcher.getChildAt(VIEW_SELL);
		// One listener serves both lists. typeId is read from the row map the adapter holds, so it
		// is the Long that loadInBackground stored.
		final OnItemClickListener click = new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (listener != null)
					listener.onMarketOrderSelected((Long) ((Map<String, Object>) parent.getItemAtPosition(position))
							.get("typeId"));
			}
		};
		buyListView.setOnItemClickListener(click);
		sellListView.setOnItemClickListener(click);
		return viewSwitcher;
	}

	@Override
	public final void onPause()
	{
		// Paired with the registration in onResume; unregistering a receiver that is not
		// registered throws, so the two calls must stay balanced.
		getActivity().unregisterReceiver(updateReceiver);
		super.onPause();
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		final IntentFilter intentFilter = new IntentFilter(EveAPIService.ACTION_UPDATE_ORDERS);
		// Only intents with the orders-update action and the completed category reach the
		// receiver.
		intentFilter.addCategory(EveAPIService.CATEGORY_ACTION_COMPLETED);
		getActivity().registerReceiver(updateReceiver, intentFilter);
	}

	/**
	 * Shows the stored orders at once and asks the update service for fresh ones, which are
	 * loaded again when the service reports them done.
	 */
	@Override
	public final void setCharacter(JeevesCharacter character)
	{
		if (getActivity() != null && characterId != character.getID())
		{
			// The flipper stays on the loading view until onLoadFinished replaces both adapters.
			viewSwitcher.setDisplayedChild(VIEW_LOAD);
			characterId = character.getID();
			getActivity().getSupportLoaderManager().restartLoader(R.id.loaderCharacterOrders, null, loaderCallback);
			// The loader is restarted first so the orders already stored show at once. The
			// completion broadcast of this refresh then makes the receiver load again.
			Content.reloadCharacterOrders(getActivity(), characterId);
		}
	}

	/**
	 * Records the choice in lastView and the preferences, so later loads and screens keep showing
	 * it, and updates the title to match.
	 */
	public final void setDisplayedChild(int view)
	{
		viewSwitcher.setDisplayedChild(view);
		lastView = view;
		// Stored on each call, so the next onActivityCreated restores it.
		Preferences.setOrdersViewOption(getActivity(), view);
		TitleFragmentHelper.setTitle(this);
		if (listener != null)
			listener.onMarketViewChanged(view);
	}

	public final void setMarketOrderListener(MarketOrderListener orderListener)
	{
		listener = orderListener;
	}
}
