/*
 * Settings screen that manages the app-lock flag and a small menu for changing the password, About
 * and Legal. Clicking the lock row, label or checkbox opens PasswordActivity to verify when
 * locked, or to set a new password when unlocked. onActivityResult clears the stored lock flag and
 * password after a successful unlock, and readPreference redraws the lock label and checkbox from
 * SharedPreferences. The menu adapter is rebuilt in each onResume, so its first row's enabled
 * state follows the current lock flag.
 */
package com.lge.ipsolute;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class Config2 extends Activity implements View.OnClickListener {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config2);		
		
		m_rlLockApp = (RelativeLayout)findViewById(R.id.Setup_LockApp_Layout);
		m_tvLockAppOnOff = (TextView)findViewById(R.id.Setup_LockApp_OnOff_Text);
		m_cbLockApp = (CheckBox)findViewById(R.id.Setup_LockApp_CheckBox);
		m_lvSetup = (ListView)findViewById(R.id.SetupListView);
		
		m_rlLockApp.setOnClickListener(this);
		m_tvLockAppOnOff.setOnClickListener(this);
		m_cbLockApp.setOnClickListener(this);
	}
	
	protected void onResume() {
		super.onResume();
		// password pref
		readPreference();
		
		// A fresh adapter is created so the change-password row is re-enabled or disabled to match
		// the lock flag read just above.
		m_setupMenuAdapter = new SetupAdapter(Config2.this);
		m_lvSetup.setAdapter(m_setupMenuAdapter);
		m_lvSetup.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.d("COnfig2.setOnItemClickListener", "position=" + position );
				
				// Positions match the order in which SetupAdapter adds its items: 0 change
				// password, 1 about, 2 legal.
				if (position == 0) {
					// chang password
					if (!getLockAppPref()) {
						return;
					}
					Intent passwordIntent = new Intent(Config2.this, PasswordActivity.class);
					// mode 1: change password
					passwordIntent.putExtra("MODE", PasswordActivity.MODEPWD_OLDCHECK);
					// start change password 
					startActivityForResult(passwordIntent, REQCODE_CHANGEPWD);
				} else if (position == 1) {
					// About 
					Intent aboutIntent = new Intent(Config2.this, About.class);
					startActivity(aboutIntent);
				} else if (position == 2) {
					Intent legalIntent = new Intent(Config2.this, Legal.class);
					startActivity(legalIntent);
				}				
			}
		});
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Setup_LockApp_Layout:
		case R.id.Setup_LockApp_CheckBox: 
		case R.id.Setup_LockApp_OnOff_Text: {
			// current is true, then false. 
			boolean currentMode = getLockAppPref();
			Log.d("Connfig", "onClick()::m_mode=" + (currentMode ? "true" : "false"));
			Intent passwordIntent = new Intent(this, PasswordActivity.class);
			// mode 0: verify password, mode 2: set password
			passwordIntent.putExtra("MODE", currentMode ? PasswordActivity.MODEPWD_CHECK : PasswordActivity.MODEPWD_NEW);
			int requestCode = currentMode ? REQCODE_UNLOCKAPP : REQCODE_LOCKAPP; 
			// start verify or setpassword
			startActivityForResult(passwordIntent, requestCode);
			}
			break;
		default:
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result changes nothing. For REQCODE_LOCKAPP and REQCODE_CHANGEPWD,
		// a successful result only refreshes the UI.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQCODE_UNLOCKAPP) {
				// remove stored password
				writePassword(false, "");
			} 
			// update UI
			readPreference();
		}
	}
	
	/**
	 * The checkbox state always comes from the stored preference. A checkbox toggled by the click
	 * is reset here, both after the result and again in onResume.
	 */
	private void readPreference() {
		boolean lockapp = getLockAppPref();
		if (lockapp) {
			m_tvLockAppOnOff.setText(R.string.settings_lock_on);
			m_cbLockApp.setChecked(true);
		} else {
			m_tvLockAppOnOff.setText(R.string.settings_lock_off);
			m_cbLockApp.setChecked(false);
		}
	}
	private boolean getLockAppPref() {
		// The preference file name and the password key are both KEY_PASSWORD.
		SharedPreferences pref = getSharedPreferences(KEY_PASSWORD, MODE_PRIVATE);
		return pref.getBoolean(KEY_LOCKAPP, false);
	}
	
	private void writePassword(boolean lockapp, String password) {
		// write preference 
		SharedPreferences pref = getSharedPreferences(KEY_PASSWORD, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(KEY_LOCKAPP, lockapp);
		editor.putString(KEY_PASSWORD, password);
		// commit writes synchronously and returns false on failure. A failure is reported only
		// with a toast.
		if (!editor.commit()) {
			Toast.makeText(this, getResources().getString(R.string.password_failtosave), Toast.LENGTH_SHORT).show();
		}
	}

	private RelativeLayout m_rlLockApp;
	private TextView m_tvLockAppOnOff;
	private CheckBox m_cbLockApp;
	
	private ListView m_lvSetup;
	
	/**
	 * Request codes tell onActivityResult which of the three password flows returned.
	 */
	private final int REQCODE_LOCKAPP = 1;
	private final int REQCODE_UNLOCKAPP = 2;
	private final int REQCODE_CHANGEPWD = 3;
	public static final String KEY_PASSWORD = "Password";
	public static final String KEY_LOCKAPP = "LockApp";
	
	private SetupAdapter m_setupMenuAdapter;
	
	/**
	 * Fixed three-item menu. Its item order must match the position checks in the item click
	 * handler.
	 */
	public class SetupAdapter extends BaseAdapter {
		// Setup Menu List
		private ArrayList<String> mSetupMenus;
		// Layout Inflator for reading xml view
		private LayoutInflater mInflater;
		public SetupAdapter (Context context) {
			mInflater = LayoutInflater.from(context);
			mSetupMenus = new ArrayList<String>();
			addItem(context.getResources().getString(R.string.settings_changepassword));
			addItem(context.getResources().getString(R.string.settings_about));
			addItem(context.getResources().getString(R.string.settings_legal));
		}
		public void addItem(String menu) {
			mSetupMenus.add(menu);
		}
		@Override
		public int getCount() {
			return mSetupMenus.size();
		}

		@Override
		public Object getItem(int position) {
			return mSetupMenus.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ConfigItemHolder holder;
			// The lock flag is read again from preferences for every row bound.
			boolean curpref = getLockAppPref();
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.config_item, null);
				holder = new ConfigItemHolder();
				holder.tv_setupItem = (TextView)convertView.findViewById(R.id.Setup_Config_Text);
				convertView.setTag(holder);
			} else {
				holder = (ConfigItemHolder)convertView.getTag();
			}
			
			holder.tv_setupItem.setText(mSetupMenus.get(position));
			// Only row 0 depends on the lock state; it is enabled only while locked. A recycled
			// row 0 view is enabled again for the other rows.
			if (position == 0) {
				// first item is change password item
				holder.tv_setupItem.setEnabled(curpref);
			} else {
				holder.tv_setupItem.setEnabled(true);
			}
			return convertView;
		}
	}

	static class ConfigItemHolder {
		TextView tv_setupItem;
	}

}
