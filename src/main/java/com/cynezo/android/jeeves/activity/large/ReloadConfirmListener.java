/*
 * Handles the reload confirmation: it dismisses the dialog, then reloads the key list for the
 * filter that is currently displayed, so the same filter stays in view.
 */
package com.cynezo.android.jeeves.activity.large;

import android.content.DialogInterface;

class ReloadConfirmListener
  implements DialogInterface.OnClickListener
{
  final ApiKeysActivity activity;
  
  ReloadConfirmListener(ApiKeysActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int id)
  {
    dialog.dismiss();
    activity.fApiKeys.reloadKeys(activity.fApiKeys.getDisplayedChild());
  }
}
