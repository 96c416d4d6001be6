/*
 * Background service that redraws every placed character widget about every two minutes. Each
 * start command launches a worker thread unless one is already running, guarded by lock and the
 * running flag. The worker refreshes each widget, drops cached views for widgets that are gone,
 * and schedules the next start with an RTC alarm. Views are cached per widget id, so later passes
 * update them in place through CharacterWidget.updateView.
 */
package com.cynezo.android.jeeves.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.cynezo.android.evanova.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CharacterWidgetService extends Service implements Runnable{
	
	private static final String LOG = "Jeeves.Widget";

	/**
	 * Makes the check-and-set of running atomic, so overlapping start commands launch at most one
	 * worker while running is true.
	 */
	private Object     lock      = new Object();
	/**
	 * Volatile so the worker sees onDestroy clearing it; run checks it before each widget.
	 */
	private volatile boolean running = false;
	
	/**
	 * RemoteViews cached by Integer widget id; filled and pruned by run, emptied in onDestroy.
	 */
	public Map         views     = new HashMap();

	private void handleCommand(Intent intent)
	{
		synchronized (lock)
		{
			if ( ! running )
			{
				running = true;
				new Thread(this).start();
			}
		}
	}

	@Override
	public final IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public synchronized void onDestroy()
	{
		if ( running )
		{
			running = false;
		}
		views.clear();
		super.onDestroy();
	}

	@Override
	public final void onStart(Intent intent, int startId)
	{
		handleCommand(intent);
	}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId)
	{
		handleCommand(intent);
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void run()
	{
		if ( running )
		{
			final AppWidgetManager manager = AppWidgetManager.getInstance(this);
			// Starts as every cached id; each id still placed is removed in the loop, so what is
			// left belongs to removed widgets and is evicted.
			final List remaining = new ArrayList(views.size());
			remaining.addAll(views.keySet());
			final ComponentName component = new ComponentName(this, CharacterWidget.class);
			for ( int appWidgetId : manager.getAppWidgetIds(component) )
			{
				final Integer wid = Integer.valueOf(appWidgetId);
				// Stopping mid-pass returns without evicting or scheduling the next alarm.
				if ( ! running )
				{
					remaining.clear();
					return;
				}
				remaining.remove(wid);
				RemoteViews views = (RemoteViews)this.views.get(wid);
				// A widget without cached views gets a fresh layout with its click intent, kept for
				// the next pass.
				if ( views == null )
				{
					views = CharacterWidget.buildView(this, manager, appWidgetId);
					views.setOnClickPendingIntent(R.id.widgetCharacterContainer, CharacterWidgetConfigure.createPendingIntent(this, appWidgetId, CharacterWidgetConfigure.getCharacterID(this, appWidgetId)));
					this.views.put(wid, views);
				}
				else
				{
					views = CharacterWidget.updateView(this, manager, wid.intValue(), views);
				}
				if ( views != null )
				{
					manager.updateAppWidget(appWidgetId, views);
				}
			}
			if ( remaining.size() > 0 )
			{
				for ( Object key : remaining )
				{
					views.remove(key);
				}
			}
			// Cleared before scheduling, so the alarm's start command can launch a new worker.
			running = false;
			remaining.clear();
			final Intent intent = new Intent(ACTION_UPDATE);
			intent.setClass(this, CharacterWidgetService.class);
			// The same intent with request code 0 yields the same PendingIntent, so each pass
			// replaces the pending alarm instead of adding another.
			final PendingIntent operation = PendingIntent.getService(this, 0, intent, 0);
			// 2 * 60 * 1000 = 120,000 ms after now; an RTC alarm does not wake the device and
			// fires once it is awake.
			long triggerTimeMillis = System.currentTimeMillis() + 2 * 60 * 1000; // 2 minutes
			final AlarmManager alarms = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			alarms.set(AlarmManager.RTC, triggerTimeMillis, operation);
		}
	}

	private static final String ACTION_UPDATE = CharacterWidgetService.class.getName()+".update";
}
