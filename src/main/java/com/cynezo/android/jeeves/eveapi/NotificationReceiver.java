/*
 * Handles the mail and training alarm broadcasts built by NotificationHelper. onReceive takes the
 * character id from the intent's data URI or, when there is no data, runs the handler for every
 * stored character. The mail handler re-arms a repeating alarm and starts a mail update in
 * EveAPIServiceImpl; the training handler shows a notification near the queue's end and schedules
 * the next check. Both cancel the character's alarm when it no longer applies.
 */
package com.cynezo.android.jeeves.eveapi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import com.cynezo.android.eve.api.character.EveCharacter;
import com.cynezo.android.eve.api.character.SkillInTraining;
import com.cynezo.android.jeeves.Preferences;
import com.cynezo.android.jeeves.content.ContentHelper;
import com.cynezo.android.jeeves.util.Log;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public final class NotificationReceiver extends BroadcastReceiver {
	public static final String ACTION_UPDATE_CHARACTER = "com.cynezo.android.jeeves.alarm.training";
	public static final String ACTION_UPDATE_MAIL = "com.cynezo.android.jeeves.alarm.mail";

	private static final String LOG = "Jeeves.Alarm";

	/**
	 * A null delay means mail checks are off, so the alarm is cancelled; the PendingIntent is
	 * rebuilt from the stored id so it matches the one the alarm was set with.
	 */
	private static final void onMailAlarm(AlarmManager am, Context cxt, String charId) {
		ContentResolver cr = cxt.getContentResolver();
		EveCharacter ch = ContentHelper.getCharacter(cr, charId);
		if (ch == null) {
			// character no longer stored: drop its mail alarm
			am.cancel(NotificationHelper.createMailAlarmIntent(cxt, charId));
			return;
		}
		PendingIntent pi = NotificationHelper.createMailAlarmIntent(cxt, Long.toString(ch.getCharacterID()));
		Long delay = NotificationHelper.getMailAlarmDelay(cxt, Long.toString(ch.getCharacterID()));
		if (delay == null) am.cancel(pi);
		else {
			// Re-armed one interval ahead on each call, then the pilot's mail update is started.
			am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + delay, delay, pi);
			cxt.startService(new Intent(cxt, EveAPIServiceImpl.class).setAction(EveAPIService.ACTION_UPDATE_MAIL).putExtra(EveAPIService.EXTRA_CHARACTER_ID, ch.getCharacterID()));
		}
	}

	private static final void onTrainingAlarm(AlarmManager am, Context cxt, String charId) {
		// The alarm is cancelled when the character is not stored, its notification option is off,
		// or no training is found.
		PendingIntent pi = NotificationHelper.createTrainingAlarmIntent(cxt, charId);
		ContentResolver cr = cxt.getContentResolver();
		EveCharacter ch = ContentHelper.getCharacter(cr, charId);
		if (ch == null) {
			am.cancel(pi);
		} else if (!Preferences.getNotificationOption(cxt, charId)) {
			am.cancel(pi);
		} else {
			SkillInTraining sit = ContentHelper.findLastTraining(cr, charId);
			if (sit == null) {
				am.cancel(pi);
			} else {
				long delay = sit.getTrainingEndTime() - System.currentTimeMillis();
				// Shown once under a day remains, also after the end when delay is negative;
				// scheduling runs only while the end is ahead. E.g. with 30 hours left the 3, 12
				// and 24 hour marks fall 27, 18 and 6 hours ahead and the 6-hour one stays; with
				// 10 hours left only the 3-hour mark, 7 hours ahead, is set.
				if (delay < 24 * 60 * 60 * 1000) NotificationHelper.showTrainingNotification(cxt, charId, sit);
				if (delay >= 0) {
					// All three calls use the same PendingIntent, so each set replaces the
					// previous one; set latest first, the earliest one whose time has not passed
					// is the one that stays, and its firing arms the next.
					scheduleTrainingAlarm(am, pi, sit, sit.getTrainingEndTime() - 3L * 60 * 60 * 1000);
					scheduleTrainingAlarm(am, pi, sit, sit.getTrainingEndTime() - 12L * 60 * 60 * 1000);
					scheduleTrainingAlarm(am, pi, sit, sit.getTrainingEndTime() - 24L * 60 * 60 * 1000);
				}
			}
		}
	}

	/**
	 * Sets a one-shot RTC alarm at when, but no sooner than a minute from now; returns false and
	 * sets nothing if when has passed.
	 */
	private static boolean scheduleTrainingAlarm(AlarmManager am, PendingIntent pi, SkillInTraining sit, long when) {
		long now = System.currentTimeMillis();
		boolean update = false;
		if (when < now) {
			// alarm time already passed: nothing scheduled
		} else {
			am.set(AlarmManager.RTC, Math.max(now + 60L * 1000L, when), pi);
			update = true;
		}
		return update;
	}

	@Override
	public final void onReceive(Context cxt, Intent intent) {
		AlarmManager am = (AlarmManager) cxt.getSystemService(Context.ALARM_SERVICE);
		if (am == null) {
			if (Log.w(LOG)) Log.w(LOG, "No Alarm Service available.");
		} else {
			// Alarms from NotificationHelper carry a character URI; an intent without data stands
			// for all stored characters.
			if (intent.getData() == null) {
				ContentResolver cr = cxt.getContentResolver();
				List<Long> charIds = ContentHelper.getCharacters(cr);
				if (ACTION_UPDATE_MAIL.equals(intent.getAction())) {
					for (long charId : charIds) {
						onMailAlarm(am, cxt, Long.toString(charId));
					}
				} else if (ACTION_UPDATE_CHARACTER.equals(intent.getAction())) {
					for (long charId : charIds) {
						onTrainingAlarm(am, cxt, Long.toString(charId));
					}
				}
			} else {
				// The second path segment is read as the character id.
				String charId = intent.getData().getPathSegments().get(1);
				if (StringUtils.isBlank(charId)) {
					if (Log.w(LOG)) Log.w(LOG, "onReceived(): no charId in intent");
				} else if (ACTION_UPDATE_MAIL.equals(intent.getAction())) {
					onMailAlarm(am, cxt, charId);
				} else if (ACTION_UPDATE_CHARACTER.equals(intent.getAction())) {
					onTrainingAlarm(am, cxt, charId);
				}
			}
		}
	}
}
