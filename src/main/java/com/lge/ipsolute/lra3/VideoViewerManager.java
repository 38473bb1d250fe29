/*
 * Wraps a natively initialised SCDevice for a video viewer. Most public calls forward login, live
 * view, playback, search, PTZ and snapshot requests straight to that device. Live and playback
 * starts are paired with stops that add and remove the surface registered for a (login id,
 * channel) pair. The device reports back through the DataObserver callbacks, which turn each event
 * into a Message for the Handler given at construction, so results are handled on that handler's
 * thread. For devices whose type decodes to DEV_TYPE_NVR, channel reports are cached and unpacked
 * bit by bit into per-channel and device-wide ability flags; getChanneslStatus must fill that
 * cache before getOneChannelStatus or getChannelsStatusStr read it.
 */
package com.lge.ipsolute.lra3;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class VideoViewerManager implements DataObserver {
	private static final String TAG = "VideoViewerManager";
	/**
	 * Target of every callback message; may be null, in which case callbacks are only logged or
	 * built and never sent.
	 */
	private Handler mHandler;

	/**
	 * Created and initialised once in the constructor; getmScDevice hands out this same instance.
	 */
	private SCDevice mScDevice;
	/**
	 * Channel reports from the last getChanneslStatus that reached its NVR branch; entry i is
	 * channel i. Holds one device at a time, whichever dvrId was queried last, and
	 * getOneChannelStatus patches its entries in place.
	 */
	private ArrayList<RemoteChnStatusRptData> chnStatusList = new ArrayList<RemoteChnStatusRptData>();
	/**
	 * Abilities unpacked from chnStatusList: one ChannelAbility per entry, plus device-wide flags
	 * that are true when any channel has that ability. Stays null until getChanneslStatus reaches
	 * its NVR branch.
	 */
	private DevAbility devAbility;

	/**
	 * Initialises the native device first and then registers this manager as its data observer, so
	 * device events arrive in viewUpdate and ViewInfoUpdate. The handler may be null.
	 */
	public VideoViewerManager(Handler handler) {
		mHandler = handler;
		if (mScDevice == null) {
			mScDevice = new SCDevice();
			mScDevice.nativeInit();
			mScDevice.setDataUpdater(this);
		}
	}

	public int login(String ip, String strport, String userName,
			String password, String deviceID, int type, int reconnected) {
		Log.i(TAG, "call--> VideoViewerManager()::login()\n");
	    
	    return  mScDevice.loginDevice(ip, strport, userName, password, deviceID,type, reconnected);
	    
	}

	public int getDVRCount(int poolSize) {
		return mScDevice.getDvrCount(poolSize);
	}

	public int logout(int dvrId) {
		return mScDevice.logoutDevice(dvrId);
	}

	public String RecordedDay(int year, int month) {
		return mScDevice.GetRecordedDay(year, month);
	}

	public String Timetable(int channel, int year, int month, int day, int hour) {
		return mScDevice.GetTimetable(channel, year, month, day, hour);
	}

	public int ControlPTZ(int channel, int PTZCommond, int speed, int stop) {
		return mScDevice.Native_RSCONN_rsControlPTZ(channel, PTZCommond, speed, 0, stop);
	}

	/**
	 * Registers the surface for (id, channel) before starting the live stream. stopVideo removes
	 * it again before liveStop, so each playVideo should be matched by stopVideo on the same pair;
	 * playLiveVideo starts a stream without registering any surface.
	 */
	public int playVideo(int id, int channel, int method, OpenGLSurfaceView holder) {
		mScDevice.addPlayVideoData(id, channel, holder);
		return mScDevice.liveStart(id, channel, method);
	}

	public int playLiveVideo(int loginID, int channel, int method) {
		return mScDevice.liveStart(loginID, channel, method);
	}

	public int liveMute(int loginID, int channel, int mute) {
		return mScDevice.liveMute(loginID, channel, mute);
	}

	public int snapshot(int dvrId, int channel, String fileName) {
		return mScDevice.snapshot(dvrId, channel, fileName);
	}

	public int stopVideo(int id, int channel) {
		mScDevice.removePlayVideoData(id, channel);
		return mScDevice.liveStop(id, channel);
	}

	public int getChannelNum(int loginID) {
		return mScDevice.getChannelNum(loginID);
	}

	public int getDvrId(String deviceId) {
		return mScDevice.getDvrId(deviceId);
	}

	public LRADeviceInfo getDeviceInfo(String deviceId) {
		return mScDevice.getDeviceInfo(deviceId);
	}

	public LRADeviceInfo getDeviceInfo(int id) {
		return mScDevice.getDeviceInfo(id);
	}

	public PlayVideoData getPlayVideoData(int loginID, int channel) {
		return mScDevice.getPlayVideoData(loginID, channel);
	}

	/**
	 * Uses the same pairing as playVideo for recorded playback: the surface is registered first,
	 * then playback covers y-m-d hour:min:sec up to endhour:endmin:endsec. playStop removes the
	 * surface before stopping.
	 */
	public int playStart(int dvrId, int channel, int y, int m, int d, int hour,
			int min, int sec, int endhour, int endmin, int endsec,
			OpenGLSurfaceView holder, boolean isSlow) {
		mScDevice.addPlayVideoData(dvrId, channel, holder);
		return mScDevice.playStart(dvrId, channel, y, m, d, hour, min, sec,
				endhour, endmin, endsec, isSlow);
	}

	public int playStop(int dvrId, int channel, boolean isFastplay) {
		mScDevice.removePlayVideoData(dvrId, channel);
		return mScDevice.playStop(dvrId, channel, isFastplay);
	}

	public void playMute(int loginId, int channel, int mute) {
		mScDevice.playMute(loginId, channel, mute);
	}

	public void playFF(int loginId, int channel, int type) {
		mScDevice.playFF(loginId, channel, type);
	}

	/**
	 * Moves an open playback to a new time window and leaves the registered surface in place.
	 */
	public int playSeek(int loginId, int channel,int y, int m, int d, int hour, int min,
			int sec, int endhour, int endmin, int endsec, boolean isFastPlay) {
		return mScDevice.playSeek(loginId, channel, y, m, d, hour, min, sec,
				endhour, endmin, endsec, isFastPlay);
	}

	public void searchMonth(int loginID, int year, int month) {
		Log.i(TAG, "searchMonth*************** dvrId=" + loginID + " year="
				+ year + " month=" + month);
		mScDevice.searchMonth(loginID, year, month);
	}
	public void searchDay(int loginID, int year, int month, int day,int channel) {
		mScDevice.searchDay(loginID, year, month, day, channel,3);
	}

	public SearchChannelObject[] searchDayDetail(int loginID, int channel) {
		return  mScDevice.searchDayDetail(loginID, channel);
	}

	public long getPlayTime(int loginID, int channel) {
		return mScDevice.getPlayTime(loginID, channel);
	}

	/**
	 * Sends ACTION_REFRESH_VIDEO_VIEW with arg1 = resid and arg2 = errCode. Nothing is sent when no handler was
	 * given.
	 */
	@Override
	public void viewUpdate(int resid, int errCode) {
		if (mHandler != null) {
			Message message = mHandler.obtainMessage();
			message.what = Intents.ACTION_REFRESH_VIDEO_VIEW;
			message.arg1 = resid;
			message.arg2 = errCode;
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Routes each device event by type. The three stream results go to the process methods below,
	 * which put the outcome code in message.what and dvrId and channel in a Bundle. Search and
	 * channel-status events are sent as plain messages with two int arguments, and the layout
	 * differs: month search and channel status put data in arg1 and dvrId in arg2, while day
	 * search puts dvrId in arg1 and channel in arg2. Any other type is only logged.
	 */
	@Override
	public void ViewInfoUpdate(int type, int data, int reserve, int dvrId,
			int channel) {
		Log.i(TAG, "ViewInfoUpdate*****type=" + type + "  data=" + data
				+ " reserve=" + reserve + " dvrId=" + dvrId + " channel="
				+ channel);
		// type: 0 login, 1 preview, 2 record playback, 3 channel status
		if (type == Intents.PROCESS_LOGIN_RESULT) {
			processLoginAction(type, data, reserve, dvrId, channel);
		} else if (type == Intents.PROCESS_LIVE_RESULT) {
			processPreviewAction(type, data, reserve, dvrId, channel);
		} else if (type == Intents.PROCESS_PLAYBACK_RESULT) {
			processPlayRecordAction(type, data, reserve, dvrId, channel);
		} else if (type == PlayInfo.NetMsgSearchMonthDone.getValue()) {
			if (mHandler != null) {
				Message message = mHandler.obtainMessage();
				message.what = Intents.ACTION_SEARCH_DEVICE_DAYS_IN_MONTH;
				message.arg1 = data;
				message.arg2 = dvrId;
				mHandler.sendMessage(message);
			}
		} else if (type == PlayInfo.NetMsgSearchDayDone.getValue()) {
			if (mHandler != null) {
				Message message = mHandler.obtainMessage();
				message.what = Intents.ACTION_SEARCH_CHANNEL_PLAYTIME_DONE;
				message.arg1 = dvrId;
				message.arg2 = channel;
				mHandler.sendMessage(message);
			}
		}else if(type == Intents.PROCESS_CHANNELS_STATUS){
			if (mHandler != null) {
				Message message = mHandler.obtainMessage();
				message.what = Intents.ACTION_GET_CHANNELS_STATUS;
				message.arg1 = data;
				message.arg2 = dvrId;
				mHandler.sendMessage(message);
			}
		}
	}

	private void processLoginAction(int type, int data, int reserve, int dvrId,
			int channel) {
		// Message.obtain starts with what at 0, so a data code that is neither login success nor
		// failure is still sent, with what 0; sendMessage makes mHandler the target. The two
		// process methods below follow the same shape.
		Message message = Message.obtain();
		if (data == PlayInfo.NetMsgLoginSuccess.getValue()) {
			message.what = Intents.NET_MSG_LOGIN_SUCCESS;
		} else if (data == PlayInfo.NetMsgLoginFail.getValue()) {
			message.what = Intents.NET_MSG_LOGIN_FAIL;
		}

		Bundle bundle = new Bundle();
		bundle.putInt("dvrId", dvrId);
		bundle.putInt("channel", channel);
		message.setData(bundle);
		if (mHandler != null) {
			mHandler.sendMessage(message);
		}
	}

	private void processPreviewAction(int type, int data, int reserve, int dvrId,
			int channel) {
		Message message = Message.obtain();
		// Preview result: a success or failure code becomes the matching NET_MSG_PREVIEW value;
		// any other code leaves what at 0.
		if (data == PlayInfo.NetMsgPreviewOpenStreamSuccess.getValue()) {
			message.what = Intents.NET_MSG_PREVIEW_OPEN_STREAM_SUCCESS;
		} else if (data == PlayInfo.NetMsgPreviewOpenStreamFail.getValue()) {
			message.what = Intents.NET_MSG_PREVIEW_OPEN_STREAM_FAIL;
		}

		Bundle bundle = new Bundle();
		bundle.putInt("dvrId", dvrId);
		bundle.putInt("channel", channel);
		message.setData(bundle);
		if (mHandler != null) {
			mHandler.sendMessage(message);
		}
	}

	private void processPlayRecordAction(int type, int data, int reserve,
			int dvrId, int channel) {
		Message message = Message.obtain();
		// Record-playback result, mapped the same way as preview.
		if (data == PlayInfo.NetMsgRecordPlayOpenStreamSuccess.getValue()) {
			message.what = Intents.NET_MSG_RECORD_PLAY_OPEN_STREAM_SUCCESS;
		} else if (data == PlayInfo.NetMsgRecordPlayOpenStreamFail
				.getValue()) {
			message.what = Intents.NET_MSG_RECORD_PLAY_OPEN_STREAM_FAIL;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("dvrId", dvrId);
		bundle.putInt("channel", channel);
		message.setData(bundle);
		if (mHandler != null) {
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Callers using this device directly bypass the channel caches kept here.
	 */
	public SCDevice getmScDevice() {
		return mScDevice;
	}

	public void initP2P() {
	}
	
	public void releaseP2P() {
	}

	/**
	 * Channel status is initialised only for an NVR device with a stored login response; any other
	 * case does nothing.
	 */
	public void initChanneslStatus(int dvrId) {
		LoginRsp loginRsp = mScDevice.getLoginRsp(dvrId);
		if (loginRsp != null && getDeviceType(loginRsp.getDevType()) == Intents.DEV_TYPE_NVR) {
			mScDevice.initChanneslStatus(dvrId, loginRsp.getChannelNum());
		}
	}

	public void getChanneslStatus(int dvrId) {
		Log.i(TAG, "getChanneslStatus ====================1");
		// Returns without changing any state when there is no login response, no channel list, or
		// the device is not an NVR. Otherwise it replaces chnStatusList and builds a new
		// devAbility from it.
		LoginRsp loginRsp = mScDevice.getLoginRsp(dvrId);
		if (loginRsp == null) {
			return;
		}
		ArrayList<RemoteChnStatusRptData> list = mScDevice.getChanneslStatus(
				dvrId, loginRsp.getChannelNum());
		if (list == null) {
			return;
		}
		Log.i(TAG, "getChanneslStatus ====================2");
		int type = getDeviceType(loginRsp.getDevType());
		if (type != Intents.DEV_TYPE_NVR) {
			return;
		}
		// clear followed by addAll copies the device's references into this field, so later
		// in-place patches change those same report objects.
		chnStatusList.clear();
		if (list != null && list.size() > 0) {
			chnStatusList.addAll(list);
		}
		int size = chnStatusList.size();
		// A fresh object starts every device-wide flag false, so each flag ends true only if some
		// channel in this report sets it.
		devAbility = new DevAbility();
		for (int i = 0; i < size; i++) {
			DevChnInfoData chnInfo = chnStatusList.get(i).getChnInfo();

			Log.i(TAG, "getStructSize=" + chnInfo.getCurChnState()
					+ " getAbilities=" + chnInfo.getAbilities());
			byte[] b = int2Bytes(chnInfo.getAbilities());
			ChannelAbility chnAbility = new ChannelAbility();
			// Channel state 2 counts as online, and the device status flag turns true once any
			// channel reports it.
			chnAbility.setStatus(chnInfo.getCurChnState() == 2);
			if(!devAbility.isStatus()&&chnInfo.getCurChnState() == 2){
				devAbility.setStatus(true);
			}

			// Each ability below is the bit at position ABILITY_TYPE_x of the channel's ability
			// mask, read through checkOneChannelAbility. The device flag is the OR of that bit
			// across all channels.
			chnAbility.setMainStreamAbility(checkOneChannelAbility(Intents.ABILITY_TYPE_MAINSTREAM, b));
			if(!devAbility.isMainStreamAbility()&&chnAbility.isMainStreamAbility()){
				devAbility.setMainStreamAbility(true);
			}
			
			chnAbility.setSubStreamAbility(checkOneChannelAbility(Intents.ABILITY_TYPE_SUBSTREAM, b));
			if(!devAbility.isSubStreamAbility()&&chnAbility.isSubStreamAbility()){
				devAbility.setSubStreamAbility(true);
			}
			
			chnAbility.setSnapStreamAbility(checkOneChannelAbility(Intents.ABILITY_TYPE_SNAPSTREAM, b));
			if(!devAbility.isSnapStreamAbility()&&chnAbility.isSnapStreamAbility()){
				devAbility.setSnapStreamAbility(true);
			}
			
			chnAbility.setOSDAbility(checkOneChannelAbility(Intents.ABILITY_TYPE_OSD, b));
			if(!devAbility.isOSDAbility()&&chnAbility.isOSDAbility()){
				devAbility.setOSDAbility(true);
			}
			
			chnAbility.setColorAbility(checkOneChannelAbility(Intents.ABILITY_TYPE_COLOR, b));
			if(!devAbility.isColorAbility()&&chnAbility.isColorAbility()){
				devAbility.setColorAbility(true);
			}			
			chnAbility.setTimeAbility(checkOneChannelAbility(Intents.ABILITY_TYPE_TIME, b));
			if(!devAbility.isTimeAbility()&&chnAbility.isTimeAbility()){
				devAbility.setTimeAbility(true);
			}
			
			chnAbility.setCoverAbility(checkOneChannelAbility(Intents.ABILITY_TYPE_COVER, b));
			if(!devAbility.isCoverAbility()&&chnAbility.isCoverAbility()){
				devAbility.setCoverAbility(true);
			}
			
			chnAbility.setMotionSetAbility(checkOneChannelAbility(Intents.ABILITY_TYPE_MOTIONSET, b));
			if(!devAbility.isMotionSetAbility()&&chnAbility.isMotionSetAbility()){
				devAbility.setMotionSetAbility(true);
			}
			
			chnAbility.setMotionAreaAbility(checkOneChannelAbility(Intents.ABILITY_TYPE_MOTIONAREA, b));
			if(!devAbility.isMotionAreaAbility()&&chnAbility.isMotionAreaAbility()){
				devAbility.setMotionAreaAbility(true);
			}
			
			chnAbility.setIOAbility(checkOneChannelAbility(Intents.ABILITY_TYPE_IO, b));
			if(!devAbility.isIOAbility()&&chnAbility.isIOAbility()){
				devAbility.setIOAbility(true);
			}
			
			chnAbility.setPTZAbility(checkOneChannelAbility(Intents.ABILITY_TYPE_PTZ, b));
			if(!devAbility.isPTZAbility()&&chnAbility.isPTZAbility()){
				devAbility.setPTZAbility(true);
			}
			
			chnAbility.setImageAbility(checkOneChannelAbility(Intents.ABILITY_TYPE_IMAGE, b));
			if(!devAbility.isImageAbility()&&chnAbility.isImageAbility()){
				devAbility.setImageAbility(true);
			}
			chnAbility.setTIIPCAbility(checkOneChannelAbility(Intents.ABILITY_TYPE_TIIPC, b));
			if(!devAbility.isTIIPCAbility()&&chnAbility.isTIIPCAbility()){
				devAbility.setTIIPCAbility(true);
			}
			// Adding in loop order keeps ChannelAbility i aligned with chnStatusList entry i, and
			// getChannelsStatusStr uses that index as the channel number.
			devAbility.getChnAbilityList().add(chnAbility);
		}

	}

	/**
	 * Applies a single-channel report to the cache and rebuilds the per-channel abilities.
	 * getChanneslStatus must have run for an NVR first; otherwise devAbility is null, and a
	 * channel number outside chnStatusList throws IndexOutOfBoundsException.
	 */
	public void getOneChannelStatus(int dvrId) {
		if(mScDevice==null){
			return;
		}
		DevStatRptData rptData = mScDevice.getOneChannelStatus(dvrId);
		LoginRsp loginRsp = mScDevice.getLoginRsp(dvrId);
		if (rptData == null || loginRsp == null) {
			return;
		}
		int type = getDeviceType(loginRsp.getDevType());
		if (type != Intents.DEV_TYPE_NVR) {
			return;
		}

		// The report's channel number is used directly as the list index, so channel 0 is the
		// first entry.
		RemoteChnStatusRptData chn = chnStatusList.get(rptData.getChannel());
		DevChnInfoData chnInfo =chn.getChnInfo();
		chnInfo.setAbilities(rptData.getAbilities());
		chnInfo.setProtocolType(rptData.getProtocolType());
		chnInfo.setCurChnState(rptData.getStatus()); 

		int size = chnStatusList.size();
		// Only the per-channel list is cleared. The device-wide flags are kept, so once true they
		// stay true even if the updated channel loses that ability.
		devAbility.getChnAbilityList().clear();
		for (int i = 0; i < size; i++) {
			DevChnInfoData chnInfoTemp = chnStatusList.get(i).getChnInfo();
			byte[] b = int2Bytes(chnInfoTemp.getAbilities());
			ChannelAbility chnAbility = new ChannelAbility();
			chnAbility.setStatus(chnInfoTemp.getCurChnState() == 2);
			if(!devAbility.isStatus()&&chnInfoTemp.getCurChnState() == 2){
				devAbility.setStatus(true);
			}

			chnAbility.setMainStreamAbility(checkOneChannelAbility(Intents.ABILITY_TYPE_MAINSTREAM, b));
			if(!devAbility.isMainStreamAbility()&&chnAbility.isMainStreamAbility()){
				devAbility.setMainStreamAbility(true);
			}
			
			chnAbility.setSubStreamAbility(checkOneChannelAbility(Intents.ABILITY_TYPE_SUBSTREAM, b));
			if(!devAbility.isSubStreamAbility()&&chnAbility.isSubStreamAbility()){
				devAbility.setSubStreamAbility(true);
			}
			
			chnAbility.setSnapStreamAbility(checkOneChannelAbility(Intents.ABILITY_TYPE_SNAPSTREAM, b));
			if(!devAbility.isSnapStreamAbility()&&chnAbility.isSnapStreamAbility()){
				devAbility.setSnapStreamAbility(true);
			}
			
			chnAbility.setOSDAbility(checkOneChannelAbility(Intents.ABILITY_TYPE_OSD, b));
			if(!devAbility.isOSDAbility()&&chnAbility.isOSDAbility()){
				devAbility.setOSDAbility(true);
			}
			
			chnAbility.setColorAbility(checkOneChannelAbility(Intents.ABILITY_TYPE_COLOR, b));
			if(!devAbility.isColorAbility()&&chnAbility.isColorAbility()){
				devAbility.setColorAbility(true);
			}			
			chnAbility.setTimeAbility(checkOneChannelAbility(Intents.ABILITY_TYPE_TIME, b));
			if(!devAbility.isTimeAbility()&&chnAbility.isTimeAbility()){
				devAbility.setTimeAbility(true);
			}
			
			chnAbility.setCoverAbility(checkOneChannelAbility(Intents.ABILITY_TYPE_COVER, b));
			if(!devAbility.isCoverAbility()&&chnAbility.isCoverAbility()){
				devAbility.setCoverAbility(true);
			}
			
			chnAbility.setMotionSetAbility(checkOneChannelAbility(Intents.ABILITY_TYPE_MOTIONSET, b));
			if(!devAbility.isMotionSetAbility()&&chnAbility.isMotionSetAbility()){
				devAbility.setMotionSetAbility(true);
			}
			
			chnAbility.setMotionAreaAbility(checkOneChannelAbility(Intents.ABILITY_TYPE_MOTIONAREA, b));
			if(!devAbility.isMotionAreaAbility()&&chnAbility.isMotionAreaAbility()){
				devAbility.setMotionAreaAbility(true);
			}
			
			chnAbility.setIOAbility(checkOneChannelAbility(Intents.ABILITY_TYPE_IO, b));
			if(!devAbility.isIOAbility()&&chnAbility.isIOAbility()){
				devAbility.setIOAbility(true);
			}
			
			chnAbility.setPTZAbility(checkOneChannelAbility(Intents.ABILITY_TYPE_PTZ, b));
			if(!devAbility.isPTZAbility()&&chnAbility.isPTZAbility()){
				devAbility.setPTZAbility(true);
			}
			
			chnAbility.setImageAbility(checkOneChannelAbility(Intents.ABILITY_TYPE_IMAGE, b));
			if(!devAbility.isImageAbility()&&chnAbility.isImageAbility()){
				devAbility.setImageAbility(true);
			}
			chnAbility.setTIIPCAbility(checkOneChannelAbility(Intents.ABILITY_TYPE_TIIPC, b));
			if(!devAbility.isTIIPCAbility()&&chnAbility.isTIIPCAbility()){
				devAbility.setTIIPCAbility(true);
			}
			devAbility.getChnAbilityList().add(chnAbility);
		}
	}

	/**
	 * Reads character BYTES_SIZE - abilityBit - 1, so abilityBit counts from the least significant
	 * end. For a mask of 5, int2Bytes ends in '1','0','1', which gives true for bit 0, false for
	 * bit 1 and true for bit 2. abilityBit must lie in 0..BYTES_SIZE-1 or the array index throws.
	 */
	private boolean checkOneChannelAbility(int abilityBit, byte[] b) {
		if (b == null) {
			return false;
		}
		int bitPosition = Intents.BYTES_SIZE;
		byte one = '1';
		if (b[bitPosition - abilityBit - 1] == one) {
			return true;
		}

		return false;
	}

	/**
	 * Writes the value as ASCII '0' and '1' characters, most significant first, in an array of
	 * exactly BYTES_SIZE. Shorter binary strings are left-padded with '0', and negative values
	 * produce 32 characters from Integer.toBinaryString. If the string is longer than BYTES_SIZE,
	 * neither branch runs and the array keeps zero bytes, which never equal '1', so every ability
	 * check reads false.
	 */
	public byte[] int2Bytes(int intValue) {
		String str = Integer.toBinaryString(intValue);
		int len = str.length();
		byte b[] = new byte[Intents.BYTES_SIZE];
		if (len < Intents.BYTES_SIZE) {
			int zeroBuff = Intents.BYTES_SIZE - len;
			for (int i = 0; i < zeroBuff; i++) {
				b[i] = '0';
			}
			int index = zeroBuff;
			byte c[] = str.getBytes();
			for (int i = 0; i < len; i++) {
				b[index] = c[i];
				index += 1;
			}
		} else if (len == Intents.BYTES_SIZE) {
			// the highest 8 bits are always reported as '0'
			int bigBuff = 8;
			for (int i = 0; i < bigBuff; i++) {
				b[i] = '0';
			}
			int index = bigBuff;
			byte c[] = str.getBytes();
			// Copying starts at index 8 in both the string and the array, so the low-order
			// characters keep their positions and abilityBit offsets still line up.
			for (int i = bigBuff; i < len; i++) {
				b[index] = c[i];
				index += 1;
			}
		}
		return b;
	}

	/**
	 * Builds "index:online;" for each cached channel; for example, two channels with only the
	 * second online give "0:false;1:true;". An empty list gives an empty string, and devAbility
	 * must already exist from getChanneslStatus or this throws NullPointerException.
	 */
	public String getChannelsStatusStr() {
		StringBuffer sb = new StringBuffer();
		List<ChannelAbility> list = devAbility.getChnAbilityList();
		if (list != null) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				ChannelAbility chn = list.get(i);
				sb.append(i);
				sb.append(":");
				sb.append(chn.isStatus());
				sb.append(";");
			}
		}
		Log.i(TAG, "getChannelsStatusStr========="+sb.toString());
		return sb.toString();
	}

	/**
	 * Classifies a device from bits 40 to 43 of mode. A value of 0 gives DEV_TYPE_DVR, 3 gives
	 * DEV_TYPE_NVR, 4 picks an IPC type by comparing mode shifted right by 32 with two fixed
	 * codes, and any other value gives -1. For example, mode = 3L << 40 extracts 3 and yields
	 * DEV_TYPE_NVR.
	 */
	public static int getDeviceType(long mode) {
		int type = 0;
		long protocolType = (mode >> 40) & 0x0f;
		if (protocolType == 0) {
			type = Intents.DEV_TYPE_DVR;
		} else if (protocolType == 3) {
			type = Intents.DEV_TYPE_NVR;
		} else if (protocolType == 4) {
			long protocolSubType = (mode >> 32) & 0xffffffff;
			if (protocolSubType == 1381172230) {
				type = Intents.DEV_TYPE_IPC2;
			} else if (protocolSubType == 1381172229) {
				type = Intents.DEV_TYPE_IPC3;
			} else {
				// Any subtype other than the two fixed codes falls back to DEV_TYPE_IPC1.
				type = Intents.DEV_TYPE_IPC1;
			}
		} else {
			type = -1;
		}

		return type;
	}
}
