package com.cynezo.android.jeeves.content;

import android.content.Intent;

import com.cynezo.android.jeeves.eveapi.EveAPIService;
import com.cynezo.android.jeeves.eveapi.EveAPIService$BroadcastAdapter;
import com.cynezo.android.jeeves.util.Log;

import org.apache.commons.lang.StringUtils;

final class ContentServiceImpl$ContentReceiver extends EveAPIService$BroadcastAdapter {
    
    private static long longExtra(final Intent intent, final String key) {
        // -1 covers a missing extra, a blank value and a value that is not a number.
        long result = -1;
        if (!intent.hasExtra(key)) return result;
        else {
            final String value = intent.getStringExtra(key);
            if (StringUtils.isBlank(value)) return result;
            else {
                try {
                    result = Long.parseLong(value);
                }
                catch (NumberFormatException nfe) {
                    if (Log.w("Jeeves.Content")) Log.w("Jeeves.Content", nfe.getLocalizedMessage());
                    result = -1;
                }
            }
        }
        return result;
    }
    
    private ContentServiceHelper helper;

    public ContentServiceImpl$ContentReceiver(final ContentServiceHelper helper) {
        this.helper = helper;
    }

    /**
     * Flush cached content once the last action of a series has completed.
     * 
     * @see EveAPIService#ACTION_EVE_UPDATE
     */
    @Override
    protected final void onActionCompleted(final Intent intent) {
            final String action =intent.getAction();
            if (!StringUtils.isBlank(action)) {
            
            //-- only process the last action in a series
            final boolean lastAction =  intent.getIntExtra(EveAPIService.EXTRA_ACTION_INDEX, 0) == 
                                        intent.getIntExtra(EveAPIService.EXTRA_ACTION_COUNT, 1) -1 ? true : false;
                                        
            if (lastAction) {
                // ACTION_UPDATE_CHARACTERS is not in the service's filter actions, so this branch
                // only runs if the filter is extended.
                if (EveAPIService.ACTION_UPDATE_CHARACTERS.equals(action)) helper.flushCharacters();
                else if (EveAPIService.ACTION_UPDATE_CHARACTER.equals(action)) {
                    // Reads a long extra here, unlike the corporation branch, which parses a
                    // string extra; a missing character id passes -1 to the helper.
                    final long id = intent.getLongExtra(EveAPIService.EXTRA_CHARACTER_ID, -1L);
                    helper.flushCharacter(id);
                }
                else if (EveAPIService.ACTION_UPDATE_CORPORATION.equals(action)) {
                    final long id = ContentServiceImpl$ContentReceiver.longExtra(intent, EveAPIService.EXTRA_CORPORATION_ID);
                    // Without a usable corporation id, all corporations are flushed.
                    if (-1L == id) helper.flushCorporations();
                    else helper.flushCorporation(id);
                }
                else if (EveAPIService.ACTION_EVE_UPDATE.equals(action)) { helper.flush(); }
            }
        }
    }
}
