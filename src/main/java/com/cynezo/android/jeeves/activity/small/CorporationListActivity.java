/*
 * Lists stored corporations and opens the detail screen for the one picked. A corporation content
 * adapter is created in onCreate, enabled in onResume, and disabled in onPause and onDestroy; its
 * anonymous subclass overrides no method. The options menu reloads every corporation in the list
 * or opens the preferences screen.
 */
package com.cynezo.android.jeeves.activity.small;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.activity.PreferencesActivity;
import com.cynezo.android.jeeves.fragment.CorporationListFragment;
import com.cynezo.android.jeeves.fragment.SingleFragmentActivity;
import com.cynezo.android.jeeves.util.Toasts;

import java.util.List;

public final class CorporationListActivity extends SingleFragmentActivity {

	
	protected CorporationListFragment createFragment( Bundle savedState )
	{
		CorporationListFragment clf = new CorporationListFragment();
		// The listener is set before the fragment is returned, so it is in place once the fragment
		// is added.
		clf.setListListener(new CorporationListFragment.CorporationListListener() {
			
			
			
			public void onCorporationSelected( long corpId )
			{
				Intent intent = new Intent(CorporationListActivity.this, CorporationViewActivity.class);
				intent.putExtra( CorporationViewActivity.EXTRA_CORP_ID, corpId );
				startActivity(intent);
			}
		});
		
		return clf;
	}
	
    /**
     * Set in onCreate, which Android runs before the onResume, onPause and onDestroy calls that
     * toggle it.
     */
    private Content.CorporationContentAdapter contentAdapter;
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

        contentAdapter = new Content.CorporationContentAdapter(this) {
        };
	}

	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.corporations, menu);
		return super.onCreateOptionsMenu(menu);
	}

	
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean handled = false;
		switch( item.getItemId() )
		{
			case R.id.menu_corporations_reload:
				reloadCorporations();
				handled = true;
			break;

			case R.id.menu_settings:
				startActivity(new Intent(this, PreferencesActivity.class));
				handled = true;
			break;
			
			default:
				handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}

	
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		return super.onPrepareOptionsMenu(menu);
	}

	
	protected void onDestroy() 
	{
        contentAdapter.setEnabled(false);
		super.onDestroy();
	}


	private void reloadCorporations() 
	{
		CorporationListFragment listFragment = (CorporationListFragment) getFragment();
		List<Long> corpIds = listFragment.getCorporations();
		// For a null or empty list, nothing is shown and no reload starts.
		if(corpIds == null || corpIds.size() == 0) return;
		
		// Example: three ids give the toast "Reloading 3 corporations. This may take a while." and
		// three reload calls.
		Toasts.showCenterToast(this, "Reloading " + corpIds.size() + " corporations. This may take a while." );
		for( Long curCorpId : corpIds )
		{
			// One reload request is made for each id, in list order.
			Content.reloadCorporation(CorporationListActivity.this, curCorpId);
		}
	}


	@Override
	protected void onPause() {
		// The adapter is turned off before the base class pauses and turned on after it resumes,
		// so it is active only while the screen is resumed.
		contentAdapter.setEnabled(false);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		contentAdapter.setEnabled(true);
	}
}
