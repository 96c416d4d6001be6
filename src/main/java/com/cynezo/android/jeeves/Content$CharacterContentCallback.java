package com.cynezo.android.jeeves;

/**
 * Callbacks for character updates. "Done" follows the final action of a batch.
 */
public interface Content$CharacterContentCallback {

    public void characterActionCompleted(long characterID, boolean errorOccured);
    
    public void characterActionDone(long characterID);
    
    public void characterActionStarted(long characterID);
    
    public void characterMailCompleted(long characterID, int newMessages);
    
    public void characterMailStarted(long characterID);
    
}
