package com.cynezo.android.jeeves.eveapi;

import android.content.Context;
import android.content.Intent;

import com.cynezo.android.eve.api.EveHandler;
import com.cynezo.android.eve.api.EveRequest;
import com.cynezo.android.eve.api.EveResponse;

/**
 * Turns action progress into broadcasts, reusing the Intent a subclass returns for each event.
 */
class EveAPIServiceHandler extends EveActionHandler {
    
    public EveAPIServiceHandler(Context context, EveHandler handler) {
        super(context, handler);
    }
    
    /**
     * The same Intent may be returned for both the started and the completed event, so stale
     * categories and progress extras are stripped before new ones are added.
     */
    private Intent clear(Intent intent) {
        intent.removeCategory(EveAPIService.CATEGORY_ACTION_STARTED);
        intent.removeCategory(EveAPIService.CATEGORY_ACTION_COMPLETED);
        intent.removeExtra(EveAPIService.EXTRA_ACTION_INDEX);
        intent.removeExtra(EveAPIService.EXTRA_ACTION_COUNT);
        return intent;
    }

    @Override
    protected final void actionCompleted(EveAction action,int index,int count,EveRequest[] requests,EveResponse[] responses) {
        // A null Intent means nothing is broadcast for this action.
        Intent intent =onActionCompleted(action);
        if (intent !=null) {
            clear(intent) ;
            // Index is zero-based; for the second of three actions, index is 1 and count is 3.
            intent.addCategory(EveAPIService.CATEGORY_ACTION_COMPLETED);
            intent.putExtra(EveAPIService.EXTRA_ACTION_INDEX, index);
            intent.putExtra(EveAPIService.EXTRA_ACTION_COUNT, count);
        
            getContext().sendBroadcast(intent);
        }
    }

    @Override
    protected final void actionStarted(EveAction action,int index,int count,EveRequest[] requests) {
        Intent intent =onActionStarted(action);
        if (intent !=null) {
            clear(intent) ;
            // The error of an earlier event goes; the one set for a completion is broadcast.
            intent.removeExtra(EveAPIService.EXTRA_ERROR);
            intent.removeExtra(EveAPIService.EXTRA_ERROR_MESSAGE);
            intent.addCategory(EveAPIService.CATEGORY_ACTION_STARTED);
            intent.putExtra(EveAPIService.EXTRA_ACTION_INDEX, index);
            intent.putExtra(EveAPIService.EXTRA_ACTION_COUNT, count);
        
            getContext().sendBroadcast(intent);
        }
    }
    
    
    /**
     * Overridden by concrete implementations to create broadcast events.
     * 
     * @param action the current EveAction to be executed.
     * @return an Intent to be broadcast or null.
     */
    protected  Intent onActionCompleted(EveAction action) {
        return null;
    }

    /**
     * Overridden by concrete implementations to create broadcast events.
     * 
     * @param action the current EveAction to be executed.
     * @return an Intent to be broadcast or null.
     */
    protected  Intent onActionStarted(EveAction action) {
        return null;
    }

}
