package com.lge.ipsolute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.InetAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.StandInDevice;

/** EditDeviceItem's search button: IpCamFinder lists the advertised stand-in, and picking it fills the form. */
@RunWith(RobolectricTestRunner.class)
public class IpCamFinderTest {
	private StandInDevice camera;

	@After
	public void stop() {
		if (camera != null) camera.stop();
	}

	/** Wi-Fi on the loopback address, where the stand-ins advertise. */
	private static void wifi() throws Exception {
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		IpCamFinder.wm = null; // kept in a static field: not another test's
	}

	/** Waits (20 s at most) for the finder's row with these texts and returns its position. */
	private static int row(ListView rows, String row) throws Exception {
		int found = -1;
		for (long end = System.currentTimeMillis() + 20000; found < 0 && System.currentTimeMillis() < end; Launch.idle()) {
			Thread.sleep(50);
			for (int i = 0; i < rows.getAdapter().getCount(); i++) // other devices may advertise too
				if (Launch.texts(rows.getAdapter().getView(i, null, rows)).equals(row)) found = i;
		}
		assertTrue("no row " + row, found >= 0);
		return found;
	}

	@Test
	public void searchFillsHostAndPorts() throws Exception {
		camera = Launch.device("kind=camera\nmodel=LW130W\nversion=2.4.1\nmac=00-1E-75-0A-0B-0C\nmdns=true\n");
		wifi();
		// an empty device list offers to add one
		Activity list = Launch.tab(Launch.start(), "tab1");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity edit = Launch.follow(list);
		// as on a device, a field has the focus: the search button hides its keyboard
		shadowOf(edit).setCurrentFocus(edit.findViewById(R.id.EditDevice_Name));
		EditText host = (EditText) edit.findViewById(R.id.EditDevice_Host);
		EditText http = (EditText) edit.findViewById(R.id.EditDevice_HTTPPort);
		EditText rtsp = (EditText) edit.findViewById(R.id.EditDevice_RTSPPort);
		String form = host.getText() + " " + http.getText() + " " + rtsp.getText();

		// Back leaves the form as it was
		edit.findViewById(R.id.EditDevice_Search_Btn).performClick();
		Intent search = shadowOf(edit).getNextStartedActivityForResult().intent;
		Activity finder = Launch.open(search);
		finder.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(finder);
		shadowOf(edit).receiveResult(search, shadowOf(finder).getResultCode(), shadowOf(finder).getResultIntent());
		assertEquals(form, host.getText() + " " + http.getText() + " " + rtsp.getText());

		edit.findViewById(R.id.EditDevice_Search_Btn).performClick();
		search = shadowOf(edit).getNextStartedActivityForResult().intent;
		finder = Launch.open(search);
		ListView rows = (ListView) finder.findViewById(R.id.main_lv_content);
		int found = row(rows, "LW130W\n127.0.0.1\n00-1E-75-0A-0B-0C\n2.4.1\n");
		rows.performItemClick(rows.getAdapter().getView(found, null, rows), found, found);
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(finder);
		shadowOf(edit).receiveResult(search, shadowOf(finder).getResultCode(), shadowOf(finder).getResultIntent());

		assertEquals("127.0.0.1", host.getText().toString());
		assertEquals("" + camera.httpPort(), http.getText().toString());
		assertEquals("" + camera.rtspPort(), rtsp.getText().toString());
		assertEquals("LW130W", ((EditText) edit.findViewById(R.id.EditDevice_Name)).getText().toString());
		assertEquals("LG IP Camera", ((TextView) edit.findViewById(R.id.EditDevice_ModelSel_Text)).getText().toString());
	}

	/** Leaving the finder, by back or by its end, releases the Wi-Fi multicast lock it took. */
	@Test
	public void leavingReleasesMulticastLock() throws Exception {
		wifi();
		Activity finder = Launch.open(new Intent(RuntimeEnvironment.getApplication(), IpCamFinder.class));
		assertTrue(IpCamFinder.lock.isHeld());
		finder.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(IpCamFinder.lock.isHeld());

		ActivityController<IpCamFinder> ended = Robolectric.buildActivity(IpCamFinder.class).setup();
		Launch.idle();
		assertTrue(IpCamFinder.lock.isHeld());
		ended.pause().stop().destroy();
		assertFalse(IpCamFinder.lock.isHeld());
	}

	/** A device that advertises after the finder was paused and resumed (the screen off and on) is listed. */
	@Test
	public void listsDevicesAfterPause() throws Exception {
		wifi();
		ActivityController<IpCamFinder> finder = Robolectric.buildActivity(IpCamFinder.class).setup();
		Launch.idle();
		finder.pause().stop().restart().start().resume();
		camera = Launch.device("kind=camera\nmodel=LW130W\nversion=2.4.1\nmac=00-1E-75-0A-0B-0D\nmdns=true\n");
		row((ListView) finder.get().findViewById(R.id.main_lv_content), "LW130W\n127.0.0.1\n00-1E-75-0A-0B-0D\n2.4.1\n");
	}

	/** A title of under three characters is drawn and picked as an IP camera. */
	@Test
	public void shortTitleIsACamera() throws Exception {
		camera = Launch.device("kind=camera\nmodel=AB\nversion=2.4.1\nmac=00-1E-75-0A-0B-0E\nmdns=true\n");
		wifi();
		Activity finder = Launch.open(new Intent(RuntimeEnvironment.getApplication(), IpCamFinder.class));
		ListView rows = (ListView) finder.findViewById(R.id.main_lv_content);
		int found = row(rows, "AB\n127.0.0.1\n00-1E-75-0A-0B-0E\n2.4.1\n");
		rows.performItemClick(rows.getAdapter().getView(found, null, rows), found, found);
		assertEquals(Activity.RESULT_OK, shadowOf(finder).getResultCode());
		assertEquals(203, shadowOf(finder).getResultIntent().getIntExtra("modelSet", 0)); // MODELSET_IPCAM
		assertEquals("AB", shadowOf(finder).getResultIntent().getStringExtra("iPcName"));
	}
}
