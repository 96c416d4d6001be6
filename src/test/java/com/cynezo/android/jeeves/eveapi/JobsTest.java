/*
 * Robolectric tests of the app's background jobs: the pilot widget and its refresher, training and
 * mail notifications, the mail polling alarm, and demo mode. Each one is triggered the way the
 * system or the user would trigger it. Before each test the key is imported and the alarm and
 * notification services are captured. Tests find alarms by the action of their pending intent
 * through alarm(). shown() ignores ongoing notifications. opensThePilot() replays a notification's
 * tap through LaunchActivity.
 */
package com.cynezo.android.jeeves.eveapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynezo.android.eve.api.character.SkillInTraining;
import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.Preferences;
import com.cynezo.android.jeeves.activity.CharacterPreferencesActivity;
import com.cynezo.android.jeeves.activity.LaunchActivity;
import com.cynezo.android.jeeves.activity.small.CharacterViewActivity;
import com.cynezo.android.jeeves.activity.small.StandInScreens;
import com.cynezo.android.jeeves.content.ContentHelper;
import com.cynezo.android.jeeves.content.ContentProvider;
import com.cynezo.android.jeeves.widget.CharacterWidget;
import com.cynezo.android.jeeves.widget.CharacterWidgetConfigure;
import com.cynezo.android.jeeves.widget.CharacterWidgetService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TimeZone;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Widget, notifications, mail polling and demo mode, each started as the system or the user starts it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest extends StandInScreens {
	/**
	 * Both pilots of the imported key: PILOT is Aria and PILOT2 is Bren.
	 */
	static final long PILOT = ARIA, PILOT2 = BREN;

	/**
	 * These fields are assigned again before every test.
	 */
	Application app;
	Activity host;
	ShadowAlarmManager alarms;
	NotificationManager notifications;

	@Before
	public void imported() throws Exception {
		app = RuntimeEnvironment.getApplication();
		host = importKey();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * An overload of the inherited text(Activity) that reads a single TextView, by id, from a
	 * widget's view.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void widgetShowsThePilotRefreshesAndOpensIt() throws Exception {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Two widgets are created; only the second one is configured.
		int[] ids = widgets.createWidgets(CharacterWidget.class, R.layout.widget_character, 2);
		// the home screen asks for the second widget's pilot
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[1]);
		CharacterWidgetConfigure picker = Robolectric.buildActivity(CharacterWidgetConfigure.class, configure).setup().get();
		ListView list = null;
		// Polls up to 500 times, 20 ms apart, looking the list up again each time until it has
		// rows.
		for (int n = 0; n < 500 && (list == null || list.getCount() == 0); n++) {
			Thread.sleep(20);
			idle();
			list = (ListView) picker.findViewById(R.id.characterListView);
		}
		// Row 0 is the pilot that the widget's later assertions expect, Aria.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		idle();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The result returns the configured widget's id, which the home screen needs to add the
		// widget.
		assertEquals(ids[1], shadowOf(picker).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

		View widget = widgets.getViewFor(ids[1]);
		assertEquals("Aria Tenvar", text(widget, R.id.widgetCharacterName));
		assertEquals("Afterburner 3", text(widget, R.id.widgetTrainingText));
		// the pilot's portrait, not the placeholder drawable
		assertEquals(-1, shadowOf(((ImageView) widget.findViewById(R.id.widgetCharacterPortrait)).getDrawable()).getCreatedFromResId());
		// The line showing when training ends is visible while a skill is training.
		assertEquals(View.VISIBLE, widget.findViewById(R.id.widgetTrainingWhenText).getVisibility());

		// the queue runs out; the first, unconfigured widget does not keep the system's update from the second
		ContentHelper.updateTraining(host.getContentResolver(), "" + PILOT, Collections.emptyList(), 0, 0);
		// The broadcast carries both ids, including the unconfigured first widget.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, CharacterWidget.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
		idle();
		assertEquals("Not training.", text(widgets.getViewFor(ids[1]), R.id.widgetTrainingText));

		// the refresher started with the widgets redraws them
		ContentValues v = new ContentValues();
		v.put("char_name", "Aria T.");
		host.getContentResolver().update(ContentUris.withAppendedId(ContentProvider.CHARACTER, PILOT), v, null, null);
		// Renaming the pilot started the widget refresher service, which is taken here.
		Intent refresh = shadowOf(app).getNextStartedService();
		assertEquals(CharacterWidgetService.class.getName(), refresh.getComponent().getClassName());
		// The service is run with flags 0 and start id 1.
		Robolectric.buildService(CharacterWidgetService.class, refresh).create().startCommand(0, 1);
		// Polls up to 500 times, 20 ms apart, for the renamed pilot to appear on the widget.
		for (int n = 0; n < 500 && !"Aria T.".equals(text(widgets.getViewFor(ids[1]), R.id.widgetCharacterName)); n++)
			Thread.sleep(20);
		assertEquals("Aria T.", text(widgets.getViewFor(ids[1]), R.id.widgetCharacterName));

		widgets.getViewFor(ids[1]).findViewById(R.id.widgetCharacterContainer).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(CharacterViewActivity.class.getName(), open.getComponent().getClassName());
		// The extra is read by its literal key, so the widget's intent must use that exact name.
		assertEquals(PILOT, open.getLongExtra("com.cynezo.android.jeeves.charId", 0));
	}

	/** The notification's tap, as the status bar sends it, through LaunchActivity to the pilot's screen. */
	void opensThePilot(Notification n, long pilot) {
		// The intent saved inside the notification's PendingIntent, as the status bar would send
		// it.
		Intent launch = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
		Activity launcher = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
		Intent open = shadowOf(launcher).getNextStartedActivity();
		assertEquals(CharacterViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(pilot, open.getLongExtra(LaunchActivity.EXTRA_CHAR_ID, 0));
		// LaunchActivity forwards to the pilot's screen and then finishes.
		assertTrue(launcher.isFinishing());
	}

	/** The notifications shown, less the ongoing busy one that other tests' updates may leave up. */
	List<Notification> shown() {
		List<Notification> shown = new ArrayList<Notification>();
		// Notifications with FLAG_ONGOING_EVENT set are skipped.
		for (Notification n : shadowOf(notifications).getAllNotifications())
			if ((n.flags & Notification.FLAG_ONGOING_EVENT) == 0)
				shown.add(n);
		return shown;
	}

	/**
	 * Returns the first scheduled alarm whose pending intent has this action, or null if there is
	 * none.
	 */
	ScheduledAlarm alarm(String action) {
		for (ScheduledAlarm a : alarms.getScheduledAlarms())
			if (action.equals(shadowOf(a.operation).getSavedIntent().getAction()))
				return a;
		return null;
	}

	@Test
	public void trainingNotificationWhenTheQueueEndsWithinADay() throws Exception {
		// the pilot's update arms the alarm 24 h before the queue's end, 3 1/2 days ahead; nothing shown yet
		Content.reloadCharacter(host, PILOT);
		StartedUpdates.run();
		ScheduledAlarm training = alarm(NotificationReceiver.ACTION_UPDATE_CHARACTER);
		long end = ContentHelper.findLastTraining(host.getContentResolver(), "" + PILOT).getTrainingEndTime();
		// For example, a queue ending 3.5 days ahead arms the alarm at 2.5 days ahead, 24 ×
		// 3,600,000 ms before the end.
		assertEquals(end - 24 * 3600000L, training.triggerAtTime);
		assertTrue(shown().isEmpty());

		// by the time the alarm goes off the queue ends in two hours
		SkillInTraining last = new SkillInTraining();
		last.setTrainingID(3450);
		last.setTrainingLevel(3);
		// The current time minus the default time zone's offset; the queue's times are set
		// relative to this value.
		long now = System.currentTimeMillis() - TimeZone.getDefault().getOffset(System.currentTimeMillis());
		last.setTrainingStartTime(now - 3600000L);
		// The stored queue started an hour ago and ends two hours from now, inside the one-day
		// window.
		last.setTrainingEndTime(now + 2 * 3600000L);
		ContentHelper.updateTraining(host.getContentResolver(), "" + PILOT, Collections.singletonList(last), 0, 0);
		alarms.fireAlarm(training);
		idle();
		Notification n = shown().get(0);
		assertEquals("Aria Tenvar - Training Queue.", shadowOf(n).getContentTitle());
		assertTrue(shadowOf(n).getContentText().toString().startsWith("Training queue completes in "));
		opensThePilot(n, PILOT);

		// the pilot's own setting turns it off
		notifications.cancelAll();
		Preferences.getPreferences(app).edit().putBoolean("jeeves.preferences.notifications." + PILOT, false).commit();
		// The same pending intent is sent again by hand, so only the per-pilot setting differs
		// from the run above.
		training.operation.send();
		idle();
		assertTrue(shown().isEmpty());
	}

	@Test
	public void newMailNotificationAfterTheMailUpdate() throws Exception {
		// Bren's notifications are off, so his mail update must show nothing.
		Preferences.getPreferences(app).edit().putBoolean("jeeves.preferences.notifications." + PILOT2, false).commit();
		Content.reloadCharacterMail(host, PILOT2);
		StartedUpdates.run();
		assertTrue(shown().isEmpty());

		Content.reloadCharacterMail(host, PILOT);
		StartedUpdates.run();
		Notification n = shown().get(0);
		assertEquals("Aria Tenvar - Evanova.", shadowOf(n).getContentTitle());
		opensThePilot(n, PILOT);
	}

	@Test
	public void mailIntervalPollsThePilotsMail() {
		// the pilot's settings, opened from the pilot screen's menu
		Intent open = new Intent(app, CharacterViewActivity.class).putExtra(LaunchActivity.EXTRA_CHAR_ID, PILOT);
		Activity pilot = Robolectric.buildActivity(CharacterViewActivity.class, open).setup().get();
		shadowOf(pilot).clickMenuItem(R.id.menu_settings);
		Intent settings = shadowOf(pilot).getNextStartedActivity();
		CharacterPreferencesActivity screen = Robolectric.buildActivity(CharacterPreferencesActivity.class, settings).setup().get();
		// Each pilot has its own mail interval preference, keyed by the pilot id.
		ListPreference interval = (ListPreference) screen.findPreference("jeeves.preferences.mail." + PILOT);
		interval.setValue("1");
		idle();
		ScheduledAlarm mail = alarm(NotificationReceiver.ACTION_UPDATE_MAIL);
		// The value "1" yields a repeating alarm of 30 × 60,000 = 1,800,000 ms.
		assertEquals(30 * 60000L, mail.interval);
		// Setting the interval also starts a mail update for the pilot right away.
		assertMailUpdateStarted();
		alarms.fireAlarm(mail);
		idle();
		assertMailUpdateStarted();
		// After firing, the alarm is still scheduled, because it repeats.
		assertNotNull(alarm(NotificationReceiver.ACTION_UPDATE_MAIL));

		// The value "0" removes the alarm.
		interval.setValue("0");
		idle();
		assertNull(alarm(NotificationReceiver.ACTION_UPDATE_MAIL));
	}

	void assertMailUpdateStarted() {
		// Consumes the oldest started service intent, so each call checks the next update.
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(EveAPIService.ACTION_UPDATE_MAIL, update.getAction());
		assertEquals(PILOT, update.getLongExtra(EveAPIService.EXTRA_CHARACTER_ID, 0));
	}

	@Test
	public void demoModeFromTheNextStartMasksNamesAndBalances() {
		Preferences.getPreferences(app).edit().putBoolean(Preferences.KEY_DEMO, true).commit();
		// Demo mode applies from the next start, so the application is terminated and created
		// again before the pilot screen is built.
		app.onTerminate();
		app.onCreate();
		idle();
		Intent open = new Intent(app, CharacterViewActivity.class).putExtra(LaunchActivity.EXTRA_CHAR_ID, PILOT);
		Activity screen = Robolectric.buildActivity(CharacterViewActivity.class, open).setup().get();
		idle();
		String shown = text(screen);
		assertFalse(shown, shown.contains("Aria Tenvar"));
		assertFalse(shown, shown.contains("1,167,037"));
		// The screen shows the name that Content returns, so the masking happens inside Content.
		assertTrue(shown, shown.contains(Content.getCharacter(host, PILOT).getName()));
		// An unknown id, 12345, comes back as its own digits.
		assertEquals("12345", Content.getCharacterName(host, 12345));
		// an asset container's location, beyond the int range, is masked too
		assertNotNull(Content.getLocationName(host, 1000000000001L));
	}
}
