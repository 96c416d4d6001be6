/*
 * Base for actions tied to one character. The constructor rejects a null or blank characterID with
 * an IllegalArgumentException from Validate. The final createRequests passes the stored ID to the
 * subclass's doCreateRequests.
 */
package com.cynezo.android.jeeves.eveapi;

import android.content.Context;

import com.cynezo.android.eve.api.EveRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

abstract class EveCharacterAction extends AbstractEveAction {
    private String characterID;

    public EveCharacterAction(Context c, String characterID) {
        super(c); 
        Validate.isTrue(StringUtils.isNotBlank(characterID), "characterID cannot be blank.");
        this.characterID = characterID;
    }

    protected final String getCharacterID() {
        return characterID;
    }

    @Override
    public final EveRequest[] createRequests() {
        return doCreateRequests(characterID);
    }
    
    protected abstract EveRequest[] doCreateRequests(String characterID);
}
