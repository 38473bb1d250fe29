/*
 * Shows the channels of one stored device and opens live view for the channel the user taps. Each
 * resume builds a new OnVifClient, asks it for the channel count on a worker thread, and posts the
 * result back through m_Handler, which fills the list with a LiveChannelListViewAdapter. A tap
 * stores the row's position and channel, then starts a DvrLoginThread that logs in, loads the user
 * group and camera names, and reports the outcome to m_Handler as a message code. m_Handler turns
 * failure codes into alert dialogs and LOGIN_DVR_OK into a Live1ch_v2 launch. Worker threads touch
 * a client only inside blocks synchronized on that client.
 */
package com.lge.ipsolute;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class LiveChannelListView extends Activity{
	
	private ListView 					m_lvChannelMenu = null;
	private String						m_deviceName;
	/**
	 * Index into DeviceInfo_XMLFile's device list; stays 0 when there is no intent or the intent
	 * lacks DEVICE_INDEX.
	 */
	private int							m_deviceIndex = 0;
	private LiveChannelListViewAdapter 	m_channelListViewAdapter= null;
	/**
	 * Replaced on every resume; worker threads copy the reference they start with, so replacing it
	 * does not move a running call onto the new client.
	 */
	private OnVifClientInf				onVifClient = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_livechannels);
		
		Intent intent = getIntent();
		if(intent != null){
			m_deviceName = intent.getStringExtra("DEVICE_NAME");
			m_deviceIndex= intent.getIntExtra("DEVICE_INDEX", 0);
		}
		m_lvChannelMenu = (ListView)findViewById(R.id.ChannelListView);
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so messages and posts from the
	 * worker threads run on the main thread, where dialogs and startActivity can be used.
	 */
	private Handler m_Handler = new Handler(){ 	
		@Override
		public void handleMessage(Message msg) 
		{
			// Exceptions from any case, including from Live1chView or from building a dialog, are
			// printed and swallowed rather than thrown out of the looper.
			try{
				switch(msg.what) 
				{	
				case LOGIN_DVR_OK:
					{
						// msg.obj is the DeviceInfo that the login thread has just filled with the
						// user group and camera names.
						DeviceInfo deviceInfo = (DeviceInfo)msg.obj;
						// arg1 is the channel of the row whose login this is.
						Live1chView(deviceInfo, msg.arg1);				
					}
					break;		
				// Only logged; no dialog is shown for this code.
				case LOGIN_PASSWORD_SET_OK:
					String appName = getResources().getString(R.string.app_name);
					Log.d(appName, "DeviceMenu::handleMessage() - Camera LOGIN_PASSWORD_SET_OK !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
					break;
				// A timeout and a refused connection show the same connection-error dialog.
				case LOGIN_TIMEOUT:
				case LOGIN_CONN_REFUSED:
					new AlertDialog.Builder(LiveChannelListView.this)
									.setTitle(R.string.conn_login) 
									.setMessage(R.string.conn_error)
									.setPositiveButton(R.string.alertdlg_ok, new DialogInterface.OnClickListener() {		
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										}
									}).show();					
					break;						
				case LOGIN_FAILED:
					new AlertDialog.Builder(LiveChannelListView.this)
									.setTitle(R.string.conn_login)
									.setMessage(R.string.conn_wrong_idpw)
									.setPositiveButton(R.string.alertdlg_close, new DialogInterface.OnClickListener() {		
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										}
									}).show();
					break;
				case LOGIN_CONN_ERRETC:
					new AlertDialog.Builder(LiveChannelListView.this)
									.setTitle(R.string.conn_login)
									.setMessage(R.string.conn_etcerror)
									.setPositiveButton(R.string.alertdlg_close, new DialogInterface.OnClickListener() {		
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										}
									}).show();					
					break;
				case LOGIN_EXIST_USER:		
					new AlertDialog.Builder(LiveChannelListView.this)
									.setTitle(R.string.conn_login)
									.setMessage(R.string.conn_exist_user)
									.setPositiveButton(R.string.alertdlg_close, new DialogInterface.OnClickListener() {		
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										}
									}).show();					
					break;	
				case LOGIN_PASSWORD_NORIGHT:		
					new AlertDialog.Builder(LiveChannelListView.this)
									.setTitle(R.string.devicemunu_editpassword)
									.setMessage(R.string.editdevicepassword_norights)
									.setPositiveButton(R.string.alertdlg_close, new DialogInterface.OnClickListener() {		
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										}
									}).show();					
					break;								
				case LOGIN_IPFILTERRING:
					new AlertDialog.Builder(LiveChannelListView.this)
										.setTitle(R.string.conn_login) 
										.setMessage(R.string.ip_filter)
										.setPositiveButton(R.string.alertdlg_close, new DialogInterface.OnClickListener() {		
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											}
										}).show();
					break;		
				case SEARCH_PROTOCAL_NOT:
					new AlertDialog.Builder(LiveChannelListView.this)
										.setTitle(R.string.conn_timeout) 
										.setMessage(R.string.conn_error)
										.setPositiveButton(R.string.alertdlg_close, new DialogInterface.OnClickListener() {		
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											}
										}).show();               
					break;			
				}
			}
			catch ( Exception e )
	    	{	    		
	    		e.printStackTrace();
	    	}
		}
	};

	/**
	 * Codes for the what field of messages to m_Handler; DvrLoginThread reports each login result
	 * under one of them.
	 */
	private final int
	LOGIN_DVR_OK			= 102,
	LOGIN_PASSWORD_SET_OK	= 103,
	LOGIN_TIMEOUT			= 105,
	LOGIN_CONN_REFUSED		= 106,
	LOGIN_FAILED			= 107,
	LOGIN_CONN_ERRETC		= 108,
	LOGIN_EXIST_USER		= 112,
	LOGIN_PASSWORD_NORIGHT	= 114,
	LOGIN_IPFILTERRING		= 115;
	
	private final int
	SEARCH_PROTOCAL_OK		= 116,
	SEARCH_PROTOCAL_NOT		= 117;
	
	/**
	 * Runs one login for a tapped row off the main thread and reports the result to m_MainHandler
	 * as a single message: LOGIN_DVR_OK with the device and channel, or a failure code.
	 */
	private class DvrLoginThread extends Thread
	{
		private Handler m_MainHandler = null;
		private DeviceInfo deviceInfo = null;
		// The client and the channel as they are when the row is tapped; a later resume replaces
		// the activity's client, and a later tap its channel.
		private OnVifClientInf onVifClient = LiveChannelListView.this.onVifClient;
		private int channel = m_nSelChannel;
		
		public DvrLoginThread(Handler handler, DeviceInfo deviceInfo)
		{
			m_MainHandler = handler;
			this.deviceInfo = deviceInfo;
		}
		
		@Override
		public void run() 
		{
			int currChannelCnt = 0;
			int nReturnValue = 0;
			boolean[] dvrUserGroupInfo = null;
			
			// The user-group call and getLastError are read under one lock, so the error code
			// belongs to this call and not to a call another thread made on the same client.
			synchronized (onVifClient) {
				dvrUserGroupInfo = onVifClient.getUserGroup4Dvr(deviceInfo);
				nReturnValue = onVifClient.getLastError();
			}

			// On success the count is fetched first because getCameraList takes it; each call
			// takes the lock on its own, so other threads may use the client between them.
			if(nReturnValue == OnVifClientInf.ONVIF_OK){			 // Login success
				ArrayList<String> cameraNames = null;
				
				synchronized (onVifClient) {
					currChannelCnt = onVifClient.getDVRCameraCount(deviceInfo);
				}
				
				// Get Camera Name
				synchronized (onVifClient) {
					cameraNames = onVifClient.getCameraList(deviceInfo, currChannelCnt);
				}
				
				// setting the user group
				deviceInfo.setUserGroup(dvrUserGroupInfo);
				deviceInfo.setCameraNameList(cameraNames);
				
				Message msg = new Message();
				msg.what = LOGIN_DVR_OK;
				msg.obj  = deviceInfo;
				msg.arg1 = channel;
				
				m_MainHandler.sendMessage(msg);	
			}
			else if(nReturnValue == OnVifClientInf.ONVIF_ERROR_WRONG_IDPW){	// Failed	
				
				m_MainHandler.sendEmptyMessage(LOGIN_FAILED);				
			}
			else 	if(nReturnValue == OnVifClientInf.ONVIF_ERROR_CONNECTION){	// unable_to connect			
				m_MainHandler.sendEmptyMessage(LOGIN_CONN_REFUSED);	
			}
			else 	if(nReturnValue == OnVifClientInf.ONVIF_ERROR_TIMEOUT){	// time_out	
				m_MainHandler.sendEmptyMessage(LOGIN_TIMEOUT);
			}
			else if(nReturnValue == OnVifClientInf.ONVIF_ERROR_IPFILTER){	// IP Filtering
				
				m_MainHandler.sendEmptyMessage(LOGIN_IPFILTERRING);	
			}
			else{
				m_MainHandler.sendEmptyMessage(LOGIN_CONN_ERRETC);	
			}
		}
	}
	
	/**
	 * Builds a fresh client on every resume. The old one is force-closed under its own lock, on a
	 * thread of its own, so a login thread holding that lock finishes its call first without
	 * holding up the main thread.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		this.getWindow().setTitle(m_deviceName);
		
		// The device is looked up again by index on each resume.
		final DeviceInfo deviceInfo = DeviceInfo_XMLFile.getInstance(LiveChannelListView.this).getDeviceInfos().get(m_deviceIndex);
		if(onVifClient != null){
			OnVifClient.forceCloseInBackground(onVifClient);
			onVifClient = null;
		}
		onVifClient = new OnVifClient(deviceInfo);
		// The final copy lets the worker and the runnable it posts refer to this resume's client
		// even after onVifClient is replaced.
		final OnVifClientInf client = onVifClient;

		// The channel count is asked for on a thread of its own; the list is set up on the
		// handler's thread once it is known.
		new Thread() {
			@Override
			public void run() {
				int currChannelCnt = 0;
				int nReturnValue = 0;

				// Count and error code are read under one lock for the same reason as in
				// DvrLoginThread.
				synchronized (client) {
					currChannelCnt = client.getDVRCameraCount(deviceInfo);
					nReturnValue = client.getLastError();
				}
				// Copied into finals so the runnable posted to the main thread can capture them.
				final int channelCnt = currChannelCnt, returnValue = nReturnValue;
				m_Handler.post(new Runnable() {
					@Override
					public void run() {
						// A later resume has closed this client and asks again with its own.
						if(client != onVifClient)
							return;
						// Any nonzero error from the count call closes the activity without
						// building the list.
						if(returnValue !=0)
						{
							finish();
							return;
						}

						// A new adapter per resume; its rows come from deviceInfo and channelCnt,
						// and the click listener below reads channel numbers back from it.
						m_channelListViewAdapter = new LiveChannelListViewAdapter(LiveChannelListView.this, deviceInfo, channelCnt);
						m_lvChannelMenu.setAdapter(m_channelListViewAdapter);
						m_lvChannelMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
								// The selection is stored before the thread starts, which takes it
								// with the client of this resume.
								m_nCurPosition = position;
								// getItemChannel parses the row label, so tapping a row labelled
								// CH03 logs in for channel 3.
								m_nSelChannel = m_channelListViewAdapter.getItemChannel(position);
								new DvrLoginThread(m_Handler, deviceInfo).start();
							}
						});
					}
				});
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The client of the last resume is closed here; onResume closes the ones before it.
		if(onVifClient != null)
			onVifClient.forceClose();
	}
	/**
	 * Starts Live1ch_v2 for one channel. Channels are 1-based: for channel 3 the extras hold
	 * Channel 3, CameraList "03", and CameraName from index 2 of the device's camera name list.
	 */
	private void Live1chView(DeviceInfo deviceInfo,int nChannel)
	{
		synchronized(this){
			Intent intent = new Intent(this, Live1ch_v2.class); 
			intent.putExtra("DeviceInfo",deviceInfo);	
			intent.putExtra("Channel", nChannel);
			intent.putExtra("CameraList", String.format("%02d", nChannel) );
			intent.putExtra("CameraName", deviceInfo.getCameraNameList().get(nChannel - 1) );
			
			startActivity(intent);	
		}
	}
	/**
	 * Row position and channel of the last tap; set on the main thread before each DvrLoginThread
	 * is built, and that thread copies m_nSelChannel.
	 */
	public int m_nCurPosition = 0;
	public int m_nSelChannel = 0;
	/**
	 * Maps a list position to a channel number from the device's Cameralist. When Cameralist
	 * contains "All" or the compare_total string, every channel is listed and position 0 gives
	 * channel 1. Otherwise the comma-separated entry at that position, minus a prefix the length
	 * of the selcamera_camera string, is parsed as the number. A position past the last entry
	 * returns 0.
	 */
	private int PositionToChannelNumber(DeviceInfo deviceInfo, int position) 
	{
		int nChannel = 0;
		
		String strAllCamera = deviceInfo.Cameralist;
		String strTotalCamera = String.format(getResources().getString(R.string.compare_total));
		if (strAllCamera.indexOf(String.format("All")) > -1 || strAllCamera.indexOf(strTotalCamera) > -1) 
		{
			return position + 1;
		} 
		else 
		{
			String strCamera = this.getResources().getString(R.string.selcamera_camera);
			
			StringTokenizer st = new StringTokenizer(deviceInfo.Cameralist, ",");
			
			int i = 0;
			while (st.hasMoreElements()) 
			{
				String str = st.nextElement().toString().substring(strCamera.length());
				if (i == position)
				{
					nChannel = Integer.parseInt(str);
					break;
				}
				i++;
			}
		}
		
		return nChannel;
	}
	
}
