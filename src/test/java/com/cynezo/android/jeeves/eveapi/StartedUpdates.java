package com.cynezo.android.jeeves.eveapi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Method;

import org.robolectric.RuntimeEnvironment;

/**
 * For the screens' tests: runs the update service on the intents the app started, as UpdatesTest
 * runs it (on the main thread, each broadcast sent as a copy, as through the system).
 */
public final class StartedUpdates {
	public static void run() throws Exception {
		final EveAPIServiceImpl service = new EveAPIServiceImpl();
		final Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
		attach.setAccessible(true);
		attach.invoke(service, new ContextWrapper(RuntimeEnvironment.getApplication()) {
			public void sendBroadcast(Intent intent) {
				super.sendBroadcast(new Intent(intent));
			}
		});
		service.onCreate();
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (EveAPIServiceImpl.class.getName().equals(intent.getComponent().getClassName()))
				service.onHandleIntent(intent);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
