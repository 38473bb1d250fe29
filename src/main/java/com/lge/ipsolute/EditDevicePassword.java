/*
 * Changes the login password of the device whose store index arrives as DEVICE_INDEX. The stored
 * Id and Password are loaded into three fields. Save checks that every field is filled, that the
 * confirmation matches, and that the password has at least four characters. It then asks the
 * device itself to change the password through OnVifClient.updateUser. Only on ONVIF_OK is the
 * stored record updated and the screen finished with RESULT_OK; otherwise a toast names the error.
 * Cancel and Back finish without setting a result.
 */
package com.lge.ipsolute;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class EditDevicePassword extends Activity implements View.OnClickListener{

	EditText m_etId; 					/*EditText ID */
	EditText m_etPassword; 				/*EditText Password */
	EditText m_etConfirmPassword; 		/*EditText Confirm Password */
	Button    m_btnSave; 				/*Button Save */
	Button   m_btnCancel; 				/*Button Cancel */
	int m_deviceIndex = 0;
	boolean m_isDVR = false;
	
	private OnVifClientInf onVifClient = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_devicepassword);
		
		Intent intent = getIntent();
		// A missing extra falls back to index 0.
		m_deviceIndex = intent.getIntExtra("DEVICE_INDEX", 0);
		/*EditText ID */
		m_etId = (EditText) findViewById(R.id.EditDevicePassword_ID);
		/*EditText Password */
		m_etPassword = (EditText) findViewById(R.id.EditDevicePassword_Pwd);
		/*EditText Confirm Password */
		m_etConfirmPassword = (EditText) findViewById(R.id.EditDevicePassword_Confirm_Pwd);
		/*Button Save */
		m_btnSave = (Button)findViewById(R.id.EditDevicePassword_Save_Btn);
		/*Button Cancel */
		m_btnCancel = (Button)findViewById(R.id.EditDevicePassword_Cancel_Btn);
		
		m_btnSave.setOnClickListener(this);
		m_btnCancel.setOnClickListener(this);

		Log.d("DeviceMenu","EditDevicePassword Call!!");
		DeviceInfo_XMLFile deviceXml = DeviceInfo_XMLFile.getInstance(this);
		
		DeviceInfo info = deviceXml.getDeviceInfos().get(m_deviceIndex);
		
		m_etId.setText(info.Id);
		m_etPassword.setText(info.Password);
		// The confirmation field is prefilled with the same password, so saving without edits
		// passes the match check.
		m_etConfirmPassword.setText(info.Password);
		
		m_isDVR = info.IsDVR();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.EditDevicePassword_Save_Btn:
			SaveDeviceInfo();
			break;
			
		case R.id.EditDevicePassword_Cancel_Btn:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The super result is ignored. Back on key-down finishes the screen and returns true, and
		// every other key returns false.
		super.onKeyDown(keyCode, event);        
        
        if ( event.getAction() == KeyEvent.ACTION_DOWN ) 
        {
			if( keyCode == KeyEvent.KEYCODE_BACK  )
			{
				finish();	
				return true;
			}
        }
        return false;
	}

	private void SaveDeviceInfo() {
		// Check the variable.
		String szId = m_etId.getText().toString();
		String szPassword = m_etPassword.getText().toString();
		String szPasswordConfirm = m_etConfirmPassword.getText().toString();
		
		// Check ID, PW, Confirm PW
		if( szId.equals("") )
		{
			Toast.makeText(this, getResources().getString(R.string.editdevice_enteridnpwd), Toast.LENGTH_SHORT).show();
			m_etId.requestFocus();
			return;
		}
		if( szPassword.equals("") )
		{
			Toast.makeText(this, getResources().getString(R.string.editdevice_enteridnpwd), Toast.LENGTH_SHORT).show();
			m_etPassword.requestFocus();
			return;
		}
		if( szPasswordConfirm.equals("") )
		{
			Toast.makeText(this, getResources().getString(R.string.editdevice_enteridnpwd), Toast.LENGTH_SHORT).show();
			m_etConfirmPassword.requestFocus();
			return;
		}
		
	 	// Mismatch is tested before length, so "ab" against "abc" reports a mismatch rather than a
	 	// too-short password.
	 	if( !szPassword.equals(szPasswordConfirm) )
	 	{
			Toast.makeText(this, getResources().getString(R.string.editdevicepassword_notmatch), Toast.LENGTH_SHORT).show();
			return;
	 	}
	 	
	 	// Minimum length is four: "abc" is rejected and "abcd" passes.
	 	if( szPassword.length()<4 )
	 	{
			Toast.makeText(this, getResources().getString(R.string.editdevicepassword_tooshort), Toast.LENGTH_SHORT).show();
			return;
	 	}

		DeviceInfo_XMLFile deviceXml = DeviceInfo_XMLFile.getInstance(this);
		DeviceInfo info = deviceXml.getDeviceInfos().get(m_deviceIndex);

		
		int ret;
		onVifClient = new OnVifClient(info);
		synchronized (onVifClient) {
			onVifClient.updateUser(info, szPassword);
			// getLastError yields a code compared against the GetResponseThread4HttpProtocol
			// constants.
			ret = onVifClient.getLastError();
		}
		
		if( ret == GetResponseThread4HttpProtocol.ONVIF_OK )
		{
			// The stored password changes only after the device has accepted the new one, so a
			// failed request leaves the store unchanged.
			info.Password = szPassword;
			deviceXml.updateDeviceInfoInLive1ch(info, m_deviceIndex);
			
			Toast.makeText(this, getResources().getString(R.string.editdevicepassword_success), Toast.LENGTH_LONG).show();
			// RESULT_OK tells the calling screen that the stored record changed.
			setResult(RESULT_OK, new Intent());
			finish();
		}
		else
		{
			showCmdError(ret);
		}			
	}
	
    private void showCmdError(int error)
    {
    	// Maps request codes to messages. ONVIF_ERROR_ETC and any unrecognised code share the
    	// generic error text.
    	if( error == GetResponseThread4HttpProtocol.ONVIF_ERROR_WRONG_IDPW )
    	{
			Toast.makeText(this, getResources().getString(R.string.conn_wrong_idpw), Toast.LENGTH_SHORT).show();
    	}
    	else if( error == GetResponseThread4HttpProtocol.ONVIF_ERROR_TIMEOUT )
    	{
			Toast.makeText(this, getResources().getString(R.string.conn_timeout), Toast.LENGTH_SHORT).show();
    	}
    	else if( error == GetResponseThread4HttpProtocol.ONVIF_ERROR_CONNECTION)
    	{
			Toast.makeText(this, getResources().getString(R.string.conn_refused), Toast.LENGTH_SHORT).show();
    	}
    	else if( error == GetResponseThread4HttpProtocol.ONVIF_ERROR_ETC)
    	{
			Toast.makeText(this, getResources().getString(R.string.conn_etcerror), Toast.LENGTH_SHORT).show();
    	}
    	else
		{
			Toast.makeText(this, getResources().getString(R.string.conn_etcerror), Toast.LENGTH_SHORT).show();
		}
    }
}
