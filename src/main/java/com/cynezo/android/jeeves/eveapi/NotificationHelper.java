/*
 * Builds and posts the status-bar notifications for background API work, new mail and
 * training-queue progress, and builds the broadcast PendingIntents that alarms use to wake
 * NotificationReceiver. The show methods look up the stored character through ContentHelper and
 * post under a fixed id, so a new mail or training notification replaces the previous one whatever
 * the character. setBusyOn and setBusyOff share a static counter, so the busy notification stays
 * up until each setBusyOn has been matched by a setBusyOff.
 */
package com.cynezo.android.jeeves.eveapi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cynezo.android.evanova.R;
import com.cynezo.android.eve.api.character.EveCharacter;
import com.cynezo.android.eve.api.character.SkillInTraining;
import com.cynezo.android.jeeves.Preferences;
import com.cynezo.android.jeeves.activity.LaunchActivity;
import com.cynezo.android.jeeves.content.ContentHelper;
import com.cynezo.android.jeeves.content.ContentProvider;
import com.cynezo.android.jeeves.ui.FormatHelper;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

final class NotificationHelper {
	/**
	 * Action strings for the alarm broadcasts; NotificationReceiver's ACTION_UPDATE_MAIL and
	 * ACTION_UPDATE_CHARACTER hold the same text, so alarms built here reach its mail and training
	 * handlers.
	 */
	public static final String ALARM_MAIL = "com.cynezo.android.jeeves.alarm.mail";
	public static final String ALARM_TRAINING = "com.cynezo.android.jeeves.alarm.training";

	private static final String LOG = "Jeeves.Content";
	/**
	 * Fixed ids for NotificationManager.notify and cancel; posting again under the same id updates
	 * the shown notification instead of adding another.
	 */
	private static final int BUSY_ID = 1296672359;
	private static final int MAIL_ID = 1195613160;
	private static final int TRAINING_ID = 1195613161;
	/**
	 * Number of setBusyOn calls not yet matched by setBusyOff; only the two synchronized methods
	 * touch it, and both lock the class.
	 */
	private static int busyCount = 0;

	private static final Notification createBusyNotification(Context cxt, String message, int bc) {
		// Tapping the busy notification starts EveAPIServiceImpl; the fixed request code with
		// FLAG_UPDATE_CURRENT means repeated calls reuse one PendingIntent.
		Intent it = new Intent(cxt, EveAPIServiceImpl.class);
		PendingIntent pi = PendingIntent.getService(cxt, BUSY_ID, it, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification n = new Notification(R.drawable.icon02_16_32_disabled, null, System.currentTimeMillis());
		// A null or blank message falls back to the default text.
		if (StringUtils.isBlank(message)) {
			message = "Reloading memory cells. Please be patient.";
		}
		n.setLatestEventInfo(cxt, "Evanova", message, pi);

		n.flags &= Notification.FLAG_SHOW_LIGHTS;
		// NO_CLEAR and ONGOING keep the user from dismissing it; it stays until cancelled by id,
		// as setBusyOff does.
		n.flags |= Notification.FLAG_NO_CLEAR;
		n.flags |= Notification.FLAG_ONGOING_EVENT;
		n.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		return n;
	}

	/**
	 * Broadcast for one character's mail alarm; charId must parse as a long or
	 * NumberFormatException is thrown. Request code 0 is shared, but Intent data takes part in
	 * PendingIntent matching, so each character gets its own alarm, and repeated calls for one
	 * character match the same one, which lets AlarmManager.cancel find it.
	 */
	public static final PendingIntent createMailAlarmIntent(Context cxt, String charId) {
		Intent intent = new Intent(cxt, NotificationReceiver.class);
		intent.setAction(ALARM_MAIL);
		intent.setData(ContentUris.withAppendedId(ContentProvider.MAILBOX, Long.parseLong(charId)));
		return PendingIntent.getBroadcast(cxt, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private static final Notification createMailNotification(Context cxt, EveCharacter ch, Collection notes, Collection msgs) {
		long now = System.currentTimeMillis();
		Intent i = new Intent(cxt, LaunchActivity.class);
		// Opens LaunchActivity on this character in a fresh task; the character id cast to int is
		// the request code.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		i.putExtra(LaunchActivity.EXTRA_CHAR_ID, ch.getCharacterID());
		PendingIntent pi = PendingIntent.getActivity(cxt, (int) ch.getCharacterID(), i, PendingIntent.FLAG_UPDATE_CURRENT);

		int count = notes.size() + msgs.size();
		Notification notification = new Notification(R.drawable.icon07_06_32_disabled, count + " new Eve message(s).", now);
		notification.sound = Preferences.getNotificationSound(cxt);
		// The body names notifications only when there are no mails, mails only when there are no
		// notifications, else the total; e.g. 2 notifications and 0 mails give "2 Eve
		// notification(s).", while 2 and 3 give "5 Eve message(s).".
		String text;
		if (msgs.size() == 0) text = notes.size() + " Eve notification(s).";
		else if (notes.size() == 0) text = msgs.size() + " Eve mail(s).";
		else text = count + " Eve message(s).";
		notification.setLatestEventInfo(cxt, ch.getCharacterName() + " - Evanova.", text, pi);
		notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		return notification;
	}

	public static final PendingIntent createTrainingAlarmIntent(Context cxt, String charId) {
		Intent intent = new Intent(cxt, NotificationReceiver.class);
		intent.setAction(NotificationHelper.ALARM_TRAINING);
		Uri us = ContentUris.withAppendedId(ContentProvider.CHARACTER, Long.parseLong(charId));
		intent.setData(us);
		return PendingIntent.getBroadcast(cxt, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private static final Notification createTrainingNotification(Context cxt, EveCharacter ch, SkillInTraining sit) {
		long now = System.currentTimeMillis();
		Intent i = new Intent(cxt, LaunchActivity.class);
		i.putExtra(LaunchActivity.EXTRA_CHAR_ID, ch.getCharacterID());
		PendingIntent pi = PendingIntent.getActivity(cxt, (int) ch.getCharacterID(), i, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification(R.drawable.icon07_06_32_disabled,
				ch.getCharacterName() + " - Training Queue.",
				now + 60000L);
		notification.sound = Preferences.getNotificationSound(cxt);
		// Time left until the training end; zero or less means it has already ended, so the text
		// says completed instead of a duration.
		long delay = sit.getTrainingEndTime() - now;
		String text;
		if (delay <= 0) {
			text = "Training queue is completed.";
		} else {
			text = "Training queue completes in " + FormatHelper.Duration.SHORT(delay) + ".";
		}
		notification.setLatestEventInfo(cxt, ch.getCharacterName() + " - Training Queue.",
				text, pi);
		notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		return notification;
	}

	/**
	 * Maps the character's mail delay option to milliseconds: 1 is 30 minutes (30*60*1000 =
	 * 1,800,000), 2 one hour, 3 twelve hours, 4 one day; any other option gives null, and
	 * onMailAlarm then cancels the alarm.
	 */
	public static final Long getMailAlarmDelay(Context cxt, String charId) {
		long delay;

		switch (Preferences.getMailDelayOption(cxt, charId)) {
			case 1:
				delay = 30L * 60L * 1000L;
				break;

			case 2:
				delay = 60L * 60L * 1000L;
				break;

			case 3:
				delay = 12L * 60L * 60L * 1000L;
				break;

			case 4:
				delay = 24L * 60L * 60L * 1000L;
				break;

			default:
				delay = -1L;
				break;
		}

		return (delay == -1) ? null : Long.valueOf(delay);
	}

	/**
	 * Removes the busy notification only for the last outstanding setBusyOn, otherwise just counts
	 * down; e.g. two setBusyOn calls give a count of 2, the first setBusyOff leaves 1 with the
	 * notification shown, the second cancels it and resets to 0. Without a NotificationManager the
	 * count is untouched.
	 */
	public static final synchronized void setBusyOff(Context cxt) {
		NotificationManager nm = (NotificationManager) cxt.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null)
			if (busyCount == 1) {
				nm.cancel(BUSY_ID);
				busyCount = 0;
			} else busyCount--;
	}

	/**
	 * Counts one more busy caller and reposts under BUSY_ID, so the latest message replaces the
	 * shown one.
	 */
	public static final synchronized void setBusyOn(Context cxt, String message) {
		NotificationManager nm = (NotificationManager) cxt.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			busyCount++;
			nm.notify(BUSY_ID, createBusyNotification(cxt, message, busyCount));
		}
	}

	/**
	 * Only the map values are used, the first map's as notifications and the second's as mails in
	 * the counts; nothing is posted if the character is not stored.
	 */
	public static final void showMailNotification(Context cxt, String charId, Map nmap, Map mmap) {
		NotificationManager nm = (NotificationManager) cxt.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			ContentResolver cr = cxt.getContentResolver();
			EveCharacter ch = ContentHelper.getCharacter(cr, charId);
			if (ch != null) nm.notify(MAIL_ID, createMailNotification(cxt, ch, nmap.values(), mmap.values()));
		}

	}

	/**
	 * Posts nothing when charId names no stored character.
	 */
	public static final void showTrainingNotification(Context cxt, String charId, SkillInTraining sit) {
		NotificationManager nm = (NotificationManager) cxt.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			ContentResolver cr = cxt.getContentResolver();
			EveCharacter ch = ContentHelper.getCharacter(cr, charId);
			if (ch != null) nm.notify(TRAINING_ID, createTrainingNotification(cxt, ch, sit));
		}
	}

	private NotificationHelper() {
	}
}
