/*
 * Feeds the finder's discovered devices to a ListView, one row per IpCamDataGetterSetters. The
 * list is shared by reference with IpCamFinder, so its additions show after notifyDataSetChanged.
 * Each row shows address, MAC, version and title, plus an icon picked from the title.
 */
package com.lge.ipsolute;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class IpCamListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<IpCamDataGetterSetters> dataList;
	private Bitmap mIcon_cam, mIcon_dvr;
	
	public IpCamListAdapter(Context context, ArrayList<IpCamDataGetterSetters> dataList){
		this.context = context;
		this.dataList = dataList;
	}
	
	

	@Override
	public int getCount() {
		// Reads the live list, so the count changes as the finder appends rows.
		return this.dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, since rows have no other key.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		IpCamDataGetterSetters data = dataList.get(position);
		
		// A recycled view is reused; a new row is inflated only when none is offered.
		if(view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.ipcamlistview_item, null);
		}
		
		if (data != null){
			 ImageView leftIcon = (ImageView) view.findViewById(R.id.leftIcon);
			 TextView address = (TextView) view.findViewById(R.id.cam_address);
		     TextView mac_text = (TextView) view.findViewById(R.id.cam_mac);
			 TextView ver_text = (TextView) view.findViewById(R.id.cam_ver);
			 TextView tile_text = (TextView) view.findViewById(R.id.main_cameraName_title);

			 address.setText(data.getmAddress());
			 mac_text.setText(data.getmMac());
			 ver_text.setText(data.getmVer());
			 tile_text.setText(data.getmTitle());
			 
			 // Both bitmaps are decoded again on each call.
			 mIcon_cam = BitmapFactory.decodeResource(context.getResources(),R.drawable.cam_icon);
			 mIcon_dvr = BitmapFactory.decodeResource(context.getResources(),R.drawable.dvr_video);
			 
			 // With no title, the icon is left as it already was on the view.
			 if(data.getmTitle() == null){
				 Log.i("IpCamListAdapter", "Info value null");
			 }
			 else{
				 // This follows the finder's model rule: third character 'P' gets the camera
				 // icon, second character 'R' the DVR icon, and anything else, a shorter title
				 // too, the camera icon.
				 String thirdChar = data.getmTitle().length() > 2 ? data.getmTitle().substring(2, 3) : "";
				 if ("P".equals(thirdChar)) {				
					 leftIcon.setImageBitmap(mIcon_cam);
				 } 
				 else {
					 String secondChar = data.getmTitle().length() > 1 ? data.getmTitle().substring(1, 2) : "";
					 if ("R".equals(secondChar)) {
						 leftIcon.setImageBitmap(mIcon_dvr);
					 } 
					 else {
						 leftIcon.setImageBitmap(mIcon_cam);
					 }		
				 }
			 }
		}
		return view;
	}
	
}
