package com.cynezo.android.jeeves.content;

import android.content.Context;

/**
 * Interface for different Android version clipboard handlers.
 *
 */
interface ClipboardHandler {
    /**
     * Returns the text from the Clipboard
     * @param context
     * @return the clipboard text, or null if no text could be found
     */
    public String getClipboardText(Context context);
}
