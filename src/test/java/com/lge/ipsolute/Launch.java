package com.lge.ipsolute;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import standin.StandInDevice;

/** Drives the app as the host does: the launcher intent first, then each activity it starts. */
public class Launch {

	/** Starts the launcher activity and returns the screen it opens after its wait. */
	public static Activity start() throws Exception {
		ipsoluteActivity.m_bExit = false;
		// the device list is kept once a process: each test starts with its own files
		forgetDeviceList();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.lge.ipsolute");
		ActivityController<ipsoluteActivity> first = Robolectric.buildActivity(ipsoluteActivity.class, launch).setup();
		idle();
		launcher = first.get();
		Thread.sleep(1700);
		Activity next = follow(launcher);
		// the host pauses the launcher once the next screen is up; its onPause clears its static
		// wait thread, without which a later start in the same process would wait for nothing
		first.pause();
		return next;
	}

	/** Drops the device list the process keeps, so the next use reads devicelist.xml again. */
	public static void forgetDeviceList() throws Exception {
		Field list = DeviceInfo_XMLFile.class.getDeclaredField("m_deviceXML");
		list.setAccessible(true);
		list.set(null, null);
	}

	/** Taps a DeviceMenu item and returns the screen it opens. */
	public static Activity menuItem(Activity menu, int item) throws Exception {
		item((ListView) menu.findViewById(R.id.DeviceListView), item);
		until(() -> shadowOf(menu).peekNextStartedActivity() != null, "the menu item opens a screen");
		return follow(menu);
	}

	/** The launcher activity of the last start (the password screen's result goes back to it). */
	public static Activity launcher;

	/** Hands the result of a finished activity to the one that started it for a result. */
	public static void result(Activity from, Activity to) {
		if (!from.isFinishing())
			throw new AssertionError(from.getClass().getSimpleName() + " did not finish");
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		idle();
	}

	/** Builds, creates and resumes the activity an intent names. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		idle();
		return controller.get();
	}

	/** Opens the activity that the given one started last. */
	public static Activity follow(Activity from) throws Exception {
		idle();
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null)
			throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
		return open(next);
	}

	/** Robolectric keeps a TabHost's tabs aside: opens the content of the tab with this tag. */
	public static Activity tab(Activity tabs, String tag) throws Exception {
		return open(shadowOf(shadowOf(((TabActivity) tabs).getTabHost()).getSpecByTag(tag)).getContentAsIntent());
	}

	/** Starts a stand-in device with settings given as "key=value" lines. */
	public static StandInDevice device(String settings) throws Exception {
		Properties p = new Properties();
		p.load(new StringReader(settings));
		StandInDevice device = new StandInDevice(p);
		device.start();
		return device;
	}

	/** Saves a device in the device list, as EditDeviceItem's Save does, and returns it. */
	public static DeviceInfo save(String name, String type, String model, int http, int rtsp, String id, String password) {
		DeviceInfo info = new DeviceInfo(name, type, model, "127.0.0.1", String.valueOf(http), String.valueOf(rtsp),
				"Master", "All", id, password, "3");
		DeviceInfo_XMLFile.getInstance(RuntimeEnvironment.getApplication()).addDeviceInfo(info);
		return info;
	}

	/** Clicks the item at a position of a list, as a tap on it does. */
	public static void item(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		idle();
	}

	/** Polls with the main looper idled until the condition holds, for at most 20 s. */
	public static void until(BooleanSupplier condition, String what) throws Exception {
		for (long end = System.nanoTime() + 20_000_000_000L; !condition.getAsBoolean(); Thread.sleep(20)) {
			if (System.nanoTime() > end)
				throw new AssertionError("timed out: " + what);
			idle();
		}
	}

	/** A finger down and up at one place on a view. */
	public static void tap(View v) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 10, 0));
		idle();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Every text shown under a view, one per line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).getText().length() > 0)
			sb.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
		return sb.toString();
	}
}
