/*
 * Shows the preference screen from an XML resource and reacts to changes through a
 * PreferenceChangeListener that is registered in onCreate and unregistered in onDestroy. Choosing
 * a background either stores a fixed background name or opens an image picker; the picker's result
 * comes back in onActivityResult and is stored there. A changed API URL gives a warning when it
 * uses plain HTTP. A changed notification option sends a broadcast to NotificationReceiver.
 * Caching, import and mail changes are accepted but do nothing.
 */
package com.cynezo.android.jeeves.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Preferences;
import com.cynezo.android.jeeves.eveapi.NotificationReceiver;
import com.cynezo.android.jeeves.util.Toasts;

import org.apache.commons.lang.StringUtils;

public class PreferencesActivity
  extends PreferenceActivity
{
  private static final String LOG = "Jeeves";

  /**
   * Held in a field so the same instance can be unregistered in onDestroy; SharedPreferences keeps
   * its listeners only weakly, so this reference also keeps the listener alive.
   */
  private SharedPreferences.OnSharedPreferenceChangeListener listener;

  /**
   * Protected so a subclass can load a different preference resource while reusing the same change
   * handling.
   */
  protected void addPreferences()
  {
    addPreferencesFromResource(R.xml.preferences);
  }
  
  /**
   * Request code that links the picker started in onBackgroundOptionChanged to the result handled
   * in onActivityResult.
   */
  private static final int ACTIVITY_SELECT_IMAGE = 1231412;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Results for other request codes, and picks that were cancelled, leave the stored
		// background unchanged.
		if ((requestCode != ACTIVITY_SELECT_IMAGE) || (resultCode != RESULT_OK))
			return;

		Uri imageUri = intent.getData();
		
		// Stores the picked image's URI string with a "media@" prefix, which sets it apart from
		// the fixed values "none" and "evanova".
		Preferences.setDashboardBackground(this, "media@" + imageUri.toString());
	}
  
  protected void onBackgroundOptionChanged(SharedPreferences prefs)
  {
  	int option;
  	
  	// A list preference may store its value as a string, so an int read is tried first; for
  	// example, a stored "2" makes getInt throw, and parsing then gives 2.
  	try
  	{
  		option = prefs.getInt("jeeves.preferences.background", 1);
  	}
  	catch (ClassCastException ex)
  	{
  		// the option may have been stored as a string
  		option = Integer.parseInt(prefs.getString("jeeves.preferences.background", "1"));
  	}
  	
		// Values other than 0 to 3 change nothing.
		switch(option)
		{
			case 0:
			{
				Preferences.setDashboardBackground(this, "none");
				break;
			}
			case 1:
			{
				Preferences.setDashboardBackground(this, "evanova");
				break;				
			}
			case 2:
			{
				// Option 2 picks from external storage and option 3 from internal storage; both
				// use the same request code, so either pick is stored by onActivityResult rather
				// than here.
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				
				startActivityForResult(Intent.createChooser(intent, "Select"), ACTIVITY_SELECT_IMAGE);				
				break;
			}
			case 3:
			{
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
				intent.setType("image/*");
				
				startActivityForResult(Intent.createChooser(intent, "Select"), ACTIVITY_SELECT_IMAGE);
				break;
			}
		}
  }  
  
  protected void onApiURLChanged(SharedPreferences prefs)
  {
    // The URL is trimmed so that leading spaces cannot defeat the prefix checks; a null URL stays
    // null, and StringUtils.startsWith then returns false, so no warning is shown.
    String url = StringUtils.trim(Preferences.getEveURL(prefs));
    
    // The API host gets its own deprecation message and is checked first, so it never also
    // triggers the general HTTP warning; an "https" URL matches neither branch.
    if (StringUtils.startsWith(url, "http://api.eve-online.com"))
    {
      Toasts.showCenterToast(PreferencesActivity.this,
          "Usage of unsecure HTTP for Eve Online API is deprecated. You should use HTTPS instead.", true);
    }
    else if (StringUtils.startsWith(url, "http") && (! StringUtils.startsWith(url, "https")))
    {
      Toasts.showCenterToast(PreferencesActivity.this,
          "For security reasons, and to avoid your API keys being sent in clear over the network, you really should use HTTPS rather than HTTP.", true);
    }
  }
  protected void onCachingOptionChanged(SharedPreferences prefs)
  {
    
  }
  protected void onImportOptionChanged(SharedPreferences prefs)
  {
    
  }
  
  protected void onMailOptionChanged(SharedPreferences prefs)
  {
    
  }
  
  protected void onNotificationOptionChanged(SharedPreferences prefs)
  {
    // Sends an explicit broadcast with the training alarm action to NotificationReceiver on every
    // change to a notification key.
    Context context = this;
    Intent intent = new Intent(context, NotificationReceiver.class);
    intent.setAction("com.cynezo.android.jeeves.alarm.training");
    
    context.sendBroadcast(intent);    
  }
  
  //--------------------------------------------------------------------------------
  //
  // Android Activity API
  //
  //--------------------------------------------------------------------------------
  
  @Override
  protected void onCreate(Bundle state)
  {
    super.onCreate(state);
    addPreferences();
    
    listener = new PreferenceChangeListener(this);
    Preferences.getPreferences(this).registerOnSharedPreferenceChangeListener(listener);
  }

  @Override
  protected void onDestroy()
  {
    // Pairs with the registration in onCreate so the destroyed activity no longer gets preference
    // callbacks.
    Preferences.getPreferences(this).unregisterOnSharedPreferenceChangeListener(listener);
    super.onDestroy();
  }
}
