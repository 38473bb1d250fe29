/*
 * Shows the saved devices as a list and lets the user add one, delete several at once, or open a
 * device's menu by tapping it. Each list position doubles as the index into the device store's
 * list, because DeviceListAdapter.reloadItems copies the store's entries in the same order. Adding
 * goes to EditDeviceItem in add mode and opening goes to DeviceMenu, both started for a result.
 * When either returns RESULT_OK, the adapter is rebuilt from the store. Deletion is split across
 * steps: the delete button creates m_delcheckStatus, the dialog's checkboxes fill it, and
 * deleteDevices hands it to the store.
 */
package com.lge.ipsolute;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class DeviceList extends Activity {
	
	private ListView m_lvDeviceList;
	private DeviceListAdapter m_devicelistAdapter;
	private final int MENU_ADDDEVICE = 1;
	private final int MENU_DELDEVICE = 2;
	/**
	 * One flag per device name from the store, indexed like that name array. It is recreated on
	 * each delete-button press, toggled by the dialog, and read by deleteDevices only when the
	 * user confirms.
	 */
	private boolean[] m_delcheckStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.devicelist);
        
     // Initialize list view
		m_lvDeviceList = (ListView) findViewById(R.id.DeviceListView2);
		m_devicelistAdapter = new DeviceListAdapter(this);
		m_lvDeviceList.setAdapter(m_devicelistAdapter);
		// Fills the adapter from the device store so the saved devices appear on first display.
		m_devicelistAdapter.reloadItems(this);
		
        m_lvDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            public void onItemClick
            	(AdapterView<?> parent, View v, int position, long id) 
            {
            	// The tapped position goes straight to the store as an index, which relies on the
            	// list and the store keeping the same order.
            	GotoDeviceMenu(position);
        	}
        });
    }
    

    @Override
    protected void onResume()
    {
    	Log.i("IPSOLUTE","DeviceList::onResume()");
		super.onResume();
		try {
			// Runs on every resume, so an empty list prompts again each time the user comes back
			// without having saved a device.
			if(m_devicelistAdapter.getCount()==0)
        	{
				new AlertDialog.Builder(this)
				.setTitle(R.string.devicelist_add)
				.setMessage(R.string.devicelist_adddevice_alert)
				.setPositiveButton(R.string.alertdlg_ok, new DialogInterface.OnClickListener()
												{
													public void onClick(DialogInterface dialog, int whichButton)
													{	
	            										Intent i = new Intent(DeviceList.this, EditDeviceItem.class);
														i.putExtra("MODE", EditDeviceItem.EDITDEVICE_ADDITEM);
	            										// Request code 0. onActivityResult ignores the
	            										// request code and reacts only to resultCode.
	            										startActivityForResult(i, 0);
													}
												}
							).setNegativeButton(R.string.alertdlg_close, null
							).create().show();
        	}
		}catch (Exception e) {
			Log.e("DeviceList,java","ronResume error ");
		}
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Only RESULT_OK rebuilds the list. Cancelled add or menu screens leave it as it was.
    	if (RESULT_OK == resultCode)
    	{
			m_devicelistAdapter.reloadItems(this);
	 		m_devicelistAdapter.notifyDataSetChanged();
	 		m_lvDeviceList.invalidateViews();
	 		
    	}
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}
	/////////////////////////////////////////////////////////////////////////
	//////////////////// DeviceList Event Handler
	public void onAddBtnClick(View v)
	{
		Intent i = new Intent(this, EditDeviceItem.class);
		i.putExtra("MODE", EditDeviceItem.EDITDEVICE_ADDITEM);
		startActivityForResult(i, 0);
	}
	
	public void onDelBtnClick(View v)
	{
 		// With no devices there is nothing to choose, so no dialog is shown.
 		if( !(m_devicelistAdapter.getCount()>0))
 		{
 			return ;
 		}
 		DeviceInfo_XMLFile deviceXml = DeviceInfo_XMLFile.getInstance(this);
 		String[] devicenames = deviceXml.getDeviceNames();
 		// Delete mode
 		int alldevicecnt = devicenames.length;
		// A fresh all-false array, so every dialog opens with nothing checked. Slot i belongs to
		// devicenames[i].
		m_delcheckStatus = new boolean[alldevicecnt];
		for(int i = 0; i<alldevicecnt; i++)
			m_delcheckStatus[i] = false;
		
		String szDevicelist_title = getResources().getString(R.string.deletedevice_title);
		String szButton_ok = getResources().getString(R.string.deletedevice_ok);
		String szButton_cancel = getResources().getString(R.string.alertdlg_cancel);
		new AlertDialog.Builder(this)
		.setTitle(szDevicelist_title)
		.setMultiChoiceItems(devicenames, m_delcheckStatus, new DialogInterface.OnMultiChoiceClickListener()
								{
									public void onClick(DialogInterface dialog, int whichButton, boolean isChecked)
									{	
										// whichButton is the index of the toggled name, matching
										// the slot in m_delcheckStatus.
										m_delcheckStatus[whichButton] = isChecked;
									}
								}
					)
		.setPositiveButton(szButton_ok, new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int whichButton)
									{	
										// Deletion happens only on the positive button. Cancel
										// leaves the store untouched.
										deleteDevices();
									}
								}
					).setNegativeButton(szButton_cancel, null
					).show();
	}
	
	@Override
	protected void onPause()
	{
		Log.i("IPSOLUTE","DeviceList::onPause()");
		// Clears a static flag on ipsoluteActivity every time this screen is paused.
		ipsoluteActivity.m_bExit = false;
		super.onPause();
	}
	
	@Override
    public void onBackPressed() {
        super.onBackPressed();
    }

	 @Override
	    public void onAttachedToWindow() {
	        super.onAttachedToWindow();
	       
	    }

	///////////////////////////////////////////////////////////////////////////
	
    private void deleteDevices()
    {
		DeviceInfo_XMLFile deviceXml = DeviceInfo_XMLFile.getInstance(this);
    	// The store receives the checked flags. The adapter is then rebuilt and the views
    	// invalidated so removed rows disappear at once.
    	deviceXml.deleteDeviceInfos(m_delcheckStatus);
		m_devicelistAdapter.reloadItems(this);
 		m_devicelistAdapter.notifyDataSetChanged();
 		m_lvDeviceList.invalidateViews();
    }
    
	private void GotoDeviceMenu(int deviceindex)
	{
		DeviceInfo_XMLFile deviceXml = DeviceInfo_XMLFile.getInstance(this);
		DeviceInfo info = deviceXml.getDeviceInfos().get(deviceindex);

		Intent i = new Intent(this, DeviceMenu.class);
		i.putExtra("DEVICE_NAME", info.Name);
		i.putExtra("DEVICE_INDEX", deviceindex);
		Log.i("IPSOLUTE","DeviceList::GotoDeviceMenu()");
		// Request code 1. A RESULT_OK from the device menu reloads the list in onActivityResult.
		startActivityForResult(i, 1);
    }	

    
}
