package com.cynezo.android.jeeves.activity.small;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynezo.android.eve.api.corporation.CorporationSheet;
import com.cynezo.android.eve.stub.StubHosts;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.Preferences;
import com.cynezo.android.jeeves.content.ContentHelper;
import com.cynezo.android.jeeves.content.ContentProvider;
import com.cynezo.android.jeeves.eveapi.StartedUpdates;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The screens with the stand-in as EVE's API (the default screen is a phone's). */
public abstract class StandInScreens {
	protected static final long KEY = 1000001, ARIA = 90000001, BREN = 90000002;
	protected static final String VCODE = "StandInAccountKeyVerificationCode0000000000000000000000000000001";
	/**
	 * Set once per class by stub(); every test points the API URL at this port.
	 */
	private static int port;

	@BeforeClass
	public static void stub() throws Exception {
		port = StubHosts.start();
	}

	@Before
	public void started() {
		// commit writes at once, so the URL is in place before the app's first request.
		Preferences.getPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(Preferences.KEY_API_URL, "http://127.0.0.1:" + port).commit();
		// the content service that the application binds at its start
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the screens' loaders, which load on threads of their own. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		// Tries up to 100 times, 50 ms apart, for about 5 s. On timeout it returns without
		// failing, and the caller's assertion reports the failure.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	/** Imports the stand-in's key from a new activity, which it answers. */
	protected static Activity importKey() throws Exception {
		final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The import only starts the update service; StartedUpdates.run carries the update out.
		Content.importApiKey(host, KEY, VCODE, "Main");
		StartedUpdates.run();
		return host;
	}

	/** Stores a second corporation, Zeta Works, as its update does. */
	protected static void addZetaWorks() {
		final CorporationSheet other = new CorporationSheet();
		other.setCorporationID(98000002);
		other.setCorporationName("Zeta Works");
		other.setTicker("ZETA");
		final ContentValues v = new ContentValues();
		v.put("corp_name", "Zeta Works");
		final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		resolver.update(ContentUris.withAppendedId(ContentProvider.CORPORATION, 98000002), v, null, null);
		ContentHelper.updateCorporationInfo(resolver, other, 0, 0);
	}

	/** Runs the main looper, the loaders' background work and the updates the screens start. */
	protected void settle() throws Exception {
		StartedUpdates.settle();
	}

	/** Opens the activity of the intent, as the system opens it, and settles. */
	protected Activity start(Intent intent) throws Exception {
		final Activity a = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		settle();
		return a;
	}

	/** The activity that the screen started, opened as the system opens it. */
	static <A extends Activity> A open(Activity from, Class<A> type) {
		final Intent next = shadowOf(from).getNextStartedActivity();
		// Fails with the intent's text when another activity was started. Nothing started at all
		// gives a NullPointerException.
		if (!type.getName().equals(next.getComponent().getClassName()))
			throw new AssertionError(next.toString());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** A long press on the row opens its context menu; the item at that place is chosen. */
	static void contextMenu(View row, int item) {
		row.performLongClick();
		// The item is the position in the context menu's list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	protected static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static AlertDialog latestAlert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The activity requeries the cursors it manages when it starts again after a stop: none may be closed. */
	protected static void managedCursorsOpen(Activity activity) {
		for (Cursor managed : shadowOf(activity).getManagedCursors())
			assertFalse(managed.isClosed());
	}

	/** The text the user sees. */
	public static String text(Activity activity) {
		final StringBuilder text = new StringBuilder();
		text(activity.getWindow().getDecorView(), text);
		return text.toString();
	}

	private static void text(View view, StringBuilder text) {
		// A hidden view is skipped with all its children.
		if (!view.isShown())
			return;
		// Each TextView adds its text and a '|', in layout order, so assertions can match runs
		// such as "name|corporation|". An empty TextView adds just '|'.
		if (view instanceof TextView)
			text.append(((TextView) view).getText()).append('|');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				text(((ViewGroup) view).getChildAt(i), text);
	}
}
