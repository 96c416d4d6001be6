/*
 * Holds the views of one character row and fills them from a JeevesCharacter. render shows a
 * placeholder for a missing character; otherwise it sets portrait, name and corporation and then,
 * by mode, either the balance and skill training state or an updating notice. Portraits get a
 * white outer glow drawn from their alpha onto a 64 by 64 copy. Training colours follow the time
 * left on the whole training queue, overridden when the queue or the current skill has ended.
 */
package com.cynezo.android.jeeves.fragment;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynezo.android.evanova.R;
import com.cynezo.android.eve.api.character.SkillInTraining;
import com.cynezo.android.jeeves.content.JeevesCharacter;
import com.cynezo.android.jeeves.ui.FormatHelper;
import com.cynezo.android.jeeves.ui.FormatHelper.Currency;
import com.cynezo.android.jeeves.ui.FormatHelper.Duration;

final class CharacterListHolder
{
	/**
	 * Render modes for render; any value other than VIEW_GROUPS and VIEW_LOAD is drawn as
	 * VIEW_CHARS.
	 */
	public static final int VIEW_CHARS = 1;
	public static final int VIEW_GROUPS = 2;
	public static final int VIEW_LOAD = 0;

    private TextView nameText;
	private TextView corporationText;
	private TextView balanceText;
	private TextView trainingText;
	private TextView trainingTimeText;
	private ImageView portraitIcon;
	
	/**
	 * Looks up each row view once so rebinding a recycled row skips findViewById.
	 */
	public CharacterListHolder(View view)
	{
		nameText = (TextView)view.findViewById(R.id.characterName);
		corporationText = (TextView)view.findViewById(R.id.rowCharacterTitle);
		balanceText = (TextView)view.findViewById(R.id.rowISKText);
		trainingText = (TextView)view.findViewById(R.id.rowTrainingText);
		trainingTimeText = (TextView)view.findViewById(R.id.rowTrainingTimeText);
		portraitIcon = (ImageView)view.findViewById(R.id.rowCharacterPortrait);
	}
	
	/**
	 * Resets every text and the portrait so a recycled row keeps nothing from its previous
	 * character.
	 */
	private void clear()
	{
		nameText.setText("Unknown Pilot");
		corporationText.setText("");
		balanceText.setText("");
		trainingText.setText("");
		trainingTimeText.setText("");
		portraitIcon.setImageResource(R.drawable.unknown_pilot);
	}
	
	private void renderCharacter(JeevesCharacter character)
	{
		balanceText.setText(Currency.LONG(character.getBalance()));
		balanceText.setTextColor(Color.GRAY);
        
        SkillInTraining sit = character.getCurrentTraining();
        // Visibility is restored in both branches because renderUpdating may have hidden these
        // views the last time this row was bound.
        if(sit == null)
        {
            trainingTimeText.setVisibility(View.VISIBLE);
            trainingText.setVisibility(View.VISIBLE);
            
            trainingText.setTextColor(Color.GRAY);
            trainingText.setText("Not Training.");
            trainingTimeText.setText("");
        }
        else
        {
        	trainingTimeText.setVisibility(View.VISIBLE);
            trainingText.setVisibility(View.VISIBLE);
            trainingText.setText(sit.getTrainingName() + " " + sit.getTrainingLevel());
            
            // Both end times are compared with the same now, in milliseconds. Example: a queue
            // ending in 3 hours with the skill ending in 20 minutes shows 20 minutes in the colour
            // chosen for 3 hours; a queue end in the past shows the no-training message in gray
            // whatever the skill end says.
            long now = System.currentTimeMillis();
            long queueRemaining = character.getTrainingQueueEndTime()-now;
            long remaining = sit.getTrainingEndTime()-now;
           
            int color = FormatHelper.getDurationColor(queueRemaining);
            // The queue check comes first, so an ended queue wins over a finished skill.
            if(queueRemaining <= 0)
            {
            	trainingTimeText.setText(R.string.error_no_training);
            	color = Color.GRAY;
            }
            else if(remaining <= 0)
            {
            	trainingTimeText.setText("Training Completed.");
            	color = Color.RED;
            }
            else
            {
            	trainingTimeText.setText(Duration.LONG(remaining));
            }
            trainingText.setTextColor(color);
            trainingTimeText.setTextColor(color);
        }
	}
	
	private void renderUpdating(JeevesCharacter character)
	{
		// Hides both training lines and turns the balance line into a yellow notice.
		trainingTimeText.setVisibility(View.INVISIBLE);
        trainingText.setVisibility(View.INVISIBLE);
        balanceText.setText("Updating...");
        balanceText.setTextColor(Color.YELLOW);
	}
	
	final void render(JeevesCharacter character, int mode)
	{
		if(character == null)
		{
			clear();
		}
		else
		{
			Bitmap portrait = character.getPortrait();
            if(portrait == null)
            {
            	portraitIcon.setImageResource(R.drawable.unknown_pilot);
            }
            else
            {
                // extractAlpha gives a mask of the portrait's shape; drawn in white with an OUTER
                // blur it paints a glow just outside that shape.
                Bitmap mask = portrait.extractAlpha();
                BlurMaskFilter filter = new BlurMaskFilter(5, BlurMaskFilter.Blur.OUTER);
                Paint paint = new Paint();
                paint.setMaskFilter(filter);
                paint.setColor(Color.WHITE);
                // The glow is drawn onto a 64 by 64 copy, leaving the portrait bitmap itself
                // untouched; the mask keeps the portrait's own size and is drawn from the top-left
                // corner.
                Bitmap blur = Bitmap.createScaledBitmap(portrait, 64, 64, false);
                Canvas canvas = new Canvas(blur);
                canvas.drawBitmap(mask, 0, 0, paint);
                portraitIcon.setImageBitmap(blur);
            }
            
            nameText.setText(character.getName());
			corporationText.setText(character.getCorporationName());
            
            switch(mode)
			{
			case VIEW_CHARS:
			default:
				trainingTimeText.setVisibility(View.VISIBLE);
				trainingText.setVisibility(View.VISIBLE);
				renderCharacter(character);
				break;
			case VIEW_GROUPS:
				trainingTimeText.setVisibility(View.VISIBLE);
				trainingText.setVisibility(View.VISIBLE);
				renderCharacter(character);
				break;
			case VIEW_LOAD:
				// Only the time line is hidden here; renderUpdating then hides both lines.
				trainingTimeText.setVisibility(View.INVISIBLE);
				renderUpdating(character);
				break;
			}
		}
	}
}
