/*
 * Defines the contract a device protocol client meets: integer result codes and a set of
 * per-device queries and controls. Each call takes a DeviceInfo describing the target. A failure
 * is reported by a later getLastError call, whose value is compared with these constants. The
 * success code is 0 and every error code is negative. PTZ control is expected to run as startPtz,
 * then controlPTZ calls, then stopPtz.
 */
package com.lge.ipsolute;

import java.util.ArrayList;

public interface OnVifClientInf {
	/**
	 * Success is 0, so a caller can check for failure by testing getLastError against ONVIF_OK.
	 */
	int ONVIF_OK                 =0;
	int ONVIF_ERROR_WRONG_IDPW   =-1; // 아이디, 비밀번호 다름
	int ONVIF_ERROR_TIMEOUT      =-2; // 네트워크 Timeout
	int ONVIF_ERROR_CONNECTION   =-3; // 연결 안됨
	int ONVIF_ERROR_ID_USE_OTHER =-4; // 이미 다른 ID로 로그인 중
	int ONVIF_ERROR_ADMIN_USED 	 =-5; // Admin 계정이 사용중
	int ONVIF_ERROR_POWER_USED 	 =-6; // Power User가 사용중
	int ONVIF_ERROR_USER_OVER 	 =-7; // 사용자초과
	int ONVIF_ERROR_ETC          =-9; // 그 외 오류
	int ONVIF_ERROR_IPFILTER	 =-10;
	
	/**
	 * Returns the code of the most recent operation that set one, not necessarily the call just
	 * made.
	 */
	public int getLastError();
	public void init();
	public String getRecordedList(DeviceInfo d, int year, int month);
	public ArrayList<String> getRecordedDay(DeviceInfo d, int year, int month);
	public int getDVRCameraCount(DeviceInfo d);
	public int getLEDSupport(DeviceInfo d);
	public int getUserLevel4Dvr();
	public int getRelayNumber(DeviceInfo d);
	public boolean[] getUserGroup4Dvr(DeviceInfo d);
	public boolean[] getUserGroup4Dvr2(DeviceInfo d);
	public String getUserLevelForIpCam(DeviceInfo d);
	public int getDVRSupportProtocol(DeviceInfo d);
	public boolean getUserGroup4DvrWithPtz(DeviceInfo d);
	
	public ArrayList<VideoItem> getVideoList(DeviceInfo d, int year, int month, int day, int code,int ch);
	public String getTimetable(DeviceInfo d, int year, int month, int day, int code,int ch);
	/**
	 * The first six time values give the start of the range and the next six give the end.
	 */
	public ArrayList<String> getRecordingTime(DeviceInfo d, int Cam_num, int RYear, int RMonth, int RDay, int RHour, 
			int RMinut, int RSecond, int ReYear, int ReMonth, int ReDay, int ReHour, int ReMinute, int ReSecond); 
		
	public ArrayList<String> monitor(DeviceInfo d);
	public boolean isEnableRelay(DeviceInfo d);
	public void setRelayInfo(DeviceInfo d, int num, boolean onoff);
	public ArrayList<String> getRelayInfo4DVR(DeviceInfo d);
	public ArrayList<String> getRelayInfo4IpCam(DeviceInfo d);
	public ArrayList<String> getCameraInfo(DeviceInfo d, int camnum);
	public ArrayList<String> getCamSpecProfile(DeviceInfo d);
	public ArrayList<String> getCamAudioConfig(DeviceInfo d, int ch);
	public ArrayList<String> getCamVideoSourceConfig(DeviceInfo d, int ch);
	
	public ArrayList<String> getDeviceInformation(DeviceInfo d);
	/**
	 * index1 selects the function and index2 the direction or a stop. ch is the channel and
	 * username the caller.
	 */
	public void controlPTZ(DeviceInfo d, int index1, int index2, int ch, String username);
	public boolean getEnableAlarmOff(DeviceInfo d);
	public void setPTZConfiguration (DeviceInfo d, int ptzversion, int ch);
	public String getAudioOutInfo(DeviceInfo d);
	public void forceClose();
	public void updateUser(DeviceInfo d, String password);
	public ArrayList<String> getCameraList(DeviceInfo d, int camCount);
	public boolean getPTZSupport(DeviceInfo device, int channel);
	public boolean startPtz(DeviceInfo d, int channel);
	public boolean stopPtz(DeviceInfo d, int channel);
}
