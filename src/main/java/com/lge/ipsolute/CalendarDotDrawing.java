/*
 * View that draws a small gray dot near its top-left corner when RecordedDayFlag is set, and draws
 * nothing otherwise.
 */
package com.lge.ipsolute;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CalendarDotDrawing extends View {
	private Paint mPaint;
	/**
	 * Read on every draw; callers set it to mark a day that has recordings.
	 */
	boolean RecordedDayFlag = false;

	public CalendarDotDrawing(Context context) {
		super(context);
		init();
	}

	public CalendarDotDrawing(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CalendarDotDrawing(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	static int[][] draw_flag = new int[25][150];

	public void init() {
		mPaint = new Paint();
	}

	Canvas c = null;

	static int MaxEventLineNumber;

	@Override
	public void onDraw(Canvas canvas) {

		if (RecordedDayFlag) {

			mPaint.setColor(Color.GRAY);
			mPaint.setStrokeWidth(1f);
			mPaint.setAntiAlias(true);

			float scale = getResources().getDisplayMetrics().density;
			// Dp values are converted to pixels with rounding. At density 2.0 the centre is
			// (int)10.5 = 10 px and the radius is (int)4.5 = 4 px.
			int centre = (int) (5 * scale + 0.5f);
			int radius = (int) (2 * scale + 0.5f);

			canvas.drawCircle(centre, centre, radius, mPaint);

		}
	}

}
