/*
 * Shows a character's or corporation's wallet journal and market transactions in a ViewFlipper
 * with a loading child and two list children. setCharacter or setCorporation switches to the
 * loading child, stores the owner id and restarts two loaders. Each loader reads that id on a
 * background thread, fetches through Content and sorts the entries newest first. When a load
 * finishes, its callback copies the list into a MatrixCursor, stores buy and sell totals on the
 * adapter and flips back to the list last chosen. onCreateView must run before onActivityCreated,
 * which builds the callbacks and adapters that the setters and getters rely on.
 */
package com.cynezo.android.jeeves.fragment;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cynezo.android.eve.api.WalletJournalEntry;
import com.cynezo.android.eve.api.WalletTransaction;
import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.content.JeevesCharacter;
import com.cynezo.android.jeeves.content.JeevesCorporation;
import com.cynezo.android.jeeves.ui.FormatHelper;

import android.content.Context;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class CharacterWalletFragment extends AbstractFragment implements CharacterAware,
		CorporationAware
{
	/**
	 * Values double as ViewFlipper child indexes; onCreateView reads the lists by them, so
	 * changing one means changing the layout order too.
	 */
	public static final int VIEW_LOAD = 0;
	public static final int VIEW_JOURNAL = 1;
	public static final int VIEW_TRANSACTIONS = 2;
	/**
	 * Column order must match the Object arrays built in the journal onLoadFinished, because
	 * MatrixCursor.addRow fills the columns by position; "_id" supplies the ids that CursorAdapter
	 * reports.
	 */
	static final String[] JOURNAL_COLUMNS = { "_id", "when", "description", "total", "amount",
			"balance", "reason", "owner1", "owner2", "buy" };
	/**
	 * Same positional rule as JOURNAL_COLUMNS, matched by the row array in the transactions
	 * onLoadFinished.
	 */
	static final String[] TRANSACTION_COLUMNS = { "_id", "when", "item", "price", "quantity",
			"client", "buy" };
	static final Comparator defaultTransactionComparator = new Comparator<WalletTransaction>()
	{
		@Override
		public int compare(WalletTransaction lhs, WalletTransaction rhs)
		{
			// Orders newest first: with lhs at 200 and rhs at 100 it returns -1, so lhs sorts
			// ahead; equal times return 0 and keep their relative order, since Collections.sort is
			// stable.
			return lhs.getWhen() == rhs.getWhen() ? 0 : lhs.getWhen() > rhs.getWhen() ? -1 : 1;
		}
	};
	static final Comparator defaultJournalEntryComparator = new Comparator<WalletJournalEntry>()
	{
		@Override
		public int compare(WalletJournalEntry lhs, WalletJournalEntry rhs)
		{
			return lhs.getWhen() == rhs.getWhen() ? 0 : lhs.getWhen() > rhs.getWhen() ? -1 : 1;
		}
	};
	/**
	 * -1 means no owner chosen yet; the loaders return an empty list for it, and the setters
	 * compare against it so that setting the same id twice does nothing.
	 */
	long characterId = -1, corporationId = -1;
	ListView transactionListView, journalListView;
	private LoaderCallbacks journalLoaderCallback, transactionsLoaderCallback;
	private ViewFlipper viewSwitcher;
	/**
	 * Starts as the journal, so the first completed journal load leaves the loading child, while a
	 * transactions load alone does not.
	 */
	int lastView = VIEW_JOURNAL;

	/**
	 * Caches the journal row's text views once per inflated row, so that binding a row does not
	 * repeat the findViewById lookups.
	 */
	static final class JournalEntryHolder
	{
		private TextView amountView;
		private TextView balanceView;
		private TextView owner1View;
		private TextView owner2View;
		private TextView reasonView;
		private TextView typeView;
		private TextView whenView;

		public JournalEntryHolder(View view)
		{
			super();
			amountView = (TextView) view.findViewById(R.id.walletJournalAmount);
			balanceView = (TextView) view.findViewById(R.id.walletJournalBalance);
			owner1View = (TextView) view.findViewById(R.id.walletJournalOwner1);
			owner2View = (TextView) view.findViewById(R.id.walletJournalOwner2);
			reasonView = (TextView) view.findViewById(R.id.walletJournalReason);
			typeView = (TextView) view.findViewById(R.id.walletJournalType);
			whenView = (TextView) view.findViewById(R.id.walletJournalWhen);
		}

		final void render(Cursor cursor)
		{
			// The flag is 1 when the loader saw a negative amount, so outgoing entries turn red
			// and incoming ones green.
			final boolean buy = cursor.getInt(cursor.getColumnIndex("buy")) == 1;
			whenView.setText(FormatHelper.DateTime.LONG(
					cursor.getLong(cursor.getColumnIndex("when")), false));
			// Shows the raw amount column, not the total column, which also includes tax.
			amountView.setText(FormatHelper.Currency.LONG((cursor.getDouble(cursor
					.getColumnIndex("amount")))));
			balanceView.setText(FormatHelper.Currency.LONG(cursor
					.getDouble(cursor.getColumnIndex("balance"))));
			owner1View.setText(cursor.getString(cursor.getColumnIndex("owner1")));
			owner2View.setText(cursor.getString(cursor.getColumnIndex("owner2")));
			reasonView.setVisibility(View.GONE);
			typeView.setText(cursor.getString(cursor.getColumnIndex("description")));

			if (buy)
				amountView.setTextColor(Color.RED);
			else
				amountView.setTextColor(Color.GREEN);
		}
	}

	/**
	 * Caches the transaction row's text views once per inflated row for reuse in bindView.
	 */
	static final class TransactionHolder
	{
		private TextView clientView;
		private TextView whenView;
		private TextView quantityView;
		private TextView priceView;
		private TextView creditView;
		private TextView itemView;
		private TextView typeView;

		public TransactionHolder(View view)
		{
			super();
			clientView = (TextView) view.findViewById(R.id.walletTransactionClient);
			whenView = (TextView) view.findViewById(R.id.walletTransactionWhen);
			quantityView = (TextView) view.findViewById(R.id.walletTransactionQuantity);
			priceView = (TextView) view.findViewById(R.id.walletTransactionPrice);
			creditView = (TextView) view.findViewById(R.id.walletTransactionCredit);
			itemView = (TextView) view.findViewById(R.id.walletTransactionItem);
			typeView = (TextView) view.findViewById(R.id.walletTransactionType);
		}

		final void render(Cursor cursor)
		{
			final double price = cursor.getDouble(cursor.getColumnIndex("price"));
			final long quantity = cursor.getLong(cursor.getColumnIndex("quantity"));
			final boolean buy = cursor.getInt(cursor.getColumnIndex("buy")) == 1;

			whenView.setText(FormatHelper.DateTime.LONG(
					cursor.getLong(cursor.getColumnIndex("when")), false));

			clientView.setText(cursor.getString(cursor.getColumnIndex("client")));
			itemView.setText(cursor.getString(cursor.getColumnIndex("item")));
			// With a quantity of 3, this shows "3 unit(s).".
			quantityView.setText("" + quantity + " unit(s).");
			priceView.setText(FormatHelper.Currency.LONG(price));

			// The credit is signed from the owner's side: buying 3 at 10 shows -30 in red, while
			// selling the same shows 30 in green.
			if (buy)
			{
				creditView.setText(FormatHelper.Currency.LONG(price * -1.0 * quantity));
				creditView.setTextColor(Color.RED);
			}
			else
			{
				creditView.setText(FormatHelper.Currency.LONG(price * quantity));
				creditView.setTextColor(Color.GREEN);
			}

			// Labels the other party: a buy means the client was the seller.
			typeView.setText(buy ? "Seller" : "Buyer");
		}
	}

	/**
	 * Holds the journal rows and the buy and sell totals of the current cursor; the totals are set
	 * only by the journal onLoadFinished, just after the cursor is swapped.
	 */
	static final class WalletJournalAdapter extends CursorAdapter
	{
		private double buyTotal = 0, sellTotal = 0;

		public WalletJournalAdapter(Context context)
		{
			// Starts on an empty cursor with the journal columns, so the list can be attached
			// before any load has finished.
			this(context, new MatrixCursor(JOURNAL_COLUMNS));
		}

		public WalletJournalAdapter(Context context, Cursor c)
		{
			super(context, c, false);
		}

		@Override
		public final void bindView(View view, Context context, Cursor cursor)
		{
			((JournalEntryHolder) view.getTag()).render(cursor);
		}

		public final double getBuyTotal()
		{
			return this.buyTotal;
		}

		public final double getSellTotal()
		{
			return this.sellTotal;
		}

		/**
		 * Ids come from the "_id" column, which holds each entry's own id.
		 */
		@Override
		public final boolean hasStableIds()
		{
			return true;
		}

		@Override
		public final View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.row_wallet_journal, null);

			// Tagging the holder on the view is what lets bindView reach it later through getTag.
			JournalEntryHolder holder = new JournalEntryHolder(view);
			view.setTag(holder);

			holder.render(cursor);

			return view;
		}

		public final void setBuyTotal(double buyTotal)
		{
			this.buyTotal = buyTotal;
		}

		public final void setSellTotal(double sellTotal)
		{
			this.sellTotal = sellTotal;
		}
	}

	/**
	 * Same pattern as WalletJournalAdapter, for transaction rows; here the buy total is stored as
	 * a positive sum.
	 */
	static final class WalletTransactionAdapter extends CursorAdapter
	{
		private double buyTotal = 0, sellTotal = 0;

		public WalletTransactionAdapter(Context context)
		{
			this(context, new MatrixCursor(TRANSACTION_COLUMNS));
		}

		public WalletTransactionAdapter(Context context, Cursor c)
		{
			super(context, c, false);
		}

		@Override
		public final void bindView(View view, Context context, Cursor cursor)
		{
			((TransactionHolder) view.getTag()).render(cursor);
		}

		public final double getBuyTotal()
		{
			return this.buyTotal;
		}

		public final double getSellTotal()
		{
			return this.sellTotal;
		}

		@Override
		public final boolean hasStableIds()
		{
			return true;
		}

		@Override
		public final View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.row_wallet_transaction, null);

			TransactionHolder holder = new TransactionHolder(view);
			view.setTag(holder);

			holder.render(cursor);

			return view;
		}

		public final void setBuyTotal(double buyTotal)
		{
			this.buyTotal = buyTotal;
		}

		public final void setSellTotal(double sellTotal)
		{
			this.sellTotal = sellTotal;
		}
	}

	public final int getDisplayedChild()
	{
		return viewSwitcher.getDisplayedChild();
	}

	public final int getDisplayedCount()
	{
		// The default case covers VIEW_LOAD. getChildCount counts the row views the ListView
		// currently holds, not the adapter's item count.
		final int result;

		switch (viewSwitcher.getDisplayedChild())
		{
		case VIEW_JOURNAL:
			result = journalListView.getChildCount();
			break;
		case VIEW_TRANSACTIONS:
			result = transactionListView.getChildCount();
			break;
		default:
			result = 0;
			break;
		}

		return result;
	}

	/**
	 * Net result of the list on show, sales minus purchases. In the journal, buy amounts are
	 * already negative, so they are added.
	 */
	public final double getDisplayedTotal()
	{
		final double result;

		switch (viewSwitcher.getDisplayedChild())
		{
		case VIEW_JOURNAL:
			final WalletJournalAdapter journalAdapter = (WalletJournalAdapter) journalListView
					.getAdapter();
			result = journalAdapter.getSellTotal() + journalAdapter.getBuyTotal();
			break;

		case VIEW_TRANSACTIONS:
			final WalletTransactionAdapter transactionsAdapter = (WalletTransactionAdapter) transactionListView
					.getAdapter();
			// Transaction buy totals are positive, so they are subtracted: selling 1 at 50 and
			// buying 2 at 10 gives 50 - 20 = 30.
			result = transactionsAdapter.getSellTotal() - transactionsAdapter.getBuyTotal();
			break;

		default:
			result = 0;
			break;
		}

		return result;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		final FragmentActivity activity = getActivity();

		transactionsLoaderCallback = new LoaderCallbacks<List<WalletTransaction>>()
		{
			/* (non-Javadoc)
			 * @see
			 * android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(int
			 * , android.os.Bundle) */
			@Override
			public Loader<List<WalletTransaction>> onCreateLoader(int id, final Bundle args)
			{
				return new AsyncLoader<List<WalletTransaction>>(activity)
				{
					@Override
					public List<WalletTransaction> loadInBackground()
					{
						// A null args bundle, as setCharacter passes, means a character load; only
						// setCorporation's bundle sets "corporation".
						final boolean corporation = args == null ? false : args.getBoolean(
								"corporation", false);
						// Reads the fragment's fields when the background load runs, so the id set
						// just before restartLoader is the one used.
						final long ownerId = corporation ? CharacterWalletFragment.this.corporationId
								: CharacterWalletFragment.this.characterId;
						final List<WalletTransaction> result;

						// With no owner, an empty list is returned and the sort is skipped.
						if (ownerId == -1)
							result = Collections.emptyList();
						else
						{
							if (corporation)
								result = Content.getCorporationWalletTransactions(activity,
										ownerId, 1000);
							else
								result = Content.getWalletTransactions(activity, ownerId);

							Collections.sort(result, defaultTransactionComparator);
						}

						return result;
					}
				};
			}

			/* (non-Javadoc)
			 * @see
			 * android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(
			 * android.support.v4.content.Loader , java.lang.Object) */
			@Override
			public void onLoadFinished(Loader<List<WalletTransaction>> loader,
					List<WalletTransaction> data)
			{
				final WalletTransactionAdapter adapter = (WalletTransactionAdapter) transactionListView
						.getAdapter();
				final MatrixCursor cursor = new MatrixCursor(TRANSACTION_COLUMNS);
				double sellTotal = 0, buyTotal = 0;

				for (WalletTransaction transaction : data)
				{
					// The type is compared without case, and any value other than "buy" counts as
					// a sale.
					final boolean buy = "buy".equalsIgnoreCase(transaction.getType());
					final double total = transaction.getPrice() * transaction.getQuantity();

					if (buy)
						buyTotal += total;
					else
						sellTotal += total;

					// The item column gets the type name, and the buy flag is stored as 1 or 0 for
					// TransactionHolder to read back.
					cursor.addRow(new Object[] { transaction.getID(), transaction.getWhen(),
							transaction.getTypeName(), transaction.getPrice(),
							transaction.getQuantity(), transaction.getClientName(),
							buy ? 1 : 0 });
				}

				// CursorAdapter.changeCursor closes the previous cursor and refreshes the list;
				// the totals are set right after, so getDisplayedTotal reads values for this
				// cursor.
				adapter.changeCursor(cursor);
				adapter.setBuyTotal(buyTotal);
				adapter.setSellTotal(sellTotal);

				// Flipping only when this list was the last one chosen keeps a finished load from
				// pulling the user off the other list; otherwise the loading child stays up until
				// the other loader finishes.
				if (lastView == VIEW_TRANSACTIONS)
					setDisplayedChild(VIEW_TRANSACTIONS);
			}

			@Override
			public void onLoaderReset(Loader<List<WalletTransaction>> loader)
			{
			}
		};

		journalLoaderCallback = new LoaderCallbacks<List<WalletJournalEntry>>()
		{
			/* (non-Javadoc)
			 * @see
			 * android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(int
			 * , android.os.Bundle) */
			@Override
			public Loader<List<WalletJournalEntry>> onCreateLoader(int id, final Bundle args)
			{
				return new AsyncLoader<List<WalletJournalEntry>>(activity)
				{
					@Override
					public List<WalletJournalEntry> loadInBackground()
					{
						// Same owner choice as the transactions loader: only setCorporation's
						// bundle selects the corporation id.
						final boolean corporation = args == null ? false : args.getBoolean(
								"corporation", false);
						final long ownerId = corporation ? CharacterWalletFragment.this.corporationId
								: CharacterWalletFragment.this.characterId;
						final List<WalletJournalEntry> result;

						if (ownerId == -1)
							result = Collections.emptyList();
						else
						{
							if (corporation)
								result = Content
										.getCorporationWalletJournal(activity, ownerId, 1000);
							else
								result = Content.getWalletJournal(activity, ownerId);

							Collections.sort(result, defaultJournalEntryComparator);
						}

						return result;
					}
				};
			}

			/* (non-Javadoc)
			 * @see
			 * android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(
			 * android.support.v4.content.Loader , java.lang.Object) */
			@Override
			public void onLoadFinished(Loader<List<WalletJournalEntry>> loader,
					List<WalletJournalEntry> data)
			{
				// Maps reference type ids to the descriptions shown in each row's type view; an id
				// missing from the map leaves the description null.
				final Map<Long, String> referenceTypes = Content.getReferenceTypes(activity);
				final WalletJournalAdapter adapter = (WalletJournalAdapter) journalListView
						.getAdapter();
				final MatrixCursor cursor = new MatrixCursor(JOURNAL_COLUMNS);
				double sellTotal = 0, buyTotal = 0;

				for (WalletJournalEntry entry : data)
				{
					// The sign of the amount decides the side, so buyTotal collects negative sums;
					// getDisplayedTotal adds it rather than subtracting.
					final boolean buy = entry.getAmount() < 0;
					// Tax is added to the amount: an amount of -100 with tax -5 gives -105 in the
					// total column, while the amount column keeps -100.
					final double total = entry.getAmount() + entry.getTaxAmount();

					if (buy)
						buyTotal += total;
					else
						sellTotal += total;

					cursor.addRow(new Object[] { entry.getId(), entry.getWhen(),
							referenceTypes.get(entry.getRefTypeID()), total, entry.getAmount(),
							entry.getBalance(), entry.getReason(), entry.getOwnerName1(),
							entry.getOwnerName2(), buy ? 1 : 0 });
				}

				adapter.changeCursor(cursor);
				adapter.setBuyTotal(buyTotal);
				adapter.setSellTotal(sellTotal);

				// Mirrors the transactions callback: the flip happens only if the journal was the
				// last list chosen.
				if (lastView == VIEW_JOURNAL)
					setDisplayedChild(VIEW_JOURNAL);
			}

			@Override
			public void onLoaderReset(Loader<List<WalletJournalEntry>> loader)
			{
			}
		};

		// The adapters are attached here and not in onCreateView, because they need the activity
		// context; both callbacks must exist before setCharacter or setCorporation can restart a
		// loader.
		transactionListView.setAdapter(new WalletTransactionAdapter(activity));
		journalListView.setAdapter(new WalletJournalAdapter(activity));
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		viewSwitcher = (ViewFlipper) inflater.inflate(R.layout.f_character_wallet, container,
				false);
		// getChildAt uses the view constants as child indexes, so the layout must hold the loading
		// view, the journal list and the transactions list in that order.
		transactionListView = (ListView) viewSwitcher.getChildAt(VIEW_TRANSACTIONS);
		transactionListView.setOnItemClickListener(new OnItemClickListener()
		{
			/* (non-Javadoc)
			 * @see
			 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
			 * .AdapterView, android.view.View, int, long) */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
			}
		});
		journalListView = (ListView) viewSwitcher.getChildAt(VIEW_JOURNAL);
		journalListView.setOnItemClickListener(new OnItemClickListener()
		{
			/* (non-Javadoc)
			 * @see
			 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
			 * .AdapterView, android.view.View, int, long) */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
			}
		});

		return viewSwitcher;
	}

	/* (non-Javadoc)
	 * @see
	 * com.cynezo.android.jeeves.fragment.CharacterAware#setCharacter(com.cynezo.android
	 * .jeeves.content.JeevesCharacter) */
	@Override
	public final void setCharacter(JeevesCharacter jeevesCharacter)
	{
		// Skipped before the fragment is attached, or when the id has not changed, so repeated
		// calls with the same character reload nothing.
		if (getActivity() != null && characterId != jeevesCharacter.getID())
		{
			// Sets the flipper directly rather than through setDisplayedChild, so lastView still
			// names the list to return to when the load finishes.
			viewSwitcher.setDisplayedChild(VIEW_LOAD);
			characterId = jeevesCharacter.getID();

			// restartLoader drops any running load under the same id, so switching owners quickly
			// keeps only the latest request.
			getActivity().getSupportLoaderManager().restartLoader(R.id.loaderCharacterWalletTransactions,
					null, transactionsLoaderCallback);
			getActivity().getSupportLoaderManager().restartLoader(R.id.loaderCharacterWalletJournal,
					null, journalLoaderCallback);
		}
	}

	/* (non-Javadoc)
	 * @see
	 * com.cynezo.android.jeeves.fragment.CorporationAware#setCorporation(com.cynezo
	 * .android.jeeves.content.JeevesCorporation) */
	@Override
	public final void setCorporation(JeevesCorporation jeevesCorporation)
	{
		if (getActivity() != null && corporationId != jeevesCorporation.getID())
		{
			// Uses the same loader ids as setCharacter, so a corporation load replaces any
			// character load in progress, and the other way round.
			viewSwitcher.setDisplayedChild(VIEW_LOAD);

			final Bundle bundle = new Bundle();
			// This flag is what the loaders read to choose the corporation id and fetch method.
			bundle.putBoolean("corporation", true);

			corporationId = jeevesCorporation.getID();

			getActivity().getSupportLoaderManager().restartLoader(R.id.loaderCharacterWalletTransactions,
					bundle, transactionsLoaderCallback);
			getActivity().getSupportLoaderManager().restartLoader(R.id.loaderCharacterWalletJournal,
					bundle, journalLoaderCallback);
		}
	}

	/**
	 * Used by the load callbacks and by outside callers; recording lastView here is what the next
	 * finished load reads to decide which list to reopen.
	 */
	public final void setDisplayedChild(int view)
	{
		viewSwitcher.setDisplayedChild(view);
		lastView = view;
		// Runs after the flip, so TitleFragmentHelper sees the new child.
		TitleFragmentHelper.setTitle(this);
	}
}
