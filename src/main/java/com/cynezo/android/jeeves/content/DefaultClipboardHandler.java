/*
 * Returns the trimmed text of the pre-SDK 11 clipboard, or null when there is no manager, no text,
 * or only whitespace.
 */
package com.cynezo.android.jeeves.content;

import android.content.Context;
import android.text.ClipboardManager;

import com.cynezo.android.jeeves.Environment;

import org.apache.commons.lang.Validate;

final class DefaultClipboardHandler implements ClipboardHandler {
    
    @Override
    public final String getClipboardText(Context context) {        
        // Throws IllegalArgumentException from SDK 11 upward, the mirror of the check in the SDK
        // 11 handler.
        Validate.isTrue(Environment.SDK_INT < 11, "This method cannot be used with Android SDK >= 11.");
        ClipboardManager clipboardManager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager == null) {
            return null;
        }
        if (!clipboardManager.hasText()) {
            return null;
        }
        String text = clipboardManager.getText().toString().trim();
        return text.length() == 0 ? null : text.trim();
    }
}
