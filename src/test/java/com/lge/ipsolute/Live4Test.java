package com.lge.ipsolute;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInDevice;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = LiveSurface.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class Live4Test {
	private StandInDevice device;

	@After
	public void stop() {
		if (device != null)
			device.stop();
	}

	static Activity live(int index) throws Exception {
		Activity list = Launch.tab(Launch.start(), "tab1");
		ListView lv = (ListView) list.findViewById(R.id.DeviceListView2);
		lv.performItemClick(lv.getAdapter().getView(index, null, lv), index, lv.getAdapter().getItemId(index));
		Activity menu = Launch.follow(list);
		lv = (ListView) menu.findViewById(R.id.DeviceListView);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, lv.getAdapter().getItemId(0));
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(50);
			Launch.idle();
			Intent next = shadowOf(menu).peekNextStartedActivity();
			if (next != null)
				return Launch.follow(menu);
		}
		throw new AssertionError("DeviceMenu's Live opened nothing");
	}

	@Test
	public void explore() throws Exception {
		device = Launch.device("kind=dvr\ncameras=6\nnames=Front door,Back yard,Garage,Office,Hall,Roof\nvideoLoss=0x2\n");
		Launch.save("dvr", "DVR", "LG DVR/HVR/NVR", device.httpPort(), device.rtspPort(), "admin", "admin");
		Activity live = live(0);
		for (int i = 0; i < 40; i++) {
			Thread.sleep(100);
			Launch.idle();
		}
		System.out.println(live.getClass() + "\n" + Launch.texts(live.getWindow().getDecorView()));
		int[] pb = { R.id.Live4_LeftTop_Progress, R.id.Live4_RightTop_Progress, R.id.Live4_LeftBottom_Progress, R.id.Live4_RightBottom_Progress };
		int[] vl = { R.id.Live4_VideoLoss_11_ImageView, R.id.Live4_VideoLoss_12_ImageView, R.id.Live4_VideoLoss_21_ImageView, R.id.Live4_VideoLoss_22_ImageView };
		int[] lo = { R.id.Live4_LeftTop_layout, R.id.Live4_RightTop_layout, R.id.Live4_LeftBottom_layout, R.id.Live4_RightBottom_layout };
		for (int i = 0; i < 4; i++)
			System.out.println("tile " + i + " progress " + live.findViewById(pb[i]).getVisibility() + " loss " + live.findViewById(vl[i]).getVisibility()
					+ " layout " + live.findViewById(lo[i]).getVisibility() + " children " + ((android.view.ViewGroup) live.findViewById(lo[i])).getChildCount());
		System.out.println("relay enabled " + live.findViewById(R.id.Live4_Relay_Button).isEnabled() + " goto " + live.findViewById(R.id.Live4_GotoCamera_Button).isEnabled());
		System.out.println(device.log());
		for (int i = 0; i < 4; i++) {
			View q = ((android.view.ViewGroup) live.findViewById(lo[i])).getChildAt(0);
			java.lang.reflect.Field f = com.quasano.player.QuasanoView.class.getDeclaredField("m_thread");
			f.setAccessible(true);
			System.out.println("thread " + ((Thread) f.get(q)).getState() + " shown " + Integer.toHexString(LiveSurface.shown(q)));
			for (StackTraceElement e : ((Thread) f.get(q)).getStackTrace()) System.out.println("   " + e);
		}
		live.finish();
	}
}
