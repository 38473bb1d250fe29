/*
 * Robolectric tests of the Device list tab that drive the real buttons and dialogs. Toasts are
 * read through ShadowToast, and saved devices through devicelist.xml in the app's files directory.
 * Only the add test talks to a StandInDevice, which speaks the DVR protocol on its own ports and
 * is stopped after each test. Results travel back from the editor and the menu through
 * Launch.result, in the same order the screens were opened.
 */
package com.lge.ipsolute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInDevice;

/** The Device list tab: adding, refusing bad input, editing and deleting devices. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
	private StandInDevice device;

	@After
	public void stop() {
		// Only addDevice starts a device; in the other tests the field stays null.
		if (device != null)
			device.stop();
	}

	@Test
	public void addDevice() throws Exception {
		device = Launch.device("kind=dvr\ncameras=4\nid=admin\npassword=admin");
		DeviceList list = (DeviceList) Launch.tab(Launch.start(), "tab1");
		EditDeviceItem edit = add(list);
		type(edit, R.id.EditDevice_Name, "Shop");
		edit.findViewById(R.id.EditItem_Model_Layout).performClick();
		AlertDialog models = ShadowAlertDialog.getLatestAlertDialog();
		// The model is picked by its label, so the test does not depend on the list's order.
		shadowOf(models).clickOnItem(Arrays.asList(shadowOf(models).getItems()).indexOf("LG DVR/HVR/NVR"));
		ok(models);
		type(edit, R.id.EditDevice_Host, "127.0.0.1");
		type(edit, R.id.EditDevice_HTTPPort, String.valueOf(device.httpPort()));
		type(edit, R.id.EditDevice_RTSPPort, String.valueOf(device.rtspPort()));
		type(edit, R.id.EditDevice_ID, "admin");
		type(edit, R.id.EditDevice_Pwd, "admin");
		// no cameras chosen yet: Save asks the device for its cameras and offers them
		assertEquals("Please, select cameras.", save(edit));
		AlertDialog cameras = ShadowAlertDialog.getLatestAlertDialog();
		// Five items for a four-camera device: the four cameras plus position 0, which the saved
		// XML later records as All.
		assertEquals(5, shadowOf(cameras).getItems().length);
		shadowOf(cameras).clickOnItem(0);
		ok(cameras);
		// The second Save, now with cameras chosen, finishes the editor.
		edit.findViewById(R.id.EditDevice_Save_Btn).performClick();
		Launch.result(edit, list);
		assertEquals("Shop\n", names(list));
		String xml = stored(list);
		// Fields are matched as substrings, so element order and any other fields do not matter.
		for (String field : new String[] { "<Name>Shop</Name>", "<Type>DVR</Type>", "<Model>LG DVR/HVR/NVR</Model>",
				"<Host>127.0.0.1</Host>", "<HTTP>" + device.httpPort() + "</HTTP>", "<CAMERAS>All</CAMERAS>", "<ID>admin</ID>" })
			assertTrue(field, xml.contains(field));
	}

	@Test
	public void saveRefusesEmptyNameAndMalformedHost() throws Exception {
		DeviceList list = (DeviceList) Launch.tab(Launch.start(), "tab1");
		EditDeviceItem edit = add(list);
		// With every field empty, the name is the first thing refused.
		assertEquals("Enter the device name.", save(edit));
		type(edit, R.id.EditDevice_Name, "Shop");
		type(edit, R.id.EditDevice_ID, "admin");
		type(edit, R.id.EditDevice_Pwd, "admin");
		// Three malformed hosts: one without digits, one with three parts, and one with an octet
		// over 255.
		for (String host : new String[] { "abc", "1.2.3", "1.2.3.256" }) {
			type(edit, R.id.EditDevice_Host, host);
			assertEquals(host, "Enter a valid host name or IP address.", save(edit));
			// the camera picker checks the host the same way before it contacts the device
			int toasts = ShadowToast.shownToastCount();
			edit.findViewById(R.id.EditDevice_CameraSel_Btn).performClick();
			Launch.idle();
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertEquals(host, "Enter a valid host name or IP address.", ShadowToast.getTextOfLatestToast());
		}
		assertFalse(edit.isFinishing());
		// No devicelist.xml exists afterwards, so none of the refused saves wrote anything.
		assertFalse(new File(list.getFilesDir(), "devicelist.xml").exists());
	}

	@Test
	public void editDevice() throws Exception {
		Activity tabs = Launch.start();
		// The device is stored before the tab opens, so the list loads it on creation.
		Launch.save("Shop", "DVR", "LG DVR/HVR/NVR", 8080, 554, "admin", "admin");
		DeviceList list = (DeviceList) Launch.tab(tabs, "tab1");
		Launch.item((ListView) list.findViewById(R.id.DeviceListView2), 0);
		DeviceMenu menu = (DeviceMenu) Launch.follow(list);
		ListView items = (ListView) menu.findViewById(R.id.DeviceListView);
		Launch.item(items, position(items, "Edit device"));
		EditDeviceItem edit = (EditDeviceItem) Launch.follow(menu);
		assertEquals("Shop", Launch.text(edit, R.id.EditDevice_Name));
		assertEquals("LG DVR/HVR/NVR", Launch.text(edit, R.id.EditDevice_ModelSel_Text));
		assertEquals("8080", Launch.text(edit, R.id.EditDevice_HTTPPort));
		assertEquals("All", Launch.text(edit, R.id.EditDevice_CameraSel_Text));
		type(edit, R.id.EditDevice_Name, "Warehouse");
		type(edit, R.id.EditDevice_HTTPPort, "8081");
		edit.findViewById(R.id.EditDevice_Save_Btn).performClick();
		Launch.result(edit, menu);
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Launch.result(menu, list);
		assertEquals("Warehouse\n", names(list));
		String xml = stored(list);
		// The missing "Shop" shows the entry was replaced rather than added next to a new one.
		assertTrue(xml, xml.contains("<Name>Warehouse</Name>") && xml.contains("<HTTP>8081</HTTP>") && !xml.contains("Shop"));
	}

	@Test
	public void deleteDevices() throws Exception {
		Activity tabs = Launch.start();
		// The devices are saved out of order; the list shows them sorted.
		for (String name : new String[] { "Gamma", "Alpha", "Beta" })
			Launch.save(name, "DVR", "LG DVR/HVR/NVR", 8080, 554, "admin", "admin");
		DeviceList list = (DeviceList) Launch.tab(tabs, "tab1");
		assertEquals("Alpha\nBeta\nGamma\n", names(list));
		button(list.getWindow().getDecorView(), "Delete devices").performClick();
		Launch.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// In the sorted order, items 0 and 2 are Alpha and Gamma.
		shadowOf(dialog).clickOnItem(0);
		shadowOf(dialog).clickOnItem(2);
		ok(dialog);
		assertEquals("Beta\n", names(list));
		String xml = stored(list);
		assertTrue(xml, xml.contains("<Name>Beta</Name>") && !xml.contains("Alpha") && !xml.contains("Gamma"));
	}

	private static EditDeviceItem add(DeviceList list) throws Exception {
		button(list.getWindow().getDecorView(), "Add device").performClick();
		return (EditDeviceItem) Launch.follow(list);
	}

	/** Clicks Save and returns the toast it shows. */
	private static String save(Activity edit) {
		// Counting toasts first proves Save showed exactly one new toast, not an earlier one.
		int toasts = ShadowToast.shownToastCount();
		edit.findViewById(R.id.EditDevice_Save_Btn).performClick();
		// Running the looper lets the posted toast appear before it is counted.
		Launch.idle();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		return ShadowToast.getTextOfLatestToast();
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Launch.idle();
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** The names the Device list shows, one a line. */
	private static String names(DeviceList list) {
		ListView view = (ListView) list.findViewById(R.id.DeviceListView2);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < view.getCount(); i++)
			sb.append(Launch.texts(view.getAdapter().getView(i, null, view)));
		return sb.toString();
	}

	private static int position(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++)
			if (Launch.texts(list.getAdapter().getView(i, null, list)).equals(text + "\n"))
				return i;
		throw new AssertionError("no item " + text);
	}

	private static String stored(Activity activity) throws Exception {
		return new String(Files.readAllBytes(new File(activity.getFilesDir(), "devicelist.xml").toPath()), "UTF-8");
	}

	/**
	 * Depth-first search of the view tree; returns the first Button whose text matches, or null if
	 * none does.
	 */
	private static Button button(View view, String text) {
		if (view instanceof Button && ((Button) view).getText().toString().equals(text))
			return (Button) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = button(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
