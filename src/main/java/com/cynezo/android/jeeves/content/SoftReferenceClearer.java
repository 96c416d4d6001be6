/*
 * Clears each SoftReference passed to it, letting cache flushes drop referents before emptying
 * their maps.
 */
package com.cynezo.android.jeeves.content;

import java.lang.ref.SoftReference;

import org.apache.commons.collections.Closure;

class SoftReferenceClearer implements Closure {

    /**
     * Input must be a SoftReference; any other type throws ClassCastException, and null throws
     * NullPointerException.
     */
    @Override
    public void execute(final Object input) {
        ((SoftReference) input).clear();
    }

}
