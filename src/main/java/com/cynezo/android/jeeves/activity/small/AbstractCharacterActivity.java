/*
 * Base for single-fragment screens built around one selected character: it resolves which
 * character to show, fills the header, forwards the character to the content fragment and enables
 * the per-character menu buttons. characterId is the shared state: onCreate seeds it, onStart
 * resolves it again from the intent, preferences or the first stored character, and onResume
 * applies it through setSelectedCharacter. A CharacterContentAdapter reports update and mail
 * results as toasts, a gallery lists stored characters by name, and a TimerHandler ticks fragments
 * that implement CharacterTimerAware. The selection is written to preferences on each applied
 * selection and on pause.
 */
package com.cynezo.android.jeeves.activity.small;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.MenuItem;

import com.cynezo.android.evanova.R;
import com.cynezo.android.eve.api.EveAPIAccess.CharacterAccess;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.Content.CharacterContentAdapter;
import com.cynezo.android.jeeves.Content.PortraitSize;
import com.cynezo.android.jeeves.Preferences;
import com.cynezo.android.jeeves.activity.CharacterPreferencesActivity;
import com.cynezo.android.jeeves.content.ContentProvider;
import com.cynezo.android.jeeves.content.JeevesCharacter;
import com.cynezo.android.jeeves.fragment.CharacterAware;
import com.cynezo.android.jeeves.fragment.CharacterTimerAware;
import com.cynezo.android.jeeves.fragment.GalleryFragment;
import com.cynezo.android.jeeves.fragment.GalleryFragment.GalleryProvider;
import com.cynezo.android.jeeves.fragment.MenuButtonFragment;
import com.cynezo.android.jeeves.fragment.SingleFragmentActivity;
import com.cynezo.android.jeeves.ui.TimerHandler;
import com.cynezo.android.jeeves.util.Log;
import com.cynezo.android.jeeves.util.Toasts;

abstract class AbstractCharacterActivity<F extends Fragment> extends SingleFragmentActivity<F>
{
	public static final String EXTRA_CHAR_ID = "com.cynezo.android.jeeves.charId";

	/**
	 * Created in onCreate, stopped on pause and when the fragment is not CharacterTimerAware, and
	 * set to null in onDestroy.
	 */
	private TimerHandler timerHandler = null;
	/**
	 * Enabled in onResume, disabled in onPause and onDestroy.
	 */
	private CharacterContentAdapter contentAdapter;
	/**
	 * Corporation of the selected character, set only by setSelectedCharacter; -1 until a
	 * character has been applied.
	 */
	private long corporationId = -1;
	/**
	 * Selected character id; -1 means no selection.
	 */
	long characterId = -1;


	@Override
	protected abstract F createFragment(Bundle savedInstanceState);

	/**
	 * Override point; the default ignores ch and uses the dashboard background from preferences.
	 */
	protected Bitmap getBackgroundImage(JeevesCharacter ch)
	{
		return Preferences.getDashboardBackground(this);
	}

	protected final long getCharacterId()
	{
		return characterId;
	}

	protected final long getCorporationId()
	{
		return corporationId;
	}

	/**
	 * Override point; the portrait may be null, in which case setSelectedCharacter shows
	 * unknown_pilot instead.
	 */
	protected Bitmap getTitleImage(JeevesCharacter ch)
	{
		return ch.getPortrait();
	}

	/**
	 * Maps a menu button id to the matching character screen and passes the selected id. Nothing
	 * happens without a selection or for an id outside the switch, because intent stays null.
	 */
	@Override
	protected void onButtonMenuSelected(long id)
	{
		long charId = getCharacterId();
		if(-1 == charId)
			return;

		Intent intent = null;
		switch((int)id)
		{
			case R.id.characterAssetsButton:
				intent = new Intent(this, CharacterAssetsActivity.class);
				intent.putExtra(EXTRA_CHAR_ID, charId);
				break;

			case R.id.characterMarketButton:
				intent = new Intent(this, CharacterMarketActivity.class);
				intent.putExtra(EXTRA_CHAR_ID, charId);
				break;

			case R.id.characterMailButton:
				intent = new Intent(this, CharacterMailActivity.class);
				intent.putExtra(EXTRA_CHAR_ID, charId);
				break;

			case R.id.characterWalletButton:
				intent = new Intent(this, CharacterWalletActivity.class);
				intent.putExtra(EXTRA_CHAR_ID, charId);
				break;

			case R.id.characterSkillsButton:
				intent = new Intent(this, SkillListActivity.class);
				intent.putExtra(SkillListActivity.EXTRA_CHAR_ID, charId);
				break;

			default:
				break;
		}

		if(null != intent)
			startActivity(intent);
	}

	/**
	 * Hook called after setSelectedCharacter has applied a character and after a mail update for
	 * the selected character; empty by default.
	 */
	protected void onCharacterSelected(JeevesCharacter ch)
	{
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		contentAdapter = new CharacterContentAdapter(this) {
			// Counts failed actions until onCharacterActionDone reads and resets it, so one
			// failure among several completions produces the failure toast.
			private int errCount = 0;

			@Override
			protected void onCharacterActionCompleted(long charId, boolean fail)
			{
				if(fail)
					++errCount;
			}

			@Override
			protected void onCharacterActionDone(long charId)
			{
				JeevesCharacter ch = setSelectedCharacter(charId, false);
				if(0 == errCount && null != ch)
					Toasts.showCenterToast(AbstractCharacterActivity.this, ch.getName() +" has been updated.");
				else
					Toasts.showCenterToast(AbstractCharacterActivity.this, "Could not update a pilot!");
				errCount = 0;
			}
			@Override
			protected void onCharacterMailCompleted(long charId, int count)
			{
				// Mail results for any character other than the selected one are ignored.
				if(characterId == charId)
				{
					JeevesCharacter ch = Content.getCharacter(AbstractCharacterActivity.this, charId);
					if(null != ch)
					{
						Toasts.showCenterToast(AbstractCharacterActivity.this, ch.getName() +" mail updated.");
						onCharacterSelected(ch);
					}

				}

			}

			@Override
			protected void onCharacterMailStarted(long charId) {
				super.onCharacterMailStarted(charId);
			}
		};

		// The gallery fragment is optional in the layout. When present, it queries every row of
		// the character table sorted by localized name and shows 72-pixel portraits.
		GalleryFragment gf = (GalleryFragment)getSupportFragmentManager().findFragmentById(R.id.fragmentGallery);
		if(null != gf)
			gf.setGalleryProvider(new GalleryProvider() {

				@Override
				public Loader<Cursor> createGalleryLoader(int id, Bundle args) {

					return new CursorLoader(
							AbstractCharacterActivity.this,
							ContentProvider.CHARACTER,
							new String[]{"_id", "char_name"},
							null,
							null,
							"char_name COLLATE LOCALIZED ASC");
				}

				@Override
				public Bitmap getGalleryImage(long id) {
					return Content.getCharacterPortrait(AbstractCharacterActivity.this, id, PortraitSize.Image72);
				}
			});


		timerHandler = new TimerHandler() {

			@Override
			protected void onTimerUpdate() {
				// Ticks reach the fragment only while a character is selected and still found in
				// stored content.
				if(-1 != characterId && null != Content.getCharacter(AbstractCharacterActivity.this, characterId))
				{
					Fragment frag = getFragment();
					if(frag instanceof CharacterTimerAware)
						((CharacterTimerAware)frag).onTimerUpdate();
				}
			}
		};

		// A fresh launch reads the stored selection and a recreation reads the saved id; onStart
		// then resolves the id again.
		if(null == savedInstanceState)
			characterId = Preferences.getCharacter(this);
		else
			characterId = savedInstanceState.getLong(EXTRA_CHAR_ID, -1);
	}

	@Override
	protected void onDestroy()
	{
		// Stops callbacks and the timer. The handler is set to null so later null checks skip it.
		contentAdapter.setEnabled(false);
		if(null != timerHandler)
		{
			timerHandler.setStopped(true);
			timerHandler = null;
		}

		super.onDestroy();
	}

	@Override
	protected final void onGalleryItemSelected(long id)
	{
		setSelectedCharacter(id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId()) {
			case R.id.menu_settings:
				Intent intent = new Intent(this, CharacterPreferencesActivity.class);
				// Passes characterId even when it is -1.
				intent.putExtra(CharacterPreferencesActivity.EXTRA_CHAR_ID, characterId);
				startActivity(intent);
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause()
	{
		contentAdapter.setEnabled(false);
		if(null != timerHandler)
			timerHandler.setStopped(true);

		// Persists only a real selection, so -1 never overwrites the stored character.
		if(-1 != characterId)
			Preferences.setCharacter(this, characterId);
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Restore runs after onStart, so a saved id replaces the one onStart resolved, and
		// onResume then applies it.
		characterId = savedInstanceState.getLong(EXTRA_CHAR_ID, -1);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Applies the resolved id before the adapter is enabled; with -1 the header is left
		// unchanged.
		setSelectedCharacter(characterId);
		contentAdapter.setEnabled(true);

		if(null != timerHandler)
			timerHandler.setStopped(!(getFragment() instanceof CharacterTimerAware));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Clears the key when nothing is selected, so a restore reads the default -1.
		if(-1 == characterId)
			outState.remove(EXTRA_CHAR_ID);
		else
			outState.putLong(EXTRA_CHAR_ID, characterId);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Resolution order is intent extra, then stored preference, then the first stored
		// character. This replaces the id from onCreate, because onStart runs after it; saved
		// state is restored after onStart. The extra is used on the first start only, so a
		// restart keeps the character selected since, which preferences hold.
		characterId = getIntent().getLongExtra(EXTRA_CHAR_ID, -1);
		getIntent().removeExtra(EXTRA_CHAR_ID);
		if(-1 == characterId)
			characterId = Preferences.getCharacter(this);
		if(characterId == -1)
			characterId = Content.getFirstCharacter(this);
	}

	@Override
	protected boolean onTitleImageClick()
	{
		// The header image acts as Back; returning true marks the click as handled.
		onBackPressed();
		return true;
	}

	/**
	 * Forced selection: applies charId even when another character is currently selected.
	 */
	public final JeevesCharacter setSelectedCharacter(long charId)
	{
		return setSelectedCharacter(charId, true);
	}

	/**
	 * Looks up charId and, when found, makes it the selection. It stores the id in preferences,
	 * sets header images and texts, passes the character to a CharacterAware fragment, enables
	 * menu buttons by the key's access, highlights it in the gallery and calls
	 * onCharacterSelected. It returns null without changes for -1 or an unknown id. With forced
	 * false, a different id only returns its character.
	 */
	public final JeevesCharacter setSelectedCharacter(long charId, boolean forced)
	{
		JeevesCharacter ch = null;
		if(-1 == charId)
		{
			Log.d("Jeeves", "setSelectedCharacter() with id = -1");
			return null;
		}

		ch = Content.getCharacter(this, charId);
		if(null != ch)
		{
			// when not forced, only the currently selected character gets refreshed
			if(!forced && characterId != charId)
				return ch;

			characterId = charId;
			corporationId = ch.getCorporationID();

			Preferences.setCharacter(this, charId);

			setBackgroundImage(getBackgroundImage(ch));
			setTitleText(ch.getName());
			setSubTitleText(ch.getCorporationName());

			Bitmap portrait = getTitleImage(ch);
			if(null == portrait)
				setTitleImage(R.drawable.unknown_pilot);
			else
				setTitleImage(portrait);

			Fragment content = getFragment();
			if(content instanceof CharacterAware)
				((CharacterAware)content).setCharacter(ch);

			MenuButtonFragment mb = (MenuButtonFragment)getSupportFragmentManager().findFragmentById(R.id.fragmentMenuButton);
			if(null != mb)
			{
				mb.setButtonVisible(R.id.corporationMembersButton, false);
				// Skills, assets and market need all of the listed access. Wallet needs either
				// wallet access, and mail needs any mail or notification access. The corporation
				// members button is hidden on every apply.
				mb.setButtonEnabled(R.id.characterSkillsButton, ch.hasAllAccess(CharacterAccess.CharacterSheet));
				mb.setButtonEnabled(R.id.characterAssetsButton, ch.hasAllAccess(CharacterAccess.AssetList));
				mb.setButtonEnabled(R.id.characterMarketButton, ch.hasAllAccess(CharacterAccess.MarketOrders));
				mb.setButtonEnabled(R.id.characterWalletButton, ch.hasAnyAccess(CharacterAccess.WalletTransactions, CharacterAccess.WalletJournal));
				mb.setButtonEnabled(R.id.characterMailButton,
						ch.hasAnyAccess(CharacterAccess.MailMessages, CharacterAccess.MailBodies, CharacterAccess.MailingLists) ||
						ch.hasAnyAccess(CharacterAccess.Notifications, CharacterAccess.NotificationTexts));
			}

			setGallerySelectedItem(ch.getID());
			this.onCharacterSelected(ch);
		}

		return ch;
	}
}
