/*
 * Shows one pilot's main screen, with the pilot's 512-pixel portrait as background and the
 * corporation logo as title image, and sends taps on its parts to detail screens. Each time a
 * pilot is selected or the content fragment changes, setupListener finds the training and info
 * fragments by id and attaches click listeners that start the training, skill or attributes screen
 * with the current pilot id as an extra. The options menu sets the pilot as wallpaper or
 * background, reloads it, or deletes it after confirmation and moves to a neighbouring pilot.
 * Tapping the title image opens the pilot's corporation.
 */
package com.cynezo.android.jeeves.activity.small;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.Preferences;
import com.cynezo.android.jeeves.content.JeevesCharacter;
import com.cynezo.android.jeeves.fragment.CharacterInfoFragment;
import com.cynezo.android.jeeves.fragment.CharacterMainFragment;
import com.cynezo.android.jeeves.fragment.CharacterTrainingFragment;
import com.cynezo.android.jeeves.util.Dialogs;
import com.cynezo.android.jeeves.util.Toasts;

public final class CharacterViewActivity extends AbstractCharacterActivity<CharacterMainFragment> {

	
	/**
	 * Attaches listeners to whichever training and info fragments are attached now. Each lookup is
	 * null-checked, and a fragment that is not found is skipped. The training fragment's list and
	 * progress parts are hidden here.
	 */
	private void setupListener( final FragmentManager fm )
	{
		CharacterTrainingFragment tf = (CharacterTrainingFragment) fm.findFragmentById( R.id.fragmentCharacterTraining );
		if( tf != null )
		{
			tf.setTrainingListVisible(false);
			tf.setTrainingProgressVisible(false);
			tf.setOnClickListener(new CharacterTrainingFragment.OnClickListener() {

				
				public void onTrainingViewSelected( View training )
				{
					// The id is read when the click happens, not when the listener is made, so the
					// listener opens whichever pilot is selected at that moment. -1 means no pilot
					// is selected, and the click does nothing.
					final long charId = getCharacterId();
					if( charId != -1L )
					{
						Intent intent = new Intent(CharacterViewActivity.this, CharacterTrainingActivity.class );
						intent.putExtra( EXTRA_CHAR_ID, charId );
						startActivity(intent);
					}
				}

				
				public void onSkillTrainingSelected(long skillID)
				{
					final long charId = getCharacterId();
					if( charId != -1L )
					{
						Intent intent = new Intent(CharacterViewActivity.this, CharacterSkillActivity.class );
						intent.putExtra( EXTRA_CHAR_ID, charId );
						intent.putExtra( CharacterSkillActivity.EXTRA_SKILL_ID, skillID );
						startActivity(intent);
					}
				}
			});
		}
		
		CharacterInfoFragment cif = (CharacterInfoFragment) fm.findFragmentById( R.id.fragmentCharacterInfo );
		if( cif != null )
		{
			
			cif.setOnClickListener( new CharacterInfoFragment.OnClickListener() {
				
				
				
				public void onCharacterInfoClick( View info )
				{
					// Same rule as the training listener: an id of -1 turns the click into a
					// no-op.
					long charId = getCharacterId();
					if( charId != -1L )
					{
						Intent intent = new Intent(CharacterViewActivity.this, CharacterAttributesActivity.class);
						intent.putExtra( EXTRA_CHAR_ID, charId );
						startActivity(intent);
					}
				}
			});
		}
	}
	
	
	protected CharacterMainFragment createFragment( Bundle savedState )
	{
		return new CharacterMainFragment();
	}


	
	protected Bitmap getBackgroundImage(JeevesCharacter character)
	{
		return Content.getCharacterPortrait(this, character.getID(), Content.PortraitSize.Image512 );
	}
	
	
	
	protected Bitmap getTitleImage(JeevesCharacter character)
	{
		return character.getCorporationLogo();
	}
	
	
	/**
	 * The base class handles the new pilot first, and then the fragment listeners are bound again.
	 */
	protected void onCharacterSelected(JeevesCharacter character)
	{
		super.onCharacterSelected(character);
		setupListener(getSupportFragmentManager() );
	}

	
	protected void onContentChanged(CharacterMainFragment fragment)
	{
		super.onContentChanged(fragment);
		// This screen shows the button menu, and listeners are bound to the fragments of the new
		// content.
		setButtonMenuVisible(true);
		
		setupListener( getSupportFragmentManager() );
	}

	
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.character, menu);
		return super.onCreateOptionsMenu(menu);
	}

	
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		
		switch( item.getItemId() )
		{
			case R.id.menu_wallpaperize:
				// The result of Preferences decides whether the item counts as consumed.
				handled = Preferences.setCharacterAsWallpaper(this, getCharacterId() );
			break;

			case R.id.menu_backgroundify:
				handled = Preferences.setCharacterAsBackground(this, getCharacterId() );
			break;
				
			case R.id.menu_reload_pilot:
			{
				long characterID = getCharacterId();
				// With no pilot selected, handled stays false and the item is not consumed.
				if( characterID != -1L )
				{
					Toasts.showCenterToast(this, R.string.toast_updating_pilot );
					Content.reloadCharacter(this, characterID);
					handled = true;
				}
			}
			break;
			
			case R.id.menu_delete_pilot:
			{
				final long charId = getCharacterId();
				// The neighbour is read before the dialog opens, while the pilot still exists;
				// after deletion it can no longer be found relative to itself. The previous pilot
				// is preferred and the next is used only when charId is first.
				final long previousId = Content.getPreviousCharacter(this, charId);
				// Example: with pilots A, B and C in that order, deleting B selects A, and
				// deleting A selects B, because A has no previous pilot.
				final long nextId = -1L == previousId ? Content.getNextCharacter(this, charId) : previousId;
				Dialogs.buildConfirmation(this, R.string.dialog_delete_pilot, R.string.ok, new DialogInterface.OnClickListener() {

					
					public void onClick( DialogInterface dialog, int which )
					{
						dialog.dismiss();
						Content.deleteCharacter(CharacterViewActivity.this, charId );

						// -1 means no pilot is left; the selection is cleared and the screen
						// closes.
						if( -1L != nextId )
							setSelectedCharacter(nextId);
						else
						{
							// Both the field and the stored preference are set to -1 before
							// finishing, so neither still refers to the deleted pilot.
							characterId = -1;
							Preferences.setCharacter(CharacterViewActivity.this, -1);
							finish();
						}
					}
				}).show();
				// The item counts as handled as soon as the dialog is shown, whatever the user
				// answers.
				handled = true;
			}
			break;
			
			default:
				handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}

	
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// When a pilot is selected and its 72-pixel portrait exists, the wallpaper item's icon
		// becomes that portrait. The item is made visible and enabled even when no pilot is
		// selected.
		final MenuItem wallpaperItem = menu.findItem(R.id.menu_wallpaperize); 
		if( wallpaperItem != null )
		{
			final long charId = getCharacterId();
			if(charId != -1L)
			{
				Bitmap bmp = Content.getCharacterPortrait(this, charId, Content.PortraitSize.Image72);
				if( bmp != null )
					wallpaperItem.setIcon( new BitmapDrawable( bmp ) );
			}
			wallpaperItem.setVisible(true);
			wallpaperItem.setEnabled(true);
		}

		return super.onPrepareOptionsMenu(menu);
	}
	
	protected boolean onTitleImageClick()
	{
		long corpId = getCorporationId();
		// When there is no corporation id, false is returned, so the caller treats the tap as
		// unhandled.
		boolean handled = corpId != -1L;
		if( handled )
		{
			Intent intent = new Intent(this, CorporationViewActivity.class);
			intent.putExtra( CorporationViewActivity.EXTRA_CORP_ID, corpId);
			startActivity(intent);
		}
		
		return handled;
	}
	
	
}
