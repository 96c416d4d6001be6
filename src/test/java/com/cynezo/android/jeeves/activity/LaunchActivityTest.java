/*
 * Drives LaunchActivity under Robolectric. launch() builds it from the package's launch intent and
 * polls the main looper until it finishes or shows its buttons, and next() pops each activity it
 * started, so each test reads the flow as a queue of intents. The tests cover the first and later
 * starts, cursors opened before the checks, the key scan with no provider, and a failed check with
 * its buttons.
 */
package com.cynezo.android.jeeves.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.activity.small.AboutActivity;
import com.cynezo.android.jeeves.activity.small.DashboardActivity;
import com.cynezo.android.jeeves.activity.small.StandInScreens;
import com.cynezo.android.jeeves.content.ContentProvider;
import com.cynezo.android.jeeves.content.EveProvider;
import com.cynezo.android.jeeves.util.Activities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** The launch as the launcher starts it: checks, then the first-run help or the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
	/** Starts the launcher's activity and waits for the checks (an AsyncTask) to end. */
	static Activity launch() throws InterruptedException {
		final android.app.Application app = RuntimeEnvironment.getApplication();
		final Activity launch = Robolectric.buildActivity(LaunchActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
		// At most 200 rounds of 50 ms, about 10 seconds. The loop ends once the activity finishes
		// (the next screen is started) or the button row becomes visible (a check failed).
		for (int i = 0; i < 200 && !launch.isFinishing()
				&& launch.findViewById(R.id.launcherButtonView).getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return launch;
	}

	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void firstStartShowsTheIntroHelpThenLaterStartsTheDashboard() throws Exception {
		// The first start finishes the launch and sends the intro help, flagged by EXTRA_FIRST.
		assertTrue(launch().isFinishing());
		final Intent help = next();
		assertEquals(AboutActivity.class.getName(), help.getComponent().getClassName());
		assertTrue(help.getBooleanExtra(AboutActivity.EXTRA_FIRST, false));

		final Activity about = Robolectric.buildActivity(AboutActivity.class, help).setup().get();
		assertEquals(about.getString(R.string.activity_about_title), ((TextView) about.findViewById(R.id.titleHolderTitleText)).getText().toString());
		assertTrue(StandInScreens.text(about).contains("Welcome"));
		// Back from the first-run help goes on to the dashboard.
		about.onBackPressed();
		assertEquals(DashboardActivity.class.getName(), next().getComponent().getClassName());

		// A second launch in the same test skips the help and goes straight to the dashboard.
		launch();
		assertEquals(DashboardActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void theChecksLeaveOpenCursorsReadable() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		// cursors of screens still open, not yet read, while the databases are checked
		final Cursor[] open = { cr.query(ContentProvider.CHARACTER, null, null, null, null), cr.query(ContentProvider.MAIL, null, null, null, null),
				cr.query(ContentProvider.CACHE, null, null, null, null), cr.query(EveProvider.SKILLS, null, null, null, null) };
		launch();
		// A query after the checks shows the providers still answer.
		cr.query(EveProvider.HIT, null, null, null, null).close();
		for (Cursor c : open) {
			c.getCount();
			c.close();
		}
	}

	@Test
	public void theKeyScanFindsNoKeysWhereNoAppProvidesThem() {
		shadowOf(Looper.getMainLooper()).idle();
		final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Registering null for this authority leaves no provider for the scan to reach, so it
		// returns an empty cursor.
		ShadowContentResolver.registerProviderInternal("com.cynezo.android.evanova", null);
		assertEquals(0, Content.scanContentKeys(host).getCount());
	}

	@Test
	public void aFailedCheckShowsTheDiagnosticWithCloseReportAndHelp() throws Exception {
		// The mail database cannot be opened where a folder takes its place.
		assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("jeeves-mail.db").mkdirs());
		// With the folder in place the check fails, and launch() returns with the button row
		// visible instead of finishing.
		final Activity launch = launch();

		assertEquals(View.VISIBLE, launch.findViewById(R.id.launcherButtonView).getVisibility());
		assertTrue(((TextView) launch.findViewById(R.id.launcherDescription)).getText().toString().startsWith("Diagnostic:"));
		launch.findViewById(R.id.launcherButtonHelp).performClick();
		// The help button passes the help key "tffo" to AboutActivity.
		assertEquals("tffo", next().getStringExtra(AboutActivity.EXTRA_HELP));
		launch.findViewById(R.id.launcherButtonReport).performClick();
		// The report button offers a chooser.
		assertEquals(Intent.ACTION_CHOOSER, next().getAction());
		// a message with a percent sign, a hash and an ampersand reaches the mail app whole
		Activities.reportError(launch, "Storage 100% full: #2 & more");
		// The chooser wraps the mail intent in EXTRA_INTENT. The text after "&body=" must decode
		// back to the exact message, so %, # and & have to be encoded.
		final String mail = ((Intent) next().getParcelableExtra(Intent.EXTRA_INTENT)).getData().getEncodedSchemeSpecificPart();
		final String body = Uri.decode(mail.substring(mail.indexOf("&body=") + 6));
		assertTrue(body, body.startsWith("Storage 100% full: #2 & more\n\nDevice: "));
		launch.findViewById(R.id.launcherButtonClose).performClick();
		// Close finishes the launch activity.
		assertTrue(launch.isFinishing());
	}
}
