package com.cynezo.android.jeeves.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.cynezo.android.evanova.R;

/**
 * <p>
 * Popular dialogs for Evanova
 * </p>
 */
public final class Dialogs {

    private Dialogs() {

    }

    /**
     * The confirmation cannot be dismissed by back or an outside tap; the user must pick the
     * positive or the cancel button.
     */
    public static final AlertDialog.Builder buildConfirmation(final Activity activity, final int message, final int okText,
            final OnClickListener ok) {
        return new AlertDialog.Builder(activity).setIcon(R.drawable.icon09_09_32_red).setMessage(message)
                .setPositiveButton(okText, new OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the caller's listener runs, so the
                        // listener sees it already closed; a listener that dismisses again, as the
                        // wallpaper one does, is harmless.
                        dialog.dismiss();
                        ok.onClick(dialog, which);
                    }
                }).setNegativeButton(R.string.cancel, new OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false);
    }

    /**
     * Same dialog as the resource-id form, but built from literal strings; the cancel label still
     * comes from resources.
     */
    @Deprecated
    public static final AlertDialog.Builder buildConfirmation(final Activity activity, final String message,
            final String okText, final OnClickListener ok) {
        return new AlertDialog.Builder(activity).setIcon(R.drawable.icon09_09_32_red).setMessage(message)
                .setPositiveButton(okText, new OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ok.onClick(dialog, which);
                    }
                }).setNegativeButton(R.string.cancel, new OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false);
    }

    /**
     * <p>
     * Show a dialog to confirm user action, with a positive and a [Cancel] button.
     * </p>
     * 
     * @param okText
     *            text for positive action
     * @param ok
     *            positive action, will dismiss the dialog before running this
     */
    public static final AlertDialog showConfirmation(final Activity activity, final int message, final int okText,
            final OnClickListener ok) {
        // The dialog is shown at once; the returned instance lets the caller dismiss it later.
        return buildConfirmation(activity, message, okText, ok).show();
    }

    /**
     * <p>
     * Show a dialog to confirm user action, with a positive and a [Cancel] button.
     * </p>
     * 
     * @param okText
     *            text for positive action
     * @param ok
     *            positive action, will dismiss the dialog before running this
     */
    @Deprecated
    public static final AlertDialog showConfirmation(final Activity activity, final String message, final String okText,
            final OnClickListener ok) {
        return buildConfirmation(activity, message, okText, ok).show();
    }
}
