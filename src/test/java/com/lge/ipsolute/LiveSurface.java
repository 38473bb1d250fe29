package com.lge.ipsolute;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadow.api.Shadow;

/**
 * Robolectric's SurfaceView holder never hands out a Canvas, so QuasanoView would wait for its
 * surface for ever and decode no frame. This holder draws into a bitmap, as a shown surface does.
 * robolectric.properties names it for every test.
 */
@Implements(SurfaceView.class)
public class LiveSurface extends ShadowSurfaceView {
	private final Bitmap screen = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		@Override
		public Canvas lockCanvas() {
			return new Canvas(screen);
		}
	};

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** The colour a surface view shows near its top left corner (0 before any frame). */
	static int shown(View view) {
		return ((LiveSurface) Shadow.extract(view)).screen.getPixel(4, 4);
	}
}
