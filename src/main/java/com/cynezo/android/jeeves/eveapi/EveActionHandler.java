/*
 * Runs EveActions against an EveHandler, in order and on the caller's thread. For each action, the
 * requests it creates are authenticated and sent one after another. Every response is handed back
 * per request and then as a full array, and the started and completed hooks bracket each action so
 * subclasses can report progress. Request failures become error responses rather than exceptions;
 * a null action or a null request array throws IllegalArgumentException from Validate.
 */
package com.cynezo.android.jeeves.eveapi;

import android.content.Context;

import com.cynezo.android.eve.api.EveHandler;
import com.cynezo.android.eve.api.EveRequest;
import com.cynezo.android.eve.api.EveResponse;
import com.cynezo.android.jeeves.util.Log;

import org.apache.commons.lang.Validate;

class EveActionHandler {
    protected static final String LOG = "Jeeves.API";

    /**
     * Used when the constructor gets a null handler, so each request gets an error response
     * wrapping IllegalStateException.
     */
    private static final EveHandler nullHandler = new EveHandler() {
        public EveResponse getResponse(EveRequest request) {
            return EveResponse.create(new IllegalStateException("No one to handle " + request.getClass().getSimpleName()));
        }
    };

    private EveHandler handler;

    private Context context;

    protected EveActionHandler(Context context, EveHandler handler) {
        this.handler = handler == null? nullHandler: handler;
        this.context = context;
    }

    /**
     * Returns the number of requests sent, which is always requests.length; an empty array still
     * fires both hooks and a final onCompleted with empty arrays.
     */
    private int doExecuteAction(EveAction action, int index, int count) {
        Validate.notNull(action, "Null EveAction");
        
        final EveRequest[] requests = action.createRequests();
        Validate.notNull(requests, "EveAction cannot create a NULL EveRequest[]");
        
        final EveResponse[] responses = new EveResponse[requests.length];
        
        actionStarted(action, index, count, requests);
        int i = 0;
        EveRequest req;
        for (int len = requests.length; i < len; i++) {
            req = requests[i];
            responses[i] = doRequest(req);
            action.onCompleted(req, responses[i]);
        }

        action.onCompleted(requests, responses);
        actionCompleted(action, index, count, requests, responses);
        
        return i;
    }

    private EveResponse doRequest(EveRequest request) {
        EveResponse rv;
        // A request that fails authentication gets EveResponse.create(200) without reaching the
        // handler.
        if (! EveAPIKeyHelper.authenticate(context.getContentResolver(), request)) {
            rv = EveResponse.create(200);
        } else {
            try {
                rv = handler.getResponse(request);
                if (rv == null) {
                    if (Log.w(LOG)) Log.w(LOG, "null EveResponse returned.");
                    // A null from the handler is replaced by EveResponse.create(500), so actions
                    // never see a null response.
                    rv = EveResponse.create(500);
                }
            } catch (final RuntimeException e) {
                if (Log.w(LOG)) Log.w(LOG, e.getLocalizedMessage(), e);
                rv = EveResponse.create(e);
            }
        }
        return rv;
    }

    /**
     * Overridden by concrete implementations to post notifications.
     * 
     * @param action the current EveAction to be executed.
     */
    protected void actionStarted(EveAction action, int index, int count, EveRequest[] request) { }

    /**
     * Overridden by concrete implementations to post notifications.
     * 
     * @param action the current EveAction to be executed.
     */
    protected void actionCompleted(EveAction action, int index, int count, EveRequest[] request, EveResponse[] response) { }

    /**
     * Returns one request count per action, in order; a single action runs as index 0 of 1, and an
     * exception from one action stops the actions after it.
     */
    public final Integer[] doExecute(EveAction ... action) {
        Validate.notNull(action, "Null EveAction[]");
        if (action.length == 0) {
            return new Integer[0];
        }
        else if (action.length == 1) {
            return new Integer[] { doExecuteAction(action[0], 0, 1) };
        } else {
            final Integer[] rv = new Integer[ action.length ];
            for (int idx = 0; idx < action.length; idx++) {
                rv[ idx ] = doExecuteAction(action[idx], idx, action.length);
            }
            return rv;
        }
    }

    protected final Context getContext() {
        return context;
    }

    protected final EveHandler getHandler() {
        return handler;
    }
}
