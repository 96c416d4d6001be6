/*
 * Runs one UpdateCharacterAssetsAction for a character and answers both its start and its
 * completion with the same ACTION_UPDATE_ASSETS intent, which holds the character id as a long.
 * ActionHandler adds the error flag on completion.
 */
package com.cynezo.android.jeeves.eveapi;

import android.content.Context;
import android.content.Intent;

import com.cynezo.android.eve.api.EveHandler;

final class CharacterAssetsUpdate extends ActionHandler {

  private Intent intent;

  public CharacterAssetsUpdate(Context context, EveHandler handler, String characterID) {
    super(context, handler, new UpdateCharacterAssetsAction(context, characterID));
    intent = new Intent(EveAPIService.ACTION_UPDATE_ASSETS);
    // Long.parseLong throws NumberFormatException for a non-numeric id, so construction fails
    // before anything runs.
    intent.putExtra(EveAPIService.EXTRA_CHARACTER_ID, Long.parseLong(characterID));
  }

  @Override
  protected final Intent actionCompleted(EveAction action) {
    return actionCompleted((UpdateCharacterAssetsAction)action);
  }

  protected final Intent actionCompleted(UpdateCharacterAssetsAction action) {
    return intent;
  }

  @Override
  protected final Intent actionStarted(EveAction action) {
    return actionStarted((UpdateCharacterAssetsAction)action);
  }

  protected final Intent actionStarted(UpdateCharacterAssetsAction action) {
    return intent;
  }


}
