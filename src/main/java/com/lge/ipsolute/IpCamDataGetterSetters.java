/*
 * Holds one discovered device row: address, title, MAC, software version, HTTP port and RTSP port
 * text. IpCamFinder.addCamera fills it, and IpCamListAdapter and the finder's click handler read
 * it. Every field stays null or zero until set.
 */
package com.lge.ipsolute;

public class IpCamDataGetterSetters {
	private String mAddress;
	private String mTitle;
	private String mMac;
	private String mVer;
	private int mHttp;
	private String mRtsp;
	
	public IpCamDataGetterSetters(){
		
	}
	public String getmMac(){
		return mMac;
	}
	public void setmMac(String mac){
		this.mMac = mac;
	}
	public String getmVer(){
		return mVer;
	}
	public void setmVer(String ver){
		this.mVer = ver;
	}
	public String getmTitle(){
		return mTitle;
	}
	public void setmTitle(String title){
		this.mTitle = title;
	}
	public int getmHttp(){
		return this.mHttp;
	}
	public void setmHttp(int http){
		this.mHttp = http;
	}
	public String getmRtsp(){
		return this.mRtsp;
	}
	public void setmRtsp(String rtsp){
		this.mRtsp = rtsp;
	}
	public String getmAddress(){
		return this.mAddress;
	}
	public void setmAddress(String address){
		this.mAddress = address;
	}
}
