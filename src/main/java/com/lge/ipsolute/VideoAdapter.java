/*
 * Renders each VideoItem as a list row with an event label, a time range with its length, and a
 * type icon. getView reuses a recycled row when one is passed in, taking its child views from a
 * ViewHolder stored in the row's tag; otherwise it inflates the layout given to the constructor.
 * The label comes from TypeHelper, with three names swapped for localized strings. All times are
 * formatted as HH:mm:ss through DateUtil.
 */
package com.lge.ipsolute;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class VideoAdapter extends ArrayAdapter<VideoItem>{
	
	/**
	 * Points at the holder of the row bound by the latest getView call. Each call overwrites it,
	 * so it carries nothing from one row to the next.
	 */
	private ViewHolder vh;
	private Context mContext;
	private int mResId;
	private static final String TIME_FORMAT = "HH:mm:ss";

	

	public VideoAdapter(Context context, int textViewResourceId, ArrayList<VideoItem> objects) {
		super(context, textViewResourceId, objects);
		
		mContext = context;
		mResId = textViewResourceId;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		VideoItem item = this.getItem(position);
		if (convertView == null) {
			
			vh = new ViewHolder();
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			// Inflated with no parent view, so the ListView attaches the row itself when getView
			// returns it.
			convertView = layoutInflater.inflate(mResId, null);
			
			vh.eventTitle = (TextView) convertView.findViewById(R.id.eventTitle);
			vh.playTime = (TextView) convertView.findViewById(R.id.playTime);
			vh.icon = (ImageView) convertView.findViewById(R.id.icon);
			// Keeping the holder in the tag lets a recycled row skip the findViewById lookups.
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		String eventTypeName = TypeHelper.getTypeName(item.getVideoType());
		
		// Only Continuous, Sensor and Motion are replaced, and the match ignores case. Any other
		// name is shown exactly as TypeHelper returns it.
		if (eventTypeName.equalsIgnoreCase("Continuous")) 
			eventTypeName = mContext.getString(R.string.search_eventtype_continuous);
		else if (eventTypeName.equalsIgnoreCase("Sensor")) 
			eventTypeName = mContext.getString(R.string.search_eventtype_sensor);
		else if (eventTypeName.equalsIgnoreCase("Motion")) 
			eventTypeName = mContext.getString(R.string.search_eventtype_motion);
		
		vh.eventTitle.setText(eventTypeName);

		// play time
		GregorianCalendar startTime = item.getStartTime();
		String startTimeString = DateUtil.getFormattedDate(startTime.getTime(), TIME_FORMAT);
		
		// Cloned so that shifting the end time does not move the item's own start time.
		GregorianCalendar endTime = (GregorianCalendar) startTime.clone();		
		endTime.add(Calendar.MINUTE, item.getPlayMinute());		
		// The end is the start plus the play length minus one second, so a 10-minute item starting
		// at 09:00:00 ends at 09:09:59.
		endTime.add(Calendar.SECOND, -1);
		String endTimeString = DateUtil.getFormattedDate(endTime.getTime(), TIME_FORMAT);		
		
		
		
		// subtract the start time to get the duration
		endTime.add(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY) * -1);
		endTime.add(Calendar.MINUTE, startTime.get(Calendar.MINUTE) * -1);
		endTime.add(Calendar.SECOND, startTime.get(Calendar.SECOND) * -1);
		
		// After the subtraction, the clock fields hold the elapsed time: 09:09:59 minus 09:00:00
		// reads 00:09:59, which is what HH:mm:ss prints.
		String durationString = DateUtil.getFormattedDate(endTime.getTime(), TIME_FORMAT);
		
		// Builds the row text as start ~ end (duration), for example 09:00:00 ~ 09:09:59
		// (00:09:59).
		StringBuffer timeText = new StringBuffer();
		timeText.append(startTimeString);
		timeText.append(" ~ ");
		timeText.append(endTimeString);
		timeText.append(" (");
		timeText.append(durationString);
		timeText.append(")");
		
			
		vh.playTime.setText(timeText.toString());
		
		// icon
		if(item.getVideoType() == CalendarRecordDataDrawing.VIDEO_TYPE_CONTINUOUS)
		{
			vh.icon.setImageResource(R.drawable.list_icon_continuous);
		}
		
		if(item.getVideoType() == CalendarRecordDataDrawing.VIDEO_TYPE_ALARM)
		{
			vh.icon.setImageResource(R.drawable.list_icon_alarm);
		}
		
		if(item.getVideoType() == CalendarRecordDataDrawing.VIDEO_TYPE_CONTINUOUS_ALARM)
		{
			vh.icon.setImageResource(R.drawable.list_icon_alarm);
		}
		
		if(item.getVideoType() == CalendarRecordDataDrawing.VIDEO_TYPE_MOTION)
		{
			vh.icon.setImageResource(R.drawable.list_icon_motion);
		}
		if(item.getVideoType() == CalendarRecordDataDrawing.VIDEO_TYPE_CONTINUOUS_MOTION)
		{
			vh.icon.setImageResource(R.drawable.list_icon_motion);
		}
		if(item.getVideoType() == CalendarRecordDataDrawing.VIDEO_TYPE_MOTION_ALARM)
		{
			vh.icon.setImageResource(R.drawable.list_icon_alarm);
		}
		if(item.getVideoType() == CalendarRecordDataDrawing.VIDEO_TYPE_CONTINUOUS_MOTION_ALARM)
		{
			vh.icon.setImageResource(R.drawable.list_icon_alarm);
		}
		
		
		return convertView;
	}
	
	/**
	 * Caches the three child views of one row.
	 */
	class ViewHolder {
		TextView eventTitle;
		TextView playTime;
		ImageView icon;
	}

}
