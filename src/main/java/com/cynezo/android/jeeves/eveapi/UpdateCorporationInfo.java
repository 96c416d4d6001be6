/*
 * Refreshes a corporation's stored data. doCreateRequests always queues a corporation sheet
 * request and a 256 logo request, and adds a 512 CEO portrait request when the stored corporation
 * row names a CEO who has no character row. doCompleted routes each response by its type to a
 * helper that writes it through ContentHelper into the content provider, and the sheet is also
 * kept for getCorpInfo. corpInfo is cleared each time requests are built, so it stays null until a
 * sheet response arrives.
 */
package com.cynezo.android.jeeves.eveapi;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cynezo.android.eve.api.EveRequest;
import com.cynezo.android.eve.api.EveResponse;
import com.cynezo.android.eve.api.character.PortraitRequest;
import com.cynezo.android.eve.api.character.PortraitResponse;
import com.cynezo.android.eve.api.corporation.CorporationLogoRequest;
import com.cynezo.android.eve.api.corporation.CorporationLogoResponse;
import com.cynezo.android.eve.api.corporation.CorporationSheet;
import com.cynezo.android.eve.api.corporation.CorporationSheetRequest;
import com.cynezo.android.eve.api.corporation.CorporationSheetResponse;
import com.cynezo.android.jeeves.content.ContentHelper;
import com.cynezo.android.jeeves.content.ContentProvider;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

class UpdateCorporationInfo extends EveCorporationAction {
	private CorporationSheet corpInfo = null;

	public UpdateCorporationInfo(Context context, String corporationID) {
		super(context, corporationID);
		Validate.notNull(corporationID);
		// parseInt also throws NumberFormatException for a non-numeric ID, and an ID of "0" fails
		// validation.
		Validate.isTrue(Integer.parseInt(corporationID) != 0);
	}
	
	private void updateCEOPortrait(PortraitRequest request, PortraitResponse response) {
		// Uses the action's corporation ID, because the portrait request carries the CEO's ID
		// rather than the corporation's.
		ContentHelper.updateCEOPortrait(getContentResolver(), getCorporationID(), response.getContent());
	}
	
	private void updateCorporationLogo(CorporationLogoRequest request, CorporationLogoResponse response) {
		ContentHelper.updateLogo(getContentResolver(), request.getCorporationID(), response.getContent());
	}
	
	private void updateInfo(CorporationSheetRequest request, CorporationSheetResponse response) {
		corpInfo = response.getCorporationInfo();
		// Stores the sheet together with the response's server time and its cache expiry.
		ContentHelper.updateCorporationInfo(getContentResolver(), response.getCorporationInfo(), response.getDateTime(), response.getCachedUntil());
	}
	
	@Override
	protected void doCompleted(EveRequest request, EveResponse response) {
		// Responses of any other type are ignored.
		if (response instanceof CorporationSheetResponse) {
			updateInfo((CorporationSheetRequest)request, (CorporationSheetResponse)response);
		} else if (response instanceof PortraitResponse) {
			updateCEOPortrait((PortraitRequest)request, (PortraitResponse)response);
		} else if (response instanceof CorporationLogoResponse) {
			updateCorporationLogo((CorporationLogoRequest)request, (CorporationLogoResponse)response);
		}
	}
	
	@Override
	protected EveRequest[] doCreateRequests(String corporationID) {
		// Cleared so that a sheet from an earlier run is not reported if this run's sheet never
		// completes.
		corpInfo = null;

		List requests = new LinkedList();
		
		CorporationSheetRequest request = new CorporationSheetRequest(corporationID);
		requests.add(request);
		// After the sheet, which stores the corporation row that the logo is written into.
		requests.add(new CorporationLogoRequest(corporationID, CorporationLogoRequest.Size.S256));
		
		/*
		 * get ceo id
		 */
		ContentResolver resolver = getContentResolver();
		// The ID is parsed as a long here; the constructor has already checked that it parses as
		// an int.
		Uri data = ContentUris.withAppendedId(ContentProvider.CORPORATION, Long.parseLong(corporationID));
		Cursor corp = resolver.query(data, new String[] {"_id", "ceo_id"}, "_id = ?", new String[] {corporationID},  null);
		
		// No stored corporation row means no known CEO, so only the sheet and logo are requested.
		if (corp.getCount() == 0) {
			corp.close();
			return (EveRequest[])requests.toArray(new EveRequest[0]);
		}
		
		corp.moveToFirst();
		String ceoID = corp.getString(corp.getColumnIndex("ceo_id"));
		corp.close();
		
		// A blank ceo_id ends the same way, with just the sheet and logo requests.
		if (StringUtils.isBlank(ceoID))
			return (EveRequest[])requests.toArray(new EveRequest[0]);
		
		Cursor ceo = resolver.query(
				ContentUris.withAppendedId(ContentProvider.CHARACTER, Long.parseLong(ceoID)),
				new String[] {"_id"},
				null, 
				null, 
				null);
		
		// The portrait is requested only when the CEO has no character row; if the row exists, no
		// portrait request is added.
		if (ceo.getCount() == 0) {
			ceo.close();	
			/*
			 * We need portrait
			 */
			requests.add(new PortraitRequest(ceoID, PortraitRequest.Size.S512));
			return (EveRequest[])requests.toArray(new EveRequest[0]);
		}
		
		ceo.close();
		
		return (EveRequest[])requests.toArray(new EveRequest[0]);
	}

	/**
	 * Null until a sheet response has been handled in the current run.
	 */
	public final CorporationSheet getCorpInfo() {
		return corpInfo;
	}
}
