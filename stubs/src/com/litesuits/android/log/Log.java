// Stand-in for the com.litesuits android library: logging.
package com.litesuits.android.log;

public class Log {
    public static void d(String tag, Object msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }
}
