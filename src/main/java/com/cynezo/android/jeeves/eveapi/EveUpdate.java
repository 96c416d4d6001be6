/*
 * Runs a single UpdateEveVersionAction and reports its start and completion with the same
 * ACTION_EVE_UPDATE intent, which carries no id. ActionHandler adds the error flag on completion
 * when the action reports errors.
 */
package com.cynezo.android.jeeves.eveapi;

import android.content.Context;
import android.content.Intent;

import com.cynezo.android.eve.api.EveHandler;

final class EveUpdate extends ActionHandler {

  private Intent intent;

  public EveUpdate(Context context, EveHandler handler) {
    // The casts in the callbacks rely on this being the only action executed.
    super(context, handler, new UpdateEveVersionAction(context));
    intent = new Intent(EveAPIService.ACTION_EVE_UPDATE);
  }

  @Override
  protected final Intent actionCompleted(EveAction action) {
    return actionCompleted((UpdateEveVersionAction)action);
  }

  protected final Intent actionCompleted(UpdateEveVersionAction action) {
    return intent;
  }

  @Override
  protected final Intent actionStarted(EveAction action) {
    return actionStarted((UpdateEveVersionAction)action);
  }

  protected final Intent actionStarted(UpdateEveVersionAction action) {
    return intent;
  }

}
