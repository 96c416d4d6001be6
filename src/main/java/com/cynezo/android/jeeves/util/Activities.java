package com.cynezo.android.jeeves.util;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import com.cynezo.android.evanova.R;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.commons.lang.StringUtils;

/**
 * Activity related utilities
 */
public final class Activities {

    private static final String LOG = "Jeeves";

    private Activities() {

    }

    /**
     * Report an error by opening a mail chooser with the message, device details and stack-trace.
     * 
     * @param errorMessage
     *            human-readable message
     * @return true if the chooser was started, false if starting it failed
     */
    public static final boolean reportError(final Activity activity, final String errorMessage) {
        return reportError(activity, errorMessage, null);
    }

    /**
     * Report an error by opening a mail chooser with the message, device details and stack-trace.
     * 
     * @param errorMsg
     *            human-readable message
     * @param error
     *            the exception that caused the incident, or null if there are none
     * @return true if the chooser was started, false if starting it failed
     */
    public static final boolean reportError(final Activity activity, final String errorMsg, final Throwable error) {
        final StringWriter sWriter = new StringWriter();
        final PrintWriter pWriter = new PrintWriter(sWriter);
        // A blank or null message is replaced by a fixed placeholder so the report body never
        // starts empty.
        if (StringUtils.isBlank(errorMsg)) {
            pWriter.write("No message available.");
        } else {
            pWriter.write(errorMsg);
        }

        pWriter.write("\n\n");

        pWriter.write("Device: " + Build.DEVICE + "\n");
        pWriter.write("Model: " + Build.MODEL + "\n");
        pWriter.write("Display: " + Build.DISPLAY + "\n");
        pWriter.write("\n");

        pWriter.write("Build: " + Build.VERSION.RELEASE + "\n");
        pWriter.write("Kernel: " + Build.FINGERPRINT + "\n");
        pWriter.write("\n\n");

        if (error == null) {
            pWriter.write("No stack trace available.\n");
        } else {
            error.printStackTrace(pWriter);
        }
        pWriter.flush();

        boolean result = true;
        try {
            // The body is encoded whole, so reserved characters and line breaks in the message
            // or stack trace reach the mail app as written.
            final Uri emailUri = Uri
                    .parse("mailto:support@reports.example?subject=Evanova Error Report&body="
                            + Uri.encode(sWriter.toString()));
            final Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(emailUri);
            // The chooser lets the user pick among every app that handles SENDTO for a mailto URI;
            // if none is installed, the resulting exception is caught below and the method returns
            // false.
            activity.startActivity(Intent.createChooser(intent, "Choose report method"));
        } catch (final Exception e) {
            Log.e(LOG, "Error while reporting error " + errorMsg);
            Log.e(LOG, e.getLocalizedMessage(), e);
            result = false;
        }
        return result;
    }

    /**
     * Report an exception by mail
     * 
     * @param e
     *            exception cause
     * @return true if the chooser was started, false if starting it failed
     */
    public static final boolean reportError(final Activity activity, final Throwable e) {
        // A null throwable gives a null message and no stack trace, which the three-argument form
        // turns into both placeholders.
        return reportError(activity, e == null ? null : e.getLocalizedMessage(), e);
    }

    /**
     * <p>
     * Asks the user for confirmation, then sets <code>bmp</code> as wallpaper and shows a {@link android.widget.Toast}
     * of the result.
     * </p>
     * 
     * @param bmp
     *            the wallpaper bitmap
     */
    public static final void wallpaperize(final Activity activity, final Bitmap bmp) {
        wallpaperize(activity, bmp, true, true);
    }

    /**
     * <p>
     * Sets <code>wallpaper</code> as wallpaper, optionally after a confirmation from the user.
     * </p>
     * 
     * @param wallpaper
     *            the wallpaper bitmap
     * @param confirm
     *            if true, asks the user before setting the wallpaper
     * @param showToast
     *            if true, will use a Toast to notify the user of the result
     */
    public static final void wallpaperize(final Activity activity, final Bitmap wallpaper, final boolean confirm, final boolean showToast) {
        final Runnable task = new Runnable() {

            public void run() {
                if (wallpaperizeImpl(activity, wallpaper)) {
                    if (showToast) {
                        Toasts.showCenterToast(activity, R.string.wallpaperize_success);
                    }
                } else {
                    if (showToast) {
                        Toasts.showCenterToast(activity, R.string.wallpaperize_failed);
                    }
                }
            }
        };

        // Without confirmation the wallpaper is set on the calling thread before this method
        // returns.
        if (!confirm) {
            task.run();
        } else {
            final OnClickListener ok = new OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The task is posted rather than run inside onClick, so the wallpaper is set
                    // after the click handler returns and the dismiss has been processed.
                    new Handler().post(task);
                }

            };
            Dialogs.buildConfirmation(activity, R.string.dialog_wallpaperize, R.string.ok, ok).show();
        }
    }

    /**
     * <p>
     * Attempt to wallpaperize the <code>bmp</code>
     * </p>
     * 
     * @param bmp
     *            the wallpaper bitmap; null yields false
     * @return false if there was error, true if succeeded
     */
    static final boolean wallpaperizeImpl(final Activity activity, final Bitmap bmp) {
        // Each failure path (null bitmap, missing service, IO or security error) only clears the
        // flag; no exception escapes, so the caller can only tell success from failure.
        boolean result = true;
        if (bmp == null) {
            result = false;
        } else {
            final WallpaperManager manager = (WallpaperManager) activity.getSystemService(Context.WALLPAPER_SERVICE);
            if (manager == null) {
                result = false;
            } else {
                try {
                    manager.setBitmap(bmp);
                } catch (IOException e) {
                    result = false;
                } catch (SecurityException e) {
                    result = false;
                }
            }
        }
        return result;
    }

}
