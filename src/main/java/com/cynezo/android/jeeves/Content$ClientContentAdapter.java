package com.cynezo.android.jeeves;

import android.app.Activity;
import android.content.IntentFilter;

import com.cynezo.android.jeeves.eveapi.EveAPIService$BroadcastAdapter;

/**
 * Registers itself with the host activity only while enabled. The enabled flag keeps register and
 * unregister paired, so toggling to the same state is a no-op.
 */
abstract class Content$ClientContentAdapter extends EveAPIService$BroadcastAdapter {
    
    private boolean enabled = false;
    private Activity activity;
    private IntentFilter filter;
    
    public Content$ClientContentAdapter(Activity activity, IntentFilter filter) {
        this.activity = activity;
        this.filter = filter;
    }
    
    public final boolean getEnabled() {
        return enabled;
    }
    
    public void setEnabled(boolean enabled) {
        // Must be disabled before the activity is destroyed, or the receiver stays registered and
        // leaks.
        if (this.enabled != enabled) {
            if (enabled) 
                activity.registerReceiver(this, filter);
            else
                activity.unregisterReceiver(this);
            this.enabled = enabled;
        }
    }
    
}
