/*
 * Home-screen widget provider that shows one stored character per widget: its name, its portrait
 * and the skill it is training, with the time left and the finish time. buildView makes a new
 * layout and updateView fills it. updateView reads the character id that CharacterWidgetConfigure
 * keeps for each widget, then loads the character, portrait and training through the content
 * resolver. onUpdate redraws every configured widget with a click intent, and onDeleted drops the
 * prefs of removed widgets. onEnabled and onUpdate start CharacterWidgetService and onDisabled
 * stops it; the service repeats the redraw on its own thread.
 */
package com.cynezo.android.jeeves.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.cynezo.android.evanova.R;
import com.cynezo.android.eve.api.character.EveCharacter;
import com.cynezo.android.eve.api.character.SkillInTraining;
import com.cynezo.android.jeeves.content.ContentHelper;
import com.cynezo.android.jeeves.content.ContentProvider;
import com.cynezo.android.jeeves.content.MediaProvider;
import com.cynezo.android.jeeves.ui.FormatHelper;
import com.cynezo.android.jeeves.ui.FormatHelper.DateTime;
import com.cynezo.android.jeeves.ui.FormatHelper.Duration;

import org.apache.commons.lang.StringUtils;

public class CharacterWidget extends AppWidgetProvider{
	
	private static final String LOG = "Jeeves.Widget";

	/**
	 * Builds a fresh layout and fills it through updateView, which reads the widget's character.
	 */
	static RemoteViews buildView
	(    final Context 			context
	,    final AppWidgetManager manager
	,	 final int      		appWidgetId
	)
	{
		final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_character);
		return updateView(context, manager, appWidgetId, views);
	}
	
	/**
	 * Queries the portrait provider for charId, passing the size as query parameter s. It reads
	 * the first column of the first row as a media URI string and loads that bitmap. An empty
	 * result or a blank string gives null, so the caller falls back to the unknown-pilot drawable.
	 */
	private static Bitmap getPortrait
	(    final ContentResolver resolver
	,    final long charId
	,    final String size
	)
	{
		Bitmap bitmap = null;
		final Uri contentUri = ContentUris.withAppendedId(ContentProvider.PORTRAIT, charId)
				.buildUpon().appendQueryParameter("s", size).build();
		final Cursor cursor = resolver.query(contentUri, null, null, null, null);
		if ( cursor.getCount() == 0 )
		{
			cursor.close();
		}
		else
		{
			cursor.moveToFirst();
			final String uriString = cursor.getString(0);
			// The cursor is closed on both branches before the bitmap is loaded, so it is not held
			// open while the image is read.
			cursor.close();
			if ( StringUtils.isNotBlank(uriString) )
			{
				bitmap = MediaProvider.getBitmap(resolver, Uri.parse(uriString));
			}
		}
		return bitmap;
	}

	/**
	 * Fills the given views in place and returns the same object, so it serves both a new layout
	 * from buildView and a cached one from the service. Every branch sets the name, the portrait,
	 * the training text and the visibility of both time fields, so values left by an earlier pass
	 * are overwritten.
	 */
	static RemoteViews updateView
	(    final Context 			context
	,    final AppWidgetManager manager
	,	 final int      		appWidgetId
	,    final RemoteViews		views
	)
	{
		final long charId = CharacterWidgetConfigure.getCharacterID(context, appWidgetId);
		final ContentResolver resolver = context.getContentResolver();
		// -1 is what getCharacterID returns when no character is stored for the widget; the lookup
		// is then skipped and the unknown-pilot view is shown.
		final EveCharacter character = (( charId == -1 ) ? null : ContentHelper.getCharacter(resolver, Long.toString(charId)));
		if ( character == null )
		{
			views.setTextViewText(R.id.widgetCharacterName, "Unknown Pilot");
			views.setImageViewResource(R.id.widgetCharacterPortrait, R.drawable.unknown_pilot);
			views.setTextViewText(R.id.widgetTrainingText, "");
			views.setViewVisibility(R.id.widgetTrainingTimeText, View.INVISIBLE);
			views.setViewVisibility(R.id.widgetTrainingWhenText, View.INVISIBLE);
		}
		else
		{
			views.setTextViewText(R.id.widgetCharacterName, character.getCharacterName());
			// Requests the portrait at size "72", sent to the provider as the s parameter.
			final Bitmap bitmap = getPortrait(resolver, charId, "72");
			if ( bitmap == null )
			{
				views.setImageViewResource(R.id.widgetCharacterPortrait, R.drawable.unknown_pilot);
			}
			else
			{
				views.setImageViewBitmap(R.id.widgetCharacterPortrait, bitmap);
			}
			final SkillInTraining training = ContentHelper.findLastTraining(resolver, Long.toString(charId));
			if ( training == null )
			{
				views.setTextColor(R.id.widgetTrainingText, Color.GRAY);
				views.setTextViewText(R.id.widgetTrainingText, "Not training.");
				views.setViewVisibility(R.id.widgetTrainingTimeText, View.INVISIBLE);
				views.setViewVisibility(R.id.widgetTrainingWhenText, View.INVISIBLE);
			}
			else
			{
				views.setTextColor(R.id.widgetTrainingText, Color.WHITE);
				views.setTextViewText(R.id.widgetTrainingText, training.getTrainingName()+" "+training.getTrainingLevel());
				final long now = System.currentTimeMillis();
				final long end = training.getTrainingEndTime();
				// An end of -1, or an end already in the past, hides both time fields. For
				// example, end = now - 1000 counts as finished. The time text is still set to gray
				// "Not Training." while hidden.
				if ( end == -1 || end < now )
				{
					views.setViewVisibility(R.id.widgetTrainingTimeText, View.INVISIBLE);
					views.setViewVisibility(R.id.widgetTrainingWhenText, View.INVISIBLE);
					views.setTextColor(R.id.widgetTrainingTimeText, Color.GRAY);
					views.setTextViewText(R.id.widgetTrainingTimeText, "Not Training.");
				}
				else
				{
					// Remaining time, always positive here. For example, an end 90 minutes ahead
					// gives 5,400,000 ms; that value picks the color shared by both fields and is
					// shown as a short duration, with the end instant shown as a medium date-time.
					final long millis = (end - now);
					final int duration_color = FormatHelper.getDurationColor(millis);
					views.setViewVisibility(R.id.widgetTrainingTimeText, View.VISIBLE);
					views.setTextColor(R.id.widgetTrainingTimeText, duration_color);
					views.setTextViewText(R.id.widgetTrainingTimeText, Duration.SHORT(millis));
					views.setViewVisibility(R.id.widgetTrainingWhenText, View.VISIBLE);
					views.setTextColor(R.id.widgetTrainingWhenText, duration_color);
					views.setTextViewText(R.id.widgetTrainingWhenText, DateTime.MEDIUM(end));
				}
			}
		}
		return views;
	}

	/**
	 * Starts the refresh service, then redraws each configured id at once with a fresh layout and
	 * a click intent that opens the character view.
	 */
	@Override
	public void onUpdate(final Context context, final AppWidgetManager manager, final int[] ids)
	{
		final Intent intent = new Intent(context, CharacterWidgetService.class);
		context.startService(intent);
		for ( int appWidgetId : ids )
		{
			final long charId = CharacterWidgetConfigure.getCharacterID(context, appWidgetId);
			// An unconfigured widget is skipped; later ids in this call are still redrawn.
			if ( charId == -1L )
			{
				continue;
			}
			final EveCharacter character = ContentHelper.getCharacter(context.getContentResolver(), Long.toString(charId));
			// A stored character that no longer resolves has its prefs removed and is skipped.
			if ( character == null )
			{
				CharacterWidgetConfigure.deleteCharacterPrefs(context, appWidgetId);
				continue;
			}
			// buildView reads the character again through updateView; the check above only decides
			// whether to draw.
			final RemoteViews views = buildView(context, manager, appWidgetId);
			final PendingIntent pendingIntent = CharacterWidgetConfigure.createPendingIntent(context, appWidgetId, charId);
			views.setOnClickPendingIntent(R.id.widgetCharacterContainer, pendingIntent);
			manager.updateAppWidget(appWidgetId, views);
		}
	}

	/**
	 * After the prefs are removed, getCharacterID returns -1 for these ids, so the service's pass
	 * shows them as unknown.
	 */
	@Override
	public void onDeleted(final Context context, final int[] ids)
	{
		for ( int id : ids )
		{
			CharacterWidgetConfigure.deleteCharacterPrefs(context, id);
		}
	}

	/**
	 * Called when the last instance of this widget is removed, so the refresh service is stopped.
	 */
	@Override
	public void onDisabled(final Context context)
	{
		final Intent intent = new Intent(context, CharacterWidgetService.class);
		context.stopService(intent);
	}

	/**
	 * Called when the first instance is placed; starts the refresh loop.
	 */
	@Override
	public void onEnabled(final Context context)
	{
		final Intent intent = new Intent(context, CharacterWidgetService.class);
		context.startService(intent);
	}
}
