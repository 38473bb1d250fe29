package com.lge.ipsolute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.quasano.player.QuasanoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInDevice;

/** VideoList's time picker to Playback, and Playback's controls. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	StandInDevice device;
	// half a year away: in a zone with summer time its offset differs from today's
	final LocalDate date = LocalDate.now().minusMonths(6).withDayOfMonth(15);
	final String day = date.toString();

	@After
	public void stop() {
		if (device != null)
			device.stop();
	}

	/** The media store's side of a scan: the paths asked for. */
	public static class Media extends ContentProvider {
		static final List<String> scanned = new CopyOnWriteArrayList<String>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			scanned.add(method + " " + arg + " " + extras);
			return new Bundle();
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Sets the shown TimePickerView to hour:min (24 h) and applies it. */
	static void pick(int hour, int min) {
		Dialog d = ShadowDialog.getLatestDialog();
		((NumberPicker) d.findViewById(R.id.hour)).setValue(hour % 12 == 0 ? 12 : hour % 12);
		((NumberPicker) d.findViewById(R.id.ampm)).setValue(hour >= 12 ? 1 : 0);
		((NumberPicker) d.findViewById(R.id.min)).setValue(min);
		d.findViewById(R.id.timepicker_apply).performClick();
		Launch.idle();
	}

	/** Waits until the clock shows a time after the given one, which it started from. */
	static void counts(Activity pb, String from) throws Exception {
		Launch.until(() -> Launch.text(pb, R.id.PB_PlayTime_TextView).startsWith(from.substring(0, 6))
				&& Launch.text(pb, R.id.PB_PlayTime_TextView).compareTo(from) > 0, "the clock counts past " + from);
	}

	static int icon(Activity pb) {
		return shadowOf(pb.findViewById(R.id.PB_Play_Button).getBackground()).getCreatedFromResId();
	}

	/** The day's recordings of camera 0 listed by Search for all types: opens VideoList. */
	VideoList videos() throws Exception {
		device = Launch.device("kind=dvr\ncameras=1\nsupportProtocol=0x1\nnames=Front door\nrecordings="
				+ SearchTest.recordings("0 2 " + day + "T09:00 " + day + "T12:00", "0 8 " + day + "T10:15 " + day + "T10:25"));
		Activity search = SearchTest.searchAndPlayback(device, "LG DVR/HVR/NVR");
		return (VideoList) SearchTest.search(search, date, 0, 0);
	}

	/** Plays a clip of VideoList from hour:min and waits for the clock to count. */
	static Activity play(VideoList videos, int clip, int hour, int min) throws Exception {
		Launch.item((ListView) videos.findViewById(R.id.videoList), clip);
		pick(hour, min);
		Activity pb = Launch.follow(videos);
		counts(pb, String.format("%02d:%02d:00", hour, min));
		return pb;
	}

	@Test
	public void playsTheChosenTimeOfAClip() throws Exception {
		VideoList videos = videos();
		assertEquals("Continuous 09:00:00 ~ 10:14:59 (01:14:59)\nMotion 10:15:00 ~ 10:24:59 (00:09:59)\n"
				+ "Continuous 10:25:00 ~ 11:59:59 (01:34:59)\n", SearchTest.rows((ListView) videos.findViewById(R.id.videoList)));
		// outside the motion clip: refused
		Launch.item((ListView) videos.findViewById(R.id.videoList), 1);
		pick(10, 40);
		assertEquals("That time is outside the recorded video.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(videos).peekNextStartedActivity());
		pick(10, 20);
		Activity pb = Launch.follow(videos);
		counts(pb, "10:20:00");
		assertEquals("Front door (Motion) " + day, Launch.text(pb, R.id.PB_Title_TextView));
		QuasanoView view = (QuasanoView) ((ViewGroup) pb.findViewById(R.id.Playback_Layout)).getChildAt(0);
		Launch.until(() -> LiveSurface.shown(view) != 0, "a frame is shown");

		// pause: the icon turns to play and the clock stops
		assertEquals(R.drawable.pb_pause_selector, icon(pb));
		Launch.tap(pb.findViewById(R.id.PB_Play_Button));
		Launch.until(() -> icon(pb) == R.drawable.pb_play_selector, "the play icon");
		String paused = Launch.text(pb, R.id.PB_PlayTime_TextView);
		Thread.sleep(1500);
		Launch.idle();
		assertEquals(paused, Launch.text(pb, R.id.PB_PlayTime_TextView));

		// snapshot: a JPEG in DCIM (which a phone has), scanned into the media store
		new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		Launch.tap(pb.findViewById(R.id.PB_Snapshot_Button));
		File jpeg = new File(Environment.getExternalStorageDirectory(), "DCIM/LGIpsolute/playbackImage_1.jpg");
		assertEquals("Snapshot saved : DCIM/LGIpsolute/playbackImage_1.jpg", ShadowToast.getTextOfLatestToast());
		byte[] bytes = Files.readAllBytes(jpeg.toPath());
		assertTrue(bytes.length > 100 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8);
		Launch.until(() -> Media.scanned.toString().contains(jpeg.getPath()), "the snapshot is scanned");

		Launch.tap(pb.findViewById(R.id.PB_Play_Button));
		Launch.until(() -> icon(pb) == R.drawable.pb_pause_selector, "the pause icon");
		counts(pb, paused);

		// the neighbouring clips
		Launch.tap(pb.findViewById(R.id.PB_Next_Button));
		counts(pb, "10:25:00");
		assertEquals("Front door (Continuous) " + day, Launch.text(pb, R.id.PB_Title_TextView));
		Launch.tap(pb.findViewById(R.id.PB_Prev_Button));
		counts(pb, "10:15:00");
		assertEquals("Front door (Motion) " + day, Launch.text(pb, R.id.PB_Title_TextView));

		// go to a time within the clip
		Launch.tap(pb.findViewById(R.id.PB_GotoTime_Button));
		pick(10, 22);
		counts(pb, "10:22:00");
		pb.onBackPressed();
	}

	@Test
	public void aDeviceGoneBeforePlaybackIsReported() throws Exception {
		VideoList videos = videos();
		device.stop();
		Launch.item((ListView) videos.findViewById(R.id.videoList), 1);
		pick(10, 20);
		Activity pb = Launch.follow(videos);
		// the recording time cannot be asked for: a message instead of a search that never ends
		Launch.until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), "the search ends");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Front door (Motion) " + day + ": Connection failed.", shadowOf(alert).getTitle() + ": " + shadowOf(alert).getMessage());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Launch.idle();
		assertTrue(pb.isFinishing());
	}

	/** The clip's times arrive only after the screen was left: no player is started for it. */
	@Test
	public void leftBeforeTheClipTimeArrivesPlaysNothing() throws Exception {
		VideoList videos = videos();
		Launch.item((ListView) videos.findViewById(R.id.videoList), 1);
		pick(10, 20);
		Playback pb = Robolectric.buildActivity(Playback.class, shadowOf(videos).getNextStartedActivity()).create().start().get();
		// resumed with the main looper left alone, so the answer waits in its queue
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(pb);
		for (long end = System.nanoTime() + 20_000_000_000L; !pb.m_Handler.hasMessages(100); Thread.sleep(20)) // GETPLAYTIME_OK
			assertTrue("the clip's times", System.nanoTime() < end);
		Live4Test.pause(pb);
		Launch.idle();
		assertEquals(0, ((ViewGroup) pb.findViewById(R.id.Playback_Layout)).getChildCount());
	}

	@Test
	public void theClockCarriesAFullMinute() throws Exception {
		Activity pb = play(videos(), 2, 10, 59);
		Launch.tap(pb.findViewById(R.id.PB_Play_Button));
		Launch.until(() -> icon(pb) == R.drawable.pb_play_selector, "the play icon");
		// the decoder reports a minute played
		((QuasanoView) ((ViewGroup) pb.findViewById(R.id.Playback_Layout)).getChildAt(0)).setElapsedTime(60);
		Launch.idle();
		assertEquals("11:00:00", Launch.text(pb, R.id.PB_PlayTime_TextView));
		pb.onBackPressed();
	}
}
