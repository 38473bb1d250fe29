package com.lge.ipsolute;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.InetAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

	@Test
	public void searchFillsHostAndPorts() throws Exception {
		camera = Launch.device("kind=camera\nmodel=LW130W\nmdns=true\n");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

		// an empty device list offers to add one
		Activity list = Launch.tab(Launch.start(), "tab1");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity edit = Launch.follow(list);
		edit.findViewById(R.id.EditDevice_Name).requestFocus(); // as on a device: the search hides the keyboard of the focused field
		edit.findViewById(R.id.EditDevice_Search_Btn).performClick();
		Intent search = shadowOf(edit).getNextStartedActivityForResult().intent;
		Activity finder = Launch.open(search);

		ListView rows = (ListView) finder.findViewById(R.id.main_lv_content);
		long end = System.currentTimeMillis() + 15000;
		while (rows.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			Launch.idle();
		}
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("LW130W\n", Launch.texts(rows.getAdapter().getView(0, null, rows)).substring(0, 7));
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(finder);
		shadowOf(edit).receiveResult(search, shadowOf(finder).getResultCode(), shadowOf(finder).getResultIntent());

		assertEquals("127.0.0.1", ((EditText) edit.findViewById(R.id.EditDevice_Host)).getText().toString());
		assertEquals("" + camera.httpPort(), ((EditText) edit.findViewById(R.id.EditDevice_HTTPPort)).getText().toString());
		assertEquals("" + camera.rtspPort(), ((EditText) edit.findViewById(R.id.EditDevice_RTSPPort)).getText().toString());
		assertEquals("LW130W", ((EditText) edit.findViewById(R.id.EditDevice_Name)).getText().toString());
		assertEquals("LG IP Camera", ((TextView) edit.findViewById(R.id.EditDevice_ModelSel_Text)).getText().toString());
	}
}
