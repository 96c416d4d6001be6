/*
 * Configuration activity that lets the user pick a character for a newly placed widget, shown as a
 * character list in a single-fragment activity. onContentChanged reads the widget id from the
 * launching intent and finishes with a cancelled result if the id is missing. Choosing a character
 * stores its id under a per-widget preferences key, draws the widget once and returns OK with the
 * widget id. The static helpers share that preferences file with CharacterWidget and the service:
 * getCharacterID reads the id, deleteCharacterPrefs removes a widget's keys and
 * createPendingIntent builds the click action.
 */
package com.cynezo.android.jeeves.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.widget.RemoteViews;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Environment;
import com.cynezo.android.jeeves.fragment.CharacterListFragment;
import com.cynezo.android.jeeves.fragment.SingleFragmentActivity;
import com.cynezo.android.jeeves.util.Log;

public final class CharacterWidgetConfigure extends SingleFragmentActivity
{
	/**
	 * All widgets share one preferences file. Each key is one of the suffixes below, then ".",
	 * then the widget id; for example, widget 17 stores its character under ".charId.17".
	 */
	private static final String PREFS = CharacterWidgetConfigure.class.getName()+".prefs";
	private static final String PREF_CHAR_ID        = ".charId";
	private static final String PREF_CHAR_NAME      = ".charName";
	private static final String PREF_CHAR_IMAGE     = ".imageId";
	private static final String PREF_TRAINING_END   = ".trainingEnd";
	private static final String PREF_TRAINING_NAME  = ".trainingName";

	/**
	 * Id of the widget being configured, set in onContentChanged from the launch extras.
	 */
	int               widgetId = 0;

	static PendingIntent createPendingIntent
	(    final Context context
	,    final int     appWidgetId
	,    final long    charId
	)
	{
		try
		{
			final Intent intent = Environment.isLargeScreen(context)
					? new Intent(context, Class.forName("com.cynezo.android.jeeves.activity.large.CharacterViewActivity"))
					: new Intent(context, Class.forName("com.cynezo.android.jeeves.activity.small.CharacterViewActivity"))
					;
			intent.setData(Uri.parse("widget://evanova/").buildUpon()
					.appendPath(String.valueOf(appWidgetId))
					.appendPath(String.valueOf(charId))
					.build())
					;
			intent.putExtra("com.cynezo.android.jeeves.charId", charId);
			return PendingIntent.getActivity(context, appWidgetId, intent, 0);
		}
		catch ( ClassNotFoundException e )
		{
			Log.e("Jeeves", e.getLocalizedMessage(), e);
		}
		return null;
	}

	/**
	 * Removes the per-widget keys in one commit; afterwards getCharacterID returns -1 for this id.
	 */
	static void deleteCharacterPrefs
	(    final Context context
	,    final int     appWidgetId
	)
	{
		final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.remove(PREF_CHAR_ID+"."+appWidgetId);
		editor.remove(PREF_CHAR_NAME+"."+appWidgetId);
		editor.remove(PREF_TRAINING_END+"."+appWidgetId);
		editor.remove(PREF_TRAINING_NAME+"."+appWidgetId);
		editor.commit();
	}

	/**
	 * Returns -1 when nothing is stored, the value every caller treats as unconfigured.
	 */
	static final long getCharacterID(Context context, int appWidgetId)
	{
		final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		return prefs.getLong(PREF_CHAR_ID+"."+appWidgetId, -1L);
	}

	/**
	 * Returns false and does nothing for -1. Otherwise it commits charId before drawing, because
	 * buildView reads the id back from preferences. It then pushes the views with the click intent
	 * and returns true.
	 */
	final boolean setSelectedCharacter(final long charId)
	{
		boolean result = false;
		if ( charId != -1L )
		{
			// store prefs
			final SharedPreferences prefs = this.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(PREF_CHAR_ID+"."+widgetId, charId);
			editor.commit();
			// update desktop window
			final AppWidgetManager manager = AppWidgetManager.getInstance(this);
			final RemoteViews views = CharacterWidget.buildView(this, manager, widgetId);
			final PendingIntent launchIntent = createPendingIntent(this, widgetId, charId);
			views.setOnClickPendingIntent(R.id.widgetCharacterContainer, launchIntent);
			manager.updateAppWidget(widgetId, views);
			result = true;
		}
		return result;
	}

	@Override
	protected final CharacterListFragment createFragment(final Bundle savedInstanceState)
	{
		final CharacterListFragment fragment = new CharacterListFragment();
		fragment.setCharacterListener(new CharacterListFragment.CharacterListener()
		{
			@Override
			public final void onTitleSelected()
			{
				// no-op
			}
			
			@Override
			public final void onCorporationSelected(long cid)
			{
				// no-op
			}
			
			@Override
			public final void onCharacterSelected(final long charId)
			{
				// Posting defers the store, the redraw and finish until the list's callback has
				// returned.
				new Handler().post(new Runnable()
				{
					@Override
					public void run()
					{
						setSelectedCharacter(charId);
						final Intent intent = new Intent();
						intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
						// RESULT_OK with EXTRA_APPWIDGET_ID tells the widget host that
						// configuration succeeded, so the widget is kept.
						setResult(RESULT_OK, intent);
						finish();
					}
				});
			}
		});
		return fragment;
	}

	@Override
	protected final void onContentChanged(final Fragment fragment)
	{
		// Casts to the list fragment and delegates to the overload below.
		onContentChanged((CharacterListFragment)fragment);
	}

	protected final void onContentChanged(final CharacterListFragment fragment)
	{
		super.onContentChanged(fragment);
		// The result defaults to cancelled, so leaving without a choice makes the host discard the
		// widget.
		setResult(RESULT_CANCELED);
		final Bundle extras = getIntent().getExtras();
		if ( extras != null )
		{
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		// INVALID_APPWIDGET_ID is 0, the field's initial value, so a launch without extras also
		// finishes here.
		if ( widgetId == AppWidgetManager.INVALID_APPWIDGET_ID )
		{
			finish();
		}
	}
}
