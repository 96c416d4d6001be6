package com.cynezo.android.jeeves;

import android.app.Activity;
import android.content.Intent;

import com.cynezo.android.jeeves.eveapi.EveAPIService;

/**
 * Maps the EVE update broadcast, which reloadSkillLibrary triggers, to the skills callbacks. There
 * is no ID involved.
 */
public class Content$EveUpdateApdater extends Content$ClientContentAdapter implements Content$EveUpdateCallback {

    public Content$EveUpdateApdater(Activity hostActivity) {
        super(hostActivity, Content.eveContentFilter);
    }

    public final void onActionCompleted(Intent i) {
        // The error flag defaults to false if the service omits it.
        onSkillsUpdateCompleted(i.getBooleanExtra(EveAPIService.EXTRA_ERROR, false));
    }
    
    public final void onActionStarted(Intent i) {
        onSkillsUpdateStarted();
    }
    
    protected void onSkillsUpdateCompleted(boolean errorOccured) {};
    
    protected void onSkillsUpdateStarted() {};
    
    public final void skillsUpdateCompleted(boolean errorOccured) {
        onSkillsUpdateCompleted(errorOccured);
    }

    public final void skillsUpdateStarted() {
        onSkillsUpdateStarted();
    }
    
}
