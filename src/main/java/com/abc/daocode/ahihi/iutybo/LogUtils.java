/*
 * Static wrappers around android.util.Log that drop null input and respect the CAN_LOG switch.
 */
package com.abc.daocode.ahihi.iutybo;

import android.util.Log;

public class LogUtils {


    private static final String TAG = "FB Video";
    private static final boolean CAN_LOG = true;

    public static void log(String string) {

        if (string == null) {
            return;
        }

        if (CAN_LOG) {
            Log.i(TAG, string);
        }
    }

    /**
     * Unlike the other methods, this one logs even when CAN_LOG is false.
     */
    public static void log(boolean booleanValue) {

        String string = Boolean.toString(booleanValue);
        Log.i(TAG, string);

    }

    /**
     * Here the title is used as the log tag.
     */
    public static void logBlue(String title, String value) {

        if (title == null || value == null) {
            return;
        }

        if (CAN_LOG) {
            Log.i(title, value);
        }
    }

    public static void logRed(String title, String value) {

        if (title == null || value == null) {
            return;
        }

        if (CAN_LOG) {
            Log.e(title, value);
        }
    }

}
