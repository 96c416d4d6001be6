package com.cynezo.android.jeeves.fragment;

public interface SkillListFragment$SkillListener {

    /**
     * Return true if the selection was handled; setSelectedSkill ignores the result.
     */
    public abstract boolean onSkillSelected(long skillID);

    public abstract void onSkillViewChange(int which);
}
