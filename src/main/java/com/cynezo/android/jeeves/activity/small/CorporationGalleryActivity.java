/*
 * Pages through stored corporations one at a time, above a gallery strip of their 72-pixel logos.
 * The strip is fed by a cursor of corporation ids and names sorted by localized name. A left or
 * right fling moves to the previous or next corporation and wraps around at either end. A double
 * tap toggles the gallery, and a single tap opens the detail screen. The menu stores the
 * corporation shown as background or wallpaper. The gallery provider is attached on every content
 * change, and this needs the layout to contain the gallery fragment.
 */
package com.cynezo.android.jeeves.activity.small;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.Preferences;
import com.cynezo.android.jeeves.content.ContentProvider;
import com.cynezo.android.jeeves.fragment.CorporationMainFragment;
import com.cynezo.android.jeeves.fragment.GalleryFragment;

/**
 * Browse corporations on full screen. Show details on single tap.
 */
public final class CorporationGalleryActivity extends AbstractCorporationActivity<CorporationMainFragment> {

	
	protected CorporationMainFragment createFragment(Bundle savedState) {
		return new CorporationMainFragment(false);
	}

	
	protected void onContentChanged(CorporationMainFragment fragment) 
	{
		super.onContentChanged(fragment);
		setGalleryVisible(true);
		setButtonMenuVisible(false);
		
		final FragmentManager fm = getSupportFragmentManager();
		final GalleryFragment gallery = (GalleryFragment) fm.findFragmentById(R.id.fragmentGallery);
		gallery.setGalleryProvider(new GalleryFragment.GalleryProvider() {

		
			public Loader createGalleryLoader(int id, Bundle args)
			{
				// Only the _id and corp_name columns are queried, with rows sorted by name using
				// the device locale's collation.
				return new CursorLoader(CorporationGalleryActivity.this, 
										ContentProvider.CORPORATION, 
										new String[]{ "_id", "corp_name" }, 
										null, 
										null,
										"corp_name COLLATE LOCALIZED ASC");
			}

		
			public Bitmap getGalleryImage(long id) 
			{
	        	return Content.getCorporationLogo(CorporationGalleryActivity.this, id, Content.LogoSize.Logo72 );
			}
		});
	}
	
	
	
	public boolean onCreateOptionsMenu( Menu menu )
	{
		getMenuInflater().inflate(R.menu.gallery, menu );
		return super.onCreateOptionsMenu(menu);
	}
	
	
	
	
	
	
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch( item.getItemId() )
		{
			case R.id.menu_backgroundify:
				// Both preference cases then go on to the base class, and its result is returned.
				Preferences.setCorporationAsBackground(this, getCorporationId() );
			break;
			
			case R.id.menu_wallpaperize:
				Preferences.setCorporationAsWallpaper(this, getCorporationId() );
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	
	
	
	
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// True is returned without calling the base class, so the menu is always offered.
		return true;
	}
	
	
	
	protected boolean onDoubleTap()
	{
		setGalleryVisible( !isGalleryVisible() );
		return true;
	}
	
	
	protected boolean onFlingLeft()
	{
		// With no corporation selected, a left fling starts from the first one. The previous of
		// the first is -1, which wraps to the last. Example: with A, B and C and A selected,
		// previous gives -1, so C is selected.
		long id = getCorporationId() == -1L ? 
					Content.getFirstCorporation(this) 
				  : Content.getPreviousCorporation(this, getCorporationId() );

		setSelectedCorporation( -1L == id ? Content.getLastCorporation(this) : id );
		
		return true;
	}
	

	protected boolean onFlingRight()
	{
		// This mirrors onFlingLeft. Example: with C selected, next gives -1, so the selection
		// wraps to A.
		long id = getCorporationId() == -1L ? 
					Content.getLastCorporation(this) 
				  : Content.getNextCorporation(this, getCorporationId() );

		setSelectedCorporation( id == -1L ? Content.getFirstCorporation(this) : id );

		return true;
	}
	
	
	
	protected boolean onSingleTap()
	{
		long id = getCorporationId();
		// -1 means nothing is shown, so the tap is not consumed.
		boolean handled = id != -1L;
		if( handled )
		{
			Intent intent = new Intent( this, CorporationViewActivity.class );
			intent.putExtra( EXTRA_CORP_ID, id );			
			startActivity(intent);
		}
		
		return handled;
	}
	
	
}
