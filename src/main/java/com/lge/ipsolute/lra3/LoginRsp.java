/*
 * Serializable holder for the values a login response carries: device identifiers as raw byte
 * arrays, admin flag, channel count, device type, and video stream, frame-rate, audio and bitrate
 * settings. Accessors only store and return fields, with no validation. toString builds one
 * space-separated key=value line for logging.
 */
package com.lge.ipsolute.lra3;

import java.io.Serializable;

public class LoginRsp implements Serializable {

	/**
	 * Fixed serialization id; changing it stops previously serialized instances from
	 * deserializing.
	 */
	private static final long serialVersionUID = 1234567890L;

	/**
	 * Both byte arrays are stored and returned as the same reference, not copied, so a caller's
	 * later edits to them show through.
	 */
	private byte[] macAddr;
	private byte[] p2pId;
	private int isAdmin;
	private int channelNum;
	private int uiType;
	/**
	 * The only long field here; the other numeric values are ints.
	 */
	private long devType;
	private int pushType;
	private int resolutionMode;
	private int vbrFlag;
	private int videoFormat;
	private int subStreamRestrict;
	private int totalFPS;
	private int maxChFps;
	private int audioNum;
	private int bitrateMode;
	private int totalFPS960;
	private int maxTotalFPS;
	private int videoActivateSwitch;
	private int totalFrameRes;
	private int frameAutoFlag;
	/**
	 * subStreamMin and subStreamMax are stored as given, with no check that the minimum is not
	 * above the maximum.
	 */
	private int subStreamMin;
	private int subStreamMax;

	/**
	 * These two flags, like subStreamMin and subStreamMax, are not printed by toString.
	 */
	private int c32PasswordFlag;
	private int newAapterQTParamFlag;

	public byte[] getMacAddr() {
		return macAddr;
	}

	public void setMacAddr(byte[] macAddr) {
		this.macAddr = macAddr;
	}

	public byte[] getP2pId() {
		return p2pId;
	}

	public void setP2pId(byte[] p2pId) {
		this.p2pId = p2pId;
	}

	/**
	 * isAdmin is an int, not a boolean; this class attaches no meaning to its values.
	 */
	public int getIsAdmin() {
		return isAdmin;
	}

	public void setIsAdmin(int isAdmin) {
		this.isAdmin = isAdmin;
	}

	public int getChannelNum() {
		return channelNum;
	}

	public void setChannelNum(int channelNum) {
		this.channelNum = channelNum;
	}

	public int getUiType() {
		return uiType;
	}

	public void setUiType(int uiType) {
		this.uiType = uiType;
	}

	public int getPushType() {
		return pushType;
	}

	public void setPushType(int pushType) {
		this.pushType = pushType;
	}

	/**
	 * Returns the long device type; DevChnInfoData holds the same kind of long devType.
	 */
	public long getDevType() {
		return devType;
	}

	public void setDevType(long devType) {
		this.devType = devType;
	}

	public int getResolutionMode() {
		return resolutionMode;
	}

	public void setResolutionMode(int resolutionMode) {
		this.resolutionMode = resolutionMode;
	}

	public int getMaxTotalFPS() {
		return maxTotalFPS;
	}

	public void setMaxTotalFPS(int maxTotalFPS) {
		this.maxTotalFPS = maxTotalFPS;
	}

	public int getVbrFlag() {
		return vbrFlag;
	}

	public void setVbrFlag(int vbrFlag) {
		this.vbrFlag = vbrFlag;
	}

	public int getVideoFormat() {
		return videoFormat;
	}

	public void setVideoFormat(int videoFormat) {
		this.videoFormat = videoFormat;
	}

	public int getSubStreamRestrict() {
		return subStreamRestrict;
	}

	public void setSubStreamRestrict(int subStreamRestrict) {
		this.subStreamRestrict = subStreamRestrict;
	}

	public int getTotalFPS() {
		return totalFPS;
	}

	public void setTotalFPS(int totalFPS) {
		this.totalFPS = totalFPS;
	}

	public int getMaxChFps() {
		return maxChFps;
	}

	public void setMaxChFps(int maxChFps) {
		this.maxChFps = maxChFps;
	}

	public int getAudioNum() {
		return audioNum;
	}

	public void setAudioNum(int audioNum) {
		this.audioNum = audioNum;
	}

	public int getBitrateMode() {
		return bitrateMode;
	}

	public void setBitrateMode(int bitrateMode) {
		this.bitrateMode = bitrateMode;
	}

	public int getTotalFPS960() {
		return totalFPS960;
	}

	public void setTotalFPS960(int totalFPS960) {
		this.totalFPS960 = totalFPS960;
	}

	public int getVideoActivateSwitch() {
		return videoActivateSwitch;
	}

	public void setVideoActivateSwitch(int videoActivateSwitch) {
		this.videoActivateSwitch = videoActivateSwitch;
	}

	public int getTotalFrameRes() {
		return totalFrameRes;
	}

	public void setTotalFrameRes(int totalFrameRes) {
		this.totalFrameRes = totalFrameRes;
	}

	public int getFrameAutoFlag() {
		return frameAutoFlag;
	}

	public void setFrameAutoFlag(int frameAutoFlag) {
		this.frameAutoFlag = frameAutoFlag;
	}

	public int getSubStreamMin() {
		return subStreamMin;
	}

	public void setSubStreamMin(int subStreamMin) {
		this.subStreamMin = subStreamMin;
	}

	public int getSubStreamMax() {
		return subStreamMax;
	}

	public void setSubStreamMax(int subStreamMax) {
		this.subStreamMax = subStreamMax;
	}

	/**
	 * With isAdmin 1 and channelNum 16, the output contains " isAdmin=1 channelNum=16" in that
	 * order, and it ends with the frameAutoFlag pair.
	 */
	@Override
	public String toString() {

		StringBuffer sb = new StringBuffer();

		sb.append("macAddr=");
		// new String(byte[]) decodes with the platform default charset and throws
		// NullPointerException when the array is null, so both byte arrays must be set before
		// toString is called; any trailing zero bytes are kept in the text.
		sb.append(new String(macAddr));

		sb.append(" p2pId=");
		// Same decoding and null requirement as macAddr.
		sb.append(new String(p2pId));

		sb.append(" isAdmin=");
		sb.append(isAdmin);

		sb.append(" channelNum=");
		sb.append(channelNum);

		sb.append(" uiType=");
		sb.append(uiType);

		sb.append(" devType=");
		sb.append(devType);

		sb.append(" pushType=");
		sb.append(pushType);

		sb.append(" resolutionMode=");
		sb.append(resolutionMode);

		sb.append(" vbrFlag=");
		sb.append(vbrFlag);

		sb.append(" videoFormat=");
		sb.append(videoFormat);

		sb.append(" subStreamRestrict=");
		sb.append(subStreamRestrict);

		sb.append(" totalFPS=");
		sb.append(totalFPS);

		sb.append(" maxChFps=");
		sb.append(maxChFps);

		sb.append(" audioNum=");
		sb.append(audioNum);

		sb.append(" bitrateMode=");
		sb.append(bitrateMode);

		sb.append(" totalFPS960=");
		sb.append(totalFPS960);

		sb.append(" maxTotalFPS=");
		sb.append(maxTotalFPS);

		sb.append(" videoActivateSwitch=");
		sb.append(videoActivateSwitch);

		sb.append(" totalFrameRes=");
		sb.append(totalFrameRes);

		sb.append(" frameAutoFlag=");
		sb.append(frameAutoFlag);

		// No trailing separator: every pair after the first is prefixed with a space instead.
		return sb.toString();
	}

	public int getC32PasswordFlag() {
		return c32PasswordFlag;
	}

	public void setC32PasswordFlag(int c32PasswordFlag) {
		this.c32PasswordFlag = c32PasswordFlag;
	}

	public int getNewAapterQTParamFlag() {
		return newAapterQTParamFlag;
	}

	public void setNewAapterQTParamFlag(int newAapterQTParamFlag) {
		this.newAapterQTParamFlag = newAapterQTParamFlag;
	}

}
