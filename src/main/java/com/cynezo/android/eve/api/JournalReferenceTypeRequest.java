/*
 * A request with no parameters for the reference type list page, using mask 0.
 */
package com.cynezo.android.eve.api;

public final class JournalReferenceTypeRequest extends EveRequest {

	public JournalReferenceTypeRequest() {
		super("/eve/RefTypes.xml.aspx", 0);
	}
}
