/*
 * Runs Launch.start under Robolectric and checks that the screen it reaches is a TabDeviceSetup
 * whose tabs tab1 and tab2 carry the labels Devices and Setup, read through Robolectric shadows of
 * the TabHost and its specs, and that Launch.tab gives a DeviceList and a Config2 for them.
 */
package com.lge.ipsolute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher's wait leads to the tabs of the Device list and the Setup. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startReachesTheTabs() throws Exception {
		Activity screen = Launch.start();
		assertTrue(screen instanceof TabDeviceSetup);
		TabHost host = ((TabActivity) screen).getTabHost();
		assertEquals("Devices", shadowOf(shadowOf(host).getSpecByTag("tab1")).getIndicatorLabel());
		assertEquals("Setup", shadowOf(shadowOf(host).getSpecByTag("tab2")).getIndicatorLabel());
		assertTrue(Launch.tab(screen, "tab1") instanceof DeviceList);
		assertTrue(Launch.tab(screen, "tab2") instanceof Config2);
	}
}
