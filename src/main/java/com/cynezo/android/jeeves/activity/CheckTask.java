/*
 * Runs the launch operations in order off the main thread and drives the launcher screen from
 * their outcome. onPreExecute binds and resets the launcher views. doInBackground runs each
 * operation and publishes the operations reached so far, and onProgressUpdate turns their count
 * into the bar position and shows the latest one's text. onPostExecute clears the startup flag,
 * then either hands control to the final StartupOperation and finishes the activity, or shows a
 * diagnostic with close, report and help buttons.
 */
package com.cynezo.android.jeeves.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Preferences;
import com.cynezo.android.jeeves.util.Activities;

final class CheckTask extends AsyncTask<LaunchOperation, LaunchOperation, LaunchOperation> {
	/**
	 * Host activity whose views are looked up in onPreExecute, so its launcher layout must already
	 * be set.
	 */
	Activity activity;
	private TextView textView1;
	private TextView textView2;
	private View buttonView;
	private ProgressBar progressView;
	private TextView descriptionView;
	
	public CheckTask(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	protected LaunchOperation doInBackground(LaunchOperation... ops) {
		// An empty publish tells onProgressUpdate to reset the bar to zero and show the loading
		// text.
		publishProgress();
		
		// The max becomes the number of operations, so the bar fills one step as each operation is
		// reached.
		this.progressView.setMax(ops.length);
		this.progressView.setProgress(1);
		
		int count = 0;
		LaunchOperation operation = null;
		for (LaunchOperation launchOperation : ops) {
			operation = launchOperation;
			// The published array holds the first count+1 operations, and only its length and last
			// element are used: on the third operation the bar reads 3 and shows that operation's
			// text.
			LaunchOperation[] progress = new LaunchOperation[count + 1];
			System.arraycopy(ops, 0, progress, 0, progress.length);
			publishProgress(progress);
			
			// stop at the first failing operation
			if(!operation.doInBackground(activity)) {
				return operation;
			}
			
			++count;
		}
		
		
		return operation;
	}
	
	@Override
	protected final void onPostExecute(LaunchOperation result) {
		// The flag is cleared whether the checks passed or failed.
		Preferences.clearStartupFlag(activity);
		
		// The status is null only for an operation whose doInBackground never ran.
		if(result.getExecutionStatus() == null) {
			throw new IllegalArgumentException("LaunchOperation has no execution status: "+result.getClass().getSimpleName());
		} else if(result.getExecutionStatus()) {
			textView1.setText(R.string.activity_launcher_text_loaded);
			
			// A successful result is the last operation, so LaunchActivity must put a
			// StartupOperation last or this cast fails.
			StartupOperation so = (StartupOperation)result;
			so.startActivity(activity);
			activity.finish();
		} else {
			descriptionView.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.GONE);
			textView2.setTextColor(activity.getResources().getColor(R.color.red));
			textView2.setText("Ooops...An error occured while loading Evanova.");
			
			String text = "Diagnostic:";
			
			// Only a failed database check gets the storage hint, and any other failure shows the
			// generic line.
			if(result instanceof DatabaseCheckOperation)
				text += "\nNot enough storage space maybe?"
						+ "\nSomething went wrong while trying to install the items database."
						+"Your device may not have enough storage left " +
							"(the items database requires a minimum of 16-20Mb). "
							+ "If your device allows it, please consider moving Evanova to the SD card.\n";
			else
				text += " the front fell off.\n";
			
			text += "\nYou can safely report this error by e-mail or close Evanova.\n\n";
			text += "Reporting errors helps the developer provide better support for your device. ";
			text += "If you kindly choose to do so, you will be able to verify the information being sent beforehand.";
			descriptionView.setText(text);
			
			buttonView.setVisibility(View.VISIBLE);
			Button button = (Button)buttonView.findViewById(R.id.launcherButtonClose);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
			
			button = (Button)buttonView.findViewById(R.id.launcherButtonReport);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends the exception that the failed operation caught and stored.
					Activities.reportError(activity, result.getExecutionError());
				}
			});
			
			button = (Button)buttonView.findViewById(R.id.launcherButtonHelp);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the about or information screen with help topic tffo, passing false as
					// the EXTRA_FIRST value.
					Intent intent = LaunchActivity.createAboutIntent(activity, "tffo", false);
					activity.startActivity(intent);
				}
			});
		}
	}
	
	@Override
	protected final void onPreExecute() {
		textView1 = (TextView)activity.findViewById(R.id.launcherText1);
		textView2 = (TextView)activity.findViewById(R.id.launcherText2);
		textView2.setText("Warming up...");
		
		buttonView = activity.findViewById(R.id.launcherButtonView);
		buttonView.setVisibility(View.INVISIBLE);
		
		progressView = (ProgressBar)activity.findViewById(R.id.launcherProgress);
		progressView.setVisibility(View.VISIBLE);
		// The max of 10 holds only until doInBackground sets it to the operation count.
		progressView.setMax(10);
		progressView.setProgress(1);
		
		descriptionView = (TextView)activity.findViewById(R.id.launcherDescription);
		descriptionView.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected final void onProgressUpdate(LaunchOperation... values) {
		// values is empty only for the reset publish at the start of doInBackground.
		if (values.length == 0) {
			this.progressView.setVisibility(View.VISIBLE);
			this.progressView.setProgress(0);
			this.textView1.setText(R.string.activity_launcher_text_loading);
			this.textView2.setText("");
		} else {
			progressView.setProgress(values.length);
			textView1.setText(R.string.activity_launcher_text_loading);
			// getOnProgressText returns a string resource id, which setText resolves.
			textView2.setText(values[values.length-1].getOnProgressText());
		}
	}
}
