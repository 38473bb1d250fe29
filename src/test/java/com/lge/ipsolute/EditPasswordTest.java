/*
 * Drives the password screen reached from a saved camera's device menu, and checks both the
 * entries it refuses and the one it saves. menu starts a StandInDevice, saves it as a list device
 * with the password admin, and opens its menu through the tab screen. save fills both fields,
 * clicks Save and returns the latest toast. stored drops the cached list and reads the password
 * back from devicelist.xml, so each change is checked on the device and in the saved file alike.
 */
package com.lge.ipsolute;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInDevice;

/** DeviceMenu's password item for an LW13 camera: EditDevicePassword checks the entry, then changes the password on the camera and in the list. */
@RunWith(RobolectricTestRunner.class)
public class EditPasswordTest {
	private StandInDevice camera;

	@After
	public void stop() {
		if (camera != null) camera.stop();
	}

	/**
	 * Returns the latest toast, not necessarily one raised by this click, so consecutive checks
	 * compare against distinct messages.
	 */
	private static String save(Activity screen, String password, String confirm) {
		((EditText) screen.findViewById(R.id.EditDevicePassword_Pwd)).setText(password);
		((EditText) screen.findViewById(R.id.EditDevicePassword_Confirm_Pwd)).setText(confirm);
		screen.findViewById(R.id.EditDevicePassword_Save_Btn).performClick();
		// Runs the main looper so the click's posted work, including the toast, is done before the
		// toast is read.
		Launch.idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Saves the stand-in camera as this model and opens its menu. */
	private Activity menu(String model) throws Exception {
		// The settings are Properties lines, so the model text follows model= and must hold no
		// line break.
		camera = Launch.device("kind=camera\nmodel=" + model + "\n");
		Activity tabs = Launch.start();
		// The id and password are both admin; savePassword checks that the device still has admin
		// after the two refused entries.
		Launch.save("Porch", "Camera", model, camera.httpPort(), camera.rtspPort(), "admin", "admin");
		Activity list = Launch.tab(tabs, "tab1");
		// Taps row 0, the same position that stored reads back.
		Launch.item((ListView) list.findViewById(R.id.DeviceListView2), 0);
		return Launch.follow(list);
	}

	/** The password of the first device in devicelist.xml, read again. */
	private static String stored() throws Exception {
		// Without dropping the process-wide list, getInstance would return the copy in memory, and
		// the check would not show that the password reached the file.
		Launch.forgetDeviceList();
		return DeviceInfo_XMLFile.getInstance(RuntimeEnvironment.getApplication()).getDeviceInfos().get(0).Password;
	}

	@Test
	public void savePassword() throws Exception {
		Activity menu = menu("LW130W");
		ListView items = (ListView) menu.findViewById(R.id.DeviceListView);
		// Row 2 of the menu shows only the edit-password label, one line per text as Launch.texts
		// joins them.
		assertEquals(menu.getString(R.string.devicemunu_editpassword) + "\n", Launch.texts(items.getAdapter().getView(2, null, items)));
		Activity screen = Launch.menuItem(menu, 2);
		assertEquals("EditDevicePassword", screen.getClass().getSimpleName());

		// secret1 and secret2 are each seven characters, so they differ only in matching; abc then
		// matches but is short.
		assertEquals(screen.getString(R.string.editdevicepassword_notmatch), save(screen, "secret1", "secret2"));
		assertEquals(screen.getString(R.string.editdevicepassword_tooshort), save(screen, "abc", "abc"));
		// Neither refused save reached the device, so it still has the admin password saved by
		// menu.
		assertEquals("admin", camera.password());
		assertEquals(screen.getString(R.string.editdevicepassword_success), save(screen, "secret1", "secret1"));
		assertEquals("secret1", camera.password());
		assertEquals("secret1", stored());
	}

	/** An HTTP camera: the camera takes the new password, and Live logs in with it. */
	@Test
	public void savePasswordOnAnHttpCamera() throws Exception {
		Activity menu = menu("LG IP Camera");
		Activity screen = Launch.menuItem(menu, 2);
		// The space and the plus sign must reach the device unchanged for both it and the file to
		// hold this exact text.
		assertEquals(screen.getString(R.string.editdevicepassword_success), save(screen, "new pass+1", "new pass+1"));
		assertEquals("new pass+1", camera.password());
		assertEquals("new pass+1", stored());
		// Hands the finished password screen's result back to the menu before its next item is
		// tapped.
		Launch.result(screen, menu);
		Activity live = Launch.menuItem(menu, 0);
		assertEquals("Live1ch_v2", live.getClass().getSimpleName());
		// Pauses the live screen before the @After method stops the device.
		Live4Test.pause(live);
	}
}
