/*
 * Builds the member tracking request with access mask 2048, with the corporation ID set as a
 * request parameter.
 */
package com.cynezo.android.eve.api.corporation;

public final class MemberTrackingRequest extends CorporationRequest {

	public MemberTrackingRequest(String corporationID) {
		super("/corp/MemberTracking.xml.aspx", 2048, corporationID);
		putParam("corporationID", corporationID);
	}

}
