package com.cynezo.android.jeeves.eveapi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * For the tests: runs the update service on the intents the app started, as the system runs it
 * (on the main thread, each broadcast sent as a copy), and answers the intents started.
 */
public final class StartedUpdates {
	public static List<Intent> run() throws Exception {
		return run(1);
	}

	/** As run, in rounds, between which the screens' loaders load on threads of their own. */
	public static List<Intent> settle() throws Exception {
		return run(6);
	}

	private static List<Intent> run(int rounds) throws Exception {
		final EveAPIServiceImpl service = new EveAPIServiceImpl();
		// attachBaseContext is protected, so it is called by reflection. This gives the service
		// the application as its base without the system starting it.
		final Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
		attach.setAccessible(true);
		attach.invoke(service, new ContextWrapper(RuntimeEnvironment.getApplication()) {
			// Each broadcast is sent as a copy of the service's intent, as the system would
			// deliver it.
			public void sendBroadcast(Intent intent) {
				super.sendBroadcast(new Intent(intent));
			}
		});
		service.onCreate();
		final List<Intent> started = new ArrayList<Intent>();
		// Each round idles the main looper, then drains the started services. Only the update
		// service's intents are handled; the others are only recorded. Services started while
		// handling are picked up by the same loop.
		for (int i = 0; i < rounds; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent;
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				started.add(intent);
				if (EveAPIServiceImpl.class.getName().equals(intent.getComponent().getClassName()))
					service.onHandleIntent(intent);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// Only when settling, 60 ms per round lets the loaders' threads finish. Six rounds
			// wait about 360 ms in all.
			if (rounds > 1)
				Thread.sleep(60);
		}
		return started;
	}
}
