/*
 * Supplies the rows of the channel list, each a camera icon and a CH label, and turns a row back
 * into a channel number. The constructor fills the rows once. For a device whose IsRaySharp is
 * true, it lists CH01 up to the given maximum when the camera list names all cameras, or one row
 * per entry of that list. For any other device the constructor adds no rows. getView reuses
 * recycled rows through a tag holder, and getItemChannel parses the label the constructor wrote.
 */
package com.lge.ipsolute;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class LiveChannelListViewAdapter extends BaseAdapter{

	private LayoutInflater 				mInflater = null;
    /**
     * Decoded once per adapter and shared by every row.
     */
    private Bitmap 						mIcon_Camera = null;
    private ArrayList<ChannelMenuItem> 	mChannelMenus = null;
	public static final int 			CHANNELLIST_CAMERA = 1;
	private DeviceInfo mDeviceInfo;
	
	static class ChannelMenuHolder {   
        TextView text;   
        ImageView icon;   
    } 
	
	private class ChannelMenuItem {
        int Icon;
        String Name;
        
        ChannelMenuItem(int icon, String name) {
        	Icon = icon;
            Name = name;
        }
    }
	private int m_nMaxChannel = 0;
	
	public LiveChannelListViewAdapter(Context context, DeviceInfo deviceInfo, int maxChannel) {
		final String strTotalCamera = String.format(context.getResources().getString(R.string.compare_total));
		final String strAllCamera = String.format("All");
		mInflater = LayoutInflater.from(context);
		mDeviceInfo = deviceInfo;
		
		m_nMaxChannel = maxChannel;
		
        mIcon_Camera = BitmapFactory.decodeResource(context.getResources(), R.drawable.cam_icon);
    	mChannelMenus = new ArrayList<ChannelMenuItem>();
    	
    	if (mDeviceInfo.IsRaySharp())
    	{
    		String strCameraList = mDeviceInfo.Cameralist;
        	// A Cameralist containing "All" or the compare_total string means all channels; for
        	// example, maxChannel 4 gives CH01, CH02, CH03 and CH04.
        	if (strCameraList.indexOf(strAllCamera) > -1 || strCameraList.indexOf(strTotalCamera) > -1) 
    		{
    			for (int i = 0; i < m_nMaxChannel; i++) 
    			{				
    				addItem(CHANNELLIST_CAMERA, String.format("CH%02d", i + 1));
    			}
    		} 
    		else 
    		{
    			String strCamera = context.getResources().getString(R.string.selcamera_camera);
    			
    			// Each comma-separated entry loses a prefix the length of the selcamera_camera
    			// string, and the rest follows CH; an entry made of that string followed by 05
    			// gives CH05.
    			StringTokenizer st = new StringTokenizer(deviceInfo.Cameralist, ",");
    			
    			while (st.hasMoreElements()) 
    			{
    				addItem(CHANNELLIST_CAMERA, String.format("CH%s", st.nextElement().toString().substring(strCamera.length())));
    			}
    		}
    	}
	}
	
	public void addItem(int icon, String name) 
	{
        ChannelMenuItem menuItem = new ChannelMenuItem(icon, name);        
        mChannelMenus.add(menuItem);       
    }
	
	
	@Override
	public int getCount() 
	{
		return mChannelMenus.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return mChannelMenus.get(position);  
	}

	@Override
	public long getItemId(int position) 
	{
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ChannelMenuHolder holder;
		
		// Inflates a row and tags it with a holder only when no recycled view is passed; a
		// recycled view brings its holder back through getTag.
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.list_item_icon_text, null);

			holder = new ChannelMenuHolder();
			holder.text = (TextView)convertView.findViewById(R.id.text);
			holder.icon = (ImageView)convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		}
        else 
        {   
            holder = (ChannelMenuHolder)convertView.getTag();   
        }   
  
        holder.text.setText(mChannelMenus.get(position).Name);   
        holder.icon.setImageBitmap(mIcon_Camera);
		return convertView;
	}

	/**
	 * Drops the two-letter CH prefix and parses the rest: CH03 gives 3 and CH12 gives 12.
	 */
	public int getItemChannel(int position) 
	{
		String item = mChannelMenus.get(position).Name;
		
		return Integer.parseInt(item.substring(2, item.length()));
	}

}
