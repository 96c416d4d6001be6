package com.cynezo.android.jeeves.fragment;

/**
 * Callbacks from the key list. Each receives the key id of the group row.
 */
public interface ApiKeysFragment$ApiKeysListener {
	public void onAccountSelected(long accountKeyID);

	public void onCharacterSelected(long accountKeyID, long characterID, boolean keyOnly);

	public void onCorporationSelected(long accountKeyID, long corporationID, boolean keyOnly);

	public void onDetailsSelected(long accountKeyID, int keyType);

	public void onImportSelected(long accountKeyID, int keyType, int accessMask);
}
