/*
 * Shows one EveItem in the f_item layout, handing all view binding to an ItemViewHolder that
 * onCreateView creates. setItem(long) looks the item up through Content and forwards it to
 * setItem(EveItem), which updates the views and then stores the item.
 */
package com.cynezo.android.jeeves.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynezo.android.evanova.R;
import com.cynezo.android.eve.api.EveItem;
import com.cynezo.android.jeeves.Content;

public class ItemFragment extends AbstractFragment {
	private EveItem						eveItem;

	private ItemViewHolder			viewHolder;

	public final EveItem getItem() {
		return eveItem;
	}

	public final long getItemId() {
		// Returns -1 when no item has been set, including right after the view is created.
		return eveItem == null ? -1 : eveItem.getItemID();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.f_item, container, false);
		// Clears the old item so that a recreated view does not report an item it has not
		// displayed.
		eveItem = null;
		viewHolder = new ItemViewHolder(v);
		return v;
	}

	public final EveItem setItem(long id) {
		return setItem(Content.getItem(getActivity(), id));
	}

	public final EveItem setItem(EveItem item) {
		// viewHolder exists only after onCreateView, so setItem has to be called after the view is
		// created.
		viewHolder.setItem(item);
		eveItem = item;
		return item;
	}
}
