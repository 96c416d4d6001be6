/*
 * Displays one mail message or notification, with the title in a TextView and the HTML body in a
 * WebView. setMessage(long, long) and setNotification query the content provider by id and wrap
 * the first row in a MailMessage. When no row comes back they fall back to the shared MAIL or
 * NOTIFICATION placeholder. The private setMessage stores the message, loads the body, sets the
 * title and passes the message to TitleFragmentHelper. The views come from onCreateView, so these
 * methods depend on it having run.
 */
package com.cynezo.android.jeeves.fragment;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.content.ContentProvider;
import com.cynezo.android.jeeves.ui.FormatHelper;

import org.apache.commons.lang.StringUtils;

public class MailFragment extends AbstractFragment {
	/**
	 * Prefixing with the class name gives each extra key a unique name.
	 */
	public final static String	EXTRA_MESSAGE_ID	= MailFragment.class.getName() + ".messageID";
	public final static String	EXTRA_MAILBOX_ID	= MailFragment.class.getName() + ".mailboxID";

	/**
	 * Holds the fields read from one mail or notification row. The two static placeholders keep id
	 * -1, empty html and sender, zero reads, and a title of "Unknown Mail" or "Unknown
	 * Notification".
	 */
	public static final class MailMessage {
		public final static MailMessage	MAIL					= new MailMessage(false);
		public final static MailMessage	NOTIFICATION	= new MailMessage(true);

		private boolean									notification;
		private long										id						= -1;
		String													title;
		String													html					= "";
		private String									sender				= "";
		private long										date					= System.currentTimeMillis();
		private int											readCount			= 0;

		/**
		 * The cursor must already point at a row. getColumnIndex returns -1 for a missing column,
		 * so every named column has to be present.
		 */
		public MailMessage(Cursor c, boolean notification) {
			this.notification = notification;

			id = c.getLong(c.getColumnIndex(BaseColumns._ID));
			title = c.getString(c.getColumnIndex("title"));
			final String body = c.getString(c.getColumnIndex("body"));
			// A blank body becomes an empty string, so the WebView never gets null; other
			// bodies are trimmed before HTML formatting.
			if (StringUtils.isBlank(body))
				this.html = "";
			else
				this.html = FormatHelper.formatHTML(body.trim());
			readCount = c.getInt(c.getColumnIndex("read"));
			sender = c.getString(c.getColumnIndex("sender_name"));
			date = c.getLong(c.getColumnIndex("sent_date"));
		}

		/**
		 * The placeholder constructor sets only the kind and a fallback title. Its date is the
		 * time the static instance was created.
		 */
		private MailMessage(boolean notification) {
			this.notification = notification;
			title = notification ? "Unknown Notification" : "Unknown Mail";
		}

		public final long getDate() {
			return date;
		}

		public final long getId() {
			return id;
		}

		public final int getReadCount() {
			return readCount;
		}

		public final String getSender() {
			return sender;
		}

		public final String getTitle() {
			return title;
		}
	}

	private TextView						titleView;
	private WebView							webView;
	private MailMessage					message;

	/**
	 * Loads the HTML with a null base URL and a UTF-8 encoding, and then updates the title in the
	 * fragment and through TitleFragmentHelper.
	 */
	private synchronized void setMessage(MailMessage message) {
		this.message = message;
		webView.loadDataWithBaseURL(null, message.html, "text/html", "utf-8", null);
		titleView.setText(message.title);
		TitleFragmentHelper.setTitle(this, message);
	}

	public void clear() {
		// Shows formatHTML("") rather than raw empty text. The message field is left unchanged, so
		// getMessage still returns the last message.
		webView.loadDataWithBaseURL(null, FormatHelper.formatHTML(""), "text/html", "utf-8", null);
		titleView.setText("");
	}

	public final MailMessage getMessage() {
		return message;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.f_mail, container, false);
		titleView = (TextView) v.findViewById(R.id.characterMailboxTitleView);
		titleView.setText("");
		webView = (WebView) v.findViewById(R.id.characterMailboxWebView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				// "showinfo:" links are swallowed; anything else loads in the view
				return url.contains("showinfo:");
			}
		});
		// A transparent background lets the layout behind the WebView show through.
		webView.setBackgroundColor(Color.TRANSPARENT);
		return v;
	}

	public final void setMessage(long ownerID, long messageID) {
		final Uri uri = ContentUris.withAppendedId(ContentProvider.MAIL, messageID);
		// Rows are sorted newest first, and only the first row is used.
		final Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, "sent_date DESC");
		// An empty result shows the shared MAIL placeholder instead of a row-backed message.
		if (cursor.getCount() == 0) {
			cursor.close();
			setMessage(MailMessage.MAIL);
		}
		else {
			cursor.moveToFirst();
			// The cursor is closed only after MailMessage has read its columns from the current
			// row.
			setMessage(new MailMessage(cursor, false));
			cursor.close();
		}
	}

	public void setNotification(long ownerId, long messageId) {
		// This follows the same flow as setMessage but uses the NOTIFICATION URI and builds the
		// message with notification set to true.
		final Uri uri = ContentUris.withAppendedId(ContentProvider.NOTIFICATION, messageId);
		final Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, "sent_date DESC");
		if (cursor.getCount() == 0) {
			cursor.close();
			setMessage(MailMessage.NOTIFICATION);
		}
		else {
			cursor.moveToFirst();
			setMessage(new MailMessage(cursor, true));
			cursor.close();
		}
	}
}
