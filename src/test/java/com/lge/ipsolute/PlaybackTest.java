package com.lge.ipsolute;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import standin.StandInDevice;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = LiveSurface.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class PlaybackTest {
	StandInDevice device;

	@After
	public void stop() {
		if (device != null)
			device.stop();
	}

	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		Launch.idle();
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

	@Test
	public void playbackPlaysTheChosenClip() throws Exception {
		device = Launch.device("kind=dvr\ncameras=16\nsupportProtocol=0x1\nnames=Front door\nrecordings="
				+ SearchTest.recordings("0 2 2026-12-15T09:00 2026-12-15T12:00", "0 8 2026-12-15T10:15 2026-12-15T10:25"));
		Launch.save("dvr", "DVR", "LG DVR/HVR/NVR", device.httpPort(), device.rtspPort(), "admin", "admin");
		Activity search = SearchTest.searchAndPlayback();
		SearchTest.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		search.findViewById(R.id.btnDate).performClick();
		((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2026, 11, 15);
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		Launch.idle();
		search.findViewById(R.id.btnSearch).performClick();
		Activity videos = Launch.follow(search);
		ListView lv = (ListView) videos.findViewById(R.id.videoList);
		SearchTest.until(() -> lv.getAdapter() != null);
		System.out.println(SearchTest.rows(lv));
		SearchTest.click(lv, 1);
		pick(10, 40);
		System.out.println("toast " + ShadowToast.getTextOfLatestToast());
		pick(10, 20);
		Activity pb = Launch.follow(videos);
		TextView clock = (TextView) pb.findViewById(R.id.PB_PlayTime_TextView);
		TextView title = (TextView) pb.findViewById(R.id.PB_Title_TextView);
		SearchTest.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		System.out.println(title.getText() + " | " + clock.getText() + " | " + device.log());
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			Launch.idle();
		}
		System.out.println(title.getText() + " | " + clock.getText());
		tap(pb.findViewById(R.id.PB_Play_Button));
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			Launch.idle();
		}
		System.out.println("after pause " + clock.getText() + " " + pb.findViewById(R.id.PB_Play_Button).getBackground());
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		System.out.println(dcim + " " + dcim.exists());
		dcim.mkdirs();
		tap(pb.findViewById(R.id.PB_Snapshot_Button));
		System.out.println("toast " + ShadowToast.getTextOfLatestToast() + " " + Arrays.toString(new File(dcim, "LGIpsolute").list()));
		tap(pb.findViewById(R.id.PB_Next_Button));
		SearchTest.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		System.out.println(title.getText() + " | " + clock.getText());
		tap(pb.findViewById(R.id.PB_GotoTime_Button));
		pick(10, 50);
		SearchTest.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		System.out.println(title.getText() + " | " + clock.getText());
		pb.finish();
	}
}
