/*
 * Serializable record of a struct size and one DevChnInfoData, returned as a list by
 * SCDevice.getChanneslStatus; setters fill it and getters read it back.
 */
package com.lge.ipsolute.lra3;

import java.io.Serializable;

public class RemoteChnStatusRptData implements Serializable {
	private static final long serialVersionUID = 1234567890L;

	private int structSize;
	private DevChnInfoData chnInfo;

	public int getStructSize() {
		return structSize;
	}

	public DevChnInfoData getChnInfo() {
		return chnInfo;
	}

	public void setStructSize(int structSize) {
		this.structSize = structSize;
	}

	public void setChnInfo(DevChnInfoData chnInfo) {
		this.chnInfo = chnInfo;
	}
}
