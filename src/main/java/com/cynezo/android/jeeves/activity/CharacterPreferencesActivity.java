/*
 * Shows the preference screen for one character. onStart reads the character id from the launching
 * intent, then renames the notification checkbox and mail list keys by appending that id and loads
 * each one's stored value, all before the base class start runs. A change to the mail option
 * broadcasts an update for that character's mailbox, while a notification change triggers nothing
 * here.
 */
package com.cynezo.android.jeeves.activity;

import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Preferences;
import com.cynezo.android.jeeves.content.ContentProvider;
import com.cynezo.android.jeeves.eveapi.NotificationReceiver;

public class CharacterPreferencesActivity extends PreferencesActivity {
	
	public static final String EXTRA_CHAR_ID = "com.cynezo.android.jeeves.charId";
	
	
	/**
	 * Stays -1 until onStart reads the extra, and -1 is also the fallback when the intent has no
	 * extra, which gives keys ending in ".-1".
	 */
	private long characterId = -1;
	
	@Override
	protected void onNotificationOptionChanged(SharedPreferences prefs) {
	}
	
	@Override
	protected void onMailOptionChanged(SharedPreferences prefs) {
		// NotificationReceiver arms or cancels this pilot's mail alarm for the new interval.
		sendBroadcast(new Intent(NotificationReceiver.ACTION_UPDATE_MAIL, ContentUris.withAppendedId(ContentProvider.MAILBOX, characterId), this, NotificationReceiver.class));
	}
	
	@Override
	protected void addPreferences() {
		addPreferencesFromResource(R.xml.preferences_character);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		Intent intent = this.getIntent();
		characterId = intent.getLongExtra(EXTRA_CHAR_ID, -1);
		
		// per-character preference keys are the generic key suffixed with the character id
		CheckBoxPreference prefNotifications = (CheckBoxPreference)findPreference("jeeves.preferences.notifications");
		if(prefNotifications != null) {
			prefNotifications.setKey("jeeves.preferences.notifications."+characterId);
			// The stored value for this character's key is loaded into the widget, so it no longer
			// shows the generic key's value.
			prefNotifications.setChecked(Preferences.getNotificationOption(this, Long.toString(characterId)));
		}
		
		ListPreference prefMail = (ListPreference)findPreference("jeeves.preferences.mail");
		if(prefMail != null) {
			prefMail.setKey("jeeves.preferences.mail."+characterId);
			// setValueIndex takes a position in the list's entries, so getMailDelayOption must
			// return an index into that list, not a delay value.
			prefMail.setValueIndex(Preferences.getMailDelayOption(this, Long.toString(characterId)));
		}
		
		super.onStart();
	}
	
}
