/*
 * Shows a corporation's CEO name and portrait, its shares and tax rate, and its HTML description,
 * and lets a tap on the CEO box report the CEO's character id. The showDetails flag, fixed at
 * construction, decides in onCreateView whether the boss and tax boxes are hidden. setCorporation
 * fills only the views that are visible, then setCorporationBoss wires the boss box only when that
 * box is visible and the CEO is a known character. setCorporation returns early until onCreateView
 * has made the view.
 */
package com.cynezo.android.jeeves.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.Content;
import com.cynezo.android.jeeves.Content.PortraitSize;
import com.cynezo.android.jeeves.content.JeevesCharacter;
import com.cynezo.android.jeeves.content.JeevesCorporation;
import com.cynezo.android.jeeves.ui.FormatHelper;

public final class CorporationMainFragment extends AbstractFragment implements CorporationAware
{
  public interface CorporationListener
  {
    public void onCorporationMemberSelected(long character);
  }

  CorporationListener listener;
  /**
   * Stays -1 while no CEO character is known for the corporation.
   */
  long bossCharacterId = -1;

  private boolean showDetails;
  private View mainView;

  public CorporationMainFragment() {
    // The no-argument constructor shows every section.
    this(true);
  }

  public CorporationMainFragment(boolean showDetails) {
    this.showDetails = showDetails;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    mainView = inflater.inflate(R.layout.f_corporation_main, container, false);

    if (!showDetails) {

      // hide corporation boss and corporation tax sections
      mainView.findViewById(R.id.corporationBossSelectionBox).setVisibility(View.GONE);
      mainView.findViewById(R.id.corporationTaxBox).setVisibility(View.GONE);
    }

    final WebView view = (WebView) mainView.findViewById(R.id.corporationDescriptionView);
    view.setBackgroundColor(Color.TRANSPARENT);
    view.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Links containing "showinfo:" are consumed and go nowhere; any other link loads inside
        // the WebView because the method returns false.
        if (url.contains("showinfo:")) {
          // don't follow in-game info links
          return true;
        }

        return false;
      }
    });

    return mainView;
  }

  /**
   * Sets given character as corporation boss, which is used as corporation boss element listener
   * 
   * @param character corporation boss as character
   */
  private void setCorporationBoss(JeevesCharacter character) {

    final View box = mainView.findViewById(R.id.corporationBossSelectionBox);
    // When showDetails is false the box is hidden, so no click handler is set.
    if (box.getVisibility() == View.VISIBLE) {

      // The info icon shows when the boss box can be tapped.
      mainView.findViewById(R.id.corporationBossInfoIcon).setVisibility(character == null ? View.GONE : View.VISIBLE);
      if (character == null) {

        bossCharacterId = -1;
        box.setOnClickListener(null);
      } else {

        bossCharacterId = character.getID();
        // listener is read at click time, so a later setCorporationListener still takes effect.
        box.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            if (listener != null) {
              listener.onCorporationMemberSelected(bossCharacterId);
            }
          }
        });

      }
    }
  }

  public CorporationListener getCorporationListener() {
    return listener;
  }

  @Override
  public void setCorporation(JeevesCorporation corporation) {

    if (mainView == null) {
      return;
    }

    // corporation must not be null; nothing here checks it.
    TitleFragmentHelper.setTitle(this, corporation);

    TextView textView = (TextView) mainView.findViewById(R.id.corporationCEOText);
    if (textView.getVisibility() == View.VISIBLE) textView.setText(corporation.getCeoName());

    final ImageView ceoImage = (ImageView) mainView.findViewById(R.id.corporationCEOImage);
    if (ceoImage.getVisibility() == ImageView.VISIBLE) {

      // get ceo portrait if it exists
      Bitmap bitmap = Content.getCharacterPortrait(getActivity(), corporation.getCeoID(), PortraitSize.Image72);
      if (bitmap == null) ceoImage.setImageResource(R.drawable.unknown_pilot);
      else ceoImage.setImageBitmap(bitmap);
    }

    textView = (TextView) mainView.findViewById(R.id.corporationTaxText);
    if (textView.getVisibility() == View.VISIBLE) {
      // The share count and tax rate are joined into the text as they are, with no formatting.
      textView.setText(corporation.getShares() + " Shares - " + corporation.getTaxRate() + " tax rate.");
    }

    final WebView view = (WebView) mainView.findViewById(R.id.corporationDescriptionView);
    if (view.getVisibility() == ViewGroup.VISIBLE) {
      // Stops any earlier description load before new content replaces it.
      view.stopLoading();
      // The description is converted to HTML and loaded with a fixed base URL, so its links pass
      // through the client set in onCreateView.
      view.loadDataWithBaseURL("antaroadun://i/do/this/for/aiur", FormatHelper.formatHTML(corporation.getDescription()), "text/html", "utf-8",
          null);
    }
    // A null result for the CEO hides the info icon and clears the boss click handler.
    setCorporationBoss(Content.getCharacter(getActivity(), corporation.getCeoID()));
  }

  public void setCorporationListener(CorporationListener listener) {

    this.listener = listener;
  }

  public void setOnTouchListener(View.OnTouchListener listener) {

    // mainView must already exist, so this must be called after onCreateView.
    final WebView view = (WebView) mainView.findViewById(R.id.corporationDescriptionView);
    if (view != null) {
      view.setOnTouchListener(listener);
    }
  }

}
