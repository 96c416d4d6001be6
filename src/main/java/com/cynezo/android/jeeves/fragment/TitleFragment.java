/*
 * Title bar fragment with a large image, a small info icon, a title, a subtitle and a description
 * text, and listeners for taps and gestures on the title area. onCreateView inflates the layout
 * and keeps its views, and onActivityCreated then attaches the click and touch listeners to them.
 * The anonymous listeners read the two listener fields when an event arrives, so those fields can
 * be set or replaced at any time. Each setter checks its view for null, so calls made before the
 * view exists do nothing.
 */
package com.cynezo.android.jeeves.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.ui.GestureAdapter;

public class TitleFragment extends AbstractFragment {

	private ImageView iconView;
	private ImageView infoIconView;
	private View mainView;
	private TextView textView;
	private TextView titleView;
	private TextView subTitleView;
	/**
	 * Package-private so the anonymous touch handler reads the current value at fling time; it may
	 * be null.
	 */
	TitleFragment.GestureListener gestureListener;
	TitleFragment.OnTitleClickListener onClickListener;

	/**
	 * Both parts run only if the layout holds the matching view: a tap on the image goes to
	 * onTitleImageClick, and taps and gestures on the selection box go to the click or gesture
	 * listener.
	 */
	private void setupListeners() {
		if (this.iconView != null) {
			this.iconView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onClickListener != null) {
						onClickListener.onTitleImageClick();
					}
				}
			});
		}

		// Setup listeners
		View gestureBox = this.mainView.findViewById(R.id.titleSelectionBox);
		if (gestureBox != null) {
			// Double tap, confirmed single tap and long press all call onTitleClick; a long press
			// cannot report a result, so its return value is dropped.
			gestureBox.setOnTouchListener(new GestureAdapter(getActivity()) {

				@Override
				public boolean onDoubleTap(MotionEvent event) {
					boolean handled = false;
					if (onClickListener != null) {
						handled = onClickListener.onTitleClick();
					}
					return handled;
				}

				@Override
				public boolean onFlingLeft(MotionEvent event1, MotionEvent event2, float vX, float vY) {
					boolean handled = false;
					if (gestureListener != null) {
						handled = gestureListener.onFlingLeft();
					}
					return handled;
				}

				@Override
				public boolean onFlingRight(MotionEvent event1, MotionEvent event2, float vX, float vY) {
					boolean handled = false;
					if (gestureListener != null) {
						handled = gestureListener.onFlingRight();
					}
					return handled;
				}

				@Override
				public void onLongPress(MotionEvent event) {
					if (onClickListener != null) {
						onClickListener.onTitleClick();
					}
				}

				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					boolean handled = false;
					if (onClickListener != null) {
						handled = onClickListener.onTitleClick();
					}
					return handled;
				}

			});
		}
	}

	public final TitleFragment.GestureListener getGestureListener() {
		return this.gestureListener;
	}

	public TitleFragment.OnTitleClickListener getOnClickListener() {
		return this.onClickListener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so mainView and iconView are already set when the listeners are
		// attached.
		this.setupListeners();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching to the container, and kept because setupListeners looks up
		// the selection box in it later.
		this.mainView = inflater.inflate(R.layout.f_title, container, false);
		this.titleView = (TextView) this.mainView.findViewById(R.id.titleHolderTitleText);
		this.subTitleView = (TextView) this.mainView.findViewById(R.id.titleHolderSubTitleText);
		this.textView = (TextView) this.mainView.findViewById(R.id.titleHolderDescriptionText);
		this.iconView = (ImageView) this.mainView.findViewById(R.id.titleHolderImage);
		this.infoIconView = (ImageView) this.mainView.findViewById(R.id.titleInfoIcon);
		return this.mainView;
	}

	public final void setDescriptionColor(int color) {
		if (this.textView != null) {
			this.textView.setTextColor(color);
		}
	}

	/**
	 * The resource id is resolved to a string through the fragment's resources, which needs the
	 * fragment to be attached.
	 */
	public final void setDescriptionText(int resourceID) {
		if (this.textView != null) {
			this.textView.setText(this.getResources().getString(resourceID));
		}
	}

	public final void setDescriptionText(String text) {
		if (this.textView != null) {
			this.textView.setText(text);
		}
	}

	public final void setDescriptionTextVisible(boolean visible) {
		if (this.textView != null) {
			this.textView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public final void setGestureListener(TitleFragment.GestureListener gestureListener) {
		this.gestureListener = gestureListener;
	}

	public void setOnTitleClickListener(TitleFragment.OnTitleClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public final void setSubTitleColor(int color) {
		if (this.subTitleView != null) {
			this.subTitleView.setTextColor(color);
		}
	}

	public final void setSubTitleText(int resourceID) {
		if (this.subTitleView != null) {
			this.subTitleView.setText(this.getResources().getString(resourceID));
		}
	}

	public final void setSubTitleText(String text) {
		if (this.subTitleView != null) {
			this.subTitleView.setText(text);
		}
	}

	public final void setSubTitleVisible(boolean visible) {
		if (this.subTitleView != null) {
			this.subTitleView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public final void setTitleColor(int color) {
		if (this.titleView != null) {
			this.titleView.setTextColor(color);
		}
	}

	/**
	 * Targets the small info icon; the setTitleImage methods target the main image that responds
	 * to taps.
	 */
	public final void setTitleIcon(int resource) {
		if (this.infoIconView != null) {
			this.infoIconView.setImageResource(resource);
		}
	}

	public final void setTitleIcon(Bitmap bitmap) {
		if (this.infoIconView != null) {
			this.infoIconView.setImageBitmap(bitmap);
		}
	}

	/**
	 * The level selects a drawable level of the current icon image.
	 */
	public final void setTitleIconLevel(int level) {
		if (this.infoIconView != null) {
			this.infoIconView.setImageLevel(level);
		}
	}

	public final void setTitleIconVisible(boolean visible) {
		if (this.infoIconView != null) {
			this.infoIconView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public final void setTitleImage(int resource) {
		if (this.iconView != null) {
			this.iconView.setImageResource(resource);
		}
	}

	public final void setTitleImage(Bitmap bitmap) {
		if (this.iconView != null) {
			this.iconView.setImageBitmap(bitmap);
		}
	}

	public final void setTitleImageLevel(int level) {
		if (this.iconView != null) {
			this.iconView.setImageLevel(level);
		}
	}

	public final void setTitleText(int resourceID) {
		if (this.titleView != null) {
			this.titleView.setText(this.getResources().getString(resourceID));
		}
	}

	public final void setTitleText(String text) {
		if (this.titleView != null) {
			this.titleView.setText(text);
		}
	}

	public final void setTitleTextVisible(boolean visible) {
		if (this.titleView != null) {
			this.titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

/**
 * Callbacks for horizontal flings on the title selection box; returning true marks the fling as
 * handled.
 */
public interface GestureListener {

    public abstract boolean onFlingLeft();

    public abstract boolean onFlingRight();
}

/**
 * Callbacks for taps on the title area and on the title image; the image tap's return value is not
 * read.
 */
public interface OnTitleClickListener {

	public abstract boolean onTitleClick();

	public abstract boolean onTitleImageClick();
}
}
