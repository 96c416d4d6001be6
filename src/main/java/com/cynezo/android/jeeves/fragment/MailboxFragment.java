package com.cynezo.android.jeeves.fragment;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.CursorTreeAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.content.ContentProvider;
import com.cynezo.android.jeeves.content.JeevesCharacter;
import com.cynezo.android.jeeves.ui.FormatHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Displays the contents of a mailbox (all mails to/from a character).
 */
public class MailboxFragment extends AbstractFragment implements CharacterAware {
	public static interface MailListener {
		void onMailSelected(long mailboxId, long mailId);
	}

	/**
	 * Keys are prefixed with the package name so they do not clash with other extras in a shared
	 * Bundle.
	 */
	public static final String EXTRA_MAILBOX_ID = MailboxFragment.class.getPackage().getName() + ".mailboxId";
	/**
	 * This flag marks a notification box; when it is absent, the saved id is reloaded as a mail
	 * box.
	 */
	public static final String EXTRA_MAILBOX_TYPE = MailboxFragment.class.getPackage().getName() + ".isNotif";

	/**
	 * A filtered cursor from {@link ContentProvider#MAIL} or {@link ContentProvider#NOTIFICATIONS}.
	 */
	public static final class Mailbox {
		/**
		 * Represents an empty NotificationBox.
		 */
		public static final Mailbox NOTIFICATIONS = new Mailbox(true);

		/**
		 * Revresents an empty MailBox.
		 */
		public static final Mailbox MAILS = new Mailbox(false);

		/**
		 * The mail list.
		 */
		private Cursor cursor = null;

		/**
		 * Row id of the sender of the mails.
		 */
		private long id;
		/**
		 * Did this mailbox contain notfications?
		 */
		private boolean notifications = false;

		/**
		 * Title of the mailbox; always empty.
		 */
		private String title = "";

		/**
		 * Convenience constructor for representing "empty" mailboxes, which contain no messages.
		 * 
		 * @param notification
		 *            if the resultant Mailbox will represent notifications.
		 */
		private Mailbox(boolean notification) {
			// An empty MatrixCursor with COLUMNS lets adapters resolve column names even when
			// there are no rows.
			this(-1L, new MatrixCursor(COLUMNS), notification);
		}

		/**
		 * Default constructor, requires the cursor for the mailbox and its sender.
		 * 
		 * @param mailboxId
		 *            id of the mailbox.
		 * @param cursor
		 *            cursor over mails for the given character.
		 * @param notifications
		 *            set if this is a notification mailbox.
		 */
		public Mailbox(long mailboxId, Cursor cursor, boolean notifications) {
			this.id = mailboxId;
			this.cursor = cursor;
			this.notifications = notifications;
		}

		/**
		 * @return the cursor.
		 */
		public final Cursor getCursor() {
			return cursor;
		}

		/**
		 * @return the mailbox id.
		 */
		public final long getId() {
			return id;
		}

		public final boolean getNotifications() {
			return notifications;
		}

		/**
		 * @return the title.
		 */
		public final String getTitle() {
			return title;
		}
	}

	/**
	 * Loader callbacks which query a mailbox and hand it to the fragment.
	 */
	static final class MessageListLoaderCallback implements LoaderManager.LoaderCallbacks<Mailbox> {
		/**
		 * The containing fragment.
		 */
		final MailboxFragment fragment;

		/**
		 * Whether to query for notifications.
		 */
		boolean notifications = false;

		/**
		 * @param forNotifications
		 *            set to true to query for notifications.
		 * @param target
		 *            a valid MailboxFragment which will be the target.
		 */
		public MessageListLoaderCallback(MailboxFragment target, boolean forNotifications) {
			fragment = target;
			notifications = forNotifications;
		}

		@Override
		public final Loader<Mailbox> onCreateLoader(int id, final Bundle args) {
			// -1 stands for "no mailbox". A missing Bundle or a missing key both end up here and
			// are rejected before any loader is built.
			final long mailboxId = args == null ? -1L : args.getLong(EXTRA_MAILBOX_ID, -1L);
			if (mailboxId == -1L) {
				throw new IllegalArgumentException("Loader needs a Bundle with EXTRA_MAILBOX_ID");
			}
			return new AsyncLoader<Mailbox>(fragment.getActivity()) {

				@Override
				public Mailbox loadInBackground() {
					// The mailbox id goes to the provider as the "mailbox" query parameter. Rows
					// come back newest first by "sent_date".
					Uri target = notifications ? ContentProvider.NOTIFICATIONS : ContentProvider.MAIL,
							searchUri = target.buildUpon().appendQueryParameter("mailbox", "" + mailboxId).build();
					Cursor cursor = fragment.getActivity().getContentResolver().query(searchUri, null, null, null, "sent_date DESC");


					// The returned mailbox keeps the requested id, so getId matches the box asked
					// for even when the cursor is empty.
					return new Mailbox(mailboxId, cursor, notifications);
				}
			};
		}

		@Override
		public final void onLoadFinished(Loader<Mailbox> loader, Mailbox data) {
			fragment.changeCursor(data);
			// The title is refreshed after each swap, since it may depend on the mailbox now set.
			TitleFragmentHelper.setTitle(fragment);
		}

		@Override
		public final void onLoaderReset(Loader<Mailbox> loader) {
			// On reset the adapter is switched to an empty mailbox of the matching kind, so it
			// stops holding the cursor of the reset loader.
			fragment.changeCursor(notifications ? Mailbox.NOTIFICATIONS : Mailbox.MAILS);
			TitleFragmentHelper.setTitle(fragment);
		}
	}

	/**
	 * Flat list adapter for mailbox's contents, starting with an empty cursor.
	 */
	static final class MailboxAdapter extends CursorAdapter {
		public MailboxAdapter(Context context) {
			// The adapter starts on an empty cursor with the mailbox columns, so it can be
			// attached before any load finishes.
			super(context, new MatrixCursor(COLUMNS), false);
		}

		@Override
		public final void bindView(View view, Context context, Cursor cursor) {
			TextView titleView = (TextView) view.findViewById(R.id.mailTitle),
					senderView = (TextView) view.findViewById(R.id.mailSenderText),
					dateView = (TextView) view.findViewById(R.id.mailDateText);

			titleView.setText(cursor.getString(cursor.getColumnIndex("title")));
			senderView.setText(cursor.getString(cursor.getColumnIndex("sender_name")));
			dateView.setText(FormatHelper.Date.SHORT.format(cursor.getLong(cursor.getColumnIndex("sent_date"))));
		}

		@Override
		public final boolean hasStableIds() {
			return true;
		}

		@Override
		public final View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			return inflater.inflate(R.layout.row_mailbox, null);
		}
	}

	/**
	 * Hierarchical adapter for mailbox's contents.
	 */
	static class ExpandableMailboxAdapter extends CursorTreeAdapter {

		/**
		 * Map for storing cursors per group info.
		 */
		private Map childCursors = new HashMap();

		/**
		 * @param context
		 */
		public ExpandableMailboxAdapter(Context context) {
			// As with the flat adapter, the group cursor starts empty with the mailbox columns.
			super(new MatrixCursor(COLUMNS), context);
		}

		@Override
		protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
		}

		@Override
		protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
			TextView titleView = (TextView) view.findViewById(R.id.mailTitle),
					senderView = (TextView) view.findViewById(R.id.mailSenderText),
					dateView = (TextView) view.findViewById(R.id.mailDateText);

			titleView.setText(cursor.getString(cursor.getColumnIndex("title")));
			senderView.setText(cursor.getString(cursor.getColumnIndex("sender_name")));
			// Group rows use a medium date-time, while the flat list uses a short date.
			dateView.setText(FormatHelper.DateTime.MEDIUM(cursor.getLong(cursor.getColumnIndex("sent_date"))));

		}

		@Override
		public void changeCursor(Cursor cursor) {
			// The map is cleared even when the new cursor is null, so children built for an
			// earlier cursor are never served for the new one.
			childCursors.clear();
			if (cursor == null) {
				super.changeCursor(cursor);
			} else {
				// The group cursor is walked from the start to build the child cursors, so its
				// position is saved here and put back before it is handed to the superclass.
				int old = cursor.getPosition();
				// add requisite number of mock child cursors.
				if (cursor.getCount() != 0) {
					cursor.moveToFirst();

					while (cursor.isAfterLast() == false) {
						// Each mail gets a one-row child cursor that holds its "_id" and "body", so
						// the child's id is the mail's. Expanding a group therefore shows exactly one
						// child.
						MatrixCursor child = new MatrixCursor(new String[] { "_id", "body" });
						child.addRow(new Object[] { cursor.getLong(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("body")) });
						// The key is the row's "_id" boxed as a Long. The lookup in
						// getChildrenCursor boxes the same way, so equal ids find the same entry.
						// A group whose id is missing from the map gets a null children cursor.
						childCursors.put(cursor.getLong(cursor.getColumnIndex("_id")), child);
						cursor.moveToNext();
					}

				}

				cursor.moveToPosition(old);
				super.changeCursor(cursor);
			}

		}

		@Override
		protected Cursor getChildrenCursor(Cursor groupCursor) {
			return (Cursor) childCursors.get(groupCursor.getLong(groupCursor.getColumnIndex("_id")));
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.row_mailbox_child, null);
			// The new child view is bound right away. bindChildView does nothing yet, so child
			// rows stay as inflated.
			bindChildView(view, context, cursor, isLastChild);
			return view;
		}

		@Override
		protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.row_mailbox, null);
			// The group view is filled here as well as on recycling, so a fresh row never shows
			// layout defaults.
			bindGroupView(view, context, cursor, isExpanded);
			return view;
		}

	}

	/**
	 * Columns selected when querying for a particular mailbox idx.
	 */
	/* package */static final String[] COLUMNS = { "_id", "sender_id", "sender_name", "read", "sent_date", "title",
			"body" };

	/**
	 * The mailBox. says -1 until something arrives.
	 */
	Mailbox mailbox = Mailbox.MAILS;

	/**
	 * The listener set from a containing activity.
	 */
	MailListener listener;

	private ListView listView;

	private MessageListLoaderCallback mailLoaderCallback;

	private MessageListLoaderCallback notificationLoaderCallback;

	/**
	 * mailbox and the adapter's cursor are updated together under the fragment's lock.
	 */
	final synchronized void changeCursor(Mailbox b) {
		mailbox = b;
		// The adapter type follows the class of the view inflated in onCreateView. The casts hold
		// only while both places make the same instanceof check.
		if (listView instanceof ExpandableListView) {
			ExpandableMailboxAdapter adapter = (ExpandableMailboxAdapter) ((ExpandableListView) listView).getExpandableListAdapter();
			adapter.changeCursor(b.getCursor());
			adapter.notifyDataSetChanged();
		} else {
			MailboxAdapter adapter = (MailboxAdapter) listView.getAdapter();
			adapter.changeCursor(b.getCursor());
			adapter.notifyDataSetChanged();
		}
	}

	public final Mailbox getMailbox() {
		return mailbox;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The box is reloaded only when saved state carries a mailbox id. The saved type flag then
		// picks between the notification box and the mail box.
		long target = savedInstanceState == null ? -1L : savedInstanceState.getLong(EXTRA_MAILBOX_ID, -1L);
		if (target != -1) {
			final boolean isNotif = savedInstanceState == null ? false : savedInstanceState.getBoolean(EXTRA_MAILBOX_TYPE, false);
			if (isNotif) {
				setNotificationBox(target, true);
			} else {
				setMailbox(target, true);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		View ret = inflater.inflate(R.layout.f_mails, container, false);
		mailLoaderCallback = new MessageListLoaderCallback(this, false);
		notificationLoaderCallback = new MessageListLoaderCallback(this, true);


		listView = (ListView) ret.findViewById(R.id.mailListView);
		if (listView instanceof ExpandableListView) {
			ExpandableListView myListView = (ExpandableListView) listView;

			ExpandableMailboxAdapter adapter = new ExpandableMailboxAdapter(getActivity());
			myListView.setAdapter(adapter);
			myListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					// Without a listener, clicks fall through to the list's default handling.
					if (listener == null) {
						return false;
					}

					ExpandableMailboxAdapter adapter = (ExpandableMailboxAdapter) parent.getExpandableListAdapter();
					// A group with no child cursor has nothing to open, so the click is left
					// unhandled.
					if (adapter.getChildrenCount(groupPosition) == 0) {
						return false;
					}

					// The sender comes from the mailbox currently set on the fragment, not from
					// the clicked row.
					listener.onMailSelected(mailbox.getId(), id);
					return true;
				}
			});
		} else {
			listView.setAdapter(new MailboxAdapter(getActivity()));

			listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
					if (listener == null) {
						return;
					}

					MailboxAdapter adapter = (MailboxAdapter) parent.getAdapter();
					// With an empty cursor there is no mail to select.
					if (adapter.getCount() == 0) {
						return;
					}

					listener.onMailSelected(mailbox.getId(), id);
				}
			});

		}
		return ret;
	}

	@Override
	public void setCharacter(JeevesCharacter character) {
	}

	/**
	 * @param l
	 *            the listener to set.
	 */
	public final void setMailListener(MailListener l) {
		this.listener = l;
	}

	/**
	 * Sets the target mailbox .
	 */
	public void setMailbox(long mailboxId, boolean force) {
		// An id of -1 is ignored. The same mail box as the one already shown is skipped unless
		// force is set, as it is when restoring saved state.
		if (mailboxId == -1L)
			return;
		else if (mailbox.getId() == mailboxId && !mailbox.getNotifications() && !force)
			return; // already displaying.

		Bundle loaderExtra = new Bundle();
		loaderExtra.putLong(EXTRA_MAILBOX_ID, mailboxId);
		getActivity().getSupportLoaderManager().restartLoader(R.id.loaderMailbox, loaderExtra, mailLoaderCallback);
	}

	public void setNotificationBox(long mailboxId, boolean force) {
		// Same rules as setMailbox: -1 is ignored, and a repeat of the current notification box
		// needs force.
		if (mailboxId == -1L)
			return;
		else if (mailbox.getId() == mailboxId && mailbox.getNotifications() && !force)
			return; // already displaying.

		Bundle loaderExtra = new Bundle();
		loaderExtra.putLong(EXTRA_MAILBOX_ID, mailboxId);
		// This uses the same loader id as setMailbox, so restarting here replaces whichever
		// mailbox load was running. Only one box is ever shown at a time.
		getActivity().getSupportLoaderManager().restartLoader(R.id.loaderMailbox, loaderExtra, notificationLoaderCallback);
	}
}
