package com.cynezo.android.jeeves.fragment;

/**
 * Receives horizontal flings on the title area; return true if consumed.
 */
public interface TitleFragment$GestureListener {

    public abstract boolean onFlingLeft();

    public abstract boolean onFlingRight();
}
