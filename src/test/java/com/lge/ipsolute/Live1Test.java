package com.lge.ipsolute;

import static com.lge.ipsolute.Live4Test.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInDevice;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LiveSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Live1Test {
	private StandInDevice device;

	@After
	public void stop() {
		if (device != null)
			device.stop();
	}

	static boolean plays(Activity live) {
		View video = ((ViewGroup) live.findViewById(R.id.Live1_Layout)).getChildAt(0);
		return video != null && LiveSurface.shown(video) != 0;
	}

	static String title(Activity live) {
		return ((TextView) live.findViewById(R.id.Live1_Title_TextView)).getText().toString();
	}

	/** Holds each PTZ button down and lets it go, and waits for the device to log every command. */
	static void ptz(Activity live, StandInDevice device, int... buttons) throws Exception {
		for (int id : buttons) {
			touch(live.findViewById(id), MotionEvent.ACTION_DOWN, 10);
			touch(live.findViewById(id), MotionEvent.ACTION_UP, 10);
		}
		await(() -> device.log().size() >= 2 * buttons.length, "the PTZ commands reach the device");
	}

	@Test
	public void cameraControls() throws Exception {
		device = Launch.device("kind=camera\nrelays=2\nuserLevel=ADMIN\n");
		Launch.save("cam", "Camera", "LG PTZ IP Camera", device.httpPort(), device.rtspPort(), "admin", "admin");
		Activity live = live(0);
		await(() -> plays(live), "the camera plays");
		assertEquals("cam", title(live));
		assertEquals(View.VISIBLE, live.findViewById(R.id.Live1_PTZ_Layout).getVisibility());
		assertEquals(View.INVISIBLE, live.findViewById(R.id.Live1_Progress).getVisibility());

		ptz(live, device, R.id.Live1_PTZ_Left_Button, R.id.Live1_PTZ_Right_Button, R.id.Live1_PTZ_Up_Button,
				R.id.Live1_PTZ_Down_Button, R.id.Live1_PTZ_ZoomIn_Button, R.id.Live1_PTZ_ZoomOut_Button,
				R.id.Live1_PTZ_FocusNear_Button, R.id.Live1_PTZ_FocusFar_Button);
		assertEquals(Arrays.asList("PTZ 0 left", "PTZ 0 stop", "PTZ 0 right", "PTZ 0 stop", "PTZ 0 up", "PTZ 0 stop",
				"PTZ 0 down", "PTZ 0 stop", "PTZ 0 zoomin", "PTZ 0 stop", "PTZ 0 zoomout", "PTZ 0 stop",
				"PTZ 0 focusin", "PTZ 0 stop", "PTZ 0 focusout", "PTZ 0 stop"), device.log());

		// relays: the dialog shows the camera's two, a toggle sets one
		View relay = live.findViewById(R.id.Live1_Relay_Button);
		await(() -> relay.getVisibility() == View.VISIBLE, "the relay button shows");
		relay.performClick();
		AlertDialog dialog = dialog();
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.DvrRelay_3_Layout).getVisibility());
		ToggleButton second = (ToggleButton) dialog.findViewById(R.id.DvrRelay_Run2_Btn);
		assertFalse(second.isChecked());
		second.performClick();
		await(() -> device.relay(1), "relay 2 is on");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// the screen state is followed while the screen shows, and only then
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Launch.idle();
		assertFalse(ScreenReceiver.m_wasScreenOn);
		pause(live);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		Launch.idle();
		assertFalse(ScreenReceiver.m_wasScreenOn);
		ScreenReceiver.m_wasScreenOn = true;
	}
}
