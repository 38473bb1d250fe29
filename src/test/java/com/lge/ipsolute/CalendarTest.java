package com.lge.ipsolute;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import standin.StandInDevice;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
	StandInDevice device;

	@After
	public void stop() {
		if (device != null)
			device.stop();
	}

	/** The days of the shown month whose cells carry a dot, e.g. "10 11". */
	static String dots(GridView grid) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (((CalendarDotDrawing) cell.findViewById(R.id.date_icon)).RecordedDayFlag)
				sb.append(((TextView) cell.findViewById(R.id.date)).getText()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void calendarMarksRecordedDaysAndListsCamerasOfADay() throws Exception {
		LocalDate first = LocalDate.now().withDayOfMonth(1);
		String m = first.toString().substring(0, 8), next = first.plusMonths(1).toString().substring(0, 8);
		device = Launch.device("kind=dvr\ncameras=3\nnames=Front door,Back yard,Garage\nrecordings="
				+ SearchTest.recordings("0 2 " + m + "10T09:00 " + m + "10T12:00", "1 8 " + m + "10T14:40 " + m + "10T14:50",
						"2 4 " + m + "12T23:50 " + m + "13T00:10", "0 8 " + next + "05T20:00 " + next + "05T20:10"));
		Launch.save("dvr", "DVR", "LG DVR/HVR/NVR", device.httpPort(), device.rtspPort(), "admin", "admin");
		Activity cal = SearchTest.searchAndPlayback();
		SearchTest.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		GridView grid = (GridView) cal.findViewById(R.id.gridview);
		TextView title = (TextView) cal.findViewById(R.id.title);
		System.out.println(cal.getClass() + " " + title.getText() + " [" + dots(grid) + "]");
		cal.findViewById(R.id.next).performClick();
		SearchTest.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		System.out.println(title.getText() + " [" + dots(grid) + "]");
		cal.findViewById(R.id.previous).performClick();
		SearchTest.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		System.out.println(title.getText() + " [" + dots(grid) + "]");
		int pos = CalendarAdapter_ver2.dayString.indexOf(m + "10");
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
		SearchTest.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		ListView lv = (ListView) cal.findViewById(R.id.Listview_);
		System.out.println(SearchTest.rows(lv));
		for (int c = 1; c <= 3; c++) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 144; i++) sb.append(CalendarRecordDataDrawing.draw_flag[c - 1][i]);
			System.out.println(sb);
		}
		SearchTest.click(lv, 1);
		Activity videos = Launch.follow(cal);
		ListView vl = (ListView) videos.findViewById(R.id.videoList);
		SearchTest.until(() -> vl.getAdapter() != null);
		System.out.println(videos.getTitle() + "\n" + SearchTest.rows(vl));
	}
}
