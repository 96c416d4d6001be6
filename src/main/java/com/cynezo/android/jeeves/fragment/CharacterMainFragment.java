/*
 * Hosts a character info fragment and a character training fragment from its layout and forwards
 * the current character and timer ticks to them. Each child is looked up by id on every call and
 * skipped when absent, so a layout lacking one of them still works. Only the training child
 * receives timer ticks.
 */
package com.cynezo.android.jeeves.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynezo.android.evanova.R;
import com.cynezo.android.jeeves.content.JeevesCharacter;

public final class CharacterMainFragment extends AbstractFragment implements CharacterAware, CharacterTimerAware
{
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.f_character_main, container, false);
	}
	
	public final void onTimerUpdate()
	{
		FragmentManager manager = getFragmentManager();
		CharacterTrainingFragment training = (CharacterTrainingFragment)manager.findFragmentById(R.id.fragmentCharacterTraining);
		if(training != null)
		{
			training.onTimerUpdate();
		}
	}
	
	/**
	 * The character, null included, is passed on unchanged to both children.
	 */
	public final void setCharacter(JeevesCharacter character)
	{
		FragmentManager manager = getFragmentManager();
		
		CharacterInfoFragment info = (CharacterInfoFragment)manager.findFragmentById(R.id.fragmentCharacterInfo);
		if(info != null)
		{
			info.setCharacter(character);
		}
		
		CharacterTrainingFragment training = (CharacterTrainingFragment)manager.findFragmentById(R.id.fragmentCharacterTraining);
		if(training != null)
		{
			training.setCharacter(character);
		}
	}
}
