package com.lge.ipsolute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Locale;

import standin.StandInDevice;

/** CalendarView_ver2 (a DVR with the calendar protocol) to VideoList. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class CalendarTest {
	StandInDevice device;

	@After
	public void stop() {
		if (device != null)
			device.stop();
	}

	/** The days of the shown month whose cells carry a dot, e.g. "10 12". */
	static String dots(GridView grid) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (((CalendarDotDrawing) cell.findViewById(R.id.date_icon)).RecordedDayFlag)
				sb.append(((TextView) cell.findViewById(R.id.date)).getText()).append(' ');
		}
		return sb.toString().trim();
	}

	/**
	 * The timeline a camera row draws, a character per ten minutes: C continuous, M motion, A
	 * alarm, . none. At xhdpi each slot's line has its own pixel column (x = 2 * slot).
	 */
	static String timeline(View row) {
		Bitmap bitmap = Bitmap.createBitmap(300, 4, Bitmap.Config.ARGB_8888);
		row.findViewById(R.id.img_drawing).draw(new Canvas(bitmap));
		StringBuilder sb = new StringBuilder();
		for (int slot = 0; slot < 144; slot++) {
			int c = bitmap.getPixel(2 * slot, 1), r = Color.red(c), g = Color.green(c), b = Color.blue(c);
			sb.append(Color.alpha(c) == 0 ? ' ' : r > 200 && g > 120 && g < 220 && b < 60 ? 'C' : r < 60 && g > 200 ? 'M'
					: r > 200 && g < 60 ? 'A' : Math.abs(r - g) < 16 && Math.abs(g - b) < 16 ? '.' : '?');
		}
		return sb.toString();
	}

	static String slots(int from, int to, char c) {
		StringBuilder sb = new StringBuilder();
		for (int slot = 0; slot < 144; slot++)
			sb.append(slot >= from && slot < to ? c : '.');
		return sb.toString();
	}

	@Test
	public void marksRecordedDaysAndDrawsTheCamerasOfADay() throws Exception {
		LocalDate first = LocalDate.now().withDayOfMonth(1);
		String m = first.toString().substring(0, 8), next = first.plusMonths(1).toString().substring(0, 8);
		device = Launch.device("kind=dvr\ncameras=3\nnames=Front door,Back yard,Garage\nrecordings="
				+ SearchTest.recordings("0 2 " + m + "10T09:00 " + m + "10T12:00", "1 8 " + m + "10T14:40 " + m + "10T14:50",
						"2 4 " + m + "12T12:00 " + m + "12T12:10", "0 8 " + next + "05T20:00 " + next + "05T20:10"));
		Activity cal = SearchTest.searchAndPlayback(device, "LG DVR/HVR/NVR");
		assertEquals(CalendarView_ver2.class, cal.getClass());
		GridView grid = (GridView) cal.findViewById(R.id.gridview);
		TextView title = (TextView) cal.findViewById(R.id.title);
		DateTimeFormatter monthYear = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US);
		Launch.until(() -> !dots(grid).isEmpty(), "the recorded days"); // asked for on a thread of their own
		assertEquals(first.format(monthYear) + ": 10 12", title.getText() + ": " + dots(grid));

		cal.findViewById(R.id.next).performClick();
		SearchTest.noDialog();
		assertEquals(first.plusMonths(1).format(monthYear) + ": 5", title.getText() + ": " + dots(grid));
		cal.findViewById(R.id.previous).performClick();
		SearchTest.noDialog();
		assertEquals(first.format(monthYear) + ": 10 12", title.getText() + ": " + dots(grid));

		// the 10th: a row a camera, each with that camera's time table
		int pos = CalendarAdapter_ver2.dayString.indexOf(m + "10");
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
		SearchTest.noDialog();
		ListView cameras = (ListView) cal.findViewById(R.id.Listview_);
		assertEquals("Camera 01 Front door\nCamera 02 Back yard\nCamera 03 Garage\n", SearchTest.rows(cameras));
		assertEquals(slots(54, 72, 'C'), timeline(cameras.getAdapter().getView(0, null, cameras)));
		assertEquals(slots(88, 89, 'M'), timeline(cameras.getAdapter().getView(1, null, cameras)));
		assertEquals(slots(0, 0, '.'), timeline(cameras.getAdapter().getView(2, null, cameras)));

		Launch.item(cameras, 1);
		Activity videos = Launch.follow(cal);
		ListView list = (ListView) videos.findViewById(R.id.videoList);
		Launch.until(() -> list.getAdapter() != null, "the camera rows");
		assertEquals("Video list (" + m + "10) ", videos.getTitle().toString());
		assertEquals("Motion 14:40:00 ~ 14:49:59 (00:09:59)\n", SearchTest.rows(list));

		// the grid ends with the week of the month's last day: in a five-week month, a tap on a
		// day of the next month in that week opens the next month
		for (int i = 0; grid.getCount() != 35 || Integer.parseInt(CalendarAdapter_ver2.dayString.get(34).substring(8)) > 6; i++) {
			assertTrue("a five-week month that ends before Saturday", i < 12);
			cal.findViewById(R.id.next).performClick();
			SearchTest.noDialog();
		}
		LocalDate shown = LocalDate.parse(CalendarAdapter_ver2.dayString.get(34));
		grid.performItemClick(grid.getAdapter().getView(34, null, grid), 34, 34);
		SearchTest.noDialog();
		assertEquals(shown.format(monthYear), title.getText().toString());

		// a device that no longer answers marks no day
		device.stop();
		cal.findViewById(R.id.next).performClick();
		SearchTest.noDialog();
		assertEquals(shown.plusMonths(1).format(monthYear) + ": ", title.getText() + ": " + dots(grid));
	}

	/** On the 31st, the next and the previous month are the months next to it, even shorter ones. */
	@Test
	public void movesAMonthFromTheLastDayOfALongMonth() throws Exception {
		device = Launch.device("kind=dvr\ncameras=1\n");
		CalendarView_ver2 cal = (CalendarView_ver2) SearchTest.searchAndPlayback(device, "LG DVR/HVR/NVR");
		cal.month.set(2025, Calendar.JANUARY, 31); // the screen opened on the 31st of January
		cal.findViewById(R.id.next).performClick();
		SearchTest.noDialog();
		assertEquals("February 2025", Launch.text(cal, R.id.title));
		cal.month.set(2025, Calendar.MARCH, 31);
		cal.findViewById(R.id.previous).performClick();
		SearchTest.noDialog();
		assertEquals("February 2025", Launch.text(cal, R.id.title));
	}
}
