/*
 * Hosts the API keys list fragment and routes its selections to the character, corporation and key
 * detail screens. The options menu switches the fragment between the all, new and active views,
 * reloads keys after a confirmation, opens an add-key dialog, or starts a barcode scan whose
 * result comes back through onActivityResult and is imported key by key. A KeyUpdateAdapter built
 * in onCreate reports each finished key update with a toast and tells the fragment to refresh that
 * key. It is enabled in onResume and disabled in onPause and onDestroy, so updates are only
 * reported while the screen is in front.
 */
package com.cynezo.android.jeeves.activity.small;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.Content.KeyUpdateAdapter;
import com.cynezo.android.jeeves.activity.PreferencesActivity;
import com.cynezo.android.jeeves.content.ContentService.KeyCursor;
import com.cynezo.android.jeeves.fragment.ApiKeysFragment;
import com.cynezo.android.jeeves.fragment.ApiKeysFragment.ApiKeysListener;
import com.cynezo.android.jeeves.fragment.SingleFragmentActivity;
import com.cynezo.android.jeeves.fragment.TitleFragmentHelper;
import com.cynezo.android.jeeves.ui.AddKeyDialog;
import com.cynezo.android.jeeves.util.Dialogs;
import com.cynezo.android.jeeves.util.Toasts;
import com.cynezo.android.jeeves.util.ZxingBarcode;
import com.cynezo.android.jeeves.util.ZxingBarcode.IntentResult;

import org.apache.commons.lang.StringUtils;

/**
 * API keys overview.
 * <br>
 */
public final class ApiKeysActivity extends SingleFragmentActivity<ApiKeysFragment> {
	/**
	 * Intent extra key prefixed with the full class name, so it cannot collide with extras of the
	 * same short name from other classes.
	 */
	public static final String EXTRA_FINISH= ApiKeysActivity.class.getName() + ".finish";
	/**
	 * Dialog id passed to showDialog by the add menu item and matched in onCreateDialog; any other
	 * id is left to the superclass.
	 */
	private static final int DIALOG_ADD= 98797;
	
	/**
	 * Created in onCreate and toggled by the resume, pause and destroy callbacks; it must exist
	 * before onResume runs, which the activity lifecycle guarantees.
	 */
	private KeyUpdateAdapter keyUpdateAdapter;
	
	// --------------------------------------------------------------------------------------------------------------------------------
	// implementation
	// --------------------------------------------------------------------------------------------------------------------------------
	private void setupListeners(final ApiKeysFragment fragment) {
		// Account and import selections do nothing here. Character, corporation and details each
		// start a new activity carrying a single id; for characters and corporations the key id
		// and autoSelect flag are dropped.
		fragment.setApiKeyListener(new ApiKeysListener() {
			@Override
			public void onAccountSelected(final long keyID) { }

			@Override
			public void onCharacterSelected(final long keyID, final long id, final boolean autoSelect) {
				Intent intent;
				
				intent= new Intent(ApiKeysActivity.this, CharacterViewActivity.class);
				intent.putExtra(CharacterViewActivity.EXTRA_CHAR_ID, id);
				startActivity(intent);
			}

			@Override
			public void onCorporationSelected(final long keyID, final long id, final boolean autoSelect) {
				Intent intent;
				
				intent= new Intent(ApiKeysActivity.this, CorporationViewActivity.class);
				intent.putExtra(CorporationViewActivity.EXTRA_CORP_ID, id);
				startActivity(intent);
			}

			@Override
			public void onDetailsSelected(final long keyID, final int keyType) {
				Intent intent;
				
				intent= new Intent(ApiKeysActivity.this, ApiAccessActivity.class);
				intent.putExtra(ApiAccessActivity.EXTRA_KEY_ID, keyID);
				startActivity(intent);
			}

			@Override
			public void onImportSelected(final long keyID, final int keyType, final int accessMask) { }
		});
	}
	
	// --------------------------------------------------------------------------------------------------------------------------------
	// inherited
	// --------------------------------------------------------------------------------------------------------------------------------
	@Override
	protected ApiKeysFragment createFragment(final Bundle savedInstanceState) {
		return new ApiKeysFragment();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		final IntentResult	scanResult;
		
		// A null result means the returned activity result is not a scan, and it is ignored
		// entirely.
		scanResult= ZxingBarcode.parseActivityResult(requestCode, resultCode, intent);
		if (scanResult != null) {
			final String	text;
			
			text= scanResult.getContents();
			if (StringUtils.isNotBlank(text)) {
				final KeyCursor	keys;

				// The trimmed text may hold zero or more keys; an empty cursor shows an error
				// toast, otherwise every row is imported with its id, key and name.
				keys= Content.scanText(this, text.trim());
				if (keys.getCount() == 0)
					Toasts.showCenterToast(this, "Invalid API key.", true);
				else {
					for (keys.moveToFirst(); !keys.isAfterLast(); keys.moveToNext())
						Content.importApiKey(this, keys.getApiKeyID(), keys.getApiKey(), keys.getApiKeyName());
				}
				// Closed after both branches, so the empty case also releases the cursor.
				keys.close();
			}
		}
	}
	
	@Override
	protected void onContentChanged(final ApiKeysFragment fragment) {
		super.onContentChanged(fragment);
		setupListeners(fragment);
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		keyUpdateAdapter= new KeyUpdateAdapter(this) {
			@Override
			protected void onKeyUpdateCompleted(final long keyID, final String error) {
				// A blank error means success, e.g. key 123 with a null error toasts "API key 123
				// updated."; in either case the fragment is asked to refresh that key.
				if (StringUtils.isBlank(error))
					Toasts.showCenterToast(ApiKeysActivity.this, "API key " + keyID + " updated.");
				else
					Toasts.showCenterToast(ApiKeysActivity.this, "API key error " + keyID + "\n" + error);
				getFragment().onApiKeyUpdate(keyID);
			}

			@Override
			protected void onKeyUpdateStarted(final long keyID) { }
		};
	}
	
	@Override
	protected Dialog onCreateDialog(final int id) {
		final Dialog	dialog;
		
		if (id == DIALOG_ADD)
			dialog= new AddKeyDialog(this);
		else
			dialog= super.onCreateDialog(id);
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.keys, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Disabled again here in case the activity is destroyed without a final onPause having
		// left it off.
		keyUpdateAdapter.setEnabled(false);		
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final boolean		ret;
		final ApiKeysFragment	fragment;

		fragment= getFragment();
		// Each branch that handles the item sets ret to true; unknown items fall through to the
		// superclass.
		switch (item.getItemId()) {
		case R.id.menu_settings:
			startActivity(new Intent(this, PreferencesActivity.class));
			ret= true;
			break;

		case R.id.menu_accounts_show_all:
			fragment.setDisplayedChild(ApiKeysFragment.VIEW_ALL);
			ret= true;
			break;
		case R.id.menu_accounts_show_new:
			fragment.setDisplayedChild(ApiKeysFragment.VIEW_NEW);
			ret= true;
			break;
		case R.id.menu_accounts_show_valid:
			fragment.setDisplayedChild(ApiKeysFragment.VIEW_ACTIVE);
			ret= true;
			break;
		
		case R.id.menu_accounts_reload:
			Dialogs.showConfirmation(this, R.string.dialog_reload_accounts, R.string.ok, new OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					dialog.dismiss();
					// The displayed view is read when the user confirms, so the reload targets
					// whatever view is shown at that moment.
					getFragment().reloadKeys(getFragment().getDisplayedChild());
				}
			});
			ret= true;
			break;
			
		case R.id.menu_accounts_add:
			showDialog(DIALOG_ADD);
			ret= true;
			break;
		case R.id.menu_accounts_add_barcode:
			{
				final AlertDialog	dialog;
				
				// When initiateScan returns a dialog it is shown; any scan result arrives later in
				// onActivityResult.
				dialog= ZxingBarcode.initiateScan(this);
				if (dialog != null)
					dialog.show();
			}
			ret= true;
			break;
			
		default:
			ret= super.onOptionsItemSelected(item);
		}
		return ret;
	}
	
	@Override
	protected void onPause() {
		// Stops update toasts and fragment refreshes while the activity is not in the foreground;
		// onResume turns them back on.
		keyUpdateAdapter.setEnabled(false);		
		super.onPause();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		final int	state;
		
		enableMenuItem(R.id.menu_accounts_add,		menu, true, true);
		enableMenuItem(R.id.menu_accounts_reload,	menu, true, true);
		enableMenuItem(R.id.menu_settings,		menu, true, true);

		// The item for the view already shown is disabled and the other two enabled, e.g. while
		// VIEW_NEW is shown only "show new" is greyed out.
		state= getFragment().getDisplayedChild();
		enableMenuItem(R.id.menu_accounts_show_new,	menu, state != ApiKeysFragment.VIEW_NEW, true);
		enableMenuItem(R.id.menu_accounts_show_valid,	menu, state != ApiKeysFragment.VIEW_ACTIVE, true);
		enableMenuItem(R.id.menu_accounts_show_all,	menu, state != ApiKeysFragment.VIEW_ALL, true);
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Enabled after super.onResume so updates reach a fragment that is already resumed; the
		// title is refreshed from the fragment at the same time.
		keyUpdateAdapter.setEnabled(true);
		TitleFragmentHelper.setTitle(getFragment());
	}
	
	@Override
	protected boolean onTitleClick() {
		return TitleFragmentHelper.onTitleClick(getFragment());
	}
	
	@Override
	protected boolean onTitleImageClick() {
		// A tap on the title image behaves exactly like a tap on the title text.
		return onTitleClick();
	}
}
