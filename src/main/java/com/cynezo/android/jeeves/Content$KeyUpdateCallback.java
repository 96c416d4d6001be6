package com.cynezo.android.jeeves;

/**
 * A null errorMessage on completion means the update succeeded.
 */
public interface Content$KeyUpdateCallback {
    
    public void keyUpdateCompleted(long keyID, String errorMessage);
    
    public void keyUpdateStarted(long keyID);
    
}
