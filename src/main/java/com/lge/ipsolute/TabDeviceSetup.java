/*
 * Hosts a two-tab screen whose first tab embeds the DeviceList activity and whose second embeds
 * Config2, each started from its own Intent. onCreate builds both tabs with their label and icon
 * and registers the activity as the tab-change listener. onTabChanged then swaps each tab's icon
 * between its selected and normal drawable. The running instance is kept in a static field so
 * other code can reach it through getInstance.
 */
package com.lge.ipsolute;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;

public class TabDeviceSetup extends TabActivity implements OnTabChangeListener{

	/**
	 * Written in onCreate, so getInstance returns null until an instance has been created, and
	 * afterwards the most recently created one.
	 */
	private static TabDeviceSetup m_deviceSetup;
	private TabHost tabHost;
	private String lastTab = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		
		setContentView(R.layout.tabwin);
		m_deviceSetup = this;
		tabHost = getTabHost();

		// Tab for Device List
		TabSpec deviceListSpec = tabHost.newTabSpec("tab1");
		// Tab 1 starts with its selected icon and tab 2 with its normal one, because the first tab
		// added becomes the current tab.
		deviceListSpec.setIndicator(getString(R.string.device_list), 
									getResources().getDrawable(R.drawable.tab_device_list_s));
		Intent deviceListIntent = new Intent(this, DeviceList.class);
		deviceListSpec.setContent(deviceListIntent);
		
		// Tab for Setup
		TabSpec setupSpec = tabHost.newTabSpec("tab2");
		setupSpec.setIndicator(getString(R.string.setup),
				getResources().getDrawable(R.drawable.tab_setup_n));
		Intent setupIntent = new Intent(this, Config2.class);
		setupSpec.setContent(setupIntent);

		// Adding all TabSpec to TabHost
		tabHost.addTab(deviceListSpec);
		tabHost.addTab(setupSpec);

		// Registered only after both tabs exist, because onTabChanged reads the icon views of
		// children 0 and 1 of the tab widget.
		tabHost.setOnTabChangedListener(this);
	}
	
	public static TabDeviceSetup getInstance()
	{
		return m_deviceSetup;
	}

	// Swaps the tab icons between selected and normal state
	@Override
	public void onTabChanged(String tabId) {
		// Any id other than tab1 is treated as the setup tab. Child indexes 0 and 1 follow the
		// order in which the tabs were added.
		if(tabId.equals("tab1"))
		{	
			ImageView imageView = (ImageView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.icon);
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.tab_device_list_s));

			ImageView imageView1 = (ImageView) tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.icon);
			imageView1.setImageDrawable(getResources().getDrawable(R.drawable.tab_setup_n));
		}else{
			ImageView imageView1 = (ImageView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.icon);
			imageView1.setImageDrawable(getResources().getDrawable(R.drawable.tab_device_list_n));
			
			
			
			ImageView imageView2 = (ImageView) tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.icon);
			imageView2.setImageDrawable(getResources().getDrawable(R.drawable.tab_setup_s));
		}

	}

}
