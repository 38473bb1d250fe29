package com.lge.ipsolute;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Month grid of CalendarView_ver2: the weeks from Sunday that hold the month, with the trailing days
 * of the previous month and the leading days of the next one. Days in the recorded list carry a dot.
 */
public class CalendarAdapter_ver2 extends BaseAdapter {
	// one "yyyy-MM-dd" string per grid position
	public static List<String> dayString = new ArrayList<String>();

	private Context mContext;
	private GregorianCalendar month;	// the caller's month, read again on each refresh
	private ArrayList<String> items = new ArrayList<String>();	// recorded days, "yyyy-MM-dd"
	private View previousView;
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	public CalendarAdapter_ver2(Context c, GregorianCalendar monthCalendar) {
		mContext = c;
		month = monthCalendar;
		refreshDays();
	}

	public void setItems(ArrayList<String> items) {
		this.items = items;
	}

	public int getRecordedCnt() {
		return items.size();
	}

	public String getRecorded(int index) {
		return items.get(index);
	}

	public int getCount() {
		return dayString.size();
	}

	public Object getItem(int position) {
		return dayString.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.calendar_item, parent, false);
		}
		TextView dayView = (TextView) convertView.findViewById(R.id.date);
		String date = dayString.get(position);
		int day = Integer.parseInt(date.substring(8));
		dayView.setText(String.valueOf(day));

		// days of the neighbouring months are greyed out
		boolean otherMonth = ((day > 10) && (position < 8)) || ((day < 7) && (position > 28));
		dayView.setTextColor(otherMonth ? Color.GRAY : Color.WHITE);

		CalendarDotDrawing dot = (CalendarDotDrawing) convertView.findViewById(R.id.date_icon);
		dot.RecordedDayFlag = !otherMonth && items.contains(date);
		dot.invalidate();
		return convertView;
	}

	public View setSelected(View view) {
		if (previousView != null) {
			previousView.setBackgroundColor(Color.TRANSPARENT);
		}
		view.setBackgroundColor(Color.DKGRAY);
		previousView = view;
		return view;
	}

	public void refreshDays() {
		items.clear();
		dayString.clear();
		GregorianCalendar day = (GregorianCalendar) month.clone();
		day.set(Calendar.DAY_OF_MONTH, 1);
		int lead = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int cells = (lead + day.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7 * 7;	// 28, 35 or 42
		day.add(Calendar.DATE, -lead);
		for (int n = 0; n < cells; n++) {
			dayString.add(df.format(day.getTime()));
			day.add(Calendar.DATE, 1);
		}
	}
}
