/*
 * Shows a dimmed dialog with no title bar for picking a time on three number pickers in 12-hour
 * form (hour 1–12, minute 00–59, AM/PM), and converts between that form and a 24-hour hour of
 * 0–23. The constructor stores the initial 24-hour time and the caller's Cancel and Apply
 * listeners. onCreate inflates the layout, sets the picker ranges and then applies the stored time
 * through setTime. Callers read the choice back with getHour and getMinute, which read the
 * pickers, so they work only after onCreate has run.
 */
package com.lge.ipsolute;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

public class TimePickerView extends Dialog{

	/**
	 * Initial 24-hour time. The pickers read it once, in onCreate, and it does not follow later
	 * scrolling.
	 */
	public int mCurrentHour = 0;
	public int mCurrentMinute = 0;
	private Button mbtnCancel;
	private Button mbtnApply;
	private NumberPicker mAmPm;
	private NumberPicker mHour;
	private NumberPicker mMinute;
	private TextView mTitleView;
	
    private View.OnClickListener mCancelClickListener;
    private View.OnClickListener mApplyClickListener;
    /**
     * Neither button dismisses the dialog by itself. Closing is left to the supplied listeners, as
     * VideoList's listeners do.
     */
    public TimePickerView(Context context, int hour, int minute, View.OnClickListener cancel, View.OnClickListener apply) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mCancelClickListener = cancel;
        mApplyClickListener = apply;
        mCurrentHour = hour;
        mCurrentMinute = minute;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set window dim
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // FLAG_DIM_BEHIND with dimAmount 0.6 darkens the content behind the dialog on a scale
        // where 0 is no dimming and 1 is black.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;        
        params.dimAmount = 0.6f;
        getWindow().setAttributes(params);
        
        setContentView(R.layout.timepickercustom);
        
        mTitleView = (TextView) findViewById(R.id.timepicker_text);
        
        mbtnApply = (Button) findViewById(R.id.timepicker_apply);
        mbtnCancel = (Button) findViewById(R.id.timepicker_cancel);
        
        mAmPm = (NumberPicker) findViewById(R.id.ampm);
        mHour = (NumberPicker) findViewById(R.id.hour);
        mMinute = (NumberPicker) findViewById(R.id.min);
        
        mTitleView.setText(R.string.videolist_timepicker_title);
        mTitleView.setPaintFlags(mTitleView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        
        mHour.setMinValue(1);// start interval
        mHour.setMaxValue(12);// end interval
        
        mMinute.setMinValue(0);// start interval
        mMinute.setMaxValue(59);// end interval     
        
        // Pads minutes to two digits, so 5 shows as 05.
        mMinute.setFormatter(new NumberPicker.Formatter() {
            public String format(int value) {
                return String.format("%02d", value);
            }
        });
        		
        mAmPm.setMinValue(0);// start interval
        mAmPm.setMaxValue(1);// end interval   
        // Value 0 is AM and 1 is PM. setTime and getHour rely on this order.
        mAmPm.setDisplayedValues(new String[] { "AM", "PM" });
                
        // Comes after the range setup, because NumberPicker keeps any value it is given inside its
        // current range.
        setTime(mCurrentHour, mCurrentMinute);
        
		mbtnCancel.setOnClickListener(mCancelClickListener);
		mbtnCancel.setText(R.string.alertdlg_close);
		
		mbtnApply.setOnClickListener(mApplyClickListener);
		mbtnApply.setText(R.string.alertdlg_ok);
        
    }
    /**
     * Converts a 24-hour time to the 12-hour pickers: hour 0 becomes 12 AM, 12 stays 12 PM, and
     * 13–23 become 1–11 PM. For example, 15:07 sets PM, 3 and 07. The pickers are created in
     * onCreate, so this works only after it.
     */
    public void setTime(int hour, int minute) {
    	if(hour>=12){
    		mAmPm.setValue(1);
    		if(hour==12)
            	mHour.setValue(12);
    		else
            	mHour.setValue(hour-12);    		
    	}
    	else{
    		mAmPm.setValue(0);
    		if(hour==0)
            	mHour.setValue(12);    
    		else
            	mHour.setValue(hour);
    	}    	
    	mMinute.setValue(minute);	
    }
    /**
     * Inverse of setTime: 12 AM returns 0, 12 PM returns 12, and any other PM hour gets 12 added,
     * so PM 3 returns 15.
     */
    public int getHour(){
    	if(mAmPm.getValue()==1){
    		if(mHour.getValue() == 12) return 12;
    		else
    			return mHour.getValue()+12;
    	}
    	else{
    		if(mHour.getValue() == 12) return 0;
    		else
    			return mHour.getValue();
    	}
    }
    public int getMinute(){
    	return mMinute.getValue();
    }
 
}
