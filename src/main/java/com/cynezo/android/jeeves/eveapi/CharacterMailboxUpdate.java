/*
 * Fetches a character's mailbox with UpdateMailboxAction. On completion, it fetches any new
 * messages and notifications through a second EveActionHandler that shares the same EveHandler.
 * When something new arrived and the character's notification preference is on, it shows a mail
 * notification. Start and completion use one ACTION_UPDATE_MAIL intent, which on completion
 * carries the count of follow-up actions.
 */
package com.cynezo.android.jeeves.eveapi;

import android.content.Context;
import android.content.Intent;

import com.cynezo.android.eve.api.EveHandler;
import com.cynezo.android.jeeves.Preferences;

import java.util.LinkedList;
import java.util.List;

class CharacterMailboxUpdate extends ActionHandler {

  private Intent intent;

  public CharacterMailboxUpdate(Context context, EveHandler handler, String characterID) {
    super(context, handler, new UpdateMailboxAction(context, characterID));
    intent = new Intent(EveAPIService.ACTION_UPDATE_MAIL);
    intent.putExtra(EveAPIService.EXTRA_CHARACTER_ID, Long.parseLong(characterID));
  }

  @Override
  protected Intent actionCompleted(EveAction action) {
    return actionCompleted((UpdateMailboxAction)action);
  }

  protected Intent actionCompleted(UpdateMailboxAction action) {
    List<EveCharacterAction> mailActions = new LinkedList<EveCharacterAction>();
    if (action.getNewMessages().size() > 0)
      mailActions.add(new UpdateMailAction(getContext(), action.getCharacterID(), action.getNewMessages(), false));
    if (action.getNewNotifications().size() > 0)
      mailActions.add(new UpdateNotificationAction(getContext(), action.getCharacterID(), action.getNewNotifications(), true));

    // This counts follow-up actions, not messages, so it is 0, 1 or 2; for example, three new
    // messages and no notifications give 1.
    int mailCount = mailActions.size();
    if (mailCount > 0) {
      // This runs inside the completion callback, so the follow-up fetches finish before the
      // intent is returned.
      new EveActionHandler(getContext(), getHandler()).doExecute(mailActions.toArray(new EveCharacterAction[0]));
      if (Preferences.getNotificationOption(getContext(), action.getCharacterID()))
        NotificationHelper.showMailNotification(getContext(), action.getCharacterID(), action.getNewNotifications(), action.getNewMessages());
    }
    intent.putExtra(EveAPIService.EXTRA_MAIL_COUNT, mailCount);
    return intent;
  }

  @Override
  protected Intent actionStarted(EveAction action) {
    return actionStarted((UpdateMailboxAction)action);
  }

  protected Intent actionStarted(UpdateMailboxAction action) {
    return intent;
  }

}
