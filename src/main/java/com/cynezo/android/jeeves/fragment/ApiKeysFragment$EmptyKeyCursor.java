package com.cynezo.android.jeeves.fragment;

import android.database.MatrixCursor;

import com.cynezo.android.jeeves.content.ContentService$KeyCursor;

/**
 * Placeholder cursor with the key columns and no rows. filter and requery return itself, so an
 * adapter stays usable before the first load.
 */
final class ApiKeysFragment$EmptyKeyCursor extends MatrixCursor implements
		ContentService$KeyCursor {
	@Override
	public final ContentService$KeyCursor filter(int... sources) {
		return this;
	}

	@Override
	public final String getApiKey() {
		return null;
	}

	@Override
	public final long getApiKeyID() {
		return 0;
	}

	@Override
	public final String getApiKeyName() {
		return null;
	}

	@Override
	public final int getSource() {
		return 0;
	}

	@Override
	public final ContentService$KeyCursor requery(long keyId) {
		return this;
	}

	public ApiKeysFragment$EmptyKeyCursor() {
		super(ContentService$KeyCursor.COLUMNS);
	}
}
