/*
 * Serializable holder for one channel's reported state: device type, channel name as raw bytes,
 * state, recording, alarm and schedule values, channel count, protocol and abilities. Accessors
 * only read and store fields, with no range checks or conversions.
 */
package com.lge.ipsolute.lra3;

import java.io.Serializable;

public class DevChnInfoData implements Serializable {
	/**
	 * Changing this fixed value makes instances serialized under the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1234567890L;
	/**
	 * Held as a long, unlike the int fields, matching the long devType in LoginRsp.
	 */
	private long devType;
	/**
	 * Kept as raw bytes with no character set applied; the array is stored and returned as the
	 * same reference, so edits to it show through.
	 */
	private byte[] curChnName;
	private int curChnState;
	private int recState;
	private int curRecType;
	private int mDState;
	private int iOState;
	private int vLossState;
	private int hddState;
	private int mDSchedule;
	private int alarmSchedule;
	private int channelNum;
	private int protocolType;
	/**
	 * Stored as a single int; this class does not split it into the separate flags ChannelAbility
	 * holds.
	 */
	private int abilities;

	public long getDevType() {
		return devType;
	}

	public byte[] getCurChnName() {
		return curChnName;
	}

	public int getCurChnState() {
		return curChnState;
	}

	public int getRecState() {
		return recState;
	}

	public int getCurRecType() {
		return curRecType;
	}

	public int getmDState() {
		return mDState;
	}

	public int getiOState() {
		return iOState;
	}

	public int getvLossState() {
		return vLossState;
	}

	public int getHddState() {
		return hddState;
	}

	public int getmDSchedule() {
		return mDSchedule;
	}

	public int getAlarmSchedule() {
		return alarmSchedule;
	}

	public int getChannelNum() {
		return channelNum;
	}

	public int getProtocolType() {
		return protocolType;
	}

	public int getAbilities() {
		return abilities;
	}

	public void setDevType(long devType) {
		this.devType = devType;
	}

	public void setCurChnName(byte[] curChnName) {
		this.curChnName = curChnName;
	}

	public void setCurChnState(int curChnState) {
		this.curChnState = curChnState;
	}

	public void setRecState(int recState) {
		this.recState = recState;
	}

	public void setCurRecType(int curRecType) {
		this.curRecType = curRecType;
	}

	public void setmDState(int mDState) {
		this.mDState = mDState;
	}

	public void setiOState(int iOState) {
		this.iOState = iOState;
	}

	public void setvLossState(int vLossState) {
		this.vLossState = vLossState;
	}

	public void setHddState(int hddState) {
		this.hddState = hddState;
	}

	public void setmDSchedule(int mDSchedule) {
		this.mDSchedule = mDSchedule;
	}

	public void setAlarmSchedule(int alarmSchedule) {
		this.alarmSchedule = alarmSchedule;
	}

	public void setChannelNum(int channelNum) {
		this.channelNum = channelNum;
	}

	public void setProtocolType(int protocolType) {
		this.protocolType = protocolType;
	}

	public void setAbilities(int abilities) {
		this.abilities = abilities;
	}

}
