package com.lge.ipsolute;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.app.TabActivity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app from its launcher intent, prints the tabs of the screen it reaches and
 * the texts of the first tab, and writes a picture of that tab to target/start.png.
 * Run it with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Activity screen = Launch.start();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		TabHost tabHost = ((TabActivity) screen).getTabHost();
		for (String tag : new String[] { "tab1", "tab2" })
			System.out.println("Tab: " + shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getIndicatorLabel());
		View root = Launch.tab(screen, "tab1").getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.print(Launch.texts(root));
	}
}
