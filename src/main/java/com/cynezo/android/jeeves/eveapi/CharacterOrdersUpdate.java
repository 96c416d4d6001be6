/*
 * Runs one UpdateCharacterOrdersAction for a character and answers both its start and its
 * completion with the same ACTION_UPDATE_ORDERS intent, which holds the character id as a long.
 * ActionHandler adds the error flag on completion.
 */
package com.cynezo.android.jeeves.eveapi;

import android.content.Context;
import android.content.Intent;

import com.cynezo.android.eve.api.EveHandler;

final class CharacterOrdersUpdate extends ActionHandler {

  private Intent intent;

  public CharacterOrdersUpdate(Context context, EveHandler handler, String characterID) {
    super(context, handler, new UpdateCharacterOrdersAction(context, characterID));
    intent = new Intent(EveAPIService.ACTION_UPDATE_ORDERS);
    // Long.parseLong throws NumberFormatException for a non-numeric id, so construction fails
    // before anything runs.
    intent.putExtra(EveAPIService.EXTRA_CHARACTER_ID, Long.parseLong(characterID));
  }

  @Override
  protected final Intent actionCompleted(EveAction action) {
    return actionCompleted((UpdateCharacterOrdersAction)action);
  }

  protected final Intent actionCompleted(UpdateCharacterOrdersAction action) {
    return intent;
  }

  @Override
  protected final Intent actionStarted(EveAction action) {
    return actionStarted((UpdateCharacterOrdersAction)action);
  }

  protected final Intent actionStarted(UpdateCharacterOrdersAction action) {
    return intent;
  }


}
