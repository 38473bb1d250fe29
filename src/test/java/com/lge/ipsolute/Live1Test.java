/*
 * Opens Live1ch_v2 the way the app does, through Launch.start, a saved device and DeviceMenu's
 * Live item, and checks video, titles, PTZ, relays, the screen receiver and failing streams for
 * several device models. The helpers plays, title, ptz and checked are static so Live4Test can use
 * them, while this class imports Live4Test's live, leave, pause, touch, swipe, tile, playing and
 * dialog. Each test keeps its main StandInDevice in the device field, which @After stops; a second
 * device or server socket is closed in the test's own finally block. Tests end by pausing the open
 * screen.
 */
package com.lge.ipsolute;

import static com.lge.ipsolute.Live4Test.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.lge.ipsolute.lra3.PlayInfo;
import com.lge.ipsolute.lra3.SCDevice;
import com.lge.ipsolute.lra3.VideoViewerManager;
import com.quasano.player.QuasanoView;

import standin.StandInDevice;

/** Live1ch_v2 against stand-in devices, opened as the app opens it (Live4Test covers the swipe). */
@RunWith(RobolectricTestRunner.class)
public class Live1Test {
	/**
	 * Null when a test fails before it starts a device.
	 */
	private StandInDevice device;

	@After
	public void stop() {
		if (device != null)
			device.stop();
	}

	static boolean plays(Activity live) {
		// The video view is the first child of Live1_Layout and is null until one is added, which
		// makes plays false.
		View video = ((ViewGroup) live.findViewById(R.id.Live1_Layout)).getChildAt(0);
		// A non-zero LiveSurface.shown is read as frames shown, as in Live4Test.playing.
		return video != null && LiveSurface.shown(video) != 0;
	}

	static String title(Activity live) {
		return ((TextView) live.findViewById(R.id.Live1_Title_TextView)).getText().toString();
	}

	/** Waits for the PTZ buttons, holds each down and lets it go, and waits for the device to log every command. */
	static void ptz(Activity live, StandInDevice device, int... buttons) throws Exception {
		// Each button is pressed only once the PTZ layout is visible.
		Launch.until(() -> live.findViewById(R.id.Live1_PTZ_Layout).getVisibility() == View.VISIBLE, "the PTZ buttons show");
		for (int id : buttons) {
			// Down and then up on one button; the device logs a move and then a stop, two entries
			// per button.
			touch(live.findViewById(id), MotionEvent.ACTION_DOWN, 10);
			touch(live.findViewById(id), MotionEvent.ACTION_UP, 10);
		}
		// For the eight buttons of cameraControls this waits for 16 entries; where the device also
		// logs start and end entries, dvrCameraPtz waits for the extra end entry itself.
		Launch.until(() -> device.log().size() >= 2 * buttons.length, "the PTZ commands reach the device");
	}

	/** A PTZ camera that allows relays: PTZ buttons, the relay dialog and the screen receiver. */
	@Test
	public void cameraControls() throws Exception {
		Activity tabs = Launch.start();
		// relays=2 gives the camera two relays, so the dialog later hides its third relay row.
		device = Launch.device("kind=camera\nrelays=2\nuserLevel=ADMIN\n");
		Launch.save("cam", "Camera", "LG PTZ IP Camera", device.httpPort(), device.rtspPort(), "admin", "admin");
		Activity live = live(tabs, 0);
		// Video is awaited first; by then the progress spinner is expected to be invisible.
		Launch.until(() -> plays(live), "the camera plays");
		assertEquals("cam", title(live));
		assertEquals(View.INVISIBLE, live.findViewById(R.id.Live1_Progress).getVisibility());

		ptz(live, device, R.id.Live1_PTZ_Left_Button, R.id.Live1_PTZ_Right_Button, R.id.Live1_PTZ_Up_Button,
				R.id.Live1_PTZ_Down_Button, R.id.Live1_PTZ_ZoomIn_Button, R.id.Live1_PTZ_ZoomOut_Button,
				R.id.Live1_PTZ_FocusNear_Button, R.id.Live1_PTZ_FocusFar_Button);
		// Each move is logged for channel 0 and followed by a stop; the focus buttons log as
		// focusin and focusout.
		assertEquals(Arrays.asList("PTZ 0 left", "PTZ 0 stop", "PTZ 0 right", "PTZ 0 stop", "PTZ 0 up", "PTZ 0 stop",
				"PTZ 0 down", "PTZ 0 stop", "PTZ 0 zoomin", "PTZ 0 stop", "PTZ 0 zoomout", "PTZ 0 stop",
				"PTZ 0 focusin", "PTZ 0 stop", "PTZ 0 focusout", "PTZ 0 stop"), device.log());

		// relays: the dialog shows the camera's two, a toggle sets one
		View relay = live.findViewById(R.id.Live1_Relay_Button);
		Launch.until(() -> relay.getVisibility() == View.VISIBLE, "the relay button shows");
		relay.performClick();
		AlertDialog dialog = dialog();
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.DvrRelay_3_Layout).getVisibility());
		ToggleButton second = (ToggleButton) dialog.findViewById(R.id.DvrRelay_Run2_Btn);
		assertFalse(second.isChecked());
		second.performClick();
		// Relay index 1 is the second relay, whose toggle was just pressed.
		Launch.until(() -> device.relay(1), "relay 2 is on");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// the screen state is followed while the screen shows, and only then
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Launch.idle();
		// While the screen is resumed, its receiver records the screen going off.
		assertFalse(ScreenReceiver.m_wasScreenOn);
		pause(live);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		Launch.idle();
		// After pause the receiver no longer follows the screen, so screen-on leaves the flag
		// false.
		assertFalse(ScreenReceiver.m_wasScreenOn);
		// The flag is static, so it is set back to true for later tests in the same process.
		ScreenReceiver.m_wasScreenOn = true;
	}

	/** Waits until Live1ch_v2's own threads (the stream start and the device checks) are done. */
	static void checked() throws Exception {
		// Looks on every live thread's stack for code of a Live1ch_v2 nested or anonymous class,
		// whose names start with the outer name and a dollar sign.
		Launch.until(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(e -> e.getClassName().startsWith(Live1ch_v2.class.getName() + "$")), "the checks are done");
		// Runs what those threads posted to the main looper before the caller reads views.
		Launch.idle();
	}

	/** An HTTP DVR's camera shows PTZ when the DVR gives it and the user may use it. */
	@Test
	public void dvrCameraPtz() throws Exception {
		Activity tabs = Launch.start();
		// With ptz=0x2 the second camera, index 1, has PTZ and the third does not, as the rest of
		// the test checks.
		device = Launch.device("kind=dvr\ncameras=4\nptz=0x2\nuserLevel=ADMIN\n");
		Launch.save("dvr", "DVR", "LG DVR/HVR/NVR", device.httpPort(), device.rtspPort(), "admin", "admin");
		Activity four = live(tabs, 0);
		Launch.until(() -> playing(four, 4), "four tiles play");
		// Two quick taps on tile 1 make a double tap, which starts Live1ch_v2 for the second
		// camera.
		Launch.tap(tile(four, 1));
		Launch.tap(tile(four, 1));
		Activity second = leave(four);
		ptz(second, device, R.id.Live1_PTZ_Left_Button);
		// This DVR frames the commands in start and end entries: four in all for one button, two
		// more than ptz waits for.
		Launch.until(() -> device.log().size() == 4, "the PTZ session ends");
		assertEquals(Arrays.asList("PTZ 1 start", "PTZ 1 left", "PTZ 1 stop", "PTZ 1 end"), device.log());

		// A leftward swipe from x 300 to x 20 moves on to camera 3.
		swipe(second.findViewById(R.id.Live1_Layout), 300, 20);
		Activity third = leave(second);
		assertEquals("Camera 3", title(third));
		// Waits until the screen's own threads end, so the PTZ visibility read next is the one
		// they leave.
		checked();
		assertEquals(View.GONE, third.findViewById(R.id.Live1_PTZ_Layout).getVisibility());
		pause(third);
	}

	/** An LRA3 DVR's Live item lists its channels; a row opens that channel, with PTZ. */
	@Test
	public void channelList() throws Exception {
		Activity tabs = Launch.start();
		// ptz=0x4 gives PTZ to channel index 2, the one row 2 opens.
		device = Launch.device("kind=dvr\ncameras=4\nptz=0x4\n");
		Launch.save("nvr", "DVR", "LRA3040/3080/3160N", device.httpPort(), device.rtspPort(), "admin", "admin");
		Activity channels = live(tabs, 0);
		ListView rows = (ListView) channels.findViewById(R.id.ChannelListView);
		Launch.until(() -> rows.getAdapter() != null, "the channel rows"); // counted on a thread of its own
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			shown.append(Launch.texts(rows.getAdapter().getView(i, null, rows)));
		// Four cameras give four rows, CH01 to CH04.
		assertEquals("CH01\nCH02\nCH03\nCH04\n", shown.toString());
		rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, rows.getAdapter().getItemId(2));
		Launch.until(() -> shadowOf(channels).peekNextStartedActivity() != null, "a row opens its channel");
		Activity live = leave(channels);
		Launch.until(() -> plays(live), "channel 3 plays");
		assertEquals("Camera 3", title(live));
		// The view counts channels from 1, while the device log below names the same channel 2.
		assertEquals(3, ((QuasanoView) ((ViewGroup) live.findViewById(R.id.Live1_Layout)).getChildAt(0)).getChannel());
		ptz(live, device, R.id.Live1_PTZ_Left_Button);
		assertEquals(Arrays.asList("PTZ 2 left", "PTZ 2 stop"), device.log());
		pause(live);
	}

	/** An RN*F camera (LRA3 protocol) and an LW13 camera (SOAP) play and take PTZ commands. */
	@Test
	public void otherCameras() throws Exception {
		Activity tabs = Launch.start();
		device = Launch.device("kind=camera\n");
		// A second device, stopped in the finally block because @After stops only the device
		// field.
		StandInDevice soap = Launch.device("kind=camera\n");
		try {
			Launch.save("rnf", "Camera", "RN*F-BP01A/BP02A", device.httpPort(), device.rtspPort(), "admin", "admin");
			Launch.save("soap", "Camera", "LW130W", soap.httpPort(), soap.rtspPort(), "admin", "admin");
			Activity live = live(tabs, 0);
			Launch.until(() -> plays(live), "the RN*F camera plays");
			assertEquals("rnf", title(live));
			ptz(live, device, R.id.Live1_PTZ_ZoomIn_Button, R.id.Live1_PTZ_Left_Button);
			assertEquals(Arrays.asList("PTZ 0 zoomin", "PTZ 0 stop", "PTZ 0 left", "PTZ 0 stop"), device.log());
			// Paused before the next Live item is opened from the same tab screen.
			pause(live);

			// Index 1 is the second save, the LW130W camera.
			Activity lw = live(tabs, 1);
			Launch.until(() -> plays(lw), "the LW13 camera plays");
			assertEquals("soap", title(lw));
			ptz(lw, soap, R.id.Live1_PTZ_Up_Button, R.id.Live1_PTZ_FocusFar_Button);
			assertEquals(Arrays.asList("PTZ 0 up", "PTZ 0 stop", "PTZ 0 focusout", "PTZ 0 stop"), soap.log());
			pause(lw);
		} finally {
			soap.stop();
		}
	}

	/**
	 * A camera whose stream port refuses, and one whose stream port hangs up at once: leaving
	 * either screen stops its player straight away, while it waits to retry the setup or the start.
	 */
	@Test
	public void aFailingStreamStopsAtOnce() throws Exception {
		Activity tabs = Launch.start();
		device = Launch.device("kind=camera\n");
		// Accepts connections and closes each at once, counting them in accepted.
		ServerSocket hangingUp = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		// Binding a port and closing it leaves a port with no listener, so connections to it are
		// refused.
		ServerSocket refusing = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		refusing.close();
		AtomicInteger accepted = new AtomicInteger();
		// The loop ends when hangingUp is closed in the finally block, because accept then throws.
		new Thread(() -> {
			try {
				while (true) {
					hangingUp.accept().close();
					accepted.incrementAndGet();
				}
			} catch (Exception e) {
			}
		}).start();
		try {
			// Both cameras answer HTTP from the same device and differ only in their stream port.
			Launch.save("1 refusing", "Camera", "LG IP Camera", device.httpPort(), refusing.getLocalPort(), "admin", "admin");
			Launch.save("2 hanging up", "Camera", "LG IP Camera", device.httpPort(), hangingUp.getLocalPort(), "admin", "admin");
			Activity live = live(tabs, 0);
			Launch.until(() -> live.findViewById(R.id.Live1_VideoLoss_ImageView).getVisibility() == View.VISIBLE, "video loss");
			long start = System.nanoTime();
			pause(live);
			// Nanoseconds to milliseconds; pausing must take under 1.5 s although the player is
			// waiting to retry.
			long ms = (System.nanoTime() - start) / 1_000_000;
			assertTrue(ms + " ms", ms < 1500);

			Activity other = live(tabs, 1);
			// Waits until the player has reached the hanging-up port at least once, then gives it
			// 500 ms to settle into its retry wait.
			Launch.until(() -> accepted.get() > 0, "the stream port is reached");
			Thread.sleep(500);
			QuasanoView view = (QuasanoView) ((ViewGroup) other.findViewById(R.id.Live1_Layout)).getChildAt(0);
			// stopPlay runs on its own thread, so a hang shows as a live thread after the
			// three-second join rather than a stuck test.
			Thread stop = new Thread(view::stopPlay);
			stop.start();
			stop.join(3000);
			assertFalse("the player stops", stop.isAlive());
			pause(other);
		} finally {
			hangingUp.close();
		}
	}

	/**
	 * An LRA3 DVR's client has no handler: the native library's login, stream and search
	 * callbacks pass without a crash, and device ids stay unique when one is logged out.
	 */
	@Test
	public void lra3CallbacksAndIds() throws Exception {
		Activity tabs = Launch.start();
		device = Launch.device("kind=dvr\ncameras=4\n");
		Launch.save("nvr", "DVR", "LRA3040/3080/3160N", device.httpPort(), device.rtspPort(), "admin", "admin");
		Activity channels = live(tabs, 0);
		ListView rows = (ListView) channels.findViewById(R.id.ChannelListView);
		Launch.until(() -> rows.getAdapter() != null, "the channel rows");
		assertEquals(4, rows.getAdapter().getCount());
		// Calls SCDevice.update directly with login, stream and search messages; the test passes
		// if none throws. The search-done messages go in the first argument, the others in the
		// second after an index.
		SCDevice.update(0, PlayInfo.NetMsgLoginSuccess.getValue(), 0, 1, 0);
		SCDevice.update(1, PlayInfo.NetMsgPreviewOpenStreamSuccess.getValue(), 0, 1, 0);
		SCDevice.update(2, PlayInfo.NetMsgRecordPlayOpenStreamFail.getValue(), 0, 1, 0);
		SCDevice.update(PlayInfo.NetMsgSearchMonthDone.getValue(), 0, 0, 1, 0);
		SCDevice.update(PlayInfo.NetMsgSearchDayDone.getValue(), 0, 0, 1, 0);
		pause(channels);

		// The manager is built with a null handler and gives each new address the next id from 1.
		VideoViewerManager manager = new VideoViewerManager(null);
		assertEquals(1, manager.getDvrId("10.0.0.1"));
		assertEquals(2, manager.getDvrId("10.0.0.2"));
		assertEquals(3, manager.getDvrId("10.0.0.3"));
		manager.logout(1);
		assertEquals(3, manager.getDvrId("10.0.0.3"));
		assertEquals(1, manager.getDvrId("10.0.0.4"));
	}
}
