/*
 * Receives key-update callbacks from KeyUpdateAdapter for ApiKeysActivity. When a key update
 * completes, the key's list entry is refreshed and the key is shown in the main pane. Update
 * starts are ignored.
 */
package com.cynezo.android.jeeves.activity.large;

import com.cynezo.android.jeeves.Content.KeyUpdateAdapter;

class ApiKeyUpdateAdapter
	extends KeyUpdateAdapter
{
  final ApiKeysActivity activity;
  
  ApiKeyUpdateAdapter(ApiKeysActivity activity)
  {
  	super(activity);
  	this.activity = activity;
  }
  
  @Override
  protected void onKeyUpdateStarted(long keyId)
  {
  }
  
  @Override
  protected void onKeyUpdateCompleted(long keyId, String keyText)
  {
  	// Uses the activity's fragments directly, so callbacks must arrive only after
  	// onCreateInTransaction has created them.
  	activity.fApiKeys.onApiKeyUpdate(keyId);
  	activity.fMain.setApiKey(keyId);
  }
}
