/*
 * Base class for one launch step. doInBackground resets the outcome, runs the subclass's
 * executeInBackground, and records either success or failure together with the caught exception.
 * CheckTask uses that outcome to stop at the first failure and report it. Subclasses signal
 * failure only by throwing.
 */
package com.cynezo.android.jeeves.activity;

import android.app.Activity;

import com.cynezo.android.jeeves.util.Log;

import java.io.IOException;

abstract class LaunchOperation {
		/**
		 * String resource id shown while this step runs.
		 */
		private int progressText;
		private Exception executionError;
		/**
		 * Null before the step runs, then true or false after doInBackground.
		 */
		private Boolean executionStatus;
		
		public LaunchOperation(int onProgressText) {
			this.progressText = onProgressText;
			this.executionError = null;
			this.executionStatus = null;
		}
		
		public final boolean doInBackground(Activity activity) {
			this.executionError = null;
			this.executionStatus = null;
			
			try {
				this.executeInBackground(activity);
				this.executionStatus = true;
			} catch(Exception ex) {
				Log.e("Jeeves", ex.getLocalizedMessage(), ex);
				this.executionStatus = false;
				this.executionError = ex;
			}
			
			return this.executionStatus;
		}
		
		protected abstract void executeInBackground(Activity activity) throws IOException;
		
		public int getOnProgressText() {
			return this.progressText;
		}
		
		public final Exception getExecutionError() {
			return this.executionError;
		}
		
		public final Boolean getExecutionStatus() {
			return this.executionStatus;
		}
}
