/*
 * Bridges the app to the native ffmpeglib and RSNet libraries, loaded once when the class loads,
 * and keeps per-instance bookkeeping of devices. Each device entry pairs an IP with a dvr id and
 * holds the views playing its channels; loginDevice picks or reuses that id before the native
 * login, and logoutDevice drops the entry after the native logout. The data observer and audio
 * player are static, so every instance shares them, and the static update, requestRender and write
 * methods forward to them only when set.
 */
package com.lge.ipsolute.lra3;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SCDevice {
	/**
	 * Entries in insertion order; ids stay unique because only getDvrId adds entries, and it
	 * either reuses an IP's id or takes a free one.
	 */
	private List<LRADeviceInfo> mDeviceInfoList = new ArrayList<LRADeviceInfo>(); 

	/**
	 * Static, so setDataUpdater on any instance replaces the observer for all instances.
	 */
	private static DataObserver mDataObserver = null;
	private static AudioPlayer audioPlayer = null;
	
    static {
    	// Runs once at class initialization; the native methods below resolve against these
    	// libraries.
    	try {
    		System.loadLibrary("ffmpeglib");
    		System.loadLibrary("RSNet");    		
    	}
    	catch(Exception e){
    		Log.e("Load Library", "error:"+ e);
    		e.printStackTrace();
    	}
    }
    
    /**
     * The first instance creates the shared AudioPlayer; later instances reuse it.
     */
    public SCDevice() {
    	if (audioPlayer == null) {
    		audioPlayer = new AudioPlayer();
    	}
    }
    
    public void setDataUpdater(DataObserver observer) {
        mDataObserver = observer;
    }
    
    /**
     * With no observer set, the report is dropped.
     */
    public static void update(int type, int data, int reserve, int dvrId, int channel) {
    	if (mDataObserver != null) {
    		mDataObserver.ViewInfoUpdate(type, data, reserve, dvrId, channel);
    	}
    }
    
    /**
     * Same null guard as update: without an observer the frame size is discarded.
     */
    public static void requestRender(int width, int height) {
    	if (mDataObserver != null) {
    		mDataObserver.viewUpdate(width, height);
    	}    	
    }
    
    public static void write(byte[] audioBuffer, int audioFormat, int audioRate) {
    	if (audioPlayer != null) {
    		audioPlayer.write(audioBuffer);
    	}
    }

	
  /**
   * Native entry points from the libraries loaded above; several Native_RSCONN_ calls also have
   * Java wrappers below, and the private destroy is reached only through destroyAll.
   */
  public native int Native_RSCONN_init();
  
  public native int Native_RSCONN_login(String[] loginInfo, int index, int deviceType, int poolSize);
  
  private native void Native_RSCONN_destroy();
    
  public native int Native_RSCONN_logout(int index);
    
  public native int Native_RSCONN_getDvrCnt(int poolSize);
  
  public native int getChannelNum(int deviceIndex);

  public native int liveStart(int deviceIndex, int ChannelNum, int ChannelIndex);  
    
  public native int liveStop(int deviceIndex, int ChannelIndex);  
    
  public native int render(int dvrId, int channel);  
    
  public native int liveMute(int deviceIndex, int sound, int ChannelIndex);

  public native int snapshot(int deviceIndex, int ChannelIndex, String SnapshotPhotoPath);

  public native int localStart(String localRecordingPath);  
    
  public native int localStop();	

  public native int Native_RSCONN_rsControlPTZ(int channel, int Action, int speed, int unused, int stop);      
    
  public native void playMute(int deviceIndex, int sound, int ChannelIndex); 

  public native int searchMonth(int deviceIndex, int ChannelIndex, int year);    
    
  public native int searchDay(int deviceIndex, int ChannelIndex, int year, int month, int day, int searchType);

  public native long getPlayTime(int deviceIndex, int ChannelIndex);     

  public native int playStart(int deviceIndex, int ChannelNum, int startyear, int startmonth, 
		                                      int Startday, int startHour, int startMinute, int startSecond,
		                                      int endHour, int endMinute, int endSecond, 
		                                      boolean DVR_Playback);
  public native int playStop(int deviceIndex, int ChannelIndex, boolean DVR_Playback); 

  public native void playFF(int deviceIndex, int ChannelIndex, int Action);
    
  public native int playSeek(int deviceIndex, int ChannelIndex, int startyear, int startmonth, int startday, 
		                                        int startHour, int startMinute, int startSecond, 
		                                        int endHour, int endMinute, int endSecond, 
		                                        boolean DVR_Playback);
    
  public native int playPauseSync();
  
  public native int playResumeSync();
  
  public native void playFFSync(int Action);
  
  public native int startPlaySync();
  
  public native int stopPlaySync(boolean DVR_Playback);
  
  public native long getPlayTimeSync();
  
  public native DevStatRptData getOneChannelStatus(int deviceIndex);
  
  public native int initChanneslStatus(int deviceIndex, int cmd);
  
  public native ArrayList<RemoteChnStatusRptData> getChanneslStatus(int deviceIndex, int cmd);
  
  public native LoginRsp getLoginRsp(int deviceIndex);
  
  public native String Native_RSCONN_ReqRecordedDay(int year, int month);  //请求录像月份
  
  public native SearchChannelObject[] searchDayDetail(int deviceIndex, int Cmd);  //请求录像日
  
  public native String Native_RSCONN_ReqTimetable(int channel, int year, int month, int day, int hour); //请求录像日(查看当日录像)
  
  public void nativeInit() {
	  Native_RSCONN_init();
  }
  
  /**
   * Builds the four-string login array, picks a dvr id for the address and returns the id the
   * native login gives back. A null login field throws NullPointerException before any id is
   * allocated.
   */
  public int loginDevice(String deviceIpAddr, String devicePort, String loginUserName, String loginPassword, String lraIP, int type, int poolSize) {
  
    int dvrId = 0;

    String[] loginValue = {deviceIpAddr, devicePort, loginUserName, loginPassword};
      
    Log.i("loginDevice***", "deviceIpAddr=" + deviceIpAddr + " devicePort=" + devicePort + " loginUserName=" + loginUserName
      		                 		        + " loginPassword=***" + " type=" + type);
    
    if (loginValue[0] == null || loginValue[1] == null || loginValue[2] == null  || loginValue[3] == null) {
          throw new NullPointerException();
    }

    // An lraIP of "0" keys the id on the device IP, any other value on lraIP, so devices sharing
    // one lraIP share an id; lraIP itself must not be null.
    if (lraIP.equals("0"))
  	  dvrId = getDvrId(deviceIpAddr);
    else
  	  dvrId = getDvrId(lraIP);

    // The native result replaces the local id; the list entry keeps the id from getDvrId.
    dvrId = Native_RSCONN_login(loginValue, dvrId, type, poolSize);
    
    return dvrId;
  }
  
  public int getDvrCount(int poolSize) {
  
    return Native_RSCONN_getDvrCnt(poolSize);
  }
  
  /**
   * Returns the stored id of the first entry with this IP. Otherwise it appends an entry with the
   * lowest id no entry holds. For example, with entries 2 and 3 an unknown IP gets 1.
   */
  public int getDvrId(String ip)  {
    int dvrId = 0;
  	
    int dvrCount = mDeviceInfoList.size();
    for (int i = 0; i < dvrCount; i++) {
      LRADeviceInfo deviceInfo = mDeviceInfoList.get(i);
      // A stored entry's IP must be non-null, or equals throws.
      if (deviceInfo.getIp().equals(ip)) {
  	    dvrId = deviceInfo.getDvrId();
  	  
  	    return dvrId;
      }
    }
    
    // Ids start at 1, so 0 is never allocated; with entries 1 and 2 the loop probes 1 and 2, then
    // stops at 3.
    dvrId = 1;
    while (getDeviceInfo(dvrId) != null)
      dvrId++;
    
    LRADeviceInfo deviceInfo = new LRADeviceInfo(dvrId, ip);
    mDeviceInfoList.add(deviceInfo);
    Log.i("getDvrId", "ip==============" + ip + " size=" + dvrId);
  	
    return dvrId;
  }
  
  /**
   * Always returns 1, whatever the native logout reports, and removes only the first entry with
   * this id.
   */
  public int logoutDevice(int dvrId) {
    Native_RSCONN_logout(dvrId);
    
    int dvrListSize = mDeviceInfoList.size();
    for (int i = 0; i < dvrListSize; i++) {
      LRADeviceInfo deviceInfo  = mDeviceInfoList.get(i);
      if (deviceInfo.getDvrId() == dvrId) {
  		// The break matters: removal shifts later items down while the loop bound keeps the old
  		// size, so continuing would skip an item or index past the end.
  		mDeviceInfoList.remove(i);
  		break;
      }
    }
  
    return 1;
  }
  
  public LRADeviceInfo getDeviceInfo(String deviceIp) {
    int dvrCount = mDeviceInfoList.size();
    for (int i = 0; i < dvrCount; i++) {
      LRADeviceInfo deviceInfo = mDeviceInfoList.get(i);
      if (deviceInfo.getIp().equals(deviceIp)) {
          return deviceInfo;
      }
    }
    
    return null;
  }
  
  /**
   * getDvrId uses this to test whether an id is free.
   */
  public LRADeviceInfo getDeviceInfo(int dvrId) {
    int dvrCount = mDeviceInfoList.size();
    for (int i = 0; i < dvrCount; i++) {
      LRADeviceInfo deviceInfo = mDeviceInfoList.get(i);
      if (deviceInfo.getDvrId() == dvrId) {
          return deviceInfo;
      }
    }
    
    return null;
  }
  
  /**
   * Adds a channel-view pair under the matching device unless that channel is already listed, in
   * which case the existing view is kept. An unknown dvrId adds nothing.
   */
  public void addPlayVideoData(int dvrId, int channel, OpenGLSurfaceView view) {
    int deviceListSize = mDeviceInfoList.size();
    for (int i = 0; i < deviceListSize; i++) {    	
      LRADeviceInfo lraDeviceInfo  = mDeviceInfoList.get(i);
      if (lraDeviceInfo.getDvrId() == dvrId) {
        List<PlayVideoData> playVideoDataList = lraDeviceInfo.getPlayVideoDataList();
        int playVideoDataListSize = playVideoDataList.size();
        for (int j = 0; j < playVideoDataListSize; j++) {
          if (playVideoDataList.get(j).getChannel() == channel) {
        	return;
          }
        }	
        
        PlayVideoData playVideo = new PlayVideoData(channel, view);
        playVideoDataList.add(playVideo);
      }
    }
  }
  
  public void removePlayVideoData(int dvrId, int channel) {
    int deviceListSize = mDeviceInfoList.size();
    for (int i = 0; i < deviceListSize; i++) {
      LRADeviceInfo lraDeviceInfo  = mDeviceInfoList.get(i);
      if (lraDeviceInfo.getDvrId() == dvrId) {
        List<PlayVideoData> playVideoDataList = lraDeviceInfo.getPlayVideoDataList();
        int playVideoDataListSize = playVideoDataList.size();
        for (int j = 0; j < playVideoDataListSize; j++) {
          if (playVideoDataList.get(j).getChannel() == channel) {
        	  // Returning at once avoids running on with the stale size after the list shrinks.
        	  playVideoDataList.remove(j);
            return;
          }
        }
      }
    }
  }
  
  /**
   * Null when either the device id or the channel is absent.
   */
  public PlayVideoData getPlayVideoData(int dvrId, int channel) {
    int deviceListSize = mDeviceInfoList.size();
    for (int i = 0; i < deviceListSize; i++) {
      LRADeviceInfo lraDeviceInfo  = mDeviceInfoList.get(i);
      if (lraDeviceInfo.getDvrId() == dvrId) {
        List<PlayVideoData> playVideoDataList = lraDeviceInfo.getPlayVideoDataList();
        int playVideoDataListSize = playVideoDataList.size();
        for (int j = 0; j < playVideoDataListSize; j++) {
          PlayVideoData playVideoData = playVideoDataList.get(j);
          if (playVideoData.getChannel() == channel) {
            return playVideoData;
          }

        }
      }
    }
    
  	return null;
  }
   
  public String GetRecordedDay(int year, int month) { //录像月份
	  // Logs the native result, then returns it unchanged.
	  String str = Native_RSCONN_ReqRecordedDay(year, month);
      Log.i("lSCDevice***", "GetRecordData=" + str);
      return str;
  }
  
  public String GetTimetable(int channel, int year, int month, int day, int hour) { //查看当日录像
      return Native_RSCONN_ReqTimetable(channel, year, month, day, hour);
  }
  
  public void destroyAll() {
	  Native_RSCONN_destroy();
  }
}
