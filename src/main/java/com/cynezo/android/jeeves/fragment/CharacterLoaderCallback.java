/*
 * Connects the LoaderManager to CharacterListFragment: it queries the character content URI for
 * _id and char_name, sorted by name in the locale's collation, hands each result cursor to the
 * fragment's adapter, refreshes the title, and detaches the cursor when the loader resets.
 */
package com.cynezo.android.jeeves.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.content.ContentProvider;

final class CharacterLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor>
{
    /**
     * A resource id serves as the loader id, so restartLoader in the fragment reaches this loader.
     */
    static final int ID = R.id.loaderCharacterList;

    final CharacterListFragment fragment;

    CharacterLoaderCallback(CharacterListFragment fragment)
    {
        this.fragment = fragment;
    }
    
    public final Loader onCreateLoader(int id, Bundle args)
    {
        return new CursorLoader(
                fragment.getActivity(),
                ContentProvider.CHARACTER, 
                new String[] { "_id","char_name" }, 
                null, 
                null, 
                "char_name COLLATE LOCALIZED ASC");
    }
    
    public final void onLoadFinished(Loader loader, Cursor data)
	{
		fragment.listAdapter.changeCursor(data);
		fragment.listAdapter.notifyDataSetChanged();
		TitleFragmentHelper.setTitle(fragment);
	}
    
    public final void onLoaderReset(Loader loader)
	{
		// The loader closes the cursor it delivered, so the adapter lets go of it.
		fragment.listAdapter.changeCursor(null);
	}
}
