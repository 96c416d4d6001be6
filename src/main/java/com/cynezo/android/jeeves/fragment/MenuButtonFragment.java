/*
 * Shows a row of buttons inflated from a layout and reports each click to a ButtonListener as the
 * clicked child's view id. Buttons can be enabled, disabled or hidden one by one, or enabled or
 * disabled all together. Enabling also sets a LevelListDrawable to level 1 (or 0 when disabled):
 * the top compound drawable if the button has one, otherwise its background.
 */
package com.cynezo.android.jeeves.fragment;

import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cynezo.android.evanova.R;

public class MenuButtonFragment extends AbstractFragment {

	private ViewGroup buttonView;

	private ButtonListener listener = null;

	final void onViewButtonSelected(int whichChild, long viewId) {
		if (listener != null)
			listener.onButtonSelected(viewId);
	}

	/**
	 * Walks nested ViewGroups recursively, so buttons at any depth are changed. Compound drawable
	 * index 1 is the top drawable.
	 */
	private final static void setButtonEnabled(ViewGroup vg, boolean enabled) {
		for (int i = 0, count = vg.getChildCount(); i < count; ++i) {
			View v = vg.getChildAt(i);
			if (v instanceof Button) {
				final Button button = (Button) v;
				button.setEnabled(enabled);
				LevelListDrawable d = (LevelListDrawable) button.getCompoundDrawables()[1];
				if (d == null)
					((LevelListDrawable) button.getBackground()).setLevel(enabled ? 1 : 0);
				else
					d.setLevel(enabled ? 1 : 0);
			} else if (v instanceof ViewGroup)
				setButtonEnabled((ViewGroup) v, enabled);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.ui_character_buttons, container, false);
		// If the layout root has a single child, the buttons are that child's children; otherwise
		// the buttons sit directly in the root.
		if (vg.getChildCount() == 1)
			buttonView = (ViewGroup) vg.getChildAt(0);
		else
			buttonView = vg;
		for (int i = 0, count = buttonView.getChildCount(); i < count; ++i) {
			final View childAt = buttonView.getChildAt(i);
			// The tag holds the child's position; the listener itself only receives
			// childAt.getId().
			childAt.setTag(Integer.valueOf(i));
			childAt.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					final int whichchild = (Integer) v.getTag();
					onViewButtonSelected(whichchild, childAt.getId());
				}
			});
		}
		return vg;
	}

	/**
	 * findViewById searches the whole button tree, and a missing id changes nothing. The method
	 * returns the enabled argument, not whether a button was found.
	 */
	public final boolean setButtonEnabled(int viewId, boolean enabled) {
		final Button button = (Button) buttonView.findViewById(viewId);
		if (button != null) {
			button.setEnabled(enabled);
			final LevelListDrawable d = (LevelListDrawable) button.getCompoundDrawables()[1];
			if (d == null)
				((LevelListDrawable) button.getBackground()).setLevel(enabled ? 1 : 0);
			else
				d.setLevel(enabled ? 1 : 0);
		}
		return enabled;
	}

	public final boolean setButtonEnabled(boolean enabled) {
		setButtonEnabled(buttonView, enabled);
		return true;
	}

	public final void setButtonListener(ButtonListener listener) {
		this.listener = listener;
	}

	/**
	 * GONE also removes the button from layout, unlike INVISIBLE.
	 */
	public final void setButtonVisible(int viewId, boolean visible) {
		final Button button = (Button) buttonView.findViewById(viewId);
		if (button != null)
			button.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public interface ButtonListener {

		void onButtonSelected(long viewId);
	}
}
