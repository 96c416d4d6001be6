/*
 * Backs the character list with a cursor of _id and char_name rows: for each row it looks up the
 * full character by _id through Content and hands it to the CharacterListHolder kept in the row
 * view's tag. It starts on an empty in-memory cursor so the list can be attached before the loader
 * delivers data, and every cursor swap empties the selected list.
 */
package com.cynezo.android.jeeves.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.content.JeevesCharacter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

final class CharacterListAdapter extends CursorAdapter
{
	private Activity activity;
	private List selectedCharacters;
    
	public CharacterListAdapter(Activity activity)
	{
		// The empty cursor has the same two columns as the loader's projection, so the _id lookup
		// in bindView keeps working once real data replaces it.
		this(activity, new MatrixCursor(new String[] {"_id", "char_name"}));
	}
	
	public CharacterListAdapter(Activity activity, Cursor cursor) 
	{
		super(activity, cursor, false);
		this.activity = activity;
		selectedCharacters = new LinkedList();
	}
	
	@Override
	public final void bindView(View view, Context context, Cursor cursor)
	{
		CharacterListHolder holder = (CharacterListHolder)view.getTag();
		long characterID = cursor.getLong(cursor.getColumnIndex("_id"));
		JeevesCharacter character = Content.getCharacter(activity, characterID);
		holder.render(character, CharacterListHolder.VIEW_CHARS);
	}
	
	@Override
	public final void changeCursor(Cursor cursor)
	{
		super.changeCursor(cursor);
		// The selected list is emptied on every cursor change, including a change to null.
		selectedCharacters.clear();
	}
	
	public final List getCharacters()
	{
		// Collects the row id of each row in cursor order; with an empty or null cursor the count
		// is zero and the list comes back empty.
		int length = getCount();
		List result = new ArrayList();
		for(int i = 0; i < length; i++)
		{
			result.add(getItemId(i));
		}
		return result;
	}
	
	public final List getSelectedCharacters()
	{
		return selectedCharacters;
	}
	
	@Override
	public final boolean hasStableIds()
	{
		return true;
	}
	
	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.row_character, null);
		// The holder goes into the tag before binding because bindView reads it from there.
		view.setTag(new CharacterListHolder(view));
		bindView(view, context, cursor);
		return view;
	}
}
