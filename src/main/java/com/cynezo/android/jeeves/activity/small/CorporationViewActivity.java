/*
 * Shows one corporation's details, with the button menu visible and the gallery hidden, and opens
 * a pilot's screen when a member is picked. A content adapter, enabled only while the screen is
 * resumed, looks up a corporation by id in its onCorporationActionDone callback. It selects that
 * corporation again if it is the one shown, and toasts its name. The menu reloads or deletes the
 * corporation, or stores it as background or wallpaper. Delete asks for confirmation first and
 * then moves to a neighbouring corporation.
 */
package com.cynezo.android.jeeves.activity.small;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.Preferences;
import com.cynezo.android.jeeves.content.JeevesCorporation;
import com.cynezo.android.jeeves.fragment.CorporationMainFragment;
import com.cynezo.android.jeeves.util.Dialogs;
import com.cynezo.android.jeeves.util.Toasts;

/**
 * Full detail view for corporation. Enables reloading data.
 */
public final class CorporationViewActivity extends AbstractCorporationActivity<CorporationMainFragment> {

	
	protected CorporationMainFragment createFragment(Bundle savedState) {
		return new CorporationMainFragment(true);
	}
	
	
	protected void onButtonMenuSelected(long id) 
	{
		final long corpId = getCorporationId();
		if( corpId == -1L ) return;
	}

	
	
	protected void onContentChanged(CorporationMainFragment contentFragment) 
	{
		super.onContentChanged(contentFragment);
		setGalleryVisible(false);
		setButtonMenuVisible(true);
		
		// The listener is set on the fragment passed in, so each new content fragment gets its own
		// listener.
		contentFragment.setCorporationListener(new CorporationMainFragment.CorporationListener() {

			 
			public void onCorporationMemberSelected( long characterId)
			{
				Intent intent = new Intent(CorporationViewActivity.this, CharacterViewActivity.class);
				intent.putExtra(CharacterViewActivity.EXTRA_CHAR_ID, characterId );
				startActivity( intent );
			}}
		);
	}
	
	
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

        contentAdapter = new Content.CorporationContentAdapter(this) {
            
            protected void onCorporationActionDone(long id) {
                // A corporation that cannot be found gives no update and no toast. The screen is
                // refreshed only when the ids match, but the toast appears for any corporation
                // found.
                final JeevesCorporation corp = Content.getCorporation(CorporationViewActivity.this, id);
                if( corp != null )
                {
                    if( corp.getID() == getCorporationId() )
                        setSelectedCorporation(corp);

                    Toasts.showCenterToast(CorporationViewActivity.this, "Corporation '" + corp.getName() + "' has been updated.", true);
                }
            }
        };
	}


	
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.corporation, menu );
		return super.onCreateOptionsMenu(menu);
	}


	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch( item.getItemId() )
		{
			case R.id.menu_reload_corporation:
			{
				long corpId = getCorporationId();
				// With none selected, the item is not consumed. The toast after the update comes
				// from the adapter's callback.
				if( corpId != -1L )
				{
					Content.reloadCorporation( this, corpId );					
					handled = true;
				}
			}
			break;
			
			case R.id.menu_delete_corporation:
			{
				final long corpId = getCorporationId();
				if( corpId == -1L ) break;
				
				Dialogs.showConfirmation( this, R.string.dialog_delete_corporation, R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick( DialogInterface dialog, int which )
                    {
                        // The neighbour is read inside the handler but before deleteCorporation,
                        // while the corporation still exists. The previous corporation is
                        // preferred, and the next is used only when there is no previous one.
                        long nextId = Content.getPreviousCorporation(CorporationViewActivity.this, corpId);
                        if( -1L == nextId )
                            nextId = Content.getNextCorporation(CorporationViewActivity.this, corpId);

                        dialog.dismiss();
                        Content.deleteCorporation(CorporationViewActivity.this, corpId );

                        // If nextId is still -1, no new selection is made and the screen stays
                        // open.
                        if( -1L != nextId )
                            setSelectedCorporation(nextId);
                    }
                });
				// Handled is set once the dialog is shown, whatever the user answers.
				handled = true;
			}
			break;
			
			case R.id.menu_backgroundify:
				Preferences.setCorporationAsBackground(this, getCorporationId() );
				// The base class also receives this item, and its result is returned.
				handled = super.onOptionsItemSelected(item);
			break;
			
			case R.id.menu_wallpaperize:
				// There is no break here, so this case runs on into default and returns the base
				// class's result.
				Preferences.setCorporationAsWallpaper(this, getCorporationId() );
			
			
			default:
				handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}

	
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// True is returned without the base class, so the menu is always shown.
		return true;
	}
	
	
	
	
	protected void onDestroy() 
	{
        contentAdapter.setEnabled(false);
		
		super.onDestroy();
	}



    /**
     * Set in onCreate, before the lifecycle callbacks below use it.
     */
    private Content.CorporationContentAdapter contentAdapter;


	@Override
	protected void onPause() {
		// The adapter is turned off before the base class pauses and turned on after it resumes,
		// so it reacts only while the screen is resumed.
		contentAdapter.setEnabled(false);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		contentAdapter.setEnabled(true);
	}
}
