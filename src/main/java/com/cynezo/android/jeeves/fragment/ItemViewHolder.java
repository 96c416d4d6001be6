/*
 * Binds an EveItem's attributes onto the views of the item layout. The constructor looks every
 * view up once. Each optional attribute has a group view, which is shown or hidden, and a TextView
 * inside it that holds the value. setItem decides each group's visibility separately from the
 * item's data, and a null item hides everything.
 */
package com.cynezo.android.jeeves.fragment;

import android.view.View;
import android.widget.TextView;

import com.cynezo.android.evanova.R;
import com.cynezo.android.eve.api.EveItem;
import com.cynezo.android.jeeves.ui.FormatHelper.Currency;

import org.apache.commons.lang.StringUtils;

final class ItemViewHolder {
	private final TextView	descriptionView;

	/**
	 * The group fields are the containers whose visibility changes, and the matching TextView
	 * fields receive the formatted value.
	 */
	private View						metaGroupGroup;
	private final TextView	metaGroupView;

	private View						portionGroup;
	private final TextView	portionView;

	private View						radiusGroup;
	private final TextView	radiusView;

	private View						volumeGroup;
	private final TextView	volumeView;

	private View						massGroup;
	private final TextView	massView;

	private View						priceGroup;
	private final TextView	priceView;

	/**
	 * Every id must exist in the root layout, because findViewById returns null for a missing id
	 * and setItem would then fail on that field.
	 */
	public ItemViewHolder(View root) {
		super();
		this.descriptionView = (TextView) root.findViewById(R.id.itemFragmentText);
		this.metaGroupView = (TextView) root.findViewById(R.id.itemFragmentMetaGroupText);
		this.metaGroupGroup = root.findViewById(R.id.itemFragmentMetaGroup);
		this.portionView = (TextView) root.findViewById(R.id.itemFragmentPortionText);
		this.portionGroup = root.findViewById(R.id.itemFragmentPortion);
		this.radiusView = (TextView) root.findViewById(R.id.itemFragmentRadiusText);
		this.radiusGroup = root.findViewById(R.id.itemFragmentRadius);
		this.volumeView = (TextView) root.findViewById(R.id.itemFragmentVolumeText);
		this.volumeGroup = root.findViewById(R.id.itemFragmentVolume);
		this.massView = (TextView) root.findViewById(R.id.itemFragmentMassText);
		this.massGroup = root.findViewById(R.id.itemFragmentMass);
		this.priceView = (TextView) root.findViewById(R.id.itemFragmentPriceText);
		this.priceGroup = root.findViewById(R.id.itemFragmentPrice);
	}

	public final void setItem(EveItem item) {
		// With no item, the description and every attribute group are hidden.
		if (item == null) {
			descriptionView.setVisibility(View.GONE);
			metaGroupGroup.setVisibility(View.GONE);
			portionGroup.setVisibility(View.GONE);
			radiusGroup.setVisibility(View.GONE);
			volumeGroup.setVisibility(View.GONE);
			massGroup.setVisibility(View.GONE);
			priceGroup.setVisibility(View.GONE);
		} else {
			
			// isBlank counts null, empty and whitespace-only names as missing, so the group hides
			// instead of showing an empty label.
			if (StringUtils.isBlank(item.getMetaGroupName())) {
				metaGroupGroup.setVisibility(View.GONE);
			} else {
				metaGroupView.setText(item.getMetaGroupName());
				metaGroupGroup.setVisibility(View.VISIBLE);
			}
			// Zero or negative numbers count as absent. For example, a portion of 0 hides the
			// group, and a portion of 5 shows "5 unit(s).".
			if (item.getPortion() <= 0) {
				portionGroup.setVisibility(View.GONE);
			} else {
				portionView.setText(item.getPortion() + " unit(s).");
				portionGroup.setVisibility(View.VISIBLE);
			}
			if (item.getRadius() <= 0) {
				radiusGroup.setVisibility(View.GONE);
			} else {
				radiusView.setText(item.getRadius() + " m");
				radiusGroup.setVisibility(View.VISIBLE);
			}
			if (item.getVolume() <= 0) {
				volumeGroup.setVisibility(View.GONE);
			} else {
				volumeView.setText(item.getVolume() + " m3");
				volumeGroup.setVisibility(View.VISIBLE);
			}
			if (item.getMass() <= 0) {
				massGroup.setVisibility(View.GONE);
			} else {
				massView.setText(item.getMass() + " Kg");
				massGroup.setVisibility(View.VISIBLE);
			}
			if (item.getBasePrice() <= 0) {
				priceGroup.setVisibility(View.GONE);
			} else {
				// The price goes through Currency.LONG, while the other values are concatenated
				// with a fixed unit suffix.
				priceView.setText(Currency.LONG(item.getBasePrice()));
				priceGroup.setVisibility(View.VISIBLE);
			}
			// For a non-null item the description is always shown, even if its text is empty.
			descriptionView.setText(item.getDescription());
			descriptionView.setVisibility(View.VISIBLE);
		}
	}
}
