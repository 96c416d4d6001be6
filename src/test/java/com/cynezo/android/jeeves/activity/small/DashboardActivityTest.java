/*
 * Robolectric tests of the phone dashboard. They check the level of the server status indicator
 * before and after the started updates run, and that the indicator fragment's button opens
 * ServerStatusActivity. They also check that a key file on external storage is imported.
 */
package com.cynezo.android.jeeves.activity.small;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.Button;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.eveapi.EveAPIService;
import com.cynezo.android.jeeves.eveapi.StartedUpdates;
import com.cynezo.android.jeeves.fragment.ServerStatusIndicatorFragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The phone dashboard as the app opens it, with the stand-in as EVE's API. */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest extends StandInScreens {
	@Test
	public void serverStatusIndicatorShowsTheServerOnline() throws Exception {
		final DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		// The status button's top compound drawable is a level drawable: level 2 before any
		// update, and level 1 expected once the status arrives.
		final Drawable status = ((Button) dashboard.findViewById(R.id.serverStatusButton)).getCompoundDrawables()[1];
		assertEquals(2, status.getLevel());

		StartedUpdates.run();
		// Robolectric also hands the "started" broadcast to the receiver (it ignores categories), so
		// this waits for the completed one.
		waitFor(() -> status.getLevel() == 1);
		assertEquals(1, status.getLevel());
	}

	@Test
	public void serverStatusIndicatorFragmentOpensTheServerStatus() {
		// A bare FragmentActivity hosts the fragment, so the started activity comes from the
		// fragment's own click handling. executePendingTransactions makes its view exist before
		// the lookup.
		final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ServerStatusIndicatorFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		// the button, inside the frame that wraps a fragment's view
		((ViewGroup) host.getSupportFragmentManager().findFragmentById(android.R.id.content).getView()).getChildAt(0).performClick();
		assertEquals(ServerStatusActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void keysFoundOnTheDeviceAreImported() throws Exception {
		// Storage is marked mounted before the file is written; the file holds one line with the
		// key ID and code joined by a colon.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final File keys = new File(Environment.getExternalStorageDirectory(), "evanova/api_keys.txt");
		keys.getParentFile().mkdirs();
		Files.write(keys.toPath(), (KEY + ":" + VCODE + "\n").getBytes());

		final DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		// Keeps the last intent with ACTION_UPDATE_KEY among those StartedUpdates.run returns; its
		// key ID extra must be KEY.
		Intent imported = null;
		for (Intent started : StartedUpdates.run())
			if (EveAPIService.ACTION_UPDATE_KEY.equals(started.getAction()))
				imported = started;
		assertEquals(KEY, imported.getLongExtra(EveAPIService.EXTRA_KEY_ID, -1));

		// Once imported, the key is no longer new: the next resume finds nothing to import.
		waitFor(() -> Content.scanApiKeys(dashboard, false).getCount() == 0);
		assertEquals(0, Content.scanApiKeys(dashboard, false).getCount());
	}
}
