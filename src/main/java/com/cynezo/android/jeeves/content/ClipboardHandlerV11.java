/*
 * Joins the text of every item in the primary clip, read through the SDK 11 clipboard service,
 * into one newline-separated string, or returns null when nothing non-blank is found.
 */
package com.cynezo.android.jeeves.content;

import android.content.ClipData;
import android.content.Context;

import com.cynezo.android.jeeves.Environment;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

final class ClipboardHandlerV11 implements ClipboardHandler {

    @Override
    public final String getClipboardText(Context context) {
        // Throws IllegalArgumentException when run below SDK 11.
        Validate.isTrue(Environment.SDK_INT >= 11, "This method cannot be used with Android SDK < 11.");
        final android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager == null) {
            return null;
        }
        if (!clipboardManager.hasPrimaryClip()) {
            return null;
        }
        final ClipData clip = clipboardManager.getPrimaryClip();
        final int size = clip.getItemCount();
        if (size == 0) {
            return null;
        }
        String text = "";
        for (int i=0; i< size; i++) {
            // items holding only a URI or an intent have no text
            final CharSequence itemText = clip.getItemAt(i).getText();
            String s = itemText == null ? null : itemText.toString();
            if (StringUtils.isNotBlank(s)) {
                text += "\n" + s.trim();
            }
        }
        // Every piece was prefixed with a newline, so the final trim drops the leading one: items
        // " a " and "b" build "\na\nb", which is returned as "a\nb".
        return text.length() == 0 ? null : text.trim();
    }

}
