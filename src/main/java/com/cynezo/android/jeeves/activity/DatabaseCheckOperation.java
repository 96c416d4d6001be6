/*
 * Checks at launch that the content provider and its four databases are reachable, by querying the
 * provider's HIT URI and reading its first row. A missing row, a -1 status or any other exception
 * is logged and rethrown as an IOException. LaunchOperation records that as a failed step, and
 * CheckTask answers it with the storage-space diagnostic.
 */
package com.cynezo.android.jeeves.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.util.Log;

import java.io.IOException;

final class DatabaseCheckOperation extends LaunchOperation {
	public DatabaseCheckOperation() {
		super(R.string.activity_launcher_text_check_database);
	}
	
	@Override
	protected final void executeInBackground(Activity activity) throws IOException {
		final ContentResolver cr = activity.getContentResolver();
		
		try {
			final Cursor cursor = cr.query(com.cynezo.android.jeeves.content.ContentProvider.HIT, null, null, null, null);
			// An empty result counts as the provider being unavailable.
			if(cursor.getCount() == 0) {
				cursor.close();
				throw new IOException("ContentProvider not available.");
			}
			cursor.moveToFirst();
			// one status column per database, -1 means unavailable
			final int[] info = new int[] { cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3) };
			cursor.close();
			
			if(info[0] == -1)
				throw new IOException("JeevesDatabase not available.");
			
			if(info[1] == -1)
				throw new IOException("MailDatabase not available.");
			
			if(info[2] == -1)
				throw new IOException("ItemsDatabase not available.");
			
			if(info[3] == -1)
				throw new IOException("CacheDatabase not available.");
		} catch(Exception e) {
			if(Log.w("Jeeves"))
				Log.w("Jeeves", e.getLocalizedMessage(), e);
			// Only the message is carried over, since the original exception is logged just above.
			throw new IOException(e.getLocalizedMessage());
		}
	}
}
