/*
 * Builds its view in code, a ScrollView around one TextView, and fills the text from an HTML asset
 * read as UTF-8. onCreateView and loadHelp share the fileName and helpView fields, so the view
 * shows whichever page was last asked for, intro.html by default.
 */
package com.cynezo.android.jeeves.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cynezo.android.jeeves.util.Log;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows one help page, assets/help/&lt;fileName&gt;, as styled text.
 */
public class AboutFragment extends AbstractFragment {
	private String fileName = "intro.html";
	private TextView helpView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ScrollView scroll = new ScrollView(getActivity());
		helpView = new TextView(getActivity());
		// Converts 12 dp to pixels; at density 2.0 this gives 24 px. The cast drops any fraction.
		final int pad = (int) (12 * getResources().getDisplayMetrics().density);
		helpView.setPadding(pad, pad, pad, pad);
		// Makes the links in the HTML respond to taps.
		helpView.setMovementMethod(LinkMovementMethod.getInstance());
		scroll.addView(helpView);
		loadHelp(fileName);
		return scroll;
	}

	/**
	 * The page is kept and shown once the view exists, so it may be set before the view is made.
	 */
	public void loadHelp(String fileName) {
		this.fileName = fileName;
		if (helpView == null || getActivity() == null)
			return;

		InputStream in = null;
		try {
			in = getActivity().getAssets().open("help/" + fileName);
			helpView.setText(Html.fromHtml(IOUtils.toString(in, "UTF-8")));
		} catch (IOException e) {
			Log.w(LOG, "loadHelp(" + fileName + "): " + e.getLocalizedMessage());
		} finally {
			// Also called when open threw and in is still null.
			IOUtils.closeQuietly(in);
		}
	}
}
