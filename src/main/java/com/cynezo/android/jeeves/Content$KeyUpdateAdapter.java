package com.cynezo.android.jeeves;

import android.app.Activity;
import android.content.Intent;

import com.cynezo.android.jeeves.eveapi.EveAPIService;

/**
 * Relays key import and reload broadcasts. The key ID is -1 when absent.
 */
public class Content$KeyUpdateAdapter extends Content$ClientContentAdapter implements Content$KeyUpdateCallback {
    
    public Content$KeyUpdateAdapter(Activity activity) {
        super(activity, Content.keysContentFilter);
    }
    
    public final void keyUpdateCompleted(long keyID, String errorMessage) {
        onKeyUpdateCompleted(keyID, errorMessage);
    }
    
    public final void keyUpdateStarted(long keyID) {
        onKeyUpdateStarted(keyID);
    }
    
    public final void onActionCompleted(Intent i) {
        final boolean error = i.getBooleanExtra(EveAPIService.EXTRA_ERROR, false);
        final long keyID = i.getLongExtra(EveAPIService.EXTRA_KEY_ID, -1L);
        // The message is passed only when the error flag is set, so a null message means success.
        // A failure can still carry a null message if the service omits the text.
        final String errorMsg = error ? i.getStringExtra(EveAPIService.EXTRA_ERROR_MESSAGE) : null;
        onKeyUpdateCompleted(keyID, errorMsg);
    }
    
    public final void onActionStarted(Intent i) {
        final long keyID = i.getLongExtra(EveAPIService.EXTRA_KEY_ID, -1L);
        onKeyUpdateStarted(keyID);
    }
    
    protected void onKeyUpdateCompleted(long keyID, String error) {};
    
    protected void onKeyUpdateStarted(long keyID) {};
    
}
