/*
 * Reloads reference data that is not tied to any character or key: the skill tree and the journal
 * reference types. createRequests issues both requests. doCompleted matches each response by its
 * request type and has ContentHelper recreate the stored data, and the skill tree is also kept for
 * getSkillTree.
 */
package com.cynezo.android.jeeves.eveapi;

import android.content.Context;

import com.cynezo.android.eve.api.EveRequest;
import com.cynezo.android.eve.api.EveResponse;
import com.cynezo.android.eve.api.EveSkillTree;
import com.cynezo.android.eve.api.JournalReferenceTypeRequest;
import com.cynezo.android.eve.api.JournalReferenceTypeResponse;
import com.cynezo.android.eve.api.SkillTreeRequest;
import com.cynezo.android.eve.api.SkillTreeResponse;
import com.cynezo.android.jeeves.content.ContentHelper;

import java.util.Map;

final class UpdateEveVersionAction extends AbstractEveAction {
	private EveSkillTree skillTree;
	
	public UpdateEveVersionAction(Context context) {
		super(context);
	}

	private void doUpdateJournalReferences(Map refs) {
		// An empty map leaves the stored references untouched instead of recreating them empty.
		if (refs.size() == 0)
			return;
		ContentHelper.recreateJournalReferences(getContentResolver(), refs);
	}
	
	private void doUpdateSkillTree(EveSkillTree tree) {
		this.skillTree = tree;
		// The tree is kept in the field before the stored copy is recreated.
		ContentHelper.recreateSkillTree(getContentResolver(), tree);
	}
	
	@Override
	public final EveRequest[] createRequests() {
		return new EveRequest [] {
				new SkillTreeRequest(),
				new JournalReferenceTypeRequest()
		};
	}
	
	@Override
	protected final void doCompleted(EveRequest request, EveResponse response) {
		if (request instanceof SkillTreeRequest)
			doUpdateSkillTree(((SkillTreeResponse)response).getSkillTree());
		if (request instanceof JournalReferenceTypeRequest)
			doUpdateJournalReferences(((JournalReferenceTypeResponse)response).getReferences());
	}
	
	/**
	 * Null until a skill tree response has been handled.
	 */
	public final EveSkillTree getSkillTree() {
		return skillTree;
	}
}
