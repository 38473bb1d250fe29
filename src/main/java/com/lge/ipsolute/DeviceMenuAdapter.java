/*
 * Builds the fixed action menu for a single device. Live view and edit device are always present;
 * playback is added only for a DVR and edit password only for a non-DVR. A DVR therefore gets
 * LIVE, PLAYBACK, EDITDEVICE and any other device gets LIVE, EDITDEVICE, EDITPASSWORD. getItemId
 * recomputes the action code from the position and m_isDvr instead of reading the stored item, so
 * it depends on the constructor's insertion order. getView uses the same codes to pick each row's
 * icon.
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

public class DeviceMenuAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Bitmap mIcon_live, mIcon_playback, mIcon_editdevice, mIcon_editPassword;
    private ArrayList<DeviceMenuItem> mDeviceMenus;
    /**
     * Each code serves as both the item's icon selector and its item id.
     */
    static final public int DEVICEMENU_LIVE = 1;
    static final public int DEVICEMENU_PLAYBACK = 2;
    static final public int DEVICEMENU_EDITDEVICE = 3;
    static final public int DEVICEMENU_EDITPASSWORD = 4;
    
    private boolean m_isDvr = true;

    public DeviceMenuAdapter(Context context,boolean isDVR)
    {
        mInflater = LayoutInflater.from(context);

        // Must be assigned before the addItem calls below, because it decides which entries are
        // added.
        m_isDvr = isDVR;
        
        mIcon_live = BitmapFactory.decodeResource(context.getResources(), R.drawable.live_icon);
        mIcon_playback = BitmapFactory.decodeResource(context.getResources(), R.drawable.search_playback);
        mIcon_editdevice = BitmapFactory.decodeResource(context.getResources(), R.drawable.edit_device_icon);
        mIcon_editPassword = BitmapFactory.decodeResource(context.getResources(), R.drawable.password_icon);

        mDeviceMenus = new ArrayList<DeviceMenuItem>();
        
        // The insertion order here is the one getItemId assumes. Reordering these calls would make
        // ids and rows disagree.
        addItem(DEVICEMENU_LIVE, context.getResources().getString(R.string.devicemenu_live));
        if( m_isDvr )
        	addItem(DEVICEMENU_PLAYBACK, context.getResources().getString(R.string.devicemenu_searchnplayback));
        
        addItem(DEVICEMENU_EDITDEVICE, context.getResources().getString(R.string.devicemenu_editdevice));
        if( !m_isDvr )
        	addItem(DEVICEMENU_EDITPASSWORD, context.getResources().getString(R.string.devicemunu_editpassword));
    }

    public int getCount() {
        return mDeviceMenus.size();
    }

    public Object getItem(int position) {
        return mDeviceMenus.get(position);
    }

    public long getItemId(int position) {
    	// Trace: for a DVR, position 1 gives PLAYBACK and position 2 gives EDITDEVICE. For a
    	// non-DVR, position 1 gives EDITDEVICE and position 2 falls through to EDITPASSWORD. Any
    	// position past these also returns EDITPASSWORD.
    	if( position == 0 )
    		return DEVICEMENU_LIVE;
    	else if( position == 1)
    	{
    		if( m_isDvr )
    			return DEVICEMENU_PLAYBACK;
    		else
    			return DEVICEMENU_EDITDEVICE;
    	}
    	else if( position == 2 && m_isDvr)
    	{
    		return DEVICEMENU_EDITDEVICE;
    	}
    	return DEVICEMENU_EDITPASSWORD;
    }

    /**
     * Appends after the constructor's entries. getItemId does not read the item, so an appended
     * row's id comes from the position rules alone.
     */
    public void addItem(final int icon, final String name) {
    	mDeviceMenus.add(new DeviceMenuItem(icon, name));
    }

    public View getView(int position, View convertView, ViewGroup parent) 
    {
        DeviceMenuHolder holder;
        // A recycled row reuses its holder from the tag, so the child views are looked up only on
        // first inflation.
        if (convertView == null)
        {
            // Get xml container
            convertView = mInflater.inflate(R.layout.list_item_icon_text, null);
            holder = new DeviceMenuHolder();

            // Find positions
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            
            // Assign holder
            convertView.setTag(holder);
        } 
        else
        	holder = (DeviceMenuHolder) convertView.getTag();

        // Set items
        holder.text.setText(mDeviceMenus.get(position).Name);
        // Codes are tested in turn, and any code that is not LIVE, PLAYBACK or EDITDEVICE shows
        // the password icon.
        holder.icon.setImageBitmap((mDeviceMenus.get(position).Icon==DEVICEMENU_LIVE) ? mIcon_live
        						  :(mDeviceMenus.get(position).Icon==DEVICEMENU_PLAYBACK) ? mIcon_playback
        						  :(mDeviceMenus.get(position).Icon==DEVICEMENU_EDITDEVICE) ? mIcon_editdevice : mIcon_editPassword);
        
        return convertView;
    }

    static class DeviceMenuHolder {
        ImageView icon;
        TextView text;
    }
    
    private class DeviceMenuItem
    {
        DeviceMenuItem(int icon, String name) {
            Icon = icon;
            Name = name;
        }
        
        int Icon;
        String Name;
    }
}
