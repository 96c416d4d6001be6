/*
 * Hosts one content fragment of type F inside a shared layout that also holds a title bar, a
 * menu-button strip, a gallery and a full-screen background image. onCreate registers a preference
 * listener, builds the gesture forwarder and sets the content view; setContentView then calls
 * onContentChanged. That method wires the title, menu-button and gallery fragments to overridable
 * callbacks, hides the gallery and menu buttons, and adds the content fragment under a fixed tag
 * only if none exists yet. Touches on the background and title reach no-op hooks such as
 * onDoubleTap and onFlingLeft, which subclasses override. The background image is reapplied on
 * every resume and whenever the dashboard background preference changes.
 */
package com.cynezo.android.jeeves.fragment;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Environment;
import com.cynezo.android.jeeves.Preferences;
import com.cynezo.android.jeeves.ui.GestureAdapter;

public abstract class SingleFragmentActivity<F extends Fragment>
extends FragmentActivity {
    
    // ******************************************************************************************
    // Constants
    // ******************************************************************************************
    
    /** Default tag. */
    protected static final String LOG = "Jeeves";
    
    /**
     * Tag under which the content fragment is added and looked up again; getFragment and
     * onContentChanged both depend on this one string, so a fragment the FragmentManager restores
     * after recreation is found instead of a second one being added.
     */
    private static final String FRAG_TAG = "SingleFragmentActivity.Tag.YourIt!";
    
    
    // ******************************************************************************************
    // Gesture Listener Adapter
    // ******************************************************************************************
    
    /**
     * Forwards gestures on the background to the activity callbacks.
     */
    private final class BackgroundGestureAdapter
    extends GestureAdapter
    implements TitleFragment.GestureListener
    {
        /**
         * The activity whose hook methods receive each gesture; onCreate passes the activity
         * itself.
         */
        final SingleFragmentActivity activity;
        
        BackgroundGestureAdapter(SingleFragmentActivity activity) {
            super(activity);
            this.activity = activity;
        }
        
        @Override
        public final boolean onDoubleTap(MotionEvent e) {return activity.onDoubleTap();}
        
        @Override
        public final boolean onFlingLeft() {return activity.onFlingLeft();}
        
        /**
         * The MotionEvent overload ignores the events and velocities and calls the same hook as
         * the no-argument overload, so every left fling ends in onFlingLeft whichever form reports
         * it.
         */
        @Override
        public final boolean onFlingLeft(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return activity.onFlingLeft();
        }
        
        @Override
        public final boolean onFlingRight() {return activity.onFlingRight();}
        
        /**
         * Mirrors the left-fling pair: both right-fling overloads end in onFlingRight, and its
         * boolean is returned as the consumed flag.
         */
        @Override
        public final boolean onFlingRight(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return activity.onFlingRight();
        }

        @Override
        public final boolean onSingleTapConfirmed(MotionEvent e) {return activity.onSingleTap();}
    }
    
    /**
     * Shorthand that both shows and enables the item.
     */
    protected static final MenuItem enableMenuItem(int menuItemId, Menu menu) {
        return enableMenuItem(menuItemId, menu, true, true);
    }
    
    protected static final MenuItem enableMenuItem(int menuItemId, Menu menu, boolean enabled) {
        return enableMenuItem(menuItemId, menu, enabled, true);
    }
    
    /**
     * Returns null when the menu has no item with this id, so callers may pass ids a given menu
     * lacks. Visibility and enabled state are set independently; a present icon is dimmed by
     * multiplying its colors with gray when disabled and has any color filter cleared when
     * enabled.
     */
    protected static final MenuItem enableMenuItem(int menuItemId, Menu menu, boolean enabled, boolean visible) {
        final MenuItem result = menu.findItem(menuItemId);
        if (result == null) return null;
        
        result.setVisible(visible);
        result.setEnabled(enabled);
        final Drawable icon = result.getIcon();
        if(icon != null) {
            if(enabled)
                icon.clearColorFilter();
            else
                icon.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        }
        return result;
    }
    
    // ******************************************************************************************
    // Fields
    // ******************************************************************************************
    
    private BackgroundGestureAdapter gestureAdapter;
    
    /**
     * Kept in a field so onDestroy unregisters the same instance onCreate registered;
     * SharedPreferences holds registered listeners weakly, so this reference also keeps the
     * listener alive.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;
    
    // ******************************************************************************************
    // UI Initializations
    // ******************************************************************************************
    
    /**
     * Initialize UI elements
     */
    private void initializeUI() {
        // Resets title, subtitle and description to the app defaults on each content change; a
        // subclass sets its own text afterwards, for example in onContentChanged(F).
        setTitleText(R.string.app_name);
        setSubTitleText(R.string.app_corporation);
        setDescriptionText("");
        final FragmentManager fm = getSupportFragmentManager();
        
        // The background is made clickable so touches land on it, and the shared gesture adapter
        // turns those touches into hook calls.
        final ImageView bg = (ImageView)findViewById(R.id.activityBackground);
        if (bg != null) {
            bg.setClickable(true);
            bg.setOnTouchListener(gestureAdapter);
        }
        
        // Each companion fragment is optional: when the layout lacks it the lookup returns null
        // and its wiring is skipped. Title clicks return the hook's result as the handled flag.
        final TitleFragment titleFrag = (TitleFragment)fm.findFragmentById(R.id.fragmentTitle);
        if(titleFrag != null) {
            titleFrag.setOnTitleClickListener(new TitleFragment.OnTitleClickListener() {
                @Override
                public boolean onTitleClick() {
                    return SingleFragmentActivity.this.onTitleClick();
                }

                @Override
                public boolean onTitleImageClick() {
                    return SingleFragmentActivity.this.onTitleImageClick();
                }
            });
            titleFrag.setGestureListener(gestureAdapter);
        }
        
        // Button ids arrive as longs and are passed unchanged to onButtonMenuSelected.
        final MenuButtonFragment menuButtonsFrag = (MenuButtonFragment)fm.findFragmentById(R.id.fragmentMenuButton);
        if(menuButtonsFrag != null)
            menuButtonsFrag.setButtonListener(new MenuButtonFragment.ButtonListener() {
                @Override
                public void onButtonSelected(long id) {
                    onButtonMenuSelected(id);
                }
            });
        
        final GalleryFragment gallery = (GalleryFragment)fm.findFragmentById(R.id.fragmentGallery);
        if (gallery != null)
            gallery.setGalleryListener(new GalleryFragment.GalleryListener() {
                @Override
                public void onGalleryItemClicked(long id) {
                    onGalleryItemSelected(id);
                }
            });
    }
    
    /**
     * @param args  creation arguments, may be null
     * @return  a Fragment
     */
    protected abstract F createFragment(Bundle args);
    
    /**
     * Returns null until onContentChanged has added the content fragment; the unchecked cast holds
     * as long as only createFragment's result is stored under FRAG_TAG.
     */
    @SuppressWarnings("unchecked")
    public final F getFragment() {
        final FragmentManager fm = getSupportFragmentManager();
        return (F)fm.findFragmentByTag(FRAG_TAG);
    }
    
    protected final View.OnTouchListener getGestureAdapter() {return gestureAdapter;}
    
    /**
     * False when the layout has no gallery fragment.
     */
    protected final boolean isGalleryVisible() {
        final FragmentManager fm = getSupportFragmentManager();
        final Fragment f = fm.findFragmentById(R.id.fragmentGallery);
        return (f == null) ? false : f.isVisible();
    }
    
    // ******************************************************************************************
    // Activity Overrides
    // ******************************************************************************************
    
    protected void onButtonMenuSelected(long id) {}
    
    /**
     * Final so the setup order stays fixed: UI wiring, then one transaction that hides the gallery
     * and menu buttons and adds the content fragment into activityMainContainer if none was
     * restored, with null creation arguments. commit is asynchronous, so the fragment handed to
     * onContentChanged(F) may not have its view yet.
     */
    @Override
    @SuppressWarnings("unchecked")
    public final void onContentChanged() {
        super.onContentChanged();
        initializeUI();
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction txn = fm.beginTransaction();
        
        Fragment frag = fm.findFragmentById(R.id.fragmentGallery);
        if(frag != null)
            txn.hide(frag);
        
        frag = fm.findFragmentById(R.id.fragmentMenuButton);
        if (frag != null)
            txn.hide(frag);
        
        frag = fm.findFragmentByTag(FRAG_TAG);
        // After a configuration change the FragmentManager restores the earlier fragment under
        // FRAG_TAG; creating another here would stack two copies in the container.
        if(frag == null) {
            frag = createFragment(null);
            txn.add(R.id.activityMainContainer, frag, FRAG_TAG);
        }
        txn.commit();
        
        onContentChanged((F)frag);
    }
    
    /**
     * Content Fragment instantiated.
     * 
     * @param frag  content fragment
     */
    protected void onContentChanged(F frag) {
    }
    
    /**
     * Order matters: gestureAdapter must exist before setContentView, because that call runs
     * onContentChanged, which hands the adapter to the background and title; requestWindowFeature
     * likewise has to come before setContentView.
     */
    @Override
    protected synchronized void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                // Only changes to the dashboard background preference reload the background; all
                // other keys are ignored.
                if ("jeeves.preferences.dashboard.background".equals(key)) setBackgroundImage(Preferences.getDashboardBackground(SingleFragmentActivity.this));
            }
        };
        // Registered for the activity's whole lifetime, not just while resumed; onDestroy removes
        // it.
        Preferences.getPreferences(this).registerOnSharedPreferenceChangeListener(prefListener);
        
        this.gestureAdapter = new BackgroundGestureAdapter(this);
        
        // for API levels less than HONEYCOMB
        if(Environment.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.activity_fragment);
    }
    
    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no preference change reaches a destroyed
        // activity's views.
        Preferences.getPreferences(this).unregisterOnSharedPreferenceChangeListener(prefListener);
        super.onDestroy();
    }
    
    /**
     * Gesture and click hooks return false by default, meaning the event was not consumed.
     */
    protected boolean onDoubleTap() {return false;}
    
    protected boolean onFlingLeft() {return false;}
    protected boolean onFlingRight() {return false;}
    
    protected void onGalleryItemSelected(long id) {}
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Reapplies the stored background each time the activity comes to the foreground,
        // alongside the change listener set up in onCreate.
        setBackgroundImage(Preferences.getDashboardBackground(this));
    }
    
    protected boolean onSingleTap() {return false;}
    
    // ******************************************************************************************
    // Utilities
    // ******************************************************************************************
    
    protected boolean onTitleClick() {return false;}
    protected boolean onTitleImageClick() {return false;}
    
    /**
     * Plain string lookup; a call with only an id resolves to this overload rather than the
     * varargs one.
     */
    protected final String r(int id) {return getResources().getString(id);}
    
    /**
     * Formats with String.format in the default locale; a null array skips formatting and returns
     * the raw text. For a resource "%d items", r(id, 3) gives "3 items".
     */
    protected final String r(int id, Object ... args){
        String fmt = getResources().getString(id);
        if(args != null) fmt = String.format(fmt, args);
        return fmt;
    }
    
    protected final void setBackgroundImage(int res) {
        final ImageView bg = (ImageView)findViewById(R.id.activityBackground);
        if (bg != null) bg.setImageResource(res);
    }
    
    /**
     * A null bitmap clears the background image; a missing background view makes the call a no-op.
     */
    protected final void setBackgroundImage(Bitmap bitmap) {
        final ImageView bg = (ImageView)findViewById(R.id.activityBackground);
        if (bg == null) return;
        
        if(bitmap == null)
            bg.setImageBitmap(null);
        else
            bg.setImageBitmap(bitmap);
    }
    
    /**
     * Delegates per-button enabling to the menu-button fragment; nothing happens when the layout
     * has none.
     */
    protected final void setButtonMenuEnabled(int id, boolean enabled) {
        final MenuButtonFragment fBut = (MenuButtonFragment)getSupportFragmentManager().findFragmentById(R.id.fragmentMenuButton);
        if(fBut != null) fBut.setButtonEnabled(id, enabled);
    }
    
    protected final void setButtonMenuEnabled(boolean enabled) {
        final MenuButtonFragment fBut = (MenuButtonFragment)getSupportFragmentManager().findFragmentById(R.id.fragmentMenuButton);
        if(fBut != null) fBut.setButtonEnabled(enabled);
    }
    
    protected final void setButtonMenuVisible(int id, boolean visible) {
        final MenuButtonFragment fBut = (MenuButtonFragment)getSupportFragmentManager().findFragmentById(R.id.fragmentMenuButton);
        if(fBut != null) fBut.setButtonVisible(id, visible);
    }
    
    /**
     * A show or hide is queued only when the fragment's current visibility differs from the
     * request, so a matching state commits an empty transaction.
     */
    protected final void setButtonMenuVisible(boolean visible) {
        final FragmentManager fm = getSupportFragmentManager();
        final Fragment frag = fm.findFragmentById(R.id.fragmentMenuButton);
        if (frag == null) return;
        
        final FragmentTransaction ft = fm.beginTransaction();
        if (visible && !frag.isVisible())
            ft.show(frag);
        else if (!visible && frag.isVisible())
            ft.hide(frag);
        ft.commit();
    }
    
    /**
     * Like the other deprecated title helpers, looks the view up by id each call and silently does
     * nothing if the layout lacks it.
     */
    @Deprecated
    protected final void setDescriptionColor(int color) {
        final TextView desc = (TextView)findViewById(R.id.titleHolderDescriptionText);
        if (desc != null) desc.setTextColor(color);
    }
    
    @Deprecated
    protected final void setDescriptionText(String description) {
        final TextView desc = (TextView)findViewById(R.id.titleHolderDescriptionText);
        if(desc != null) desc.setText(description);
    }
    
    /**
     * Selection is forwarded by id; no gallery fragment means no effect.
     */
    protected final void setGallerySelectedItem(long id) {
        final GalleryFragment frag = (GalleryFragment)getSupportFragmentManager().findFragmentById(R.id.fragmentGallery);
        if (frag != null) frag.setSelectedId(id);
    }
    
    /**
     * Same pattern as setButtonMenuVisible, applied to the gallery fragment.
     */
    protected final void setGalleryVisible(boolean visible) {
        final FragmentManager fm = getSupportFragmentManager();
        final Fragment frag = fm.findFragmentById(R.id.fragmentGallery);
        if (frag == null) return;
        
        final FragmentTransaction ft = fm.beginTransaction();
        if (visible && !frag.isVisible())
            ft.show(frag);
        else if (!visible && frag.isVisible())
            ft.hide(frag);
        ft.commit();
    }
    
    @Deprecated
    protected final void setSubTitleText(int resId) {
        setSubTitleText(getResources().getString(resId));
    }
    
    @Deprecated
    protected final void setSubTitleText(String subTitle) {
        final TextView sub = (TextView)findViewById(R.id.titleHolderSubTitleText);
        if(sub != null) sub.setText(subTitle);
    }
    
    @Deprecated
    protected final void setTitleIconDrawable(int drawable) {
        final ImageView ic = (ImageView)findViewById(R.id.titleInfoIcon);
        if(ic != null) ic.setImageResource(drawable);
    }
    
    /**
     * The level picks a drawable when the icon is a level-list or another level-aware drawable.
     */
    @Deprecated
    public final void setTitleIconImageLevel(int level) {
        final ImageView ic = (ImageView)findViewById(R.id.titleInfoIcon);
        if (ic != null) ic.setImageLevel(level);
    }
    
    @Deprecated
    protected final void setTitleImage(int drawableRes) {
        final ImageView img = (ImageView)findViewById(R.id.titleHolderImage);
        if (img != null) img.setImageResource(drawableRes);
    }
    
    /**
     * A null bitmap falls back to the unknown_pilot placeholder instead of clearing the image.
     */
    @Deprecated
    protected final void setTitleImage(Bitmap bitmap) {
        final ImageView img = (ImageView)findViewById(R.id.titleHolderImage);
        if (img == null) return;
        
        if(bitmap == null)
            img.setImageResource(R.drawable.unknown_pilot);
        else
            img.setImageBitmap(bitmap);
    }
    
    @Deprecated
    protected final void setTitleImageLevel(int level) {
        final ImageView img = (ImageView)findViewById(R.id.titleHolderImage);
        if (img != null) img.setImageLevel(level);
    }
    
    @Deprecated
    protected final void setTitleText(int resId) {
        setTitleText(getResources().getString(resId));
    }
    
    @Deprecated
    protected final void setTitleText(String title) {
        final TextView text = (TextView)findViewById(R.id.titleHolderTitleText);
        if(text != null) text.setText(title);
    }
}
