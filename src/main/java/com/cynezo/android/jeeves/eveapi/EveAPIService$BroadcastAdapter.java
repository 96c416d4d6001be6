package com.cynezo.android.jeeves.eveapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that splits service broadcasts by category; subclasses override only the callbacks they
 * need.
 */
public class EveAPIService$BroadcastAdapter extends BroadcastReceiver {
    protected void onActionCompleted(Intent intent) { }
    protected void onActionStarted(Intent intent) { }
    
    public final void onReceive(Context context, Intent intent) {
        // Completed is checked first, so an intent carrying both categories is reported only as
        // completed.
        if (intent.hasCategory(EveAPIService.CATEGORY_ACTION_COMPLETED)) {
            onActionCompleted(intent);
        } 
        else if(intent.hasCategory(EveAPIService.CATEGORY_ACTION_STARTED)) {
            onActionStarted(intent);
        }
    }
}
