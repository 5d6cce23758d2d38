/*
 * Writes Android log lines tagged with the simple name of the class passed in.
 */
package com.solnezo.MobelWlan;

import android.util.Log;

/**
 * 日志类，以类名为标签写入android.util.Log
 */
public class MyLog {
	private String tag;

	public MyLog(Class<?> cls) {
		tag = cls.getSimpleName();
	}

	public void e(String msg) {
		// Concatenating turns a null msg into "null".
		Log.e(tag, "" + msg);
	}

	public void e(String title, String msg) {
		Log.e(tag, title + " " + msg);
	}

	public void i(String format, Object... args) {
		Log.i(tag, String.format(format, args));
	}
}
