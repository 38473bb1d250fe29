/*
 * Holds one recorded video segment as listed by VideoList and drawn by VideoAdapter: its type
 * code, start time, length in whole minutes, a date string and a camera number, each with a plain
 * getter and setter.
 */
package com.lge.ipsolute;

import java.util.GregorianCalendar;

public class VideoItem {
	/**
	 * VideoList and VideoAdapter compare this against the VIDEO_TYPE constants of
	 * CalendarRecordDataDrawing.
	 */
	private int videoType = 0;
	private int playMinute;
	/**
	 * The getter returns this same object, so callers that shift it clone it first, as
	 * VideoAdapter and VideoList do.
	 */
	private GregorianCalendar startTime;
	private String date;
	private int camNum;
	
	
	
	public GregorianCalendar getStartTime() {
		return startTime;
	}
	public void setStartTime(GregorianCalendar startTime) {
		this.startTime = startTime;
	}
	public int getPlayMinute() {
		return playMinute;
	}
	public void setPlayMinute(int playMinute) {
		this.playMinute = playMinute;
	}
	public int getVideoType() {
		return videoType;
	}
	public void setVideoType(int videoType) {
		this.videoType = videoType;
	}	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getCamNum() {
		return camNum;
	}
	public void setCamNum(int camNum) {
		this.camNum = camNum;
	}
	
	
}
