/*
 * Shows a progress dialog built from one layout holding a progress bar, a text line, an image and
 * a button, which starts with an indeterminate bar and a hidden button that dismisses the dialog
 * when tapped. The public setters change those views later, so they may only be called after
 * onCreateView has stored the view references, since every field is null before that.
 */
package com.cynezo.android.jeeves.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynezo.android.evanova.R;

public class DialogFragment extends
		android.support.v4.app.DialogFragment {

	private Button button;
	private ProgressBar progressBar;
	private TextView textView;
	private ImageView imageView;
	
	public DialogFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View transferView = inflater.inflate(R.layout.dialog_progress, container, false);
		
		progressBar = (ProgressBar)transferView.findViewById(R.id.progressDialogBar);
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setProgress(0);
		// Indeterminate mode ignores the progress value set above until
		// setProgressIndeterminate(false) is called, for example before showing a count from 0 up
		// to the value given to setProgressMax.
		progressBar.setIndeterminate(true);

		textView = (TextView)transferView.findViewById(R.id.progressDialogText);
		
		imageView = (ImageView)transferView.findViewById(R.id.progressDialogImage);
		
		button = (Button)transferView.findViewById(R.id.progressDialogButton);
		// INVISIBLE keeps the button's space in the layout, so revealing it with
		// setButtonVisible(true) does not shift the other views.
		button.setVisibility(View.INVISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		
		return transferView;
	}
	
	public void setButtonText(int id) {
		button.setText(getResources().getString(id));
	}

	public void setButtonText(String text) {
		button.setText(text);
	}

	public void setButtonVisible(boolean state) {
		button.setVisibility(state ? View.VISIBLE : View.INVISIBLE);
	}

	public void setProgress(int complete) {
		progressBar.setProgress(complete);
	}

	public void setProgressIndeterminate(boolean state) {
		progressBar.setIndeterminate(state);
	}

	public void setProgressMax(int max) {
		progressBar.setMax(max);
	}

	public void setProgressVisible(boolean state) {
		// Unlike the button, a hidden bar uses GONE and gives up its layout space.
		progressBar.setVisibility(state ? View.VISIBLE : View.GONE);
	}

	public void setText(int id) {
		textView.setText(getResources().getString(id));
	}

	public void setText(String text) {
		textView.setText(text);
	}

}
