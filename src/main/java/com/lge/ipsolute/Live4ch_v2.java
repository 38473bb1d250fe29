/*
 * Shows up to four live video streams from one recorder device in a 2x2 grid, one page of a camera
 * list at a time, and lets the user switch pages, open a single channel or operate relays.
 * onCreate reads the device, page index and comma-separated camera list from the launching intent;
 * onResume then posts LOGIN_OK, and the main-thread handler builds the tiles, starts a
 * MonitorThread that polls video-loss flags and starts one PlayerStarter thread per tile. Players
 * and the monitor report back only through handler messages whose code is a base value plus the
 * tile slot 0–3. A page change relaunches this activity with new extras and finishes the current
 * one, and onPause tears players down through ReleaseLiveViews.
 */
package com.lge.ipsolute;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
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
import android.widget.Toast;
import android.widget.ToggleButton;

import com.quasano.player.QuasanoView;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class Live4ch_v2 extends Activity implements View.OnTouchListener {
	
	/**
	 * Tiles per page; the camera list is read in blocks of this size, so page p covers list
	 * positions p*4 to p*4+3.
	 */
	private final int CHANNEL_NUMBER = 4;
	/**
	 * Passed to MonitorThread as the channel of a slot with no camera, giving that slot a mask
	 * unlike any single-channel bit.
	 */
	private final int CHANNEL_ERRCHECK = 32;
	
	/**
	 * The live view of slot i gets this value plus i as its id, so onTouch gets the slot back by
	 * subtraction.
	 */
	private final int LIVEVIEW_BASEID = 0x10001001;
	/**
	 * Handler message codes: LOGIN_OK starts the page, the RELAY_INFO codes come from
	 * DvrRelayInfoThread, and the two MONITOR bases come from MonitorThread with the slot added,
	 * e.g. 202 is video loss on slot 2.
	 */
	private final int LOGIN_OK = 100;
	private final int RELAY_INFO_OK				= 115;
	private final int RELAY_INFO_ERROR			= 116;
	private final int RELAY_INFO_NORIGHTS		= 117;
	private final int RELAY_INFO_NORELAY		= 118;
	private final int MONITOR_VIDEOLOSS			= 200;
	private final int MONITOR_VIDEOPLAY			= 210;
	
	/**
	 * Page transition modes for gotoSelectedPage; any other value falls back to the fade.
	 */
	private static final int TRANSITION_FADEIN = 0;
	private static final int TRANSITION_LEFT2RIGHT = 1;
	private static final int TRANSITION_RIGHT2LEFT = 2;

	/**
	 * Gesture state kept across the DOWN, MOVE and UP calls of onTouch: down time and x, the view
	 * the gesture began on, and the time and view of the previous UP used to spot a double tap;
	 * m_bDidVib limits the long-press vibration to once per gesture.
	 */
	private long m_TouchStartTime;
	private long m_TouchPrevTime;
	private int m_TouchDown_StartX;
	private int m_startViewID;
	private int m_prevViewID;
	private boolean m_bDidVib;

	private LinearLayout m_loRoot			= null;				/** Root 화면 */
	/**
	 * Per-slot views indexed 0..3 as left-top, right-top, left-bottom, right-bottom, matching the
	 * slot numbers in handler messages.
	 */
	private LinearLayout[] m_loLive4		= new LinearLayout[] { null, null, null, null };
	private TextView[] m_tvCameraName		= new TextView[] { null, null, null, null };
	private ImageView[] m_ivVideoLoss		= new ImageView[] { null, null, null, null };
	/**
	 * An entry is null for a slot with no camera on this page, and after ReleaseLiveViews or a
	 * PLAY_PLAYERROR message for it.
	 */
	private QuasanoView[] m_liveView			= new QuasanoView[] { null, null, null, null };
	private ProgressBar[] m_pbProgress		= new ProgressBar[] { null, null, null, null };
	
	private RelativeLayout m_rlTopBar;
	private TextView m_tvTitle;
	private TextView m_tvPage;
	private RelativeLayout m_rlBottomBar;
	private ImageButton m_ibRelay;
	private ImageButton m_ibGotoCamera;
	
	private DeviceInfo m_deviceInfo;
	/**
	 * Channel numbers as decimal strings, 1-based since camera names are looked up at channel-1;
	 * list position, not channel, decides page and slot.
	 */
	private ArrayList<String> m_cameraList;
	/**
	 * Index of the page on screen, taken from the intent's "Channel" extra.
	 */
	private int m_pageIndex						= 0;
	
	/**
	 * Page picked in the selection dialog, applied only when its OK button is pressed.
	 */
	private int m_selectPageIndex				= 0;
	
	/**
	 * One flag per list position handed to each QuasanoView; indexed like m_cameraList, not by
	 * channel.
	 */
	private boolean[] m_enableChannel;
	
	/**
	 * Relay states and count last received with RELAY_INFO_OK.
	 */
	private ArrayList<String> m_relayInfo		= null;
	private int m_relayNum						= 0;

	private ProgressDialog m_progressDialog		= null;
	/**
	 * The single alert this screen keeps; the page-select and relay dialogs return early while it
	 * is showing, and a codec error replaces it.
	 */
	private AlertDialog m_alert;
	
	/**
	 * startupFlag is true from onResume until LOGIN_OK has built the page, so onPause can tell
	 * whether anything needs releasing; isTerminated makes the handler drop every message after
	 * onPause.
	 */
	private boolean startupFlag = false;
	private boolean isTerminated = false;
	
	/**
	 * Device client shared with the worker threads; the monitor thread, the relay thread and the
	 * relay toggles each lock on this object around their calls.
	 */
	private OnVifClientInf onVifClient = null;
	
	/** 서버로부터 Monitor 된 데이터를 받는 쓰레드 */
	private MonitorThread m_monitorThread;

    @Override
	public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Window features have to be requested before setContentView.
        requestWindowFeature( Window.FEATURE_INDETERMINATE_PROGRESS );
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView( R.layout.live_4ch );

        // Keeps the display on while video plays.
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

        // Turns off strict-mode checks for this thread, so work done on the UI thread, such as
        // onVifClient.init() in the handler and setRelayInfo from the relay toggles, is not
        // flagged by a thread policy.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy( policy );

		m_loRoot = (LinearLayout) findViewById( R.id.Live4Root_Layout );
		m_loLive4[0] = (LinearLayout) findViewById( R.id.Live4_LeftTop_layout );
		m_loLive4[1] = (LinearLayout) findViewById( R.id.Live4_RightTop_layout );
		m_loLive4[2] = (LinearLayout) findViewById( R.id.Live4_LeftBottom_layout );
		m_loLive4[3] = (LinearLayout) findViewById( R.id.Live4_RightBottom_layout );
		
		// Tiles, video-loss images, progress bars and both buttons all route to onTouch, which
		// tells them apart by view id.
		m_loLive4[0].setOnTouchListener(this);
		m_loLive4[1].setOnTouchListener(this);
		m_loLive4[2].setOnTouchListener(this);
		m_loLive4[3].setOnTouchListener(this);

		m_tvCameraName[0] = (TextView) findViewById( R.id.Live4_Name_11_TextView );
		m_tvCameraName[1] = (TextView) findViewById( R.id.Live4_Name_12_TextView );
		m_tvCameraName[2] = (TextView) findViewById( R.id.Live4_Name_21_TextView );
		m_tvCameraName[3] = (TextView) findViewById( R.id.Live4_Name_22_TextView );

		m_ivVideoLoss[0] = (ImageView) findViewById( R.id.Live4_VideoLoss_11_ImageView );
		m_ivVideoLoss[1] = (ImageView) findViewById( R.id.Live4_VideoLoss_12_ImageView );
		m_ivVideoLoss[2] = (ImageView) findViewById( R.id.Live4_VideoLoss_21_ImageView );
		m_ivVideoLoss[3] = (ImageView) findViewById( R.id.Live4_VideoLoss_22_ImageView );
		
		m_ivVideoLoss[0].setOnTouchListener(this);
		m_ivVideoLoss[1].setOnTouchListener(this);
		m_ivVideoLoss[2].setOnTouchListener(this);
		m_ivVideoLoss[3].setOnTouchListener(this);

		m_pbProgress[0] = (ProgressBar) findViewById( R.id.Live4_LeftTop_Progress );
		m_pbProgress[1] = (ProgressBar) findViewById( R.id.Live4_RightTop_Progress );
		m_pbProgress[2] = (ProgressBar) findViewById( R.id.Live4_LeftBottom_Progress );
		m_pbProgress[3] = (ProgressBar) findViewById( R.id.Live4_RightBottom_Progress );
		
		m_pbProgress[0].setOnTouchListener(this);
		m_pbProgress[1].setOnTouchListener(this);
		m_pbProgress[2].setOnTouchListener(this);
		m_pbProgress[3].setOnTouchListener(this);

		m_rlTopBar = (RelativeLayout) findViewById( R.id.Live4_Top_Layout );
		m_tvTitle = (TextView) findViewById(R.id.Live4_Title_TextView);
		m_tvPage = (TextView) findViewById(R.id.Live4_Page_TextView);
		
		m_rlBottomBar = (RelativeLayout) findViewById( R.id.Live4_Bottom_Layout );
		m_ibRelay = (ImageButton) findViewById(R.id.Live4_Relay_Button);
		m_ibGotoCamera = (ImageButton) findViewById(R.id.Live4_GotoCamera_Button);
		m_ibRelay.setOnTouchListener(this);
		m_ibGotoCamera.setOnTouchListener(this);
		
		// -1 matches no view id, so the first UP can never count as the second tap of a double
		// tap.
		m_prevViewID = -1;
		m_enableChannel = null;
		
		Intent intent = getIntent();
		// "Channel" holds a page index for this screen; gotoSelectedPage relaunches with it
		// updated.
		if(intent != null) {
			m_deviceInfo = intent.getParcelableExtra("DeviceInfo");
			m_pageIndex = intent.getIntExtra("Channel", 0);
			m_cameraList = getCameraListFromString(intent.getStringExtra("CameraList"));
			m_enableChannel = intent.getBooleanArrayExtra("EnableChannel");
			// A name of 30 or more characters is cut to its first 30 plus an ellipsis.
			String title = (m_deviceInfo.Name.length() < 30) ? m_deviceInfo.Name : m_deviceInfo.Name.substring(0, 30) + "..."; 
			m_tvTitle.setText(title);
			
			onVifClient = new OnVifClient(m_deviceInfo);
		} else {
			m_deviceInfo = null;
			m_cameraList = null;
		}
	}

	/**
	 * Turns "1, 03,5" into ["1","3","5"]: each comma-separated token is trimmed, parsed and
	 * printed back in decimal, so spaces and leading zeros are dropped; a token that is not an
	 * integer makes parseInt throw NumberFormatException. CamList2String builds the reverse form.
	 */
	private ArrayList<String> getCameraListFromString(String cameraList) {
		ArrayList<String> list = new ArrayList<String>();
		StringTokenizer st = new StringTokenizer(cameraList, ",");
		while(st.hasMoreElements() == true) {
			list.add(String.format("%d", Integer.parseInt(st.nextElement().toString().trim())));
		}
		return list;
	}
	
	@Override
	protected synchronized void onResume() {
		super.onResume();
		isTerminated = false;
		// Starts a page load only when none is pending: all four slots show their spinner, then
		// LOGIN_OK is posted so the setup runs later in the handler. Clearing isTerminated first
		// lets that message past the handler's guard.
		if(startupFlag == false) {
			startupFlag = true;
			setProgressBarVisibility(true);
			for(int channel = 0; channel < 4; channel++) { 
				m_pbProgress[channel].setVisibility(View.VISIBLE);
				m_ivVideoLoss[channel].setVisibility(View.INVISIBLE);
				m_loLive4[channel].setVisibility(View.INVISIBLE);
			}

			m_Handler.sendEmptyMessage( LOGIN_OK );
		}
	}

	@Override
	protected synchronized void onPause() {
		super.onPause();
		// If LOGIN_OK already ran (startupFlag false) the players and monitor are released; if
		// not, clearing startupFlag lets the next onResume post it again, and the pending message
		// is dropped by the isTerminated check. forceClose is called before ReleaseLiveViews waits
		// for the monitor thread.
		synchronized(this) {
			isTerminated = true;
			if(onVifClient != null)
				onVifClient.forceClose();
		}
		if(startupFlag == false) {
			if(m_alert != null && m_alert.isShowing()){
				m_alert.dismiss();
			}
			ReleaseLiveViews();
		} else {
			startupFlag = false;
		}
	}
	
	@Override
	public void onBackPressed() {
		// The first Back hides the top and bottom bars; only Back with the bars hidden closes the
		// screen.
		if(m_rlTopBar.isShown() == true) {
			m_rlTopBar.setVisibility(View.INVISIBLE);
			m_rlBottomBar.setVisibility(View.INVISIBLE);
			m_loRoot.invalidate();
		} else {
			Log.i("IPSOLUTE_PLAYER", "Live4ch_v2::onBackPressed()");
			finish();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Decided on UP: a long press (600 ms or more on the same view) or a double tap (UP on the
		// same view within 300 ms of the previous UP) on a tile or its video-loss image opens that
		// channel alone; otherwise a horizontal move larger than densityDpi/3 pixels changes page
		// and a shorter one toggles the bars.
		int current_x = (int) event.getX();
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			m_TouchDown_StartX = current_x;
			m_startViewID = v.getId();
			m_TouchStartTime = System.currentTimeMillis();
			m_bDidVib = false;
			// The two buttons return false so the event also reaches the button's own touch
			// handling; every other view returns true to claim the gesture, so its MOVE and UP
			// events come here.
			switch(v.getId()) {
			case R.id.Live4_GotoCamera_Button:
			case R.id.Live4_Relay_Button:
				return false;
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			// Long-press feedback while the finger is still down and moving: one vibration once
			// 600 ms have passed on the view where the gesture started.
			if( m_bDidVib==false && m_startViewID==v.getId() ){
				if( System.currentTimeMillis() - m_TouchStartTime >= 600 ){
					m_bDidVib = true;
					Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
					vibrator.vibrate(500);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			int viewID = v.getId();
			switch(viewID)
			{
			case R.id.Live4_GotoCamera_Button:
				m_prevViewID = v.getId();
				showSelectScreenAlert();
				break;
			case R.id.Live4_Relay_Button:
				m_prevViewID = v.getId();
				showRelayInfo2();
				break;
				
			case LIVEVIEW_BASEID + 0:
			case LIVEVIEW_BASEID + 1:
			case LIVEVIEW_BASEID + 2:
			case LIVEVIEW_BASEID + 3:
			case R.id.Live4_VideoLoss_11_ImageView:
			case R.id.Live4_VideoLoss_12_ImageView:
			case R.id.Live4_VideoLoss_21_ImageView:
			case R.id.Live4_VideoLoss_22_ImageView:
				// E.g. DOWN at 0 ms and UP at 700 ms on the same tile meets the first test; two
				// UPs on the same tile 250 ms apart meet the second.
				if(
						( (m_startViewID==v.getId() && System.currentTimeMillis()-m_TouchStartTime>=600) )
						||
						(m_prevViewID==v.getId() && System.currentTimeMillis()-m_TouchPrevTime<=300)
				)
				{
					// Skipped when MOVE already vibrated for this gesture.
					if( m_bDidVib==false ){
						Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
						vibrator.vibrate(500);
					}

					int channelIndex = viewID-LIVEVIEW_BASEID;
					if(viewID==R.id.Live4_VideoLoss_11_ImageView) {
						channelIndex = 0;
					} else if(viewID==R.id.Live4_VideoLoss_12_ImageView) {
						channelIndex = 1;
					} else if(viewID==R.id.Live4_VideoLoss_21_ImageView) {
						channelIndex = 2;
					} else if(viewID==R.id.Live4_VideoLoss_22_ImageView) {
						channelIndex = 3;
					}
					// Slot 2 on page 1 reads list position 1*4+2 = 6, and that entry's channel
					// number goes to Play1Ch.
					int channel = Integer.parseInt(m_cameraList.get(m_pageIndex*4 + channelIndex));
					Play1Ch(channel);
					return false;
				}
				// fall through: a plain tap or swipe is handled like on any other view
			default:
				// Every UP not consumed above is remembered as the previous tap for double-tap
				// detection.
				m_prevViewID = v.getId();
				m_TouchPrevTime = System.currentTimeMillis();
				
				
				// Both x values are relative to the touched view; at 480 dpi the threshold is 160
				// px, so a 200 px move to the left pages forward.
				int diff = current_x-m_TouchDown_StartX;
				DisplayMetrics dm = new DisplayMetrics();
				this.getWindowManager().getDefaultDisplay().getMetrics(dm);
				if(Math.abs(diff) > dm.densityDpi/3)
				{
					if(diff < 0)
					{
						// Forward only while a camera exists past this page: with 9 cameras page 1
						// may move on because 8 < 9, but page 2 may not since 12 is not below 9.
						if((m_pageIndex+1)*4 < m_cameraList.size())
						{
							m_pageIndex++;
							gotoSelectedPage(m_pageIndex, TRANSITION_RIGHT2LEFT);
						}
					}
					else
					{
						if(m_pageIndex > 0)
						{
							m_pageIndex--;
							gotoSelectedPage(m_pageIndex, TRANSITION_LEFT2RIGHT);
						}
					}
				}
				else
				{
					// A short tap toggles both bars together.
					if(m_rlTopBar.isShown() == true)
					{
						m_rlTopBar.setVisibility(View.INVISIBLE);
						m_rlBottomBar.setVisibility(View.INVISIBLE);
						m_rlTopBar.invalidate();
						m_rlBottomBar.invalidate();
						m_loRoot.invalidate();
					}
					else
					{
						m_rlTopBar.setVisibility(View.VISIBLE);
						m_rlBottomBar.setVisibility(View.VISIBLE);
						m_rlTopBar.invalidate();
						m_rlBottomBar.invalidate();
						m_loRoot.invalidate();
					}
				}
				break;
			}
			break;
		}
		return false;
	}

	/**
	 * 고정된 4채널 QuasanoView를 생성한다.
	 */
	private void createLiveLayout() {
		LinearLayout.LayoutParams photoParms = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 0);

		// Slot i shows list position m_pageIndex*4+i; an empty or null name falls back to the
		// camera label plus the 1-based list position, e.g. "7" for page 1 slot 2, not the channel
		// number.
		for( int Index = 0 ; Index < CHANNEL_NUMBER ; Index++ ) {
			// Slots past the end of the list stay blank and get no QuasanoView.
			if(m_cameraList.size() < (m_pageIndex*4 + Index + 1))
			{
				m_tvCameraName[Index].setText("");
				m_pbProgress[Index].setVisibility(View.INVISIBLE);				
			}
			else
			{
				String cameraName = m_deviceInfo.getCameraNameList().get(Integer.parseInt(m_cameraList.get(m_pageIndex*4 + Index))-1);
				m_tvCameraName[Index].setText((cameraName != null && cameraName.length() > 0) ? cameraName : getResources().getString(R.string.selcamera_camera) + " " + (m_pageIndex*4 + Index + 1));
				
				// The view gets the handler and its slot, so its status messages arrive as base
				// code + slot; it is only added to the layout here, and playback starts later in
				// Play4Ch.
				m_liveView[Index] = new QuasanoView( this, m_Handler, Index, Integer.parseInt(m_cameraList.get(m_pageIndex*4 + Index)), m_enableChannel[m_pageIndex*4 + Index]);
				if( m_liveView[Index] != null )	{
					// ID 지정
					m_liveView[Index].setId( LIVEVIEW_BASEID + Index );
					// 충분히 영역이 같도록 FILL 영역으로 레이아웃의 ResizeMode 반영
					m_liveView[Index].setLayoutParams( photoParms );
					
					m_liveView[Index].setOnTouchListener(this);
					
					m_loLive4[Index].addView( m_liveView[Index] );
				}
			}
		}
	}	
	/**
	 * MonitorThread를 종료하고, 재생 중인 QuasanoView를 정지시킨다.
	 */
	private void ReleaseLiveViews() {
		// Each player is stopped on its own PlayerTerminator thread, so the stops run in parallel
		// while the monitor thread is shut down; the method returns only after the monitor thread
		// and every terminator have finished. Slots are set to null before the stops start, so
		// later handler messages find them empty.
		PlayerTerminator[] pt = new PlayerTerminator[]{ null, null, null, null };
		for( int Index = 0 ; Index < CHANNEL_NUMBER ; Index++ ) {
			if( m_liveView[Index] != null ) {
				pt[Index] = new PlayerTerminator(m_liveView[Index]);

				m_loLive4[Index].setVisibility( View.INVISIBLE );
				m_ivVideoLoss[Index].setVisibility( View.VISIBLE );
				m_loLive4[Index].removeAllViews();
	
				m_liveView[Index] = null;
				pt[Index].start();
			}
		}
		
		// setTerminate wakes the thread from its 3 s wait; join then waits until the current poll
		// and the loop have ended.
		if( m_monitorThread != null ){
			m_monitorThread.setTerminate();
			try {
				m_monitorThread.join();
			} catch (Exception e) {}

			m_monitorThread = null;
		}
		
		for( int Index = 0 ; Index < CHANNEL_NUMBER ; Index++ ) {
			if(pt[Index] != null) {
				try {
					pt[Index].join();
				} catch (Exception e) {}
			}
		}
	}
	
	private void Play4Ch() {
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
		// Each tile gets half the screen minus fixed margins: on 1080x1920, (1080-4)/2 = 538 by
		// (1920-42)/2 = 939 pixels.
		int width = (dm.widthPixels-4)/2;
		int height= (dm.heightPixels-42)/2;

		// Each existing view starts on its own PlayerStarter thread with its channel's URL; its
		// spinner stays until the handler gets PLAY_OPENOK or an error for that slot, while empty
		// slots drop their spinner at once.
		for( int Index = 0 ; Index < CHANNEL_NUMBER ; Index++ ) {
			if( m_liveView[Index] != null ) {				
				String url = m_deviceInfo.getURL(m_liveView[Index].getChannel());
				new PlayerStarter(m_liveView[Index], url, width, height).start();
			} else {
				m_pbProgress[Index].setVisibility(View.INVISIBLE);
				m_ivVideoLoss[Index].setVisibility(View.INVISIBLE);
				m_loLive4[Index].setVisibility(View.VISIBLE);
			}
		}
		// The relay button follows the device's relay capability.
		if(m_deviceInfo.isEnableRelay() == true) {
			m_ibRelay.setEnabled(true);
		} else {
			m_ibRelay.setEnabled(false);
		}
	}

	/**
	 * Joins the list with commas and no spaces, e.g. ["1","3"] gives "1,3", the form
	 * getCameraListFromString parses back.
	 */
	private String CamList2String() {
		StringBuffer sb = new StringBuffer();
		for(int i = 0 ; i < m_cameraList.size() ; i++) {
			if(i > 0)
				sb.append(",");
			sb.append(m_cameraList.get(i));
		}

		return sb.toString();
	}
	/**
	 * Opens the single-channel screen for a 1-based channel number, passing the device, the
	 * channel, the whole camera list and the name at channel-1.
	 */
	private void Play1Ch(int channel) {
		// 싱글 카메라 재생
		Intent intent = new Intent(this, Live1ch_v2.class);
		intent.putExtra("DeviceInfo", m_deviceInfo);
		intent.putExtra("Channel", channel);
		intent.putExtra("CameraList", CamList2String());
		intent.putExtra("CameraName", m_deviceInfo.getCameraNameList().get(channel-1));
		startActivityForResult(intent, 1);
	}

    /**
     * Created on the main thread, so messages from players, the monitor and the relay thread are
     * handled there. Every message is ignored once isTerminated is set. Player messages carry the
     * slot as code minus base, e.g. PLAY_OPENERROR + 3 is slot 3.
     */
    Handler m_Handler = new Handler() {
    	private int index = 0;
		@Override
		public void handleMessage( Message message ) {
			synchronized( this ) {
				if(isTerminated == true)
					return;
			}
			try {
				switch( message.what ) {
				// playback started on a channel: hide progress, show the view
				case QuasanoView.PLAY_OPENOK + 0: case QuasanoView.PLAY_OPENOK + 1:
				case QuasanoView.PLAY_OPENOK + 2: case QuasanoView.PLAY_OPENOK + 3:
					index = message.what - QuasanoView.PLAY_OPENOK;
					if(index >= 0 && index < CHANNEL_NUMBER) {
						m_pbProgress[index].setVisibility(View.INVISIBLE);
						m_loLive4[index].setVisibility(View.VISIBLE);
					}
					break;
				case QuasanoView.PLAY_LIVEOK + 0: case QuasanoView.PLAY_LIVEOK + 1:
				case QuasanoView.PLAY_LIVEOK + 2: case QuasanoView.PLAY_LIVEOK + 3:
					index = message.what - QuasanoView.PLAY_LIVEOK;
					// PLAY_LIVEOK only records the slot; no view changes.
					break;
				// channel restarting: show progress again and drop the view
				case QuasanoView.PLAY_PROGRESS + 0: case QuasanoView.PLAY_PROGRESS + 1:
				case QuasanoView.PLAY_PROGRESS + 2: case QuasanoView.PLAY_PROGRESS + 3:
					index = message.what - QuasanoView.PLAY_PROGRESS;
					if( index>=0 && index<CHANNEL_NUMBER ) {
						// PLAY_PROGRESS and PLAY_OPENERROR differ only in the indicator shown, the
						// spinner here and the video-loss image for an error; the QuasanoView
						// stays in m_liveView and is only detached from its layout.
						m_ivVideoLoss[index].setVisibility( View.INVISIBLE );
						m_pbProgress[index].setVisibility( View.VISIBLE );
						if( m_liveView[index] != null ) {
							m_liveView[index].setVisibility(View.INVISIBLE);
							m_loLive4[index].removeAllViews();
						}
						m_loLive4[index].setVisibility( View.INVISIBLE );
					}
					break;
				// channel failed: show video loss and drop the view
				case QuasanoView.PLAY_OPENERROR + 0: case QuasanoView.PLAY_OPENERROR + 1:
				case QuasanoView.PLAY_OPENERROR + 2: case QuasanoView.PLAY_OPENERROR + 3:
					index = message.what - QuasanoView.PLAY_OPENERROR;
					if( index>=0 && index<CHANNEL_NUMBER ) {
						m_pbProgress[index].setVisibility( View.INVISIBLE );
						m_ivVideoLoss[index].setVisibility( View.VISIBLE );
						if( m_liveView[index] != null ) {
							m_liveView[index].setVisibility(View.INVISIBLE);
							m_loLive4[index].removeAllViews();
						}
						m_loLive4[index].setVisibility( View.INVISIBLE );
					}
					break;
				// codec could not be opened: drop the view and offer to close the screen
				case QuasanoView.PLAY_AVCODEC_OPENERROR + 0: case QuasanoView.PLAY_AVCODEC_OPENERROR + 1:
				case QuasanoView.PLAY_AVCODEC_OPENERROR + 2: case QuasanoView.PLAY_AVCODEC_OPENERROR + 3:
					index = message.what - QuasanoView.PLAY_AVCODEC_OPENERROR;
					if( index>=0 && index<CHANNEL_NUMBER ) {
						m_pbProgress[index].setVisibility( View.INVISIBLE );
						m_ivVideoLoss[index].setVisibility( View.VISIBLE );
						if( m_liveView[index] != null ) {
							m_liveView[index].setVisibility(View.INVISIBLE);
							m_loLive4[index].removeAllViews();
						}
						m_loLive4[index].setVisibility( View.INVISIBLE );
						// A codec failure on any slot replaces the current alert with one that
						// cannot be cancelled and whose only button closes the screen.
						if( m_alert != null && m_alert.isShowing() )
							m_alert.dismiss();
						m_alert = new AlertDialog.Builder( Live4ch_v2.this )
							.setTitle( m_tvTitle.getText() )
							.setMessage( R.string.avcodec_open_failed )
							.setPositiveButton( R.string.alertdlg_close,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							})
							.setCancelable(false)
							.show();
					}
					break;
				// playback ended on the first channel: stop and drop the view
				case QuasanoView.PLAY_PLAYERROR:
					// Unlike the other errors, the player is stopped here on the main thread and
					// its slot set to null.
					index = message.what - QuasanoView.PLAY_PLAYERROR;
					if( index>=0 && index<CHANNEL_NUMBER ) {
						m_pbProgress[index].setVisibility( View.INVISIBLE );
						m_ivVideoLoss[index].setVisibility( View.VISIBLE );
						if( m_liveView[index] != null ) {
							m_liveView[index].stopPlay();
							m_loLive4[index].removeAllViews();
							m_liveView[index] = null;
						}
						m_loLive4[index].setVisibility( View.INVISIBLE );
					}
					break;
				case LOGIN_OK:
					// Builds the page: the camera list is fetched from the device only when the
					// intent gave none, then the page label, tiles, monitor thread and players are
					// set up in that order, since the monitor takes its channels from the list and
					// Play4Ch uses the views createLiveLayout made. Any exception ends the
					// sequence and is only printed.
					if( m_deviceInfo != null ) {
						onVifClient.init();
						try {
							synchronized (this) {
								// startupFlag false means onPause ran after this message was
								// posted, so nothing is built.
								if(startupFlag == true) {
									if(m_cameraList == null || m_cameraList.size() == 0) {
										m_cameraList = m_deviceInfo.getCameraList(Live4ch_v2.this, m_enableChannel);
										Log.i("enable", "enable1: " + m_deviceInfo.getCameraList(Live4ch_v2.this, m_enableChannel));
									}
									
									setPageNumber();
									createLiveLayout();
									// this is the handler itself; slots past the end of the list
									// pass CHANNEL_ERRCHECK, e.g. with 6 cameras on page 1 the
									// channels at positions 4 and 5 are passed, then 32 twice.
									m_monitorThread = new MonitorThread(this, m_deviceInfo, 
											(m_cameraList.size() > m_pageIndex*4) ? Integer.parseInt(m_cameraList.get(m_pageIndex*4)) : CHANNEL_ERRCHECK,
											(m_cameraList.size() > m_pageIndex*4+1) ? Integer.parseInt(m_cameraList.get(m_pageIndex*4+1)) : CHANNEL_ERRCHECK,
											(m_cameraList.size() > m_pageIndex*4+2) ? Integer.parseInt(m_cameraList.get(m_pageIndex*4+2)) : CHANNEL_ERRCHECK,
											(m_cameraList.size() > m_pageIndex*4+3) ? Integer.parseInt(m_cameraList.get(m_pageIndex*4+3)) : CHANNEL_ERRCHECK);
									m_monitorThread.start();
									Play4Ch();
									startupFlag = false;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;

				case MONITOR_VIDEOLOSS + 0:	case MONITOR_VIDEOLOSS + 1:
				case MONITOR_VIDEOLOSS + 2:	case MONITOR_VIDEOLOSS + 3:
					// Monitor messages only switch the video-loss image; the player view and
					// spinner are left as they are.
					index = message.what - MONITOR_VIDEOLOSS;
					if( index >= 0 && index < CHANNEL_NUMBER ) {
						m_ivVideoLoss[index].setVisibility( View.VISIBLE );
					}
					break;
				case MONITOR_VIDEOPLAY + 0:	case MONITOR_VIDEOPLAY + 1:
				case MONITOR_VIDEOPLAY + 2:	case MONITOR_VIDEOPLAY + 3:
					index = message.what - MONITOR_VIDEOPLAY;
					if( index >= 0 && index < CHANNEL_NUMBER ) {
						m_ivVideoLoss[index].setVisibility( View.INVISIBLE );
					}
					break;
				case RELAY_INFO_OK:
					if(m_progressDialog != null && m_progressDialog.isShowing() == true)
						m_progressDialog.dismiss();
					
					// arg1 carries the relay count and obj the relay states; a count of 0 shows
					// nothing.
					m_relayNum = message.arg1;
					if(m_relayNum > 0) {
						m_relayInfo = (ArrayList<String>) message.obj;
						
						View v = getDvrRelayView(m_relayNum, m_relayInfo);

						m_alert = new AlertDialog.Builder( Live4ch_v2.this )
						.setTitle(m_deviceInfo.Name)
						.setView( v )
						.setPositiveButton( getResources().getString( R.string.alertdlg_ok ),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setCancelable(false)
						.show();
					}
					break;
				case RELAY_INFO_ERROR:
					if(m_progressDialog != null && m_progressDialog.isShowing() == true)
						m_progressDialog.dismiss();

					// arg1 holds the client's error code, which showCmdError maps to a toast.
					showCmdError(message.arg1);
					break;
				case RELAY_INFO_NORIGHTS:
					if(m_progressDialog != null && m_progressDialog.isShowing() == true)
						m_progressDialog.dismiss();

					showCmdError(RELAY_INFO_NORIGHTS);
					break;
				// No relay on the device: the progress dialog closes with no message.
				case RELAY_INFO_NORELAY:
					if(m_progressDialog != null && m_progressDialog.isShowing() == true)
						m_progressDialog.dismiss();
					break;
				}
			} catch (Exception e) {
				Log.e(getResources().getString(R.string.app_name), "Live4ch_v2::handleMessage() Error");
				e.printStackTrace();
			}
			
			// After each message the title-bar progress indicator turns off once no slot spinner
			// is visible.
			if(!(m_pbProgress[0].isShown() || m_pbProgress[1].isShown() || 
					m_pbProgress[2].isShown() || m_pbProgress[3].isShown()))
				setProgressBarVisibility(false);
		}
    };

	/**
	 * Polls the device every 3 seconds and turns its video-loss bit flags into per-slot edge
	 * messages: MONITOR_VIDEOLOSS+slot when a slot's channel bit becomes set and
	 * MONITOR_VIDEOPLAY+slot when it clears. Slot states are compared only in polls whose response
	 * holds a line starting with "VideoLoss ", and a message goes out only on a change, not on
	 * every poll.
	 */
	private class MonitorThread extends Thread{
		private boolean isRunning = true;
		private final String MON_DVR_VIDEOLOSS = "VideoLoss ";
		private final String MON_DVR_PREFIX = "0x";
		private int[] m_check = new int[]{0, 0, 0, 0};

		private Handler m_MainHandler = null;
		private DeviceInfo m_deviceInfo = null;

		MonitorThread(Handler handler, DeviceInfo deviceInfo, int ch0, int ch1, int ch2, int ch3){
			m_MainHandler = handler;
			m_deviceInfo = deviceInfo;

			// Channel ch maps to bit ch-1: channel 1 gives 1, channel 3 gives 4. For
			// CHANNEL_ERRCHECK, 2^31 exceeds int and the cast yields Integer.MAX_VALUE, which
			// matches only a flag word with all 31 low bits set.
			m_check[0] = (int) Math.pow(2, ch0-1);
			m_check[1] = (int) Math.pow(2, ch1-1);
			m_check[2] = (int) Math.pow(2, ch2-1);
			m_check[3] = (int) Math.pow(2, ch3-1);
		}
		/**
		 * Clears the loop flag and wakes run() from wait(3000) so it ends without sitting out the
		 * delay; the lock is this thread object, the same one run() waits on.
		 */
		public void setTerminate() {
			try{
				synchronized ( this ){
					isRunning = false;
					notify();
				}
			}catch(Exception e){
			}
		}
		
		@Override
		public void run() {
			final int CH_COUNT = 4;
		    boolean[] prevState = {false, false, false, false};
		    boolean[] curState = {false, false, false, false};
			
			for( int Index = 0 ; Index < CH_COUNT ; Index++ )
				prevState[Index] = false;

			// Each pass starts with every slot clear, so a slot counts as lost only if the current
			// response sets its bit.
			while( isRunning ){
				for( int Index = 0 ; Index < CH_COUNT ; Index++ )
					curState[Index] = false;

				ArrayList<String> responseElements = null;
				int err = 0;
				// The call and its error read happen under the client's lock so the relay thread
				// and toggles cannot interleave between them.
				synchronized (onVifClient) {
					responseElements = onVifClient.monitor(m_deviceInfo);
					err = onVifClient.getLastError();
				}
                if( err == OnVifClientInf.ONVIF_OK ) {
                	boolean isAlarmDetected = false;
                	int totalAlarmCount = 0;
	            	for( int i = 0 ; i < responseElements.size() ; i++ ){
	            		String oneElement = responseElements.get(i).trim();
	            		// Elements without "0x" are skipped; the text after it is parsed as
	            		// hexadecimal, e.g. "VideoLoss 0x6" gives 6, setting the slots whose masks
	            		// are 2 and 4, channels 2 and 3.
	            		int npos = oneElement.indexOf(MON_DVR_PREFIX);
	            		if( npos >= 0 ){
	            			String hexValue = oneElement.substring(npos+MON_DVR_PREFIX.length());
	            			int flags = Integer.parseInt( hexValue, 16 );
	            			
	            			// 해당 조건에서만 isAlarmDetected Flag를 켜줘야 함.
	            			if( oneElement.indexOf(MON_DVR_VIDEOLOSS)==0 ){
	            				isAlarmDetected = true;

	            				++totalAlarmCount;
	            				
	            				for( int Index = 0 ; Index < CH_COUNT ; Index++ ) {
		        					if( (flags&m_check[Index])==m_check[Index]){
		        						curState[Index] = true;
		        					}
		        				}
	            			}

	        				// Once a VideoLoss element was seen, the edge check runs after each
	        				// element and prevState changes only on a change, e.g. a slot lost in
	        				// the last poll and clear now sends MONITOR_VIDEOPLAY once.
	        				if( isAlarmDetected )
	        				for( int Index = 0 ; Index < CH_COUNT ; Index++ ) {
	    						if( curState[Index] && !prevState[Index] ){
	    							m_MainHandler.sendEmptyMessage( MONITOR_VIDEOLOSS + Index );
	    							prevState[Index] = curState[Index];
	    						}
	    						else if( !curState[Index] && prevState[Index] ){
	    							m_MainHandler.sendEmptyMessage( MONITOR_VIDEOPLAY + Index );
	    							prevState[Index] = curState[Index];
	    						}
	        				}
	            		}
	            	}
                }

				// Checking isRunning under the lock setTerminate takes means a stop requested
				// before this point skips the wait instead of sleeping 3 s.
				synchronized ( this ){
					if( isRunning )
					try{
						wait( 3000 );
					}catch(Exception e){
					}
				}

			}
		}
	}

	/**
	 * Runs startPlay for one tile on its own thread, one thread per tile; two substrings of the
	 * device model decide the flags passed as mjpeg and nvr.
	 */
	private class PlayerStarter extends Thread {
		private QuasanoView targetView = null;
		private String url = null;
		private int width = 0;
		private int height = 0;
		
		public PlayerStarter(QuasanoView mplayer, String url, int width, int height) {
			targetView = mplayer;
			this.url = url;
			this.width = width;
			this.height = height;
		}
		
		@Override
		public void run() {
			if(targetView != null) {
				boolean mjpeg = m_deviceInfo.Model.indexOf("LE21") >= 0 ? true : false;
				boolean nvr = m_deviceInfo.Model.indexOf("LRA3") >= 0 ? true : false;
				Log.i(getResources().getString(R.string.app_name), "Live4ch_v2::Live Start");
				targetView.startPlay(url, width, height, false, false, false, mjpeg, nvr, m_deviceInfo);
			}
		}
	}
	
	/**
	 * Runs stopPlay for one view on its own thread; ReleaseLiveViews starts one per view and joins
	 * them all.
	 */
	private class PlayerTerminator extends Thread {
		private QuasanoView targetView = null;

		public PlayerTerminator(QuasanoView mplayer) {
			targetView = mplayer;
		}
		
		@Override
		public void run() {
			if(targetView != null) {
				targetView.stopPlay();
			}
		}
	}
	
	/**
	 * Pages are ceil(size/4): 9 cameras give 3 pages and on page index 1 the label reads "2/3".
	 * The page-select button is enabled only with more than one page.
	 */
	private void setPageNumber() {
		int totalPage = (int) Math.ceil(1.0 * m_cameraList.size() /4);
		m_tvPage.setText((m_pageIndex+1) + "/" + totalPage);
		m_ibGotoCamera.setEnabled((totalPage > 1) ? true : false);
	}

	/**
	 * Lists "screen N" for every page with the current one preselected; the choice is held in
	 * m_selectPageIndex and applied with a fade only on OK, while Cancel discards it.
	 */
	private void showSelectScreenAlert() {
		if(m_alert != null && m_alert.isShowing() == true)
			return;
		
		int totalPage = (int) Math.ceil(1.0 * m_cameraList.size() /4);
		String[] arrayList = new String[totalPage]; 
		for(int nIndex = 0; nIndex < totalPage; nIndex++) {
			arrayList[nIndex] = getResources().getString(R.string.screen) + " " + (nIndex+1);
		}

		String title = getResources().getString(R.string.select_screen );
		String  okstring = getResources().getString( R.string.alertdlg_ok );
		String  cancelstring = getResources().getString( R.string.alertdlg_cancel );
		m_selectPageIndex = m_pageIndex;
		m_alert = new AlertDialog.Builder( Live4ch_v2.this )
			.setTitle( title )
			.setSingleChoiceItems(arrayList, m_selectPageIndex, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					m_selectPageIndex = which;
				}
			})
			.setPositiveButton( okstring,
			new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int Which ) {
					gotoSelectedPage(m_selectPageIndex, TRANSITION_FADEIN);
				}
			})
			.setNegativeButton( cancelstring, null )
			.setCancelable(false)
			.show();
	}
	
	/**
	 * Relaunches this activity through its own launching intent, with the new page index in
	 * "Channel" and the current camera list, then finishes this instance, so the new one builds
	 * its page from scratch in onResume. overridePendingTransition comes right after startActivity
	 * so the chosen animation applies to this switch.
	 */
	private void gotoSelectedPage(int pageIndex, int transitionMode) {
		Intent intent = getIntent();
		intent.removeExtra("Channel");
		intent.putExtra("Channel", pageIndex);
		intent.removeExtra("CameraList");
		intent.putExtra("CameraList", CamList2String());
		startActivity(intent);
		switch(transitionMode) {
		case TRANSITION_LEFT2RIGHT:
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case TRANSITION_RIGHT2LEFT:
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case TRANSITION_FADEIN:
		default:
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		} 
		finish();
	}

	/**
	 * Reads relay data in up to three client calls, each under the client's lock, and sends one
	 * message: RELAY_INFO_ERROR with the error in arg1 if a call fails, RELAY_INFO_NORIGHTS when
	 * getEnableAlarmOff returns false, RELAY_INFO_NORELAY when the count is 0 or less, else
	 * RELAY_INFO_OK with the count in arg1 and the states in obj.
	 */
	private class DvrRelayInfoThread extends Thread {
		private Handler m_MainHandler = null;
		private DeviceInfo m_deviceInfo = null;

		DvrRelayInfoThread(Handler handler, DeviceInfo deviceInfo) {
			m_MainHandler = handler;
			m_deviceInfo = deviceInfo;
		}
		
		@Override
		public void run(){
			// getEnableAlarmOff
			boolean enable = false;
			int err = 0;
			synchronized (onVifClient) {
				enable = onVifClient.getEnableAlarmOff(m_deviceInfo);
				err = onVifClient.getLastError();
			}
			// Only success with enable true continues; e.g. err OK and enable false sends
			// NORIGHTS.
			if( err != OnVifClientInf.ONVIF_OK || (err == OnVifClientInf.ONVIF_OK && !enable) ) {
				if(err != OnVifClientInf.ONVIF_OK) {
					// Error Message
					Message msg = new Message();
					msg.what = RELAY_INFO_ERROR;
					msg.arg1 = err;
					m_MainHandler.sendMessage(msg);
				} else {
					// NO RIGHTS MESSAGE
					m_MainHandler.sendEmptyMessage(RELAY_INFO_NORIGHTS);
				}
				return;
			}

			// getRelayNumber
			int relayNum = 0;
			synchronized (onVifClient) {
				relayNum = onVifClient.getRelayNumber(m_deviceInfo);
				err = onVifClient.getLastError();
			}
			// A failed getRelayNumber falls through: the state read is skipped and its error goes
			// out as RELAY_INFO_ERROR below.
			if( err == OnVifClientInf.ONVIF_OK && relayNum <= 0) {
				// NO RELAY MESSAGE
				m_MainHandler.sendEmptyMessage(RELAY_INFO_NORELAY);
				return;
			}

			Message msg = new Message();
			ArrayList<String> saveList = null;
			if(err == OnVifClientInf.ONVIF_OK) {
				// getRelayInfo4DVR; its error is passed on as RELAY_INFO_ERROR too
				synchronized (onVifClient) {
					saveList = onVifClient.getRelayInfo4DVR(m_deviceInfo);
					err = onVifClient.getLastError();
				}
			}
			if(err == OnVifClientInf.ONVIF_OK) {
				msg.what = RELAY_INFO_OK;
				msg.arg1 = relayNum;
				msg.obj = saveList;
			} else {
				msg.what = RELAY_INFO_ERROR;
				msg.arg1 = err;
			}
			m_MainHandler.sendMessage(msg);
		}
	}

	/**
	 * Shows a non-cancelable spinner and fetches relay data on a worker thread; every RELAY_INFO
	 * message closes the spinner in the handler. Does nothing while an alert or this spinner is
	 * showing, so one request runs at a time.
	 */
	private void showRelayInfo2() {
		if(m_alert != null && m_alert.isShowing() == true)
			return;
		else if(m_progressDialog != null && m_progressDialog.isShowing() == true)
			return;
		
		m_progressDialog = ProgressDialog.show( this, getString( R.string.live_progress_title ),
				getString( R.string.live_relayinfo_msg ),
				true, false );
		DvrRelayInfoThread t = new DvrRelayInfoThread(m_Handler, m_deviceInfo);
		t.start();
	}
	
	/**
	 * Maps a client error code to a toast; RELAY_INFO_NORIGHTS is accepted here too, and any
	 * unknown code gets the generic error text.
	 */
	private void showCmdError(int err) {
		// Display error message
		if(err == OnVifClientInf.ONVIF_ERROR_WRONG_IDPW)	// ERROR::CONNECTION_ERROR_USERPWD
			Toast.makeText( this,  getResources().getString( R.string.conn_wrong_idpw ),  Toast.LENGTH_SHORT).show();
		else if(err == OnVifClientInf.ONVIF_ERROR_TIMEOUT)	// ERROR::CONNECTION_ERROR_CONNTIMEOUT
			Toast.makeText( this,  getResources().getString( R.string.conn_timeout ),  Toast.LENGTH_SHORT).show();
		else if(err == OnVifClientInf.ONVIF_ERROR_CONNECTION)	// ERROR::CONNECTION_ERROR_CONNREFUSED
			Toast.makeText( this,  getResources().getString( R.string.conn_refused ),  Toast.LENGTH_SHORT).show();
		else if(err == OnVifClientInf.ONVIF_ERROR_ETC) {	// ERROR::CONNECTION_ERROR_ETCERROR
			Toast.makeText( this,  getResources().getString( R.string.conn_etcerror ),  Toast.LENGTH_SHORT).show();
		}
		else if(err == RELAY_INFO_NORIGHTS) {	// NO RIGHTS
			Toast.makeText( this,  getResources().getString( R.string.relay_norights ),  Toast.LENGTH_SHORT).show();
		}
		else {												// ETC ERROR
			Toast.makeText( this,  getResources().getString( R.string.conn_etcerror ),  Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Builds the relay dialog body: rows past relayNum are hidden, and entry i of relayInfo checks
	 * toggle i when it equals "true" ignoring case, so the list must hold no more than four
	 * entries.
	 */
	private View getDvrRelayView(int relayNum, ArrayList<String> relayInfo)
	{
        final int DVMRP_RELAY_START = 0;
		LayoutInflater inflater = LayoutInflater.from(this);
	    View dvrRelayView = inflater.inflate(R.layout.dialog_dvr_relay,null);
	    RelativeLayout relayLayout_1 = (RelativeLayout) dvrRelayView.findViewById(R.id.DvrRelay_1_Layout);
	    RelativeLayout relayLayout_2 = (RelativeLayout) dvrRelayView.findViewById(R.id.DvrRelay_2_Layout);
	    RelativeLayout relayLayout_3 = (RelativeLayout) dvrRelayView.findViewById(R.id.DvrRelay_3_Layout);
	    RelativeLayout relayLayout_4 = (RelativeLayout) dvrRelayView.findViewById(R.id.DvrRelay_4_Layout);
	    if(relayNum < 1)
	    	relayLayout_1.setVisibility(View.INVISIBLE);
	    if(relayNum < 2)
	    	relayLayout_2.setVisibility(View.INVISIBLE);
	    if(relayNum < 3)
	    	relayLayout_3.setVisibility(View.INVISIBLE);
	    if(relayNum < 4)
	    	relayLayout_4.setVisibility(View.INVISIBLE);
	    
	    ToggleButton[] relayImage = new ToggleButton[] {null, null, null, null};
	    relayImage[0] = (ToggleButton) dvrRelayView.findViewById(R.id.DvrRelay_Run1_Btn);
	    relayImage[1] = (ToggleButton) dvrRelayView.findViewById(R.id.DvrRelay_Run2_Btn);
	    relayImage[2] = (ToggleButton) dvrRelayView.findViewById(R.id.DvrRelay_Run3_Btn);
	    relayImage[3] = (ToggleButton) dvrRelayView.findViewById(R.id.DvrRelay_Run4_Btn);

	    for(int nIndex = 0 ; nIndex < relayInfo.size() ; nIndex++)
	    	relayImage[nIndex].setChecked(relayInfo.get(DVMRP_RELAY_START+nIndex).equalsIgnoreCase("true") ? true:false);
	    
        // Each toggle writes its new checked state for relay 0–3 at once, on the UI thread under
        // the client's lock; the dialog's OK only closes it.
        relayImage[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
    			synchronized (onVifClient) {
                    onVifClient.setRelayInfo(m_deviceInfo, 0, ((ToggleButton)v).isChecked());
				}
            }
        });
        
        relayImage[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
    			synchronized (onVifClient) {
                    onVifClient.setRelayInfo(m_deviceInfo, 1, ((ToggleButton)v).isChecked());
				}
            }
        });
        
        relayImage[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
    			synchronized (onVifClient) {
                    onVifClient.setRelayInfo(m_deviceInfo, 2, ((ToggleButton)v).isChecked());
				}
            }
        });
        
        relayImage[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
    			synchronized (onVifClient) {
                    onVifClient.setRelayInfo(m_deviceInfo, 3, ((ToggleButton)v).isChecked());
				}
            }
        });
          
	    return dvrRelayView;
	}
}
