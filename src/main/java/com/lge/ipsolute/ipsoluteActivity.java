/*
 * Serves as the entry screen that, after a short delay, either asks for the app password or opens
 * TabDeviceSetup. Each onResume starts a CheckThread unless one already exists. The thread waits
 * up to 1.5 seconds and then calls checkPasswdOrGotoMain, unless onPause has stopped it first;
 * onPause stops and joins it. When the LockApp preference is set, PasswordActivity is started for
 * a result, and onActivityResult opens TabDeviceSetup on RESULT_OK or otherwise hides the task.
 * Once m_bExit is true, later resumes skip the delay.
 */
package com.lge.ipsolute;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

public class ipsoluteActivity extends Activity {
	
	/**
	 * Static. It is created in onResume and stopped and cleared in onPause.
	 */
	private static CheckThread checkThread;
	/**
	 * Public static and never reset in this class. Once true, every later onResume runs the check
	 * directly.
	 */
	public static boolean m_bExit; 
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView(R.layout.main);
		
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		Log.d(getResources().getString(R.string.app_name), "ipsoluteActivity::onRestart()!!!!!!!!!!!!!!!!!!!!!!!!");
	}

	@Override
	protected synchronized void onPause() {
		
		Log.i("IPSOLUTE", "ipsooluteActivity::onPause");
		super.onPause();
		
		if(checkThread != null){
			// setTerminate wakes the waiting thread, and join holds onPause until the thread has
			// finished, so no check begins after onPause returns.
			checkThread.setTerminate();
			try {
				checkThread.join();
			} catch (InterruptedException e) {}
			checkThread = null;
		}
	}

	@Override
	protected synchronized void onResume() {
		
		Log.i("IPSOLUTE", "ipsooluteActivity::onResume");
		super.onResume();
		if(m_bExit)
			checkPasswdOrGotoMain();
		else{
			if(checkThread == null){
				checkThread = new CheckThread();
				checkThread.start();
			}
		}			
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			Intent tabTabDeviceSetup = new Intent(this, TabDeviceSetup.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(tabTabDeviceSetup);	
			finish();
			m_bExit = true;
		}
		else {
			// Any result other than RESULT_OK, such as Back on the password screen, hides the task
			// and closes this screen.
			moveTaskToBack(true);
			finish();
		}
	}
	
	/**
	 * Not synchronized on the activity: CheckThread calls it holding its own lock, which onPause
	 * takes (in setTerminate) while holding the activity's.
	 */
	private void checkPasswdOrGotoMain(){
		if(getSharedPreferences("Password",  MODE_PRIVATE).getBoolean("LockApp", false)){
			Intent passwordIntent = new Intent(this, PasswordActivity.class);
			passwordIntent.putExtra("MODE", PasswordActivity.MODEPWD_CHECK);
			// onActivityResult ignores request code 1 and decides only on resultCode.
			startActivityForResult(passwordIntent, 1);
		}
		else{
			Intent tabTabDeviceSetup = new Intent(this, TabDeviceSetup.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(tabTabDeviceSetup);	
			finish();
			m_bExit = true;
		}
	}
	
	private class CheckThread extends Thread{
		
		// Running from creation, so a setTerminate that comes before run() is not overwritten.
		private boolean isRunning = true;
		
		public synchronized void setTerminate(){
			isRunning = false;
			notifyAll();
		}
		
		public void run(){
			synchronized(this){
				try {
					// Waits up to 1500 ms. wait releases this lock meanwhile, so setTerminate can
					// enter, and its notifyAll ends the wait early.
					wait(1500);
				} catch (InterruptedException e) {}
				
				// Checked after the wait, so a pause during the delay cancels the navigation.
				if(isRunning)					
					checkPasswdOrGotoMain();
				
				isRunning = false;
			}	
		}
	}
	
}
