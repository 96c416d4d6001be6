/*
 * Shows a character's 512-pixel portrait as the background, the corporation logo as the title
 * image, and the first skill in training as description text. An empty fragment fills the content
 * area, so gestures carry the interaction: a single tap or a title tap opens the character view, a
 * title image tap opens the corporation view, a double tap toggles the gallery and title together,
 * and flings step to the previous or next character, wrapping at either end. The options menu
 * stores the current character as wallpaper or background, and both items are enabled only when a
 * character is selected.
 */
package com.cynezo.android.jeeves.activity.small;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import com.cynezo.android.evanova.R;
import com.cynezo.android.eve.api.character.SkillInTraining;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.Content.PortraitSize;
import com.cynezo.android.jeeves.Preferences;
import com.cynezo.android.jeeves.content.JeevesCharacter;
import com.cynezo.android.jeeves.fragment.TitleFragment;
import com.cynezo.android.jeeves.fragment.TitleFragment.OnTitleClickListener;
import com.cynezo.android.jeeves.fragment.TitleFragmentHelper;
import com.cynezo.android.jeeves.ui.FormatHelper;

import java.util.List;

/**
 * Character picture gallery.
 * <br>
 */
public final class CharacterGalleryActivity extends AbstractCharacterActivity {
	
	// --------------------------------------------------------------------------------------------------------------------------------
	// implementation
	// --------------------------------------------------------------------------------------------------------------------------------
	final boolean startCharacterActivity() {
		// A character id of -1 means none is selected; the method then starts nothing and returns
		// false, telling the caller the tap was not handled.
		final long	charId;
		boolean		ret;
		
		charId= getCharacterId();
		if (charId == -1L)
			ret= false;
		else {
			final Intent	intent;
			
			intent= new Intent(this, CharacterViewActivity.class);
			intent.putExtra(EXTRA_CHAR_ID, charId);
			startActivity(intent);
			ret= true;
		}
		return ret;
	}
	
	final boolean startCorporationActivity() {
		final long	corp;
		boolean		ret;
		
		// Same rule as for characters: a corporation id of -1 starts nothing and returns false.
		corp= getCorporationId();
		if (corp == -1L)
			ret= false;
		else {
			final Intent	intent;
			
			intent= new Intent(this, CorporationViewActivity.class);
			intent.putExtra(CorporationViewActivity.EXTRA_CORP_ID, corp);
			startActivity(intent);
			ret= true;
		}
		return ret;
	}
	
	// --------------------------------------------------------------------------------------------------------------------------------
	// inherited
	// --------------------------------------------------------------------------------------------------------------------------------
	@Override
	protected Fragment createFragment(final Bundle savedInstanceState) {
		// A bare fragment with no view of its own, leaving the screen to the background portrait
		// and title.
		return new Fragment();
	}
	
	@Override
	protected Bitmap getBackgroundImage(final JeevesCharacter character) {
		return Content.getCharacterPortrait(this, character.getID(), PortraitSize.Image512);
	}
	
	@Override
	protected Bitmap getTitleImage(final JeevesCharacter character) {
		return character.getCorporationLogo();
	}
	
	@Override
	protected void onCharacterSelected(final JeevesCharacter character) {
		final List<SkillInTraining>	queue;
		final long				end, duration;
		
		queue= character.getTrainingQueue();
		end= character.getTrainingQueueEndTime();
		// Milliseconds of training left, e.g. a queue ending 60,000 ms from now gives 60000 and
		// shows the first skill's name and level; a queue that has already ended gives a negative
		// value and clears the text.
		duration= end - System.currentTimeMillis();
		if (queue.size() == 0  ||  duration < 0)
			setDescriptionText("");
		else {
			final SkillInTraining	training;
			
			// Only the first queue entry is shown, and its text colour comes from the remaining
			// time of the whole queue.
			training= queue.get(0);
			setDescriptionText(training.getTrainingName() + " " + training.getTrainingLevel());
			setDescriptionColor(FormatHelper.getDurationColor(duration));
		}
	}
	
	@Override
	protected void onContentChanged(final Fragment fragment) {
		final FragmentManager	manager;
		final TitleFragment	titler;
				
		super.onContentChanged(fragment);
		setGalleryVisible(true);
		
		manager= getSupportFragmentManager();
		
		// The title fragment is looked up by its layout id; if the layout has none, no click
		// handling is installed.
		titler= (TitleFragment)manager.findFragmentById(R.id.fragmentTitle);
		if (titler != null) {
			titler.setOnTitleClickListener(new OnTitleClickListener() {
				@Override
				public boolean onTitleClick() {
					return startCharacterActivity();
				}

				@Override
				public boolean onTitleImageClick() {
					return startCorporationActivity();
				}
			});
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.gallery, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected boolean onDoubleTap() {
		final boolean	vis;
		
		// Gallery and title visibility are flipped together so they always end in the same state.
		vis= !isGalleryVisible();
		setGalleryVisible(vis);
		TitleFragmentHelper.setTitleVisible(this, vis);
		return true;
	}
	
	@Override
	protected boolean onFlingLeft() {
		final long	id;
		
		// With no previous character (-1) it wraps to the last one, e.g. a left fling on the first
		// character selects the last.
		id= Content.getPreviousCharacter(this, getCharacterId());
		setSelectedCharacter(-1L == id ? Content.getLastCharacter(this) : id);
		return true;
	}
	
	@Override
	protected boolean onFlingRight() {
		final long	id;
		
		id= Content.getNextCharacter(this, getCharacterId());
		// With no next character (-1) it wraps to the first one, so a right fling on the last
		// character starts over.
		setSelectedCharacter(id == -1L ? Content.getFirstCharacter(this) : id);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final boolean	ret;
		
		switch (item.getItemId()) {
		case R.id.menu_wallpaperize:
			Preferences.setCharacterAsWallpaper(this, getCharacterId());
			ret= true;
			break;
		case R.id.menu_backgroundify:
			Preferences.setCharacterAsBackground(this, getCharacterId());
			ret= true;
			break;
			
		default:
			ret= super.onOptionsItemSelected(item);
		}
		return ret;
	}
		
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Both items need a selected character, since they store its id in the preferences.
		enableMenuItem(R.id.menu_wallpaperize,	menu, getCharacterId() != -1L);
		enableMenuItem(R.id.menu_backgroundify,	menu, getCharacterId() != -1L);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected boolean onSingleTap() {
		// Returns false when no character is selected, so the tap stays unhandled.
		return startCharacterActivity();
	}
}
