/*
 * Plays back one recorded video chosen from a device's video list and shows the recording's
 * wall-clock time as it plays. onResume shows a progress dialog and starts GetPlayTimeThread,
 * which asks the device for the recorded start and end of the current item, parses them into
 * m_playStartTime/m_playEndTime and the display base m_hh/m_min/m_ss/m_totalSeconds, then posts
 * GETPLAYTIME_OK with a resolved host or GETPLAYTIME_ERROR to m_Handler. On OK the handler calls
 * play1ch, which builds an RTSP URL and starts a QuasanoView whose status and elapsed-time
 * messages come back to the same handler. Prev/Next and an accepted go-to time release the player
 * and run the query again, and onPause releases everything and finishes the activity.
 */
package com.lge.ipsolute;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.quasano.player.QuasanoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.TimeZone;

/**
 * Serves as the touch listener for every control, the bars and the player view, so one onTouch
 * dispatches all user input by view id.
 */
public class Playback extends Activity implements View.OnTouchListener {
	private RelativeLayout m_rlPlayback;
	private QuasanoView m_mvPlayback;
	/**
	 * Read from the "DeviceInfo" extra; its Id, Password, Host, Rtsp port and Model feed the
	 * playback URL and the model checks.
	 */
	private DeviceInfo m_deviceInfo;
	/**
	 * Index into m_videoListArray of the item now playing; Prev/Next keep it within 0 to size-1.
	 */
	private int m_videoIndex;

	/**
	 * Message codes for m_Handler. THREAD_TIMER is handled exactly like
	 * QuasanoView.PLAY_ELAPSEDTIME, and the two GETPLAYTIME codes are posted by GetPlayTimeThread.
	 */
	private final int THREAD_TIMER = 1;
	private final int GETPLAYTIME_OK = 100;
	private final int GETPLAYTIME_ERROR = 109;
	
	/**
	 * Compared with Build.VERSION.SDK_INT; saveSnapShot uses SDK_KITKAT to choose how a new image
	 * is added to the media store.
	 */
	private final int SDK_KITKAT = 19;		//Android 4.4
	private final int SDK_NOUGAT = 24;		//Android 7.0

	/* Progress bar */
	private ProgressBar m_progress;
	/**
	 * Modal, non-cancelable dialog shown while the play-time query runs; Prev and Next ignore
	 * touches while it is showing so a second query is not started.
	 */
	private ProgressDialog m_progressDialog;
	
	/* Video Loss */
	private ImageView m_ivVideoLoss;

	/* Top Bar */
	private RelativeLayout m_rlTopBar;
	private TextView m_tvTitle;

	/* Bottom Bar */
	private RelativeLayout m_rlBottomBar;
	private ImageButton m_ibPlay;
	private ImageButton m_ibPrev;
	private ImageButton m_ibNext;
	private TextView m_tvPlayTime;
	private ImageButton m_ibSnapshot;
	private ImageButton m_ibGotoTime;

	/**
	 * Wall-clock start of the shown range, used by the handler as the base of the time display;
	 * set by GetPlayTimeThread and reset to zero by moveToOtherVideo.
	 */
	private int m_hh = 0;
	private int m_min = 0;
	private int m_ss = 0;
	/**
	 * Length of the recorded range in seconds. The handler treats an elapsed value above it as an
	 * absolute timestamp rather than an offset, and the query code stores 1 in place of zero.
	 */
	private int m_totalSeconds;

	private ArrayList<VideoItem> m_videoListArray = null;
	/**
	 * Range strings of the form yyyy-MM-ddTHH:mm:ss written by GetPlayTimeThread; play1ch passes
	 * them to the player and the URL, and returns early while the start is null.
	 */
	private String m_playStartTime = null;
	private String m_playEndTime = null;

	/**
	 * Go-to time. While m_isGotoTime is true the query starts at this hour and minute of the
	 * item's day; otherwise GetPlayTimeThread overwrites it with the item's own start.
	 */
	private int m_startHour;
	private int m_startMin;
	/**
	 * Starts true, so the first query uses the StartHour/StartMin extras; moveToOtherVideo clears
	 * it and an accepted go-to time sets it again.
	 */
	private boolean m_isGotoTime = true;
	private String cameraName = null;
	private String eventName = null;
	private String targetDate = null;
	/**
	 * Set by the picker dialog's negative button so mTimeSetListener skips the next onTimeSet call
	 * once; cleared in onResume and onPrepareDialog.
	 */
	private boolean timeSetFlag = false;

	static final int TIME_DIALOG_ID = 0;
	/**
	 * Besides issuing the query, this object is the lock shared by GetPlayTimeThread and the
	 * background close started in onPause.
	 */
	private OnVifClientInf onVifClient = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Binds the views, reads the item and device from the launching intent, and seeds
		// m_totalSeconds before any query has run.
		super.onCreate(savedInstanceState);

		// Window features have to be requested before setContentView, which the platform requires.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.playback);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		m_rlPlayback = (RelativeLayout) findViewById(R.id.Playback_Layout);
		// Each view gets the same listener; onTouch tells them apart by id.
		m_rlPlayback.setOnTouchListener(this);

		m_progress = (ProgressBar) findViewById(R.id.pb_progress_bar);

		/* Video Loss */
		m_ivVideoLoss = (ImageView) findViewById(R.id.PB_VideoLoss_ImageView);
		m_ivVideoLoss.setOnTouchListener(this);

		/* Top Bar */
		m_rlTopBar = (RelativeLayout) findViewById(R.id.PB_Live_Top_Layout);
		m_tvTitle = (TextView) findViewById(R.id.PB_Title_TextView);
		m_rlTopBar.setOnTouchListener(this);
		m_tvTitle.setOnTouchListener(this);

		/* Bottom Bar */
		m_rlBottomBar = (RelativeLayout) findViewById(R.id.PB_Bottom_Layout);
		m_ibPlay = (ImageButton) findViewById(R.id.PB_Play_Button);
		m_ibPrev = (ImageButton) findViewById(R.id.PB_Prev_Button);
		m_ibNext = (ImageButton) findViewById(R.id.PB_Next_Button);
		m_ibPlay.setOnTouchListener(this);
		m_ibPrev.setOnTouchListener(this);
		m_ibNext.setOnTouchListener(this);

		m_tvPlayTime = (TextView) findViewById(R.id.PB_PlayTime_TextView);
		m_tvPlayTime.setOnTouchListener(this);

		m_ibSnapshot = (ImageButton) findViewById(R.id.PB_Snapshot_Button);
		m_ibGotoTime = (ImageButton) findViewById(R.id.PB_GotoTime_Button);
		m_ibSnapshot.setOnTouchListener(this);
		m_ibGotoTime.setOnTouchListener(this);

		m_mvPlayback = null;

		Intent intent = getIntent();
		m_deviceInfo = intent.getParcelableExtra("DeviceInfo");
		// One client per activity; onResume calls init on it before every query.
		onVifClient = new OnVifClient(m_deviceInfo);
		
		m_videoIndex = intent.getIntExtra("VideoIndex", 0);

		cameraName = intent.getStringExtra("CameraName");
		eventName  = intent.getStringExtra("EventName");
		targetDate = intent.getStringExtra("TargetDate");

		m_startHour = intent.getIntExtra("StartHour", 0);
		m_startMin = intent.getIntExtra("StartMin", 0);

		m_tvTitle.setText(cameraName + " (" + eventName +") " + targetDate);

		// With a non-empty list the item's play minutes seed the length, so 5 minutes gives 300
		// seconds until GetPlayTimeThread stores the parsed value; an empty list gives 1.
		m_videoListArray = VideoList.getVideoList();
		if(m_videoListArray.size() > 0)
		{
			m_totalSeconds = m_videoListArray.get(m_videoIndex).getPlayMinute() * 60;
		}
		else
		{
			m_totalSeconds = 1;
		}
	}
	
	@Override
	protected void onResume() {
		// Runs on each resume and also when a picker accepts a time and calls it directly: it
		// shows the spinner and the dialog, re-inits the client, clears timeSetFlag and starts a
		// fresh query.
		super.onResume();

		setProgressBarVisibility(true);
		m_progress.setVisibility(View.VISIBLE);
		// Indeterminate and non-cancelable; it is dismissed only when one of the GETPLAYTIME
		// messages arrives.
		m_progressDialog = ProgressDialog.show(Playback.this, getString(R.string.search_progress_title), getString(R.string.search_progress_msg), true, false);
		onVifClient.init();

		timeSetFlag = false;
		
		// get search Result time.
		new GetPlayTimeThread(m_Handler).start();
	}

	/**
	 * Built on the thread that constructs the activity, the main thread, so every case below may
	 * touch views. Player status codes and the query thread's results both arrive here.
	 */
	Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case THREAD_TIMER:
			// arg1 holds elapsed seconds. A value above m_totalSeconds is read as an absolute
			// timestamp only for models whose name contains LRA3; for other models that value
			// leaves the display as it is.
			case QuasanoView.PLAY_ELAPSEDTIME:
				int seconds = msg.arg1;
				int hh, min, ss;
				if (seconds > m_totalSeconds) {
					if (m_deviceInfo.Model.indexOf("LRA3") >= 0) {
						// LRA3 models report an absolute timestamp in seconds
						Date date = new Date();
						// The 1000L makes the multiplication long; in int, a seconds value of this
						// size times 1000 would overflow.
						date.setTime(seconds * 1000L);
						// getTimezoneOffset gives the minutes to add to local time to reach UTC,
						// so adding it to the local hour and minute yields the timestamp's UTC
						// clock. For UTC+5:30 the offset is -330, offset_h -5 and offset_m -30.
						int offset = date.getTimezoneOffset();
						int offset_h = offset / 60;
						int offset_m = offset % 60;

						hh = date.getHours() + offset_h;
						if (hh < 0)
							hh = date.getHours() + 24 + offset_h;
						else if (hh >= 24)
							hh = hh - 24;

						min = date.getMinutes() + offset_m;
						// Borrows an hour when the minute goes negative. Local 10:15 at UTC+5:30
						// gives hh 5 and min -15, which becomes 04:45.
						if (min < 0) {
							min = date.getMinutes() + 60 + offset_m;
							if (hh - 1 < 0)
								hh = hh + 24 - 1;
							else
								hh = hh - 1;
						}
						ss = date.getSeconds();

						Calendar endDate = Calendar.getInstance();
						endDate.set(Calendar.HOUR_OF_DAY, m_hh);
						endDate.set(Calendar.MINUTE, m_min);
						endDate.set(Calendar.SECOND, m_ss);
						endDate.add(Calendar.SECOND, m_totalSeconds);

						m_tvPlayTime.setText(String.format("%02d:%02d:%02d", hh, min, ss));
					}
				} else {
					// An offset from the start: the elapsed seconds are added to m_hh:m_min:m_ss
					// with carries.
					hh = m_hh;
					min = m_min;
					ss = m_ss;

					int remain_m = 0;
					int remain_h = 0;

					// Adds the elapsed seconds to the start time. From 10:15:00, seconds 130 gives
					// remain_m 2 and seconds 10, so the display reads 10:17:10; from 10:15:50 it
					// reads 10:18:00.
					seconds += ss;
					if (seconds >= 60) {
						remain_m = seconds / 60;
						seconds = seconds % 60;

						min += remain_m;
						if (min >= 60) {
							remain_h = min / 60;
							min = min % 60;

							// The hour wraps past midnight, so from 23:59:30 an elapsed 45 seconds
							// reads 00:00:15.
							hh += remain_h;
							if (hh >= 24)
								hh = hh % 24;
						}
					}
					Calendar currentDate = Calendar.getInstance();
					currentDate.set(Calendar.HOUR_OF_DAY, m_hh);
					currentDate.set(Calendar.MINUTE, m_min);
					currentDate.set(Calendar.SECOND, m_ss);
					currentDate.add(Calendar.SECOND, m_totalSeconds);

					m_tvPlayTime.setText(String.format("%02d:%02d:%02d", hh, min, seconds));
				}
				break;
			// Only hides the spinner; the video area and bars are left as they are.
			case QuasanoView.PLAY_LIVEOK:
				setProgressBarVisibility(false);
				m_progress.setVisibility(View.INVISIBLE);
				break;
			// The player could not open the stream: the video area is hidden, the video-loss image
			// shown, and the dialog's Close button finishes the activity.
			case QuasanoView.PLAY_OPENERROR:
				// connection closed
				setProgressBarVisibility(false);
				m_progress.setVisibility(View.INVISIBLE);
				m_ivVideoLoss.setVisibility(View.VISIBLE);

				m_rlPlayback.setVisibility(View.INVISIBLE);

				Log.d(getResources().getString(R.string.app_name),"Connection Failed: 2");
				new AlertDialog.Builder(Playback.this).setTitle(m_tvTitle.getText()).setMessage(R.string.conn_failed)
				.setPositiveButton(R.string.alertdlg_close, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setCancelable(false).show();
				break;
			// The video area appears and both bars are hidden until the user taps the screen.
			case QuasanoView.PLAY_OPENOK:
				// stream started
				setProgressBarVisibility(false);
				m_progress.setVisibility(View.INVISIBLE);
				m_rlPlayback.setVisibility(View.VISIBLE);
				viewControl(false);
				break;
			// Unlike an open error, a play error shows no dialog; the screen stays with the
			// video-loss image.
			case QuasanoView.PLAY_PLAYERROR:
				setProgressBarVisibility(false);
				m_progress.setVisibility(View.INVISIBLE);
				m_ivVideoLoss.setVisibility(View.VISIBLE);

				m_rlPlayback.setVisibility(View.INVISIBLE);
				break;
			case GETPLAYTIME_OK:	// get play time done; obj is the device's address
				// The dialog is always created before the query thread starts, so it is not null
				// here.
				m_progressDialog.dismiss();
				// onPause finishes the screen and releases its player: none is started after it.
				if (!isFinishing())
					play1ch((String) msg.obj);
				break;
			// Posted when the query fails or parsing left either range string null; the dialog's
			// Close ends the activity.
			case GETPLAYTIME_ERROR:
				if(m_progressDialog != null)
				{
					m_progressDialog.dismiss();
				}

				Log.d(getResources().getString(R.string.app_name),"Connection Failed: 2");
				new AlertDialog.Builder(Playback.this).setTitle(m_tvTitle.getText()).setMessage(R.string.conn_failed)
				.setPositiveButton(R.string.alertdlg_close, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setCancelable(false).show();
				break;
			// The play button shows the play icon while paused and the pause icon while playing;
			// it changes only when the player confirms.
			case QuasanoView.PLAY_PAUSEOK:
				m_ibPlay.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_play_selector));
				break;
			case QuasanoView.PLAY_RESUMEOK:
				m_ibPlay.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_pause_selector));
				break;
			}//switch end
		}
	};
	
	//============================================//
	//				Touch Event Part		 	  //
	//============================================//
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On ACTION_DOWN, every view except the three navigation buttons returns true, consuming
		// the gesture so that view also receives its ACTION_UP; the actions below run on
		// ACTION_UP.
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			switch(v.getId())
			{
			case R.id.PB_Prev_Button:
			case R.id.PB_Play_Button:
			case R.id.PB_Next_Button:
				break;

			default:
				return true;
			}
			break;

		case MotionEvent.ACTION_UP:
			switch(v.getId())
			{
			case R.id.PB_GotoTime_Button:
				// The picker opens at the current go-to time and reports through the cancel and
				// apply listeners below.
				mTimePickerDlg = new TimePickerView(this, m_startHour, m_startMin, timepickercancellistener, timepickerapplylistener);
				mTimePickerDlg.show(); 
				break;

			case R.id.PB_Prev_Button:
				// A query is running while the dialog shows, so the tap is dropped.
				if(m_progressDialog != null) {
					if(m_progressDialog.isShowing())
						break;
				}
				// At the first item a toast is shown and the index does not move.
				if(m_videoIndex == 0) {
					Toast.makeText(this, getResources().getString(R.string.playback_nomorevideo), Toast.LENGTH_LONG).show();					
				} else {
					m_videoIndex--;
					moveToOtherVideo();
				}
				break;

			case R.id.PB_Next_Button:
				if(m_progressDialog != null) {
					if(m_progressDialog.isShowing())
						break;
				}
				if(m_videoIndex+1 >= m_videoListArray.size()) {
					Toast.makeText(this, getResources().getString(R.string.playback_nomorevideo), Toast.LENGTH_LONG).show();
				} else {
					m_videoIndex++;
					moveToOtherVideo();
				}
				break;

			case R.id.PB_Play_Button:
				// Toggles by the player's current state; the icon changes later through
				// PLAY_PAUSEOK or PLAY_RESUMEOK.
				if(m_mvPlayback.isPlaying())
				{
					m_mvPlayback.pausePlay();
				}else{
					m_mvPlayback.resumePlay();
				}
				break;

			case R.id.PB_Snapshot_Button:
				saveSnapShot();
				break;

			default:
				// Any other view, such as the video area, title or time text, toggles both bars,
				// using the top bar's visibility as the state.
				if(m_rlTopBar.isShown()) {
					viewControl(false);
				}else {
					viewControl(true);
				}
				break;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			break;
		}

		// False for everything except the ACTION_DOWN case above, so buttons still handle their
		// own touches.
		return false;
	}

	@Override
	protected void onPause() {
		// Leaving the screen always ends playback here: the client is closed, the player released
		// and the activity finished.
		super.onPause();

		if (onVifClient != null) {
			// This takes the same lock GetPlayTimeThread holds around getRecordingTime, on a thread
			// of its own: forceClose waits there, not on the main thread, until any recording-time
			// query in progress has returned.
			OnVifClient.forceCloseInBackground(onVifClient);
		}
		
		Log.d(getResources().getString(R.string.app_name),
				"Playback::onPause() - before releaseVideoPlayer");
		// stopPlay and view removal run before finish so the stream ends even if onDestroy comes
		// later.
		releaseVideoPlayer();
		Log.d(getResources().getString(R.string.app_name),
				"Playback::onPause() - after releaseVideoPlayer");

		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Releases first; the onPause that follows then finds m_mvPlayback null and its release
		// does nothing.
		releaseVideoPlayer();
		finish();
	}
	
	//====================================================//
	//					Etc Function Part				  //
	//====================================================//
	private void viewControl(boolean isVisible)
	{
		// INVISIBLE keeps the bars' layout space, so the video area does not move when they
		// toggle.
		int visibility = isVisible ? View.VISIBLE : View.INVISIBLE;
		m_rlTopBar.setVisibility(visibility);
		m_rlBottomBar.setVisibility(visibility);
	}

	private void play1ch(String host) {
		// Called from the GETPLAYTIME_OK case with the host GetPlayTimeThread resolved; it needs
		// m_playStartTime, m_playEndTime and m_videoIndex from the same query.
		m_ivVideoLoss.setVisibility(View.GONE);
		m_rlPlayback.setVisibility(View.INVISIBLE);
		setProgressBarVisibility(true);
		m_progress.setVisibility(View.VISIBLE);

		Random rnd = new Random();
		// Without a parsed start time no player is built.
		if (m_playStartTime == null)
			return;
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		VideoItem item = m_videoListArray.get(m_videoIndex);
		int streamID = item.getCamNum();
		
		// A new view per call; it reports status and elapsed time to m_Handler, and the stream id
		// is the item's camera number.
		m_mvPlayback = new QuasanoView(this, m_Handler, 0, streamID, true);
		
		if (m_mvPlayback != null) {
			LinearLayout.LayoutParams viewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 0);
			m_mvPlayback.setLayoutParams(viewLp);
			m_mvPlayback.setOnTouchListener(this);
			// The range is given to the view before it joins the layout and before startPlay.
			m_mvPlayback.setPlaybackTime(m_playStartTime, m_playEndTime);
			m_rlPlayback.addView(m_mvPlayback);

			// RTSP URL: userid, password, host (resolved by GetPlayTimeThread), port
			// The stream number is the camera number plus one, so camera 0 plays pbstream1. The
			// password goes into the URL in plain text, so only logUrl is logged.
			String url = String.format("rtsp://%s:%s@%s:%s/pbstream%d&starttime=%s&endtime=%s?tcp", 
				m_deviceInfo.Id, 
				m_deviceInfo.Password, 
				host, 
				m_deviceInfo.Rtsp, 
				item.getCamNum()+1,
				m_playStartTime,
				m_playEndTime);

			// same URL with the password masked, for logging
			String logUrl = String.format("rtsp://%s:%s@%s:%s/pbstream%d&starttime=%s&endtime=%s?tcp", 
				m_deviceInfo.Id, 
				"****", 
				host, 
				m_deviceInfo.Rtsp, 
				item.getCamNum()+1,
				m_playStartTime,
				m_playEndTime);

			Log.d(getResources().getString(R.string.app_name),"Playback PlayMinute=" + item.getPlayMinute());
			Log.d(getResources().getString(R.string.app_name),"Playback StartTime=" + m_playStartTime);
			Log.d(getResources().getString(R.string.app_name),"Playback EndTime=" + m_playEndTime);
			Log.d(getResources().getString(R.string.app_name),"Playback URL=[" + logUrl + "]");

			// The same LRA3 check used for the time display tells startPlay which hardware path to
			// take.
			boolean oldHardware = (m_deviceInfo.Model.indexOf("LRA3") >= 0);
			DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
			m_mvPlayback.startPlay(url, dm.widthPixels, dm.heightPixels - 38, false, false, true, false, oldHardware, m_deviceInfo);
		} else {
			setProgressBarVisibility(false);
			m_progress.setVisibility(View.INVISIBLE);
			m_ivVideoLoss.setVisibility(View.VISIBLE);
		}
	}

	// Domain name -> IP Address convert function
	public String dnsToIP(String addr) {
		// check IP address/ Domain name
		boolean flagIPaddr = false;
		// An address made only of digits and dots is taken as a literal IPv4 address and returned
		// unchanged; a letter or any other character sends it to a name lookup.
		for( int i=0; i<addr.length(); i++) {
			if (addr.charAt(i) != '.') {
				if (addr.charAt(i)<'0'||addr.charAt(i)>'9') {
					flagIPaddr = true;
					break;
				}
			}
		}
		// Chk Domain name or not ?
		if (!flagIPaddr) return addr;

		// Get ip from Urls
		InetAddress[] allServer = null;
		// On UnknownHostException allServer stays null and the name itself is returned.
		try {
			//Get IP address list from NameService
			allServer = InetAddress.getAllByName(addr);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		if (allServer == null) return addr;

		if(allServer.length == 1 ) // the case, 1 of ip
		{
			// With one address its text form is returned, whatever the family.
			String ip = allServer[0].getHostAddress();
			if(ip != null)
			{
				return  ip;
			}
		}
		else // the case, over than 2
		{
			// get first address made of digits and dots only
			boolean success = false;
			String ip = null;
			// With several addresses, the first whose text is only digits and dots wins, which
			// prefers IPv4 over IPv6 forms that contain colons; with none, the name is returned.
			for (int i=0; i<allServer.length; i++) {
				ip = allServer[i].getHostAddress();
				if(ip != null) {
					boolean isDigitsOnly = true;
					for( int j=0; j<ip.length(); j++) {
						if(ip.charAt(j) != '.') {
							if(ip.charAt(j) < '0' || ip.charAt(j) > '9') {
								isDigitsOnly = false;
								break;
							}
						}
					}
					if (isDigitsOnly) {
						success = true;
						break;
					}
				}
			}
			if(ip != null && success) {
				return ip;
			}
		}//else

		return addr;
	}
	
	private void releaseVideoPlayer() {
		// The null check makes repeated calls harmless; if stopPlay or removeAllViews throws, the
		// error is logged and m_mvPlayback keeps its value.
		if (m_mvPlayback != null) {
			try {
				m_mvPlayback.stopPlay();
				m_rlPlayback.removeAllViews();
				m_mvPlayback = null;
			} catch (Exception e) {
				Log.e(getResources().getString(R.string.app_name), "Live1ch_v2::releaseVideoPlayer() Error in release video player");
				e.printStackTrace();
			}
		}
	}

	private void moveToOtherVideo() {

		// The caller has already moved m_videoIndex; the old player is released and the display
		// reset before a new query for that item starts.
		setProgressBarVisibility(true);
		m_progress.setVisibility(View.VISIBLE);

		releaseVideoPlayer();

		// Zeroed base and a length of 1 hold until GetPlayTimeThread stores the new item's values.
		m_hh = 0;
		m_min = 0;
		m_ss = 0;
		m_totalSeconds = 1;

		m_tvPlayTime.setText("00:00:00");
		m_ibPlay.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_pause_selector));

		// show the localized event type in the title
		String eventName = TypeHelper.getTypeName(m_videoListArray.get(m_videoIndex).getVideoType());
		if(eventName.equalsIgnoreCase("Continuous")) {
			eventName = getResources().getString(R.string.search_eventtype_continuous);
		} else if(eventName.equalsIgnoreCase("Sensor")) {
			eventName = getResources().getString(R.string.search_eventtype_sensor);
		} else if(eventName.equalsIgnoreCase("Motion")) {
			eventName = getResources().getString(R.string.search_eventtype_motion);
		}
		m_tvTitle.setText(cameraName + " (" + eventName + ") " + targetDate);

		m_progressDialog = ProgressDialog.show(Playback.this, getString(R.string.search_progress_title), getString(R.string.search_progress_msg), true, false);
		// The new item's query starts from its own start time instead of the last go-to time.
		m_isGotoTime = false;
		// get search Result time.
		new GetPlayTimeThread(m_Handler).start();
	}

	private void saveSnapShot() {
		// The frame comes from the player view, so a player has to exist when the snapshot button
		// is tapped.
		Bitmap bmp = m_mvPlayback.getBitmap();

		// mkdir creates just the last folder, so it relies on DCIM already existing.
		String folder = Environment.getExternalStorageDirectory() + "/DCIM/LGIpsolute/";
		File temp_file = new File(folder);
		if (!temp_file.exists())
			temp_file.mkdir();

		FileOutputStream fos = null;
		File file = null;
		try {
			// Finds the first unused number: with playbackImage_1 and playbackImage_2 present, the
			// image is written as playbackImage_3.
			int index = 1;
			file = new File(folder + "playbackImage_" + String.valueOf(index)
					+ ".jpg");
			boolean exist = true;
			while (exist & true) {
				if (file.exists()) {
					index++;
					file = new File(folder + "playbackImage_"
							+ String.valueOf(index) + ".jpg");
					continue;
				}
				break;
			}
			file.createNewFile();
			fos = new FileOutputStream(file);
			if (bmp != null) {
				// Written at JPEG quality 100; the toast shows the path relative to external
				// storage.
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				Toast.makeText(
						this,
						getString(R.string.playback_snapshot_save_msg)
								+ " : DCIM/LGIpsolute/playbackImage_"
								+ String.valueOf(index) + ".jpg", Toast.LENGTH_LONG)
						.show();
			} else
				Toast.makeText(this,
						getString(R.string.playback_snapshot_fail_msg), Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.playback_snapshot_fail_msg), Toast.LENGTH_LONG).show();
		} finally {
			try {
				if (fos != null) {
					fos.close();

					// From KitKat on, only the new file is scanned into the media store; older
					// systems get a media-mounted broadcast for the whole storage root.
					if(Build.VERSION.SDK_INT >= SDK_KITKAT) {	// scan the new file into the media store
						new SingleMediaScanner(this, file);
					}
					else {
						final Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
						sendBroadcast(intent);
					}
				}
			} catch (IOException e) {

			}
		}
	}

	private void showToast_InvalidTime()
	{
		Toast.makeText(this, getResources().getString(R.string.vidoe_list_invaildtime), Toast.LENGTH_LONG).show();
	}

	/**
	 * Runs the recording-time query off the main thread. It reads the item, m_isGotoTime and the
	 * go-to time, writes the range and display fields, and ends by posting exactly one message to
	 * the handler.
	 */
	private class GetPlayTimeThread extends Thread {
		private Handler m_MainHandler;
		/**
		 * Prefixes that mark the device's start and end lines in the result list.
		 */
		private final String PLAY_STARTTIME = "Start Time:";
		private final String PLAY_ENDTIME = "End Time:";

		GetPlayTimeThread(Handler handler) {
			m_MainHandler = handler;
		}

		@Override
		public void run() {
			// Uses m_videoIndex as it stands when the thread starts; Prev/Next move it before
			// starting the thread.
			VideoItem item = m_videoListArray.get(m_videoIndex);

			GregorianCalendar startTime = item.getStartTime();
			// The clone leaves the item's calendar untouched; the end is the start plus the play
			// minutes less one second, so 10 minutes from 10:00:00 ends at 10:09:59.
			GregorianCalendar endTime = (GregorianCalendar) startTime.clone();
			endTime.add(Calendar.MINUTE, item.getPlayMinute());
			endTime.add(Calendar.SECOND, -1);

			GregorianCalendar setDate = (GregorianCalendar) startTime.clone();

			// Go-to keeps the item's date and seconds and swaps in the chosen hour and minute.
			if(m_isGotoTime)
			{
				setDate.set(Calendar.HOUR_OF_DAY, m_startHour);
				setDate.set(Calendar.MINUTE, m_startMin);
			}else{
				// The go-to time is reset to DateUtil's default hour and minute of the item's
				// start, so a later picker opens there.
				m_startHour = DateUtil.getDefaultHour(startTime);
				m_startMin = DateUtil.getDefaultMinute(startTime);
			}
			// LRA3 models are queried with local time, other models with GMT
			boolean oldHardware = (m_deviceInfo.Model.indexOf("LRA3") >= 0);

			// get search result.
			ArrayList<String> result = null;
			int lastError;

			// Shared with forceCloseInBackground, so a close waits for this call; getLastError is
			// read under the same lock so it belongs to this query.
			synchronized (onVifClient) {
				if(oldHardware == false) {
					// Other models get both ends converted to GMT through the DateUtil getters.
					result = onVifClient.getRecordingTime(m_deviceInfo, item.getCamNum(), DateUtil.getGMT0Year(setDate), DateUtil.getGMT0Month(setDate), DateUtil.getGMT0Day(setDate), DateUtil.getGMT0Hour(setDate), DateUtil.getGMT0Minute(setDate), DateUtil.getGMT0Second(setDate), DateUtil.getGMT0Year(endTime), DateUtil.getGMT0Month(endTime), DateUtil.getGMT0Day(endTime), DateUtil.getGMT0Hour(endTime),DateUtil.getGMT0Minute(endTime), DateUtil.getGMT0Second(endTime));
				} else {
					// LRA3 models get the item's own date fields with the go-to hour and minute;
					// Calendar.MONTH is zero-based, so it is passed as-is.
					result = onVifClient.getRecordingTime(m_deviceInfo, item.getCamNum(), startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH), startTime.get(Calendar.DATE), m_startHour, m_startMin, startTime.get(Calendar.SECOND),endTime.get(Calendar.YEAR), endTime.get(Calendar.MONTH), endTime.get(Calendar.DATE),endTime.get(Calendar.HOUR_OF_DAY),endTime.get(Calendar.MINUTE), endTime.get(Calendar.SECOND));
				}
				lastError = onVifClient.getLastError();
			}//End of synchronized

			// On success both strings are cleared first, so a result lacking either line ends in
			// GETPLAYTIME_ERROR.
			if (lastError == 0) {
				m_playStartTime = null;
				m_playEndTime = null;

				m_hh = 0;
				m_min = 0;
				m_ss = 0;
				m_totalSeconds = 1;

				//============================================//
				//				Parsing Time Part	 	 	  //
				//============================================//
				try {
					// Every line is trimmed and only those starting with a prefix are parsed; a
					// later line of the same kind overwrites an earlier one.
					for (int i = 0; i < result.size(); i++) {
						String str = result.get(i);
						str = str.trim();
						if (str.indexOf(PLAY_STARTTIME) == 0
								|| str.indexOf(PLAY_ENDTIME) == 0) {
							Log.d(getClass().getName(), str);
							boolean bStart;

							int index = 0;

							int year = 0;
							int month = 0;
							int day = 0;
							int hour = 0;
							int min = 0;
							int ss = 0;

							if (str.indexOf(PLAY_STARTTIME) == 0) {
								bStart = true;
							} else {
								bStart = false;
							}

							if (bStart)
								str = str.substring(PLAY_STARTTIME.length()).trim();
							else
								str = str.substring(PLAY_ENDTIME.length()).trim();

							// format: year/month/day hour:min:sec
							index = str.indexOf('/');
							// Each field is cut at its next separator, spaces around it trimmed. A
							// missing separator makes indexOf return -1 and substring throw, which
							// the catch below logs, leaving that string null.
							year = Integer.parseInt(str.substring(0, index));
							str = str.substring(index + 1).trim();

							index = str.indexOf('/');
							month = Integer.parseInt(str.substring(0, index));
							str = str.substring(index + 1).trim();

							index = str.indexOf(' ');
							day = Integer.parseInt(str.substring(0, index));
							str = str.substring(index + 1).trim();

							index = str.indexOf(':');
							hour = Integer.parseInt(str.substring(0, index));
							str = str.substring(index + 1).trim();

							index = str.indexOf(':');
							min = Integer.parseInt(str.substring(0, index));

							ss = Integer.parseInt(str.substring(index + 1).trim());

							if (bStart) {
								// %4d pads the year with spaces, not zeros; the other fields are
								// zero-padded to two digits.
								m_playStartTime = String.format("%4d-%02d-%02dT%02d:%02d:%02d", year, month,	day, hour, min, ss);
								Log.d(getClass().getName(), "m_playStartTime=" + m_playStartTime);

								// The end line's length is computed from these fields, so it
								// assumes the start line came first.
								m_hh = hour;
								m_min = min;
								m_ss = ss;

							} else {

								m_playEndTime = String.format("%4d-%02d-%02dT%02d:%02d:%02d", year, month,	day, hour, min, ss);
								Log.d(getClass().getName(), "m_playEndTime=" + m_playEndTime);

								// Plain clock difference. Start 23:50:00 and end 00:10:00 give
								// -85200, and adding a day yields 1200 seconds.
								m_totalSeconds = (((hour - m_hh) * 60 * 60)	+ ((min - m_min) * 60) + ss) - m_ss;

								Log.d("Time...","Adjusting...");

								if (m_totalSeconds < 0) 
								{
									m_totalSeconds = m_totalSeconds + 24 * 60 * 60;
								}
								else if (m_totalSeconds == 0) 
								{
									m_totalSeconds = 1;
								}

								// Both calendars hold the same instant, the requested start, so
								// their clock fields differ only by the zone offset.
								GregorianCalendar gmtCalendar = new GregorianCalendar(TimeZone.getTimeZone("Greenwich"));
								GregorianCalendar localCalendar = new GregorianCalendar(TimeZone.getDefault());
								gmtCalendar.setTime(setDate.getTime());
								localCalendar.setTime(setDate.getTime());

								// Local wall-clock time minus GMT wall-clock time, read at the
								// requested start, whose zone offset may differ from today's. For
								// UTC+9 at local 01:00 (16:00 GMT) diff_h is -15, and the wrap
								// below makes that the same as +9.
								int diff_h = (localCalendar.get(Calendar.HOUR_OF_DAY) - gmtCalendar.get(Calendar.HOUR_OF_DAY));
								int diff_m = (localCalendar.get(Calendar.MINUTE) - gmtCalendar.get(Calendar.MINUTE));

								Log.d(getClass().getName(), "UK="+gmtCalendar.get(Calendar.HOUR_OF_DAY));
								Log.d(getClass().getName(), "KO="+localCalendar.get(Calendar.HOUR_OF_DAY));

								// Borrows an hour for negative minutes. At UTC+5:30, local 10:00
								// against GMT 04:30 gives 6 and -30, which becomes 5:30.
								if (diff_m < 0) {
									diff_h--;
									diff_m += 60;
								}

								Log.d(getClass().getName(), "diff=" + diff_h	+ ":" + diff_m);

								// shift the start time from GMT to local time
								m_hh = m_hh + diff_h;
								m_min = m_min + diff_m;

								if (m_min >= 60) {
									m_min = m_min - 60;
									m_hh++;
								} else if(m_min < 0) { 
									m_min = m_min + 60;
									m_hh--;									
								} 

								if (m_hh >= 24) {
									m_hh = m_hh - 24;
								} else if (m_hh < 0) {
									m_hh = m_hh + 24;
								}									

								Log.d(getClass().getName(), "m_totalSeconds="+ m_totalSeconds);
							}
						}
					}
				} catch (Exception e) {
					Log.e(getClass().getName(), "GetRecordedTime Error");
					e.printStackTrace();
				}

				// The host is resolved only on the success path and travels in msg.obj.
				if (m_playStartTime == null || m_playEndTime == null) {
					m_MainHandler.sendEmptyMessage(GETPLAYTIME_ERROR);
				} else {
					// A host name is looked up here, off the main thread.
					m_MainHandler.sendMessage(m_MainHandler.obtainMessage(GETPLAYTIME_OK, dnsToIP(m_deviceInfo.Host)));
				}
				//============================================//
				//			End Parsing Time Part		 	  //
				//============================================//

			} else {
				// On a query error the requested range is still formatted in GMT, but the error
				// message leads to the dialog that finishes the activity.
				m_playStartTime = String.format("%4d-%02d-%02dT%02d:%02d:%02d", DateUtil.getGMT0Year(setDate), DateUtil.getGMT0Month(setDate), DateUtil.getGMT0Day(setDate), DateUtil.getGMT0Hour(setDate), DateUtil.getGMT0Minute(setDate), DateUtil.getGMT0Second(setDate));
				Log.d(getClass().getName(), "m_playStartTime(else)=" + m_playStartTime);

				m_playEndTime = String.format("%4d-%02d-%02dT%02d:%02d:%02d", DateUtil.getGMT0Year(endTime), DateUtil.getGMT0Month(endTime), DateUtil.getGMT0Day(endTime), DateUtil.getGMT0Hour(endTime), DateUtil.getGMT0Minute(endTime), DateUtil.getGMT0Second(endTime));
				Log.d(getClass().getName(), "m_playEndTime(else)=" + m_playEndTime);
				m_MainHandler.sendEmptyMessage(GETPLAYTIME_ERROR);
			}//else
		}// run
	}// GetPlayTimeThread


	//====================================================//
	//					Timer Dialog Part				  //
	//===================================================//

	private TimePickerView 	mTimePickerDlg;

	/**
	 * Closes the picker without changing the go-to time or playback.
	 */
	private View.OnClickListener timepickercancellistener = new View.OnClickListener() {
		public void onClick(View v) {
			mTimePickerDlg.dismiss(); 
		}
	};

	/**
	 * Accepts a time within the item's start and end by hour and minute. An item starting 10:50
	 * for 30 minutes ends at 11:19:59, so 10:49 and 11:20 are rejected and 11:19 is accepted.
	 */
	private View.OnClickListener timepickerapplylistener = new View.OnClickListener() {
		public void onClick(View v) {
			int hour = mTimePickerDlg.getHour();
			int min = mTimePickerDlg.getMinute();

			VideoItem item = m_videoListArray.get(m_videoIndex);

			GregorianCalendar startTime = item.getStartTime(); 

			GregorianCalendar endTime = (GregorianCalendar) startTime.clone();
			endTime.add(Calendar.MINUTE, item.getPlayMinute());
			endTime.add(Calendar.SECOND, -1);
			if ((hour >= DateUtil.getDefaultHour(startTime) && hour <= DateUtil.getDefaultHour(endTime))
							&& (hour!=DateUtil.getDefaultHour(startTime) || min>=DateUtil.getDefaultMinute(startTime))
							&& (hour!=DateUtil.getDefaultHour(endTime) || min<= DateUtil.getDefaultMinute(endTime)))
			{
				m_startHour = hour;
				m_startMin = min;
						
				m_isGotoTime = true;
				
				// The player is released before onResume so play1ch builds a fresh one for the new
				// range.
				releaseVideoPlayer();
				
				onResume();
				
				mTimePickerDlg.dismiss();
			} else {
				showToast_InvalidTime();
			}
		}
	};

	/**
	 * {@link TimePickerDialog} bound to the time range of the current video.
	 */
	public class BoundTimePickerDialog extends TimePickerDialog implements TimePicker.OnTimeChangedListener {

		/**
		 * Same range as the accept checks, computed in the constructor from the current item.
		 */
		GregorianCalendar setDate;
		GregorianCalendar endTime;
		int settedHourOfDay;
		int settedMinute;

		/**
		 * A picker dialog that touch outside and back cannot dismiss, with a negative button that
		 * sets timeSetFlag.
		 */
		public BoundTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
			super(context, THEME_DEVICE_DEFAULT_DARK, callBack, hourOfDay, minute, is24HourView);

			setCanceledOnTouchOutside(false);
			setCancelable(false);

			// Sets timeSetFlag so mTimeSetListener ignores the onTimeSet that follows once.
			setButton(BUTTON_NEGATIVE, getResources().getString(R.string.editdevice_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which == BUTTON_NEGATIVE) {
						timeSetFlag = true;
					}
				}
			});

			VideoItem item = m_videoListArray.get(m_videoIndex);
			setDate = item.getStartTime();

			endTime = (GregorianCalendar) setDate.clone();
			endTime.add(Calendar.MINUTE, item.getPlayMinute());
			endTime.add(Calendar.SECOND, -1);
		}

		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		}
	}

	/**
	 * For TIME_DIALOG_ID builds a picker seeded with the go-to time in 12-hour view; any other id
	 * gives null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		final TimePickerDialog tpd;

		switch (id) {
		case TIME_DIALOG_ID:
			tpd = new BoundTimePickerDialog(this, mTimeSetListener, m_startHour, m_startMin, false);

			tpd.getWindow().getAttributes();

			return tpd;
		}
		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case TIME_DIALOG_ID:
			// Before each showing the flag is cleared and the picker reset to the current go-to
			// time.
			timeSetFlag = false;
			((TimePickerDialog) dialog).updateTime(m_startHour, m_startMin);
			break;
		}
	}

	/**
	 * Builds the same picker as onCreateDialog, outside the platform's managed-dialog calls.
	 */
	protected Dialog createDialog(int id) {
		final TimePickerDialog tpd;

		switch (id) {
		case TIME_DIALOG_ID:
			tpd = new BoundTimePickerDialog(this, mTimeSetListener, m_startHour, m_startMin, false);

			return tpd;
		}
		return null;
	}
	// the callback received when the user "sets" the time in the dialog
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// A set flag consumes one call and is cleared, so a cancel does not change the time.
			if (timeSetFlag) {
				timeSetFlag = false;
			} else {
				VideoItem item = m_videoListArray.get(m_videoIndex);

				GregorianCalendar startTime = item.getStartTime(); 
				GregorianCalendar endTime = (GregorianCalendar) startTime.clone();
				endTime.add(Calendar.MINUTE, item.getPlayMinute());
				endTime.add(Calendar.SECOND, -1);

				// Same start and end check as the apply listener, so both paths accept the same
				// times.
				if ((hourOfDay >= DateUtil.getDefaultHour(startTime) && hourOfDay <= DateUtil.getDefaultHour(endTime))
								&& (hourOfDay!=DateUtil.getDefaultHour(startTime) || minute>=DateUtil.getDefaultMinute(startTime))
								&& (hourOfDay!=DateUtil.getDefaultHour(endTime) || minute<=DateUtil.getDefaultMinute(endTime)))

				{
					m_startHour = hourOfDay;
					m_startMin = minute;

					m_isGotoTime = true;
					releaseVideoPlayer();
					onResume();
				} else {
					showToast_InvalidTime();
				}

				// Set after a handled call, so a further onTimeSet from the same dialog is
				// ignored.
				timeSetFlag = true;
			}
		}
	};
}
