package com.cynezo.android.jeeves.fragment;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loader that runs loadInBackground on a background thread each time it is started.
 */
public abstract class AsyncLoader<D> extends AsyncTaskLoader<D> {
	public AsyncLoader(Context context) {
		super(context);
	}

	@Override
	protected void onStartLoading() {
		// Every start runs a fresh load; no earlier result is handed back first.
		forceLoad();
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}
}
