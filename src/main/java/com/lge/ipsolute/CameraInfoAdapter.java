/*
 * ArrayAdapter that shows each "name:content" string as two text views, reusing rows through a
 * view holder stored in the view's tag.
 */
package com.lge.ipsolute;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class CameraInfoAdapter extends ArrayAdapter<String> {
	
	private Context m_Context;
	private List<String> m_DataList;
	final private int resId;
	
	class CameraInfoViewHolder {
		TextView tvName;
		TextView tvContent;
	}

	public CameraInfoAdapter(Context context, int textViewResourceId,
			List<String> objects) {
		super(context, textViewResourceId, objects);
		m_Context = context;
		m_DataList = objects;
		resId = textViewResourceId;
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		CameraInfoViewHolder viewHolder = null;
		// A new row is inflated only when there is no recycled view. Recycled views already carry
		// their holder in the tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) m_Context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(resId, null);
			viewHolder = new CameraInfoViewHolder();
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.text1);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.text2);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CameraInfoViewHolder) convertView.getTag();
		}
		// "name:content" is split into the two text views
		String text = m_DataList.get(pos);
		if (text != null) {
			// Splits at the first colon only: "Port:8080" gives "Port" and "8080", and "Name:"
			// gives "Name" and an empty content.
			int idx = text.indexOf(":");
			if (idx >= 0) {
				viewHolder.tvName.setText(text.substring(0, idx));
				idx++;
				if (idx < text.length()) {
					viewHolder.tvContent.setText(text.substring(idx));
				} else {
					viewHolder.tvContent.setText("");
				}
			} else {
			
				// Without a colon, the whole string becomes the name and the content is cleared.
				viewHolder.tvName.setText(text);
				viewHolder.tvContent.setText("");
			
			}

		}
		
		return convertView;
	}
}
