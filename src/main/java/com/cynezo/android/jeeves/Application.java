/*
 * Binds the content service when the process starts and hands it to callers through getContent(),
 * which waits for the binding. ContentServiceConnection fills contentService and notifies
 * contentServiceLock, so the two classes share that field and lock. It also offers a reflective
 * wrapper for Activity.overridePendingTransition.
 */
package com.cynezo.android.jeeves;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;

import com.cynezo.android.jeeves.content.ContentService;
import com.cynezo.android.jeeves.content.ContentServiceImpl;
import com.cynezo.android.jeeves.util.Log;

import java.lang.reflect.Method;

public class Application extends android.app.Application {
	private static final String LOG = "Jeeves";
	/**
	 * Package-visible so that ContentServiceConnection can notify waiters on it and set
	 * contentService.
	 */
	Object contentServiceLock = new Object();
	ContentService contentService;
	private ServiceConnection contentServiceConnection;
	
	/**
	 * Looked up once; stays null when Activity has no such method, and the wrapper then does
	 * nothing.
	 */
	private static Method overridePendingTransition;
	static {
		try {
			overridePendingTransition = Activity.class.getMethod("overridePendingTransition", int.class, int.class);
		} catch (NoSuchMethodException e) {
			overridePendingTransition = null;
		}
	}
	
	/**
	 * Any failure while invoking is logged as a warning and not rethrown, so callers never see it.
	 */
	public static void overridePendingTransition(Activity a, int enter, int exit) {
		if (overridePendingTransition != null) {
			try {
				overridePendingTransition.invoke(a, enter, exit);
			} catch (Exception e) {
				if (Log.w(LOG))
					Log.w(LOG, "overridePendingTransition(): " + e.getLocalizedMessage());
			}
		}
	}
	
	/**
	 * Blocks until the service connection has set the service; the field is tested under the lock,
	 * so no notify is missed. On the main thread, which delivers the connection, or when
	 * interrupted, an IllegalStateException is thrown instead.
	 */
	public ContentService getContent() {
		synchronized (contentServiceLock) {
			while (contentService == null) {
				if (Looper.myLooper() == Looper.getMainLooper())
					throw new IllegalStateException("ContentService unavailable.");
				try {
					contentServiceLock.wait();
				} catch (InterruptedException e) {
					Log.w(LOG, e.getLocalizedMessage());
					throw new IllegalStateException("ContentService unavailable.");
				}
			}
			return contentService;
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Demo mode is read only here, so a later preference change takes effect only after
		// onCreate runs again.
		final boolean demo = Preferences.getDemoMode(Application.this);
		
		contentServiceConnection = new ContentServiceConnection(Application.this, demo);
		
		Intent content = new Intent(Application.this, ContentServiceImpl.class);
		// Binding is asynchronous: contentService stays null until onServiceConnected runs on the
		// main thread, and getContent() blocks background callers until then.
		bindService(content, contentServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	public void onTerminate() {
		// Unbinding here releases the connection made in onCreate().
		unbindService(contentServiceConnection);
		
		super.onTerminate();
	}
}
