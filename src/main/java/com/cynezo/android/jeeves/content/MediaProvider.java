/*
 * Exposes stored images through a content provider and offers static helpers that turn bitmaps or
 * raw image bytes into rows and read them back. Callers go through a ContentResolver. The insert
 * helpers encode the bitmap as PNG and insert it at IMAGES, and the provider passes the values to
 * the media database and answers with the row URI. getBitmap queries that URI and decodes the
 * blob. Queries and deletes act on the row whose id is taken from the URI, and onCreate must run
 * first to open the database.
 */
package com.cynezo.android.jeeves.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.ByteArrayOutputStream;

import org.apache.commons.io.IOUtils;

public final class MediaProvider extends AbstractContentProvider {
	private static final String AUTHORITY = "com.cynezo.android.evanova.media";

	private static final Uri URI = Uri.parse("content://" + AUTHORITY);

	// images
	private static final int CONTENT_IMAGES = 10;

	public static final Uri IMAGES = URI.buildUpon().appendPath("images").build();

	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		uriMatcher.addURI(AUTHORITY, "images", CONTENT_IMAGES);
		// The bare images path and a path with a numeric id map to the same code, so query and
		// delete read the id from the URI themselves.
		uriMatcher.addURI(AUTHORITY, "images/#", CONTENT_IMAGES);
	}

	/**
	 * A width of -1 decodes at full size. Otherwise the bounds are read first, and the source
	 * width is halved while half of it stays above the target, which gives a power-of-two sample
	 * size. The sampled bitmap is then scaled by the remaining factor. For a 450-pixel source and
	 * a width of 100: 450 becomes 225 and then 112, the sample size is 4, and the factor is
	 * 100/112, about 0.89, which gives roughly 100 pixels.
	 */
	private static Bitmap decode(byte[] data, int width) {
		Bitmap bitmap;
		if (width == -1) {
			// original size
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		} else {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			int w1 = opts.outWidth;
			if (opts.outWidth == width) {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			} else {
				int scale = 1;
				while (w1 / 2 > width) {
					w1 /= 2;
					scale *= 2;
				}
				float sf = (float) width / (float) w1;
				opts.inJustDecodeBounds = false;
				opts.inDither = false;
				opts.inSampleSize = scale;
				opts.inScaled = false;
				opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				Bitmap tmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				Matrix matrix = new Matrix();
				matrix.postScale(sf, sf);
				bitmap = Bitmap.createBitmap(tmp, 0, 0, tmp.getWidth(), tmp.getHeight(), matrix, true);
			}
		}
		return bitmap;
	}

	/**
	 * Reads only the first row's data column. Yields null when the query finds no row or the blob
	 * is null; otherwise it decodes the bytes at their stored size.
	 */
	public static Bitmap getBitmap(ContentResolver cr, Uri uri) {
		Cursor c = cr.query(uri, null, null, null, null);
		Bitmap b = null;
		if (c.getCount() == 0) {
			c.close();
		} else {
			c.moveToFirst();
			byte[] blob = c.getBlob(c.getColumnIndex("data"));
			c.close();
			if (blob == null) {
				b = null;
			} else {
				b = BitmapFactory.decodeByteArray(blob, 0, blob.length);
			}
		}
		return b;
	}

	public static String insertImage(ContentResolver cr, Bitmap source, String description, String imageType) {
		ContentValues values = new ContentValues();
		values.put("name", description);
		values.put("description", imageType);
		values.put("h", source.getHeight());
		values.put("w", source.getWidth());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 is ignored and the stored bytes keep every
		// pixel.
		source.compress(Bitmap.CompressFormat.PNG, 100, out);
		values.put("data", out.toByteArray());
		IOUtils.closeQuietly(out);
		Uri url = cr.insert(IMAGES, values);
		return url.toString();
	}

	public static String insertImage(ContentResolver cr, byte[] data, int width, String description, String imageType) {
		Bitmap source = decode(data, width);
		return insertImage(cr, source, description, imageType);
	}

	public static String insertImage(ContentResolver cr, byte[] data, String description, String imageType) {
		Bitmap source = decode(data, -1);
		return insertImage(cr, source, description, imageType);
	}

	private MediaDatabase mediaDatabase;

	@Override
	public final int delete(Uri uri, String selection, String[] selectionArgs) {
		switch (uriMatcher.match(uri)) {
		case CONTENT_IMAGES:
			mediaDatabase.deleteImage(extractID(uri, 1));
			return 1;
		default:
			throw new UnsupportedOperationException(uri.toString());
		}
	}

	@Override
	public final String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	@Override
	public final Uri insert(Uri uri, ContentValues values) {
		Uri url = null;
		switch (uriMatcher.match(uri)) {
		case CONTENT_IMAGES:
			long id = mediaDatabase.insertImage(values);
			// The returned URI is IMAGES followed by the new row id, a form that query and delete
			// accept.
			url = IMAGES.buildUpon().appendPath(String.valueOf(id)).build();
			break;
		}

		if (url == null) {
			throw new UnsupportedOperationException(uri.toString());
		}

		return url;
	}

	@Override
	public final boolean onCreate() {
		super.onCreate();
		mediaDatabase = new MediaDatabase(getContext(), false);
		return true;
	}

	@Override
	public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
		String sortOrder) {
		Cursor cursor = null;

		switch (uriMatcher.match(uri)) {
		case CONTENT_IMAGES:
			cursor = mediaDatabase.getImage(extractID(uri, 1));
			break;
		}
		if (cursor == null) {
			throw new UnsupportedOperationException(uri.toString());
		}

		// Registering the request URI lets observers of that URI be told when the cursor's data
		// changes.
		cursor.setNotificationUri(getContentResolver(), uri);
		return cursor;
	}

	@Override
	public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		switch (uriMatcher.match(uri)) {
		default:
			throw new UnsupportedOperationException(uri.toString());
		}
	}
}
