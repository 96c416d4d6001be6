/*
 * Shows a horizontal gallery of portraits whose rows come from a loader: onCreateView builds an
 * empty adapter and the loader callbacks, onActivityCreated starts the loader, and each finished
 * load swaps its cursor into the adapter. Both the loader and each row's bitmap come from an
 * optional GalleryProvider, falling back to the character table sorted by name and the 72-size
 * character portrait when none is set. A provider has to be set before onActivityCreated to affect
 * the loader created there. The selected position is saved under a key built from the class name
 * and reapplied after the loader starts.
 */
package com.cynezo.android.jeeves.fragment;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.content.ContentProvider;

public class GalleryFragment extends AbstractFragment {

	/**
	 * Lets a host replace the default character query and portrait lookup; the ids passed to
	 * getGalleryImage are the _ID values of the rows its loader returns.
	 */
	public static interface GalleryProvider {
		Loader createGalleryLoader(int id, Bundle extras);
		Bitmap getGalleryImage(long id);
	}

	public static interface GalleryListener {
		void onGalleryItemClicked(long id);
	}

	/**
	 * Binds each cursor row to an image view, asking the owning fragment for the bitmap of that
	 * row's _ID.
	 */
	static final class GalleryAdapter extends CursorAdapter {

		final GalleryFragment fragment;
		private int idIndex;

		public GalleryAdapter(GalleryFragment fragment, Context context, Cursor c) {
			super(context, c, 0);
			this.fragment = fragment;
			// The _ID column index is taken once from the initial cursor, so every cursor swapped
			// in later must hold _ID at that same index.
			idIndex = c.getColumnIndexOrThrow(BaseColumns._ID);
		}

		@Override
		public final void bindView(View view, Context context, Cursor cursor) {
			ImageView imageView = (ImageView)view.findViewById(R.id.galleryImageView);
			long id = cursor.getInt(idIndex);
			Bitmap image = fragment.getGalleryImage(id);
			if (image == null) {
				// A missing bitmap, including the one returned while the fragment is detached,
				// falls back to a placeholder drawable.
				imageView.setImageResource(R.drawable.unknown_pilot);
			} else {
				imageView.setImageBitmap(image);
			}
		}
		
		/**
		 * Linear scan that returns the first position whose item id equals id, or -1 when nothing
		 * matches or the adapter is empty; for example ids 7, 3, 9 searched for 9 give 2.
		 */
		public final int getItemPosition(long id) {
			int position = -1;
			final int count = getCount();
			for (int p = 0; p < count; p++) {
				long check = getItemId(p);
				if (id == check) {
					position = p;
					break;
				}
			}
			return position;
		}

		@Override
		public final View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.row_gallery_portrait, null);
			view.setBackgroundResource(R.drawable.panel_border);
			bindView(view, context, cursor);
			return view;
		}

	}

	GalleryAdapter galleryAdapter;
	Gallery galleryView;
	private GalleryProvider galleryProvider;
	private LoaderManager.LoaderCallbacks loaderCallback;

	public GalleryFragment() {
		super();
	}

	final Loader createGalleryLoader(int id, Bundle extras) {
		if (galleryProvider == null) {
			return new CursorLoader(getActivity(), ContentProvider.CHARACTER, new String[] { BaseColumns._ID, "char_name" }, null, null, "char_name COLLATE LOCALIZED ASC");
		} else {
			return galleryProvider.createGalleryLoader(id, extras);
		}
	}

	/**
	 * Returns null while no activity is attached, which the adapter turns into the placeholder
	 * image.
	 */
	final Bitmap getGalleryImage(long id) {
		final FragmentActivity activity = getActivity();
		if (activity == null) {
			return null;
		} else {
			if (galleryProvider == null) {
				return Content.getCharacterPortrait(activity, id, Content.PortraitSize.Image72);
			} else {
				return galleryProvider.getGalleryImage(id);
			}
		}
		
	}

	public final GalleryProvider getGalleryProvider() {
		return galleryProvider;
	}

	/**
	 * Maps the widget's INVALID_ROW_ID to -1, the same not-found value getItemPosition uses.
	 */
	public final long getSelectedId() {
		long id = galleryView.getSelectedItemId();
		if (id == Gallery.INVALID_ROW_ID) {
			id = -1;
		}
		return id;
	}

	public final int getSelectedPosition() {
		return galleryView.getSelectedItemPosition();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		FragmentActivity activity = getActivity();
		LoaderManager loaderManager = activity.getSupportLoaderManager();
		// Starts or reconnects the gallery loader; loaderCallback was created in onCreateView,
		// which runs before this.
		loaderManager.initLoader(R.id.loaderGallery, savedInstanceState, loaderCallback);

		if (savedInstanceState != null) {
			String key = GalleryFragment.this.getClass().getSimpleName()+".position";
			int position = savedInstanceState.getInt(key, -1);
			// -1 means the key was missing or nothing was selected when state was saved; otherwise
			// the selection is restored without animation.
			if (position != -1) {
				galleryView.setSelection(position, false);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// An empty cursor holding only _ID lets the adapter resolve its column index before any
		// real data arrives.
		final MatrixCursor cursor = new MatrixCursor(new String[] { BaseColumns._ID });
		galleryAdapter = new GalleryAdapter(this, getActivity(), cursor);

		Gallery.LayoutParams params = new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.WRAP_CONTENT);
		galleryView = new Gallery(getActivity());
		galleryView.setLayoutParams(params);

		loaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {

			@Override
			public Loader onCreateLoader(int id, Bundle extras) {
				return createGalleryLoader(id, extras);
			}

			@Override
			public void onLoadFinished(Loader loader, Cursor cursor) {
				galleryAdapter.swapCursor(cursor);
				// The adapter is attached only after a load finishes, so the gallery stays empty
				// until the first cursor arrives.
				galleryView.setAdapter(galleryAdapter);
			}

			@Override
			public void onLoaderReset(Loader loader) {
				// Dropping the cursor stops the adapter from reading one the loader is about to
				// release.
				galleryAdapter.swapCursor(null);
			}	
		};

		return galleryView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		String key = this.getClass().getSimpleName()+".position";
		int position = galleryView.getSelectedItemPosition();
		outState.putInt(key, position);
		super.onSaveInstanceState(outState);
	}

	public final void setGalleryListener(final GalleryListener listener) {
		if (listener == null) {
			galleryView.setOnItemClickListener(null);
		} else {
			galleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView parent, View view, int position, long id) {
						listener.onGalleryItemClicked(id);
					}
				});
		}
	}

	public final void setGalleryProvider(GalleryProvider provider) {
		this.galleryProvider = provider;
	}

	/**
	 * Does nothing when the id is not among the loaded rows.
	 */
	public final void setSelectedId(long id) {
		int position = galleryAdapter.getItemPosition(id);
		if (position != -1) {
			AdapterView.OnItemClickListener listener = galleryView.getOnItemClickListener();
			// The click listener is removed while setSelection runs and put back afterwards, so
			// the listener installed by setGalleryListener stays in place.
			galleryView.setOnItemClickListener(null);
			boolean animate = true;
			galleryView.setSelection(position, animate);
			galleryView.setOnItemClickListener(listener);
		}
	}

}
