/*
 * Base fragment with shared helpers for toggling menu item state, calling
 * Activity.invalidateOptionsMenu reflectively, and looking up string resources. The method handle
 * is resolved once in a static initializer and left null when Activity lacks the method. In that
 * case invalidateOptionsMenu does nothing.
 */
package com.cynezo.android.jeeves.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.cynezo.android.jeeves.util.Log;

import java.lang.reflect.Method;

public abstract class AbstractFragment extends Fragment {
	/**
	 * Log tag shared by the warning checks and messages.
	 */
	protected static final String LOG = "Jeeves";
	
	// Looked up reflectively since older platform versions lack it
	private static Method invalidateOptionsMenu;
	static {
		try {
			invalidateOptionsMenu= Activity.class.getMethod("invalidateOptionsMenu");
		} catch (NoSuchMethodException e) {
			// Null marks the method as unavailable, and it is checked before every invoke.
			invalidateOptionsMenu=null;
		} 
	}
	/**
	 * Shorthand that always leaves the item visible.
	 */
	protected static final MenuItem enableMenuItem(int resId, Menu menu, boolean enable) {
		return setMenuItemState(resId, menu, enable,true);
	}

	protected static final MenuItem setMenuItemState(int resId, Menu menu, boolean enable, boolean visible) {
		// If the menu has no item with resId, null is returned and nothing changes.
		MenuItem mi= menu.findItem(resId);
		if(mi!=null) {
			mi.setVisible(visible);
			mi.setEnabled(enable);
			Drawable draw = mi.getIcon();
			if( draw!=null ) {
				// Disabled icons are multiplied by gray to look dimmed, and enabling clears any
				// filter.
				if( enable )
					draw.clearColorFilter();
				else
					draw.setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
			}
		}
		return mi;
	}
	protected final void invalidateOptionsMenu() {
		if(invalidateOptionsMenu!=null) {
			// getActivity is null while the fragment is detached, in which case nothing happens.
			FragmentActivity a = getActivity();
			if( a!=null) {
			    try {
					invalidateOptionsMenu.invoke(a);
				} catch (Exception e) {
					if(Log.w(LOG)) 
						Log.w(LOG, "invalidateOptionsMenu(): " + e.getLocalizedMessage());
				}   
			}
		}
	}
	protected final String r(int resId) {
		return getResources().getString(resId);
	}
	protected final String r(int resId, Object ...args) {
		String s = getResources().getString(resId);
		// Without arguments the raw string is returned, so a literal '%' is never sent through
		// format; with "%d items", r(id, 3) gives "3 items".
		return args==null || args.length==0 ? s : String.format(s, args);
	}
	
}
