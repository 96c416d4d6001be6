package com.cynezo.android.jeeves.fragment;

/**
 * Title taps and presses call onTitleClick; only the image calls onTitleImageClick.
 */
public interface TitleFragment$OnTitleClickListener {

	public abstract boolean onTitleClick();

	public abstract boolean onTitleImageClick();
}
