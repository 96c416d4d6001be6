/*
 * Runs one UpdateCharacterTransactionsAction for a character and answers both its start and its
 * completion with the same ACTION_UPDATE_TRANSACTIONS intent, which holds the character id as a
 * long. ActionHandler adds the error flag to it on completion.
 */
package com.cynezo.android.jeeves.eveapi;

import android.content.Context;
import android.content.Intent;

import com.cynezo.android.eve.api.EveHandler;

final class CharacterTransactionsUpdate extends ActionHandler {

  private Intent intent;

  public CharacterTransactionsUpdate(Context context, EveHandler handler, String characterID) {
    super(context, handler, new UpdateCharacterTransactionsAction(context, characterID));
    intent = new Intent(EveAPIService.ACTION_UPDATE_TRANSACTIONS);
    // Long.parseLong throws NumberFormatException for a non-numeric id, so construction fails
    // before anything runs.
    intent.putExtra(EveAPIService.EXTRA_CHARACTER_ID, Long.parseLong(characterID));
  }

  @Override
  protected final Intent actionCompleted(EveAction action) {
    return actionCompleted((UpdateCharacterTransactionsAction)action);
  }

  protected final Intent actionCompleted(UpdateCharacterTransactionsAction action) {
    return intent;
  }

  @Override
  protected final Intent actionStarted(EveAction action) {
    return actionStarted((UpdateCharacterTransactionsAction)action);
  }

  protected final Intent actionStarted(UpdateCharacterTransactionsAction action) {
    return intent;
  }


}
