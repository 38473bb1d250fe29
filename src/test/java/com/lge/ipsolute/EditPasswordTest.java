package com.lge.ipsolute;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import java.lang.reflect.Field;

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

	private static String save(Activity screen, String password, String confirm) {
		((EditText) screen.findViewById(R.id.EditDevicePassword_Pwd)).setText(password);
		((EditText) screen.findViewById(R.id.EditDevicePassword_Confirm_Pwd)).setText(confirm);
		screen.findViewById(R.id.EditDevicePassword_Save_Btn).performClick();
		Launch.idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void savePassword() throws Exception {
		camera = Launch.device("kind=camera\nmodel=LW130W\n");
		Activity tabs = Launch.start();
		Launch.save("Porch", "Camera", "LW130W", camera.httpPort(), camera.rtspPort(), "admin", "admin");
		Activity list = Launch.tab(tabs, "tab1");
		Launch.item((ListView) list.findViewById(R.id.DeviceListView2), 0);
		Activity menu = Launch.follow(list);
		ListView items = (ListView) menu.findViewById(R.id.DeviceListView);
		assertEquals(menu.getString(R.string.devicemunu_editpassword) + "\n", Launch.texts(items.getAdapter().getView(2, null, items)));
		Launch.item(items, 2);
		Launch.until(() -> shadowOf(menu).peekNextStartedActivity() != null, "the password item opens a screen");
		Activity screen = Launch.follow(menu);
		assertEquals("EditDevicePassword", screen.getClass().getSimpleName());

		assertEquals(screen.getString(R.string.editdevicepassword_notmatch), save(screen, "secret1", "secret2"));
		assertEquals(screen.getString(R.string.editdevicepassword_tooshort), save(screen, "abc", "abc"));
		assertEquals("admin", camera.password());
		assertEquals(screen.getString(R.string.editdevicepassword_success), save(screen, "secret1", "secret1"));
		assertEquals("secret1", camera.password());

		// read the list again from devicelist.xml
		Field held = DeviceInfo_XMLFile.class.getDeclaredField("m_deviceXML");
		held.setAccessible(true);
		held.set(null, null);
		assertEquals("secret1", DeviceInfo_XMLFile.getInstance(RuntimeEnvironment.getApplication()).getDeviceInfos().get(0).Password);
	}
}
