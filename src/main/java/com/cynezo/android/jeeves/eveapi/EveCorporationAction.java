/*
 * Base for actions tied to one corporation. The constructor rejects a null or blank corporationID
 * through Validate before the ID is stored. The final createRequests hands the stored ID to the
 * subclass's doCreateRequests.
 */
package com.cynezo.android.jeeves.eveapi;

import android.content.Context;

import com.cynezo.android.eve.api.EveRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

abstract class EveCorporationAction extends AbstractEveAction {
    private String corporationID;

    public EveCorporationAction(Context c, String corporationID) {
        super(c); 
        // The failure message is only the parameter name.
        Validate.isTrue(StringUtils.isNotBlank(corporationID), "corporationID");
        this.corporationID = corporationID;
    }

    protected final String getCorporationID() {
        return corporationID;
    }

    private void boo() {
        getContentResolver();
    }

    @Override
    public final EveRequest[] createRequests() {
        return doCreateRequests(corporationID);
    }

    protected abstract EveRequest[] doCreateRequests(String corporationID);
}
