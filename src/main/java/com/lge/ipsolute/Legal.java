/*
 * Portrait-locked screen that shows the bundled legal.htm asset in a WebView. onResume sets the
 * layout and loads the page, so both are redone each time the screen resumes.
 */
package com.lge.ipsolute;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebView;

public class Legal extends Activity{

	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	}
	
	
	@Override
	public void onResume(){
		this.setContentView(R.layout.legal);
		super.onResume();
		
		WebView wvLegalStatement = (WebView) findViewById(R.id.wvLegalStatement);
		wvLegalStatement.loadUrl("file:///android_asset/legal.htm");	
		
	}
	
}
