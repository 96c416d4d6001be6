package com.cynezo.android.jeeves;

/**
 * Callbacks for corporation updates; "done" marks the end of a batch.
 */
public interface Content$CorporationContentCallback {

    public void corporationActionCompleted(long corporationID, boolean errorOccured);
    
    public void corporationActionDone(long corporationID);
    
    public void corporationActionStarted(long corporationID);
    
}
