/*
 * Holds the CorpMember objects added through addCorpMember, in arrival order. getCorpMembers
 * returns that same list, not a copy.
 */
package com.cynezo.android.eve.api.corporation;

import com.cynezo.android.eve.api.EveResponse;

import java.util.ArrayList;
import java.util.List;

public final class MemberTrackingResponse extends EveResponse {
	private List members;

	public MemberTrackingResponse() {
		members = new ArrayList();
	}

	public final void addCorpMember(CorpMember member) {
		members.add(member);
	}

	public final List getCorpMembers() {
		return members;
	}
}
