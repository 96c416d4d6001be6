/*
 * Hosts the dashboard fragment and turns each dashboard button id into an Intent for the matching
 * screen, which it then starts. When the auto-import preference is on, onResume scans for new API
 * keys and imports each one if the network is up. It also shows at most one toast per launching
 * Intent and makes the add-accounts button blink. onStart asks Content to reload the server status
 * on every start.
 */
package com.cynezo.android.jeeves.activity.small;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.Environment;
import com.cynezo.android.jeeves.Preferences;
import com.cynezo.android.jeeves.activity.PreferencesActivity;
import com.cynezo.android.jeeves.content.ContentService.KeyCursor;
import com.cynezo.android.jeeves.fragment.DashboardFragment;
import com.cynezo.android.jeeves.fragment.DashboardFragment.DashboardListener;
import com.cynezo.android.jeeves.fragment.SingleFragmentActivity;
import com.cynezo.android.jeeves.ui.BlinkAnimation;
import com.cynezo.android.jeeves.util.Log;
import com.cynezo.android.jeeves.util.Toasts;

public final class DashboardActivity extends SingleFragmentActivity {

	/**
	 * Flag key stored in the activity's own launching Intent to remember that the new-accounts
	 * toast was shown. Its value is the package name plus ".toasted", for example
	 * "com.cynezo.android.jeeves.activity.small.toasted".
	 */
	private static final String EXTRA_TOAST =
			DashboardActivity.class.getPackage().getName() + ".toasted";

	@Override
	protected DashboardFragment createFragment(Bundle savedInstanceState) {
		return new DashboardFragment();
	}

	@Override
	protected void onContentChanged(Fragment content) {
		// The base class passes a plain Fragment, so createFragment must return a
		// DashboardFragment or this cast throws ClassCastException.
		onContentChanged((DashboardFragment) content);
	}

	protected void onContentChanged(DashboardFragment dashboard) {
		super.onContentChanged(dashboard);

		// A new listener is installed every time the content changes, replacing the one set on the
		// previous fragment instance.
		dashboard.setDashboardListener(new DashboardListener() {
			@Override
			public void onDashboardButtonClicked(int buttonId) {
				Intent intent = null;
				switch (buttonId) {
				// Characters
				case R.id.charListButton:
					intent = new Intent(DashboardActivity.this, CharacterListActivity.class);
					break;
				case R.id.galleryCharacterButton:
					intent = new Intent(DashboardActivity.this, CharacterGalleryActivity.class);
					break;
				// Corporations
				case R.id.corporationListButton:
					intent = new Intent(DashboardActivity.this, CorporationListActivity.class);
					break;
				case R.id.galleryCorporationButton:
					intent =
							new Intent(DashboardActivity.this, CorporationGalleryActivity.class);
					break;
				// Skills
				case R.id.skillsListButton:
					intent = new Intent(DashboardActivity.this, SkillListActivity.class);
					break;
				// Items
				case R.id.itemDatabaseButton:
					intent = new Intent(DashboardActivity.this, ItemDatabaseActivity.class);
					break;
				// Other
				case R.id.serverStatusButton:
					intent = new Intent(DashboardActivity.this, ServerStatusActivity.class);
					break;
				case R.id.addAccountsButton:
					intent = new Intent(DashboardActivity.this, ApiKeysActivity.class);
					break;
				case R.id.settingsButton:
					intent = new Intent(DashboardActivity.this, PreferencesActivity.class);
					break;
				case R.id.aboutButton:
					intent = new Intent(DashboardActivity.this, AboutActivity.class);
					break;
				}
				// Any button id not matched above leaves intent null. Nothing is started, and the
				// warning is only built and logged when Log.w("Jeeves") reports that warnings are
				// enabled.
				if (intent == null) {
					if (Log.w("Jeeves")) {
						Log.w("Jeeves", "Unhandled buttonId " + buttonId);
					}
					return;
				}

				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.dashboard, menu);
		// Returning true makes the menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_settings:
			startActivity(new Intent(this, PreferencesActivity.class));
			break;
		}
		// Returns true for every item, including ids other than menu_settings, so the superclass
		// never sees a menu selection here.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (Preferences.getAutoImportKeysOption(this)) {
			// The cursor holds only the keys found by this scan. It is closed on both the empty
			// path and after the import loop.
			KeyCursor keyCursor = Content.scanApiKeys(this, false);
			// If there are no new keys, back out
			if (keyCursor.getCount() == 0) {
				keyCursor.close();
				return;
			}

			// The flag is read before it is set. Swapping the two lines would make toasted always
			// true and suppress even the first toast. Because getIntent returns the same Intent on
			// each resume, a second resume with new keys still imports but stays silent.
			boolean toasted = getIntent().getBooleanExtra(EXTRA_TOAST, false);
			getIntent().putExtra(EXTRA_TOAST, true);

			if (Environment.isNetworkAvailable(this)) {
				if (!toasted) {
					Toasts.showCenterToast(
							this,
							keyCursor.getCount()
									+ " new accounts found. They will be automagically imported in the background. Please be patient...",
							true);
				}

				// Walks the cursor from its first row until it passes the last, importing each key
				// with its id, key and name. Three new keys mean three importApiKey calls.
				keyCursor.moveToFirst();
				while (!keyCursor.isAfterLast()) {
					Content.importApiKey(this, keyCursor.getApiKeyID(), keyCursor.getApiKey(),
							keyCursor.getApiKeyName());
					keyCursor.moveToNext();
				}
			} else if (!toasted) {
				Toasts.showCenterToast(
						this,
						keyCursor.getCount()
								+ " new accounts found. You will be able to import them once  your device is connected to the Internet.",
						true);
			}

			// The blink runs whenever at least one new key was found, whether or not the network
			// was available.
			Button button = (Button) findViewById(R.id.addAccountsButton);
			button.startAnimation(new BlinkAnimation());
			keyCursor.close();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Passes false to reloadServerStatus, while ServerStatusActivity's reload menu item passes
		// true.
		Content.reloadServerStatus(this, false);
	}
}
