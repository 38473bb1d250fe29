/*
 * Robolectric tests that open items 1 and 2 of the Setup tab's list. About must show the version
 * taken from versionName and the date formatted from it, and Legal must load the bundled legal.htm
 * asset into its WebView.
 */
package com.lge.ipsolute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** About and Legal, opened from the Setup tab's list. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	@Test
	public void aboutShowsVersionAndDate() throws Exception {
		Activity about = open(1);
		assertTrue(about instanceof About);
		// versionName 1.0+r1@12121801: the version before '+', the build date after '@'
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.About_Version)).getText().toString());
		assertEquals("Last updated: 2012-12-18", ((TextView) about.findViewById(R.id.About_LastUpdate)).getText().toString());
	}

	@Test
	public void legalLoadsLegalHtm() throws Exception {
		Activity legal = open(2);
		assertTrue(legal instanceof Legal);
		WebView page = (WebView) legal.findViewById(R.id.wvLegalStatement);
		assertEquals("file:///android_asset/legal.htm", shadowOf(page).getLastLoadedUrl());
		try (InputStream in = legal.getAssets().open("legal.htm")) {
			// Finding the closing tag shows the asset is a whole page and not an empty or cut-off
			// file.
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("</html>"));
		}
	}

	/** Opens the Setup list's item at this position. */
	private static Activity open(int position) throws Exception {
		// Starts the tab activity, switches to tab2, clicks the row, and returns the activity that
		// click started.
		Activity setup = Launch.tab(Launch.start(), "tab2");
		Launch.item((ListView) setup.findViewById(R.id.SetupListView), position);
		return Launch.follow(setup);
	}
}
