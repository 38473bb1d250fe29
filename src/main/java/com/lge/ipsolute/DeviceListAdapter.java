/*
 * Turns the device store's entries into list rows, each showing an icon and a name. reloadItems
 * rebuilds the rows from DeviceInfo_XMLFile.m_devicelist and gives each entry one of three type
 * codes: DVR, box camera, or otherwise camera. getView maps each code to one of three bitmaps
 * decoded once in the constructor. Row ids are plain positions.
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

public class DeviceListAdapter extends BaseAdapter {

	/**
	 * Type codes stored in DeviceListItem.Icon. getView chooses the row bitmap from them.
	 */
	public static final int DEVICELIST_DVR = 1;
	public static final int DEVICELIST_CAM = 2;	
	public static final int DEVICELIST_BOXCAM = 3;
	
	private LayoutInflater mInflater;
	private Bitmap mIcon_dvr;
    private Bitmap mIcon_cam;
    private Bitmap mIcon_boxcam;
    private ArrayList<DeviceListItem> mDeviceItems;
    
    public DeviceListAdapter(Context context) {
    	mInflater = LayoutInflater.from(context);
        // Each bitmap is decoded once per adapter and shared by every row.
        mIcon_dvr = BitmapFactory.decodeResource(context.getResources(), R.drawable.dvr_video);
        mIcon_cam = BitmapFactory.decodeResource(context.getResources(), R.drawable.cam_icon);
        mIcon_boxcam = BitmapFactory.decodeResource(context.getResources(), R.drawable.box_camera);
        mDeviceItems = new ArrayList<DeviceListItem>();
    }

    public int getCount() {
        return mDeviceItems.size();
    }

    public Object getItem(int position) {
        return mDeviceItems.get(position);
    }

    public long getItemId(int position) {
        // Because the id is the position, ids shift after a deletion.
        return position;
    }

    /**
     * Appends a row without touching the store, so the next reloadItems discards it.
     */
    public void addItem(final int icon, final String name) {
    	mDeviceItems.add(new DeviceListItem(icon, name));
    }
    
    public void reloadItems(Context context)
    {
    	DeviceInfo_XMLFile xminfo = DeviceInfo_XMLFile.getInstance(context);
    	
    	// Clearing first makes repeated reloads replace the rows rather than append to them.
    	mDeviceItems.clear();
    	int devicecnt = xminfo.m_devicelist.size();
    	for(int i=0; i<devicecnt; i++)
    	{
    		int drawable_id = DEVICELIST_DVR;
    		// IsDVR is tested first, so an entry that reports both DVR and box camera shows as a
    		// DVR. An entry that is neither becomes a camera. The initial DVR value is overwritten
    		// in every branch.
    		if(    xminfo.m_devicelist.get(i).IsDVR() )
    		{
    			drawable_id = DEVICELIST_DVR;
    		}
    		else if(xminfo.m_devicelist.get(i).IsBoxCamera() )
    		{
    			drawable_id = DEVICELIST_BOXCAM;
    		}
    		else
    		{
    			drawable_id = DEVICELIST_CAM;
    		}
    		
    		mDeviceItems.add(
    			new DeviceListItem(drawable_id,xminfo.m_devicelist.get(i).Name));
    	}
    }
    
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        DeviceViewHolder holder;
        // A recycled row keeps its holder in the tag, so findViewById runs only when a row is
        // first inflated.
        if (convertView == null) 
        {
            // Get xml container
            convertView = mInflater.inflate(R.layout.list_item_icon_text, null);
            holder = new DeviceViewHolder();

            // Find positions
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            
            // Assign holder
            convertView.setTag(holder);
        } 
        else
        {
        	holder = (DeviceViewHolder) convertView.getTag();
        }

        // Set items
        holder.text.setText(mDeviceItems.get(position).Name);
        // A DVR code gets the DVR bitmap and BOXCAM gets the box-camera bitmap. Any other value,
        // including CAM, gets the camera bitmap.
        holder.icon.setImageBitmap((mDeviceItems.get(position).Icon==DEVICELIST_DVR) ? mIcon_dvr
        						  :(mDeviceItems.get(position).Icon==DEVICELIST_BOXCAM) ? mIcon_boxcam : mIcon_cam);
        
        return convertView;
    }

 
    static class DeviceViewHolder {
        ImageView icon;
        TextView text;
    }
    
    private class DeviceListItem {
        DeviceListItem(int icon, String name) {
            Icon = icon;
            Name = name;
        }
        
        int Icon;
        String Name;
    }
}
