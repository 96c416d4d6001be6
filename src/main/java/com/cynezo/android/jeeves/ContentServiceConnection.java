/*
 * Receives the content service binding for Application, stores either the bound service or a demo
 * mock in its contentService field, and wakes any threads waiting in getContent().
 */
package com.cynezo.android.jeeves;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cynezo.android.jeeves.content.ContentService;
import com.cynezo.android.jeeves.content.ContentServiceImpl;
import com.cynezo.android.jeeves.content.ContentServiceMock;

class ContentServiceConnection implements ServiceConnection {
	final Application application;
	private final boolean demoMode;
	
	ContentServiceConnection(Application application, boolean isDemoMode) {
		this.application = application;
		this.demoMode = isDemoMode;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// Binders of any other type are ignored, leaving contentService null and waiters blocked.
		if (binder instanceof ContentServiceImpl.Binder) {
			ContentService content = ((ContentServiceImpl.Binder)binder).getService();
			
			// In demo mode the mock is stored, even though the real service stays bound.
			application.contentService = demoMode? new ContentServiceMock(application) : content;
			
			synchronized (application.contentServiceLock) {
				// notifyAll wakes every waiting caller, and each then rechecks the field in its
				// loop.
				application.contentServiceLock.notifyAll();
			}
		}
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Once cleared, later getContent() calls wait again until a new connection arrives.
		application.contentService = null;
	}
}
