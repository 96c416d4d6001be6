package com.cynezo.android.jeeves.activity.small;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;

import com.cynezo.android.eve.stub.EveApiStub;
import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Preferences;
import com.cynezo.android.jeeves.eveapi.EveAPIService;
import com.cynezo.android.jeeves.eveapi.EveAPIServiceImpl;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The phone dashboard as the app opens it, with the stand-in as EVE's API. */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
	private EveApiStub stub;

	@Before
	public void startStub() throws Exception {
		stub = EveApiStub.start(0);
		Preferences.getPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(Preferences.KEY_API_URL, "http://127.0.0.1:" + stub.getPort()).commit();
		// Delivers the content service that the application binds at its start.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stopStub() {
		stub.stop();
	}

	/** Runs the update service for each intent the app started, as the system does. */
	private static Intent runServices(String action) throws Exception {
		Intent intent, found = null;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Robolectric.buildService(EveAPIServiceImpl.class, intent).create().startCommand(0, 1);
			if (action.equals(intent.getAction()))
				found = intent;
		}
		return found;
	}

	private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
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
		waitFor(() -> status.getLevel() != 2);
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
