package com.cynezo.android.jeeves;

import android.app.Activity;
import android.content.Intent;

import com.cynezo.android.jeeves.eveapi.EveAPIService;

/**
 * Corporation broadcasts carry the ID as a String, matching reloadCorporation.
 */
public class Content$CorporationContentAdapter extends Content$ClientContentAdapter implements Content$CorporationContentCallback {

    public Content$CorporationContentAdapter(Activity hostActivity) {
        super(hostActivity, Content.corporationContentFilter);
    }

    public final void corporationActionCompleted(long corporationID, boolean errorOccured) {
        onCorporationActionCompleted(corporationID, errorOccured);
    }

    public final void corporationActionDone(long corporationID) {
        onCorporationActionDone(corporationID);
    }

    public final void corporationActionStarted(long corporationID) {
        onCorporationActionStarted(corporationID);
    }

    public final void onActionCompleted(Intent i) {
        final boolean error = i.getBooleanExtra(EveAPIService.EXTRA_ERROR, false);
        // Throws NumberFormatException if the corporation ID extra is missing or not numeric.
        final long corporationID = Long.parseLong(i.getStringExtra(EveAPIService.EXTRA_CORPORATION_ID));
        onCorporationActionCompleted(corporationID, error);
        final int actionIndex = i.getIntExtra(EveAPIService.EXTRA_ACTION_INDEX, 0);
        final int actionCount = i.getIntExtra(EveAPIService.EXTRA_ACTION_COUNT, 1);
        // Done fires only on the last action; missing extras default to index 0 and count 1, which
        // counts as last.
        if (actionIndex == actionCount - 1) 
            onCorporationActionDone(corporationID);
    }
    
    public final void onActionStarted(Intent i) {
        final long corporationID = Long.parseLong(i.getStringExtra(EveAPIService.EXTRA_CORPORATION_ID));
        onCorporationActionStarted(corporationID);
    }
    
    protected void onCorporationActionCompleted(long corporationID, boolean errorOccured) {};
    
    protected void onCorporationActionDone(long corporationID) {};
    
    protected void onCorporationActionStarted(long corporationID) {};
    
}
