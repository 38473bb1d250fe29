package com.lge.ipsolute;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.function.BooleanSupplier;

import standin.StandInDevice;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	StandInDevice device;

	@After
	public void stop() {
		if (device != null)
			device.stop();
	}

	/**
	 * A recordings file from clips "cam type yyyy-MM-ddTHH:mm yyyy-MM-ddTHH:mm" in this machine's
	 * time zone (the app shows local time); the file holds them in UTC.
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

	/** Idles the main looper until the condition holds, for at most 10 s. */
	static void until(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
			Launch.idle();
		}
	}

	/** Taps "Search & playback" in the menu of the only saved device; returns the screen it opens. */
	static Activity searchAndPlayback() throws Exception {
		Activity list = Launch.tab(Launch.start(), "tab1");
		click((ListView) list.findViewById(R.id.DeviceListView2), 0);
		Activity menu = Launch.follow(list);
		click((ListView) menu.findViewById(R.id.DeviceListView), 1);
		until(() -> shadowOf(menu).peekNextStartedActivity() != null);
		return Launch.follow(menu);
	}

	static void click(ListView lv, int position) {
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getAdapter().getItemId(position));
	}

	/** The rows a list view shows, one per line. */
	static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			sb.append(Launch.texts(lv.getAdapter().getView(i, null, lv)).replace('\n', ' ').trim()).append('\n');
		return sb.toString();
	}

	@Test
	public void searchListsTheDaysRecordingsOfOneCameraAndType() throws Exception {
		device = Launch.device("kind=dvr\ncameras=16\nsupportProtocol=0x1\nnames=Front door,Back yard\nrecordings="
				+ recordings("0 2 2026-12-15T09:00 2026-12-15T12:00", "0 8 2026-12-15T10:15 2026-12-15T10:25",
						"1 8 2026-12-15T14:40 2026-12-15T14:50", "0 8 2026-12-16T20:00 2026-12-16T20:10"));
		Launch.save("dvr", "DVR", "LG DVR/HVR/NVR", device.httpPort(), device.rtspPort(), "admin", "admin");
		Activity search = searchAndPlayback();
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		System.out.println(search.getClass() + "\n" + Launch.texts(search.getWindow().getDecorView()));

		search.findViewById(R.id.btnDate).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2026, 11, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Launch.idle();
		search.findViewById(R.id.btnEvent).performClick();
		AlertDialog event = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(event).clickOnItem(3);
		event.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Launch.idle();
		search.findViewById(R.id.btnCamera).performClick();
		AlertDialog camera = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println(shadowOf(camera).getItems().length);
		camera.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Launch.idle();
		System.out.println(Launch.texts(search.getWindow().getDecorView()));
		search.findViewById(R.id.btnSearch).performClick();
		Activity videos = Launch.follow(search);
		ListView lv = (ListView) videos.findViewById(R.id.videoList);
		until(() -> lv.getAdapter() != null);
		System.out.println(videos.getTitle() + "\n" + rows(lv));
	}
}
