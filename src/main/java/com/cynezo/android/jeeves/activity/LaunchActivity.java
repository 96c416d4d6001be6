/*
 * Entry activity that either runs the startup checks behind a progress screen or, when launched
 * for a given character, goes straight to that character's view. The static builders pick the
 * large-screen or small-screen activity for the about, character and dashboard screens, and
 * CheckTask and StartupOperation reuse them once the checks end. The checks run as
 * InitCheckOperation, DatabaseCheckOperation and StartupOperation in that order, with
 * StartupOperation last because CheckTask casts the final result to it.
 */
package com.cynezo.android.jeeves.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Environment;
import com.cynezo.android.jeeves.Preferences;
import com.cynezo.android.jeeves.activity.large.ApiKeysActivity;
import com.cynezo.android.jeeves.activity.large.CharacterViewActivity;
import com.cynezo.android.jeeves.activity.large.CorporationActivity;
import com.cynezo.android.jeeves.activity.large.InformationActivity;
import com.cynezo.android.jeeves.activity.small.AboutActivity;

import java.util.LinkedList;
import java.util.List;

public class LaunchActivity extends FragmentActivity {
		private static final String LOG = "Jeeves";
		
		public static final String EXTRA_CHARACTER_LIST = "com.cynezo.android.jeeves.charList";
		public static final String EXTRA_CHAR_ID = "com.cynezo.android.jeeves.charId";
		
		/**
		 * Set on the first resume that starts the checks, so a non-null value means they have
		 * already run or are running.
		 */
		private CheckTask task = null;
		
		/**
		 * help is passed as the EXTRA_HELP topic, and both screen sizes receive the same extras.
		 */
		static Intent createAboutIntent(Activity activity, String help, boolean first) {
			Intent intent;
			if(Environment.isLargeScreen(activity))
				intent = new Intent(activity, InformationActivity.class);
			else
				intent = new Intent(activity, AboutActivity.class);
			
			intent.putExtra(AboutActivity.EXTRA_HELP, help);
			intent.putExtra(AboutActivity.EXTRA_FIRST, first);
			
			return intent;
		}
		
		private static Intent createCharacterIntent(Activity activity, long charId) {
			Intent intent;
			
			if(Environment.isLargeScreen(activity)) {
				intent = new Intent(activity, com.cynezo.android.jeeves.activity.large.CharacterViewActivity.class);
				intent.putExtra(EXTRA_CHAR_ID, charId);
			} else {
				intent = new Intent(activity, com.cynezo.android.jeeves.activity.small.CharacterViewActivity.class);
				intent.putExtra(EXTRA_CHAR_ID, charId);
			}
			
			return intent;
		}
		
		/**
		 * Small screens always get the small dashboard. Large screens map the saved tab class name
		 * to an activity and fall back to InformationActivity for an unknown or unset tab.
		 */
		static Intent createDashboardIntent(Activity activity) {
			Intent intent;
			
			if(!Environment.isLargeScreen(activity)) {
				intent = new Intent(activity, com.cynezo.android.jeeves.activity.small.DashboardActivity.class);
			} else {
				// large screens reopen the last selected dashboard tab
				String tab = Preferences.getDashboardTab(activity);
				if(ApiKeysActivity.class.getName().equals(tab)) {
					intent = new Intent(activity, com.cynezo.android.jeeves.activity.large.ApiKeysActivity.class);
				} else if(CharacterViewActivity.class.getName().equals(tab)) {
					intent = new Intent(activity, com.cynezo.android.jeeves.activity.large.CharacterViewActivity.class);
				} else if(CorporationActivity.class.getName().equals(tab)) {
					intent = new Intent(activity, com.cynezo.android.jeeves.activity.large.CorporationActivity.class);
				} else {
					intent = new Intent(activity, com.cynezo.android.jeeves.activity.large.InformationActivity.class);
				}
			}
			return intent;
		}
		
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			// Before Honeycomb the title bar is removed, and requestWindowFeature has to come
			// before setContentView.
			if(Environment.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			this.setContentView(R.layout.activity_launch);
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			// The checks run once; a later resume, as after the diagnostic's Help or Report, keeps
			// their result on screen.
			if(null != task)
				return;
			
			boolean startupFlag = Preferences.getStartupFlag(this);
			// -1 means no character was requested, so the full startup runs.
			long charId = getIntent().getLongExtra(EXTRA_CHAR_ID, -1);
			
			if(-1 == charId) {
				List<LaunchOperation> ops = new LinkedList<LaunchOperation>();
				ops.add(new InitCheckOperation());
				ops.add(new DatabaseCheckOperation());
				// startupFlag is read before the checks because both StartupOperation and
				// CheckTask clear the stored flag.
				ops.add(new StartupOperation(startupFlag));
				
				// execute takes varargs, so the list is turned into an array first.
				LaunchOperation[] opsArray = new LaunchOperation[ops.size()];
				opsArray = ops.toArray(opsArray);
				
				task = new CheckTask(this);
				task.execute(opsArray);
			} else {
				// A character launch skips the checks and leaves the startup flag as it is.
				startActivity(createCharacterIntent(this, charId));
				finish();
			}
		}
}
