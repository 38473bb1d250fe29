/*
 * Tracks whether the screen is on in a static flag that any code in the process can read:
 * SCREEN_ON sets it true and SCREEN_OFF sets it false, logging the state before and after each
 * change.
 */
package com.lge.ipsolute;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScreenReceiver extends BroadcastReceiver {
	/**
	 * Static and shared process-wide; it stays true until the first SCREEN_OFF broadcast arrives.
	 */
	public static boolean m_wasScreenOn = true;

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

			Log.d(this.getClass().getName(), "onReceive()::Screen ="
					+ (m_wasScreenOn == true ? "ON" : "OFF"));
			m_wasScreenOn = true;
			Log.d(this.getClass().getName(), "onReceive()::Screen ="
					+ (m_wasScreenOn == false ? "OFF" : "ON"));

		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

			Log.d(this.getClass().getName(), "onReceive()::Screen ="
					+ (m_wasScreenOn == true ? "ON" : "OFF"));
			m_wasScreenOn = false;
			Log.d(this.getClass().getName(), "onReceive()::Screen ="
					+ (m_wasScreenOn == false ? "OFF" : "ON"));

		}

	}

}
