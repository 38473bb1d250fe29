/*
 * Pairs a device id and IP address with a list of PlayVideoData entries for that device; the list
 * starts empty and the getter returns it by reference for in-place edits.
 */
package com.lge.ipsolute.lra3;

import java.util.ArrayList;
import java.util.List;

public class LRADeviceInfo {
	private int dvrId;
	private String ip;
	private List<PlayVideoData> playVideoDataList = new ArrayList<PlayVideoData>();

	public LRADeviceInfo(int id, String iP) {
		super();
		dvrId = id;
		ip = iP;
	}

	public int getDvrId() {
		return dvrId;
	}

	public void setDvrId(int dvrId) {
		this.dvrId = dvrId;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public List<PlayVideoData> getPlayVideoDataList() {
		return playVideoDataList;
	}

	public void setPlayVideoDataList(List<PlayVideoData> playVideoDataList) {
		this.playVideoDataList = playVideoDataList;
	}

}
