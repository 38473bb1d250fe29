package com.lge.ipsolute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListView;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import standin.StandInDevice;

/** DeviceMenu's Live item for each protocol, against stand-in devices the test starts. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Model, type, the live screen the login opens, and the alert when the device is not
	 * running: the SOAP client takes every exception as error -9, the generic error.
	 */
	static final String[][] PROTOCOLS = {
			{ "LG DVR/HVR/NVR", "DVR", "Live4ch_v2", "conn_error" }, // HTTP DVR
			{ "LE2108", "DVR", "Live4ch_v2", "conn_error" }, // binary DVR
			{ "LRA3040/3080/3160N", "DVR", "LiveChannelListView", "conn_error" }, // LRA3 DVR (RSNet)
			{ "LG IP Camera", "Camera", "Live1ch_v2", "conn_error" }, // HTTP camera
			{ "LW130W", "Camera", "Live1ch_v2", "conn_etcerror" }, // SOAP camera
			{ "RN*F-BP01A/BP02A", "Camera", "Live1ch_v2", "conn_error" }, // LRA3 camera (RSNet)
	};
	private StandInDevice dvr, camera;

	@After
	public void stop() {
		if (dvr != null) dvr.stop();
		if (camera != null) camera.stop();
	}

	/** Starts a stand-in DVR and camera and saves one device a protocol with this password. */
	private Activity saveAll(String password) throws Exception {
		dvr = Launch.device("kind=dvr\ncameras=4\nnames=Front door,Back yard,Garage,Office\n");
		camera = Launch.device("kind=camera\n");
		Activity tabs = Launch.start();
		for (int i = 0; i < PROTOCOLS.length; i++) { // named in list order: the list sorts by name
			String[] p = PROTOCOLS[i];
			StandInDevice d = p[1].equals("DVR") ? dvr : camera;
			Launch.save("Device " + i, p[1], p[0], p[0].startsWith("LE21") ? d.binaryPort() : d.httpPort(), d.rtspPort(), "admin", password);
		}
		return Launch.tab(tabs, "tab1");
	}

	/** Taps a row and waits (20 s at most) for the screen it starts, or else the alert it shows. */
	private static Object tap(Activity screen, int listId, int position) throws Exception {
		ShadowAlertDialog.reset();
		Launch.item((ListView) screen.findViewById(listId), position);
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(20);
			Launch.idle();
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null) return Launch.open(next);
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			if (alert != null && !(alert instanceof ProgressDialog) && alert.isShowing()) return alert;
		}
		throw new AssertionError("nothing came in 20 s of the tap on " + screen.getClass().getSimpleName());
	}

	/** Opens the device's menu from the device list and taps Live. */
	private static Object live(Activity list, int device) throws Exception {
		Launch.item((ListView) list.findViewById(R.id.DeviceListView2), device);
		return tap(Launch.follow(list), R.id.DeviceListView, 0);
	}

	private static String texts(Object screen) {
		return Launch.texts(((Activity) screen).getWindow().getDecorView());
	}

	/** Pauses a live screen, which stops its video. */
	private static void close(Object screen) {
		ShadowInstrumentation.getInstrumentation().callActivityOnPause((Activity) screen);
	}

	@Test
	public void liveOpensWithCameraNames() throws Exception {
		Activity list = saveAll("admin");
		for (int i = 0; i < PROTOCOLS.length; i++) {
			Object screen = live(list, i);
			assertEquals(PROTOCOLS[i][0], PROTOCOLS[i][2], screen.getClass().getSimpleName());
			String texts = texts(screen);
			if (screen instanceof LiveChannelListView) {
				// the channels are counted on a thread of their own
				Launch.until(() -> texts(screen).endsWith("CH01\nCH02\nCH03\nCH04\n"), "the channels of " + texts);
				Object row = tap((Activity) screen, R.id.ChannelListView, 1);
				assertEquals("Live1ch_v2", row.getClass().getSimpleName());
				assertTrue(texts(row), texts(row).contains("Camera 2\n")); // LRA3 names its cameras so
				close(row);
			} else if (screen instanceof Live4ch_v2) {
				assertTrue(texts, texts.contains("Front door\nBack yard\nGarage\nOffice\n"));
			} else {
				assertTrue(texts, texts.contains("Device " + i + "\n"));
			}
			close(screen);
		}
	}

	/** The camera's first answer is an error: the login asks for the user level again and opens Live. */
	@Test
	public void liveAsksTheCameraAgain() throws Exception {
		StandInDevice gone = Launch.device("kind=camera\n");
		int http = gone.httpPort(), rtsp = gone.rtspPort();
		gone.stop();
		ServerSocket first = new ServerSocket(http, 1, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			try {
				try (ServerSocket s = first; Socket c = s.accept(); OutputStream out = c.getOutputStream()) {
					c.getInputStream().read(new byte[4096]);
					out.write("HTTP/1.0 500 Busy\r\nContent-Length: 0\r\n\r\n".getBytes());
				}
				camera = Launch.device("kind=camera\nhttpPort=" + http + "\nrtspPort=" + rtsp + "\n");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
		Activity tabs = Launch.start();
		Launch.save("Device 0", "Camera", "LG IP Camera", http, rtsp, "admin", "admin");
		Object screen = live(Launch.tab(tabs, "tab1"), 0);
		assertEquals("Live1ch_v2", screen.getClass().getSimpleName());
		close(screen);
	}

	/** A login that ends while the menu is paused closes its dialog, so Live works on return. */
	@Test
	public void loginEndsDuringPause() throws Exception {
		camera = Launch.device("kind=camera\n");
		Activity tabs = Launch.start();
		Launch.save("Device 0", "Camera", "LG IP Camera", camera.httpPort(), camera.rtspPort(), "admin", "admin");
		Activity list = Launch.tab(tabs, "tab1");
		Launch.item((ListView) list.findViewById(R.id.DeviceListView2), 0);
		Activity menu = Launch.follow(list);
		ListView items = (ListView) menu.findViewById(R.id.DeviceListView);
		items.performItemClick(items.getAdapter().getView(0, null, items), 0, items.getItemIdAtPosition(0));
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login.isShowing());
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(menu); // before the login's message is handled
		Launch.until(() -> !login.isShowing(), "the login dialog closes");
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(menu);
		Object screen = tap(menu, R.id.DeviceListView, 0);
		assertEquals("Live1ch_v2", screen.getClass().getSimpleName());
		close(screen);
	}

	/** A wrong password gives the wrong-id-or-password alert; a device not running the connection error. */
	@Test
	public void loginErrors() throws Exception {
		Activity list = saveAll("wrong");
		String wrong = list.getString(R.string.conn_wrong_idpw);
		for (int i = 0; i < PROTOCOLS.length; i++) {
			Object alert = live(list, i);
			assertEquals(PROTOCOLS[i][0], wrong, shadowOf((AlertDialog) alert).getMessage().toString());
		}
		dvr.stop();
		camera.stop();
		for (int i = 0; i < PROTOCOLS.length; i++) {
			Object alert = live(list, i);
			String error = list.getString(list.getResources().getIdentifier(PROTOCOLS[i][3], "string", list.getPackageName()));
			assertEquals(PROTOCOLS[i][0], error, shadowOf((AlertDialog) alert).getMessage().toString());
		}
	}
}
