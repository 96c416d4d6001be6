/*
 * Shows a character's wallet balance, clone name with the clone's skill points, and total skill
 * points, and passes clicks on the whole view to an optional listener. onCreateView must run
 * before setCharacter, because setCharacter looks up its text views inside the view that
 * onCreateView inflates and stores.
 */
package com.cynezo.android.jeeves.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.content.JeevesCharacter;
import com.cynezo.android.jeeves.ui.FormatHelper;
import com.cynezo.android.jeeves.ui.FormatHelper.Currency;
import com.cynezo.android.jeeves.ui.FormatHelper.SkillPoint;

/**
 * The fragment displaying the character information.
 * 
 */
public final class CharacterInfoFragment extends AbstractFragment
        implements CharacterAware {

    public interface OnClickListener {
        void onCharacterInfoClick(View v);
    }

    private View infoView;

    /**
     * Stays null until setOnClickListener is called; clicks are ignored while it is null.
     */
    OnClickListener listener;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        infoView = inflater.inflate(R.layout.f_character_info, container, false);

        infoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The field is read at click time, so a listener attached after the view was
                // created still gets clicks.
                if (null != CharacterInfoFragment.this.listener) {
                    CharacterInfoFragment.this.listener.onCharacterInfoClick(v);
                }
            }
        });

        return this.infoView;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.cynezo.android.jeeves.fragment.CharacterAware#setCharacter(com.cynezo.android
     * .jeeves.content.JeevesCharacter)
     */
    @Override
    public final void setCharacter(JeevesCharacter character) {
        ((TextView) infoView.findViewById(R.id.characterBalanceText)).setText(Currency.LONG(character
                .getBalance()));

        // The clone text colour comes from comparing the character's skill points with the clone's
        // skill points.
        int color = FormatHelper.getCloneColor(character.getSkillPoints(), character
                .getCloneSkillPoints());
        TextView cloneView = (TextView) infoView.findViewById(R.id.characterCloneText);
        cloneView.setTextColor(color);
        cloneView.setText(character.getCloneName() + " ("
                + SkillPoint.LONG(character.getCloneSkillPoints()) + ")");

        ((TextView) infoView.findViewById(R.id.characterSkillPointsText)).setText(SkillPoint
                .LONG(character.getSkillPoints()));
    }

    /**
     * Attaches a listener for the fragment view clicks.
     * @param listener The listener.
     */
    public final void setOnClickListener(OnClickListener listener) {
        // Passing null detaches the listener, since the click handler checks for null.
        this.listener = listener;
    }
}
