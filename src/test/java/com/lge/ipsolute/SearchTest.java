package com.lge.ipsolute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.TimeZone;

import standin.StandInDevice;

/** Search (a DVR without the calendar) to VideoList. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	StandInDevice device;

	@After
	public void stop() {
		if (device != null)
			device.stop();
	}

	/**
	 * A recordings file from clips "camera type yyyy-MM-ddTHH:mm yyyy-MM-ddTHH:mm" given in this
	 * machine's time zone, which the app shows; the file holds them in UTC.
	 */
	static String recordings(String... clips) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (String clip : clips) {
			String[] t = clip.split(" ");
			sb.append(t[0]).append(' ').append(t[1]).append(' ').append(utc(t[2])).append(' ').append(utc(t[3])).append('\n');
		}
		File f = File.createTempFile("recordings", ".txt");
		f.deleteOnExit();
		Files.write(f.toPath(), sb.toString().getBytes("UTF-8"));
		return f.getPath().replace('\\', '/');
	}

	private static String utc(String local) {
		return LocalDateTime.parse(local).atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC)
				.toLocalDateTime().toString().replace('T', ' ');
	}

	static void noDialog() throws Exception {
		Launch.until(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing(), "no dialog");
	}

	/**
	 * Starts the app, saves the stand-in as a DVR of the model and taps "Search & playback" in its
	 * menu; returns the screen that opens, loaded.
	 */
	static Activity searchAndPlayback(StandInDevice device, String model) throws Exception {
		Activity tabs = Launch.start();
		Launch.save("dvr", "DVR", model, model.startsWith("LE21") ? device.binaryPort() : device.httpPort(), device.rtspPort(), "admin", "admin");
		Activity list = Launch.tab(tabs, "tab1");
		Launch.item((ListView) list.findViewById(R.id.DeviceListView2), 0);
		Activity menu = Launch.follow(list);
		Activity screen = Launch.menuItem(menu, 1);
		noDialog();
		return screen;
	}

	/** The rows a list view shows, one a line. */
	static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			sb.append(Launch.texts(lv.getAdapter().getView(i, null, lv)).trim().replace('\n', ' ')).append('\n');
		return sb.toString();
	}

	/** Picks a date, an event type and a camera on Search, searches and returns VideoList, loaded. */
	static Activity search(Activity search, LocalDate day, int type, int camera) throws Exception {
		search.findViewById(R.id.btnDate).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		for (int[] pick : new int[][] { { R.id.btnEvent, type }, { R.id.btnCamera, camera } }) {
			Launch.idle();
			search.findViewById(pick[0]).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			shadowOf(dialog).clickOnItem(pick[1]);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		Launch.idle();
		search.findViewById(R.id.btnSearch).performClick();
		Activity videos = Launch.follow(search);
		Launch.until(() -> ((ListView) videos.findViewById(R.id.videoList)).getAdapter() != null, "the video list");
		return videos;
	}

	@Test
	public void listsTheRecordingsOfADayCameraAndType() throws Exception {
		device = Launch.device("kind=dvr\ncameras=2\nsupportProtocol=0x1\nnames=Front door,Back yard\nrecordings="
				+ recordings("0 4 2026-12-15T10:00 2026-12-15T10:30", "1 4 2026-12-15T14:30 2026-12-15T14:45",
						"1 8 2026-12-15T14:40 2026-12-15T14:50", "1 2 2026-12-15T16:00 2026-12-15T17:00",
						"1 4 2026-12-17T08:00 2026-12-17T08:10"));
		Activity search = searchAndPlayback(device, "LG DVR/HVR/NVR");
		assertEquals(Search.class, search.getClass());

		// Alarm (third type) on Back yard: alarm alone, then alarm with motion
		Activity videos = search(search, LocalDate.of(2026, 12, 15), 2, 1);
		assertEquals("Alarm Back yard", Launch.text(search, R.id.btnEvent) + " " + Launch.text(search, R.id.btnCamera));
		assertEquals("Video list (2026-12-15) ", videos.getTitle().toString());
		assertEquals("Alarm 14:30:00 ~ 14:39:59 (00:09:59)\nAlarm 14:40:00 ~ 14:44:59 (00:04:59)\n",
				rows((ListView) videos.findViewById(R.id.videoList)));
		// Motion, the fourth
		videos = search(search, LocalDate.of(2026, 12, 15), 3, 1);
		assertEquals("Motion 14:45:00 ~ 14:49:59 (00:04:59)\n", rows((ListView) videos.findViewById(R.id.videoList)));

		// a day without recordings of that camera
		videos = search(search, LocalDate.of(2026, 12, 16), 0, 1);
		assertEquals("No recorded video was found.", ShadowToast.getTextOfLatestToast());
		assertTrue(videos.isFinishing());
	}

	/** An LE21 DVR in a half-hour zone lists a clip at its local time. */
	@Test
	public void listsAnLe21ClipAtItsLocalTimeInAHalfHourZone() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			device = Launch.device("kind=dvr\ncameras=2\nrecordings=" + recordings("1 2 2026-12-15T10:00 2026-12-15T10:20"));
			search(searchAndPlayback(device, "LE2108"), LocalDate.of(2026, 12, 15), 0, 1);
			// the list's formatter keeps the zone it was made in, so the clip's own time is read
			VideoItem clip = VideoList.getVideoList().get(0);
			assertEquals("10:00 20 min", String.format("%tR %d min", clip.getStartTime(), clip.getPlayMinute()));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void aDeviceGoneBeforeTheSearchShowsNoData() throws Exception {
		device = Launch.device("kind=dvr\ncameras=2\nrecordings=" + recordings("0 2 2026-12-15T10:00 2026-12-15T10:30"));
		Activity search = searchAndPlayback(device, "LE2108");
		device.stop();
		Activity videos = search(search, LocalDate.of(2026, 12, 15), 0, 0);
		assertEquals("No recorded video was found.", ShadowToast.getTextOfLatestToast());
		assertTrue(videos.isFinishing());
	}
}
