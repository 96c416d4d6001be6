package com.cynezo.android.jeeves.util;

/**
 * <p>
 * Logging facility similar in spirit to {@link android.util.Log}
 * </p>
 * 
 * <p>
 * Debug and verbose output are disabled; warn and info are enabled.
 * </p>
 * 
 */
public final class Log {

    public static final boolean D = false;

    public static final boolean I = true;

    public static final boolean V = false;

    public static final boolean W = true;

    private Log() {

    }

    /**
     * Send a debug log message.
     */
    public static void d(final String tag, final String msg) {
        if (D) {
            if (msg != null) {
                android.util.Log.d(tag, msg);
            }
        }
    }

    /**
     * Send a debug log message.
     */
    public static void d(final String tag, final String msg, final Throwable tr) {
        if (D) {
            android.util.Log.d(tag, msg, tr);
        }
    }

    /**
     * Send a debug log message.
     */
    public static void d(final String tag, final Throwable tr) {
        if (D) {
            android.util.Log.d(tag, tr.getLocalizedMessage(), tr);
        }
    }

    /**
     * Returns the constant, not the platform's per-tag level, unlike the info and warn checks.
     */
    public static boolean d(final String tag) {
        return D;
    }

    /**
     * Send a error log message
     */
    public static void e(final String tag, final String msg) {
        // Null messages are dropped instead of being passed to the platform logger.
        if (msg != null) {
            android.util.Log.e(tag, msg);
        }
    }

    /**
     * Send a error log message
     */
    public static void e(final String tag, final String msg, final Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }

    /**
     * Send an info log message
     */
    public static void i(final String tag, final String msg) {
        if (I) {
            if (msg != null) {
                android.util.Log.i(tag, msg);
            }
        }
    }

    /**
     * Unlike the info logging method, this asks the platform whether INFO is loggable for the tag,
     * so it may return false while i(tag, msg) still logs.
     */
    public static boolean i(final String tag) {
        return android.util.Log.isLoggable(tag, android.util.Log.INFO);
    }

    /**
     * Send a verbose log message
     */
    public static void v(final String tag, final String msg) {
        if (V) {
            if (msg != null) {
                android.util.Log.v(tag, msg);
            }
        }
    }

    /**
     * Send a verbose log message.
     */
    public static void v(final String tag, final String msg, final Throwable tr) {
        if (V) {
            android.util.Log.v(tag, msg, tr);
        }
    }

    public static boolean v(final String tag) {
        return V;
    }

    /**
     * Send a warn log message
     */
    public static void w(final String tag, final String msg) {
        if (W) {
            if (msg != null) {
                android.util.Log.w(tag, msg);
            }
        }
    }

    /**
     * Send a warn log message
     */
    public static void w(final String tag, final String msg, final Throwable tr) {
        if (W) {
            android.util.Log.w(tag, msg, tr);
        }
    }

    /**
     * Send a warn log message
     */
    public static void w(final String tag, final Throwable tr) {
        if (W) {
            android.util.Log.w(tag, tr);
        }
    }

    /**
     * Also queries the platform, not W; callers that guard on this can suppress warnings that
     * w(tag, msg) alone would emit.
     */
    public static boolean w(final String tag) {
        return android.util.Log.isLoggable(tag, android.util.Log.WARN);
    }
}
