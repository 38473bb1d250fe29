/*
 * Runs the screen for adding a device entry or editing a stored one: name, model, host, ports,
 * profile or camera selection, and login. onCreate reads the mode and index from the Intent and
 * fills the fields from DeviceInfo_XMLFile when editing. The Search button opens IpCamFinder, and
 * onActivityResult copies the found address, ports and model defaults into the fields. The model,
 * profile and camera pickers are AlertDialogs that write their choice back into TextViews.
 * SaveDeviceInfo and CheckValidInputForHttpDvrCameraSelect read those views. Two flags, m_isDVR
 * and m_isRaysharpIPC, decide whether the camera row or the profile row is shown; setDeviceName,
 * onActivityResult and onResume keep them in step with the layout.
 */
package com.lge.ipsolute;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class EditDeviceItem extends Activity implements View.OnClickListener
{
	/**
	 * Values of the MODE extra. Any other value is treated as edit by the branches that test only
	 * for EDITDEVICE_ADDITEM.
	 */
	public static final int EDITDEVICE_ADDITEM = 0;
	public static final int EDITDEVICE_EDITITEM = 1;
	
	Button m_btnSave;
	Button m_btnCancel;
	RelativeLayout m_ModelLayout;
	ImageButton m_btnModelSel;
	RelativeLayout m_ProfileLayout;
	ImageButton m_btnProfileSel;
	RelativeLayout m_CameraLayout;
	ImageButton m_btnCameraSel;
	Button m_btnSearchSel;
	EditText m_etName;
	EditText m_etHost;
	EditText m_etHttp;
	EditText m_etRtsp;
	EditText m_etId;
	EditText m_etPassword;
	TextView m_tvModel;
	TextView m_tvProfile;
	TextView m_tvCamera;
	TextView m_cameraText;
	
	/**
	 * Holds one of the EDITDEVICE_* modes and decides whether SaveDeviceInfo adds a new entry or
	 * updates the entry at m_deviceIndex.
	 */
	int m_EditMode = 0;
	/**
	 * Position of the entry being edited in DeviceInfo_XMLFile's list. It is used only in edit
	 * mode.
	 */
	int m_deviceIndex = 0;
	/**
	 * These flags are set by setDeviceName, by the stored entry in onCreate and by
	 * onActivityResult. onResume and onActivityResult then use them to choose which rows are
	 * visible.
	 */
	boolean m_isDVR = false;
	boolean m_isRaysharpIPC = false;
	
	/**
	 * Search results. onActivityResult overwrites the four strings from the returned extras.
	 * ipScanOk is set only by IpcamSearchInfo.
	 */
	String iPcName;
	String iPcAdr;
	String iPcHttp;
	String iPcRtsp;
	boolean ipScanOk;
	
	ArrayList<ModelType> m_modelTypes;
	/**
	 * Index of the model chosen in the single-choice list. It is updated on every tap and applied
	 * only when OK is pressed.
	 */
	int m_SelectedModelType = -1;
	int m_SelectedProfile = -1;
	/**
	 * Check state for the camera dialog, one entry per list item. Entry 0 is the select-all row.
	 */
	boolean[] m_checkStatus;
	/**
	 * Built by CheckValidInputForHttpDvrCameraSelect from the current field values, then passed to
	 * OnVifClient in SelectCameras to query the device.
	 */
	DeviceInfo m_deviceInfo;
	
	private OnVifClientInf onVifClient = null;
	
	/**
	 * Codes read from the "modelSet" extra that IpCamFinder returns. onActivityResult assumes
	 * MODELSET_DVR when the extra is missing.
	 */
	private final int MODELSET_DVR = 201;
	private final int MODELSET_PTZ_IPCAM = 202;
	private final int MODELSET_IPCAM = 203;
	private final int MODELSET_TIANDY_NVR = 204;
	
	/**
	 * Default port strings that SelectModel writes into the two port fields, picked by model name.
	 */
	public static final String DEFAULT_HTTP_PORT = "80";
	public static final String DEFAULT_PLAY_PORT = "9091";
	public static final String DEFAULT_LIVE_PORT = "9092";
	public static final String DEFAULT_TCP_PORT = "9001";
	public static final String DEFAULT_RTSP_PORT = "554";
	public static final String DEFAULT_LRA_PORT  = "9000";
	public static final String DEFAULT_LAYSHARP_IPC_PORT = "9988";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        // The layout must be inflated before any findViewById call below, or every lookup would
        // return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_deviceitem);
        
        Intent intent = getIntent();
        if(intent != null)
        {
        	// Without an Intent, or without the extras, the screen starts in add mode at index 0.
        	m_EditMode = intent.getIntExtra("MODE", EDITDEVICE_ADDITEM);
        	m_deviceIndex = intent.getIntExtra("DEVICE_INDEX", 0);
        }
        else
        	m_EditMode = EDITDEVICE_ADDITEM;
        
        m_btnSearchSel = (Button) findViewById(R.id.EditDevice_Search_Btn);
        m_ModelLayout = (RelativeLayout) findViewById(R.id.EditItem_Model_Layout);
        m_btnModelSel = (ImageButton) findViewById(R.id.EditDevice_ModelSel_Btn);
        m_ProfileLayout = (RelativeLayout) findViewById(R.id.EditDevice_Profile_Layout);
        m_btnProfileSel = (ImageButton) findViewById(R.id.EditDevice_ProfileSel_Btn);
        m_CameraLayout = (RelativeLayout) findViewById(R.id.EditDevice_Camera_Layout);
        m_btnCameraSel = (ImageButton) findViewById(R.id.EditDevice_CameraSel_Btn);
        
        m_etName = (EditText) findViewById(R.id.EditDevice_Name);
        m_etHost = (EditText) findViewById(R.id.EditDevice_Host);
        m_etHttp = (EditText) findViewById(R.id.EditDevice_HTTPPort);
        m_etRtsp = (EditText) findViewById(R.id.EditDevice_RTSPPort);
        m_etId = (EditText) findViewById(R.id.EditDevice_ID);
        m_etPassword = (EditText) findViewById(R.id.EditDevice_Pwd);
                
        m_tvModel = (TextView) findViewById(R.id.EditDevice_ModelSel_Text);
        m_tvProfile = (TextView) findViewById(R.id.EditDevice_ProfileSel_Text);
        m_tvCamera = (TextView) findViewById(R.id.EditDevice_CameraSel_Text);
        m_cameraText = (TextView) findViewById(R.id.EditDevice_Camera_Text);
        
        m_btnSearchSel.setOnClickListener(this);
        m_ModelLayout.setOnClickListener(this);
        m_btnModelSel.setOnClickListener(this);
        m_ProfileLayout.setOnClickListener(this);
        m_btnProfileSel.setOnClickListener(this);
        m_CameraLayout.setOnClickListener(this);
        m_btnCameraSel.setOnClickListener(this);
        
        m_btnSave = (Button) findViewById(R.id.EditDevice_Save_Btn);
        m_btnCancel = (Button) findViewById(R.id.EditDevice_Cancel_Btn);
        m_btnSave.setOnClickListener(this);
        m_btnCancel.setOnClickListener(this);

        // preselect the model type at index 1
        setDeviceName(1);

        // In edit mode the stored entry overwrites the model text and both flags that
        // setDeviceName(1) just set, so the preselection only lasts in add mode.
        String logTag = "DeviceMenu";
	    Log.d(logTag, "EditDeviceItem Call!!");
	    
	    
	    if(m_EditMode == EDITDEVICE_EDITITEM)
        {
    	    Log.d(logTag, "EditDeviceItem IN!!");        	
            
            // Assumes m_deviceIndex is inside the stored list. An index at or past its size makes
            // ArrayList.get throw.
            ArrayList<DeviceInfo> deviceInfos = DeviceInfo_XMLFile.getInstance(this).getDeviceInfos();
            DeviceInfo deviceInfo = deviceInfos.get(m_deviceIndex);
            m_etName.setText(deviceInfo.Name);
            m_tvModel.setText(deviceInfo.Model);
            
            m_etHost.setText(deviceInfo.Host);
            m_etHttp.setText(deviceInfo.Http);
            m_etRtsp.setText(deviceInfo.Rtsp);
            
            m_tvProfile.setText(deviceInfo.Profile);
            // The stored camera text may be in the localised resource wording or in the English
            // literal. Either form of "all" is shown again in the wording that matches the current
            // camera label.
            if (deviceInfo.Cameralist.equals(getResources().getString(R.string.compare_total)) || deviceInfo.Cameralist.equals("All"))
            {
                if (m_cameraText.getText().equals(getResources().getString(R.string.compare_camera)))
                	m_tvCamera.setText(getResources().getString(R.string.compare_total));
                else
                	m_tvCamera.setText(R.string.selcamera_all);
            }
            else if (deviceInfo.Cameralist.equals(getResources().getString(R.string.compare_camera_selectmsg)) || deviceInfo.Cameralist.equals("Please, select cameras."))
            {
                if (m_cameraText.getText().equals(getResources().getString(R.string.compare_camera)))
                	m_tvCamera.setText(getResources().getString(R.string.compare_camera_selectmsg));
                else
                	m_tvCamera.setText(R.string.editdevice_selectcamera);
            }
            else 
            {
                // For a list of individual cameras, the stored tokens are rewritten with the
                // prefix of the current language before they are shown.
                String compareCamera = getResources().getString(R.string.compare_camera);
                String selectCamera = getResources().getString(R.string.selcamera_camera);
                int i = 0;
                StringBuffer sbuf;
            	
                StringTokenizer mTok = new StringTokenizer(deviceInfo.Cameralist, ",");

                // When the first character of the stored list matches the first character of the
                // current camera prefix, the text is assumed to be in the current language and is
                // shown unchanged.
                if (deviceInfo.Cameralist.substring(0, 1).equals(selectCamera.substring(0, 1)))
                {
                	m_tvCamera.setText(deviceInfo.Cameralist);
                }
                else
                {
	                sbuf = new StringBuffer();
	                while(mTok.hasMoreElements())
	                {
	                    if (i != 0)
	                    	sbuf.append(",");
	                    String token = mTok.nextElement().toString();
	                    // When the two resource strings are the same, the first six characters of
	                    // each token are replaced by compareCamera. Otherwise a compareCamera-long
	                    // prefix is replaced by the literal "Camera". Either way the number after
	                    // the prefix is kept, and tokens are joined again with commas.
	                    if (selectCamera.equals(compareCamera))
	                    {
	                    	String suffix = token.substring(6);
	                    	sbuf.append(compareCamera + suffix);
	                    }
	                    else
	                    {
	                    	String suffix = token.substring(compareCamera.length());
	                    	sbuf.append("Camera" + suffix);
	                    }
	                    i++;
	                }
	                m_tvCamera.setText(sbuf.toString());
                }
            }
            
            m_etId.setText(deviceInfo.Id);
            m_etPassword.setText(deviceInfo.Password);
            
            // The flags come from the stored entry, not from the model text, so onResume shows the
            // rows that match the entry.
            m_isDVR = deviceInfo.IsDVR();
            m_isRaysharpIPC = deviceInfo.IsRaySharpIPC();
        }
        Log.d(logTag, "EditDeviceItem OUT!!");
    } 
    
    /**
     * This runs after onCreate and again after onActivityResult. The row visibility therefore
     * always follows the latest m_isDVR and m_isRaysharpIPC, including values changed while
     * returning from the search screen.
     */
    protected void onResume()
    {
        super.onResume();        
        
        ShowSelectCameraLayout(m_isDVR);
        // m_isRaysharpIPC hides both the profile row and the camera row, overriding what
        // ShowSelectCameraLayout just showed.
        if( m_isRaysharpIPC ) {
        	ShowProfileLayout(false);
        }
        
        if( m_EditMode == EDITDEVICE_ADDITEM )
        	getWindow().setTitle(getResources().getString(R.string.devicelist_add));
        else
        	getWindow().setTitle(getResources().getString(R.string.editdevice_title));
    }
    
	@Override
	public void onClick(View v) 
	{	
		// Each picker has two click targets, the whole row and its small button, and both lead to
		// the same handler.
		switch(v.getId())
		{
			case R.id.EditDevice_Search_Btn:
				// Hides the soft keyboard from the focused view before the search screen opens.
				View currFocus = this.getCurrentFocus();		
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(currFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				SearchModel();
				break;
				
			case R.id.EditItem_Model_Layout:
			case R.id.EditDevice_ModelSel_Btn:
				SelectModel();
				break;
				
			case R.id.EditDevice_Profile_Layout:
			case R.id.EditDevice_ProfileSel_Btn:
				SelectProfile();
				break;
				
			case R.id.EditDevice_Camera_Layout:
			case R.id.EditDevice_CameraSel_Btn:
				SelectCameras();
				break;
				
			case R.id.EditDevice_Save_Btn:
				SaveDeviceInfo();
				break;
				
			case R.id.EditDevice_Cancel_Btn:
				finish();
				break;
		}
	}
	
	/**
	 * A DVR shows the camera row and hides the profile row. Any other model does the reverse. For
	 * DVRs the two port labels are renamed by model: the first substring found in the model text
	 * picks the labels, and other DVRs keep the HTTP/RTSP labels.
	 */
	private void ShowSelectCameraLayout(boolean isDVR)
	{
		TextView httpPortText = (TextView)findViewById(R.id.EditDevice_HTTPPort_TextView);
		TextView rtspPortText = (TextView)findViewById(R.id.EditDevice_RTSPPort_TextView);

		if( isDVR ) {
			m_CameraLayout.setVisibility(View.VISIBLE);
			m_ProfileLayout.setVisibility(View.GONE);
			
			if( m_tvModel.getText() != null && m_tvModel.getText().toString().indexOf("LE21") >= 0 ) {
				httpPortText.setText(getString(R.string.editdevice_tcpport));
				rtspPortText.setText(getString(R.string.editdevice_rtspport));
			} else if( m_tvModel.getText() != null && m_tvModel.getText().toString().indexOf("LE10") >= 0 ) {
				httpPortText.setText(getString(R.string.editdevice_playport));
				rtspPortText.setText(getString(R.string.editdevice_liveport));
			} else if( m_tvModel.getText() != null && m_tvModel.getText().toString().indexOf("LE60") >= 0 ) {
				httpPortText.setText(getString(R.string.editdevice_playport));
				rtspPortText.setText(getString(R.string.editdevice_liveport));
			} else if( m_tvModel.getText() != null && m_tvModel.getText().toString().indexOf("LRA3") >= 0 ) {
				httpPortText.setText(getString(R.string.editdevice_tcpport));
				rtspPortText.setText(getString(R.string.editdevice_rtspport));
			} else {
				httpPortText.setText(getString(R.string.editdevice_httpport));
				rtspPortText.setText(getString(R.string.editdevice_rtspport));
			}
		} else {
			m_CameraLayout.setVisibility(View.GONE);
			m_ProfileLayout.setVisibility(View.VISIBLE);
			
			httpPortText.setText(getString(R.string.editdevice_httpport));
			rtspPortText.setText(getString(R.string.editdevice_rtspport));
		}

	}
	
	/**
	 * Only false has an effect, hiding both rows. Passing true leaves the visibility as it is.
	 */
	private void ShowProfileLayout(boolean isShow) {
		if( isShow == false ) {
			m_CameraLayout.setVisibility(View.GONE);
			m_ProfileLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Back finishes the screen without saving and reports the key as handled. Every other key
	 * returns false after the default handling has already run.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		super.onKeyDown(keyCode, event);
		
		if(event.getAction()==KeyEvent.ACTION_DOWN)
		{
		    switch(keyCode)
		    {
		    	case KeyEvent.KEYCODE_BACK:
		    		finish();
		    		return true;    		
		    }
		}
	    return false;
	}
	
	/**
	 * Stores search results in the fields. onActivityResult overwrites the four strings with its
	 * own extras and does not read ipScanOk.
	 */
	public void IpcamSearchInfo(String _iPcName, String _iPcAdr, String _iPcHttp, String _iPcRtsp, Boolean _ipScanOk)
	{
		iPcName = _iPcName;
		iPcAdr = _iPcAdr;
		iPcHttp = _iPcHttp;
		iPcRtsp = _iPcRtsp;
		ipScanOk = _ipScanOk;
	}
	
	private void SearchModel()
	{
		// The request code is 0. onActivityResult does not check it, so any result that comes back
		// is treated as a search result.
		Intent searchIntent = new Intent(this, IpCamFinder.class);
		startActivityForResult(searchIntent, 0);	
	}
	
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	// Back and not-found return RESULT_CANCELED without extras and leave the fields as they
    	// are. On RESULT_OK host, ports, name, model and credentials come from the extras.
    	if (resultCode != RESULT_OK) return;
    	iPcName = data.getStringExtra("iPcName");
    	iPcAdr =  data.getStringExtra("iPcAdr");
    	iPcHttp =  data.getStringExtra("iPcHttp");
    	iPcRtsp =  data.getStringExtra("iPcRtsp");
    	
    	// This still uses the m_isDVR value from before the search. The new value set below takes
    	// effect on screen in onResume, which runs after this method.
    	ShowSelectCameraLayout(m_isDVR);
    	if( m_isRaysharpIPC ) {
    		ShowProfileLayout(false);
    	}
    	
    	m_etHost.setText(iPcAdr);
    	m_etHttp.setText(iPcHttp);
    	m_etRtsp.setText(iPcRtsp);
    	// A missing extra counts as a DVR, so the DVR defaults below are applied.
    	int modelSet = data.getIntExtra("modelSet", MODELSET_DVR);
    	
	    if (resultCode == RESULT_OK) 
	    { 
	    	m_etName.setText(iPcName);
	    	
	    	if(modelSet == MODELSET_DVR) 
	    	{
	            m_tvModel.setText("LG DVR/HVR/NVR");
	            m_etId.setText("ADMINISTRATOR");
	            m_etPassword.setText("000000");
	            // SelectCameras runs before m_isDVR is updated. Because the model text now equals
	            // one of the names SelectCameras tests for, it checks the filled-in fields and
	            // queries the device for its camera count before showing the dialog.
	            SelectCameras();
	            m_isDVR = true;
	    	}
	    	else if( modelSet == MODELSET_TIANDY_NVR ) 
	    	{
	    		m_tvModel.setText("RNRZ-510/520A (NVR)");
	    		m_etId.setText("admin");
	    		m_etPassword.setText("000000");
	    		SelectCameras();
	    		m_isDVR = true;
	    	} 
	    	else 
	    	{
	    		// Each of the two camera codes sets its own model text. Any other code keeps the
	    		// previous model text but still gets the camera defaults below.
	    		if(modelSet == MODELSET_PTZ_IPCAM) 
	    		{
	    			m_tvModel.setText("LG PTZ IP Camera");
		    	} 
	    		else if (modelSet == MODELSET_IPCAM) 
	    		{
		            m_tvModel.setText("LG IP Camera");
			    }
	    		
	    		m_tvProfile.setText("Master");
	            m_etId.setText("admin");
	            m_etPassword.setText("admin");
	            m_isDVR = false;
	    	}	    	
	    	// A search gives none of the models that m_isRaysharpIPC marks.
	    	m_isRaysharpIPC = false;
	    } 
    }
    
    /**
     * Looks up the current model text to preselect its row. getIndexOf's result is passed to the
     * dialog as the checked item.
     */
    private void SelectModel()
    {
    	int selectedItem = -1;
    	String curModel = m_tvModel.getText().toString();
    	
    	ModelType_XMLFile modelTypeXMLFile = ModelType_XMLFile.getInstance(this);
    	String[] modelNameList = modelTypeXMLFile.getModelNames();
    	// With no model list available, no dialog is shown.
    	if( modelNameList == null ) return;
    	
    	selectedItem = modelTypeXMLFile.getIndexOf(curModel);
    	m_SelectedModelType = selectedItem;
    	
    	String title = getResources().getString(R.string.model);
    	String okcaption = getResources().getString(R.string.alertdlg_ok);
    	String cancelcaption = getResources().getString(R.string.alertdlg_cancel);
    	
    	new AlertDialog.Builder(this)
    	.setTitle(title)
    	.setSingleChoiceItems(modelNameList, selectedItem, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				m_SelectedModelType = which;
			}
    	})
    	.setPositiveButton(okcaption, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The chosen model is applied first, so the checks below read the new model text.
				// The first matching substring sets the default port pair, and any other model
				// gets 80 and 554.
				setDeviceName(m_SelectedModelType);
				
				if( m_tvModel.getText() != null && m_tvModel.getText().toString().indexOf("LE21") >= 0 ) {
					m_etHttp.setText(DEFAULT_TCP_PORT);
					m_etRtsp.setText(DEFAULT_RTSP_PORT);
				} else if( m_tvModel.getText() != null && m_tvModel.getText().toString().indexOf("LE10") >= 0 ) {
					m_etHttp.setText(DEFAULT_PLAY_PORT);
					m_etRtsp.setText(DEFAULT_LIVE_PORT);
				} else if( m_tvModel.getText() != null && m_tvModel.getText().toString().indexOf("LE60") >= 0 ) {
					m_etHttp.setText(DEFAULT_PLAY_PORT);
					m_etRtsp.setText(DEFAULT_LIVE_PORT);
				} else if( m_tvModel.getText() != null && m_tvModel.getText().toString().indexOf("LRA3") >= 0 ) {
					m_etHttp.setText(DEFAULT_LRA_PORT);
					m_etRtsp.setText(DEFAULT_RTSP_PORT);
				}
				else if( m_tvModel.getText() != null && m_tvModel.getText().toString().indexOf("RN*F") >= 0 ) {
					m_etHttp.setText(DEFAULT_LAYSHARP_IPC_PORT);
					m_etRtsp.setText(DEFAULT_RTSP_PORT);
					// This branch also hides both profile and camera rows. setDeviceName has just
					// called ShowSelectCameraLayout, which made one of them visible again.
					ShowProfileLayout(false);
				}
				else {
					m_etHttp.setText(DEFAULT_HTTP_PORT);
					m_etRtsp.setText(DEFAULT_RTSP_PORT);
				}
			}
    	})
    	.setNegativeButton(cancelcaption, null)
    	.show();
    }
    
    /**
     * Takes an index into the model type list. If no model type is found, it logs and changes
     * nothing. Otherwise it sets the model text, m_isDVR and m_isRaysharpIPC and redraws the
     * layouts.
     */
    private void setDeviceName(int modelSet) {
    	
    	// Index 1 is passed from onCreate. SelectModel passes the index picked in its dialog.
    	ModelType_XMLFile modelTypeXMLFile = ModelType_XMLFile.getInstance(this);
    	
    	ModelType modelTypeInfo = modelTypeXMLFile.getModelTypeOf(modelSet);
    	if( modelTypeInfo == null ) {
        	Log.e("ipsolute Mobile", "EditDeviceItem.setDeviceName() cannot find the matched ModelType!");
        	return;
    	}
    	
    	m_tvModel.setText(modelTypeInfo.ModelName);

    	m_isDVR = modelTypeInfo.IsDVR();
    	// The flag is set only for an exact, case-insensitive match with that one model name.
    	m_isRaysharpIPC = modelTypeInfo.ModelName.equalsIgnoreCase("RN*F-BP01A/BP02A");
    	ShowSelectCameraLayout(m_isDVR);
    }
    
    /**
     * Maps the current profile text to row 0 or 1. Unknown or empty text falls back to 0, so the
     * first row is the default.
     */
    private void SelectProfile()
    {
    	int selectedItem = -1;
    	String[] profileNameList;
    	String curProfile = m_tvProfile.getText().toString();
    	profileNameList = new String[]{getResources().getString(R.string.editdevice_profile_master), 
    			getResources().getString(R.string.editdevice_profile_slave)};
    	
    	String title = getResources().getString(R.string.selprofile_title);
    	String okcaption = getResources().getString(R.string.alertdlg_ok);
    	String cancelcaption = getResources().getString(R.string.alertdlg_cancel);
    	
    	if(curProfile.equals(getResources().getString(R.string.editdevice_profile_master)))
    		selectedItem = 0;
    	else if(curProfile.equals(getResources().getString(R.string.editdevice_profile_slave)))
    		selectedItem = 1;
    	else
    		selectedItem = 0;
    	
    	m_SelectedProfile = selectedItem;
    	// The default is written into the profile text before the dialog opens, so cancelling
    	// still leaves a profile set. For example, empty text becomes the master profile.
    	setProfile(m_SelectedProfile);
    	
    	new AlertDialog.Builder(this)
    	.setTitle(title)
    	.setSingleChoiceItems(profileNameList, selectedItem, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				m_SelectedProfile = which;
			}
    	})
    	.setPositiveButton(okcaption, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setProfile(m_SelectedProfile);
			}
    	})
    	.setNegativeButton(cancelcaption, null)
    	.show();
    }
    
    /**
     * Only 0 and 1 give a profile text. Any other number clears it, which makes SaveDeviceInfo ask
     * for a profile while the row is visible.
     */
    private void setProfile(int profileNum)
    {
    	if(profileNum == 0)
    		m_tvProfile.setText(getResources().getString(R.string.editdevice_profile_master));
    	else if(profileNum == 1)
    		m_tvProfile.setText(getResources().getString(R.string.editdevice_profile_slave));
    	else
    		m_tvProfile.setText("");
    }
    
    private void SelectCameras()
    {
    	int cameraCount = 0;
    	int error = 0;
    	int DVRCnt = 0;
    	String[] cameraList;
    	
    	Log.i("EditDeviceItem", "============> SelectCameras()\n");
    	
    	String curModel = m_tvModel.getText().toString();
    	
    	// Nothing happens while the model text is still the select-model prompt.
    	if(curModel.equals(getResources().getString(R.string.editdevice_selectmodel)))
    		return;
    	
    	String selectedCameraList = m_tvCamera.getText().toString();
    	
    	ModelType_XMLFile modelTypeXMLFile = ModelType_XMLFile.getInstance(this);
    	int modelIndex = modelTypeXMLFile.getIndexOf(curModel);
    	// The model type file gives the camera names. For the DVR models below, the list is
    	// replaced by one sized from the count reported by the device.
    	cameraList = modelTypeXMLFile.getModelCameras(this, modelIndex);
    	
    	cameraCount = cameraList.length;
    	
    	// Both of these models need valid host, ports and login before the query, because
    	// CheckValidInputForHttpDvrCameraSelect builds m_deviceInfo, and m_deviceInfo is what
    	// OnVifClient connects with.
    	if(curModel.equals("LG DVR/HVR/NVR") || curModel.equals("RNRZ-510/520A (NVR)"))
    	{
    		if( !CheckValidInputForHttpDvrCameraSelect() ) return;
    		
    		onVifClient = new OnVifClient(m_deviceInfo);
    		
    		synchronized(onVifClient) 
    		{
    			// The count, the camera names for that count and the last error are all read
    			// inside the lock on the client object.
    			DVRCnt = onVifClient.getDVRCameraCount(m_deviceInfo);
        		cameraList = modelTypeXMLFile.getLGXVRCameras(this, DVRCnt);
            	cameraCount = cameraList.length;
            	
            	error = onVifClient.getLastError();
    		}
        	    		
    		// For these models a connection error is reported before a zero count. A count of 0
    		// with no error is reported with the code -3.
    		if (error != OnVifClientInf.ONVIF_OK)
    		{
    			showCmdError(error);
    			return;
    		}
    		
    		if( DVRCnt == 0 ) {
    			showCmdError(-3);
    			return;
    		}
    	}
    	else if(curModel.equals("LRA3040/3080/3160N")) {
    		
    		Log.i("EditDeviceItem", "select ======> LRA3040/3080/3160N");
    		if( !CheckValidInputForHttpDvrCameraSelect() ) return;
    		
    		Log.i("EditDeviceItem", "onVifClient() ======> LRA3040/3080/3160N");
    		onVifClient = new OnVifClient(m_deviceInfo);
    		
			synchronized(onVifClient) 
			{
				DVRCnt = onVifClient.getDVRCameraCount(m_deviceInfo);
				if( DVRCnt == 0 ) 
				{
					showCmdError(-3);
					return;
				}
				
	    		cameraList = modelTypeXMLFile.getLGXVRCameras(this, DVRCnt);
	        	cameraCount = cameraList.length;
	        	
	        	error = onVifClient.getLastError();
			}
    		
			if (error != OnVifClientInf.ONVIF_OK)
			{
				Log.d("EditDeviceItem", "select ======> LRA3040/3080/3160N pnvif=error\n");
				showCmdError(error);
				return;
			}
			
			Log.i("EditDeviceItem", "select ======> LRA3040/3080/3160N pnvif  OK\n");
    	}
    	
    	// Rebuilds the check states from the text the camera row shows now. The dialog therefore
    	// opens with the current selection, and the listener below edits this same array.
    	m_checkStatus = setCameraCheck(cameraCount, selectedCameraList);	    	
    	
    	String title = getResources().getString(R.string.selcamera_title);
    	String okcaption = getResources().getString(R.string.alertdlg_ok);
    	String cancelcaption = getResources().getString(R.string.alertdlg_cancel);
    	
    	new AlertDialog.Builder(this)
    	.setTitle(title)
    	.setMultiChoiceItems(cameraList, m_checkStatus, new DialogInterface.OnMultiChoiceClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				// Row 0 works as select-all: toggling it sets every other row to the same state.
				// Unchecking or checking any other row clears row 0 if it was checked. Both the
				// ListView and m_checkStatus are updated so they stay equal.
				m_checkStatus[which] = isChecked;
				ListView lstVw = ((AlertDialog)dialog).getListView();
				
				int count = lstVw.getCount();
				if( which == 0 ) {
					for( int i = 1; i < count; i++ ) {
						lstVw.setItemChecked(i, isChecked);
						m_checkStatus[i] = isChecked;
					}
				} else {
					if( lstVw.isItemChecked(0) == true ) {
						lstVw.setItemChecked(0, false);
						m_checkStatus[0] = false;
					}
				}
			}
    	})
    	.setPositiveButton(okcaption, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only OK writes the selection into the camera text. Cancel leaves the text
				// unchanged, though m_checkStatus keeps the edits.
				setCameraText();
			}
    	})
    	.setNegativeButton(cancelcaption, null)
    	.show();
    }
    
    /**
     * Returns one flag per camera row. If the selection text contains the all-cameras string,
     * every row is checked. Otherwise row 0 stays unchecked and row i is checked when its
     * two-digit number appears after position 0. For example, a count of 4 and text
     * "Camera01,Camera03" gives false, true, false, true.
     */
    private boolean[] setCameraCheck(int CamCount, String SelectedList)
    {    	
    	boolean[] retCheckList = new boolean[CamCount];
    	boolean isSelectAll = false;
    	String selectAll = getResources().getString(R.string.selcamera_all);   	
    	
    	if(SelectedList.indexOf(selectAll) >= 0)
    		isSelectAll = true;
    	
    	for(int i = 0; i < CamCount; i++)
        {
    		if(isSelectAll)
    			retCheckList[i] = true;
    		else
    		{
    			if( i == 0 )
    				retCheckList[i] = false;
    			else
    				retCheckList[i] = SelectedList.indexOf(String.format("%02d", i)) > 0 ? true : false;
    		}
        }        
        return retCheckList;
    }
    
    /**
     * Does the reverse of setCameraCheck. With row 0 checked, the text is the all-cameras string.
     * Otherwise each checked row i adds the camera prefix plus i as two digits, joined by commas.
     * For example, flags false, true, false, true give prefix01,prefix03. With nothing checked the
     * text becomes empty, which SaveDeviceInfo rejects while the camera row is visible.
     */
    private void setCameraText()
    {
    	String strOut = "";
    	String head = getResources().getString(R.string.selcamera_camera);
    	if( !m_checkStatus[0] ) {
        	for(int i = 1; i < m_checkStatus.length; i++)
        	{
        		if(m_checkStatus[i])
        		{
    	    		if(strOut.length() > 0)
    	    			strOut += ",";
    	    		strOut += head + String.format("%02d", i);
        		}
        	}
        	m_tvCamera.setText(strOut);
    	} else
    		m_tvCamera.setText(getResources().getString(R.string.selcamera_all));
    }
    
    /**
     * Checks only what a device query needs: host, both ports, ID and password. The name, profile
     * and camera selection are not checked here. Each failure shows a toast at the top, moves
     * focus to the field and returns false. On success it stores the field values in m_deviceInfo.
     */
    private boolean CheckValidInputForHttpDvrCameraSelect() 
    {
    	int i;
    	String strName = m_etName.getText().toString();
    	String strModel = m_tvModel.getText().toString();
    	String strHost = m_etHost.getText().toString();
    	String strHttp = m_etHttp.getText().toString();
    	String strRtsp = m_etRtsp.getText().toString();
    	String strProfile = m_tvProfile.getText().toString();
    	String strCamera = m_tvCamera.getText().toString();
    	String strID = m_etId.getText().toString();
    	String strPassword = m_etPassword.getText().toString();
    	
    	int number;

		// 1. Host Name
		if (strHost.equals("")) {
			Toast toast = Toast.makeText(EditDeviceItem.this, 
					getResources().getString(R.string.editdevice_enterhostname), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, 100);
			toast.show();
			m_etHost.requestFocus();
			return false;
		}
		
		// Host rule: text with any character other than a digit or dot is accepted as a name when
		// it has one to five dots, so "cam.local" passes and "cam" fails. All-digit text needs
		// exactly three or five dots, and every part must parse to 0 through 255.
		boolean bError = true;
		try{
			int charNum = 0;
			for(i = 0; i < strHost.length(); i++){
				if ((strHost.charAt(i) != '.') && 
						(strHost.charAt(i) < '0' || strHost.charAt(i) > '9'))
                    charNum++;
			}
				
			int tokenNum = 0;
			for(i = 0; i < strHost.length(); i++)
                if (strHost.charAt(i) == '.')
                    tokenNum ++;
			
			// host names containing other characters than digits and dots need one to five dots
			if( charNum > 0 ) {
				if( tokenNum > 0 && tokenNum <= 5 )
					bError = false;
			}
			else if( tokenNum == 3 || tokenNum == 5 )
				{
					String restStr = strHost;
					boolean okflag = true;
					while( tokenNum >= 0 )
					{
						int j = restStr.indexOf('.');
						String tempStr;
						if( j > 0 ) 
						{
							tempStr = restStr.substring(0, j);
							restStr = restStr.substring(j+1);
						}
						else if( j != 0 && restStr.length() > 0 )
						{
							tempStr = restStr;
							restStr = "";
						}
						else
						{
							okflag = false;
							break;
						}
						// Any exception here, such as a number too large for an int, is caught
						// below and counts as an invalid host.
						number = Integer.parseInt(tempStr);
						if( number < 0 || number > 255 )
						{
							okflag = false;
							break;
						}
						tokenNum--;
					}
					if( !okflag ) bError = true;
					else bError = false;	
				}
		} catch(Exception e) {
			bError = true;
		}

		if( bError ) {
			Toast toast = Toast.makeText(EditDeviceItem.this, 
					getResources().getString(R.string.editdevice_entervalidhost), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, 100);
			toast.show();
			m_etHost.requestFocus();
			return false;
		}
		
		if (strHttp.equals("")) {
			Toast toast = Toast.makeText(EditDeviceItem.this, 
					getResources().getString(R.string.editdevice_enterhttpport), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, 100);
			toast.show();
			m_etHttp.requestFocus();
			return false;
		}

		// Ports must parse as integers from 1 to 65535. Text that is not a number throws, which
		// also counts as invalid. For example, "0080" passes as 80 and "0" fails.
		try{
			int nPort = Integer.parseInt(strHttp);
			if ( nPort <= 0 || nPort > 65535 ){
				bError = true;
			}
			else bError = false;
		} catch(Exception e){
			Log.e(getResources().getString(R.string.app_name), "Http Port error: "+strHttp);
			bError = true;
		}
		if (bError) {
			Toast toast = Toast.makeText(EditDeviceItem.this, 
					getResources().getString(R.string.editdevice_entervalidhttpport), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, 100);
			toast.show();
			m_etHttp.requestFocus();
			return false;
		}
		
		if (strRtsp.equals("")) {
			Toast toast = Toast.makeText(EditDeviceItem.this, 
					getResources().getString(R.string.editdevice_enterrtspport), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, 100);
			toast.show();
			m_etRtsp.requestFocus();
			return false;
		}

		try{
			int nPort = Integer.parseInt(strRtsp);
			if ( nPort <= 0 || nPort > 65535 ){
				bError = true;
			}
			else bError = false;
		} catch(Exception e){
			Log.e(getResources().getString(R.string.app_name), "Http Port error: "+strRtsp);
			bError = true;
		}
		if (bError) {
			Toast toast = Toast.makeText(EditDeviceItem.this, 
					getResources().getString(R.string.editdevice_entervalidrtspport), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, 100);
			toast.show();
			m_etRtsp.requestFocus();
			return false;
		}
				
		if (strID.equals("")) {
			Toast toast = Toast.makeText(EditDeviceItem.this, 
					getResources().getString(R.string.editdevice_enteridnpwd), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, 100);
			toast.show();
			m_etId.requestFocus();
			return false;
		}

		if (strPassword.equals("")) {
			Toast toast = Toast.makeText(EditDeviceItem.this, 
					getResources().getString(R.string.editdevice_enteridnpwd), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, 100);
			toast.show();
			m_etPassword.requestFocus();
			return false;
		}
		
		ModelType_XMLFile modelTypeXMLFile = ModelType_XMLFile.getInstance(this);
		// The model text must be found in the model type file. The resulting Type string is stored
		// with the device info.
		ModelType modelType = modelTypeXMLFile.getModelTypeOf(modelTypeXMLFile.getIndexOf(strModel));
		String strTypeOfModel = modelType.Type;
		
		// The last argument is null here, while a newly added entry in SaveDeviceInfo gets "30".
		m_deviceInfo = new DeviceInfo(strName, strTypeOfModel, strModel, strHost, strHttp, strRtsp, strProfile, strCamera, strID, strPassword, null);
		
		return true;
	}
    
    /**
     * Validates in display order and stops at the first failure. Depending on the failure it shows
     * a toast and either focuses the field or opens the matching picker. The host and port rules
     * are the same as in CheckValidInputForHttpDvrCameraSelect. Only after every check passes is
     * the entry written and the screen closed.
     */
    private void SaveDeviceInfo()
    {
    	int i;
    	String strName = m_etName.getText().toString();
    	String strModel = m_tvModel.getText().toString();
    	String strHost = m_etHost.getText().toString();
    	String strHttp = m_etHttp.getText().toString();
    	String strRtsp = m_etRtsp.getText().toString();
    	String strProfile = m_tvProfile.getText().toString();
    	String strCamera = m_tvCamera.getText().toString();
    	String strID = m_etId.getText().toString();
    	String strPassword = m_etPassword.getText().toString();
    	
    	int number;

		// 1. Device Name
		if (strName.equals("")) {
			Toast toast = Toast.makeText(EditDeviceItem.this, 
					getResources().getString(R.string.editdevice_enterdevicename), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, 100);
			toast.show();
			m_etName.requestFocus();
			return;
		}

		// 2. Model
		if (strModel.equals("") || strModel.equals(getResources().getString(R.string.editdevice_selectmodel))) {
			Toast toast = Toast.makeText(EditDeviceItem.this, 
					getResources().getString(R.string.editdevice_selectmodel), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, 100);
			toast.show();
			SelectModel();
			return;
		}
	
		// 3. Host Name
		if (strHost.equals("")) {
			Toast toast = Toast.makeText(EditDeviceItem.this, 
					getResources().getString(R.string.editdevice_enterhostname), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, 100);
			toast.show();
			m_etHost.requestFocus();
			return;
		}
		
		boolean bError = true;
		try{
			int charNum = 0;
			for(i = 0; i < strHost.length(); i++){
				if ((strHost.charAt(i) != '.') && 
						(strHost.charAt(i) < '0' || strHost.charAt(i) > '9'))
                    charNum++;
			}
				
			int tokenNum = 0;
			for(i = 0; i < strHost.length(); i++)
                if (strHost.charAt(i) == '.')
                    tokenNum ++;
			
			// host names containing other characters than digits and dots need one to five dots
			if( charNum > 0 ) {
				if( tokenNum > 0 && tokenNum <= 5 )
					bError = false;
			}
			else if( tokenNum == 3 || tokenNum == 5 )
				{
					String restStr = strHost;
					boolean okflag = true;
					while( tokenNum >= 0 )
					{
						int j = restStr.indexOf('.');
						String tempStr;
						if( j > 0 ) 
						{
							tempStr = restStr.substring(0, j);
							restStr = restStr.substring(j+1);
						}
						else if( j != 0 && restStr.length() > 0 )
						{
							tempStr = restStr;
							restStr = "";
						}
						else
						{
							okflag = false;
							break;
						}
						number = Integer.parseInt(tempStr);
						if( number < 0 || number > 255 )
						{
							okflag = false;
							break;
						}
						tokenNum--;
					}
					if( !okflag ) bError = true;
					else bError = false;	
				}
		} catch(Exception e) {
			bError = true;
		}

		if( bError ) {
			Toast toast = Toast.makeText(EditDeviceItem.this, 
					getResources().getString(R.string.editdevice_entervalidhost), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, 100);
			toast.show();
			m_etHost.requestFocus();
			return;
		}
		
		if (strHttp.equals("")) {
			Toast toast = Toast.makeText(EditDeviceItem.this, 
					getResources().getString(R.string.editdevice_enterhttpport), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, 100);
			toast.show();
			m_etHttp.requestFocus();
			return;
		}

		try{
			int nPort = Integer.parseInt(strHttp);
			if ( nPort <= 0 || nPort > 65535 ){
				bError = true;
			}
			else bError = false;
		} catch(Exception e){
			Log.e(getResources().getString(R.string.app_name), "Http Port error: "+strHttp);
			bError = true;
		}
		if (bError) {
			Toast toast = Toast.makeText(EditDeviceItem.this, 
					getResources().getString(R.string.editdevice_entervalidhttpport), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, 100);
			toast.show();
			m_etHttp.requestFocus();
			return;
		}
		
		if (strRtsp.equals("")) {
			Toast toast = Toast.makeText(EditDeviceItem.this, 
					getResources().getString(R.string.editdevice_enterrtspport), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, 100);
			toast.show();
			m_etRtsp.requestFocus();
			return;
		}

		try{
			int nPort = Integer.parseInt(strRtsp);
			if ( nPort <= 0 || nPort > 65535 ){
				bError = true;
			}
			else bError = false;
		} catch(Exception e){
			Log.e(getResources().getString(R.string.app_name), "Http Port error: "+strRtsp);
			bError = true;
		}
		if (bError) {
			Toast toast = Toast.makeText(EditDeviceItem.this, 
					getResources().getString(R.string.editdevice_entervalidrtspport), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, 100);
			toast.show();
			m_etRtsp.requestFocus();
			return;
		}
		
		// 5. Profile
		if (m_ProfileLayout.getVisibility() == View.VISIBLE && strProfile.equals("")) {
			Toast toast = Toast.makeText(EditDeviceItem.this, 
					getResources().getString(R.string.editdevice_selecprofile), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, 100);
			toast.show();
			SelectProfile();
			return;
		}
		
		// 6. DVR camera
		if (m_CameraLayout.getVisibility() == View.VISIBLE && 
				(strCamera.equals("") || strCamera.equals(getResources().getString(R.string.editdevice_selectcamera)))) {
			Toast toast = Toast.makeText(EditDeviceItem.this, 
					getResources().getString(R.string.editdevice_selectcamera), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, 100);
			toast.show();
			SelectCameras();
			return;
		}
		
		// 7. Authentication : ID
		if (strID.equals("")) {
			Toast toast = Toast.makeText(EditDeviceItem.this, 
					getResources().getString(R.string.editdevice_enteridnpwd), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, 100);
			toast.show();
			m_etId.requestFocus();
			return;
		}

		// 8. Authentication : Password
		if (strPassword.equals("")) {
			Toast toast = Toast.makeText(EditDeviceItem.this, 
					getResources().getString(R.string.editdevice_enteridnpwd), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, 100);
			toast.show();
			m_etPassword.requestFocus();
			return;
		}
		
		// For models whose text contains this substring, the ID ADMINISTRATOR (in any case) is
		// refused, and focus goes back to the ID field.
		if( strModel.indexOf("LE21") >= 0 && strID.equalsIgnoreCase("ADMINISTRATOR")) {
			Toast toast = Toast.makeText(EditDeviceItem.this, 
					getString(R.string.editdevice_cant_use_admin), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, 100);
			toast.show();
			m_etId.requestFocus();
			return;
		}

		// Add mode appends a new entry with "30" as the last argument. Edit mode replaces the
		// entry at m_deviceIndex and passes null there.
		if(m_EditMode == EDITDEVICE_ADDITEM)
		{
			DeviceInfo_XMLFile deviceInfoXMLFile = DeviceInfo_XMLFile.getInstance(this);
			ModelType_XMLFile modelTypeXMLFile = ModelType_XMLFile.getInstance(this);
			ModelType modelType = modelTypeXMLFile.getModelTypeOf(modelTypeXMLFile.getIndexOf(strModel));
			String strTypeOfModel = modelType.Type;
			deviceInfoXMLFile.addDeviceInfo(new DeviceInfo(strName, strTypeOfModel, strModel, strHost, strHttp, strRtsp, 
					strProfile, strCamera, strID, strPassword, "30"));
		}
		else 
		{
			DeviceInfo_XMLFile deviceInfoXMLFile = DeviceInfo_XMLFile.getInstance(this);
			ModelType_XMLFile modelTypeXMLFile = ModelType_XMLFile.getInstance(this);
			ModelType modelType = modelTypeXMLFile.getModelTypeOf(modelTypeXMLFile.getIndexOf(strModel));
			String strTypeOfModel = modelType.Type;
			deviceInfoXMLFile.updateDeviceInfo(new DeviceInfo(strName, strTypeOfModel, strModel, strHost, strHttp, strRtsp, 
					strProfile, strCamera, strID, strPassword, null), m_deviceIndex);
		}
			
		// RESULT_OK with an empty Intent signals the caller that the list changed. Cancel and Back
		// finish without setting a result.
		setResult(RESULT_OK, new Intent());
		finish();
    }
    
    /**
     * Maps the OnVifClientInf error codes to their messages. Any other code, including -3 unless
     * it equals one of the constants, shows the generic error text.
     */
    private void showCmdError(int error)
    {
    	Toast toast;
    	
    	if ( error == OnVifClientInf.ONVIF_ERROR_WRONG_IDPW )
			toast = Toast.makeText(EditDeviceItem.this, getResources().getString(R.string.conn_wrong_idpw), Toast.LENGTH_SHORT);
		else if ( error == OnVifClientInf.ONVIF_ERROR_TIMEOUT )
			toast = Toast.makeText(EditDeviceItem.this, getResources().getString(R.string.conn_timeout), Toast.LENGTH_SHORT);
		else if ( error == OnVifClientInf.ONVIF_ERROR_CONNECTION )
			toast = Toast.makeText(EditDeviceItem.this, getResources().getString(R.string.conn_refused), Toast.LENGTH_SHORT);
		else if ( error == OnVifClientInf.ONVIF_ERROR_ETC )
			toast = Toast.makeText(EditDeviceItem.this, getResources().getString(R.string.editdevice_failedconnecting_msg), Toast.LENGTH_SHORT);
    	else
			toast = Toast.makeText(EditDeviceItem.this, getResources().getString(R.string.conn_etcerror), Toast.LENGTH_SHORT);
				
		toast.setGravity(Gravity.TOP, 0, 100);
		toast.show();
    }
}
