/*
 * Shows the action menu for one saved device and runs the network work behind each menu entry. A
 * tap on the list starts a worker thread: a login for live view, a protocol query for playback, or
 * a user-level check for password edit. That thread talks to the device through the shared
 * onVifClient and reports back by posting a message code to m_Handler on the main thread. The
 * handler closes the progress dialog, then opens the next screen or shows an alert. onPause sets
 * isTerminated and force-closes the client under the activity's lock, and the screen launches
 * check the flag under that same lock.
 */
package com.lge.ipsolute;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class DeviceMenu extends Activity
{
	/**
	 * Shown by Search() while the playback path runs. Error messages and onRestart dismiss it, so
	 * on success it stays up until the user comes back from the launched screen.
	 */
	public ProgressDialog search_progressDialog;
    
	/**
	 * Set once EditDeviceItem returns RESULT_OK. The back key then reports RESULT_OK to the
	 * calling screen instead of RESULT_CANCELED.
	 */
	private boolean m_updatedInfo;
	private ListView m_lvDeviceMenu;
	private DeviceMenuAdapter m_deviceMenuAdapter;
	private String m_deviceName;
	/**
	 * Index of this device in the DeviceInfo_XMLFile list. The methods look the device up again by
	 * this index each time instead of keeping the object.
	 */
	private int    m_deviceIndex;
	/**
	 * Login dialog for live view and password edit. While it shows, it also blocks a second
	 * live-view tap.
	 */
	private ProgressDialog    	m_progressDialog;
	/**
	 * Protocol bits written by SearchThread on its worker thread and read by SearchSelect after
	 * SEARCH_PROTOCAL_OK. A value of 0 means every query attempt failed.
	 */
	private int m_protocolInfo;
    
    /**
     * Message codes the worker threads put in msg.what for m_Handler. They must stay distinct,
     * since the handler switches on them.
     */
    private final int LOGIN_CAMERA_OK          = 100;
    private final int LOGIN_CAMERA_OK_PTZ      = 101;
    private final int LOGIN_DVR_OK             = 102;
    private final int LOGIN_PASSWORD_SET_OK    = 103;
    private final int LOGIN_TIMEOUT            = 105;
    private final int LOGIN_CONN_REFUSED       = 106;
    private final int LOGIN_FAILED             = 107;
    private final int LOGIN_CONN_ERRETC        = 108;
    private final int LOGIN_EXIST_USER 		   = 112;
    private final int LOGIN_PASSWORD_NORIGHT =  114;
    private final int LOGIN_IPFILTERRING =  115;
    private final int SEARCH_PROTOCAL_OK = 116;
    private final int SEARCH_PROTOCAL_NOT = 117;
    private final int LOGIN_CHANNELLIST_OK = 118;
    
    /**
     * True from onPause until onResume. While set, no new screen is launched and handler messages
     * are ignored, but for closing the login dialog.
     */
    private boolean isTerminated = false;
    
    /**
     * Client shared by the worker threads, which call it only inside synchronized (onVifClient). A
     * new client is created for each login or search.
     */
    private OnVifClientInf onVifClient = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.devicemenu);
		
		// Name and index come from the launching intent. Without an intent they keep their
		// defaults, null and 0.
		Intent intent  = getIntent();
		if (intent != null)
		{
			m_deviceName  = intent.getStringExtra("DEVICE_NAME");
			m_deviceIndex = intent.getIntExtra("DEVICE_INDEX", 0);
		}
		
		m_updatedInfo = false;
		
		// Only the view is found here. The adapter and click listener are set in onResume, so they
		// are rebuilt each time the screen comes back.
		m_lvDeviceMenu = (ListView) findViewById(R.id.DeviceListView);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// After a successful playback search the dialog is still up when the user returns, because
		// that path never dismisses it, so it is closed here.
		if( search_progressDialog != null) search_progressDialog.dismiss();
		
	}

	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Cleared here so that handler messages and screen launches work again after a pause.
		isTerminated = false;
		
		// onActivityResult runs before onResume, so a name re-read after an edit already shows in
		// the title.
		this.getWindow().setTitle(m_deviceName);
		
		// The device is read again on every resume, so a type changed in EditDeviceItem gets the
		// matching menu.
		DeviceInfo deviceInfo = DeviceInfo_XMLFile.getInstance(this).getDeviceInfos().get(m_deviceIndex);
		boolean isDvr = deviceInfo.IsDVR();
		// The adapter gets true only when IsDVR() holds and IsTiandyNVR() does not. A DVR for
		// which the second check is true gets false, the same as a camera.
		if( isDvr )
			isDvr = (!deviceInfo.IsTiandyNVR());
		m_deviceMenuAdapter = new DeviceMenuAdapter(this, isDvr);
		m_lvDeviceMenu.setAdapter(m_deviceMenuAdapter);
		
		m_lvDeviceMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) 
			{
				DeviceInfo deviceInfo = DeviceInfo_XMLFile.getInstance(DeviceMenu.this).getDeviceInfos().get(m_deviceIndex);
				// Item ids come from DeviceMenuAdapter; any id other than live view, search and
				// edit is the password edit.
				if (id == DeviceMenuAdapter.DEVICEMENU_LIVE)
				{
					Log.d("DeviceMenu", "setOnItemClickListener():: Call LiveView()------------------------");
					
					// A login is already running while the dialog shows, so a second tap is
					// ignored instead of starting another thread on a fresh client.
					if( m_progressDialog != null )
					{
						if( m_progressDialog.isShowing() == true )
						{
							return;
						}
					}

					// Taking the client's lock before forceClose waits until no worker is inside a
					// call on the old client.
					if (onVifClient != null)
					{
						synchronized (onVifClient)
						{
							onVifClient.forceClose();
							onVifClient = null;
						}
					}
					// The client must be assigned before a thread starts, because each login
					// thread synchronizes on onVifClient as its first step.
					onVifClient = new OnVifClient(deviceInfo);
					// The first matching check wins. A device for which IsRaySharp() is true goes
					// to the channel list even if it is also a DVR, other DVRs log in for the
					// four-channel view, and everything else is handled as a single camera.
					if( deviceInfo.IsRaySharp() )
					{
						m_progressDialog = ProgressDialog.show(DeviceMenu.this, getString(R.string.conn_login), getString(R.string.conn_connecting_dvr), true, false);
						new ChannelListThread(m_Handler, deviceInfo).start();
					}
					else if( deviceInfo.IsDVR() )
					{
						m_progressDialog = ProgressDialog.show(DeviceMenu.this, getString(R.string.conn_login), getString(R.string.conn_connecting_dvr), true, false);
						new DvrLoginThread(m_Handler, deviceInfo).start();
					}
					else
					{
						m_progressDialog = ProgressDialog.show(DeviceMenu.this, getString(R.string.conn_login), getString(R.string.conn_connecting_ipcamera), true, false);
						new CameraLoginThread(m_Handler, deviceInfo, 0).start();
					}

				}
				else if (id == DeviceMenuAdapter.DEVICEMENU_PLAYBACK)
				{
					Log.d("DeviceMenu", "setOnItemClickListener():: Call Search()------------------------");
					// Search() shows its own dialog. Except on the direct path for models
					// containing LE21, it starts SearchThread, which creates its own client.
					Search();
				}
				else if (id == DeviceMenuAdapter.DEVICEMENU_EDITDEVICE)
				{
					Log.d("DeviceMenu", "setOnItemClickListener():: Call EditDeviceItem()------------------------");
					EditDeviceItem();
				}
				else
				{
					Log.d("DeviceMenu", "setOnItemClickListener():: Call EditDevicePassword()------------------------");
					
					// EditCameraPwdThread reads onVifClient when it runs, so the field must hold
					// this client before start() is called.
					onVifClient = new OnVifClient(deviceInfo);
					m_progressDialog = ProgressDialog.show(DeviceMenu.this, getString(R.string.conn_login), getString(R.string.conn_connecting_ipcamera), true, false);
					new EditCameraPwdThread(m_Handler, deviceInfo).start();
				}
				
			}
			
		});
	}
	
	/**
	 * Opens the single-channel live view on channel 0, re-reading the device from the store.
	 * ptzSupport comes from the user level that CameraLoginThread found. The check and the launch
	 * sit under the lock onPause takes, so no screen opens once the pause has set the flag.
	 */
	private void Live1chView(boolean ptzSupport)
	{
		synchronized (this)
		{
			if (isTerminated == false)
			{
				DeviceInfo deviceInfo = DeviceInfo_XMLFile.getInstance(this).getDeviceInfos().get(m_deviceIndex);
				Intent intent = new Intent(this, Live1ch_v2.class);
				intent.putExtra("DeviceInfo", deviceInfo);
				intent.putExtra("Channel", 0);
				intent.putExtra("CameraList", "");
				intent.putExtra("PTZSupport", ptzSupport);
				intent.putExtra("deviceIndex", m_deviceIndex);
				
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Uses the DeviceInfo carried in the message, which DvrLoginThread filled with the user group,
	 * camera names and relay flag. The user group is passed on as EnableChannel.
	 */
	private void Live4chView(DeviceInfo deviceInfo)
	{
		synchronized (this)
		{
			if (isTerminated == false)
			{
			 	Intent intent  = new Intent(this, Live4ch_v2.class);
			 	intent.putExtra("DeviceInfo", deviceInfo);
			 	intent.putExtra("Channel", 0);
                intent.putExtra("CameraList", "");           
			 	intent.putExtra("EnableChannel", deviceInfo.getUserGroup());		 
			 	startActivity(intent);
			}
		}
	}
	
	/**
	 * Opens the channel list with the device that ChannelListThread filled. There is no
	 * isTerminated check here because the handler has already dropped any message arriving after
	 * onPause.
	 */
	private void ChannelListView(DeviceInfo deviceInfo)
	{
		synchronized (this)
		{
			Intent intent  = new Intent(this, LiveChannelListView.class);
			intent.putExtra("DeviceInfo", deviceInfo);
			intent.putExtra("DEVICE_NAME",  m_deviceName);
			intent.putExtra("DEVICE_INDEX", m_deviceIndex);
			startActivity(intent);
		}
	}
	
	/**
	 * Starts the playback path. Models whose Model string contains LE21 open Search at once with
	 * no protocol query. Other models run SearchThread, whose result message leads to SearchSelect
	 * or to an alert.
	 */
	private void Search()
	{
		search_progressDialog = ProgressDialog.show(DeviceMenu.this, getString(R.string.conn_login), getString(R.string.conn_connecting_dvr), true, false);
		
		boolean isLGEModel = false;
		synchronized (this)
		{
			if (isTerminated == false)
			{
				DeviceInfo deviceInfo = DeviceInfo_XMLFile.getInstance(this).getDeviceInfos().get(m_deviceIndex);
				
				// indexOf finds the text anywhere in the string, so "XX-LE21" matches just as
				// "LE21" does.
				if(deviceInfo.Model.indexOf("LE21") >= 0)
				{
					isLGEModel = true;
				}
				if( isLGEModel == true )
				{
					Intent intent = new Intent(this, Search.class);
					intent.putExtra("DeviceInfo", deviceInfo);
					startActivity(intent);
				}
				else
				{
					new SearchThread(m_Handler, deviceInfo).start();
				}
			}
		}
	}
	
	private class SearchThread extends Thread 
	{

		private DeviceInfo deviceInfo = null;
		/**
		 * Set again on every loop pass, so its final value is the result of the last attempt.
		 */
		private boolean SearchOk = true;
		private Handler m_MainHandler;
		public SearchThread(Handler mainHandler, DeviceInfo deviceInfo) {
			m_MainHandler = mainHandler;
			this.deviceInfo = deviceInfo;
		}

		public void run() 
		{
			// The client is replaced under the lock onPause takes, so onPause sees either the old
			// client or the new one, never null in between.
			synchronized (DeviceMenu.this)
			{
				if (onVifClient != null)
				{
					synchronized (onVifClient)
					{
						onVifClient.forceClose();
						onVifClient = null;
					}
				}
				onVifClient = new OnVifClient(deviceInfo);
			}
			
			// Query the supported protocol, up to five attempts
			for(int i=0;i<5;i++)
			{
				synchronized (onVifClient)
				{
					m_protocolInfo = onVifClient.getDVRSupportProtocol(deviceInfo);
				}
				// A result of 0 counts as failure and the loop tries again, while any nonzero
				// value stops it. For example, results 0, 0, 0x1003 end on the third pass with
				// m_protocolInfo at 0x1003.
				if(m_protocolInfo==0)
				{
					SearchOk = false;
				}
				else
				{
					SearchOk = true;
					break;
				}
			}
			
			// The handler reads m_protocolInfo only after SEARCH_PROTOCAL_OK, and that message is
			// posted after the last write.
			if(SearchOk == true)
			{
				m_MainHandler.sendEmptyMessage(SEARCH_PROTOCAL_OK);
			}
			else
			{
				m_MainHandler.sendEmptyMessage(SEARCH_PROTOCAL_NOT);
			}

		}
	}

	
	/**
	 * Runs on the main thread from the handler. Only DVRs open a screen here, and for any other
	 * device nothing happens.
	 */
	private void SearchSelect()
	{
		if (isTerminated == false)
		{
			DeviceInfo deviceInfo = DeviceInfo_XMLFile.getInstance(this).getDeviceInfos().get(m_deviceIndex);
			
			if(deviceInfo.IsDVR() == true)
			{
				Log.d("DeviceMenu","Call Search()------------------------");
				// Integer.parseInt("1000", 16) is 4096, the bit 0x1000. With 0x1003, 0x1003 &
				// 0x1000 equals 0x1000, so CalendarView_ver2 opens on API 14 or later. With 0x0003
				// the result is 0 and Search opens, as it also does on older systems.
				if(((m_protocolInfo & Integer.parseInt("1000",16)) == Integer.parseInt("1000",16)) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ))
				{
					Log.d("DeviceMenu","Call Search()----CalendarView_ver2\n");
					Intent intent = new Intent(this, CalendarView_ver2.class);
					intent.putExtra("DeviceInfo", deviceInfo);
					startActivity(intent);
				}
				else
				{
					Log.d("DeviceMenu","Call Search()----Searh.class\n");
					Intent intent = new Intent(this, Search.class);
					intent.putExtra("DeviceInfo", deviceInfo);
					
					startActivity(intent);
				}
			}
		}
		
	}
	
	/**
	 * Opens the editor in EDITDEVICE_EDITITEM mode with a request for a result, so
	 * onActivityResult can pick up the changed device.
	 */
	private void EditDeviceItem()
	{
		synchronized (this)
		{
			if (isTerminated == false)
			{
				Intent intent  = new Intent(this, EditDeviceItem.class);
				intent.putExtra("DEVICE_NAME",  m_deviceName);
				intent.putExtra("DEVICE_INDEX", m_deviceIndex);
				intent.putExtra("MODE", EditDeviceItem.EDITDEVICE_EDITITEM);
				
				// onActivityResult does not check request code 1, so any RESULT_OK marks the info
				// as updated.
				startActivityForResult(intent, 1);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Log.d(getResources().getString(R.string.app_name), "DEVICE MENU :::: onActivityResult() START................");
		
		// On RESULT_OK the name is re-read from the store by index, since the edit may have
		// changed it.
		if(resultCode == RESULT_OK)
		{
			m_updatedInfo = true;

			DeviceInfo deviceInfo = DeviceInfo_XMLFile.getInstance(this).getDeviceInfos().get(m_deviceIndex);
			m_deviceName = deviceInfo.Name;
			
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The base handler runs first for every key, but its result is ignored. Back always
		// finishes with the result below, and other keys report false.
		super.onKeyDown(keyCode, event);
		
		if( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent intent = new Intent();
			// The empty intent carries only the result code. RESULT_OK tells the caller that
			// something was edited during this visit.
			setResult(m_updatedInfo ? RESULT_OK : RESULT_CANCELED, intent);
			
			finish();
			return true;
		}
		
		return false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The flag and the close share the lock the launch methods hold, so a launch either
		// finishes before the pause or sees the flag and skips. The client is closed but kept in
		// the field, and the next login or search replaces it.
		synchronized (this)
		{
			isTerminated = true;
			if (onVifClient != null)
			{
				onVifClient.forceClose();
			}
		}
	}
	
	/**
	 * Built during construction on the main thread with the no-argument Handler constructor, so it
	 * is bound to that thread's looper and every case runs on the UI thread.
	 */
	private Handler m_Handler = new Handler() {
		
		public void handleMessage(Message msg) {
			// Every message closes the login dialog first, whether it reports success or an error,
			// even one that arrives after onPause, so the dialog is gone when the user comes back.
			if( m_progressDialog != null )
			{
				m_progressDialog.dismiss();
			}
			
			// Messages that arrive after onPause are otherwise dropped until onResume clears the
			// flag.
			if (isTerminated == true)
				return;
			
			try
			{
				// Each case either opens a screen or shows an alert with a single dismiss button.
				// The error cases also close search_progressDialog in case the playback dialog is
				// up.
				switch (msg.what)
				{
	    			case LOGIN_DVR_OK:
	    			{
	    				Log.d(getResources().getString(R.string.app_name), "DeviceMenu::handleMessage() - DVR LOGIN_OK !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
	    				DeviceInfo deviceInfo = (DeviceInfo)msg.obj;
	    				
	    				Live4chView(deviceInfo);
	    				
	    				break;
	    			}
	    			case LOGIN_CAMERA_OK:
	    			case LOGIN_CAMERA_OK_PTZ:
	    			{
	    				Log.d(getResources().getString(R.string.app_name), "DeviceMenu::handleMessage() - Camera LOGIN_OK !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
	    				// LOGIN_CAMERA_OK_PTZ means the camera reported an admin or power user
	    				// level. Plain LOGIN_CAMERA_OK opens the view without PTZ.
	    				boolean ptzSupport = ((msg.what == LOGIN_CAMERA_OK_PTZ)? true : false);
	    				Live1chView(ptzSupport);
	    			    break;
	    			}
	    			
	    			// Nothing more is needed here, because EditCameraPwdThread itself opens the
	    			// editor or sends LOGIN_PASSWORD_NORIGHT after this code.
	    			case LOGIN_PASSWORD_SET_OK:
	    			{
	    				Log.d(getResources().getString(R.string.app_name), "DeviceMenu::handleMessage() - Camera LOGIN_PASSWORD_SET_OK !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
	    			    break;
	    			}
	    			
	    			// Timeout and refused connection share one generic connection-error alert.
	    			case LOGIN_TIMEOUT:
	    			case LOGIN_CONN_REFUSED:
	    			{
	    				Log.e(
	    					getResources().getString(R.string.app_name),
	    					"Live1ch_v2::Handler() LOGIN_TIMEOUT or LOGIN_CONN_REFUSED"
	    				);
	    				if( search_progressDialog != null) search_progressDialog.dismiss();
	    				
	    				new AlertDialog.Builder(DeviceMenu.this)
	    					.setTitle(R.string.conn_login)
	    					.setMessage(R.string.conn_error)
	    					.setPositiveButton(R.string.alertdlg_ok, new DialogInterface.OnClickListener() {
	    						public void onClick(DialogInterface alertdlg, int which) {
	    					    	alertdlg.dismiss();
	    					    }
	    					})
	    					.show();
	    			    
	    			    break;
	    			}
	    			
	    			case LOGIN_FAILED:
	    			{
	    				Log.e(
	    					getResources().getString(R.string.app_name),
	    					"Live1ch_v2::Handler() LOGIN_FAILED"
	    				);
	    				if( search_progressDialog != null) search_progressDialog.dismiss();
	    				
	    				new AlertDialog.Builder(DeviceMenu.this)
	    					.setTitle(R.string.conn_login)
	    					.setMessage(R.string.conn_wrong_idpw)
	    					.setPositiveButton(R.string.alertdlg_close, new DialogInterface.OnClickListener()
	    					{
	    						public void onClick(DialogInterface alertdlg, int which)
	    						{
	    							alertdlg.dismiss();
	    						}
	    					})
	    					.show();
	    				
	    			    break;
	    			}
	    			
	    			case LOGIN_CHANNELLIST_OK:
	    			{
	    				DeviceInfo deviceInfo = (DeviceInfo)msg.obj;
	    				
	    				ChannelListView(deviceInfo);
	    			    break;
	    			}
	    			
	    			case LOGIN_CONN_ERRETC:
	    			{
	    				Log.e(
	    					getResources().getString(R.string.app_name),
	    					"Live1ch_v2::Handler() LOGIN_CONN_ERRETC"
	    				);
	    				if( search_progressDialog != null) search_progressDialog.dismiss();
		    			
	    				new AlertDialog.Builder(DeviceMenu.this)
	    					.setTitle(R.string.conn_login)
	    					.setMessage(R.string.conn_etcerror)
	    					.setPositiveButton(R.string.alertdlg_close, new DialogInterface.OnClickListener() {
	    						public void onClick(DialogInterface alertdlg, int which) {
	    					    	alertdlg.dismiss();
	    					    }
	    					})
	    					.show();
	    				
	    				break;
	    			}

					// Sent by the DVR and channel-list logins when getLastError returns any of the
					// three "in use" codes.
					case LOGIN_EXIST_USER:
					{
	    				Log.e(
	    					getResources().getString(R.string.app_name),
	    					"Live1ch_v2::Handler() LOGIN_EXIST_USER"
	    				);
	    				if( search_progressDialog != null) search_progressDialog.dismiss();
	    				
	    				new AlertDialog.Builder(DeviceMenu.this)
	    					.setTitle(R.string.conn_login)
	    					.setMessage(R.string.conn_exist_user)
	    					.setPositiveButton(R.string.alertdlg_close, new DialogInterface.OnClickListener()
	    					{
	    						public void onClick(DialogInterface alertdlg, int which)
	    						{
	    							alertdlg.dismiss();
	    						}
	    					})
	    					.show();
	    				
	    			    break;
					}
	    			// Only EditCameraPwdThread sends this, for a user level that may not change
	    			// the password. The alert therefore uses the password-edit title.
	    			case LOGIN_PASSWORD_NORIGHT:
	    			{
	    				Log.e(
	    					getResources().getString(R.string.app_name),
	    					"Live1ch_v2::Handler() LOGIN_PASSWORD_NORIGHT"
	    				);
	    				if( search_progressDialog != null) search_progressDialog.dismiss();
	    				
	    				new AlertDialog.Builder(DeviceMenu.this)
	    					.setTitle(R.string.devicemunu_editpassword)
	    					.setMessage(R.string.editdevicepassword_norights)
	    					.setPositiveButton(R.string.alertdlg_close, new DialogInterface.OnClickListener()
	    					{
	    						public void onClick(DialogInterface alertdlg, int which)
	    						{
	    							alertdlg.dismiss();
	    						}
	    					})
	    					.show();
	    				
	    				break;
	    			}
	    			
	    			// Only CameraLoginThread maps ONVIF_ERROR_IPFILTER to this code.
	    			case LOGIN_IPFILTERRING:
	    			{
	    				Log.e(
	    					getResources().getString(R.string.app_name),
	    					"Live1ch_v2::Handler() LOGIN_IPFILTERRING"
	    				);
	    				if( search_progressDialog != null) search_progressDialog.dismiss();
	    				
	    				new AlertDialog.Builder(DeviceMenu.this)
	    					.setTitle(R.string.conn_login)
	    					.setMessage(R.string.ip_filter)
	    					.setPositiveButton(R.string.alertdlg_close, new DialogInterface.OnClickListener()
	    					{
	    						public void onClick(DialogInterface alertdlg, int which)
	    						{
	    							alertdlg.dismiss();
	    						}
	    					})
	    					.show();
	    				
	    				break;
	    			}
	    			// The protocol query returned a nonzero value, so SearchSelect picks the
	    			// playback screen from its bits.
	    			case SEARCH_PROTOCAL_OK:
	    			{
	    				SearchSelect();
	    				
	    				break;
	    			}
	    			// All five query attempts returned 0.
	    			case SEARCH_PROTOCAL_NOT:
	    			{
	    				Log.e(
	    					getResources().getString(R.string.app_name),
	    					"Live1ch_v2::Handler() SEARCH_PROTOCAL_NOT"
	    				);
	    				if( search_progressDialog != null) search_progressDialog.dismiss();
	    				
	    				new AlertDialog.Builder(DeviceMenu.this)
	    					.setTitle(R.string.conn_timeout)
	    					.setMessage(R.string.conn_error)
	    					.setPositiveButton(R.string.alertdlg_close, new DialogInterface.OnClickListener()
	    					{
	    						public void onClick(DialogInterface alertdlg, int which)
	    						{
	    							alertdlg.dismiss();
	    						}
	    					})
	    					.show();
	    				
	    				break;
	    			}	
				}
			}
			catch (Exception e)
			{
				// An exception from any case, such as a failing screen launch, is logged and the
				// message is dropped.
				Log.e(
					getResources().getString(R.string.app_name),
					"Live4ch_v2::handleMessage() Error"
				);
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Logs in to a DVR for the four-channel view. It reads the user group and the last error, and
	 * on success fetches the camera count, camera names and relay flag. It stores them on
	 * deviceInfo and posts LOGIN_DVR_OK carrying that object. Each client call takes the lock
	 * separately, and a failure maps the getLastError code to one of the handler's alert codes.
	 */
	private class DvrLoginThread extends Thread {

		private DeviceInfo deviceInfo = null;
		private Handler m_MainHandler;
		
		public DvrLoginThread(Handler mainHandler, DeviceInfo deviceInfo) {
			m_MainHandler = mainHandler;
			this.deviceInfo = deviceInfo;
		}

		public void run() {
			boolean[] userGroup = null;
			int err = -100;
			synchronized (onVifClient)
			{
				userGroup = onVifClient.getUserGroup4Dvr(deviceInfo);
				err = onVifClient.getLastError();
			}
			
			Log.d(getClass().getName(), "UserGroupThread - err=" + err);
			// Only the error from the user-group call decides the path. Errors from the later
			// calls are never read.
			if (err == OnVifClientInf.ONVIF_OK)
			{
				int cameraCount = 0;
				if( deviceInfo.IsRaySharp() )
				{
					synchronized (onVifClient)
					{
						cameraCount = onVifClient.getDVRCameraCount(deviceInfo);
					}
				}
				else
				{
					// For these DVRs the remote count serves only as a check. Below 1, the thread
					// reports a refused connection and ends, releasing the lock as it returns.
					// Otherwise the count is replaced by getCameraSize. For example, a remote
					// count of 0 sends LOGIN_CONN_REFUSED, while 16 goes on with whatever
					// getCameraSize returns.
					synchronized (onVifClient)
					{
						cameraCount = onVifClient.getDVRCameraCount(deviceInfo);
						if( cameraCount < 1 )
						{
							m_MainHandler.sendEmptyMessage(LOGIN_CONN_REFUSED);
							return;
						}
					}
					cameraCount = deviceInfo.getCameraSize(DeviceMenu.this);
				}
				
				ArrayList<String> cameraList = null;
				synchronized (onVifClient)
				{
					cameraList = onVifClient.getCameraList(deviceInfo, cameraCount);
				}
				
				boolean enableRelay = false;
				synchronized (onVifClient)
				{
					enableRelay = onVifClient.isEnableRelay(deviceInfo);
				}

				// The results are stored on the deviceInfo object passed in from the click
				// handler, and that same object travels in msg.obj to Live4chView.
				deviceInfo.setUserGroup(userGroup);
				deviceInfo.setCameraNameList(cameraList);
				deviceInfo.setEnableRelay(enableRelay);

				Message msg = new Message();
				msg.what = LOGIN_DVR_OK;
				msg.obj  = deviceInfo;
				
				m_MainHandler.sendMessage(msg);

			}
			else if (err == OnVifClientInf.ONVIF_ERROR_WRONG_IDPW)
			{
				m_MainHandler.sendEmptyMessage(LOGIN_FAILED);
			}
			else if (err == OnVifClientInf.ONVIF_ERROR_CONNECTION)
			{
				m_MainHandler.sendEmptyMessage(LOGIN_CONN_REFUSED);
			}
			else if (err == OnVifClientInf.ONVIF_ERROR_TIMEOUT)
			{
				m_MainHandler.sendEmptyMessage(LOGIN_TIMEOUT);
			}
			else if (err == OnVifClientInf.ONVIF_ERROR_ADMIN_USED ||
					err == OnVifClientInf.ONVIF_ERROR_ID_USE_OTHER ||
					err == OnVifClientInf.ONVIF_ERROR_POWER_USED )
			{
				m_MainHandler.sendEmptyMessage(LOGIN_EXIST_USER);
			}
			else
			{
				m_MainHandler.sendEmptyMessage(LOGIN_CONN_ERRETC);
			}
			return;
		}

	}
	
	/**
	 * Logs in to a single camera by asking for the user level. The level decides PTZ, and
	 * getLastError decides between success and the alert to show.
	 */
	private class CameraLoginThread extends Thread {
		
		private DeviceInfo deviceInfo = null;
		private Handler m_MainHandler;
		
		public CameraLoginThread(Handler mainHandler, DeviceInfo deviceInfo, int connectionTry) {
			m_MainHandler = mainHandler;
			this.deviceInfo = deviceInfo;
		}

		public void run() {
			int err = -100;
			boolean bPtz = false;
			
			synchronized (onVifClient) 
			{
				String  userLevel = onVifClient.getUserLevelForIpCam(deviceInfo);
				// Only USER_ADMIN and USER_POWER enable PTZ, and null or any other level gives
				// plain live view. The null test comes first, so equals is never called on null.
				if( userLevel != null && (userLevel.equals("USER_ADMIN") ||
						userLevel.equals("USER_POWER")) )
				{
					bPtz = true;
				}

				// The error is read inside the same lock, so it belongs to this user-level call
				// and not to another thread's call.
				err = onVifClient.getLastError();
			}
			if(err == OnVifClientInf.ONVIF_OK) 
			{
				m_MainHandler.sendEmptyMessage(bPtz? LOGIN_CAMERA_OK_PTZ : LOGIN_CAMERA_OK);
			} 
			else if (err == OnVifClientInf.ONVIF_ERROR_WRONG_IDPW)
			{
				m_MainHandler.sendEmptyMessage(LOGIN_FAILED);
			} 
			else if (err == OnVifClientInf.ONVIF_ERROR_CONNECTION)
			{
				m_MainHandler.sendEmptyMessage(LOGIN_CONN_REFUSED);
			} 
			else if (err == OnVifClientInf.ONVIF_ERROR_TIMEOUT)
			{
				m_MainHandler.sendEmptyMessage(LOGIN_TIMEOUT);
			}
			else if (err == OnVifClientInf.ONVIF_ERROR_IPFILTER)
			{
				m_MainHandler.sendEmptyMessage(LOGIN_IPFILTERRING);
			}
			else
			{
				m_MainHandler.sendEmptyMessage(LOGIN_CONN_ERRETC);
			}
			
			return;
		}
	}
	

	/**
	 * Checks whether the logged-in user may change the camera password. It first posts a status
	 * code, which closes the login dialog. Then it acts on the user level: USER_ADMIN opens
	 * EditDevicePassword from this thread, the three listed lower levels get
	 * LOGIN_PASSWORD_NORIGHT, and null or unknown levels get nothing more.
	 */
	private class EditCameraPwdThread extends Thread {
		
		private DeviceInfo deviceInfo = null;
		private Handler m_MainHandler;

		public EditCameraPwdThread(Handler mainHandler, DeviceInfo deviceInfo) {
			m_MainHandler = mainHandler;
			this.deviceInfo = deviceInfo;
		}

		public void run() {
			String  userLevel = null;
			int err = -100;
			synchronized (onVifClient) 
			{
				userLevel = onVifClient.getUserLevelForIpCam(deviceInfo);

				err = onVifClient.getLastError();
			}
			// Posted before the level check, so the dialog is already closing when the next step
			// runs. On success the handler does nothing else.
			if(err == OnVifClientInf.ONVIF_OK) 
			{
				m_MainHandler.sendEmptyMessage(LOGIN_PASSWORD_SET_OK);
			} 
			else if (err == OnVifClientInf.ONVIF_ERROR_WRONG_IDPW)
			{
				m_MainHandler.sendEmptyMessage(LOGIN_FAILED);
			} 
			else if (err == OnVifClientInf.ONVIF_ERROR_CONNECTION)
			{
				m_MainHandler.sendEmptyMessage(LOGIN_CONN_REFUSED);
			} 
			else if (err == OnVifClientInf.ONVIF_ERROR_TIMEOUT)
			{
				m_MainHandler.sendEmptyMessage(LOGIN_TIMEOUT);
			}
			else
			{
				m_MainHandler.sendEmptyMessage(LOGIN_CONN_ERRETC);
			}

			if( userLevel != null && userLevel.equals("USER_ADMIN") )
			{
				// Under the lock onPause takes, as the other launches, so nothing opens after pause.
				synchronized (DeviceMenu.this)
				{
					if (isTerminated == false)
					{
						Intent intent  = new Intent(DeviceMenu.this, EditDevicePassword.class);
						intent.putExtra("DEVICE_NAME", m_deviceName);
						intent.putExtra("DEVICE_INDEX", m_deviceIndex);
						startActivity(intent);
					}
				}
			}
			else if( userLevel != null && 
					(userLevel.equals("USER_POWER")
						|| userLevel.equals("USER_NORMAL")
						|| userLevel.equals("USER_CUSTOM")) )
			{
				m_MainHandler.sendEmptyMessage(LOGIN_PASSWORD_NORIGHT);
			}
			return;
		}

	}
	
	/**
	 * Follows the same login steps as DvrLoginThread with two differences. When IsRaySharp() is
	 * false, the count comes straight from getCameraSize with no remote check. The result is
	 * posted as LOGIN_CHANNELLIST_OK for the channel list screen.
	 */
	private class ChannelListThread extends Thread {

		private DeviceInfo deviceInfo = null;
		private Handler m_MainHandler;
		
		public ChannelListThread(Handler mainHandler, DeviceInfo deviceInfo) {
			m_MainHandler = mainHandler;
			this.deviceInfo = deviceInfo;
		}

		public void run() 
		{
			boolean[] userGroup = null;
			int err = -100;
			synchronized (onVifClient)
			{
				userGroup = onVifClient.getUserGroup4Dvr(deviceInfo);
				err = onVifClient.getLastError();
			}
			
			Log.d(getClass().getName(), "UserGroupThread - err=" + err);
			if (err == OnVifClientInf.ONVIF_OK)
			{
				int cameraCount = 0;
				// For example, when IsRaySharp() holds and the device reports 8 cameras,
				// getCameraList is asked for 8 names.
				if( deviceInfo.IsRaySharp() )
				{
					synchronized (onVifClient)
					{
						cameraCount = onVifClient.getDVRCameraCount(deviceInfo);
					}
				}
				else
				{
					cameraCount = deviceInfo.getCameraSize(DeviceMenu.this);
				}
				

				
				ArrayList<String> cameraList = null;
				synchronized (onVifClient)
				{
					cameraList = onVifClient.getCameraList(deviceInfo, cameraCount);
				}
				
				boolean enableRelay = false;
				synchronized (onVifClient)
				{
					enableRelay = onVifClient.isEnableRelay(deviceInfo);
				}

				deviceInfo.setUserGroup(userGroup);
				deviceInfo.setCameraNameList(cameraList);
				deviceInfo.setEnableRelay(enableRelay);

				Message msg = new Message();
				msg.what = LOGIN_CHANNELLIST_OK;
				msg.obj  = deviceInfo;
				
				m_MainHandler.sendMessage(msg);

			}
			else if (err == OnVifClientInf.ONVIF_ERROR_WRONG_IDPW)
			{
				m_MainHandler.sendEmptyMessage(LOGIN_FAILED);
			}
			else if (err == OnVifClientInf.ONVIF_ERROR_CONNECTION)
			{
				m_MainHandler.sendEmptyMessage(LOGIN_CONN_REFUSED);
			}
			else if (err == OnVifClientInf.ONVIF_ERROR_TIMEOUT)
			{
				m_MainHandler.sendEmptyMessage(LOGIN_TIMEOUT);
			}
			else if (err == OnVifClientInf.ONVIF_ERROR_ADMIN_USED ||
					err == OnVifClientInf.ONVIF_ERROR_ID_USE_OTHER ||
					err == OnVifClientInf.ONVIF_ERROR_POWER_USED )
			{
				m_MainHandler.sendEmptyMessage(LOGIN_EXIST_USER);
			}
			else{
				m_MainHandler.sendEmptyMessage(LOGIN_CONN_ERRETC);
			}
			
			return;
		}
	}
}
