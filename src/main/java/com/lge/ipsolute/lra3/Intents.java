/*
 * Shared integer codes: action and message identifiers, device types, ability type indexes and
 * result kinds. Values within a group are distinct, but groups overlap; for example DEV_TYPE_DVR,
 * ABILITY_TYPE_MAINSTREAM and PROCESS_LOGIN_RESULT are all 0, so a code only has meaning together
 * with the group it is read from.
 */
package com.lge.ipsolute.lra3;

public class Intents {
	/**
	 * The sum evaluates to 109 at compile time.
	 */
	public static final int ACTION_REFRESH_VIDEO_VIEW       = 100 + 9;

	public static final int DEV_TYPE_DVR                    = 0;
	public static final int DEV_TYPE_NVR                    = 1;
	public static final int DEV_TYPE_IPC1                   = 2;
	public static final int DEV_TYPE_IPC2                   = 3;
	public static final int DEV_TYPE_IPC3                   = 4;
	
	/**
	 * Message codes are not contiguous; gaps such as 10 to 14 hold no constant in this class.
	 */
	public static final int NET_MSG_LOGIN_SUCCESS           = 5;
	public static final int NET_MSG_LOGIN_FAIL              = 9;
	public static final int NET_MSG_PREVIEW_OPEN_STREAM_SUCCESS = 15;
	public static final int NET_MSG_PREVIEW_OPEN_STREAM_FAIL = 16;
	
	public static final int NET_MSG_RECORD_PLAY_OPEN_STREAM_SUCCESS = 26;
	public static final int NET_MSG_RECORD_PLAY_OPEN_STREAM_FAIL = 27;
	public static final int ACTION_SEARCH_DEVICE_DAYS_IN_MONTH = 213;
	public static final int ACTION_SEARCH_CHANNEL_PLAYTIME_DONE = 214;	
	
	/**
	 * Evaluates to 1110, clear of every other action and message code here.
	 */
	public static final int ACTION_GET_CHANNELS_STATUS       = 110 + 1000;
	public static final int BYTES_SIZE                      = 32;

	public static final int     ABILITY_TYPE_MAINSTREAM     = 0;
	public static final int     ABILITY_TYPE_SUBSTREAM      = 1;
	public static final int     ABILITY_TYPE_SNAPSTREAM     = 2;
	public static final int     ABILITY_TYPE_OSD            = 3;
	public static final int     ABILITY_TYPE_COLOR          = 4;
	public static final int     ABILITY_TYPE_TIME           = 5;
	public static final int     ABILITY_TYPE_COVER          = 6;
	public static final int     ABILITY_TYPE_MOTIONSET      = 7;
	public static final int     ABILITY_TYPE_MOTIONAREA     = 8;
	public static final int     ABILITY_TYPE_IO             = 9;
	public static final int     ABILITY_TYPE_PTZ            = 10;
	public static final int     ABILITY_TYPE_IMAGE          = 11;
	public static final int     ABILITY_TYPE_TIIPC          = 12;
	/**
	 * Count of ability types 0 to 12, usable as the length of an array indexed by ABILITY_TYPE_*
	 * codes.
	 */
	public static final int     ABILITY_SIZE                = 13;
	public static final int PROCESS_LOGIN_RESULT            = 0;
	public static final int PROCESS_LIVE_RESULT             = 1;
	public static final int PROCESS_PLAYBACK_RESULT         = 2;
	public static final int PROCESS_CHANNELS_STATUS         = 3;

}
