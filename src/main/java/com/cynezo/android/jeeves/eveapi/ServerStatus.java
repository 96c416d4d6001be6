/*
 * Polls server status with one UpdateServerStatusAction and reports through an
 * ACTION_UPDATE_SERVER_STATUS intent. The intent is returned unchanged at start and is filled on
 * completion with the message of the day, availability, server time and online player count.
 */
package com.cynezo.android.jeeves.eveapi;

import android.content.Context;
import android.content.Intent;

import com.cynezo.android.eve.api.EveHandler;

final class ServerStatus extends ActionHandler {

  private Intent intent;

  public ServerStatus(Context context, EveHandler handler) {
    super(context, handler, new UpdateServerStatusAction(context, true));
    intent = new Intent(EveAPIService.ACTION_UPDATE_SERVER_STATUS);
  }

  @Override
  protected final Intent actionCompleted(EveAction action) {
    return actionCompleted((UpdateServerStatusAction)action);
  }

  /**
   * The extras are set without checking for errors; ActionHandler adds the error flag after this
   * returns.
   */
  protected final Intent actionCompleted(UpdateServerStatusAction action) {
    intent.putExtra(EveAPIService.EXTRA_SERVER_MESSAGE, action.getMessageOfTheDay());
    intent.putExtra(EveAPIService.EXTRA_SERVER_STATUS, action.getServerAvailable());
    intent.putExtra(EveAPIService.EXTRA_SERVER_TIME, action.getServerTime());
    intent.putExtra(EveAPIService.EXTRA_SERVER_PLAYERS, action.getOnlinePlayers());
    return intent;
  }

  @Override
  protected final Intent actionStarted(EveAction action) {
    return actionStarted((UpdateServerStatusAction)action);
  }

  protected final Intent actionStarted(UpdateServerStatusAction action) {
    return intent;
  }


}
