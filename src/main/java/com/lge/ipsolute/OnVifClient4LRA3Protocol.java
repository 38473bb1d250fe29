/*
 * Connects the app's device-client interface to an LRA 3.0 recorder through a VideoViewerManager.
 * Most queries that reach the device follow the same steps: store host, port, id and password in
 * shared fields, log in, make one call, then log out of session 1. The static errorCode holds the
 * result of the latest login and is read back through getLastError. getVideoList is built on
 * getTimetables and turns each hour's per-minute text into runs of VideoItem. For PTZ, startPtz
 * logs in, controlPTZ sends commands and stopPtz logs out, and controlPTZ keeps the last command
 * so that a stop can resend it.
 */
package com.lge.ipsolute;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lge.ipsolute.lra3.LRADeviceInfo;
import com.lge.ipsolute.lra3.VideoViewerManager;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.GregorianCalendar;

public class OnVifClient4LRA3Protocol implements OnVifClientInf {

	private final String TAG = OnVifClient4LRA3Protocol.class.getSimpleName();

	/**
	 * Credentials of the last login. getDVRCameraCount always overwrites them; the other login
	 * paths fill them only when one of the four is null, so a later call with a different
	 * DeviceInfo keeps the earlier values.
	 */
	private String m_url;
	private String m_port;
	private String m_userId;
	private String m_passWd;
	private boolean isLogin = false;

	private LRADeviceInfo mCurrDeviceInfo;
	private ProcessHandler mProcessHandler;
	
	private VideoViewerManager mVideoViewerManager;

	/* LRA 3.0 */
	private static final int PACKET_LENGTH = 4;
	private static final int COMMAND_LENGTH = 3;
	private static final int COMMAND_TIMEOUT = 30000;
	private static final int MAX_BUFFER = 1024;
	private static final int SYSINFO_SERVER_TYPE_LENGTH = 4;
	private static final int SYSINFO_VIDEO_STD_LENGTH = 2;
	private static final int SYSINFO_NUM_CAMERA_LENGTH = 2;
	private static final int SYSINFO_NUM_AUDIO_LENGTH = 2;
	private static final int SYSINFO_TIMEZONE_LENGTH = 2;

	private static final int LOGIN_USERID_LENGTH = 32;
	private static final int LOGIN_USERPW_LENGTH = 32;
	private static final int USERGROUP_CHANNELSIZE = 24;
	private static final byte[] LOGIN2_RESERVED_DATA = "000".getBytes();
	private static final int ENCODING_FLAG_LENGTH = 1;
	private static final byte ENCODING_ON = 1;
	private static final byte ENCODING_OFF = 0;
	private static final int PTZ_CAM_MASK_LENGTH = 4;
	private static final int RECODING_TIME_CAMERA_LENGTH = 4;
	private static final int RECODING_TIME_START_TIME_LENGTH = 16;
	private static final int RECODING_TIME_END_TIME_LENGTH = 16;
	private static final int VIDEOLIST_TIME_LENGTH = 16;
	private static final int SETRELAY_MASK = 4;

	private static final String[] CAMINFO_VIDEOLOSS = {"0 : No Loss","1 : Video Loss"};

	public static final int ONVIF_ERROR_WRONG_IDPW = -1;
	public static final int ONVIF_ERROR_TIMEOUT = -2;
	public static final int ONVIF_ERROR_CONNECTION = -3;
	public static final int ONVIF_ERROR_ETC = -9;

	/**
	 * Static, so every instance shares it. Each login path stores its result here, and
	 * getRecordingTime and getPTZSupport set it to ONVIF_OK.
	 */
	public static int errorCode =0;
	private static final int SOCKET_TIMEOUT = 10000;
	private int userLevel=0;

	private static final byte COMPANY_CODE_LGE = 0;

	public static final int RECORDED_DAY_CUTTING = 13;

	/**
	 * Command sent by the previous controlPTZ call, kept so that a later stop request can resend
	 * it with the stop flag set.
	 */
	private int LastPTZCmd=0;

	/**
	 * Holds the client only through a weak reference, so a queued message does not keep the client
	 * reachable.
	 */
	class ProcessHandler extends Handler {
		WeakReference<OnVifClient4LRA3Protocol> mWeakReference;

		public ProcessHandler(OnVifClient4LRA3Protocol client) {

			mWeakReference = new WeakReference<OnVifClient4LRA3Protocol>(client);
		}

		@Override
		public void handleMessage(Message msg) {
			OnVifClient4LRA3Protocol client = mWeakReference.get();

			msg.getData();
		}
	}

	/**
	 * Creates one VideoViewerManager per instance. Every login, query, PTZ command and logout in
	 * this class goes through it.
	 */
	public OnVifClient4LRA3Protocol() {
		if (mVideoViewerManager == null) {
			mVideoViewerManager  = new VideoViewerManager(mProcessHandler);
		}
	}

	@Override
	public int getLastError() {
		return errorCode;
	}

	private void closeConnection() {
		isConnected = false;
	}

	@Override
	public void forceClose() {
		closeConnection();
	}

	/**
	 * Reads at most len bytes from startIndex and stops at the first zero byte, using the platform
	 * default charset. For example, bytes A, B, 0, C with start 0 and len 4 give "AB". It returns
	 * null when buf is null or the range runs past the end.
	 */
	private String getStringFromByteArray(byte[] buf, int startIndex, int len) {
		if (buf==null || (startIndex+len>buf.length) ) return null;
		int i;
		for (i = 0; i < len; i++) {
			if (buf[startIndex+i] == 0) {
				break;
			}
		}
		return new String(buf, startIndex, i);
	}

	@Override
	public ArrayList<String> getCameraInfo(DeviceInfo d, int ch) {
		if (!d.IsDVR())
			return null;
		return null;
		
	}

	@Override
	public ArrayList<String> getCamAudioConfig(DeviceInfo d, int ch) {
		ArrayList<String> audioConfig = new ArrayList<String>();
		audioConfig.add("enableAudioIn:false");
		audioConfig.add("enableAudioOut:false");
		return audioConfig;
	}

	@Override
	public ArrayList<String> getCamVideoSourceConfig(DeviceInfo d, int ch) {
		return null;
	}

	@Override
	public void init() {
	}


	@Override
	public String getAudioOutInfo(DeviceInfo d) {
		return null;
	}
	@Override
	public int getDVRSupportProtocol(DeviceInfo d) {
		return 4096;
	}



	@Override
	public ArrayList<String> getDeviceInformation(DeviceInfo d) {

		return null;
	}

	@Override
	public boolean getEnableAlarmOff(DeviceInfo d) {
		return true;
	}


	@Override
	public int getLEDSupport(DeviceInfo d) {
		return 0;	// LED는 지원 안함
	}


	/**
	 * Always overwrites the stored credentials with those of d. On a failed login it returns 0
	 * with the reason in errorCode; on success it asks session 1 for the count and then logs out.
	 */
	@Override
	public int getDVRCameraCount(DeviceInfo d) {
		m_url = d.Host;
		m_userId = d.Id;
		m_passWd = d.Password;
		m_port = d.Http;

		String param[] = {d.Host, d.Http, d.Id, d.Password};

		errorCode = mVideoViewerManager.login(m_url, m_port, m_userId, m_passWd, "0", 0,0);
		if( errorCode!=ONVIF_OK )
		{
			return 0;
		}
		int nResult = mVideoViewerManager.getDVRCount(1);
		mVideoViewerManager.logout(1);
		return nResult;

	}


	@Override
	public ArrayList<String> getCamSpecProfile(DeviceInfo d) {
		if (d.IsDVR())
			return null;
		ArrayList<String> camSpecInfo = new ArrayList<String>();	
		camSpecInfo.add("AudioOutSupport:False");
		camSpecInfo.add("MaxRelayInput:0");
		camSpecInfo.add("NoPanTiltSupport:1");
		camSpecInfo.add("XRNPlatformSupport:0");
		return camSpecInfo;
	}

	@Override
	public void controlPTZ(DeviceInfo d, int index, int sub_index, int chInfo, String username) {
		String pSpeed = d.PTZSpeed;
		
		// PTZSpeed values 1 to 5 map to 10 to 50. A null value or any other number keeps 30, and
		// text that is not a number makes parseInt throw NumberFormatException.
		int speed = 30;
		if (pSpeed!=null)
		{
			switch (Integer.parseInt(pSpeed)) {
			case 1:
				speed = 10;
				break;
			case 2:
				speed = 20;
				break;
			case 3:
				speed = 30;
				break;
			case 4:
				speed = 40;
				break;
			case 5:
				speed = 50;
				break;
			}
		}
		int nCmd = 4;
		int bStopPtz=0;
		// Pan/tilt sub_index values 1, 2, 3 and 4 send commands 3, 4, 1 and 2. For each of the
		// three index groups, any other sub_index is a stop request.
		switch (index) {
		case 0:	// pan / tilt
			if (sub_index == 1)  {
				nCmd = 3;
			} else if( sub_index == 2) {
				nCmd = 4;
			} else if( sub_index == 3) {
				nCmd = 1;
			} else if( sub_index == 4) {
				nCmd = 2;
			} else {
				nCmd = 0;
				bStopPtz=1;
			}

			break;
		case 1:	// focus
			if( sub_index == 1 ) {
				nCmd = 11;
			} else if( sub_index == 2 ) {
				nCmd = 12;
			} else {
				nCmd = 0;
				bStopPtz=1;
			}

			break;
		case 2:	// zoom
			if( sub_index == 1 ) {
				nCmd = 13;
			} else if(sub_index == 2) {
				nCmd = 14;
			} else {
				nCmd = 0;
				bStopPtz=1;
			}
			break;

		// An unknown index leaves both nCmd and bStopPtz at 0, so nothing is sent and LastPTZCmd
		// is unchanged.
		default:
			nCmd = 0;
			break;

		}

		if( nCmd!=0 || bStopPtz!=0 )
		{
			// a stop request repeats the last command with the stop flag set
			if( bStopPtz==1 && nCmd==0 ) nCmd = LastPTZCmd;
			mVideoViewerManager.ControlPTZ(chInfo,nCmd,speed,bStopPtz);
			// A stop stores the command it resent. For example, pan sub 1 sends 3, then sub 0
			// sends 3 with stop 1, and a second stop sends 3 again.
			LastPTZCmd = nCmd;
		}

	}



	private boolean isConnected = false;

	/**
	 * Ends the session opened by startPtz by logging out of session 1; ch plays no part.
	 */
	private void stopPtz(int ch) {

		mVideoViewerManager.logout(1);
	}

	@Override
	public ArrayList<String> monitor(DeviceInfo d) {
		return new ArrayList<String>();
	}


	@Override
	public boolean getUserGroup4DvrWithPtz(DeviceInfo d) {
		return true;
	}

	private boolean startPtz(int ch) {		
		return false;
	}
	

	/**
	 * Marks the first camCnt channels as enabled. A failed login yields 0, so every entry is
	 * false. Channels above USERGROUP_CHANNELSIZE (24) are left out.
	 */
	@Override
	public boolean[] getUserGroup4Dvr(DeviceInfo d) {
		boolean[] userGroup = new boolean[USERGROUP_CHANNELSIZE]; // 일단 24개 Channel 지원.
		int camCnt = getDVRCameraCount(d);

		for (int i=0; i<camCnt && i<USERGROUP_CHANNELSIZE; i++ ) { 
			userGroup[i] = true;
		}

		return userGroup;
	}

	private boolean[] getUserGroup4Dvr2S500(DeviceInfo d) {
		return getUserGroup4DvrS500(d);
	}

	private boolean[] getUserGroup4Dvr2Le41xx(DeviceInfo d) {
		return null;
	}

	private boolean[] getUserGroup4DvrLe41xx(DeviceInfo d) {
		return null;
	}

	private boolean[] getUserGroup4DvrS500(DeviceInfo d) {
		return null;
	}

	private ByteBuffer send(String cmd, String[] headers, String[] values,
			byte CompanyCode, byte[] InputMessage) {

		return null;
	}

	@Override
	public boolean isEnableRelay(DeviceInfo d) {
		return false;
	}

	@Override
	public int getRelayNumber(DeviceInfo d) {
		return 0;
	}	

	@Override
	public void updateUser(DeviceInfo d, String password) {
	}

	@Override
	public void setPTZConfiguration(DeviceInfo d, int index, int ch) {
	}

	@Override
	public ArrayList<String> getRecordedDay(DeviceInfo d, int year, int month) {
		return null;
	}

	/**
	 * Returns null when login fails, with the code in errorCode. Otherwise it returns the
	 * RecordedDay text for the month and logs out afterward.
	 */
	@Override
	public String getRecordedList(DeviceInfo d, int year, int month ) {
		if (m_url == null || m_port == null || m_userId == null || m_passWd == null) {
			m_url = d.Host;
			m_port = d.Http;
			m_userId = d.Id;
			m_passWd = d.Password;
		}

		errorCode = mVideoViewerManager.login(m_url, m_port, m_userId, m_passWd, "", 0,0);
		if( errorCode!=ONVIF_OK )
		{
			return null;
		}
		String nResult = mVideoViewerManager.RecordedDay(year, month);
		mVideoViewerManager.logout(1);
		return nResult;
	}

	/**
	 * Does not contact the device; it only formats the given range. Month is taken as 0-based, so
	 * fromMonth 0 prints as 01. Hour, minute and second are unpadded, so 9, 3 and 0 print as
	 * 9:3:0.
	 */
	@Override
	public ArrayList<String> getRecordingTime(DeviceInfo d, int ch, int fromYear, int fromMonth, int fromDay,
			int fromhour, int fromMinute, int fromsec, int toYear, int toMonth, int toDay, int tohour,
			int tomMinute, int tosec) {
		ArrayList<String> result = new ArrayList<String>();
		result.add(String.format("Start Time:%04d/%02d/%02d %d:%d:%d",fromYear,fromMonth +1,fromDay,fromhour,fromMinute,fromsec));
		result.add(String.format("End Time:%04d/%02d/%02d %d:%d:%d",toYear,toMonth +1,toDay,tohour,tomMinute,tosec));
			errorCode  = ONVIF_OK;		
		return result;
	}

	/**
	 * Answers from the DeviceInfo alone and clears errorCode, so a failure left by an earlier
	 * login no longer shows in getLastError.
	 */
	@Override
	public boolean getPTZSupport(DeviceInfo d, int ch) {
		errorCode = ONVIF_OK;
		return d.IsDVR();
	}

	@Override
	public ArrayList<String> getRelayInfo4DVR(DeviceInfo d) {
		return null;
	}	

	@Override
	public void setRelayInfo(DeviceInfo d, int index, boolean onoff) {
	}
	@Override
	public ArrayList<String> getRelayInfo4IpCam(DeviceInfo d) {
		return null;
	}

	private boolean checkResult(String str, String[] headers, String[] values, byte[] buf,
			int bufOffset, int bufLen) {
		boolean bError_Result = false;
		return bError_Result;
	}

	@Override
	public int getUserLevel4Dvr() {
		return userLevel;
	}

	/**
	 * Returns "USER_ADMIN" when login succeeds and null when it fails. It logs out on both paths.
	 */
	@Override
	public String getUserLevelForIpCam(DeviceInfo d) {
		if (m_url == null || m_port == null || m_userId == null || m_passWd == null) {
			m_url = d.Host;
			m_port = d.Http;
			m_userId = d.Id;
			m_passWd = d.Password;
		}
		errorCode = mVideoViewerManager.login(m_url, m_port, m_userId, m_passWd, "", 0,0);
		if( errorCode!=ONVIF_OK )
		{
			mVideoViewerManager.logout(1);
			return null;
		}
		mVideoViewerManager.logout(1);
		return "USER_ADMIN";
	}

	/**
	 * Marks all 24 channels without contacting the device, unlike getUserGroup4Dvr, which limits
	 * the list to the camera count.
	 */
	@Override
	public boolean[] getUserGroup4Dvr2(DeviceInfo d) {
		boolean[] userGroup = new boolean[USERGROUP_CHANNELSIZE]; // 일단 24개 Channel 지원.
		for (int i=0;i<USERGROUP_CHANNELSIZE;i++){
			userGroup[i] = true;
		}
		return userGroup;
	}



	/**
	 * Logs in; stopPtz logs out again. It returns true even when login fails, so the outcome is only
	 * visible through getLastError.
	 */
	@Override
	public boolean startPtz(DeviceInfo d, int ch) {
		if (m_url == null || m_port == null || m_userId == null || m_passWd == null) {
			m_url = d.Host;
			m_port = d.Http;
			m_userId = d.Id;
			m_passWd = d.Password;
		}
		errorCode = mVideoViewerManager.login(m_url, m_port, m_userId, m_passWd, "0", 0,0);
		return true;
	}

	private boolean[] getEnabledChannelInfo(DeviceInfo d, int nChannel, int nLen)
	{
		return null;
	}

	/**
	 * Month is 1-based here, so month - 1 goes to GregorianCalendar; this differs from
	 * getRecordingTime, which treats month as 0-based. Each item gets the given channel number,
	 * and the list is empty when login fails or no hour has data.
	 */
	@Override
	public ArrayList<VideoItem> getVideoList(DeviceInfo d, int year, int month, int day, int code,
			int ch) {	
		String[] timetable = getTimetables(d, year, month, day, code, ch);
		ArrayList<VideoItem> videoList = new ArrayList<VideoItem>();						
		VideoItem currEventItem = null;
		String localTime = null;
		int type = 0;
		int lastType = 0;
		int startHour = 0;
		int lastHour = -1;

		for (int hour = 0; hour < 24; hour++) {
			// Only full entries from getTimetables pass: 7 characters of hour prefix plus 60
			// minute characters make 67. Failed-login entries (one character) and hours without
			// data (7 characters) are skipped.
			if (timetable[hour] == null || timetable[hour].length() != 67 || timetable[hour].startsWith("[24H]")) continue;
			String[] fields = timetable[hour].split(" ");
			localTime = fields[0];
			String data = fields[1].trim();
			// From a prefix such as "[05H]:", characters 1 to 2 give 5.
			startHour = Integer.parseInt(localTime.substring(1, 3));
			// an hour without data ends the run, so the next hour starts a new item
			if (startHour != lastHour + 1) lastType = -1;
			lastHour = startHour;
			// one character per minute; the character gives the recording type of that minute
			for( int k=0;k<data.length();k++) {

				char c = data.charAt(k);
				if (c == '2') {
					type = 2;
				} else if (c == '4') {
					type = 4;
				} else if (c == '8') {
					type = 8;
				} else if (c == '6') {
					type = 6;
				} else if (c == 'a' || c == 'A') {
					type = 10;
				} else if (c == 'c' || c == 'C') {
					type = 12;
				} else if (c == 'e' || c == 'E') {
					type = 14;
				} else {
					type = 0;
				}

				// A new item starts whenever the type changes, including a change to type 0. For
				// example, hour-5 data "0022" yields a type-0 item at 05:00 and a type-2 item at
				// 05:02. lastType is not reset between consecutive hours, so a run crossing an hour
				// boundary stays one item.
				if (lastType != type) {
					if (currEventItem != null) {
						videoList.add(currEventItem);
					}

					currEventItem = new VideoItem();
					currEventItem.setVideoType(type);
					currEventItem.setStartTime(new GregorianCalendar(
							year, month - 1, day, startHour, k));
					currEventItem.setCamNum(ch);
					currEventItem.setPlayMinute(1);
				} else {
					// This branch is reached only when the first usable hour is hour 0 and its
					// first minute is type 0, because lastType starts at 0 and no item exists yet.
					if( currEventItem== null )
					{
						currEventItem = new VideoItem();
						currEventItem.setVideoType(type);
						currEventItem.setStartTime(new GregorianCalendar(
								year, month - 1, day, startHour, k));
						currEventItem.setCamNum(ch);
					}
					currEventItem.setPlayMinute(currEventItem.getPlayMinute()+1);

				}

				lastType = type;

			} 
		}
		// The run still open after the last minute has not been added inside the loop.
		if (currEventItem != null) {
			videoList.add(currEventItem);
		}
		return videoList;
	}

	/**
	 * Returns null when login fails. Otherwise it returns one string that starts with the channel
	 * header, followed by "[HHH]: " and the first 60 characters for each hour whose reply has at
	 * least 60 characters; shorter replies are left out completely.
	 */
	@Override
	public String getTimetable(DeviceInfo d, int year, int month, int day, int code, int ch)
	{
		String param[] = {d.Host, d.Http, d.Id, d.Password};
		if (m_url == null || m_port == null || m_userId == null || m_passWd == null) {
			m_url = d.Host;
			m_port = d.Http;
			m_userId = d.Id;
			m_passWd = d.Password;
		}
		
		errorCode = mVideoViewerManager.login(m_url, m_port, m_userId, m_passWd, "", 0,0);
		if( errorCode!=ONVIF_OK )
		{
			return null;
		}
		
		String timetable=String.format("LRA3[Ch%02d] TimeTable:",ch);
				
		String sTemp;
		for(int pos=0; pos<24; pos++) {
			
			String recv = mVideoViewerManager.Timetable(ch,year,month,day,pos);
			if( recv.length()>=60 ) {
				Log.i("OnVifClient4LRAProtocol***", "recv="+pos + ", msg="+recv);
				sTemp = String.format("[%02dH]: ", pos);
				timetable+=sTemp;
				sTemp = recv.substring(0, 60);
				timetable += sTemp;
				Log.i("getTimetable", "pos="+pos+", msg="+timetable+"\n");
			}
		}
		mVideoViewerManager.logout(1);		
		return timetable;
	}

	/**
	 * Always returns 24 entries. After a failed login every entry is "\0". Otherwise each entry
	 * starts with the 7-character "[HHH]: " prefix and receives 60 reply characters only when the
	 * reply has at least 60, giving the 67 characters that getVideoList requires.
	 */
	public String[] getTimetables(DeviceInfo d, int year, int month, int day, int code, int ch)
	{
		String param[] = {d.Host, d.Http, d.Id, d.Password};
		
		String[] TimeTable = new String[24];		
		String sTemp;
		for( int pos=0; pos<24; pos++ ) TimeTable[pos]="\0";
		if (m_url == null || m_port == null || m_userId == null || m_passWd == null) {
			m_url = d.Host;
			m_port = d.Http;
			m_userId = d.Id;
			m_passWd = d.Password;
		}
		errorCode = mVideoViewerManager.login(m_url, m_port, m_userId, m_passWd, "", 0,0);
		if( errorCode!=ONVIF_OK )
		{
			return TimeTable;
		}
		for( int pos=0; pos<24; pos++ )
		{
			sTemp = String.format("[%02dH]: ", pos);
			TimeTable[pos]=sTemp;

			String recv = mVideoViewerManager.Timetable(ch,year,month,day,pos);
			if( recv.length()>=60 ) {
				sTemp = recv.substring(0, 60);
				TimeTable[pos] += sTemp;
				Log.i("getTimetable", "pos=["+pos+"] "+TimeTable[pos]+"\n");
			}

		}
		mVideoViewerManager.logout(1);		
		return TimeTable;
	}



	private int getCameraSize(DeviceInfo d) {
		return 0;
	}	

	/**
	 * Names are 1-based, "Camera 1" to "Camera camCount". A count of zero or less gives an empty
	 * list.
	 */
	@Override
	public ArrayList<String> getCameraList(DeviceInfo d, int camCount) {
		ArrayList<String> cameraList = new ArrayList<String>();

		for (int i = 0; i < camCount; i++) {
			cameraList.add(String.format("Camera %d", i + 1));
		}
		
		return cameraList;
	}

	/**
	 * Logs out through the private overload and returns false in every case.
	 */
	@Override
	public boolean stopPtz(DeviceInfo d, int ch) {
		stopPtz(ch);
		return false;
	}
	
}
