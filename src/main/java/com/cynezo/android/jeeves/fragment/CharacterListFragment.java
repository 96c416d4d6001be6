/*
 * Shows the stored characters in a list and routes taps and long-press menu choices to a
 * CharacterListener, which may be unset. onCreateView finds the ListView and builds the loader
 * callback, onActivityCreated attaches an adapter that starts empty, and each onStart restarts the
 * loader so the callback can swap a fresh cursor into the adapter. Menu actions use the row id as
 * the character ID: view the character or its corporation, reload it through Content, or delete it
 * after a confirmation dialog. Timer ticks redraw the visible rows.
 */
package com.cynezo.android.jeeves.fragment;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.content.JeevesCharacter;
import com.cynezo.android.jeeves.util.Dialogs;

import java.util.List;

public final class CharacterListFragment extends AbstractFragment implements CharacterTimerAware
{
	/**
	 * Implemented by the host of the list; it receives character IDs and corporation IDs chosen
	 * here.
	 */
	public interface CharacterListener
	{
		public void onCharacterSelected(long characterID);
		public void onCorporationSelected(long corporationID);
		public void onTitleSelected();
	}
	
	CharacterListener characterListener;
	/**
	 * Package-visible because CharacterLoaderCallback swaps cursors into it and notifies it.
	 */
	CharacterListAdapter listAdapter;
	private ListView listView;
	private CharacterLoaderCallback loaderCallback;
	
	private void reload(FragmentActivity activity, Bundle arguments)
    {
		LoaderManager manager = activity.getSupportLoaderManager();
		// restartLoader drops any earlier loader under this id and starts a new query, so every
		// call re-reads the characters instead of reusing the last cursor.
		manager.restartLoader(CharacterLoaderCallback.ID, arguments, loaderCallback);
    }
	   
    public final List getCharacters()
	{
		return listAdapter.getCharacters();
	}
    
    @Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		FragmentActivity activity = getActivity();
		
		// onActivityCreated runs before onStart, so the adapter exists by the time the loader
		// started in onStart hands it a cursor.
		listAdapter = new CharacterListAdapter(activity);
		listView.setAdapter(listAdapter);
		
		registerForContextMenu(listView);
	}
    
	@Override
	public final boolean onContextItemSelected(MenuItem item)
	{
		boolean result;
		
		ContextMenuInfo menuInfo = item.getMenuInfo();
		// Menus that did not come from a list row carry no row id and are left to the superclass.
		if(!(menuInfo instanceof AdapterContextMenuInfo))
		{
			result = super.onContextItemSelected(item);
		}
		else
		{
			AdapterContextMenuInfo adapterMenuInfo = (AdapterContextMenuInfo)menuInfo;
			// With a CursorAdapter the row id is the cursor's _id column, which is the character
			// ID.
			final long characterID = adapterMenuInfo.id;
			switch(item.getItemId())
			{
				case R.id.menu_character_view:
					
					if(characterListener != null) characterListener.onCharacterSelected(characterID);
					result = true;
					break;
				
				case R.id.menu_corporation_view:
					
					JeevesCharacter character = null;
					// Nothing happens if there is no listener or the character can no longer be
					// found, yet the item is still reported as handled.
					if(characterListener != null && (character = Content.getCharacter(getActivity(), characterID)) != null)
					{
						characterListener.onCorporationSelected(character.getCorporationID());
					}
					result = true;
					break;
					
				case R.id.menu_character_reload:
					
					Content.reloadCharacter(getActivity(), characterID);
					result = true;
					break;
				
				case R.id.menu_character_delete:
						
					// characterID is final so this listener can capture it; the delete runs only
					// when the positive button is pressed.
					OnClickListener onPositive = new OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
	                        Content.deleteCharacter(getActivity(), characterID);
						}
					};
					Dialogs.buildConfirmation(getActivity(), R.string.dialog_delete_pilot, R.string.ok, onPositive).show();
					result = true;
					break;
					
				default:
					
					// Unknown items return false so other handlers may still process them.
					result = false;
			}
		}
		return result;
	}
	
	@Override
	public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		if(menuInfo instanceof AdapterView.AdapterContextMenuInfo)
		{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
			// The menu is inflated only when the character is found, so a row whose character is
			// gone shows no menu.
			final JeevesCharacter character = Content.getCharacter(getActivity(), info.id);
			if(character != null)
			{
				menu.setHeaderTitle(character.getName());
				menu.setHeaderIcon(new BitmapDrawable(character.getPortrait()));
				MenuInflater inflater = getActivity().getMenuInflater();
				inflater.inflate(R.menu.context_character, menu);
			}
		}
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.f_character_list, container, false);
		listView = (ListView)view.findViewById(R.id.characterListView);
		
		OnItemClickListener onItemClickListener = new OnItemClickListener()
		{
			public void onItemClick(AdapterView parent, View view, int position, long id)
			{
				if(characterListener != null) characterListener.onCharacterSelected(id);
			}
		};
		listView.setOnItemClickListener(onItemClickListener);
		
		loaderCallback = new CharacterLoaderCallback(this);
		
		return view;
	}
	
	@Override
	public final void onStart()
	{
		super.onStart();
		// Null arguments are enough because onCreateLoader builds its query without reading them.
		reload(getActivity(), null);
	}
	
	public final void onTimerUpdate()
	{
		// invalidateViews redraws each visible row without a new query, so bindView runs again and
		// the training countdowns pick up the current time.
		listView.invalidateViews();
	}
	
	public final void setCharacterListener(CharacterListener listener)
	{
		this.characterListener = listener;
	}
}
