/*
 * Turns a recording timetable string into per-slot recording types and paints them as a strip of
 * vertical colored lines. cutting_timetable fills one row of the static draw_flag table with 144
 * codes (24 hours × 6 ten-minute slots) for a 1-based channel. onDraw then paints
 * MaxEventLineNumber lines from the row getview_ChannelNumber - 1. Because draw_flag and
 * MaxEventLineNumber are static, every instance shares the parsed data.
 */
package com.lge.ipsolute;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CalendarRecordDataDrawing extends View {
	private Paint mPaint;
	private final int COLOR_WIDTH = 200;
	
	public static final int VIDEO_TYPE_NONE = 0;
	public static final int VIDEO_TYPE_CONTINUOUS = 2;
	public static final int VIDEO_TYPE_ALARM = 4;
	public static final int VIDEO_TYPE_CONTINUOUS_ALARM = 6;
	public static final int VIDEO_TYPE_MOTION = 8;
	public static final int VIDEO_TYPE_CONTINUOUS_MOTION = 10;
	public static final int VIDEO_TYPE_MOTION_ALARM = 12;
	public static final int VIDEO_TYPE_CONTINUOUS_MOTION_ALARM = 14;
	public static final int VIDEO_TYPE_ALL = 99;

	static int MaxEventLineNumber;

	Canvas c = null;
	

	public CalendarRecordDataDrawing(Context context) {
		super(context);
		init();
		
	}

	public CalendarRecordDataDrawing(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	
	}

	public CalendarRecordDataDrawing(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	
	}

	/**
	 * Holds 65 channel rows of 150 slots each; one parse fills 144 of them.
	 */
	static int[][] draw_flag = new int[65][150];

	int getview_ChannelNumber;

	public void getview_test() {

			init();
		
	}

	public void cutting_timetable(int channelNumber, String searchDate, String timeTable) {
		

		int hour = 0;
		int min = 0;
		int min_min = 0;

		// Characters 4 to 9 of the timetable hold the date. Slots are parsed only when they equal
		// searchDate exactly.
		String record_time = timeTable.substring(4, 10);
		int save_index;

		// Channels are 1-based, so channel 1 maps to row 0.
		save_index = channelNumber - 1;
		if (record_time.equals(searchDate)) {

			MaxEventLineNumber = 0; // max value를 0으로 초기화 해준다.

			// Each hour block has 60 data characters followed by 7 skipped ones, so hour h starts
			// at 28 + 67h. For example, hour 1 reads characters 95 to 154.
			int hourStart = 28;
			int slotStart = 0;

			for (hour = 0; hour < 24; hour++) {
				String hourData = timeTable.substring(hourStart, hourStart + 60); // 레코딩
																		// 데이터를
																		// 읽은다음에
																		// 읽어야 할
																		// 위치 설정해줌.
				hourStart = hourStart + 67; // 다음 시간을 읽기위해 인덱스를 옮김.
				slotStart = 0;
				min_min = 0;
				for (min = 0; min < 6; min++) // 컬러 해석하는 과정 10분 단위로 짤라서 읽음.
				{
					// 8 motion / 4 alarm / 6 conti + alarm / a conti + motion /
					// c motion + alarm / e conti + motion + alarm / 2 conti /
					// 0 none / 99 all
					String slotData = hourData.substring(slotStart, min_min + 10);

					// Precedence is motion ('8' or 'a') first, then alarm-bearing codes ('4', '6',
					// 'c', 'e' or "99"), then '2' as continuous, else none. So "0000c00000"
					// becomes ALARM, and "2222222228" becomes MOTION.
					if (!((slotData.indexOf("8") > -1)
							|| (slotData.indexOf("a") > -1))) {

						if (!((slotData.indexOf("4") > -1)
								|| (slotData.indexOf("6") > -1)
								|| (slotData.indexOf("c") > -1)
								|| (slotData.indexOf("e") > -1) || (slotData
								.indexOf("99") > -1))) {

							if (slotData.indexOf("2") > -1) {
								draw_flag[save_index][MaxEventLineNumber++] = VIDEO_TYPE_CONTINUOUS;
							} else {
								draw_flag[save_index][MaxEventLineNumber++] = VIDEO_TYPE_NONE;
							}

						} else {
							draw_flag[save_index][MaxEventLineNumber++] = VIDEO_TYPE_ALARM;
						}

					} else {
						draw_flag[save_index][MaxEventLineNumber++] = VIDEO_TYPE_MOTION;
					}
					// slotStart and min_min advance together, so each substring is a 10-character
					// window covering 0-9, 10-19, up to 50-59.
					slotStart = 0;
					slotStart = slotStart + min_min + 10;
					min_min = min_min + 10;
				}
			}

		}

		// Runs on every call, even when the date does not match, and replaces the Paint.
		init();

	}

	public void init() {
		mPaint = new Paint();
	}

	@Override
	public void onDraw(Canvas canvas) {

		// MaxEventLineNumber reflects the most recent matching parse, whichever channel it was
		// for.
		for (int i = 0; i < MaxEventLineNumber; i++) {

			float scale = getResources().getDisplayMetrics().density;
			// Each slot is one dp to the right of the previous one. At density 1.5, slot 10 is
			// drawn at (int)15.5 = 15 px.
			int p = (int) ((i) * scale + 0.5f);

			if (draw_flag[getview_ChannelNumber - 1][i] == VIDEO_TYPE_CONTINUOUS) {
				mPaint.setColor(Color.rgb(0xff, 0xad, 0x00));
				mPaint.setStrokeWidth(1f);
				mPaint.setAntiAlias(true);
				// Each slot is drawn as a 1 px line from y = 0 to COLOR_WIDTH (200 px).
				canvas.drawLine(p, 0, p, COLOR_WIDTH, mPaint);
			} else if (draw_flag[getview_ChannelNumber - 1][i] == VIDEO_TYPE_MOTION) {
				mPaint.setColor(Color.GREEN);
				mPaint.setStrokeWidth(1f);
				mPaint.setAntiAlias(true);
				canvas.drawLine(p, 0, p, COLOR_WIDTH, mPaint);
			} else if (draw_flag[getview_ChannelNumber - 1][i] == VIDEO_TYPE_ALARM) {
				mPaint.setColor(Color.RED);
				mPaint.setStrokeWidth(1f);
				mPaint.setAntiAlias(true);
				canvas.drawLine(p, 0, p, COLOR_WIDTH, mPaint);
			} else if (draw_flag[getview_ChannelNumber - 1][i] == VIDEO_TYPE_NONE) {
				mPaint.setColor(Color.GRAY);
				mPaint.setStrokeWidth(1f);
				mPaint.setAntiAlias(true);
				canvas.drawLine(p, 0, p, COLOR_WIDTH, mPaint);
			}

		}
	}

}
