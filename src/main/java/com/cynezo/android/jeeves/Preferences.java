/*
 * Reads and writes the app's settings and remembered screen state in the default shared
 * preferences, with every accessor going through getPreferences. Some options are stored as
 * strings and parsed to the int constants declared here, while selections and view options are
 * stored as longs and ints. The dashboard background is kept as one string that either names a
 * keyword or takes the form kind@value. The set...AsBackground methods write that string, and
 * getDashboardBackground reads it back and turns it into a Bitmap. Each setter writes with commit,
 * so the value is on disk when the call returns.
 */
package com.cynezo.android.jeeves;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.cynezo.android.jeeves.Content.LogoSize;
import com.cynezo.android.jeeves.Content.PortraitSize;
import com.cynezo.android.jeeves.util.Activities;
import com.cynezo.android.jeeves.util.Log;
import com.cynezo.android.jeeves.util.Toasts;

import org.apache.commons.lang.StringUtils;

/**
 * This class contains support methods for working with shared preferences.
 */
public final class Preferences
{
	/**
	 * Keys shared by these accessors. KEY_NOTIFICATION also serves as the prefix for per-option
	 * notification keys, and KEY_MAIL matches the prefix that getMailDelayOption builds by hand.
	 */
	public static final String KEY_API_URL          = "jeeves.preferences.api.url";
	public static final String KEY_AUTO_IMPORT      = "jeeves.preferences.autoImportKeys";
	public static final String KEY_CACHING          = "jeeves.preferences.api.caching";
	public static final String KEY_DEMO             = "jeeves.preferences.demoMode";
	public static final String KEY_MAIL             = "jeeves.preferences.mail";
	public static final String KEY_NOTIFICATION     = "jeeves.preferences.notifications";
	public static final String KEY_NOTIFICATION_SOUND = "jeeves.preferences.notifications.ringtone";
	public static final String KEY_STATUS           = "jeeves.preferences.api.caching.status";
	public static final String KEY_TAB              = "jeeves.preferences.state.dashboard.tab";

	/**
	 * Caching option is sticky.
	 */
	public static final int CACHE_STICKY          = 0;
	/**
	 * Caching option means that the API specifies the values.
	 */
	public static final int CACHE_API             = 1;
	/**
	 * Caching option means that no caching is used.
	 */
	public static final int CACHE_NONE            = 2;
	
	/**
	 * Status update interval: as the API specifies.
	 */
	public static final int STATUS_API = 0;
	/**
	 * Status update interval: every 30 minutes.
	 */
	public static final int STATUS_HALF_HOURLY = 1;
	/**
	 * Status update interval: hourly.
	 */
	public static final int STATUS_HOURLY = 2;
	/**
	 * Status update interval: every 12 hours.
	 */
	public static final int STATUS_HALF_DAILY = 3;
	/**
	 * Status update interval: manual updates only.
	 */
	public static final int STATUS_MANUAL = 4;

    /**
     * Mail delay values. They are stored as strings under a per-account key and parsed back by
     * getMailDelayOption, which falls back to MAIL_DISABLED.
     */
    public static final int MAIL_DISABLED         = 0;
    public static final int MAIL_HALF_HOUR        = 1;
    public static final int MAIL_HOUR             = 2;
    public static final int MAIL_TWICE_DAILY      = 3;
    public static final int MAIL_DAILY            = 4;

    // Tag for logging
    private static final String LOG = "Jeeves";

    /**
     * Clears the startup flag value.
     * 
     * @param context the {@code Context} to use
     */
    public static final void clearStartupFlag(Context context)
    {
        // Uses the application context, as getStartupFlag does. Both calls resolve to the same
        // default preferences file.
        SharedPreferences preferences = getPreferences(context.getApplicationContext());
        Editor editor = preferences.edit();
        // getStartupFlag returns true until this false is written, so the flag reads as set on
        // every run before the first clear.
        editor.putBoolean("jeeves.preferences.startupFlag", false);
        editor.commit();
    }

    public static final boolean getAutoImportKeysOption(Context context)
    {
	    // Defaults to true, so automatic import counts as on until the user turns it off.
	    return getPreferences(context).getBoolean(KEY_AUTO_IMPORT, true);
    }
    
    /**
     * Returns  the selected character identifier from the
     * shared preferences.
     * 
     * @param context the {@code Context} to use
     * @return the character identifier, or -1 if no character selected
     */
    public static final long getCharacter(Context context)
    {
		SharedPreferences preferences = getPreferences(context);
	    // -1 is the "nothing selected" value; setCharacterAsBackground and setCharacterAsWallpaper
	    // refuse it.
	    return preferences.getLong("jeeves.preferences.state.charId", -1L);
    }

    /**
     * Returns the corporation identifier from the shared preferences.
     * 
     * @param context the {@code Context} to use
     * @return the corporation identifier
     */
    public static final long getCorporation(Context context)
    {
        // Falls back to getInt when the value was stored as an int.
        long corp = -1L;
        try {
            // getLong throws ClassCastException when the stored value has another type. The catch
            // below then rereads the key as an int and widens it, so an int 42 comes back as 42L.
            corp = getPreferences(context).getLong("jeeves.preferences.state.corpId", -1L);
        } catch (ClassCastException e) {
            corp = (long) getPreferences(context).getInt("jeeves.preferences.state.corpId", -1);
        }
        return corp;
    }

    public static final Bitmap getDashboardBackground(Activity activity)
    {
        Bitmap image = null;
        SharedPreferences prefs = getPreferences(activity);
        // The stored string is blank, the keyword "none", one other keyword, or kind@value as
        // written by setCharacterAsBackground and setCorporationAsBackground.
        String background = prefs.getString("jeeves.preferences.dashboard.background", null);

        // The do/while(false) gives a block that each case can leave with break, so every path
        // ends at the single return.
        do {
	        // An absent or blank setting gives the bundled background drawable, so a fresh install
	        // shows a background.
	        if (StringUtils.isBlank(background)) {
	            image = BitmapFactory.decodeResource(activity.getResources(), com.cynezo.android.evanova.R.drawable.background);
	            break;
	        }

	        // An explicit "none" yields null, meaning no background. This differs from the blank
	        // case, which yields the default.
	        if ("none".equalsIgnoreCase(background)) {
	            image = null;
	            break;
	        }

	        if ("evanova".equalsIgnoreCase(background)) {
	            image = BitmapFactory.decodeResource(activity.getResources(), com.cynezo.android.evanova.R.drawable.background);
	            break;
	        }

	        // StringUtils.split treats each '@' as a separator and drops empty tokens. For
	        // example, "portrait@123" gives ["portrait","123"], while "a@b@c" gives three parts
	        // and so returns null.
	        String[] parts = StringUtils.split(background, "@");
	        if (parts.length != 2)
	            break;

	        // A prefix other than media, portrait or logo matches no branch, and image stays null.
	        try {
	            if ("media".equals(parts[0])) {
	                // For media, the second part is parsed as a Uri and the image is loaded
	                // through MediaStore via the content resolver.
	                Uri uri = Uri.parse(parts[1]);
	                ContentResolver resolver = activity.getContentResolver();
	                image = android.provider.MediaStore.Images.Media.getBitmap(resolver, uri);
	            } else if ("portrait".equals(parts[0])) {
	                // For portrait and logo, the second part must be a decimal id. A non-numeric
	                // id lands in the NumberFormatException handler with image still null.
	                long id = Long.parseLong(parts[1]);
	                image = Content.getCharacterPortrait(activity, id, Content.PortraitSize.Image512);
	            } else if ("logo".equals(parts[0])) {
	                long id = Long.parseLong(parts[1]);
	                image = Content.getCorporationLogo(activity, id, Content.LogoSize.Logo256);
	            }
	        } catch (NumberFormatException e) {
	        	if (Log.w(LOG))
	        		Log.w(LOG, "getDashboardBackground: " + e.getLocalizedMessage());
	        } catch (OutOfMemoryError e) {
	            // A bitmap too large for the heap is caught rather than allowed to end the
	            // process, and the caller gets null.
	            Log.e(LOG, "getDashboardBackground: " + e.getLocalizedMessage());
	            image = null;
	        } catch (Exception e) {
	        	if (Log.w(LOG))
	        		Log.w(LOG, "getDashboardBackground: " + e.getLocalizedMessage(), e);
	        }	        
        } while (false);
        return image;
    }

    public static final String getDashboardTab(Context context)
    {
        SharedPreferences preferences = getPreferences(context);
        // Returns null when no tab has ever been saved by setDashboardTab.
        return preferences.getString(KEY_TAB, null);
    }
    
    public static boolean getDemoMode(Context context)
    {
	    return Preferences.getPreferences(context).getBoolean(Preferences.KEY_DEMO, false);
    }
    
    public static int getEveCachingOption(Context context)
    {
		SharedPreferences preferences = getPreferences(context);
	    // The value is kept as a string. The default "1" parses to CACHE_API, and a non-numeric
	    // stored string throws NumberFormatException from parseInt.
	    String caching = preferences.getString(KEY_CACHING, String.valueOf(CACHE_API));
	    return Integer.parseInt(caching);
    }

	public static String getEveURL(Context context)
	{
	    return getEveURL(getPreferences(context));
	}

	public static String getEveURL(SharedPreferences preferences)
	{
	    // Applies only when the key has never been set. Callers that hold a SharedPreferences can
	    // use this overload directly.
	    return preferences.getString(KEY_API_URL, "https://api.eve-online.com");
	}
	
    public static final long getLastUpdated(Context context)
    {
	    SharedPreferences preferences = getPreferences(context);
	    // When nothing is stored yet, the current time is returned, so a never-updated state reads
	    // as just updated.
	    return preferences.getLong("jeeves.preferences.state.updated", System.currentTimeMillis());
    }

    public static int getMailDelayOption(Context context, String account)
    {
	    SharedPreferences preferences = getPreferences(context);
	    // The key is the mail prefix followed by the account text, so each account keeps its own
	    // delay.
	    String pref = "jeeves.preferences.mail." + account;
	    String defval = String.valueOf(MAIL_DISABLED);
	
	    String delay = preferences.getString(pref, defval);
	    return Integer.parseInt(delay);
    }

    public static boolean getNotificationOption(Context context, String option)
    {
	    SharedPreferences preferences = getPreferences(context);
	    // Looks up the per-option key first, for example KEY_NOTIFICATION + ".x" for option "x".
	    // If that key is absent, it falls back to the global notification switch, which itself
	    // defaults to true.
	    return preferences.getBoolean(KEY_NOTIFICATION + "." + option, preferences.getBoolean(KEY_NOTIFICATION, true));
    }

    public static Uri getNotificationSound(Context context)
    {
	    SharedPreferences preferences = getPreferences(context);
	    String sound = preferences.getString(KEY_NOTIFICATION_SOUND, null);
	    // A blank or missing value yields null rather than an empty Uri.
	    return (StringUtils.isBlank(sound)) ? null : Uri.parse(sound);
    }

    /**
     * Returns the default shared preferences for the application.
     * 
     * @param context the {@code Context} of the application
     * @return the default shared preferences
     */
    public static final SharedPreferences getPreferences(Context context)
    {
        // The single source of the preferences object for every method in this class, so all keys
        // share one file.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
    
    /**
     * Returns the selected skill identifier from the
     * shared preferences.
     * 
     * @param context the {@code Context} to use
     * @return the skill identifier
     */
    public static final long getSkill(Context context)
    {
		SharedPreferences preferences = getPreferences(context);
	    return preferences.getLong("jeeves.preferences.state.skillId", -1L);
    }
    
    public static final int getOrdersViewOption(Context context, int defaultOption)
    {
        SharedPreferences preferences = getPreferences(context);
        // The caller supplies the default, so each screen picks its own starting view until
        // setOrdersViewOption stores one.
        return preferences.getInt("jeeves.preferences.state.ordersView", defaultOption);
    }

    public static final int getSkillViewOption(Context context, int defaultOption)
    {
		SharedPreferences preferences = getPreferences(context);
	    return preferences.getInt("jeeves.preferences.state.skillView", defaultOption);
    }

    public static final boolean getStartupFlag(Context context)
    {
        SharedPreferences preferences = getPreferences(context.getApplicationContext());
	    // Defaults to true until clearStartupFlag stores false.
	    return preferences.getBoolean("jeeves.preferences.startupFlag", true);
    }
    
    public static int getStatusCachingOption(Context context)
    {
		SharedPreferences preferences = getPreferences(context);
	    // The default is STATUS_HALF_HOURLY. As with the caching option, a stored string
	    // that is not numeric throws NumberFormatException.
	    String status = preferences.getString(KEY_STATUS, String.valueOf(STATUS_HALF_HOURLY));
	    return Integer.parseInt(status);
    }

    public static final void setCharacter(Context context, long character)
    {
        SharedPreferences preferences = getPreferences(context);
        Editor editor = preferences.edit();
        editor.putLong("jeeves.preferences.state.charId", character);
        editor.commit();
    }
    
    public static boolean setCharacterAsBackground(Activity activity, long character)
    {
        boolean okay = false;
        do {
	        // -1 is the sentinel that getCharacter returns when nothing is selected.
	        if (character == -1L)
	            break;
	        // Confirms the portrait can be loaded before storing it. This way the saved value
	        // resolves in getDashboardBackground.
	        if (Content.getCharacterPortrait(activity, character, PortraitSize.Image512) == null)
	            break;
	        // The "portrait@" prefix must match the one getDashboardBackground checks, followed by
	        // the decimal id.
	        setDashboardBackground(activity, "portrait@" + character);
	        Toasts.showCenterToast(activity, "Evanova's background changed.");
	        // Returns true only after the preference is written and the toast is shown. Every
	        // early exit returns false.
	        okay = true;
        } while (false);
        return okay;
    }

    public static boolean setCharacterAsWallpaper(Activity activity, long character)
    {
        boolean okay = false;
        do {
	        if (character == -1)
	            break;
	        // Uses the same 512 portrait size as the background path. A null bitmap stops the
	        // method before Activities.wallpaperize is called.
	        Bitmap bitmap = Content.getCharacterPortrait(activity, character, PortraitSize.Image512);
	        if (bitmap == null)
	            break;
		    Activities.wallpaperize(activity, bitmap);
	        okay = true;
        } while (false);
        return okay;
    }

    public static final void setCorporation(Context context, long corporation)
    {
        SharedPreferences preferences = getPreferences(context);
        Editor editor = preferences.edit();
        editor.putLong("jeeves.preferences.state.corpId", corporation);
        editor.commit();
    }
    
    public static boolean setCorporationAsBackground(Activity activity, long corporation)
    {
        boolean okay = false;
        do {
	        if (corporation == -1)
	            break;
	        // Same check as for characters: the logo must load before "logo@" plus the id is
	        // stored.
	        if (Content.getCorporationLogo(activity, corporation, LogoSize.Logo256) == null)
	            break;
	        setDashboardBackground(activity, "logo@" + corporation);
	        Toasts.showCenterToast(activity, "Evanova's background changed.");
	        okay = true;
        } while (false);
        return okay;
    }

    public static boolean setCorporationAsWallpaper(Activity activity, long corporation)
    {
        boolean okay = false;
        do {
	        if (corporation == -1)
	            break;
	        // A null logo returns false without calling Activities.wallpaperize.
	        Bitmap bitmap = Content.getCorporationLogo(activity, corporation, LogoSize.Logo256);
	        if (bitmap == null)
	            break;
		    Activities.wallpaperize(activity, bitmap);
	        okay = true;
        } while (false);
        return okay;
    }

    public static void setDashboardBackground(Context context, String background)
    {
        SharedPreferences prefs = getPreferences(context);
        Editor editor = prefs.edit();
        // A blank value removes the key instead of storing it, so the next read gets the default
        // drawable rather than "none".
        if (StringUtils.isBlank(background))
            editor.remove("jeeves.preferences.dashboard.background");
        else
            editor.putString("jeeves.preferences.dashboard.background", background);
        editor.commit();
    }

    public static final void setDashboardTab(Context context, String tag)
    {
    	SharedPreferences preferences = getPreferences(context);
	    Editor editor = preferences.edit();
	    // Storing null here goes through putString, which the SharedPreferences contract treats
	    // like removing the key, so getDashboardTab then returns null.
	    editor.putString(KEY_TAB, tag);
	    editor.commit();
    }
    
	public static final void setLastUpdated(Context context)
	{
	    SharedPreferences preferences = getPreferences(context.getApplicationContext());
	    Editor editor = preferences.edit();
	    // Stamps the current time, which getLastUpdated returns from then on.
	    editor.putLong("jeeves.preferences.state.updated", System.currentTimeMillis());
	    editor.commit();
	}

    public static final void setOrdersViewOption(Context context, int option)
    {
        SharedPreferences preferences = getPreferences(context);
        Editor editor = preferences.edit();
        editor.putInt("jeeves.preferences.state.ordersView", option);
        editor.commit();
    }

    public static final void setSkill(Context context, long skill)
    {
		SharedPreferences preferences = getPreferences(context);
	    Editor editor = preferences.edit();
	    // No check for -1 is made here. Callers decide what selection to store.
	    editor.putLong("jeeves.preferences.state.skillId", skill);
	    editor.commit();
    }
    
    public static final void setSkillViewOption(Context context, int option)
    {
        SharedPreferences preferences = getPreferences(context);
        Editor editor = preferences.edit();
        editor.putInt("jeeves.preferences.state.skillView", option);
        editor.commit();
    }
}
