/*
 * Shows a character's mailboxes and notification boxes in three lists inside a ViewFlipper:
 * mailboxes alone, notifications alone, and both merged. setCharacter restarts a loader with the
 * character id stored as a string in a Bundle. The loader queries the content provider for mailbox
 * rows and notification rows and wraps both in MailAdapterSupport, which also copies them into one
 * merged cursor. onLoadFinished then hands each cursor to its own list's MailingListAdapter.
 * onCreateView must run first, since it finds the lists and builds the loader callbacks that
 * onActivityCreated and setCharacter use. Row clicks pass the row id to the MailboxListener as
 * either a mailbox or a notification box.
 */
package com.cynezo.android.jeeves.fragment;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.content.ContentProvider;
import com.cynezo.android.jeeves.content.JeevesCharacter;

import org.apache.commons.lang.StringUtils;

public final class MailboxListFragment extends Fragment implements CharacterAware {

	/**
	 * Child indexes for the ViewFlipper; onActivityCreated shows VIEW_MAILBOXES (0) first.
	 */
	public static final int VIEW_ALL = 2;

	/**
	 * The key is the package name plus ".charID". Both saved state and loader arguments store the
	 * id under it as a string, which is read back with Long.parseLong.
	 */
	static final String EXTRA_CHAR_ID = MailboxListFragment.class.getPackage().getName() + ".charID";

	public static final int VIEW_MAILBOXES = 0, VIEW_NOTIFICATIONS = 1;

	/**
	 * Column order shared by every MatrixCursor here; fill adds each row's values in exactly this
	 * order.
	 */
	static final String[] MAILBOX_COLUMNS = new String[] { "_id", "list_id", "name", "read", "total" };

	// Holds the mailbox and notification cursors plus a merged copy of both
	static final class MailAdapterSupport {

		/**
		 * A snapshot: fill copies the values, so later changes to the source cursors do not show
		 * up here.
		 */
		private final Cursor combinedCursor;

		private final Cursor mailboxCursor;

		private final Cursor notificationsCursor;

		/**
		 * Mailbox rows are copied first, then notification rows. With 3 mailboxes and 2
		 * notification boxes, the merged cursor has 5 rows, and positions 3 and 4 are
		 * notifications.
		 */
		public MailAdapterSupport(Cursor mailboxCursor, Cursor notificationsCursor) {
			super();
			this.mailboxCursor = mailboxCursor;
			this.notificationsCursor = notificationsCursor;
			final MatrixCursor combinedCursor = new MatrixCursor(MAILBOX_COLUMNS);
			fill(combinedCursor, mailboxCursor);
			fill(combinedCursor, notificationsCursor);
			this.combinedCursor = combinedCursor;
		}

		// Copies all rows of the source cursor, restoring its position afterwards
		private static void fill(MatrixCursor matrixCursor, Cursor source) {
			// An empty source adds nothing and its position is left untouched.
			if (source.getCount() == 0)
				return;
			// The same source cursor also backs its own list, so its position is restored rather
			// than left after the last row.
			final int origin = source.getPosition();
			source.moveToFirst();
			while (!source.isAfterLast()) {
				// Columns are looked up by name on each row, so a source may order its columns
				// differently from MAILBOX_COLUMNS.
				matrixCursor.addRow(new Object[] { source.getLong(source.getColumnIndex("_id")),
						source.getLong(source.getColumnIndex("list_id")),
						source.getString(source.getColumnIndex("name")),
						source.getInt(source.getColumnIndex("read")),
						source.getInt(source.getColumnIndex("total")) });
				source.moveToNext();
			}
			source.moveToPosition(origin);
		}

		public final Cursor getCombinedCursor() {
			return combinedCursor;
		}

		public final Cursor getMailboxCursor() {
			return mailboxCursor;
		}

		public final Cursor getNotificationsCursor() {
			return notificationsCursor;
		}
	}

	/**
	 * One adapter per list. It starts on an empty MatrixCursor so that each list has a valid
	 * cursor before the first load, and it is built with autoRequery off.
	 */
	static class MailingListAdapter extends CursorAdapter {

		public MailingListAdapter(Context context) {
			super(context, new MatrixCursor(MAILBOX_COLUMNS), false);
		}

		@Override
		public void bindView(View v, Context context, Cursor c) {
			final long id = c.getLong(c.getColumnIndex("list_id"));
			final ImageView icon = (ImageView) v.findViewById(R.id.mailsInboxIcon);
			// Only negative list_id values pick a special icon level: -999 to -996 map to levels 2
			// to 5 and -900 maps to 1. Every other value, including all non-negative ids, gives
			// level 0. For example, -998 gives level 3.
			if (id < 0)
				switch ((int) id) {
				case -999:
					icon.setImageLevel(2);
					break;
				case -998:
					icon.setImageLevel(3);
					break;
				case -997:
					icon.setImageLevel(4);
					break;
				case -996:
					icon.setImageLevel(5);
					break;
				case -900:
					icon.setImageLevel(1);
					break;
				default:
					icon.setImageLevel(0);
				}
			else
				icon.setImageLevel(0);
			final TextView text = (TextView) v.findViewById(R.id.mailsInboxText);
			text.setText(c.getString(c.getColumnIndex("name")).trim());
			c.getInt(c.getColumnIndex("read"));
			final int count = c.getInt(c.getColumnIndex("total"));
			final TextView counter = (TextView) v.findViewById(R.id.mailsInboxCount);
			// A total of 0 shows "No message."; a total of 4 shows "4 message(s).".
			if (count == 0)
				counter.setText("No message.");
			else
				counter.setText(count + " message(s).");
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View newView(Context context, Cursor c, ViewGroup parent) {
			final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View v = inflater.inflate(R.layout.row_mailboxes, null);
			bindView(v, context, c);
			return v;
		}
	}

	/**
	 * A list whose adapter is not yet set (before onActivityCreated) is skipped.
	 * CursorAdapter.changeCursor closes the cursor it replaces.
	 */
	final static void changeCursor(ListView view, Cursor newCursor) {
		final MailingListAdapter adapter = (MailingListAdapter) view.getAdapter();
		if (adapter != null) {
			adapter.changeCursor(newCursor);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * -1 means no character has been chosen; onSaveInstanceState stores it as the string "-1".
	 */
	private long characterId = -1;

	private ViewFlipper viewFlipper;

	ListView mailingListView, notificationListView, combinedListView;

	/**
	 * Created in onCreateView; setCharacter passes it to restartLoader, so it needs the view to
	 * exist first.
	 */
	private LoaderManager.LoaderCallbacks loaderCallback;

	MailboxListener mailListener;

	public final int getDisplayedChild() {
		return viewFlipper.getDisplayedChild();
	}

	public final int getDisplayedChildCount() {
		// Counts the list of the child the flipper is showing.
		final MailingListAdapter adapter = (MailingListAdapter) ((ListView) viewFlipper.getCurrentView()).getAdapter();
		return adapter.getCount();
	}

	public final int getDisplayedMailCount() {
		return getDisplayedMailCount(viewFlipper.getDisplayedChild());
	}

	public final int getDisplayedMailCount(int visible) {
		mailingListView.getAdapter();
		return 0;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A blank or missing saved id falls back to -1. A saved "-1" parses back to -1 as well.
		if (savedInstanceState == null)
			characterId = -1;
		else {
			String cid = savedInstanceState.getString(EXTRA_CHAR_ID);
			if (StringUtils.isBlank(cid))
				characterId = -1;
			else
				characterId = Long.parseLong(cid);
		}
		// Each list gets its own adapter, so each one owns and closes only its own cursor.
		final MailingListAdapter mailingAdapter = new MailingListAdapter(getActivity());
		mailingListView.setAdapter(mailingAdapter);
		final MailingListAdapter notificationAdapter = new MailingListAdapter(getActivity());
		notificationListView.setAdapter(notificationAdapter);
		final MailingListAdapter combinedAdapter = new MailingListAdapter(getActivity());
		combinedListView.setAdapter(combinedAdapter);
		viewFlipper.setDisplayedChild(VIEW_MAILBOXES);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		final View view = inflater.inflate(R.layout.f_mailbox_list, container, false);
		viewFlipper = (ViewFlipper) view.findViewById(R.id.mailboxListFlipper);
		mailingListView = (ListView) view.findViewById(R.id.mailboxListView);
		notificationListView = (ListView) view.findViewById(R.id.notificationsListView);
		combinedListView = (ListView) view.findViewById(R.id.allMailboxListView);
		loaderCallback = new LoaderManager.LoaderCallbacks() {

			public Loader onCreateLoader(int id, Bundle args) {
				// Only the mailbox list is cleared when a load starts; the other two keep showing
				// their previous cursors until onLoadFinished replaces them.
				changeCursor(mailingListView, null);
				final String cid;
				if (args == null)
					cid = null;
				else
					cid = args.getString(EXTRA_CHAR_ID);
				// setCharacter always supplies the id, so this only throws for loads started
				// without it.
				if (StringUtils.isBlank(cid))
					throw new IllegalArgumentException("Loader requires a Bundle with EXTRA_CHAR_ID");
				return new AsyncLoader(getActivity()) {

					@Override
					public MailAdapterSupport loadInBackground() {
						// The character id is appended to the mailbox URI, and rows are sorted by
						// list_id.
						Cursor c = getActivity().getContentResolver().query(
								ContentUris.withAppendedId(ContentProvider.MAILBOX, Long.parseLong(cid)), null, null,
								null, "list_id");
						Uri uri = ContentUris.withAppendedId(ContentProvider.NOTIFICATIONS, Long.parseLong(cid));
						// The notification query adds the parameter g=true, which the content
						// provider reads.
						uri = uri.buildUpon().appendQueryParameter("g", "true").build();
						Cursor nc = getActivity().getContentResolver().query(uri, null, null, null, null);
						return new MailAdapterSupport(c, nc);
					}
				};
			}

			// Each list receives its own cursor; the old cursors are closed as they are replaced.
			public void onLoadFinished(Loader loader, Object data) {
				final MailAdapterSupport support = (MailAdapterSupport) data;
				changeCursor(mailingListView, support.getMailboxCursor());
				changeCursor(notificationListView, support.getNotificationsCursor());
				changeCursor(combinedListView, support.getCombinedCursor());
			}

			public void onLoaderReset(Loader loader) {
				// The lists let go of the loaded cursors, which changeCursor closes.
				changeCursor(mailingListView, null);
				changeCursor(notificationListView, null);
				changeCursor(combinedListView, null);
			}
		};
		// The id here is the row's _id column, as supplied by CursorAdapter. The listener's
		// boolean result is not used.
		mailingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView parent, View view, int position, long id) {
				if (mailListener != null)
					mailListener.onMailboxSelected(id);
			}
		});
		notificationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView parent, View view, int position, long id) {
				if (mailListener != null)
					mailListener.onNotificationBoxSelected(id);
			}
		});
		combinedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// The merged list holds the mailbox rows first, then the notification rows. The
				// notification list changes with it, while a new load clears the mailbox list.
				if (mailListener != null && position < combinedListView.getCount() - notificationListView.getCount())
					mailListener.onMailboxSelected(id);
				else if (mailListener != null)
					mailListener.onNotificationBoxSelected(id);
			}
		});
		return view;
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		outState.putString(EXTRA_CHAR_ID, Long.toString(characterId));
		super.onSaveInstanceState(outState);
	}

	@Override
	public final void setCharacter(JeevesCharacter character) {
		// restartLoader drops any load still running for this loader id and starts a new one with
		// the new character's id. It needs getActivity() and loaderCallback, so it must follow
		// onCreateView.
		characterId = character.getID();
		final Bundle args = new Bundle();
		args.putString(EXTRA_CHAR_ID, Long.toString(character.getID()));
		getActivity().getSupportLoaderManager().restartLoader(R.id.loaderMailboxList, args, loaderCallback);
	}

	public final void setDisplayedChild(int whichChild) {
		viewFlipper.setDisplayedChild(whichChild);
		// The title is set only after the flipper has switched children.
		TitleFragmentHelper.setTitle(this);
	}

	public final void setMailboxListener(MailboxListener listener) {
		this.mailListener = listener;
	}

	/**
	 * Both methods return a boolean that this fragment ignores.
	 */
	public interface MailboxListener {

		boolean onMailboxSelected(long id);

		boolean onNotificationBoxSelected(long id);
	}
}
