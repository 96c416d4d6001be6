/*
 * A dashboard screen for managing API keys. An ApiKeysFragment list goes into the list container
 * and a TabFragment into the main container, both added in one transaction. Selections in the list
 * reach TabFragment through ApiKeysSelectionListener. Key updates arrive through
 * ApiKeyUpdateAdapter, which is enabled only between onResume and onPause. The options menu
 * changes the list filter, reloads after confirmation, opens the add dialog, or starts a barcode
 * scan; the scan result comes back in onActivityResult and is imported as keys.
 */
package com.cynezo.android.jeeves.activity.large;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.Content.KeyUpdateAdapter;
import com.cynezo.android.jeeves.content.ContentService.KeyCursor;
import com.cynezo.android.jeeves.fragment.AbstractFragment;
import com.cynezo.android.jeeves.fragment.ApiAccessFragment;
import com.cynezo.android.jeeves.fragment.ApiKeysFragment;
import com.cynezo.android.jeeves.fragment.TitleFragmentHelper;
import com.cynezo.android.jeeves.util.Dialogs;
import com.cynezo.android.jeeves.util.Toasts;
import com.cynezo.android.jeeves.util.ZxingBarcode;
import com.cynezo.android.jeeves.util.ZxingBarcode.IntentResult;

import org.apache.commons.lang.StringUtils;

public final class ApiKeysActivity
  extends DashboardActivity
{
  /**
   * Package-private so that listeners in this package can reach the fragments; both are assigned
   * in onCreateInTransaction.
   */
  ApiKeysFragment fApiKeys;
  TabFragment fMain;

  /**
   * Public and static so the framework can re-create the fragment from its class alone.
   */
  public static class TabFragment
  	extends AbstractFragment
  {
  	@Override
  	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state)
  	{
  		return inflater.inflate(R.layout.f_keys_tab, container, false);
  	}
    
    public void setApiKey(long accountKeyId)
    {
      // Finds the access fragment nested in the f_keys_tab layout by its id; if none is found,
      // nothing happens.
      ApiAccessFragment fApiAccess = (ApiAccessFragment)getFragmentManager().findFragmentById(R.id.fragmentApiAccess);
    	
      if (fApiAccess != null)
      {
        fApiAccess.setApiKey(accountKeyId);
        TitleFragmentHelper.setTitle(fApiAccess, accountKeyId);
      }
    }
    /**
     * keyType picks the import source label; types other than the clipboard, Jeeves, Aura and
     * legacy sources set no key but still update the title.
     */
    public void setApiKey(long keyId, int keyType, int accessMask)
    {
      ApiAccessFragment fApiAccess = (ApiAccessFragment)getFragmentManager().findFragmentById(R.id.fragmentApiAccess);
      
      if (fApiAccess != null)
      {
        switch(keyType)
        {
          case KeyCursor.CLIPBOARD:
            fApiAccess.setApiKey(KeyCursor.CLIPBOARD, accessMask, "Clipboard");
            break;
          case KeyCursor.JEEVES:
            fApiAccess.setApiKey(KeyCursor.JEEVES, accessMask, "Evanova api_keys.txt");
            break;
          case KeyCursor.AURA:
            fApiAccess.setApiKey(KeyCursor.AURA, accessMask, "Aura api_keys.txt");
            break;
          case KeyCursor.LEGACY:
            fApiAccess.setApiKey(KeyCursor.LEGACY, accessMask, "Legacy Key");
          break;
        }
        
        TitleFragmentHelper.setTitle(fApiAccess, keyId);
      }
    }
  }
  
  /**
   * Created in onCreateInTransaction; onResume, onPause and onDestroy all use it, so it must be
   * assigned before they run.
   */
  private KeyUpdateAdapter keyContentAdapter;
 
	@Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Returns null for results that did not come from a barcode scan; those are ignored.
    final IntentResult scan = ZxingBarcode.parseActivityResult(requestCode, resultCode, data);
    if (scan != null)
    {
      final String textKey = scan.getContents();
      if (StringUtils.isNotBlank(textKey))
      { 
        // The trimmed scan text can yield several keys, each imported in turn; if no rows come
        // back, the user gets a toast instead. The cursor is closed on both paths.
        final KeyCursor keys = Content.scanText(this, textKey.trim());
        
        if (keys.getCount() == 0)
        {
          Toasts.showCenterToast(this, "Invalid API key.", true);
        }
        else
        {
          keys.moveToFirst();
          
          while (!keys.isAfterLast())
          {
            Content.importApiKey(this, keys.getApiKeyID(), keys.getApiKey(), keys.getApiKeyName());
            keys.moveToNext();
          }
        }
        keys.close();
      }
    }
  }

	@Override
	protected void onCreateInTransaction(Bundle state, FragmentTransaction ft)
	{
    // Each fragment is created before its transaction add, and the list's listener is attached
    // before the list is shown.
    fMain = new TabFragment();
    keyContentAdapter = new ApiKeyUpdateAdapter(this);
    
    fApiKeys = new ApiKeysFragment();
    fApiKeys.setApiKeyListener(new ApiKeysSelectionListener(this));
    
    ft.add(R.id.activityListContainer, fApiKeys, "fApiKeys");
    ft.add(R.id.activityMainContainer, fMain, "fMain");
    
    setMenuVisible(false, ft);
	}
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.keys, menu);
    
    return super.onCreateOptionsMenu(menu);
  }
  @Override
  protected void onDestroy()
  {
    // Disabled here as well as in onPause, so no updates reach the activity after it is destroyed.
    keyContentAdapter.setEnabled(false);
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean result;
  	// Every handled item returns true, and unknown ids go to the superclass.
  	switch(item.getItemId())
  	{
  		case R.id.menu_accounts_show_all:
  		{
  			fApiKeys.setDisplayedChild(ApiKeysFragment.VIEW_ALL);
  			result = true;
  		  break;
  		}
  		case R.id.menu_accounts_show_new:
  		{
  			fApiKeys.setDisplayedChild(ApiKeysFragment.VIEW_NEW);
  			result = true;
  			break;
  		}
  		case R.id.menu_accounts_show_valid:
  		{
  			fApiKeys.setDisplayedChild(ApiKeysFragment.VIEW_ACTIVE);
  			result = true;
  			break;
  		}
  		case R.id.menu_accounts_reload:
  		{
  			// Keys are reloaded only after the user confirms; ReloadConfirmListener reloads
  			// whichever filter is showing.
  			Dialogs.showConfirmation(this, R.string.dialog_reload_accounts, R.string.ok, new ReloadConfirmListener(this));
  			result = true;
  			break;
  		}
  		case R.id.menu_accounts_add:
  		{
  			showDialog(DIALOG_ADD_KEY);
  			result = true;
  			break;
  		}
      case R.id.menu_accounts_add_barcode:
      {
        // The returned dialog is shown only when there is one; the scan result is handled in
        // onActivityResult.
        AlertDialog dialog = ZxingBarcode.initiateScan(this);
        if (dialog != null)
        {
          dialog.show();
        }
        result = true;
        break;
      }
	  	default:
	  	{
	  		result = super.onOptionsItemSelected(item);
	      break;
	  	}
  	}
  	
  	return result;
  }
	
  @Override
  protected void onPause()
  {
    keyContentAdapter.setEnabled(false);
    super.onPause();
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    // Add is always enabled, and each filter item is disabled while its own view is showing; for
    // example, showing VIEW_NEW disables "show new" and enables the other two.
    enableMenuItem(R.id.menu_accounts_add, menu, true, true);
    
    final int displayedTab = fApiKeys.getDisplayedChild();
    enableMenuItem(R.id.menu_accounts_show_all, menu, displayedTab != ApiKeysFragment.VIEW_ALL, true);
    enableMenuItem(R.id.menu_accounts_show_new, menu, displayedTab != ApiKeysFragment.VIEW_NEW, true);
    enableMenuItem(R.id.menu_accounts_show_valid, menu, displayedTab != ApiKeysFragment.VIEW_ACTIVE, true);
    
    // Returns true without calling the superclass, so the menu is always shown.
    return true;
  }
  
  @Override
  protected void onResume()
  {
    // Enabled before the superclass resume, so updates are received only while the activity is in
    // the foreground.
    keyContentAdapter.setEnabled(true);
    super.onResume();
  }
}
