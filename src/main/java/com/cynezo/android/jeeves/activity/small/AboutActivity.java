/*
 * Hosts one AboutFragment that shows a bundled help page chosen by name, and offers the settings
 * screen from its menu. In onStart the page name is taken from the intent's EXTRA_HELP extra when
 * present, otherwise the value held in the page field is used. loadPage normalizes that name and
 * hands it to the fragment. When launched with EXTRA_FIRST set to true, Back opens
 * DashboardActivity and finishes this activity.
 */
package com.cynezo.android.jeeves.activity.small;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.activity.PreferencesActivity;
import com.cynezo.android.jeeves.fragment.AboutFragment;
import com.cynezo.android.jeeves.fragment.SingleFragmentActivity;
import com.cynezo.android.jeeves.fragment.TitleFragmentHelper;

import org.apache.commons.lang.StringUtils;

public final class AboutActivity extends SingleFragmentActivity
{
	public static final String EXTRA_HELP = AboutActivity.class.getName() +".helpPage";
	public static final String EXTRA_FIRST = AboutActivity.class.getName() + ".first";

	/**
	 * Current page name; saved and restored under EXTRA_HELP, and intro.html until something
	 * replaces it.
	 */
	private String page = "intro.html";

	/**
	 * Normalizes page and loads it. A null, empty or whitespace-only name falls back to
	 * intro.html, the name is trimmed and .html is appended when missing, so "faq" becomes
	 * "faq.html" and " intro.html " becomes "intro.html".
	 */
	private void loadPage()
	{
		if(StringUtils.isBlank(page))
			page = "intro.html";

		String fileName = page.trim();
		if(!fileName.endsWith(".html"))
			fileName += ".html";

		AboutFragment frag = (AboutFragment)getFragment();
		frag.loadHelp(fileName);
		// The fragment is attached by now; in onContentChanged it was not, so the title is set here.
		TitleFragmentHelper.setTitle(frag);
	}

	@Override
	protected final AboutFragment createFragment(Bundle args)
	{
		AboutFragment ret = new AboutFragment();
		ret.setArguments(args);
		return ret;
	}

	@Override
	public final void onBackPressed()
	{
		// With EXTRA_FIRST true, Back starts DashboardActivity and finishes this activity instead
		// of taking the default Back action.
		if(getIntent().getBooleanExtra(EXTRA_FIRST, false))
		{
			Intent intent = new Intent(this, DashboardActivity.class);
			startActivity(intent);
			finish();
		}
		else
			super.onBackPressed();
	}

	@Override
	protected final void onContentChanged(Fragment fragment)
	{
		onContentChanged((AboutFragment)fragment);
	}

	protected final void onContentChanged(AboutFragment fragment)
	{
		super.onContentChanged(fragment);

		TitleFragmentHelper.setTitle(fragment);
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.about, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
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
	protected final void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// Only a non-blank saved name replaces page, so a blank saved entry keeps the current
		// value.
		String on = savedInstanceState.getString(EXTRA_HELP);
		if(StringUtils.isNotBlank(on))
			page = on;

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected final void onResume()
	{
		super.onResume();
	}

	@Override
	protected final void onSaveInstanceState(Bundle outState)
	{
		outState.putString(EXTRA_HELP, page);
		super.onSaveInstanceState(outState);
	}


	@Override
	protected final void onStart() {
		super.onStart();

		// An intent extra overrides the field on every start; if the extra holds null, loadPage's
		// blank check turns it into intro.html.
		if(getIntent().hasExtra(EXTRA_HELP))
			page = getIntent().getStringExtra(EXTRA_HELP);
		loadPage();
	}

}
