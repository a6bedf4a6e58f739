/*
 * Stand-in for the platform SDK's logger (the SDK is not rebuilt here): logs through
 * android.util.Log.
 */
package com.tencent.msdk.tools;

import android.util.Log;

public class Logger {

	public static final String TAG = "msdk";

	public static void d(Object message) {
		Log.d(TAG, String.valueOf(message));
	}
}
