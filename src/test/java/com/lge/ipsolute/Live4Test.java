/*
 * Opens Live4ch_v2 through DeviceMenu's Live item for a saved DVR, and checks the four tiles, the
 * relay dialog, paging by swipe and by the Go-to-camera dialog, and the two ways a tile opens one
 * camera alone. LOSS, PROGRESS and TILES list view ids in the same tile order, left top, right
 * top, left bottom, right bottom, so index i names one tile in all three. The static helpers are
 * also imported by Live1Test. Screens change as the host changes them: the current one is paused
 * before the one it started is opened.
 */
package com.lge.ipsolute;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ToggleButton;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import com.quasano.player.QuasanoView;

import standin.StandInDevice;

/** Live4ch_v2 against a stand-in DVR, from DeviceMenu's Live item. */
@RunWith(RobolectricTestRunner.class)
public class Live4Test {
	static final int[] LOSS = { R.id.Live4_VideoLoss_11_ImageView, R.id.Live4_VideoLoss_12_ImageView,
			R.id.Live4_VideoLoss_21_ImageView, R.id.Live4_VideoLoss_22_ImageView };
	static final int[] PROGRESS = { R.id.Live4_LeftTop_Progress, R.id.Live4_RightTop_Progress,
			R.id.Live4_LeftBottom_Progress, R.id.Live4_RightBottom_Progress };
	static final int[] TILES = { R.id.Live4_LeftTop_layout, R.id.Live4_RightTop_layout,
			R.id.Live4_LeftBottom_layout, R.id.Live4_RightBottom_layout };

	private StandInDevice device;

	@After
	public void stop() {
		if (device != null)
			device.stop();
	}

	/** From the tab screen, opens DeviceMenu's Live item of the device at this index of the list. */
	static Activity live(Activity tabs, int index) throws Exception {
		// Opens the device list tab on each call, so its rows include the devices saved so far.
		Activity list = Launch.tab(tabs, "tab1");
		ListView lv = (ListView) list.findViewById(R.id.DeviceListView2);
		lv.performItemClick(lv.getAdapter().getView(index, null, lv), index, lv.getAdapter().getItemId(index));
		Activity menu = Launch.follow(list);
		lv = (ListView) menu.findViewById(R.id.DeviceListView);
		// Row 0 of the menu is the Live item.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, lv.getAdapter().getItemId(0));
		// The Live item may start its screen after the click returns, so this waits until an
		// intent is queued.
		Launch.until(() -> shadowOf(menu).peekNextStartedActivity() != null, "DeviceMenu's Live opens a screen");
		return leave(menu);
	}

	/** Pauses a screen, as the host does when it starts another one, and opens that one. */
	static Activity leave(Activity from) throws Exception {
		// Pausing first lets the old screen stop its players before the next screen starts its
		// own, as noStream counts.
		pause(from);
		return Launch.follow(from);
	}

	static void pause(Activity a) {
		// Only onPause runs; the activity is not stopped or destroyed.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
	}

	static void touch(View v, int action, float x) {
		long now = SystemClock.uptimeMillis();
		// One event at x and a fixed y of 10, with down time and event time both now.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
	}

	static void swipe(View v, float from, float to) {
		// Down and up with no moves between them; from 300 to 20 is a leftward swipe.
		touch(v, MotionEvent.ACTION_DOWN, from);
		touch(v, MotionEvent.ACTION_UP, to);
	}

	/** The shown dialog that is not a progress dialog. */
	static AlertDialog dialog() throws Exception {
		// The latest dialog can be a ProgressDialog, which is an AlertDialog too, so those are
		// skipped along with dialogs not yet showing.
		Launch.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), "a dialog");
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static View tile(Activity live, int i) {
		// Null when the tile holds no view, as on a page with fewer than four cameras.
		return ((ViewGroup) live.findViewById(TILES[i])).getChildAt(0);
	}

	/** True when the first n tiles show video frames. */
	static boolean playing(Activity live, int n) {
		// Any empty tile or tile without frames gives false; an n of 0 gives true.
		for (int i = 0; i < n; i++)
			if (tile(live, i) == null || LiveSurface.shown(tile(live, i)) == 0)
				return false;
		return true;
	}

	@Test
	public void fourCameras() throws Exception {
		Activity tabs = Launch.start();
		// Six named cameras make two pages, four and then two; videoLoss=0x2 marks camera 2, tile
		// index 1.
		device = Launch.device("kind=dvr\ncameras=6\nnames=Front door,Back yard,Garage,Office,Hall,Roof\nvideoLoss=0x2\n");
		Launch.save("dvr", "DVR", "LG DVR/HVR/NVR", device.httpPort(), device.rtspPort(), "admin", "admin");
		Activity live = live(tabs, 0);
		Launch.until(() -> playing(live, 4), "four tiles play");
		Launch.until(() -> live.findViewById(LOSS[1]).getVisibility() == View.VISIBLE, "camera 2 shows its video loss");
		// The window's texts end with the device name, page 1/2 and the first four camera names.
		assertTrue(Launch.texts(live.getWindow().getDecorView()).endsWith("dvr\n1/2\nFront door\nBack yard\nGarage\nOffice\n"));
		for (int i = 0; i < 4; i++) {
			assertEquals(View.INVISIBLE, live.findViewById(PROGRESS[i]).getVisibility());
			assertEquals(i == 1 ? View.VISIBLE : View.INVISIBLE, live.findViewById(LOSS[i]).getVisibility());
		}

		// relays: the dialog shows the device's states, a toggle sets one
		View relay = live.findViewById(R.id.Live4_Relay_Button);
		assertTrue(relay.isEnabled());
		Launch.tap(relay);
		AlertDialog dialog = dialog();
		ToggleButton third = (ToggleButton) dialog.findViewById(R.id.DvrRelay_Run3_Btn);
		assertFalse(third.isChecked());
		third.performClick();
		// The third toggle is relay index 2, set on the device at once and logged as a single
		// entry.
		assertTrue(device.relay(2));
		assertEquals("[RELAY 2 true]", device.log().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Launch.idle(); // the dialog goes before the next tap, as on a phone
		Launch.tap(relay);
		dialog = dialog();
		// Reopened, the dialog reads the states back: relay 3 on, relay 1 still off.
		assertTrue(((ToggleButton) dialog.findViewById(R.id.DvrRelay_Run3_Btn)).isChecked());
		assertFalse(((ToggleButton) dialog.findViewById(R.id.DvrRelay_Run1_Btn)).isChecked());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// a swipe to the left shows the next four cameras
		swipe(tile(live, 0), 300, 20);
		Activity second = leave(live);
		Launch.until(() -> playing(second, 2), "cameras 5 and 6 play");
		assertTrue(Launch.texts(second.getWindow().getDecorView()).endsWith("dvr\n2/2\nHall\nRoof\n"));
		// Page 2 holds only two cameras, so the third tile is empty.
		assertNull(tile(second, 2));

		// the Go-to-camera button picks a page
		Launch.tap(second.findViewById(R.id.Live4_GotoCamera_Button));
		dialog = dialog();
		// Item 0 picks the first page.
		shadowOf(dialog).clickOnItem(0);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity first = leave(second);
		Launch.until(() -> playing(first, 4), "the first page plays again");

		// a double tap opens that camera alone
		Launch.tap(tile(first, 2));
		Launch.tap(tile(first, 2));
		// Reading the intent removes it from the queue, so the long press below is the next start
		// that leave follows.
		Intent one = shadowOf(first).getNextStartedActivity();
		assertEquals(Live1ch_v2.class.getName(), one.getComponent().getClassName());
		assertEquals(3, one.getIntExtra("Channel", 0));
		assertEquals("Garage", one.getStringExtra("CameraName"));

		// and so does a long press
		touch(tile(first, 1), MotionEvent.ACTION_DOWN, 50);
		// Held for 700 ms, beyond the long-press timeout of the platform's default view
		// configuration.
		Thread.sleep(700);
		touch(tile(first, 1), MotionEvent.ACTION_UP, 50);
		Activity single = leave(first);
		Launch.until(() -> Live1Test.plays(single), "camera 2 plays alone");
		assertEquals("Back yard", Live1Test.title(single));

		// where a swipe moves on to the next camera of the list
		swipe(single.findViewById(R.id.Live1_Layout), 300, 20);
		// The leftward swipe asks for the slide-in-from-right animation.
		assertEquals(R.anim.slide_in_right, shadowOf(single).getPendingTransitionEnterAnimationResourceId());
		Activity next = leave(single);
		Launch.until(() -> Live1Test.plays(next), "camera 3 plays alone");
		assertEquals("Garage", Live1Test.title(next));
		pause(next);
	}

	/** Players still running anywhere in the process. */
	static int players() {
		int n = 0;
		// Counts QuasanoView.run frames across all threads, one per frame, so a thread with that
		// method on its stack twice counts twice.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement e : stack)
				if (e.getClassName().equals(QuasanoView.class.getName()) && e.getMethodName().equals("run"))
					n++;
		return n;
	}

	/** A DVR whose stream port refuses: the tiles show video loss, and leaving stops the players. */
	@Test
	public void noStream() throws Exception {
		// Counted first, since players from earlier tests in the process may still be running.
		int before = players();
		Activity tabs = Launch.start();
		device = Launch.device("kind=dvr\ncameras=4\n");
		ServerSocket refusing = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		refusing.close();
		// The HTTP port answers while the stream port refuses.
		Launch.save("dvr", "DVR", "LG DVR/HVR/NVR", device.httpPort(), refusing.getLocalPort(), "admin", "admin");
		Activity live = live(tabs, 0);
		Launch.until(() -> Arrays.stream(LOSS).allMatch(id -> live.findViewById(id).getVisibility() == View.VISIBLE), "video loss");
		for (int id : PROGRESS)
			assertEquals(View.INVISIBLE, live.findViewById(id).getVisibility());
		pause(live);
		// After pause, no more players run than before the test started.
		assertTrue(players() <= before);
	}
}
