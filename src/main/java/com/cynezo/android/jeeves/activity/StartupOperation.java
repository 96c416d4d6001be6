/*
 * Final launch step: it clears the startup flag, counts the stored API keys by source, and later
 * picks the first screen from those counts. CheckTask calls startActivity only after
 * executeInBackground has succeeded, so the counts are filled in by then.
 */
package com.cynezo.android.jeeves.activity;

import android.app.Activity;
import android.content.Intent;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.Preferences;
import com.cynezo.android.jeeves.content.ContentService;

final class StartupOperation extends LaunchOperation {
		/**
		 * The value read before the checks cleared it, which decides between the intro help and
		 * the dashboard when there are no legacy keys.
		 */
		private boolean startupFlag;
		private int apiV1Count = 0;
		private int apiV2Count = 0;
		
		public StartupOperation(boolean startupFlag) {
			super(R.string.activity_launcher_text_check_keys);
			this.startupFlag = startupFlag;
		}
		
		@Override
		protected final void executeInBackground(Activity activity) {
			Preferences.clearStartupFlag(activity);
			
			// The cursor is closed whether or not it has rows.
			final ContentService.KeyCursor cursor = Content.scanContentKeys(activity);
			
			if(cursor.getCount() > 0) {
				cursor.moveToFirst();
				while(!cursor.isAfterLast()) {
					// character, corporation and account keys count as API v2 keys, legacy ones as API v1
					switch (cursor.getSource()) {
						case ContentService.KeyCursor.CHARACTER:
						case ContentService.KeyCursor.CORPORATION:
						case ContentService.KeyCursor.ACCOUNT:
							++apiV2Count;
							break;
						case ContentService.KeyCursor.LEGACY:
							++apiV1Count;
							break;
						// Keys from any other source count toward neither total.
						default:
							break;
					}
					
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		
		public final void startActivity(Activity activity) {				
			// With old (v1) keys the notice on them shows when no v2 key exists, else the
			// dashboard opens.
			if(apiV1Count > 0) {
				if(apiV1Count != 0) {
					if(0 == apiV2Count) {
						Intent i = LaunchActivity.createAboutIntent(activity, "keys2", true);
						activity.startActivity(i);
					} else {
						activity.startActivity(LaunchActivity.createDashboardIntent(activity));
					}
				} else {
					activity.startActivity(LaunchActivity.createDashboardIntent(activity));
				}
			} else {
				// Without legacy keys, a first start shows the intro help: one character key with
				// startupFlag true opens the intro, and with false it opens the dashboard.
				if(startupFlag) {
					activity.startActivity(LaunchActivity.createAboutIntent(activity, "intro", true));
				} else {
					activity.startActivity(LaunchActivity.createDashboardIntent(activity));
				}
			}
		}
	}
