/*
 * Hosts a wallet fragment for the selected pilot and switches it between journal and transactions
 * views from the options menu. onCharacterSelected passes the pilot straight to the fragment and
 * does not call the base class. onPrepareOptionsMenu enables only the item for the view that is
 * not showing, so each item switches to the other view. A title click is passed on to
 * TitleFragmentHelper.
 */
package com.cynezo.android.jeeves.activity.small;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.content.JeevesCharacter;
import com.cynezo.android.jeeves.fragment.CharacterWalletFragment;
import com.cynezo.android.jeeves.fragment.TitleFragmentHelper;

public final class CharacterWalletActivity extends AbstractCharacterActivity {

	
	protected CharacterWalletFragment createFragment( Bundle savedInstanceState )
	{
		return new CharacterWalletFragment();
	}


	protected void onCharacterSelected( JeevesCharacter character )
	{
		// The cast holds because createFragment always returns a CharacterWalletFragment.
		CharacterWalletFragment wf = (CharacterWalletFragment) getFragment();
		wf.setCharacter(character);
	}
	
	
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		
		
	}
	
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.wallet, menu);
		// True is returned without calling the base class, so only the wallet menu is inflated
		// here.
		return true;
	}


	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		
		switch( item.getItemId() )
		{
			case R.id.menu_wallet_journal:
				handled = true;
				((CharacterWalletFragment) getFragment()).setDisplayedChild(CharacterWalletFragment.VIEW_JOURNAL);
			break;
			
			case R.id.menu_wallet_transactions:
				handled = true;
				((CharacterWalletFragment) getFragment()).setDisplayedChild(CharacterWalletFragment.VIEW_TRANSACTIONS);
			break;
				
			default:
				handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}

	
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		CharacterWalletFragment wf = (CharacterWalletFragment) getFragment();
		final int child = wf.getDisplayedChild();
		// Example: while the journal is showing, only the transactions item is enabled, and the
		// reverse.
		enableMenuItem( R.id.menu_wallet_journal, menu, child == CharacterWalletFragment.VIEW_TRANSACTIONS);
		enableMenuItem( R.id.menu_wallet_transactions, menu, child == CharacterWalletFragment.VIEW_JOURNAL);
		
		return super.onPrepareOptionsMenu(menu);
	}

	
	protected boolean onTitleClick()
	{
		return TitleFragmentHelper.onTitleClick( (CharacterWalletFragment) getFragment() );
	}
	
	
}
