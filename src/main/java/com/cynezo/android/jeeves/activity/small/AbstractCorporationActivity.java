/*
 * Base for single-fragment screens showing one selected corporation. It fills the header with
 * logo, name, ticker, member count and alliance, and forwards the corporation to a
 * CorporationAware fragment. The held JeevesCorporation is the only state. onRestoreInstanceState
 * and onResume resolve it through a chain of saved id, intent extra, preferences and first stored
 * corporation, and each applied selection is written back to preferences. Gallery picks take the
 * same setSelectedCorporation path.
 */
package com.cynezo.android.jeeves.activity.small;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.Content.LogoSize;
import com.cynezo.android.jeeves.Preferences;
import com.cynezo.android.jeeves.activity.PreferencesActivity;
import com.cynezo.android.jeeves.content.JeevesCorporation;
import com.cynezo.android.jeeves.fragment.CorporationAware;
import com.cynezo.android.jeeves.fragment.MenuButtonFragment;
import com.cynezo.android.jeeves.fragment.SingleFragmentActivity;
import com.cynezo.android.jeeves.util.Log;

import org.apache.commons.lang.StringUtils;

abstract class AbstractCorporationActivity<F extends Fragment> extends SingleFragmentActivity<F>
{
	public static final String EXTRA_CORP_ID = "corpID";

	/**
	 * Null until a corporation is applied; getCorporationId reports -1 then.
	 */
	private JeevesCorporation corporation = null;

	@Override
	protected abstract F createFragment(Bundle savedInstanceState);

	/**
	 * Override point; the default is the 256-pixel corporation logo.
	 */
	protected Bitmap getBackgroundImage(JeevesCorporation corp)
	{
		return Content.getCorporationLogo(this, corp.getID(), LogoSize.Logo256);
	}

	public final JeevesCorporation getCorporation()
	{
		return corporation;
	}

	protected final long getCorporationId()
	{
		return corporation == null ? -1 : corporation.getID();
	}

	protected void onCorporationSelected(JeevesCorporation corp)
	{
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Hides the character-only skills and mail buttons and shows the corporation members
		// button.
		setButtonMenuVisible(R.id.characterSkillsButton, false);
		setButtonMenuVisible(R.id.characterMailButton, false);
		setButtonMenuVisible(R.id.corporationMembersButton, true);
	}

	@Override
	protected void onGalleryItemSelected(long id)
	{
		setSelectedCorporation(id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId()) {
			case R.id.menu_settings:
				Intent intent = new Intent(this, PreferencesActivity.class);
				startActivity(intent);
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// The corporation is chosen from the id this class saved first, then the intent extra,
		// then preferences, then the first stored corporation.
		long id = savedInstanceState.getLong(EXTRA_CORP_ID, getIntent().getLongExtra(EXTRA_CORP_ID, -1));
		if(-1 == id)
			id = Preferences.getCorporation(this);
		if(id == -1)
			id = Content.getFirstCorporation(this);

		if(id != -1)
		{
			JeevesCorporation c = Content.getCorporation(this, id);
			if(null != c)
				setSelectedCorporation(c);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// If the id is still -1 after the preference, the first stored corporation is tried. If
		// that is also -1, setSelectedCorporation logs it and returns null.
		long id = null == corporation ? getIntent().getLongExtra(EXTRA_CORP_ID, -1) : corporation.getID();
		if(-1 == id)
			id = Preferences.getCorporation(this);

		// Runs on every resume, so the header is rebuilt each time; the fallback chain applies
		// only until a corporation is selected, which then stays selected.
		setSelectedCorporation(id == -1 ? Content.getFirstCorporation(this) : id);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Clears the key when nothing is selected, so restore falls back to the intent extra.
		if(null == corporation)
			outState.remove(EXTRA_CORP_ID);
		else
			outState.putLong(EXTRA_CORP_ID, corporation.getID());

		super.onSaveInstanceState(outState);
	}

	/**
	 * Resolves corpID to a stored corporation and applies it. Returns null for -1 or an unknown
	 * id, leaving the current selection unchanged.
	 */
	protected JeevesCorporation setSelectedCorporation(long corpID)
	{
		JeevesCorporation corp;

		if(-1 == corpID)
		{
			Log.d("Jeeves", "setSelectedCorporation() with id = -1");
			corp = null;
		}
		else
		{
			corp = Content.getCorporation(this, corpID);
			if(null == corp)
				corp = null;
			else
				corp = setSelectedCorporation(corp);
		}

		return corp;
	}

	/**
	 * Applies corp as the selection and saves its id in preferences. It sets the background, a
	 * title of name and ticker such as "Name (TICK)", a member-count subtitle, the logo, and the
	 * alliance as description (empty when blank). It then informs a CorporationAware fragment,
	 * calls setButtonEnabled(false) on the menu fragment, highlights the gallery item and calls
	 * onCorporationSelected. A null corp only logs a warning and returns null.
	 */
	protected JeevesCorporation setSelectedCorporation(JeevesCorporation corp)
	{
		if(null == corp)
		{
			if(Log.w("Jeeves"))
				Log.w("Jeeves", "setSelectedCorporation(): null corporation");
		}
		else
		{
			corporation = corp;
			Preferences.setCorporation(this, corp.getID());

			setBackgroundImage(getBackgroundImage(corp));
			setTitleText(corp.getName() +" (" +corp.getTicker() +")");
			setSubTitleText(corp.getMemberCount() +" Member(s).");
			setTitleImage(corp.getLogo());

			String alName = corp.getAllianceName();
			if(StringUtils.isBlank(alName))
				setDescriptionText("");
			else
				setDescriptionText(alName);

			Fragment content = getFragment();
			if(content instanceof CorporationAware)
				((CorporationAware)content).setCorporation(corp);

			MenuButtonFragment mb = (MenuButtonFragment)getSupportFragmentManager()
					.findFragmentById(R.id.fragmentMenuButton);
			if(null != mb)
			{
				mb.setButtonEnabled(false);
			}

			setGallerySelectedItem(corp.getID());
			onCorporationSelected(corp);
		}

		return corp;
	}
}
