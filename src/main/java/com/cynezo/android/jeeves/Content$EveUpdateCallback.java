package com.cynezo.android.jeeves;

/**
 * Callbacks for the skill library update.
 */
public interface Content$EveUpdateCallback {

    public void skillsUpdateCompleted(boolean error);
    
    public void skillsUpdateStarted();
    
}
