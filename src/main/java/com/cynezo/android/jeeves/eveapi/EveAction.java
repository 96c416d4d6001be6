/*
 * Supplies the requests for one unit of update work, then receives each response and finally all
 * of them.
 */
package com.cynezo.android.jeeves.eveapi;

import com.cynezo.android.eve.api.EveRequest;
import com.cynezo.android.eve.api.EveResponse;

interface EveAction {
    public EveRequest[] createRequests();
    public void onCompleted(EveRequest request, EveResponse response);
    public void onCompleted(EveRequest[] requests, EveResponse[] responses);
}
