/*
 * Lists one camera's recordings for one day and lets the user pick a start time inside a chosen
 * recording to open playback. onCreate reads the date, camera, search type and DeviceInfo from the
 * launching Intent, shows a progress dialog and runs getData on a new thread. getData queries the
 * OnVifClient, keeps only the items that match the search type, and posts to handler. On the main
 * thread, handler sets the title and either fills the list or finishes when it is empty. Tapping a
 * row opens a TimePickerView, and Apply checks the picked time against that recording and starts
 * Playback with the row's position in the static list.
 */
package com.lge.ipsolute;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;

public class VideoList extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private ListView lvVideoList = null;
	private VideoAdapter mVideoAdapter = null;
	private ArrayList<VideoItem> videoListArrayTemp = null;
	private DeviceInfo m_deviceInfo;
	private int videoIndex;
	/**
	 * Chooses which types getData keeps. It defaults to all and is replaced by the searchType
	 * extra when one is present.
	 */
	private int searchType = CalendarRecordDataDrawing.VIDEO_TYPE_ALL;
	/**
	 * m-prefixed date parts hold the day to search and s-prefixed ones hold today's date, which is
	 * the fallback. Months are 1-based here, so onCreate adds 1 and handler subtracts 1 when
	 * building a Calendar.
	 */
	private int mYear;
	private int sYear;
	private int mMonth;
	private int sMonth;
	private int mDay;
	private int sDay;
	/**
	 * mHour is still 0 when getData queries, because only onItemClick sets it, to the tapped
	 * item's start hour.
	 */
	private int mHour;
	private int mMinute;
	private int cam;
	/**
	 * Static, so it outlives this instance. The worker thread writes it in getData, and the main
	 * thread reads it in handler, in onItemClick and through getVideoList.
	 */
	private static ArrayList<VideoItem> videoListArray;
	private TimePickerView mTimePickerDlg;
	private GregorianCalendar m_startTime, m_endTime;
	
	Calendar day = null;
	private ProgressDialog progressDialog;
	private String cameraName = null;
	private String resultDateStr = null;
	private TextView m_tvEventTitle = null;
	/**
	 * Set by the Cancel button of BoundTimePickerDialog so that mTimeSetListener skips its next
	 * call.
	 */
	private boolean timeSetFlag = false;
	
	private OnVifClientInf onVifClient = null;
	
	static final int TIME_DIALOG_ID = 0;
	/**
	 * Counts Playback launches since the last onResume. Both apply paths launch only while it is
	 * 0, so repeated taps open a single screen.
	 */
	private int cnt = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
				
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.video_list);
		
		lvVideoList = (ListView) findViewById(R.id.videoList);	
		
		videoListArrayTemp = new ArrayList<VideoItem>();
		

		// Calender 데이터 얻는다.
		day = Calendar.getInstance();
		sYear = day.get(Calendar.YEAR);
		sMonth = day.get(Calendar.MONTH) + 1;
		sDay = day.get(Calendar.DAY_OF_MONTH);
		
		
		Intent intent = getIntent();
		// Each date part falls back to today when the Intent lacks it.
		mYear = getIntent().getIntExtra("mYear", sYear);
		mMonth = getIntent().getIntExtra("mMonth", sMonth);
		mDay = getIntent().getIntExtra("mDay", sDay);
		m_deviceInfo = intent.getParcelableExtra("DeviceInfo");
		// The client wraps the DeviceInfo from the Intent. getData queries it and onPause closes
		// it.
		onVifClient  = new OnVifClient(m_deviceInfo);
		
		searchType = getIntent().getIntExtra("searchType", CalendarRecordDataDrawing.VIDEO_TYPE_ALL);
		
		// Camera 1 is used when there is no cameraNumber extra.
		cam = getIntent().getIntExtra("cameraNumber", 1);
		cameraName = getIntent().getStringExtra("CameraName");
		
		
        // Indeterminate and not cancelable, so it stays up until handler dismisses it.
        progressDialog = ProgressDialog.show(VideoList.this, 
        		getString(R.string.search_progress_title), 
        		getString(R.string.search_progress_msg), true, false);
		
        // The query runs off the main thread, and its result reaches the UI only through handler.
        Thread thread = new Thread(){

			public void run() {
				getData();
			}
		};
        thread.start();
        
		super.onCreate(savedInstanceState);
	}
    	
    /**
     * Runs on the worker thread and treats a null result as an empty list. It drops type NONE and
     * keeps everything else when searching all. For CONTINUOUS it keeps only pure continuous; for
     * MOTION, motion and continuous-with-motion; for ALARM, every type that includes alarm; for
     * any other search type, nothing. For example, with searchType MOTION a CONTINUOUS_MOTION item
     * is kept and a MOTION_ALARM one is dropped.
     */
    public void getData(){
  		Log.d("VideoList::getData()", "time=("+mYear + "-" + mMonth + "-" + mDay + " " + mHour + ":" + "00)");
  		
  		// This is the lock that the close requested in onPause waits on.
  		synchronized(onVifClient){
  			videoListArray = onVifClient.getVideoList(m_deviceInfo, mYear, mMonth, mDay, mHour, cam);
  		}
  		if (videoListArray == null) videoListArray = new ArrayList<VideoItem>();
  		
		// filter by search type
		videoListArrayTemp = new ArrayList<VideoItem>();

		Iterator<VideoItem> iter = videoListArray.iterator();
		while (iter.hasNext()) {
			VideoItem item = iter.next();
			boolean addFlag = false;
			
			// 타입이 0이면 데이터를 쌓지 않는다.
			if (item.getVideoType() == CalendarRecordDataDrawing.VIDEO_TYPE_NONE)
				addFlag = false;
			// 전체가 아닌데 서치타입과 비디오타입이 다르다면 데이터를 쌓지 않는다.
			else if (searchType != CalendarRecordDataDrawing.VIDEO_TYPE_ALL) {
				if (searchType == CalendarRecordDataDrawing.VIDEO_TYPE_CONTINUOUS){
					if(item.getVideoType() == CalendarRecordDataDrawing.VIDEO_TYPE_CONTINUOUS){
						addFlag = true;
					}
					else
						addFlag = false;
				}
					
				else if (searchType == CalendarRecordDataDrawing.VIDEO_TYPE_MOTION){
					if(item.getVideoType() == CalendarRecordDataDrawing.VIDEO_TYPE_MOTION
						|| item.getVideoType() == CalendarRecordDataDrawing.VIDEO_TYPE_CONTINUOUS_MOTION)
						addFlag = true;
					else
						addFlag = false;
				}
				else if (searchType == CalendarRecordDataDrawing.VIDEO_TYPE_ALARM){
					if(item.getVideoType() == CalendarRecordDataDrawing.VIDEO_TYPE_ALARM
							|| item.getVideoType() == CalendarRecordDataDrawing.VIDEO_TYPE_CONTINUOUS_ALARM
							|| item.getVideoType() == CalendarRecordDataDrawing.VIDEO_TYPE_MOTION_ALARM
							|| item.getVideoType() == CalendarRecordDataDrawing.VIDEO_TYPE_CONTINUOUS_MOTION_ALARM)
						addFlag = true;
					else
						addFlag = false;
				}
				else{
					addFlag = false;
				}
			} else
				addFlag = true;

			if (addFlag)
				videoListArrayTemp.add(item);
			
		}
		
		videoListArray = videoListArrayTemp;
		
		// handler ignores the message's contents, so any what value would do.
		handler.sendEmptyMessage(0);
   }
    
	/**
	 * Created during construction on the main thread with the no-argument Handler constructor, so
	 * it is bound to the main looper and handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
      Calendar searchDate = Calendar.getInstance();
			progressDialog.dismiss();
			
      // mMonth is 1-based and Calendar months are 0-based, so March is mMonth 3 and Calendar month
      // 2.
      searchDate.set(mYear, mMonth - 1, mDay);
      resultDateStr = DateUtil.getFormattedDate(searchDate.getTime(),
												getString(R.string.date_short_format));
			VideoList.this.setTitle(getString(R.string.title_videolist) + 
                              " (" + resultDateStr + ") ");

			
			// With no items it shows a toast and finishes. The code below still sets the adapter
			// on the empty list before the activity closes.
			if(videoListArray.size() == 0){
				Toast.makeText(VideoList.this, getString(R.string.video_list_nodata),Toast.LENGTH_LONG).show();
				finish();
			}
			
			mVideoAdapter = new VideoAdapter(VideoList.this, R.layout.video_item, videoListArray);
			lvVideoList.setAdapter(mVideoAdapter);
		    lvVideoList.setOnItemClickListener(VideoList.this);
		}
	};

	@Override
	public void onClick(View v) {
		switch(v.getId()){

		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The tapped row's label is kept so it can be sent to Playback as EventName.
		m_tvEventTitle = (TextView)v.findViewById(R.id.eventTitle);
		videoIndex = position;
		
		// The position indexes the static list, which is the same list the adapter displays.
		VideoItem videoListItem = videoListArray.get(videoIndex);
		m_startTime = videoListItem.getStartTime();
		m_endTime = (GregorianCalendar)m_startTime.clone();
		// Gives the same inclusive range as the row text: a start of 09:00:00 with 10 minutes ends
		// at 09:09:59.
		m_endTime.add(Calendar.MINUTE, videoListItem.getPlayMinute());
		m_endTime.add(Calendar.SECOND, -1);
		
		// The picker opens at the recording's start, as DateUtil reads it from the calendar.
		mHour = DateUtil.getDefaultHour(m_startTime);
		mMinute = DateUtil.getDefaultMinute(m_startTime);
		mTimePickerDlg = new TimePickerView(this, mHour, mMinute, timepickercancellistener, timepickerapplylistener);
		mTimePickerDlg.show();
	}
	
	/**
	 * Returns null until some getData call in this process has stored a list.
	 */
	public static ArrayList<VideoItem> getVideoList(){
		return videoListArray;
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// The client's lock is waited for on a thread of its own, so a running getVideoList does
		// not hold up the main thread; the client is closed once that query has returned.
		OnVifClient.forceCloseInBackground(onVifClient);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Allows one new Playback launch each time this screen comes back to the front.
		cnt = 0;
	}	
	
	private View.OnClickListener timepickercancellistener = new View.OnClickListener() {
	        public void onClick(View v) {
	        	mTimePickerDlg.dismiss();
    		            }
	 };
	 
	/**
	 * Accepts the picked time if it lies between the item's start and end. Because && binds
	 * tighter than ||, fromFlag holds when the hour is later than the start hour, or the hour is
	 * at least the start hour and the minute at least the start minute; toFlag mirrors this
	 * against the end. With start 09:00 and end 09:09, 09:05 passes both checks, while 09:10 fails
	 * toFlag.
	 */
	private View.OnClickListener timepickerapplylistener = new View.OnClickListener() {
		 public void onClick(View v) {
			 
			 int hour = mTimePickerDlg.getHour();
			 int minute = mTimePickerDlg.getMinute();
			 boolean fromFlag = (hour >= DateUtil.getDefaultHour(m_startTime)) && 
					 				(minute >= DateUtil.getDefaultMinute(m_startTime)) || (hour > DateUtil.getDefaultHour(m_startTime));
			 boolean toFlag = (hour <= DateUtil.getDefaultHour(m_endTime)) && 
								(minute <= DateUtil.getDefaultMinute(m_endTime)) || (hour < DateUtil.getDefaultHour(m_endTime));
			 
			 if(fromFlag && toFlag)
			 {
				// The picker is dismissed only on this launch path, so an out-of-range time leaves
				// it open for another try.
				if(cnt == 0){
					cnt = cnt + 1;
					Intent intent = new Intent(VideoList.this, Playback.class);
					intent.putExtra("DeviceInfo", m_deviceInfo);
					intent.putExtra("VideoIndex", videoIndex);
					intent.putExtra("CameraName", cameraName);
					intent.putExtra("EventName", m_tvEventTitle.getText());
					intent.putExtra("TargetDate", resultDateStr);
					// StartHour is the 24-hour value produced by TimePickerView.getHour.
					intent.putExtra("StartHour", hour);
					intent.putExtra("StartMin", minute);
					startActivity(intent);
					mTimePickerDlg.dismiss();
				}
			 }
			else
		   {
		     showToast_InvalidTime();
		   }
    		            }
	 };
 
   private void showToast_InvalidTime(){
 	  Toast.makeText(VideoList.this,
  		getResources().getString(R.string.vidoe_list_invaildtime)
  		, Toast.LENGTH_LONG).show();    	  
   }

   /**
    * Applies the same range check and single-launch rule as the apply listener, but first consumes
    * timeSetFlag: after a Cancel press, the next call only clears the flag and returns.
    */
   private TimePickerDialog.OnTimeSetListener mTimeSetListener =
       new TimePickerDialog.OnTimeSetListener() {
          public void onTimeSet(TimePicker view, int hour, int minute) {
        	   	
        		if(timeSetFlag)
				  timeSetFlag = false;
        		else{
	    			boolean fromFlag = (hour >= DateUtil.getDefaultHour(m_startTime)) && 
	     				(minute >= DateUtil.getDefaultMinute(m_startTime)) || (hour > DateUtil.getDefaultHour(m_startTime));
				
				boolean toFlag = (hour <= DateUtil.getDefaultHour(m_endTime)) && 
					(minute <= DateUtil.getDefaultMinute(m_endTime)) || (hour < DateUtil.getDefaultHour(m_endTime));
				
				if(fromFlag && toFlag)
				{
					if(cnt == 0){
						cnt = cnt + 1;
						Intent intent = new Intent(VideoList.this, Playback.class);
						intent.putExtra("DeviceInfo", m_deviceInfo);
						intent.putExtra("VideoIndex", videoIndex);
						intent.putExtra("CameraName", cameraName);
						intent.putExtra("EventName", m_tvEventTitle.getText());
						intent.putExtra("TargetDate", resultDateStr);
						intent.putExtra("StartHour", hour);
						intent.putExtra("StartMin", minute);
						startActivity(intent);
					}
				}
				else{
						showToast_InvalidTime();
				}
        		}
            }
    };
    
    /**
     * A TimePickerDialog in the dark Holo theme that cannot be closed by touching outside it or by
     * Back. Its Cancel button sets timeSetFlag so that mTimeSetListener ignores the callback that
     * follows.
     */
    public class BoundTimePickerDialog extends TimePickerDialog implements TimePicker.OnTimeChangedListener
    {
    	int settedHourOfDay;
    	int settedMinute;
    	
    	public BoundTimePickerDialog(Context context, TimePickerDialog.OnTimeSetListener callBack, 
    			int hourOfDay, int minute, boolean is24HourView)
    	{
    		super(context, THEME_HOLO_DARK, callBack, hourOfDay, minute, is24HourView);

    		setCanceledOnTouchOutside(false);
    		setCancelable(false);
    		setTitle(VideoList.this.getResources().getString(R.string.videolist_timepicker_title));
    		setButton(Dialog.BUTTON_NEGATIVE, VideoList.this.getResources().getString(R.string.editdevice_cancel), new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int button) {
    				if(button == Dialog.BUTTON_NEGATIVE)
    					timeSetFlag = true;
		    	}
		    });

    	}

		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

		}
    }

    /**
     * The managed-dialog mechanism builds this once for TIME_DIALOG_ID, starting at mHour:mMinute,
     * and onPrepareDialog resets it to those values each time it is shown again.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case TIME_DIALOG_ID:
            // false selects the 12-hour view.
            return new BoundTimePickerDialog(this, mTimeSetListener, mHour, mMinute, false);
        }
        return null;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case TIME_DIALOG_ID:
            ((TimePickerDialog)dialog).updateTime(mHour, mMinute);
            break;
        }
    }
}
