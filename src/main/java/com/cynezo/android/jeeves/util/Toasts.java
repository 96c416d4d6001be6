/*
 * Shows a short or long toast at the bottom, centre or top of the screen, from either a string
 * resource id or plain text. Each position has four overloads. The resource-id overloads look up
 * the text through the context's resources, and the overloads without a duration flag use the
 * short duration. All of them end in one text-and-duration method per position, which builds the
 * toast, sets its gravity and offsets, and shows it.
 */
package com.cynezo.android.jeeves.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public final class Toasts {

    private Toasts() {

    }

    /**
     * Looking up an unknown resource id throws Resources.NotFoundException before any toast is
     * built.
     */
    public static void showBottomToast(final Context ctx, final int resId) {
        showBottomToast(ctx, ctx.getResources().getString(resId), false);
    }

    public static void showBottomToast(final Context ctx, final int resId, final boolean longDuration) {
        showBottomToast(ctx, ctx.getResources().getString(resId), longDuration);
    }

    public static void showBottomToast(final Context ctx, final String text) {
        showBottomToast(ctx, text, false);
    }

    /**
     * Toast offsets are raw pixels, not scaled for screen density, so the -20 shift covers a
     * different physical distance on each screen.
     */
    public static void showBottomToast(final Context ctx, final String text, final boolean longDuration) {
        final Toast toast = Toast.makeText(ctx, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -20);
        toast.show();
    }

    public static void showCenterToast(final Context ctx, final int resId) {
        showCenterToast(ctx, ctx.getResources().getString(resId), false);
    }

    public static void showCenterToast(final Context ctx, final int resId, final boolean longDuration) {
        showCenterToast(ctx, ctx.getResources().getString(resId), longDuration);
    }

    public static void showCenterToast(final Context ctx, final String text) {
        showCenterToast(ctx, text, false);
    }

    /**
     * Both centring flags together, with zero offsets, place the toast in the middle of the
     * screen.
     */
    public static void showCenterToast(final Context ctx, final String text, final boolean longDuration) {
        final Toast toast = Toast.makeText(ctx, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    public static void showTopToast(final Context ctx, final int resId) {
        showTopToast(ctx, ctx.getResources().getString(resId), false);
    }

    public static void showTopToast(final Context ctx, final int resId, final boolean longDuration) {
        showTopToast(ctx, ctx.getResources().getString(resId), longDuration);
    }

    public static void showTopToast(final Context ctx, final String text) {
        showTopToast(ctx, text, false);
    }

    /**
     * Under TOP gravity a positive y offset moves the toast down, so it sits 20 pixels below the
     * top edge.
     */
    public static void showTopToast(final Context ctx, final String text, final boolean longDuration) {
        final Toast toast = Toast.makeText(ctx, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 20);
        toast.show();
    }

}
