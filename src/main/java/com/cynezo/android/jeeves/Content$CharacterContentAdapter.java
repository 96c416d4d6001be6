package com.cynezo.android.jeeves;

import android.app.Activity;
import android.content.Intent;

import com.cynezo.android.jeeves.eveapi.EveAPIService;

/**
 * Turns character and mail broadcasts into overridable callbacks. All callbacks are empty by
 * default.
 */
public class Content$CharacterContentAdapter extends Content$ClientContentAdapter implements Content$CharacterContentCallback {

    public Content$CharacterContentAdapter(Activity hostActivity) {
        super(hostActivity, Content.characterContentFilter);
    }

    public final void characterActionCompleted(long characterID, boolean errorOccured) {
        onCharacterActionCompleted(characterID, errorOccured);
    }

    public final void characterActionDone(long characterID) {
        onCharacterActionDone(characterID);
    }

    public final void characterActionStarted(long characterID) {
        onCharacterActionStarted(characterID);
    }

    public final void characterMailCompleted(long characterID, int mailCount) {
        onCharacterMailCompleted(characterID, mailCount);
    }

    public final void characterMailStarted(long characterID) {
        onCharacterMailStarted(characterID);
    }

    /**
     * Mail completions skip the per-action callback. Only the last action in a batch (index ==
     * count - 1) fires the done or mail-completed callback. Without the extras, index 0 and count
     * 1 count as last.
     */
    public final void onActionCompleted(Intent i) {
        final boolean error = i.getBooleanExtra(EveAPIService.EXTRA_ERROR, false);
        final long characterID = i.getLongExtra(EveAPIService.EXTRA_CHARACTER_ID, -1L);
        if (!EveAPIService.ACTION_UPDATE_MAIL.equals(i.getAction()))
            onCharacterActionCompleted(characterID, error);
        final int actionIndex = i.getIntExtra(EveAPIService.EXTRA_ACTION_INDEX, 0);
        final int actionCount = i.getIntExtra(EveAPIService.EXTRA_ACTION_COUNT, 1);
        if (actionIndex == actionCount - 1) 
            if (EveAPIService.ACTION_UPDATE_MAIL.equals(i.getAction()))
                onCharacterMailCompleted(characterID, i.getIntExtra(EveAPIService.EXTRA_MAIL_COUNT, -1));
            else
                onCharacterActionDone(characterID);
    }
    
    public final void onActionStarted(Intent i) {
        final long characterID = i.getLongExtra(EveAPIService.EXTRA_CHARACTER_ID, -1L);
        // Start broadcasts without a character ID (read as -1) are ignored.
        if (characterID != -1L)
            if (EveAPIService.ACTION_UPDATE_MAIL.equals(i.getAction()))
                onCharacterMailStarted(characterID);
            else
                onCharacterActionStarted(characterID);
    }
    
    protected void onCharacterActionCompleted(long characterID, boolean errorOccured) {};
    
    protected void onCharacterActionDone(long characterID) {};
    
    protected void onCharacterActionStarted(long characterID) {};
    
    protected void onCharacterMailCompleted(long characterID, int newMessages) {};
    
    protected void onCharacterMailStarted(long characterID) {};
    
}
