/*
 * Shows one corporation's name and ticker, alliance name, member count and logo in a character row
 * layout, and reports taps on it with the shown corporation's id. setCharacter looks up the
 * character's corporation and passes it to setCorporation, which fills the views and records
 * corporationId for the click handler. Both setters reach infoView, so they must run after
 * onCreateView; setCorporationListener does nothing if the view is not yet made.
 */
package com.cynezo.android.jeeves.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.Content.LogoSize;
import com.cynezo.android.jeeves.content.JeevesCharacter;
import com.cynezo.android.jeeves.content.JeevesCorporation;

public final class CorporationInfoFragment extends AbstractFragment implements CharacterAware, CorporationAware
{
  public interface CorporationListener
  {
    public void onCorporationClicked(long corporation);
  }

  /**
   * Stays -1 until a corporation is shown; the click handler ignores taps while it holds -1.
   */
  long corporationId = -1;
  private View infoView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // The character row layout is reused; setCorporation puts corporation data into its name, ISK
    // and title text views.
    infoView = inflater.inflate(R.layout.row_character, container, false);
    return infoView;
  }

  @Override
  public void setCharacter(JeevesCharacter character) {

    // If no corporation is found for the character's id, the lookup gives null and the view keeps
    // its current content.
    JeevesCorporation corporation = Content.getCorporation(getActivity(), character.getCorporationID());
    if( corporation != null ) {
      setCorporation(corporation);
    }

  }

  @Override
  public void setCorporation(JeevesCorporation corporation) {
    if( corporation == null ) {
      return;
    }

    // Recorded before the views are filled so a tap reports the corporation now on screen.
    this.corporationId = corporation.getID();
    ((TextView)infoView.findViewById(R.id.characterName)).setText(corporation.getName() + " (" + corporation.getTicker() + ")");
    ((TextView) infoView.findViewById(R.id.rowISKText)).setText(corporation.getAllianceName());
    ((TextView) infoView.findViewById(R.id.rowCharacterTitle)).setText(corporation.getMemberCount() + " Member(s).");

    final ImageView portrait = (ImageView) infoView.findViewById(R.id.rowCharacterPortrait);
    // A null logo falls back to the placeholder pilot image.
    Bitmap bitmap = Content.getCorporationLogo(getActivity(), corporation.getID(), LogoSize.Logo72);
    if (bitmap == null) portrait.setImageResource(R.drawable.unknown_pilot);
    else portrait.setImageBitmap(bitmap);
  }

  public void setCorporationListener(final CorporationListener listener) {
    // The listener is not stored, so a call made before onCreateView is dropped rather than
    // applied later.
    if( infoView == null ) {
      return;
    }

    // create the listener handler
    final View.OnClickListener l;
    // A null listener clears click handling on both views.
    if( listener == null ) {
      l = null;
    } else {
      l = new View.OnClickListener() {
        public void onClick(View v) {
          // corporationId is read at click time, so after a later setCorporation a tap reports the
          // new id.
          if( corporationId != -1 ) {
            listener.onCorporationClicked(corporationId);
          }
        } 
      };
    }

    // Either view may be absent from the layout; each one is bound only if found.
    final View portraitBox = infoView.findViewById(R.id.rowCharacterPortrait);
    if( portraitBox != null ) portraitBox.setOnClickListener(l);

    final View selectionBox = infoView.findViewById(R.id.characterSelectionBox);
    if( selectionBox != null ) selectionBox.setOnClickListener(l);
  }
}
