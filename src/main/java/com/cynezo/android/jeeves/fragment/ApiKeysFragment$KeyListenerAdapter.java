package com.cynezo.android.jeeves.fragment;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * Turns list clicks into ApiKeysListener calls. Every click is left unhandled while no listener is
 * set.
 */
final class ApiKeysFragment$KeyListenerAdapter implements ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupClickListener {

	ApiKeysFragment$ApiKeysListener keysListener;

	@Override
	public boolean onChildClick(ExpandableListView exList, View view, int grp_position, int child_position, long id) {
		boolean handled;
		if (keysListener == null) {
			handled = false;
		} else {
			Object adapter = exList.getExpandableListAdapter();
			if (adapter == null) {
				handled = false;
			} else {
				ApiKeysFragment$KeyListAdapter key_adapter = (ApiKeysFragment$KeyListAdapter) adapter;
				long keyId = key_adapter.getGroupId(grp_position);
				int source = key_adapter.getGroupSource(grp_position);

				switch (source) {
				case 0:
				case 2:
					keysListener.onCharacterSelected(keyId, id, true);
					handled = true;
					break;
				case 1:
					keysListener.onCorporationSelected(keyId, id, true);
					handled = true;
					break;
				default:
					handled = false;
					break;
				}
			}
		}
		return handled;
	}

	@Override
	public boolean onGroupClick(ExpandableListView exList, View view, int grp_position, long keyId) {
		boolean handled;

		if (keysListener == null) {
			handled = false;
		} else {
			ApiKeysFragment$KeyListAdapter key_adapter = (ApiKeysFragment$KeyListAdapter) exList.getExpandableListAdapter();
			if (key_adapter == null) {
				handled = false;
			} else {
				int source = key_adapter.getGroupSource(grp_position);
				int mask = key_adapter.getGroupMask(grp_position);

				switch (source) {
				// Account keys report the selection but return false, so the list still expands
				// the group.
				case 2:
					keysListener.onAccountSelected(keyId);
					handled = false;
					break;

				case 0:
					// Select Default Character.
					long character_id = key_adapter.getFirstChildId(keyId, source);
					if (character_id == -1L) {
						handled = false;
					} else {
						keysListener.onCharacterSelected(keyId, character_id, false);
						handled = true;
					}
					break;
				case 1:
					// Select Default Corporation.
					long corporation_id = key_adapter.getFirstChildId(keyId, source);
					if (corporation_id == -1L) {
						handled = false;
					} else {
						keysListener.onCorporationSelected(keyId, corporation_id, false);
						handled = true;
					}
					break;

				// Every other source, including legacy and import rows, is reported as an import
				// together with the key's mask.
				default:
					keysListener.onImportSelected(keyId, source, mask);
					handled = true;
					break;
				}
			}
		}
		return handled;
	}

	public void setKeysListener(ApiKeysFragment$ApiKeysListener listener) {
		this.keysListener = listener;
	}
}
