/*
 * Sends HTTP GET queries to a DVR or an IP camera and turns their line-by-line text replies into
 * counts, flags, name lists and recording segments. Most public queries first write the target
 * address, user id and password into shared fields, then call getResponseFromUrl, which runs one
 * GetResponseThread4HttpProtocol task and waits for its reply lines. Whether the device is a DVR
 * picks the request form: DVR commands go under /control/httpapi, most camera commands under
 * /httpapi. The status of the last request is kept in m_ErrorCode, which the task and a
 * main-thread Handler both set and getLastError reads. Several methods chain further requests, so
 * that status describes the last request sent.
 */
package com.lge.ipsolute;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

public class OnVifClient4HttpProtocol implements OnVifClientInf {

	/**
	 * Zero means success; the negative values are the failure codes stored in m_ErrorCode.
	 */
	public static final int ONVIF_OK 					=  0;		
	public static final int ONVIF_ERROR_CONNECTION 		= -3;
	public static final int ONVIF_ERROR_TIMEOUT 		= -2;
	public static final int ONVIF_ERROR_WRONG_IDPW 		= -1;
	public static final int ONVIF_ERROR_ETC 			= -9;

	/**
	 * Status of the most recent request, read by getLastError; it is public and written both by
	 * the request path and by the handler below, so the last writer wins.
	 */
	public int m_ErrorCode;

	/**
	 * Target address and credentials of the next request; each query overwrites all three before
	 * calling getResponseFromUrl, which reads them as they stand at that moment.
	 */
	private String m_url;
	private String m_userId;
	private String m_passWd;

	/**
	 * Line prefixes looked for in device replies; values are read by cutting each prefix off by
	 * its length, so a prefix and its cut length must change together.
	 */
	private final String DVR_CAMERA_COUNT = "Camera:"; 
	private final String DVR_SUPPORT_PROTOCOL = "SupportProtocol:0x"; 
	private final String RELAYNUM_IPCAMERA = "MaxRelayInput:"; 
	private final String RELAYNUM_DVR = "RelayNum:"; 
	private final String RELAYINFO_TRUE = "true"; 
	private final String RELAYINFO_FALSE = "false"; 
	private final String RELAYINFO_DVR = "RelayInfo:0x"; 
	private final String RELAYINFO_PREFIX = "Relay "; 
	private final String USERGROUP_PREFIX = "EnableCh:"; 
	private final String USERGROUP_ALARMPREFIX = "EnableAlarmoff:"; 
	private final String USERGROUP_SEARCHPREFIX = "EnableSearch:"; 
	/**
	 * Count of leading characters dropped from the last GetRecordedDay line by getRecordedList; a
	 * shorter line gives null.
	 */
	public static final int RECORDED_DAY_CUTTING = 13;
	private final String USERGROUP_ENABLE_PTZ = "EnablePTZ:"; 
	private final String PTZ_SUPPORT = "USAGE:"; 
	private final String CAMERAINFO_PTZ = "PTZ:"; 

	/**
	 * Size of every channel flag array built from the user-group reply; with 64 cameras, string
	 * position j maps to channel 63 - j.
	 */
	private final int USERGROUP_CHANNELSIZE = 64; 
	/**
	 * Runs on the main thread. A non-empty message text is parsed as the numeric error code and
	 * stored; a null or empty text resets the code to ONVIF_OK, and text that is not a number
	 * makes parseInt throw inside handleMessage.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			String response = (String)msg.obj;
			m_ErrorCode = ONVIF_OK;
			if(response != null && response.length() > 0) {
				m_ErrorCode = Integer.parseInt(response);
			}
		}

	};
	private ArrayList<String> RecordedDay_list = null;
	public ArrayList<String> getRecordedDay_list() {
		return RecordedDay_list;
	}
	public void setRecordedDay_list(ArrayList<String> recordedDay_list) {
		RecordedDay_list = recordedDay_list;
	}
	private HttpURLConnection conn = null;
	/**
	 * Callers must set m_url, m_userId and m_passWd just before calling, because the request reads
	 * whatever those shared fields hold at that moment. The error code is reset to ONVIF_OK first,
	 * and the caller waits on get() for the result and takes the finished task's code. Any
	 * exception keeps the empty list in place of the result.
	 */
	private synchronized ArrayList<String> getResponseFromUrl() {
		ArrayList<String> res = new ArrayList<String>();
		m_ErrorCode = ONVIF_OK;
		try {
			GetResponseThread4HttpProtocol getRe = new GetResponseThread4HttpProtocol();
			getRe.setHandler(handler);
			// Once get() returns, the task's own m_nErrorCode replaces whatever the handler had
			// stored by then; because the method is synchronized on this client, a second caller
			// waits here until the current request finishes.
			res = getRe.execute(m_url, m_userId,m_passWd).get();
			m_ErrorCode = getRe.m_nErrorCode;
		} catch (Exception e) {
			// keep the empty result on failure
		}
		return res;
	}

	@Override
	public int getLastError() {
		return m_ErrorCode;
	}

	@Override
	public void init() {
	}
	
	//===============================
	
	@Override
	public String getAudioOutInfo(DeviceInfo deviceInfo) {
		// Each reply line is followed by a newline, so the lines "a" and "b" give "a\nb\n" and an
		// empty reply gives an empty string.
		ArrayList<String> response = getAudioOutinfo(deviceInfo);
		String response_String = "";
	    for(int i=0; i < response.size(); i++)
	    {
	    	response_String +=  response.get(i) + '\n';
	    }
	    return response_String;
	}
	
	/**
	 * Used for both device kinds; this request path has no /control prefix even for a DVR.
	 */
	public ArrayList<String> getAudioOutinfo(DeviceInfo deviceInfo) {
		m_url = String.format("http://%s:%s/httpapi?GetAudioOutStatus", deviceInfo.Host, deviceInfo.Http);
		m_userId = deviceInfo.Id;
		m_passWd = deviceInfo.Password;
		
		return getResponseFromUrl();
	}
	
	
	@Override
	public ArrayList<String> getCameraInfo(DeviceInfo deviceInfo, int camIndex) {
		// A DVR is asked per camera index; an IP camera ignores camIndex and always queries
		// channel 0, with master=0 when Profile equals "Master" and 1 for any other profile.
		if (deviceInfo.IsDVR()) {
			
			m_url = String.format("http://%s:%s/control/httpapi?GetCameraInfo&Cam=%d", deviceInfo.Host, deviceInfo.Http, camIndex);
		} else {
			int master_flag = (deviceInfo.Profile.equals("Master")) ? 0 : 1; 
			m_url = String.format("http://%s:%s/httpapi?GetVideoEncoderConfig&channel=0&master=%d",
					deviceInfo.Host, deviceInfo.Http, master_flag);
		}
		m_userId = deviceInfo.Id;
		m_passWd = deviceInfo.Password;
		return getResponseFromUrl();
	}

	@Override
	public ArrayList<String> getCamVideoSourceConfig(DeviceInfo deviceInfo, int camIndex) {
		// Not Support in DVR..
		if (deviceInfo.IsDVR()) {
			// Callers get null here, not an empty list, so they must check before iterating; no
			// request is sent and m_ErrorCode keeps its previous value.
			return null;
		}

		m_url = String.format("http://%s:%s/httpapi?GetVideoSourceConfig&channel=%d", deviceInfo.Host, deviceInfo.Http, camIndex);
		m_userId = deviceInfo.Id;
		m_passWd = deviceInfo.Password;
		return getResponseFromUrl();
	}

	@Override
	public ArrayList<String> getCamAudioConfig(DeviceInfo deviceInfo, int camIndex) {
		// For a DVR this is the same camera-info command that getCameraInfo sends, with the camera
		// passed as channel instead of Cam.
		if (deviceInfo.IsDVR()) {
			m_url = String.format("http://%s:%s/control/httpapi?GetCameraInfo&channel=%d",deviceInfo.Host, deviceInfo.Http, camIndex);
		} else {
			m_url = String.format("http://%s:%s/httpapi?GetAudioConfig&channel=%d",deviceInfo.Host, deviceInfo.Http, camIndex);
		}
		m_userId = deviceInfo.Id;
		m_passWd = deviceInfo.Password;

		ArrayList<String> res;
		res = getResponseFromUrl();
		Log.d(getClass().getName(), "res=" +res.toString());
		return res;

	}

	@Override
	public int getDVRCameraCount(DeviceInfo deviceInfo) {

		boolean isDVR = deviceInfo.IsDVR();
		m_userId = deviceInfo.Id;
		m_passWd = deviceInfo.Password;
		int cameraCount = 0;

		// Only a DVR is queried; for an IP camera no request is made, the count stays 0 and
		// m_ErrorCode keeps its previous value.
		if (isDVR) {
			m_url = String.format("http://%s:%s/control/httpapi?GetSystemInfo", deviceInfo.Host,
					deviceInfo.Http);

			ArrayList<String> response = getResponseFromUrl();
			for (int i = 0; i < response.size(); i++) {
				String aresponse = response.get(i);
				int n = aresponse.indexOf(DVR_CAMERA_COUNT); 
				if (isDVR) {
					n = aresponse.indexOf(DVR_CAMERA_COUNT);
				}
				// A match must start the line. Example: "Camera: 16" loses its 7-character prefix,
				// " 16" is trimmed and 16 is returned; a value that does not parse returns 0 after
				// the stack trace.
				if (n == 0) {

					try 
					{
						cameraCount = Integer.parseInt(aresponse.substring(DVR_CAMERA_COUNT.length()).trim()); 
						return cameraCount;
					
					} catch (Exception e) 
					{
						e.printStackTrace();
						return cameraCount;
					}

				}	    				
			}
		}
		return cameraCount;
	}
	
	@Override
	public int getDVRSupportProtocol(DeviceInfo deviceInfo) {

		boolean isDVR = deviceInfo.IsDVR();
		m_userId = deviceInfo.Id;
		m_passWd = deviceInfo.Password;
		
		int nSupportProtocol = 0;
		if (isDVR) {
			m_url = String.format("http://%s:%s/control/httpapi?GetSystemInfo", deviceInfo.Host,
					deviceInfo.Http);

			ArrayList<String> response = getResponseFromUrl();
			for (int i = 0; i < response.size(); i++) {
				String aresponse = response.get(i);
				int n = aresponse.indexOf(DVR_SUPPORT_PROTOCOL); 
				if (isDVR) {
					n = aresponse.indexOf(DVR_SUPPORT_PROTOCOL);
				}
				// Only the first line starting with the prefix counts: "SupportProtocol:0x1F"
				// gives 31. No such line, an IP camera or a parse failure gives 0.
				if (n == 0) {

					try 
					{
					    // Hexa decimal Parsing
						nSupportProtocol = Integer.parseInt(aresponse.substring(DVR_SUPPORT_PROTOCOL.length()).trim(), 16);
						return nSupportProtocol;
	    			
					} catch (Exception e) 
					{
						e.printStackTrace();
		    			return nSupportProtocol;

					}

				}	    				
			}
		}
		return nSupportProtocol;
	}


	@Override
	public ArrayList<String> getCamSpecProfile(DeviceInfo deviceInfo) {
		// Not Support in DVR..
		if (deviceInfo.IsDVR()) {
			return null;
		}

		m_url = String.format("http://%s:%s/httpapi?GetSpecProfile", deviceInfo.Host,
				deviceInfo.Http);
		m_userId = deviceInfo.Id;
		m_passWd = deviceInfo.Password;
		return getResponseFromUrl();
	}

	@Override
	public ArrayList<String> getDeviceInformation(DeviceInfo deviceInfo) {
		// Not Support in DVR..
		if (deviceInfo.IsDVR()) {
			return null;
		}

		m_url = String.format("http://%s:%s/httpapi?GetDeviceInformation", deviceInfo.Host,
				deviceInfo.Http);
		m_userId = deviceInfo.Id;
		m_passWd = deviceInfo.Password;
		return getResponseFromUrl();
	}

	@Override
	public int getRelayNumber(DeviceInfo deviceInfo) {
		boolean isDVR = deviceInfo.IsDVR();
		m_userId = deviceInfo.Id;
		m_passWd = deviceInfo.Password;

		if (isDVR) {
			m_url = String.format("http://%s:%s/control/httpapi?GetSystemInfo", deviceInfo.Host,
					deviceInfo.Http);
		} else {
			m_url = String.format("http://%s:%s/httpapi?GetSpecProfile", deviceInfo.Host,
					deviceInfo.Http);
		}

		// The cut length follows the same device choice as the prefix searched below: "RelayNum:"
		// is 9 characters, "MaxRelayInput:" 14.
		int cutlength = 0;
		if (isDVR) {
			cutlength  = RELAYNUM_DVR.length();
		} else {
			cutlength  = RELAYNUM_IPCAMERA.length();
		}

		ArrayList<String> res;
		res = getResponseFromUrl();
		for (int i = 0; i < res.size(); i++) {
			String aRes  = res.get(i);
			int n = aRes.indexOf(RELAYNUM_IPCAMERA); 
			if (isDVR) {
				n = aRes.indexOf(RELAYNUM_DVR);
			}
			// Only the first line starting with the prefix counts. "RelayNum: 4" yields 4; an
			// unparseable value yields 0, as does a reply with no such line.
			if (n == 0) {

				int rn = 0;
				try {
					rn = Integer.parseInt(aRes.substring(cutlength).trim());

				} catch (Exception e) {

					e.printStackTrace();

				}
				return rn;
			}
		}

		return 0;
	}

	@Override
	public ArrayList<String> getRelayInfo4IpCam(DeviceInfo deviceInfo) {
		ArrayList<String> relayInfo4IpCam = new ArrayList<String>();
		m_url = String.format("http://%s:%s/httpapi?GetRelayList", deviceInfo.Host,
				deviceInfo.Http);
		m_userId = deviceInfo.Id;
		m_passWd = deviceInfo.Password;
		ArrayList<String> response = getResponseFromUrl();
		// The reply lines are joined with no separator and the result is split on colons; each
		// token that, once trimmed, equals true or false ignoring case becomes "Relay N:value",
		// with N counting from 1 in the order found. Tokens are compared whole, so one that holds
		// other text beside the word is skipped.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < response.size(); i++) {
			sb.append(response.get(i));
		}
		//Create a new StringTokenizer with a delimiter         
		StringTokenizer st = new StringTokenizer(sb.toString(),":");
		int count = 1;
		while (st.hasMoreElements()) {
			String element = st.nextElement().toString().trim();
			if (element.equalsIgnoreCase(RELAYINFO_TRUE) || element.equalsIgnoreCase(RELAYINFO_FALSE) ) {
				relayInfo4IpCam.add(	RELAYINFO_PREFIX + count + ":" + element);
				count++;
			}
		}
		return relayInfo4IpCam;
	}

	@Override
	public ArrayList<String> getRelayInfo4DVR(DeviceInfo deviceInfo) {
		ArrayList<String> relayInfo4DVR =  new ArrayList<String>();
		m_url = String.format("http://%s:%s/control/httpapi?GetRelayInfo", deviceInfo.Host,
				deviceInfo.Http);
		m_userId = deviceInfo.Id;
		m_passWd = deviceInfo.Password;
		ArrayList<String> response = getResponseFromUrl();
		// On any error code other than ONVIF_OK the list comes back empty.
		if (m_ErrorCode == ONVIF_OK)
		{
			// The list's text form, such as "[Line1, RelayInfo:0x0005]", is searched, so the
			// prefix may sit in any reply line.
			String RelayInfo = response.toString().trim();		
			int n = RelayInfo.indexOf(RELAYINFO_DVR);

			// Four hex digits after the prefix, one bit per relay
			if (n >= 0) {
				// cnt marks the end of the four hex digits, and the strict comparison needs at
				// least one character after them, which the closing bracket of the list text
				// supplies. Example: "0x0005" gives 5, so relays 1 to 4 read true, false, true,
				// false. Bits above the lowest four are ignored, and digits that are not hex make
				// parseInt throw out of this method.
				int cnt = n + RELAYINFO_DVR.length() + 4;		
				if (cnt < RelayInfo.length()) {
					String strval =RelayInfo.substring(n + RELAYINFO_DVR.length(), cnt);		 
					int currentBit = Integer.parseInt(strval,16);
					// Show AlarmOn Information
					if ((currentBit & 0x0001) == 0x0001) {
						relayInfo4DVR.add(RELAYINFO_TRUE);
					} else {
						relayInfo4DVR.add(RELAYINFO_FALSE);
					}
					if ((currentBit & 0x0002) == 0x0002) {
						relayInfo4DVR.add(RELAYINFO_TRUE);
					} else {
						relayInfo4DVR.add(RELAYINFO_FALSE);
					}
					if ((currentBit & 0x0004) == 0x0004) {
						relayInfo4DVR.add(RELAYINFO_TRUE);
					} else {
						relayInfo4DVR.add(RELAYINFO_FALSE);
					}
					if ((currentBit & 0x0008) == 0x0008) {
						relayInfo4DVR.add(RELAYINFO_TRUE);
					} else {
						relayInfo4DVR.add(RELAYINFO_FALSE);
					}

				}

			}
		}
		return relayInfo4DVR;	
	}


	@Override
	public void setRelayInfo(DeviceInfo deviceInfo, int index, boolean onoff) {
		if (deviceInfo.IsDVR()) {
			// The DVR takes Ch with TRUE/FALSE in capitals, the IP camera relayChannel with
			// lowercase true/false; the reply is discarded, so success is known only through
			// getLastError.
			m_url = String.format("http://%s:%s/control/httpapi?SetRelayInfo&Ch=%d&Status=%s",
					deviceInfo.Host, deviceInfo.Http, index, (onoff == true) ? "TRUE" : "FALSE");
		} else {
			m_url = String.format("http://%s:%s/httpapi?RunRelay&relayChannel=%d&enableRun=%s",
					deviceInfo.Host, deviceInfo.Http, index, onoff ? "true" : "false");
		}
		m_userId = deviceInfo.Id;
		m_passWd = deviceInfo.Password;
		getResponseFromUrl();

	}

	@Override
	public void controlPTZ(DeviceInfo deviceInfo, int ctrl, int cmd, int cam, String speed) {
		// tcmd is overwritten on every DVR path; the IP camera path builds m_url directly and uses
		// neither tcmd nor speed.
		String tcmd = "stop";
		// ctrl: 0 = move, 1 = zoom, 2 = focus, other = speed
		if (deviceInfo.IsDVR()) {

			switch (ctrl) {
			case 0:
				// Direction codes are 1 left, 2 right, 3 up and 4 down; any other cmd, including
				// 0, stops.
				switch (cmd) {
				case 1:
					tcmd = "CMD_PTZ_LEFT";
					break;
				case 2:
					tcmd = "CMD_PTZ_RIGHT";
					break;
				case 3:
					tcmd = "CMD_PTZ_UP";
					break;
				case 4:
					tcmd = "CMD_PTZ_DOWN";
					break;
				default:
					tcmd = "CMD_PTZ_STOP";
					break;
				}
				break;
			case 1:
				switch (cmd) {
				case 1:
					tcmd = "CMD_PTZ_ZOOMIN";
					break;
				case 2:
					tcmd = "CMD_PTZ_ZOOMOUT";
					break;
				default:
					tcmd = "CMD_PTZ_STOP";
					break;
				}
				break;
			case 2:
				// Focus codes are reversed against the camera names below: cmd 1 sends FOCUSOUT
				// and cmd 2 FOCUSIN.
				switch (cmd) {
				case 1:
					tcmd = "CMD_PTZ_FOCUSOUT";
					break;
				case 2:
					tcmd = "CMD_PTZ_FOCUSIN";
					break;
				default:
					tcmd = "CMD_PTZ_STOP";
					break;
				}
				break;
			default:
				// Any ctrl outside 0 to 2 sends a speed command carrying the caller's speed text
				// as given.
				tcmd = "CMD_PTZ_SPEED&Speed=" + speed;
				break;
			}

			m_url = String.format("http://%s:%s/control/httpapi?PTZCtrl&Cam=%d&PTZCmd=%s",
					deviceInfo.Host, deviceInfo.Http, cam, tcmd);

		} else {
			switch (ctrl) {
			case 0:
				// With bXRNSupport set the move command is sent without the movespeed:30 part;
				// both forms map cmd 1 to 4 to left, right, up and down and any other cmd to stop.
				if (deviceInfo.bXRNSupport) {
					m_url = String.format("http://%s:%s/httpapi?ControlPTZ&channel=0&Parameter_T=move:%s",
							deviceInfo.Host, deviceInfo.Http,
							(cmd == 1) ? "left" :
								(cmd == 2) ? "right" :
									(cmd == 3) ? "up" :  
										(cmd == 4) ? "down" : "stop");

				} else {
					m_url = String.format("http://%s:%s/httpapi?ControlPTZ&channel=0&Parameter_T=movespeed:30/move:%s",
							deviceInfo.Host, deviceInfo.Http,
							(cmd == 1) ? "left" :
								(cmd == 2) ? "right" :
									(cmd == 3) ? "up" :  
										(cmd == 4) ? "down" : "stop");
				}
				Log.d(getClass().getName(), "PTZ_Command=" + m_url);
				break;
			case 1:
				m_url = String.format("http://%s:%s/httpapi?ControlPTZ&channel=0&Parameter_T=zoomspeed:40/zoom:%s",
						deviceInfo.Host, deviceInfo.Http,
						(cmd == 1) ? "in" :
							(cmd == 2) ? "out" : "stop"); 

				break;
			// For the IP camera every ctrl other than 0 and 1 is treated as focus, with cmd 1 far
			// and 2 near; zoom and focus run at fixed speeds of 40 and 30.
			default:
				m_url = String.format("http://%s:%s/httpapi?ControlPTZ&channel=0&Parameter_T=focusspeed:30/focus:%s",
						deviceInfo.Host, deviceInfo.Http,
						(cmd == 1) ? "far" :
							(cmd == 2) ? "near" : "stop"); 
				break;

			}

		}

		m_userId = deviceInfo.Id;
		m_passWd = deviceInfo.Password;
		getResponseFromUrl();

	}

	@Override
	public ArrayList<String> monitor(DeviceInfo deviceInfo) {
		if (deviceInfo.IsDVR()) {
			m_url = String
					.format("http://%s:%s/control/httpapi?EventMonitor&Type=Motion:Alarm:VideoLoss&TimeOut=1",
							deviceInfo.Host, deviceInfo.Http);
		} else {
			// Both forms ask for motion, alarm or sensor, and video-loss events with a timeout of
			// 1, and return the raw reply lines.
			m_url =String.format("http://%s:%s/alarm?Monitor&type=Motion:Sensor:VideoLoss&timeout=1", deviceInfo.Host, deviceInfo.Http);
		}
		m_userId = deviceInfo.Id;
		m_passWd = deviceInfo.Password;
		ArrayList<String> res = getResponseFromUrl();
		Log.d("IPSOLUTE", "monitor() result=" + res.toString());
		return res;
	}

	@Override
	public String getUserLevelForIpCam(DeviceInfo deviceInfo) {
		if (!deviceInfo.IsDVR()) {
			m_url = String.format("http://%s:%s/httpapi?GetUserLevel&ipAddress=", deviceInfo.Host,deviceInfo.Http);
			m_userId = deviceInfo.Id;
			m_passWd = deviceInfo.Password;
			ArrayList<String> response = getResponseFromUrl(); // HTTP GET response


			Log.d(this.getClass().getName(), "getUserLevelForIpCam() url = " +m_url);
			if (response == null) return null;

			for (String s : response) {
				if (s.indexOf("UserLevel") >= 0) {
					try {     

						// The level is everything after the tenth character, that is after
						// "UserLevel" and one separator: "UserLevel:USER_ADMIN" gives
						// "USER_ADMIN". The first line containing "UserLevel" decides; a DVR or a
						// reply without such a line gives null.
						String u= s.substring(10);  
						Log.d(this.getClass().getName(),u);

						return u;

					} catch (Exception e) {
						return null;
					}

				}

			}
		}
		return null;
	}

	@Override
	public void updateUser(DeviceInfo deviceInfo, String password) {
		// The account named by deviceInfo.Id gets the new password and the USER_ADMIN level; both
		// query values are percent-encoded, while the request itself still authenticates with the
		// current deviceInfo.Password.
		m_url = String.format("http://%s:%s/httpapi?UpdateUser&userID=%s&password=%s&userLevel=USER_ADMIN",
				deviceInfo.Host, deviceInfo.Http, Uri.encode(deviceInfo.Id), Uri.encode(password));
		m_userId = deviceInfo.Id;
		m_passWd = deviceInfo.Password;
		getResponseFromUrl();
	}
	@Override
	public boolean[] getUserGroup4Dvr(DeviceInfo deviceInfo) {
		// Every flag starts false; only '1' characters in the EnableCh line set flags.
		boolean[] channelChecked = new boolean[USERGROUP_CHANNELSIZE];
		m_url = String.format("http://%s:%s/control/httpapi?GetUserGroup", deviceInfo.Host,deviceInfo.Http);
		m_userId = deviceInfo.Id;
		m_passWd = deviceInfo.Password;
		for (int i = 0; i < USERGROUP_CHANNELSIZE; i++) {
			channelChecked[i] = false;
		}
		ArrayList<String> response = getResponseFromUrl(); 
		// A second request, GetSystemInfo, is sent after the user-group reply is in hand, so m_url
		// and m_ErrorCode end up describing that second request.
		int Camera_Count = getDVRCameraCount(deviceInfo);  // Camera Count

		int searchPrefixLen = USERGROUP_PREFIX.length();
		for (int i = 0; i < response.size(); i++) {
			if (response.get(i).toString().indexOf(USERGROUP_PREFIX) >= 0) {

				String userGroupString = response.get(i).toString();
				userGroupString = userGroupString.substring(searchPrefixLen);

				// With 64 cameras the leftmost of 64 characters is channel 63 and the rightmost
				// channel 0, and positions 64 and beyond are skipped. Otherwise the string is read
				// from its right end, the last character being channel 0: "0101" sets channels 0
				// and 2.
				if (Camera_Count ==  64 ) {
					for (int j = userGroupString.length() -1; j >= 0; j--) {
						if ((j < USERGROUP_CHANNELSIZE) && 
								(userGroupString.charAt(j) == '1')){
							channelChecked[(USERGROUP_CHANNELSIZE -j) -1] = true;
						}
					}

				} else 
				{
					int index = 0;
					int totalLen = userGroupString.length();
					for (int k = totalLen-1; k >= 0; k--) {
						if ((k < totalLen ) && 
								(userGroupString.charAt(k) == '1') ){
							channelChecked[index] = true;
						}
						index++;
					}
				}

			}

		}  

		return channelChecked;
	}

	@Override
	public boolean getUserGroup4DvrWithPtz(DeviceInfo deviceInfo) {

		boolean[] channelChecked = new boolean[USERGROUP_CHANNELSIZE];
		m_url = String.format("http://%s:%s/control/httpapi?GetUserGroup", deviceInfo.Host,deviceInfo.Http);
		m_userId = deviceInfo.Id;
		m_passWd = deviceInfo.Password;
		for (int i = 0; i < USERGROUP_CHANNELSIZE; i++) {
			channelChecked[i] = false;
		}
		ArrayList<String> response = getResponseFromUrl(); 
		boolean isPtzAuth = false;  // default False
		int cutlength = USERGROUP_PREFIX.length();
		int cutlength_ptz = USERGROUP_ENABLE_PTZ.length();
		for (int i = 0; i < response.size(); i++) {
			if (response.get(i).toString().indexOf(USERGROUP_PREFIX) >= 0) {
				String userGroupString = response.get(i).toString();
				userGroupString = userGroupString.substring(cutlength);

				// Camera count is not checked here (1~64)
				for (int j = userGroupString.length() -1; j >= 0; j--) {
					if ((j < USERGROUP_CHANNELSIZE) && 
							(userGroupString.charAt(j) == '1'))
						channelChecked[(USERGROUP_CHANNELSIZE -j) -1] = true;
				}
			} else if (response.get(i).toString().indexOf(USERGROUP_ENABLE_PTZ) >= 0) {
				String userGroupString = response.get(i).toString();
				userGroupString = userGroupString.substring(cutlength_ptz); 
				userGroupString = userGroupString.trim(); 
				if (userGroupString.equalsIgnoreCase(RELAYINFO_TRUE)) {
					isPtzAuth = true; 
				}
			}            
		} 
		return isPtzAuth;
	}

	@Override
	public boolean[] getUserGroup4Dvr2(DeviceInfo deviceInfo) {
		boolean[] channelChecked = new boolean[USERGROUP_CHANNELSIZE];
		m_url = String.format("http://%s:%s/control/httpapi?GetUserGroup", deviceInfo.Host,deviceInfo.Http);
		m_userId = deviceInfo.Id;
		m_passWd = deviceInfo.Password;
		for (int i = 0; i < USERGROUP_CHANNELSIZE; i++) {
			channelChecked[i] = false;
		}
		ArrayList<String> response = getResponseFromUrl(); 

		boolean isSearch = false; // default - no searched


		int cutlength = USERGROUP_PREFIX.length();
		int cutlength_search = USERGROUP_SEARCHPREFIX.length();

		for (int i = 0; i < response.size(); i++) {
			if (response.get(i).toString().indexOf(USERGROUP_PREFIX) >= 0) {
				String userGroupString = response.get(i).toString();
				userGroupString = userGroupString.substring(cutlength);

				// Camera count is not checked here (1~64)
				for (int j = userGroupString.length() -1; j >= 0; j--) {
					if ((j < USERGROUP_CHANNELSIZE) && 
							(userGroupString.charAt(j) == '1'))
						channelChecked[(USERGROUP_CHANNELSIZE -j) -1] = true;
				}
			} else if (response.get(i).toString().indexOf(USERGROUP_SEARCHPREFIX) >= 0) {
				String userGroupString = response.get(i).toString();
				userGroupString = userGroupString.substring(cutlength_search); 
				userGroupString = userGroupString.trim(); 
				if (userGroupString.equalsIgnoreCase(RELAYINFO_TRUE)) {
					isSearch = true; 
				}
			}            
		} 
		// Unless an EnableSearch line reads true, every flag is cleared, so a user without search
		// rights gets 64 false values whatever channels the EnableCh line allows.
		if (!isSearch) {
			for (int i = 0; i < USERGROUP_CHANNELSIZE; i++) {
				channelChecked[i] = false;
			}
		}

		return channelChecked;
	}

	@Override
	public boolean getEnableAlarmOff(DeviceInfo deviceInfo) {
		// IP camera returns ok, only the DVR limits alarm off.
		boolean enableAlarmOff = false;
		// No request is made for an IP camera; the error code is set to OK so getLastError does
		// not report an earlier failure.
		if (!deviceInfo.IsDVR()) {
			m_ErrorCode = ONVIF_OK;
			return true;
		} else {

			m_url = String.format("http://%s:%s/control/httpapi?GetUserGroup", deviceInfo.Host,deviceInfo.Http);
			m_userId = deviceInfo.Id;
			m_passWd = deviceInfo.Password;
			ArrayList<String> response = getResponseFromUrl(); 

			//isEnableAlarmOff				
			int cutlength = USERGROUP_ALARMPREFIX.length();
			// For a DVR the result is true only if an EnableAlarmoff line reads true; an empty or
			// failed reply gives false.
			for (int i = 0; i < response.size(); i++) {
				if (response.get(i).toString().indexOf(USERGROUP_ALARMPREFIX) >= 0) {
					String UserGroupString = response.get(i).toString();
					UserGroupString = UserGroupString.substring(cutlength);
					UserGroupString = UserGroupString.trim(); 
					if (UserGroupString.equalsIgnoreCase(RELAYINFO_TRUE)) {
						enableAlarmOff = true; 
					}
				}            
			} 
			return enableAlarmOff;		    	

		}
	}

	@Override
	public int getUserLevel4Dvr() {
		return 0;
	}

	@Override
	public String getTimetable(DeviceInfo deviceInfo, int startYear, int startMonth, int startDay, int deltaInHour,
			int cameraNum) {
		// The month is taken 1-based and shifted to the calendar's 0-based month; local midnight
		// of the start day is converted field by field, and the converted hour fills the Hour
		// field of the request.
		GregorianCalendar startCal = new GregorianCalendar(startYear, startMonth - 1, startDay, 0, 0);

		int gmtyear = DateUtil.getGMT0Year(startCal);
		int gmtmonth = DateUtil.getGMT0Month(startCal);
		int gmtday = DateUtil.getGMT0Day(startCal);
		int gmthour = DateUtil.getGMT0Hour(startCal);
		ArrayList<String> response = getTimeTable(deviceInfo, gmtyear,gmtmonth,gmtday,gmthour,cameraNum);

		String result = null;
		for (int i = 0; i < response.size(); i++) {
			result += response.get(i);
		}
		return result;
	}

	@Override
	public ArrayList<VideoItem> getVideoList(DeviceInfo deviceInfo, int startYear, int startMonth,
			int startDay, int deltaInHour, int cameraNum) {

		//Summary Data
		int videoType;			
		int prevVideoType = 0;	// default videoType = 0.				
		VideoItem videoItem = null;

		GregorianCalendar startCal = new GregorianCalendar(startYear, startMonth - 1, startDay, 0, 0);

		int gmtyear = DateUtil.getGMT0Year(startCal);
		int gmtmonth = DateUtil.getGMT0Month(startCal);
		int gmtday = DateUtil.getGMT0Day(startCal);
		int gmthour = DateUtil.getGMT0Hour(startCal);

		ArrayList<String> response = getTimeTable(deviceInfo, gmtyear,gmtmonth,gmtday,gmthour,cameraNum);
		ArrayList<VideoItem> videoList = new ArrayList<VideoItem>();

		for (int i = 0; i < response.size(); i++) { 
			String stringLine = response.get(i);  //TimeTable Data Capture!!!

			// Only lines of exactly 67 characters other than the [24H] line are read; each holds
			// an hour tag and then one character per minute.
			if (stringLine != null && stringLine.length() == 67 && !stringLine.startsWith("[24H]")) {

				// Re-newing videoType to TimeTable Property String
				String[] parseLine = stringLine.split(" ");
				if (parseLine.length ==1) // tab separated, e.g. "[02H]" + "\t" + "e2222..."
					parseLine = stringLine.split("\t");

				// Characters 1 and 2 of the tag give the hour: "[02H]" gives 2.
				int start_hour =  Integer.parseInt(parseLine[0].substring(1, 3).toString());
				String timetableString = parseLine[1].trim();	// TimeTable String	
				// j is the minute within the hour; the digits 2, 4, 6 and 8 and the letters a, c
				// and e in either case give the types 2 to 14, and any other character gives 0.
				for (int j = 0; j < timetableString.length(); j++) {
					char c = timetableString.charAt(j);

					//colors formation							
					if (c == '2' ) {
						videoType = 2;
					} else if (c == '4' ) {
						videoType = 4;
					} else if (c == '8' ) {
						videoType = 8;
					} else if (c == '6' ) {
						videoType = 6;
					} else if (c == 'a' || c == 'A') {
						videoType = 10;
					} else if (c == 'c' || c == 'C') {
						videoType = 12;
					} else if (c == 'e' || c == 'E') {
						videoType = 14;
					} else {
						videoType = 0;
					}	

					// Consecutive minutes of the same type merge into one item. Example: "22200"
					// makes a type-2 item starting at minute 0 that grows to 3 minutes, then a
					// type-0 item from minute 3 lasting 2 minutes. prevVideoType and videoItem
					// carry across lines, so a run that crosses into the next hour's line stays
					// one item.
					if (prevVideoType != videoType) {
						if (videoItem != null) {
							videoList.add(videoItem);
						}
						videoItem = new VideoItem();
						videoItem.setVideoType(videoType);
						// The start time uses the caller's local date with the hour from the line
						// tag and minute j.
						videoItem.setStartTime(new GregorianCalendar(startYear, startMonth - 1, startDay,start_hour , j));
						videoItem.setCamNum(cameraNum);
						videoItem.setPlayMinute(1);	// 1 min

					} else {
						// Reached only when the very first minute read has type 0, since
						// prevVideoType starts at 0 and no item exists yet.
						if (videoItem == null) {
							videoItem = new VideoItem();
							videoItem.setVideoType(videoType);
							videoItem.setStartTime(new GregorianCalendar(startYear, startMonth - 1, startDay, start_hour, j));
							videoItem.setCamNum(cameraNum);
						}
						videoItem.setPlayMinute(videoItem.getPlayMinute() + 1);
					}

					prevVideoType = videoType; // 1 min unit
				}
			}
		} // end of for (int i = 0; i < response.size(); i++) {

		// The run still open after the last line is added here.
		if (videoItem != null) {
			videoList.add(videoItem);
		}
		return videoList;
	}



	@Override
	public String getRecordedList(DeviceInfo deviceInfo, int year, int month) {
		ArrayList<String> cutlist = getRecordedDay(deviceInfo, year,month);

		String  RecordedDay= null;

		// use the last line of the response
		for (int i = 0; i < cutlist.size(); i++) {
			RecordedDay = cutlist.get(i);
		}

		// Example: from a last line of 20 characters the final 7 are returned; no lines, or a last
		// line under 13 characters, give null.
		int startpos = RECORDED_DAY_CUTTING;
		if (RecordedDay == null || RecordedDay.length() < startpos) return null;
		return RecordedDay.substring(startpos);
	}

	public ArrayList<String> getTimeTable(DeviceInfo deviceInfo, int startYear,int startMonth, int startDay,int deltaInHour, int cameraNum) {
		int gmt_min = DateUtil.getGMT0Minute(new GregorianCalendar(startYear, startMonth - 1, startDay)); // local midnight's GMT minute: 30 at UTC+5:30
		// Hour receives whatever the caller passes as deltaInHour; both callers in this class pass
		// the converted GMT hour.
		m_url = String
				.format("http://%s:%s/control/httpapi?GetTimeTable&Cam=%d&Year=%d&Month=%d&Day=%d&Hour=%d&Min=%d&Sec=0",
						deviceInfo.Host, deviceInfo.Http, cameraNum, startYear, startMonth, startDay,
						deltaInHour, gmt_min);			
		m_userId = deviceInfo.Id;
		m_passWd = deviceInfo.Password;
		Log.d(this.getClass().getName(), "URL=" + m_url);
		return getResponseFromUrl();
	}

	@Override
	public ArrayList<String> getRecordedDay(DeviceInfo deviceInfo, int year, int month) {
		// request with the first day of the month converted to GMT
		GregorianCalendar startCal = new GregorianCalendar(year, month - 1, 1, 0, 0);

		int gmt_sec = DateUtil.getGMT0Second(startCal);
		int gmt_min = DateUtil.getGMT0Minute(startCal);
		int gmt_hour = DateUtil.getGMT0Hour(startCal);
		int gmt_day = DateUtil.getGMT0Day(startCal);
		int gmt_month = DateUtil.getGMT0Month(startCal);
		int gmt_year = DateUtil.getGMT0Year(startCal);
		
		// The %s placeholders turn the int fields into plain decimal text, the same as %d would.
		m_url = String.format("http://%s:%s/control/httpapi?GetRecordedDay&Year=%s&Month=%s&Day=%s&Hour=%s&Min=%s&Sec=%s",
				deviceInfo.Host, deviceInfo.Http, gmt_year,gmt_month,gmt_day,gmt_hour,gmt_min,gmt_sec);			
		m_userId = deviceInfo.Id;
		m_passWd = deviceInfo.Password;
		return getResponseFromUrl();
	}
	
	@Override
	public ArrayList<String> getRecordingTime(DeviceInfo deviceInfo, int camIndex, int sYear, int sMonth, int sDay, int sHour,
			int sMinute, int sSecond, int eYear, int eMonth, int eDay, int eHour, int eMinute, int eSecond) {
		// The Year to Sec names appear twice: the first six carry the start time and the last six
		// the end time, in that order.
		m_url = String.format("http://%s:%s/control/httpapi?GetRecordedTime&Cam=%d&Year=%d&Month=%d&Day=%d&Hour=%d&Min=%d&Sec=%d&Year=%d&Month=%d&Day=%d&Hour=%d&Min=%d&Sec=%d",
				deviceInfo.Host, deviceInfo.Http, camIndex, sYear, sMonth, sDay, sHour, sMinute, sSecond, eYear, eMonth, eDay, eHour, eMinute, eSecond);			
		m_userId = deviceInfo.Id;
		m_passWd = deviceInfo.Password;
		return getResponseFromUrl();
	}

	@Override
	public boolean startPtz(DeviceInfo deviceInfo, int index) {
		if (deviceInfo.IsDVR()) {
			m_url = String.format("http://%s:%s/control/httpapi?PTZCtrl&Cam=%d&PTZCmd=CMD_PTZ_START",deviceInfo.Host, deviceInfo.Http, index);
			m_userId = deviceInfo.Id;
			m_passWd = deviceInfo.Password;
			ArrayList<String> response  = getResponseFromUrl();			 

			if (response == null) return false;

			// For a DVR any reply line containing "OK" counts as success; an empty reply gives
			// false.
			for (String s : response) {
				if (s.indexOf("OK") >= 0) {
					return true;  
				} 
			}
		}
		else {
			// For an IP camera no PTZ start is sent; permission is judged from the user level
			// instead.
			m_url = String.format("http://%s:%s/httpapi?GetUserLevel&ipAddress=", deviceInfo.Host,deviceInfo.Http);
			m_userId = deviceInfo.Id;
			m_passWd = deviceInfo.Password;
			ArrayList<String> response = getResponseFromUrl(); 

			if (response == null) return false;

			for (String s : response) {
				if (s.indexOf("UserLevel") >= 0) {
					try {     

						String u= s.substring(10); 

						// An exact USER_ADMIN or USER_POWER passes, and so does either name found
						// after at least one leading character, as in " USER_POWER"; any other
						// level returns false.
						if (u.equals("USER_ADMIN") || u.equals("USER_POWER") || u.indexOf("USER_ADMIN") > 0) {
							return true;
						} else if (u.indexOf("USER_POWER") > 0) {
							return true;
						}
						return false;

					} catch (Exception e) {
						return false;
					}

				}

			}
		}
		return false;
	}

	@Override
	public boolean stopPtz(DeviceInfo deviceInfo, int index) {
		// An IP camera gets no stop request and always gets true.
		if (deviceInfo.IsDVR()) {
			m_url = String.format("http://%s:%s/control/httpapi?PTZCtrl&Cam=%d&PTZCmd=CMD_PTZ_END",deviceInfo.Host, deviceInfo.Http, index);
			m_userId = deviceInfo.Id;
			m_passWd = deviceInfo.Password;
			ArrayList<String> response  = getResponseFromUrl();			 

			if (response != null) {
				for (String s : response) {
					if (s.indexOf("OK") >= 0) {
						return true;  
					} 
				}
			}
			return false;
		}
		return true;
	}

	@Override
	public boolean isEnableRelay(DeviceInfo deviceInfo) {
		boolean ret = false;

		if (deviceInfo.IsDVR()) {
			// For a DVR the relay right is the alarm-off permission from the user group.
			ret =getEnableAlarmOff(deviceInfo); 

		} else {
			m_url = String.format("http://%s:%s/httpapi?GetUserLevel&ipAddress=", deviceInfo.Host,deviceInfo.Http);
			m_userId = deviceInfo.Id;
			m_passWd = deviceInfo.Password;
			ArrayList<String> response = getResponseFromUrl(); 

			if (response == null) return false;

			for (String s : response) {
				if (s.indexOf("UserLevel") >= 0) {
					try {     
						String u= s.substring(10);  
						// An IP camera user must be exactly USER_ADMIN or USER_POWER and the
						// camera must report at least one relay; getRelayNumber sends a further
						// request, which replaces m_url and the error code.
						if (u.equals("USER_ADMIN") || u.equals("USER_POWER")) {
							ret = true;
						}
					} catch (Exception e) {
						return false;
					}
					if (ret) {
						try {
							int relayNum =  getRelayNumber(deviceInfo);
							ret = relayNum > 0;
						} catch (Exception e) {
							// keep the user-level result
						}
					}
					return ret;

				}

			}
		}
		return ret;
	}

	@Override
	public ArrayList<String> getCameraList(DeviceInfo deviceInfo, int camera_count) {
		ArrayList<String> camlist = new ArrayList<String>();
		if (!deviceInfo.IsDVR()) {
			// An IP camera is one entry named after its host, with no request sent.
			camlist.add(String.format("Camera %s", deviceInfo.Host));  // IPCAMERA
			m_ErrorCode = ONVIF_OK;
		} else {
			for (int i = 0; i < camera_count; i++) {

				ArrayList<String> response;
				response = getCameraInfo(deviceInfo, i);
				// A failed request answers no lines, even where a late status message has put
				// m_ErrorCode back to OK.
				if (m_ErrorCode == ONVIF_OK && !response.isEmpty()) 
				{
					for (String s : response) {
						int n = s.indexOf("CamName:");
						if (n >= 0) {
							// The name is the rest of the line after the 8-character "CamName:",
							// so "CamName:Door" gives "Door"; a non-empty reply without that line
							// adds nothing for this camera.
							camlist.add(s.substring(n + 8));  
							break;
						}
					}
				} 
				else 
				{
					// Fallback names count from 1, so camera index 0 becomes "Camera 1".
					camlist.add(String.format("Camera %d", i + 1));
				}   
			}
			// Per-camera failures are absorbed into the fallback names, so the error code is reset
			// to OK.
			m_ErrorCode = ONVIF_OK;
		}
		return camlist;
	}

	@Override
	public boolean getPTZSupport(DeviceInfo deviceInfo, int index) {
		boolean isEnable = false;
		if (deviceInfo.IsDVR()) {


			// getCameraInfo sets m_url and the credentials itself; the last PTZ: line decides, and
			// only "Use" in any case counts as support.
			ArrayList<String> response = getCameraInfo(deviceInfo, index);  

			Log.d("IPSOLUTE", response != null ? response.toString() : "EMPTY!!!");

			//isEnablePTZ				
			int cutlength = CAMERAINFO_PTZ.length();
			for (int i = 0; i < response.size(); i++) {
				if (response.get(i).toString().indexOf(CAMERAINFO_PTZ) >= 0) {
					String UserGroupString = response.get(i).toString();
					UserGroupString = UserGroupString.substring(cutlength);
					isEnable = UserGroupString.trim().equalsIgnoreCase("Use");
				}            
			} 
			return isEnable; 
		}


		else
		{
			// For an IP camera, support is assumed unless the USAGE: value reads OFF; a reply with
			// no USAGE: line gives false.
			m_url =  String.format("http://%s:%s/httpapi?GetPTZConfiguration&channel=0", deviceInfo.Host,deviceInfo.Http);
			m_userId = deviceInfo.Id;
			m_passWd = deviceInfo.Password;

			ArrayList<String> response2 = getResponseFromUrl();
			//isEnablePTZ				
			int cutlength = PTZ_SUPPORT.length();
			for (int i = 0; i < response2.size(); i++) {
				if (response2.get(i).toString().indexOf(PTZ_SUPPORT) >= 0) {
					String UserGroupString = response2.get(i).toString();
					UserGroupString = UserGroupString.substring(cutlength);
					isEnable = !UserGroupString.trim().equalsIgnoreCase("OFF");
				}            
			} 
			return isEnable; 
		}
	}

	@Override
	public int getLEDSupport(DeviceInfo deviceInfo) {
		return 0;
	}
	
	
	@Override
	public void setPTZConfiguration(DeviceInfo deviceInfo, int ChannelIndex, int Value) {
	}

	@Override
	public void forceClose() {
		// Disconnects the held connection, if any, and clears the field, so a repeated call does
		// nothing.
		if (conn != null) {
			conn.disconnect();
			conn = null;
		}

	}

}
