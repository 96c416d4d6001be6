package com.cynezo.android.jeeves.activity.small;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;

import com.cynezo.android.eve.stub.StubHosts;
import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Preferences;
import com.cynezo.android.jeeves.eveapi.EveAPIService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/** The phone dashboard as the app opens it, with the stand-in as EVE's API. */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
	@Before
	public void startStub() throws Exception {
		Preferences.getPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(Preferences.KEY_API_URL, "http://127.0.0.1:" + StubHosts.start()).commit();
		// Delivers the content service that the application binds at its start.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private final java.util.Map<String, ServiceController<?>> services = new java.util.HashMap<>();
	private int started;

	/**
	 * Hands each intent the app started to its service, as the system does: one instance of each
	 * service, created on its first intent. Returns the last intent with this action.
	 */
	@SuppressWarnings("unchecked")
	private Intent runServices(String action) throws Exception {
		Intent intent, found = null;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			final String name = intent.getComponent().getClassName();
			if (!services.containsKey(name))
				services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create());
			services.get(name).withIntent(intent).startCommand(0, ++started);
			if (action.equals(intent.getAction()))
				found = intent;
		}
		return found;
	}

	private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void serverStatusIndicatorShowsTheServerOnline() throws Exception {
		final DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		final Drawable status = ((Button) dashboard.findViewById(R.id.serverStatusButton)).getCompoundDrawables()[1];
		assertEquals(2, status.getLevel());

		runServices(EveAPIService.ACTION_UPDATE_SERVER_STATUS);
		// Robolectric also hands the "started" broadcast to the receiver (it ignores categories), so
		// this waits for the completed one.
		waitFor(() -> status.getLevel() == 1);
		assertEquals(1, status.getLevel());
	}

	@Test
	public void keysFoundOnTheDeviceAreImported() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final File keys = new File(Environment.getExternalStorageDirectory(), "evanova/api_keys.txt");
		keys.getParentFile().mkdirs();
		Files.write(keys.toPath(), "1000001:StandInAccountKeyVerificationCode0000000000000000000000000000001\n".getBytes());

		final DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		final Intent imported = runServices(EveAPIService.ACTION_UPDATE_KEY);
		assertEquals(1000001L, imported.getLongExtra(EveAPIService.EXTRA_KEY_ID, -1));

		// Once imported, the key is no longer new: the next resume finds nothing to import.
		waitFor(() -> com.cynezo.android.jeeves.Content.scanApiKeys(dashboard, false).getCount() == 0);
		assertEquals(0, com.cynezo.android.jeeves.Content.scanApiKeys(dashboard, false).getCount());
	}
}
