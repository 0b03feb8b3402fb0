/*
 * Wraps android Log so that each message is tagged with the given class's simple name, with a
 * space prefixed to both the tag and the message.
 */
package com.eldarel.helpers;

import android.util.Log;

public class HLog {

	Class cls;

	public HLog(Class cls) {
		this.cls = cls;
	}

	public void d(String msg) {
		Log.d(" " + cls.getSimpleName(), " " + msg);
	}

	public void e(String msg) {
		Log.e(" " + cls.getSimpleName(), " " + msg);
	}

	public void i(String msg) {
		Log.i(" " + cls.getSimpleName(), " " + msg);
	}

	public void w(String msg) {
		Log.w(" " + cls.getSimpleName(), " " + msg);
	}

	public void v(String msg) {
		Log.v(" " + cls.getSimpleName(), " " + msg);
	}

}
