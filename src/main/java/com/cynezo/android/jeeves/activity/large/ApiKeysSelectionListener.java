/*
 * Turns selection events from ApiKeysFragment into updates of ApiKeysActivity's main pane through
 * fMain.setApiKey. An auto-selected character or corporation instead opens that entity's view
 * activity and finishes the key screen. Imports pass the key type and access mask to the labelled
 * setApiKey variant.
 */
package com.cynezo.android.jeeves.activity.large;

import android.content.Intent;

import com.cynezo.android.jeeves.content.ContentService.KeyCursor;
import com.cynezo.android.jeeves.fragment.ApiKeysFragment;

class ApiKeysSelectionListener
  implements ApiKeysFragment.ApiKeysListener
{
  final ApiKeysActivity activity;
  
  ApiKeysSelectionListener(ApiKeysActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onAccountSelected(long accountId)
  {
    activity.fMain.setApiKey(accountId);
  }

  @Override
  public void onCharacterSelected(long keyId, long charId, boolean autoSelect)
  {
    // When auto-selected, the character view opens with the character id and this activity
    // finishes, so Back does not return here; otherwise the key is shown in the main pane.
    if (autoSelect)
    {
      Intent intent = new Intent(activity, CharacterViewActivity.class);
      intent.putExtra(CharacterViewActivity.EXTRA_CHAR_ID, charId);
      activity.startActivity(intent);
      activity.finish();
    }
    else
    {
      activity.fMain.setApiKey(keyId);
    }
  }

  @Override
  public void onCorporationSelected(long keyId, long corpId, boolean autoSelect)
  {
    // Works the same way as for characters, but opens the corporation view with the corporation
    // id.
    if (autoSelect)
    {
      Intent intent = new Intent(activity, CorporationActivity.class);
      intent.putExtra(CorporationActivity.EXTRA_CORP_ID, corpId);
      activity.startActivity(intent);
      activity.finish();
    }
    else
    {
      activity.fMain.setApiKey(keyId);
    }
  }

  @Override
  public void onDetailsSelected(long keyId, int keyType)
  {
    switch (keyType)
    {
      // Character and corporation keys leave the detail pane unchanged; all other types show the
      // key.
      case KeyCursor.CHARACTER:
      case KeyCursor.CORPORATION:
      {
        break;
      }
      default:
      {
        activity.fMain.setApiKey(keyId);
      }
    }
  }

  @Override
  public void onImportSelected(long keyId, int keyType, int accessMask)
  {
  	activity.fMain.setApiKey(keyId, keyType, accessMask);
  }
}
