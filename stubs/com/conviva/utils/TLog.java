// Stand-in for the monitoring API's logger: writes through android.util.Log.
package com.conviva.utils;

import android.util.Log;

public class TLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
