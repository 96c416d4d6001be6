/*
 * A launch step that always fails with the given message, so CheckTask shows its diagnostic and
 * reports that message as the error.
 */
package com.cynezo.android.jeeves.activity;

import android.app.Activity;

import com.cynezo.android.evanova.R;

final class ErrorOperation extends LaunchOperation {
		
		private String message;
		
		public ErrorOperation(String message) {
			super(R.string.activity_launcher_text_error);
			this.message = message;
		}
		
		@Override
		protected final void executeInBackground(Activity activity) {
			throw new IllegalArgumentException(message);
		}
}
