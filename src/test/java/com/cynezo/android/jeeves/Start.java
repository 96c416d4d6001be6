package com.cynezo.android.jeeves;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import com.cynezo.android.eve.stub.StubHosts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

/**
 * The start (README): runs the app in Robolectric on a phone screen against the API stand-in of
 * stubs/. It starts the app as the launcher does, twice (the first start, then a later one), and
 * for every activity the app opens prints its class, title and visible text and saves a picture
 * under target/start/. It does the host's part only: it starts the activities and services the
 * app asks for. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-normal-long-port-hdpi")
public class Start {
	private final File out = new File("target/start");
	private int shots;

	@Test
	public void start() throws Exception {
		final android.app.Application app = RuntimeEnvironment.getApplication();
		out.mkdirs();
		// print appends, so the old report is removed to start each run afresh.
		new File(out, "report.txt").delete();
		// The stand-in on a free port for the API, and on port 80 for the image and message-of-the-day
		// hosts, which the hosts file (jdk.net.hosts.file, set in the pom) maps to this machine.
		final int port = StubHosts.start();
		print("API stand-in on http://127.0.0.1:" + port);
		Preferences.getPreferences(app).edit().putString(Preferences.KEY_API_URL, "http://127.0.0.1:" + port).commit();

		for (String start : new String[] { "first start", "later start" }) {
			print("=== " + start);
			Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			// Follows the chain of activities each screen starts until none is left.
			while (next != null) {
				final Activity activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
				settle();
				show(activity);
				next = shadowOf(app).getNextStartedActivity();
			}
		}
	}

	/** Prints a line of the report, which is also kept in target/start/report.txt. */
	private void print(String line) throws java.io.IOException {
		System.out.println(line);
		java.nio.file.Files.write(new File(out, "report.txt").toPath(), (line + "\n").getBytes("UTF-8"),
				java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}

	private final Map<String, ServiceController<?>> services = new HashMap<>();
	private int started;

	/**
	 * Runs the main looper, and hands each intent the app started to its service as the system
	 * does (one instance of each service), until nothing is left to do.
	 */
	@SuppressWarnings("unchecked")
	private void settle() throws Exception {
		final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Thirty rounds with 100 ms sleeps (about 3 s) give background work time to post back to
		// the main looper.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent;
			while ((intent = app.getNextStartedService()) != null) {
				final String name = intent.getComponent().getClassName();
				// One controller per service class, so repeated intents reach the same instance.
				if (!services.containsKey(name))
					services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create());
				// Start ids keep rising across the whole run, as the system's do.
				services.get(name).withIntent(intent).startCommand(0, ++started);
			}
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void show(Activity activity) throws Exception {
		final View root = activity.getWindow().getDecorView();
		final StringBuilder text = new StringBuilder();
		collectText(root, text);
		print("--- " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
		print("title: " + activity.getTitle());
		print("text: " + text.toString().trim());

		// A window Robolectric never laid out has zero size. It falls back to 540 x 960, which is
		// 360 x 640 dp at hdpi's 1.5, and is laid out by hand.
		final int w = root.getWidth() > 0 ? root.getWidth() : 540, h = root.getHeight() > 0 ? root.getHeight() : 960;
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, w, h);
		}
		final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The running number keeps the pictures sorted in the order the screens appeared.
		final File png = new File(out, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
		try (OutputStream os = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		print("picture: " + png.getAbsolutePath());
	}

	private static void collectText(View view, StringBuilder text) {
		// Hidden views are skipped, so the report holds only text a user would see.
		if (!view.isShown())
			return;
		if (view instanceof TextView) {
			final CharSequence t = ((TextView) view).getText();
			if (t != null && t.toString().trim().length() > 0)
				text.append(t.toString().trim().replaceAll("\\s+", " ")).append(" | ");
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectText(((ViewGroup) view).getChildAt(i), text);
	}
}
