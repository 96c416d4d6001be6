package com.cynezo.android.jeeves;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.cynezo.android.jeeves.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Utility methods and constants for corporate environmental concerns.
 */
public final class Environment
{
    public static final int SDK_INT;

    private static final String LOG = "Jeeves";

    // Reads SDK_INT through reflection, falling back to 3 when it cannot be read.
    static {
        // The value 3 is used only when the field cannot be found or read through reflection.
        int sdk = 3;
        try {
            // Reads the field reflectively instead of accessing Build.VERSION.SDK_INT directly, so
            // a missing field is caught as NoSuchFieldException.
            Field sdkInt = Build.VERSION.class.getField("SDK_INT");
            sdk = sdkInt.getInt(Build.VERSION.class);
        } catch (IllegalAccessException e) {
            Log.e(LOG, e.getLocalizedMessage());
        } catch (NoSuchFieldException e) {
            Log.e(LOG, e.getLocalizedMessage());
        }
        // The value is assigned once, after the try block, so the final field always gets exactly
        // one value whether or not reflection worked.
        SDK_INT = sdk;
    }

    /**
     * Probes whether debug mode is enabled or not, by performing a lookup in the package manager.
     * 
     * @param context the {@code Context} to use
     * @return {@code true} if debugging enabled
     */
    public static final boolean debugMode(Context context)
    {
        Context ctx = context.getApplicationContext();
        PackageManager pm = context.getPackageManager();
        boolean result = false;
        try {
            // A package name that is not found is logged and the method returns false, so a failed
            // lookup never reports debug mode.
            ApplicationInfo info = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            result = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            if (Log.w(LOG))
                Log.w(LOG, e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Probes whether the external storage medium is available or not. Without write access requirement,
     * a read only mounted medium is accepted as well.
     * 
     * @param writeAccess true for (over)write access requirement
     * @return true if external storage medium available
     */ 
    public static boolean isExternalStorageAvailable(boolean writeAccess)
    {
        boolean available = false;
        if (writeAccess) {
            String state = android.os.Environment.getExternalStorageState();
            available = android.os.Environment.MEDIA_MOUNTED.equals(state);
        } else {
            String state = android.os.Environment.getExternalStorageState();
            // Without a write requirement, media mounted read-only also counts as available. Every
            // other state returns false.
            available = android.os.Environment.MEDIA_MOUNTED.equals(state) || 
                android.os.Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
        }
        return available;
    }

    /**
     * Probes whether the current device is running with a large screen or not. Uses reflection to invoke the
     * {@code isLayoutSizeAtLeast} API.
     * 
     * @param context the {@code Context} to use for accessing display metrics
     * @return true if running on a large screen
     */
    public static boolean isLargeScreen(Context context)
    {
        Configuration config = context.getResources().getConfiguration();
        boolean result = false;
        
        // Levels below 11 return false without trying reflection.
        if (SDK_INT < 4)
            return result;
        if (SDK_INT < 11)
            return result;

        try {
            /*
             * The following code is doing the equivalent of:
             * 
             *     result = config.isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE);
             */
            // invoke method isLayoutSizeAtLeast with parameter SCREENLAYOUT_SIZE_LARGE
            Method isLayoutSizeAtLeast = config.getClass().getMethod("isLayoutSizeAtLeast", 
                                                                    new Class[] { int.class });
            Field largeScreen = config.getClass().getField("SCREENLAYOUT_SIZE_LARGE");
            // The field is static, so the object passed to getInt is ignored.
            int screenLayoutSizeLarge = largeScreen.getInt(Configuration.class);
            Object r = isLayoutSizeAtLeast.invoke(config, screenLayoutSizeLarge);
            // invoke boxes the boolean return value, so this cast unboxes it.
            result = (Boolean) r;
        } catch (IllegalAccessException e) {
            Log.e(LOG, e.getLocalizedMessage());
        } catch (NoSuchFieldException e) {
            Log.e(LOG, e.getLocalizedMessage());
        } catch (NoSuchMethodException e) {
            Log.e(LOG, e.getLocalizedMessage());
        } catch (InvocationTargetException e) {
            Log.e(LOG, e.getLocalizedMessage());
        }
        return result;
    }
    
    /**
     * Returns {@code true} if some kind of network connection is available.
     * 
     * @param context the application context
     * @return {@code true} if some kind of network connection is available, {@code false} otherwise
     */
    public static boolean isNetworkAvailable(Context context)
    {
        boolean result = false;
        // A null context is logged and reported as "no network" instead of throwing.
        if (context == null) {
            Log.e(LOG, "Environment.isNetworkAvailable: null context");
        } else {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                // Returns true as soon as any network is connected or in the middle of connecting.
                // The connection type does not matter.
                NetworkInfo[] info = cm.getAllNetworkInfo();
                for (NetworkInfo ni : info) {
                    if (ni.isConnectedOrConnecting()) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }
}
