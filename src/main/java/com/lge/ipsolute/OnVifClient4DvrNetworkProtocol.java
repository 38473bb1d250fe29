/*
 * Implements OnVifClientInf for a DVR over a raw TCP socket using a little-endian binary protocol:
 * each packet is a 4-byte body length followed by a 3-character ASCII command, one flag byte and
 * an optional payload. Most working public methods open a socket to the device's Host and Http
 * port, call send() one or more times, close the socket and parse the returned body into strings,
 * flags or VideoItem lists. Login payloads are Blowfish-encrypted, and replies whose flag byte is
 * ENCODING_ON are decrypted before parsing. The private helpers getCameraSize,
 * getEnabledChannelInfo, startPtz(int), stopPtz(int) and the user-group variants reuse the socket
 * their caller opened, so openConnection must run first and closeConnection afterwards. Outcomes
 * are reported through the shared errorCode field, which getLastError reads, and the parsed login
 * level is kept in userLevel.
 */
package com.lge.ipsolute;

import android.util.Log;

import com.lge.he.cdns.crypto.Blowfish;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.GregorianCalendar;

public class OnVifClient4DvrNetworkProtocol implements OnVifClientInf
{

	/**
	 * Sent in the flag byte of plain requests and as the first byte of every login payload; as a
	 * flag its value differs from ENCODING_ON, so those requests are marked unencrypted.
	 */
	private static final byte COMPANY_CODE_LGE = 0x00;

	/**
	 * Flag value that marks a body as encrypted, both on login requests sent here and when byte 3
	 * of a received body is tested.
	 */
	private static final byte ENCODING_ON = 0x01;

	private static final int ENCODING_FLAG_LENGTH = 1; // Byte

	/**
	 * Length of the little-endian camera value sent with PTZ commands and as the camera field of
	 * the recording-time request.
	 */
	private static final int PTZ_CAM_MASK_LENGTH = 4; // Byte

	/**
	 * Length of the little-endian relay bit mask sent with the relay on and off commands.
	 */
	private static final int SETRELAY_MASK = 4; // Byte

	/**
	 * Number of channel flags returned by the user-group queries; channels beyond this count are
	 * never reported.
	 */
	private static final int USERGROUP_CHANNELSIZE = 24;

	private static final int LOGIN_USERID_LENGTH = 32; // Byte

	private static final int LOGIN_USERPW_LENGTH = 32; // Byte

	private static final int LOGIN2_COMPANY_CODE_LENGTH = 1; // Byte

	private static final int LOGIN2_USERID_LENGTH = 32; // Byte

	private static final int LOGIN2_USERPW_LENGTH = 32; // Byte

	private static final int LOGIN2_RESERVED_DATA_LENGTH = 3; // Byte

	/**
	 * Three ASCII '0' characters, not zero bytes, placed after the company code in each login
	 * payload.
	 */
	private static final byte[] LOGIN2_RESERVED_DATA = "000".getBytes();

	private static final int LOGIN2_USERGROUP_NAME = 24; // Byte Group이름별칭

	/**
	 * Size of the user level field that opens each login reply payload, skipped to reach the group
	 * name and later fields.
	 */
	private static final int LOGIN2_USER_LEVEL = 4; // Byte

	// SYSINFO
	private static final int SYSINFO_TIMEZONE_LENGTH = 2; // Byte

	private static final int SYSINFO_NUM_CAMERA_LENGTH = 2; // Byte

	private static final int SYSINFO_NUM_AUDIO_LENGTH = 2; // Byte

	private static final int SYSINFO_VIDEO_STD_LENGTH = 2; // Byte

	private static final int SYSINFO_SERVER_TYPE_LENGTH = 4; // Byte

	// RECORDING TIME
	private static final int RECODING_TIME_START_TIME_LENGTH = 16; // Byte

	private static final int RECODING_TIME_END_TIME_LENGTH = 16; // Byte

	/**
	 * Size of the time structure sent by getVideoList: eight 2-byte fields.
	 */
	private static final int VIDEOLIST_TIME_LENGTH = 16; // Byte

	// CAMINFO
	private static final int CAMINFO_CAM_NAME_LENGTH = 32; // Byte

	/**
	 * Indexed by the schedule byte of a camera record; getNameOf falls back to the number for
	 * values past the end of the table.
	 */
	private static final String[] CAMINFO_SCHEDULE = { "No Recording", "Normal", "Motion", "Alarm Input", "Event",
			"Data", "Continous+Alarm", "Continous+Motion", "Continous+Event" };

	private static final String[] CAMINFO_QUALITY = { "Lowest", "Low", "Normal", "High", "Best" };

	private static final String[] CAMINFO_VIDEO_STANDARD = { "NTSC", "PAL" };

	private static final String[] CAMINFO_CONVERT = { "disabled", "available" };

	private static final String[] CAMINFO_PTZ = { "disabled", "available" };

	private static final String[] CAMINFO_VIDEOLOSS = { "0 : No Loss", "1 : Video Loss" };

	/** 패킷길이 4 Byte */
	private static final int PACKET_LENGTH = 4;

	/** Command길이 3 Byte */
	private static final int COMMAND_LENGTH = 3;

	/**
	 * Size of one socket read in send(); a read that fills it is taken as a sign that more data
	 * follows before any parsing.
	 */
	private static final int MAX_BUFFER = 1024 * 1;

	/**
	 * Total time send() keeps waiting for a matching reply, checked after each parse pass.
	 */
	private static final int COMMAND_TIMEOUT = 30000; // ms

	/**
	 * Per-read blocking limit set on the socket; a read that times out ends the wait in send().
	 */
	private static final int SOCKET_TIMEOUT = 10000; // ms

	/**
	 * Socket, streams and isConnected serve one request at a time: openConnection replaces them
	 * and closeConnection nulls them, so two concurrent calls on one object would share the same
	 * fields.
	 */
	private Socket socket = null;

	private InputStream in = null;

	private OutputStream out = null;

	private boolean isConnected = false;

	/**
	 * Last outcome code, read by getLastError; methods that declare a local String[] errorCode
	 * reach this field through this.errorCode.
	 */
	private int errorCode = 0;

	/**
	 * Level from the last login reply parsed by getUserGroup4DvrS500 or getUserGroup4Dvr2Le41xx;
	 * it keeps its previous value when those do not get that far.
	 */
	private int userLevel = 0;

	// //////////////////////// LIFE CYCLE 메소드
	// ///////////////////////////////////////////////////

	public OnVifClient4DvrNetworkProtocol()
	{

	}

	@Override
	public void init()
	{
	}

	@Override
	public void forceClose()
	{
		// Closes any open socket and streams and clears isConnected.
		closeConnection();
	}

	@Override
	public int getLastError()
	{
		return errorCode;
	}

	// //////////////////////// END LIFE CYCLE 메소드
	// ///////////////////////////////////////////////////

	private boolean openConnection(DeviceInfo deviceInfo)
	{
		// Opens a fresh socket to deviceInfo.Host and returns true on success; an earlier
		// connection is closed first so only one socket is held.
		boolean bResult = false;

		if (isConnected) closeConnection();

		try
		{

			// The Http field is parsed as the TCP port; a non-numeric value lands in the
			// NumberFormatException branch and reports ONVIF_ERROR_CONNECTION.
			socket = new Socket(InetAddress.getByName(deviceInfo.Host), Integer.parseInt(deviceInfo.Http));
			socket.setSoTimeout(SOCKET_TIMEOUT);

			out = socket.getOutputStream();
			in = socket.getInputStream();

			bResult = isConnected = true;

			// A successful open leaves ONVIF_ERROR_ETC as the pending result, so a request that
			// neither reaches a parse step setting ONVIF_OK nor has send() set a timeout reports
			// ETC.
			errorCode = ONVIF_ERROR_ETC;

		}
		catch (NumberFormatException e)
		{
			errorCode = ONVIF_ERROR_CONNECTION;
		}
		catch (UnknownHostException e)
		{
			errorCode = ONVIF_ERROR_CONNECTION;
		}
		catch (IOException e)
		{
			errorCode = ONVIF_ERROR_CONNECTION;
		}

		return bResult;
	}

	private void closeConnection()
	{

		// Closes output, input and socket in that order, ignoring close failures, and nulls each
		// so a later isConnected check or reopen starts from nothing.
		if (out != null)
		{
			try
			{
				out.close();
			}
			catch (IOException e)
			{
			}

			out = null;
		}

		if (in != null)
		{
			try
			{
				in.close();
			}
			catch (IOException e)
			{
			}

			in = null;
		}

		if (socket != null)
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
			}

			socket = null;
		}

		isConnected = false;
	}

	// //////////////////////// ONVIF CLIENT INF 재정의 메소드
	// ///////////////////////////////////////////////////

	@Override
	public ArrayList<String> getCamSpecProfile(DeviceInfo deviceInfo)
	{
		// Returns null for this protocol.
		return null;
	}

	@Override
	public ArrayList<String> getCamAudioConfig(DeviceInfo deviceInfo, int channelNumber)
	{
		return null;
	}

	@Override
	public ArrayList<String> getCamVideoSourceConfig(DeviceInfo deviceInfo, int channelNumber)
	{
		return null;
	}

	@Override
	public String getRecordedList(DeviceInfo deviceInfo, int year, int month)
	{
		return null;
	}

	@Override
	public int getDVRSupportProtocol(DeviceInfo deviceInfo)
	{
		// Always reports 0 for this protocol.
		return 0;
	}

	@Override
	public String getAudioOutInfo(DeviceInfo deviceInfo)
	{
		return null;
	}

	@Override
	public ArrayList<String> getDeviceInformation(DeviceInfo deviceInfo)
	{
		return null;
	}

	/**
	 * 카메라 정보를 가져오는 메소드
	 * @param : camIndex(0 base index)
	 * @return : 카메라 정보
	 */
	@Override
	public ArrayList<String> getCameraInfo(DeviceInfo deviceInfo, int camIndex)
	{
		// Result is null when the connection fails or no matching reply arrives, an empty list
		// when the reply has no complete record for camIndex, and otherwise one "Key:value" string
		// per field.
		ArrayList<String> returnval = null;

		String[] responseCode = new String[] {

		"212"

		};

		String[] errorCode = new String[] {

		"921"

		};

		if (!openConnection(deviceInfo)) return returnval;

		/** send and receive */
		ByteBuffer data = send("211", responseCode, errorCode, COMPANY_CODE_LGE, null);

		// The socket is closed before parsing; data already holds the whole reply body, starting
		// at its 3-character command.
		closeConnection();

		if (data != null)
		{
			returnval = new ArrayList<String>();

			byte[] msg = data.array();

			// the received body starts at the command field, followed by the encoding flag
			boolean isEncrypted = (ENCODING_ON == msg[COMMAND_LENGTH]);

			// An unencrypted payload starts after the 3-byte command and 1-byte flag, at offset 4;
			// for an encrypted body the array returned by decrypt below is read from offset 0.
			int index = isEncrypted ? 0 : COMMAND_LENGTH + ENCODING_FLAG_LENGTH;

			// Decryption covers the bytes after the command and flag: the offset PACKET_LENGTH
			// equals that 4-byte prefix and the length subtracts the same prefix.
			if (isEncrypted) msg = Blowfish.decrypt(msg, PACKET_LENGTH, msg.length - COMMAND_LENGTH - ENCODING_FLAG_LENGTH);

			// Camera records are 56 bytes each: a 32-byte name, two 2-byte resolution values,
			// eight 1-byte fields, two 4-byte alarm fields and a 4-byte disabled field. For
			// camIndex 2 in an unencrypted body the record starts at 4 + 112 = 116 and must end by
			// 172.
			index += (56 * camIndex);

			/** camera data */
			if ((index + 56) <= msg.length)
			{
				// The name stops at its first zero byte within the 32-byte field.
				returnval.add("CamName:" + getStringFromByteArray(msg, index, CAMINFO_CAM_NAME_LENGTH));

				index += CAMINFO_CAM_NAME_LENGTH;

				// 해상도 가로
				int width = LittleEndianUtils.byte2ToInt(msg, index);
				returnval.add("Width:" + width);
				// Resolution fields are 2 bytes wide; SYSINFO_VIDEO_STD_LENGTH serves here only
				// because it is also 2.
				index += SYSINFO_VIDEO_STD_LENGTH;

				// 해상도 세로
				int height = LittleEndianUtils.byte2ToInt(msg, index);
				returnval.add("Height:" + height);
				index += SYSINFO_VIDEO_STD_LENGTH;

				// FrameRate
				int frameRate = LittleEndianUtils.byte1ToInt(msg, index);
				returnval.add("Framerate:" + frameRate);
				index += 1;

				// Recording Schedule 녹화 스케쥴 방식
				int ISchedule = LittleEndianUtils.byte1ToInt(msg, index);
				// Schedule, quality, standard, covert, PTZ and video-loss bytes are turned into
				// text through getNameOf, so an unknown value appears as its number.
				returnval.add("Schedule:" + getNameOf(CAMINFO_SCHEDULE, ISchedule));
				index += 1;

				// Recording Quality 비디오 화질
				int iQuality = LittleEndianUtils.byte1ToInt(msg, index);
				returnval.add("Quality:" + getNameOf(CAMINFO_QUALITY, iQuality)); // 비디오 화질
				index += 1;

				// Audio 녹화 포함 여부
				int audioSupport = LittleEndianUtils.byte1ToInt(msg, index);
				returnval.add("Audio:" + audioSupport);
				index += 1;

				// Video Standard(NTSC or PAL)
				int videoStd = LittleEndianUtils.byte1ToInt(msg, index);
				returnval.add("VideoStandard:" + getNameOf(CAMINFO_VIDEO_STANDARD, videoStd));
				index += 1;

				// Covert(Privacy Mask) available
				int convert = LittleEndianUtils.byte1ToInt(msg, index);
				returnval.add("Covert:" + getNameOf(CAMINFO_CONVERT, convert));
				index += 1;

				// PTZ
				int ptz = LittleEndianUtils.byte1ToInt(msg, index);
				returnval.add("PTZ:" + getNameOf(CAMINFO_PTZ, ptz));
				index += 1;

				// Video Loss
				int videoLoss = LittleEndianUtils.byte1ToInt(msg, index);
				returnval.add("VideoLoss:" + getNameOf(CAMINFO_VIDEOLOSS, videoLoss));
				index += 1;

				// AlarmIn
				int alarmIn = LittleEndianUtils.byteToInt(msg, index);
				// Alarm in and out are 4-byte little-endian values reported as plain integers.
				returnval.add("AlarmIn:" + alarmIn);
				index += 4;

				// AlarmOut
				int alarmOut = LittleEndianUtils.byteToInt(msg, index);
				returnval.add("AlarmOut:" + alarmOut);
				index += 4;

				// Camera Disabled
				// 0 == enbale, 1 == Disable
				int cameraDisabled = LittleEndianUtils.byte1ToInt(msg, index);
				// Only the first byte of the 4-byte disabled field is read.
				returnval.add("CameraDisabled:" + cameraDisabled);

				// ONVIF_OK is set only when the requested record was fully present and parsed.
				this.errorCode = ONVIF_OK;
			}
		}

		return returnval;
	}

	private static String getNameOf(String[] names, int value)
	{
		// Maps a wire value to its label, falling back to the decimal number outside the table:
		// with CAMINFO_QUALITY, 3 gives "High" and 7 gives "7".
		return (value >= 0 && value < names.length) ? names[value] : String.valueOf(value);
	}

	private String getStringFromByteArray(byte[] data, int beginIndex, int size)
	{
		// Returns null when the field would run past the array; otherwise the bytes up to the
		// first zero, or all size bytes if none is found, decoded with the platform default
		// charset. A name field "Cam1" followed by zeros gives "Cam1".
		if (data == null || (beginIndex + size) > data.length) return null;

		int endIndex = size;
		for (int i = 0; i < size; i++)
		{
			if (data[beginIndex + i] == 0)
			{
				endIndex = i;
				break;
			}
		}

		return new String(data, beginIndex, endIndex);

	}

	private boolean[] getEnabledChannelInfo(DeviceInfo deviceInfo, int userLevel, int camSize)
	{
		// Needs the socket opened by the caller; sends the same 211 camera query on it and returns
		// 24 flags, or null when no reply arrived. Channels at or beyond camSize, or whose record
		// is incomplete, stay false.
		boolean[] enabledChannel = null;

		String[] responseCode = new String[] {

		"212"

		};

		String[] errorCode = new String[] {

		"921"

		};

		if (socket != null && socket.isConnected())
		{

			/** send and receive */
			ByteBuffer data = send("211", responseCode, errorCode, COMPANY_CODE_LGE, null);

			if (data != null)
			{
				byte[] msg = data.array();
				enabledChannel = new boolean[USERGROUP_CHANNELSIZE];

				boolean isEncrypted = (ENCODING_ON == msg[COMMAND_LENGTH]);

				int index = isEncrypted ? 0 : COMMAND_LENGTH + ENCODING_FLAG_LENGTH;

				if (isEncrypted) msg = Blowfish.decrypt(msg, PACKET_LENGTH, msg.length - COMMAND_LENGTH - ENCODING_FLAG_LENGTH);

				// Records are read in order, index advancing 56 bytes per complete record; the
				// loop also stops after 24 entries.
				for (int i = 0; i < camSize && i < enabledChannel.length; i++)
				{
					/** camera data */
					if ((index + 56) <= msg.length)
					{
						index += CAMINFO_CAM_NAME_LENGTH;
						index += 2; // 해상도 가로
						index += 2; // 해상도 세로
						index += 1; // FrameRate
						index += 1; // Recording Schedule 녹화 스케쥴 방식
						index += 1; // Recording Quality 비디오 화질
						index += 1; // Audio 녹화 포함 여부
						index += 1; // Video Standard(NTSC or PAL)
						// The covert byte sits 41 bytes into the record: 32 name bytes, 2 + 2
						// resolution bytes and five 1-byte fields.
						int covert = LittleEndianUtils.byte1ToInt(msg, index);
						index += 1; // Covert(Privacy Mask) available
						index += 1; // PTZ
						index += 1; // Video Loss
						index += 4; // AlarmIn
						index += 4; // AlarmOut
						// The disabled field starts 52 bytes into the record; only its first byte
						// is read, and the 4-byte skip below completes the 56-byte record.
						int cameraDisabled = LittleEndianUtils.byte1ToInt(msg, index);
						index += 4; // Camera Disabled

						// 0 == enbale, 1 == Disable
						// a covert camera is only available at user level 1
						enabledChannel[i] = (covert != 0 ? userLevel == 1 : cameraDisabled == 0);
					}

				}
			}
		}
		else
		{
			// Without an open socket the result is null with ONVIF_ERROR_CONNECTION.
			this.errorCode = ONVIF_ERROR_CONNECTION;
		}

		return enabledChannel;
	}

	private int getCameraSize(DeviceInfo deviceInfo)
	{
		// Needs the caller's open socket; sends 421 and reads the camera count as a 2-byte value
		// right after the 2-byte timezone field, returning 0 when no reply arrives.
		int returnval = 0;

		String[] responseCode = new String[] {

		"422"

		};

		// A single empty error code makes checkResult accept the first complete packet whatever
		// its command.
		String[] errorCode = new String[] {

		""

		};

		if (socket != null && socket.isConnected())
		{

			/** send and receive */
			ByteBuffer data = send("421", responseCode, errorCode, COMPANY_CODE_LGE, null);

			if (data != null)
			{
				byte[] msg = data.array();

				boolean isEncrypted = (ENCODING_ON == msg[COMMAND_LENGTH]);

				int index = isEncrypted ? 0 : COMMAND_LENGTH + ENCODING_FLAG_LENGTH;

				if (isEncrypted) msg = Blowfish.decrypt(msg, PACKET_LENGTH, msg.length - COMMAND_LENGTH - ENCODING_FLAG_LENGTH);

				index += SYSINFO_TIMEZONE_LENGTH;

				// 카메라 수
				int numberOfCamera = LittleEndianUtils.byte2ToInt(msg, index);
				returnval = numberOfCamera;

				data.clear();

				this.errorCode = ONVIF_OK;
			}
		}
		else
		{
			this.errorCode = ONVIF_ERROR_CONNECTION;
		}

		return returnval;
	}

	@Override
	public int getRelayNumber(DeviceInfo deviceInfo)
	{
		// Opens its own connection, queries 421 and returns the relay count, or 0 when the
		// connection or reply fails.
		int returnval = 0;

		String[] responseCode = new String[] {

		"422"

		};

		String[] errorCode = new String[] {

		""

		};

		if (!openConnection(deviceInfo)) return returnval;

		/** send and receive */
		ByteBuffer data = send("421", responseCode, errorCode, COMPANY_CODE_LGE, null);

		closeConnection();

		if (data != null)
		{
			byte[] msg = data.array();

			boolean isEncrypted = (ENCODING_ON == msg[COMMAND_LENGTH]);

			int index = isEncrypted ? 0 : COMMAND_LENGTH + ENCODING_FLAG_LENGTH;

			if (isEncrypted) msg = Blowfish.decrypt(msg, PACKET_LENGTH, msg.length - COMMAND_LENGTH - ENCODING_FLAG_LENGTH);

			// Skips 15 bytes of system info: timezone, camera count, audio count and video
			// standard at 2 bytes each, server type at 4, another 2-byte field and one byte, so
			// the count sits at offset 19 of an unencrypted body.
			index += SYSINFO_TIMEZONE_LENGTH;
			index += SYSINFO_NUM_CAMERA_LENGTH;
			index += SYSINFO_NUM_AUDIO_LENGTH;
			index += SYSINFO_VIDEO_STD_LENGTH;
			index += SYSINFO_SERVER_TYPE_LENGTH;
			index += SYSINFO_VIDEO_STD_LENGTH;
			index += 1;

			// 중계기 수
			int numberOfRelay = LittleEndianUtils.byte1ToInt(msg, index);
			// The relay count is a single byte.
			returnval = numberOfRelay;

			data.clear();

			this.errorCode = ONVIF_OK;
		}

		return returnval;
	}

	@Override
	public ArrayList<String> getRelayInfo4DVR(DeviceInfo deviceInfo)
	{
		// Makes two connections, getRelayNumber first and then a 631 state query; returns an empty
		// list when there are no relays or the second connection fails.
		ArrayList<String> relayState = new ArrayList<String>();

		int numberOfRelay = 0;

		int state = 0;

		numberOfRelay = getRelayNumber(deviceInfo);

		if (numberOfRelay > 0)
		{

			String[] responseCode = new String[] {

			"632"

			};

			String[] errorCode = new String[] {

			"963"

			};

			if (!openConnection(deviceInfo)) return relayState;

			/** send and receive */
			ByteBuffer data = send("631", responseCode, errorCode, COMPANY_CODE_LGE, null);

			closeConnection();

			if (data != null)
			{
				byte[] msg = data.array();

				boolean isEncrypted = (ENCODING_ON == msg[COMMAND_LENGTH]);

				int index = isEncrypted ? 0 : COMMAND_LENGTH + ENCODING_FLAG_LENGTH;

				if (isEncrypted) msg = Blowfish.decrypt(msg, PACKET_LENGTH, msg.length - COMMAND_LENGTH - ENCODING_FLAG_LENGTH);

				// Relay states arrive as one 4-byte little-endian bit mask, bit i for relay i;
				// with 3 relays and state 5 the list is true, false, true.
				state = LittleEndianUtils.byteToInt(msg, index);

				for (int i = 0; i < numberOfRelay; i++)
				{
					// true = relay on, false = relay off
					relayState.add("" + ((((1 << i) & state) > 0) ? "true" : "false"));
				}

				this.errorCode = ONVIF_OK;
			}
		}
		return relayState;
	}

	@Override
	public void setRelayInfo(DeviceInfo deviceInfo, int index, boolean isOn)
	{

		// 860 switches the relay on and 861 off; the payload is a 4-byte little-endian mask with
		// only bit index set, so index 2 sends 04 00 00 00.
		String command = (isOn) ? "860" : "861";
		ByteBuffer packetBuffer = ByteBuffer.allocate(SETRELAY_MASK);
		packetBuffer.order(ByteOrder.LITTLE_ENDIAN);
		packetBuffer.putInt((1 << index));
		byte[] msg = packetBuffer.array();

		if (msg != null)
		{
			if (!openConnection(deviceInfo)) return;
			/** send and receive */
			@SuppressWarnings("unused")
			ByteBuffer data = send(command, null, null, COMPANY_CODE_LGE, msg);
			// ONVIF_OK is set without any reply being read, since send() returns right after
			// writing when responseCode is null.
			errorCode = ONVIF_OK;

			closeConnection();
		}

	}

	@Override
	public void controlPTZ(DeviceInfo deviceInfo, int index, int subIndex, int ch, String username)
	{
		// Command choice: subIndex 0 keeps 537 for index 0, 1 or 2; index 0 maps subIndex 1 to 4
		// onto 517, 518, 515, 516; index 1 maps 1 and 2 onto 513, 514; index 2 maps 1 and 2 onto
		// 512, 511; anything else leaves command null and nothing is sent.
		String command = "537";
		switch (index)
		{
			case 0:
				switch (subIndex)
				{
					case 0:
						break;
					case 1:
						command = "517";
						break;
					case 2:
						command = "518";
						break;
					case 3:
						command = "515";
						break;
					case 4:
						command = "516";
						break;
					default:
						command = null;
						break;
				}
				break;
			case 1:
				switch (subIndex)
				{
					case 0:
						break;
					case 1:
						command = "513";
						break;
					case 2:
						command = "514";
						break;
					default:
						command = null;
						break;
				}
				break;
			case 2:
				switch (subIndex)
				{
					case 0:
						break;
					case 1:
						command = "512";
						break;
					case 2:
						command = "511";
						break;
					default:
						command = null;
						break;
				}
				break;
			default:
				command = null;
				break;
		}

		if (command != null)
		{
			// The ch value goes out as a 4-byte little-endian payload; exceptions are swallowed
			// and the finally block closes the socket in every case.
			if (!openConnection(deviceInfo)) return;
			try
			{

				ByteBuffer packetBuffer = ByteBuffer.allocate(PTZ_CAM_MASK_LENGTH);
				packetBuffer.order(ByteOrder.LITTLE_ENDIAN);
				packetBuffer.putInt(ch);
				byte[] msg = packetBuffer.array();

				if (msg != null)
				{
					/** send and receive */
					@SuppressWarnings("unused")
					ByteBuffer data = send(command, null, null, COMPANY_CODE_LGE, msg);
					errorCode = ONVIF_OK;
				}
			}
			catch (Exception e)
			{
			}
			finally
			{
				closeConnection();
			}

		}

	}

	private boolean startPtz(int camMask)
	{
		// Needs the socket already open; writes command 501 with the 4-byte mask and returns true
		// without reading a reply. Without an open socket it returns false and sets
		// ONVIF_ERROR_CONNECTION.
		if (socket != null && socket.isConnected())
		{

			ByteBuffer packetBuffer = ByteBuffer.allocate(PTZ_CAM_MASK_LENGTH);
			packetBuffer.order(ByteOrder.LITTLE_ENDIAN);
			packetBuffer.putInt(camMask);
			byte[] msg = packetBuffer.array();

			if (msg != null)
			{
				/** send and receive */
				@SuppressWarnings("unused")
				ByteBuffer data = send("501", null, null, COMPANY_CODE_LGE, msg);
				return true;
			}
		}
		else
		{
			errorCode = ONVIF_ERROR_CONNECTION;
			return false;
		}
		return false;
	}

	private void stopPtz(int camMask)
	{
		// Same as startPtz(int) with command 502; with no open socket it does nothing and leaves
		// errorCode unchanged.
		if (socket != null && socket.isConnected())
		{

			ByteBuffer packetBuffer = ByteBuffer.allocate(PTZ_CAM_MASK_LENGTH);
			packetBuffer.order(ByteOrder.LITTLE_ENDIAN);
			packetBuffer.putInt(camMask);
			byte[] msg = packetBuffer.array();

			if (msg != null)
			{
				/** send and receive */
				@SuppressWarnings("unused")
				ByteBuffer data = send("502", null, null, COMPANY_CODE_LGE, msg);
			}
		}
	}

	@Override
	public ArrayList<String> monitor(DeviceInfo deviceInfo)
	{

		// Returns an empty list, never null.
		return new ArrayList<String>();
	}

	@Override
	public int getUserLevel4Dvr()
	{

		return userLevel;
	}

	@Override
	public boolean[] getUserGroup4Dvr(DeviceInfo deviceInfo)
	{
		if (!openConnection(deviceInfo)) return null;

		// Model names containing S500, LE21 or LE31 take the S500 path and all others the LE41xx
		// path; both run on the connection opened here, which is closed afterwards.
		boolean[] result = (deviceInfo.Model.indexOf("S500") >= 0 || deviceInfo.Model.indexOf("LE21") >= 0 || deviceInfo.Model
				.indexOf("LE31") >= 0) ? getUserGroup4DvrS500(deviceInfo) : getUserGroup4DvrLe41xx(deviceInfo);

		closeConnection();

		return result;
	}

	@Override
	public boolean getUserGroup4DvrWithPtz(DeviceInfo deviceInfo)
	{
		if (!openConnection(deviceInfo)) return false;

		// Only opens and closes a connection; the result is always false, and a successful open
		// leaves errorCode at ONVIF_ERROR_ETC.
		boolean result = false;

		closeConnection();

		return result;
	}

	private boolean[] getUserGroup4DvrS500(DeviceInfo deviceInfo)
	{
		// Only models whose name contains LE21 are queried; for S500 and LE31 the result is null
		// and errorCode keeps its earlier value.
		boolean[] returnval = null;
		int cameraSize = 0;

		if (socket != null && socket.isConnected())
		{
			if (deviceInfo.Model.indexOf("LE21") >= 0)
			{
				String[] responseCode = new String[] {

				"110"

				};

				String[] errorCode = new String[] {

				"911"

				};

				// The login payload is 68 bytes: company code, three reserved bytes, then user id
				// and password each zero-padded to 32 bytes in the platform default charset. An id
				// or password longer than 32 bytes makes put throw BufferOverflowException.
				ByteBuffer packetBuffer = ByteBuffer.allocate(LOGIN2_COMPANY_CODE_LENGTH + LOGIN2_RESERVED_DATA_LENGTH
						+ LOGIN2_USERID_LENGTH + LOGIN2_USERPW_LENGTH);
				packetBuffer.order(ByteOrder.LITTLE_ENDIAN);
				packetBuffer.put(COMPANY_CODE_LGE);
				packetBuffer.put(LOGIN2_RESERVED_DATA);
				byte[] userName = deviceInfo.Id.getBytes();
				packetBuffer.put(userName);
				for (int i = userName.length; i < LOGIN2_USERID_LENGTH; i++)
				{
					packetBuffer.put((byte) 0x00);
				}
				byte[] passWord = deviceInfo.Password.getBytes();
				packetBuffer.put(passWord);
				for (int i = passWord.length; i < LOGIN2_USERPW_LENGTH; i++)
				{
					packetBuffer.put((byte) 0x00);
				}

				// The whole 68-byte payload is encrypted and sent with the ENCODING_ON flag under
				// command 112; on this path the expected reply is 110, or 911 on failure.
				byte[] msg = Blowfish.encrypt(packetBuffer.array(), 0, LOGIN2_COMPANY_CODE_LENGTH
						+ LOGIN2_RESERVED_DATA_LENGTH
						+ LOGIN2_USERID_LENGTH
						+ LOGIN2_USERPW_LENGTH);

				if (msg != null)
				{
					/** send and receive */
					ByteBuffer data = send("112", responseCode, errorCode, ENCODING_ON, msg);

					if (data != null)
					{

						byte[] result = data.array();

						// send() accepts error replies as well, so the command of the returned
						// body is compared with 911 here.
						String responseString = new String(result, 0, COMMAND_LENGTH);

						boolean ecnrypted = (ENCODING_ON == result[COMMAND_LENGTH]);

						for (int i = 0; i < errorCode.length; i++)
						{
							if (responseString.equals(errorCode[i]))
							{

								// 로그인 실패 원인
								int errorCause = LittleEndianUtils.byteToInt(result, COMMAND_LENGTH
										+ ENCODING_FLAG_LENGTH);

								Log.d("IPSolute", "ErrorCause" + errorCause);

								// The failure cause is the 4-byte value right after the command
								// and flag, read before any decryption; 1 and 2 mean a wrong id or
								// password, and unlisted causes give ONVIF_ERROR_ETC.
								switch (errorCause)
								{
									case 0x01:
									case 0x02:
										this.errorCode = ONVIF_ERROR_WRONG_IDPW;
										break;
									case 0x03:
										this.errorCode = ONVIF_ERROR_ID_USE_OTHER;
										break;
									case 0x04:
										this.errorCode = ONVIF_ERROR_ADMIN_USED;
										break;
									case 0x19:
										this.errorCode = ONVIF_ERROR_USER_OVER;
										break;
									case 0x18:
										this.errorCode = ONVIF_ERROR_POWER_USED;
										break;
									default:
										this.errorCode = ONVIF_ERROR_ETC;
										break;
								}

								return null;
							}
						}

						int index = ecnrypted ? 0 : COMMAND_LENGTH + ENCODING_FLAG_LENGTH;

						if (ecnrypted) result = Blowfish.decrypt(result, PACKET_LENGTH, result.length - COMMAND_LENGTH - ENCODING_FLAG_LENGTH);

						// The user level is the first 4 bytes of the payload and is stored in the
						// userLevel field.
						userLevel = LittleEndianUtils.byteToInt(result, index);

						// Both follow-up queries go out on this same socket after the login; the
						// camera count bounds how many records getEnabledChannelInfo reads.
						cameraSize = getCameraSize(deviceInfo);

						returnval = getEnabledChannelInfo(deviceInfo, userLevel, cameraSize);

						this.errorCode = ONVIF_OK;
					}
				}
			}
		}
		else
		{
			errorCode = ONVIF_ERROR_CONNECTION;
		}

		return returnval;
	}

	private boolean[] getUserGroup4DvrLe41xx(DeviceInfo deviceInfo)
	{
		// Logs in with command 112 expecting 113 and returns one flag per channel from the 24
		// channel masks, or null on failure.
		boolean[] returnval = null;
		if (socket != null && socket.isConnected())
		{
			String[] responseCode = new String[] {

			"113"

			};

			String[] errorCode = new String[] {

			"911"

			};
			ByteBuffer packetBuffer = ByteBuffer.allocate(LOGIN2_COMPANY_CODE_LENGTH + LOGIN2_RESERVED_DATA_LENGTH
					+ LOGIN2_USERID_LENGTH + LOGIN2_USERPW_LENGTH);
			packetBuffer.order(ByteOrder.LITTLE_ENDIAN);
			packetBuffer.put(COMPANY_CODE_LGE);
			packetBuffer.put(LOGIN2_RESERVED_DATA);
			byte[] userName = deviceInfo.Id.getBytes();
			packetBuffer.put(userName);
			for (int i = userName.length; i < LOGIN2_USERID_LENGTH; i++)
			{
				packetBuffer.put((byte) 0x00);
			}
			byte[] passWord = deviceInfo.Password.getBytes();
			packetBuffer.put(passWord);
			for (int i = passWord.length; i < LOGIN2_USERPW_LENGTH; i++)
			{
				packetBuffer.put((byte) 0x00);
			}

			byte[] msg = Blowfish.encrypt(packetBuffer.array(), 0, LOGIN2_COMPANY_CODE_LENGTH
					+ LOGIN2_RESERVED_DATA_LENGTH
					+ LOGIN2_USERID_LENGTH
					+ LOGIN2_USERPW_LENGTH);

			if (msg != null)
			{
				/** send and receive */
				ByteBuffer data = send("112", responseCode, errorCode, ENCODING_ON, msg);

				if (data != null)
				{

					byte[] result = data.array();

					String responseString = new String(result, 0, COMMAND_LENGTH);

					boolean ecnrypted = (ENCODING_ON == result[COMMAND_LENGTH]);

					// 리턴값이 에러 Array 와 같다면 errorCode return
					for (int i = 0; i < errorCode.length; i++)
					{
						if (responseString.equals(errorCode[i]))
						{
							// Any 911 reply is reported as a wrong id or password; no cause value
							// is read on this path.
							this.errorCode = ONVIF_ERROR_WRONG_IDPW;
							return null;
						}
					}

					int index = ecnrypted ? 0 : COMMAND_LENGTH + ENCODING_FLAG_LENGTH;

					if (ecnrypted) result = Blowfish.decrypt(result, PACKET_LENGTH, result.length - COMMAND_LENGTH - ENCODING_FLAG_LENGTH);

					// Masks start 60 bytes into the payload (4 level + 24 group name + 32) and
					// span 24 × 4 = 96 bytes; a channel is enabled when its 4-byte mask is
					// non-zero.
					index += LOGIN2_USER_LEVEL;
					index += LOGIN2_USERGROUP_NAME;
					// eight 4-byte permission fields precede the channel masks
					index += 4 * 8;

					int[] bitMask = new int[USERGROUP_CHANNELSIZE];
					returnval = new boolean[USERGROUP_CHANNELSIZE];
					for (int i = 0; i < USERGROUP_CHANNELSIZE; i++)
					{
						bitMask[i] = LittleEndianUtils.byteToInt(result, index);
						returnval[i] = (bitMask[i] == 0) ? false : true;
						index += 4;
					}

					this.errorCode = ONVIF_OK;
				}
			}
		}
		else
		{
			errorCode = ONVIF_ERROR_CONNECTION;
		}
		return returnval;
	}

	@Override
	public boolean[] getUserGroup4Dvr2(DeviceInfo deviceInfo)
	{
		if (!openConnection(deviceInfo)) return null;

		// Same model split as getUserGroup4Dvr; the S500 family goes through the same login and
		// query path, the others through a variant that also tests the 4-byte field at payload
		// offset 32.
		boolean[] result = (deviceInfo.Model.indexOf("S500") >= 0
				|| deviceInfo.Model.indexOf("LE21") >= 0
				|| deviceInfo.Model.indexOf("LE31") >= 0) ? getUserGroup4Dvr2S500(deviceInfo)
				: getUserGroup4Dvr2Le41xx(deviceInfo);

		closeConnection();

		return result;
	}

	private boolean[] getUserGroup4Dvr2S500(DeviceInfo deviceInfo)
	{
		return getUserGroup4DvrS500(deviceInfo);
	}

	private boolean[] getUserGroup4Dvr2Le41xx(DeviceInfo deviceInfo)
	{
		boolean[] returnval = null;

		if (socket != null && socket.isConnected())
		{
			String[] responseCode = new String[] {

			"113"

			};

			String[] errorCode = new String[] {

			"911"

			};
			ByteBuffer packetBuffer = ByteBuffer.allocate(LOGIN2_COMPANY_CODE_LENGTH + LOGIN2_RESERVED_DATA_LENGTH
					+ LOGIN2_USERID_LENGTH + LOGIN2_USERPW_LENGTH);
			packetBuffer.order(ByteOrder.LITTLE_ENDIAN);
			packetBuffer.put(COMPANY_CODE_LGE);
			packetBuffer.put(LOGIN2_RESERVED_DATA);
			byte[] userName = deviceInfo.Id.getBytes();
			packetBuffer.put(userName);
			for (int i = userName.length; i < LOGIN2_USERID_LENGTH; i++)
			{
				packetBuffer.put((byte) 0x00);
			}
			byte[] passWord = deviceInfo.Password.getBytes();
			packetBuffer.put(passWord);
			for (int i = passWord.length; i < LOGIN2_USERPW_LENGTH; i++)
			{
				packetBuffer.put((byte) 0x00);
			}

			byte[] msg = Blowfish.encrypt(packetBuffer.array(), 0, LOGIN2_COMPANY_CODE_LENGTH
					+ LOGIN2_RESERVED_DATA_LENGTH
					+ LOGIN2_USERID_LENGTH
					+ LOGIN2_USERPW_LENGTH);

			if (msg != null)
			{
				/** send and receive */
				ByteBuffer data = send("112", responseCode, errorCode, ENCODING_ON, msg);

				if (data != null)
				{
					byte[] result = data.array();

					String responseString = new String(result, 0, COMMAND_LENGTH);

					boolean ecnrypted = (ENCODING_ON == result[COMMAND_LENGTH]);

					// 리턴값이 에러 Array 와 같다면 errorCode return
					for (int i = 0; i < errorCode.length; i++)
					{
						if (responseString.equals(errorCode[i]))
						{
							this.errorCode = ONVIF_ERROR_WRONG_IDPW;
							return null;

						}
					}

					int index = ecnrypted ? 0 : COMMAND_LENGTH + ENCODING_FLAG_LENGTH;

					if (ecnrypted) result = Blowfish.decrypt(result, PACKET_LENGTH, result.length - COMMAND_LENGTH - ENCODING_FLAG_LENGTH);

					// Unlike getUserGroup4DvrLe41xx, this path also stores the user level from the
					// first 4 bytes.
					userLevel = LittleEndianUtils.byteToInt(result, index);
					index += LOGIN2_USER_LEVEL;
					index += LOGIN2_USERGROUP_NAME;
					// After level (4) and group name (24) one 4-byte field is skipped, so the
					// field tested next is at offset 32; the masks then start at 32 + 4 + 24 = 60,
					// as in the other variant.
					index += 4;

					// channels are only enabled while this field is set
					int camMask = LittleEndianUtils.byteToInt(result, index);
					boolean camMaskSet = (camMask != 0);
					index += 4;
					// six more 4-byte permission fields precede the channel masks
					index += 4 * 6;

					int[] bitMask = new int[USERGROUP_CHANNELSIZE];
					returnval = new boolean[USERGROUP_CHANNELSIZE];
					for (int i = 0; i < USERGROUP_CHANNELSIZE; i++)
					{
						bitMask[i] = LittleEndianUtils.byteToInt(result, index);
						// The conditional operator binds looser than &&, so this reads as bitMask
						// != 0 && camMaskSet: a zero field at offset 32 disables every channel.
						returnval[i] = (bitMask[i] == 0) ? false : true && camMaskSet;
						index += 4;
					}

					this.errorCode = ONVIF_OK;
				}

			}
		}
		else
		{
			errorCode = ONVIF_ERROR_CONNECTION;
		}
		return returnval;
	}

	@Override
	public boolean getEnableAlarmOff(DeviceInfo deviceInfo)
	{
		boolean returnval = false;

		// The answer depends on the model: S500 or LE31 give false with ONVIF_ERROR_ETC, LE21
		// gives true with ONVIF_OK without contacting the device, and any other model logs in and
		// reads a flag. The S500 test runs first, so a name matching both S500 and LE21 gives
		// false.
		if (deviceInfo.Model.indexOf("S500") >= 0 || deviceInfo.Model.indexOf("LE31") >= 0)
		{
			this.errorCode = ONVIF_ERROR_ETC;
			return false;
		}
		else if (deviceInfo.Model.indexOf("LE21") >= 0)
		{
			returnval = true;
			this.errorCode = ONVIF_OK;
			return returnval;
		}
		else
		{
			// LE41xx

			String[] responseCode = new String[] {

			"113"

			};
			String[] error_responseCode = new String[] {

			"911"

			};

			// The login payload is built and encrypted before the connection is opened.
			ByteBuffer packetBuffer =
					ByteBuffer.allocate(LOGIN2_COMPANY_CODE_LENGTH + LOGIN2_RESERVED_DATA_LENGTH
							+ LOGIN2_USERID_LENGTH
							+ LOGIN2_USERPW_LENGTH);
			packetBuffer.order(ByteOrder.LITTLE_ENDIAN);

			packetBuffer.put(COMPANY_CODE_LGE);
			packetBuffer.put(LOGIN2_RESERVED_DATA);
			byte[] userName = deviceInfo.Id.getBytes();
			packetBuffer.put(userName);
			for (int i = userName.length; i < LOGIN2_USERID_LENGTH; i++)
			{
				packetBuffer.put((byte) 0x00);
			}
			byte[] passWord = deviceInfo.Password.getBytes();
			packetBuffer.put(passWord);
			for (int i = passWord.length; i < LOGIN2_USERPW_LENGTH; i++)
			{
				packetBuffer.put((byte) 0x00);
			}
			byte[] msg = Blowfish.encrypt(packetBuffer.array(), 0, LOGIN2_COMPANY_CODE_LENGTH
					+ LOGIN2_RESERVED_DATA_LENGTH
					+ LOGIN2_USERID_LENGTH
					+ LOGIN2_USERPW_LENGTH);

			if (msg != null)
			{

				if (!openConnection(deviceInfo)) return false;

				/** send and receive */
				ByteBuffer buffer = send("112", responseCode, error_responseCode, ENCODING_ON, msg);

				closeConnection();

				if (buffer != null)
				{

					byte[] result = buffer.array();

					String responseString = new String(result, 0, COMMAND_LENGTH);

					boolean ecnrypted = (ENCODING_ON == result[COMMAND_LENGTH]);

					// 리턴값이 에러 Array 와 같다면 errorCode return
					for (int i = 0; i < error_responseCode.length; i++)
					{
						if (responseString.equals(error_responseCode[i]))
						{
							this.errorCode = ONVIF_ERROR_WRONG_IDPW;
							return false;

						}
					}

					int index = ecnrypted ? 0 : COMMAND_LENGTH + ENCODING_FLAG_LENGTH;

					if (ecnrypted) result = Blowfish.decrypt(result, PACKET_LENGTH, result.length - COMMAND_LENGTH - ENCODING_FLAG_LENGTH);

					// The flag is the 4-byte value at payload offset 40 (level 4, group name 24,
					// three 4-byte fields); any non-zero value counts as true.
					int isSupport = LittleEndianUtils.byteToInt(result, index + LOGIN2_USER_LEVEL
							+ LOGIN2_USERGROUP_NAME
							+ 4 + 4 + 4);

					returnval = isSupport == 0 ? false : true;

					this.errorCode = ONVIF_OK;
				}
			}

		}

		return returnval;
	}

	@Override
	public String getUserLevelForIpCam(DeviceInfo deviceInfo)
	{
		return null;
	}

	@Override
	public boolean isEnableRelay(DeviceInfo deviceInfo)
	{
		// Logs in with command 112 and returns whether relays may be used: S500-family models
		// (S500, LE21, LE31) expect reply 110 and allow it for user level 2 or lower; others
		// expect 113 and need the field at payload offset 40 to equal exactly 1.
		boolean returnval = false;

		String[] responseCode = new String[] {

		"113"

		};

		String[] error_responseCode = new String[] {

		"911"

		};

		if (!openConnection(deviceInfo)) return false;

		ByteBuffer packetBuffer = ByteBuffer
				.allocate(LOGIN2_COMPANY_CODE_LENGTH + LOGIN2_RESERVED_DATA_LENGTH + LOGIN2_USERID_LENGTH
						+ LOGIN2_USERPW_LENGTH);

		packetBuffer.order(ByteOrder.LITTLE_ENDIAN);

		packetBuffer.put(COMPANY_CODE_LGE);
		packetBuffer.put(LOGIN2_RESERVED_DATA);
		byte[] userName = deviceInfo.Id.getBytes();
		packetBuffer.put(userName);
		for (int i = userName.length; i < LOGIN2_USERID_LENGTH; i++)
		{
			packetBuffer.put((byte) 0x00);
		}
		byte[] passWord = deviceInfo.Password.getBytes();
		packetBuffer.put(passWord);
		for (int i = passWord.length; i < LOGIN2_USERPW_LENGTH; i++)
		{
			packetBuffer.put((byte) 0x00);
		}

		byte[] msg = Blowfish.encrypt(packetBuffer.array(), 0, LOGIN2_COMPANY_CODE_LENGTH + LOGIN2_RESERVED_DATA_LENGTH
				+ LOGIN2_USERID_LENGTH + LOGIN2_USERPW_LENGTH);

		if (msg != null)
		{
			// ret records which reply layout to parse, 1 for the S500 family and 0 otherwise.
			int ret = 0;
			ByteBuffer buffer = null;

			boolean isS500 = (deviceInfo.Model.indexOf("S500") >= 0 ||
					deviceInfo.Model.indexOf("LE21") >= 0 || deviceInfo.Model.indexOf("LE31") >= 0);

			if (isS500)
			{
				/** send and receive */
				responseCode = new String[] {

				"110"

				};

				buffer = send("112", responseCode, error_responseCode, ENCODING_ON, msg);
				ret = 1;
			}
			else
			{
				buffer = send("112", responseCode, error_responseCode, ENCODING_ON, msg);
				ret = 0;
			}

			closeConnection();

			if (buffer != null)
			{

				byte[] result = buffer.array();

				String responseString = new String(result, 0, COMMAND_LENGTH);

				boolean ecnrypted = (ENCODING_ON == result[COMMAND_LENGTH]);

				// 리턴값이 에러 Array 와 같다면 errorCode return
				if (responseString.equalsIgnoreCase(error_responseCode[0]))
				{
					// Reached when the reply command equals the first error code, compared
					// ignoring case; reported as a wrong id or password.
					this.errorCode = ONVIF_ERROR_WRONG_IDPW;
					return false;

				}

				int index = ecnrypted ? 0 : COMMAND_LENGTH + ENCODING_FLAG_LENGTH;

				if (ecnrypted) result = Blowfish.decrypt(result, PACKET_LENGTH, result.length - COMMAND_LENGTH - ENCODING_FLAG_LENGTH);

				if (ret == 0)
				{
					int isSupport = LittleEndianUtils.byteToInt(result, index + LOGIN2_USER_LEVEL
							+ LOGIN2_USERGROUP_NAME + 4 + 4 + 4);

					// Here only the value 1 counts as true, while getEnableAlarmOff accepts any
					// non-zero value at the same offset.
					returnval = isSupport == 1 ? true : false;
				}
				else
				{

					// This local shadows the userLevel field, which is left unchanged.
					int userLevel = LittleEndianUtils.byteToInt(result, index);

					returnval = userLevel <= 2 ? true : false;
				}
				this.errorCode = ONVIF_OK;
			}
		}

		return returnval;
	}

	@Override
	public ArrayList<VideoItem> getVideoList(DeviceInfo deviceInfo,
			int year,
			int month, int day, int hour, int camNum)
	{
		// Asks the DVR with command 327 for a minute-by-minute recording map and turns runs of one
		// recording state into VideoItem entries for a single camera.
		String[] responseCode = new String[] {

		"328"

		};

		String[] error_responseCode = new String[] {

		"932"

		};

		// Calendar months are zero-based, hence month - 1; minutes start at zero.
		GregorianCalendar startCal = new GregorianCalendar(year, (month - 1), day, hour, 0);
		// forces the calendar fields to be computed
		startCal.get(GregorianCalendar.YEAR);

		// DVR은 GMT+0 값으로 요청하기 때문에 보정해줌
		int year_ = DateUtil.getGMT0Year(startCal);
		int month_ = DateUtil.getGMT0Month(startCal);
		int dayOfWeek_ = DateUtil.getGMT0DayOfWeek(startCal);
		int day_ = DateUtil.getGMT0Day(startCal);
		int hour_ = DateUtil.getGMT0Hour(startCal);
		int min_ = DateUtil.getGMT0Minute(startCal);
		int sec_ = 0;
		int msec_ = 0;

		// The request is a 16-byte time structure of eight 2-byte fields: year, month, day of
		// week, day, hour, minute, second and millisecond, expressed in GMT+0 through DateUtil.
		ByteBuffer packetBuffer = ByteBuffer.allocate(VIDEOLIST_TIME_LENGTH);

		packetBuffer.order(ByteOrder.LITTLE_ENDIAN);

		packetBuffer.put(LittleEndianUtils.intToByte2(year_));
		packetBuffer.put(LittleEndianUtils.intToByte2(month_));
		packetBuffer.put(LittleEndianUtils.intToByte2(dayOfWeek_));
		packetBuffer.put(LittleEndianUtils.intToByte2(day_));
		packetBuffer.put(LittleEndianUtils.intToByte2(hour_));
		packetBuffer.put(LittleEndianUtils.intToByte2(min_));
		packetBuffer.put(LittleEndianUtils.intToByte2(sec_));
		packetBuffer.put(LittleEndianUtils.intToByte2(msec_));

		byte[] msg = packetBuffer.array();

		if (msg != null)
		{
			// Returns null when the connection fails; otherwise the list is returned, null when no
			// reply arrived and empty when the reply lacks this camera's block.
			if (!openConnection(deviceInfo)) return null;
			/** send and receive */
			ByteBuffer data = send("327", responseCode, error_responseCode, COMPANY_CODE_LGE, msg);
			ArrayList<VideoItem> ar = null;

			closeConnection();

			if (data != null)
			{
				VideoItem vi = null;

				byte[] result = data.array();

				boolean ecnrypted = (ENCODING_ON == result[COMMAND_LENGTH]);

				int index = ecnrypted ? 0 : COMMAND_LENGTH + ENCODING_FLAG_LENGTH;

				if (ecnrypted) result = Blowfish.decrypt(result, PACKET_LENGTH, result.length - COMMAND_LENGTH - ENCODING_FLAG_LENGTH);

				ar = new ArrayList<VideoItem>();

				// Each camera's block is 25 × 60 = 1500 state bytes, one per minute over 25 hours;
				// camNum 1 in an unencrypted body starts at 4 + 1500 = 1504 and the block must end
				// by 3004.
				index += (25 * 60) * camNum;

				if ((index + (25 * 60)) <= result.length)
				{
					// lastState persists across hour rows, so a run that crosses an hour boundary
					// stays one item.
					byte lastState = 0;

					for (int h = 0; h < 25; h++)
					{
						for (int m = 0; m < 60; m++)
						{

							byte state = result[index + m];

							if (state != 0)
							{
								// A new item starts only when a non-zero state differs from the
								// previous minute's; a zero minute resets lastState, so a gap
								// splits runs even of the same state.
								if (lastState != state)
								{

									vi = new VideoItem();

									vi.setVideoType(state);

									// Start time is the local request time plus h hours and m
									// minutes, measured from the clone of startCal rather than
									// from the GMT+0 values sent.
									GregorianCalendar cal = (GregorianCalendar) startCal.clone();

									cal.get(GregorianCalendar.YEAR);

									// 8:30 이면..-> 시는 8+h(계산한 후의 시간 값)
									// 분은 m (계산한 후의 시간 값)
									cal.add(GregorianCalendar.HOUR, h);
									cal.add(GregorianCalendar.MINUTE, m);

									vi.setStartTime(cal);

									vi.setCamNum(camNum);

									lastState = state;

									ar.add(vi);
								}

								// Every non-zero minute adds one to the current item: states 1, 1,
								// 1, 2 at minutes 10 to 13 of the first hour give an item at +10
								// min counted three times and one at +13 min counted once.
								vi.setPlayMinute(vi.getPlayMinute() + 1);
							}
							else
								lastState = state;
						}

						// index moves 60 bytes per hour row while m indexes within the row.
						index += 60;
					}
					this.errorCode = ONVIF_OK;
				}
			}

			return ar;
		}

		return null;
	}

	@Override
	public ArrayList<String> getRecordingTime(DeviceInfo deviceInfo,
			int cam,
			int sYear, int sMonth, int sDay, int sHour, int sMinute, int sSecond,
			int eYear,
			int eMonth, int eDay, int eHour, int eMinute, int eSecond)
	{
		ArrayList<String> ar = null;
		// The request is a 4-byte camera value followed by start and end structures of eight
		// 2-byte fields each, 36 bytes in all; day of week, start seconds and both millisecond
		// fields go out as 0 and the end seconds as 59.
		ByteBuffer packetBuffer = ByteBuffer.allocate(PTZ_CAM_MASK_LENGTH + RECODING_TIME_START_TIME_LENGTH
				+ RECODING_TIME_END_TIME_LENGTH);

		packetBuffer.order(ByteOrder.LITTLE_ENDIAN);
		packetBuffer.putInt(cam);
		packetBuffer.put(LittleEndianUtils.intToByte2(sYear));
		packetBuffer.put(LittleEndianUtils.intToByte2(sMonth));
		packetBuffer.put(LittleEndianUtils.intToByte2(0));
		packetBuffer.put(LittleEndianUtils.intToByte2(sDay));
		packetBuffer.put(LittleEndianUtils.intToByte2(sHour));
		packetBuffer.put(LittleEndianUtils.intToByte2(sMinute));
		packetBuffer.put(LittleEndianUtils.intToByte2(0));
		packetBuffer.put(LittleEndianUtils.intToByte2(0));

		packetBuffer.put(LittleEndianUtils.intToByte2(eYear));
		packetBuffer.put(LittleEndianUtils.intToByte2(eMonth));
		packetBuffer.put(LittleEndianUtils.intToByte2(0));
		packetBuffer.put(LittleEndianUtils.intToByte2(eDay));
		packetBuffer.put(LittleEndianUtils.intToByte2(eHour));
		packetBuffer.put(LittleEndianUtils.intToByte2(eMinute));
		packetBuffer.put(LittleEndianUtils.intToByte2(59));
		packetBuffer.put(LittleEndianUtils.intToByte2(0));
		byte[] msg = packetBuffer.array();
		if (msg != null)
		{
			String[] responseCode = new String[] {

			"252"

			};
			// With an empty error code the first complete packet is accepted whatever its command.
			String[] error_responseCode = new String[] {

			""

			};
			if (!openConnection(deviceInfo)) return null;

			/** send and receive */
			ByteBuffer data = send("251", responseCode, error_responseCode, COMPANY_CODE_LGE, msg);

			closeConnection();

			if (data != null)
			{
				byte[] result = data.array();

				boolean ecnrypted = (ENCODING_ON == result[COMMAND_LENGTH]);

				int index = ecnrypted ? 0 : COMMAND_LENGTH + ENCODING_FLAG_LENGTH;

				if (ecnrypted) result = Blowfish.decrypt(result, PACKET_LENGTH, result.length - COMMAND_LENGTH - ENCODING_FLAG_LENGTH);
				ar = new ArrayList<String>();
				// The reply holds start and end structures in the same layout; day of week and
				// milliseconds are skipped, and each time is formatted as year/month/day
				// hour:minute:second without zero padding.
				int startYear = LittleEndianUtils.byte2ToInt(result, index);
				index += 2;
				int startMonth = LittleEndianUtils.byte2ToInt(result, index);
				index += 2;
				index += 2;
				int startDate = LittleEndianUtils.byte2ToInt(result, index);
				index += 2;
				int startHour = LittleEndianUtils.byte2ToInt(result, index);
				index += 2;
				int startMin = LittleEndianUtils.byte2ToInt(result, index);
				index += 2;
				int startSec = LittleEndianUtils.byte2ToInt(result, index);
				index += 2;
				index += 2;
				ar.add("Start Time:" + startYear + "/" + startMonth + "/"
						+ startDate + " " + startHour + ":" + startMin + ":"
						+ startSec);
				int endYear = LittleEndianUtils.byte2ToInt(result, index);
				index += 2;
				int endMonth = LittleEndianUtils.byte2ToInt(result, index);
				index += 2;
				index += 2;
				int endDate = LittleEndianUtils.byte2ToInt(result, index);
				index += 2;
				int endHour = LittleEndianUtils.byte2ToInt(result, index);
				index += 2;
				int endMin = LittleEndianUtils.byte2ToInt(result, index);
				index += 2;
				int endSec = LittleEndianUtils.byte2ToInt(result, index);

				ar.add("End Time:" + endYear + "/" + endMonth + "/" + endDate
						+ " " + endHour + ":" + endMin + ":" + endSec);
				this.errorCode = ONVIF_OK;
			}

		}

		return ar;
	}

	private ByteBuffer send(String command, String[] responseCode, String[] errorCode, byte companyCode, byte[] msg)
	{
		// Packet layout: 4-byte little-endian body length, 3-byte command, the companyCode byte in
		// the flag position, then msg. For setRelayInfo the body is 3 + 1 + 4 = 8 bytes, so 12
		// bytes are written beginning 08 00 00 00.
		int writeSize = COMMAND_LENGTH;
		ByteBuffer packetBuffer = null;

		// Command 필드와 encoding flag 필드의 합
		writeSize += ENCODING_FLAG_LENGTH;
		if (msg != null)
		{
			writeSize += msg.length;
		}

		packetBuffer = ByteBuffer.allocate(PACKET_LENGTH + writeSize);
		packetBuffer.order(ByteOrder.LITTLE_ENDIAN);
		packetBuffer.putInt(writeSize);
		// The command must encode to exactly 3 bytes to fill its field and keep the flag byte at
		// offset 3 of the body.
		packetBuffer.put(command.getBytes());
		packetBuffer.put(companyCode);
		if (msg != null)
		{
			packetBuffer.put(msg);
		}

		long start = System.currentTimeMillis();

		try
		{
			byte[] buffer = new byte[MAX_BUFFER];
			int readSize = 0;

			out.write(packetBuffer.array());

			// A null responseCode returns right after the write, without reading any reply and
			// without touching errorCode.
			if (responseCode == null) return null;

			boolean done = false;

			ByteBuffer data = null;

			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// Received bytes accumulate in baos, and each pass parses all complete packets from
			// the start of that buffer.
			while (!done && socket.isConnected() && !socket.isInputShutdown())
			{
				readSize = 0;

				try
				{
					// A read exception, including the socket timeout, leaves readSize at 0 and
					// ends the loop below.
					readSize = in.read(buffer, 0, MAX_BUFFER);
				}
				catch (IOException e)
				{
				}

				if (readSize == MAX_BUFFER)
				{
					// more data may follow, keep reading before parsing
					baos.write(buffer, 0, readSize);
					continue;
				}
				else if (readSize > 0)
				{
					baos.write(buffer, 0, readSize);
				}
				else
				{
					// timeout or end of stream
					break;
				}

				byte[] msgMinLength = baos.toByteArray();

				// The first 4 bytes give the first packet's body length; if that whole packet has
				// not arrived yet the loop reads more.
				int body_len = LittleEndianUtils.byteToInt(msgMinLength, 0);

				int packet_len = body_len + PACKET_LENGTH;
				int nCount = 0;
				if (packet_len + nCount > baos.size()) continue;

				// Walks packets back to back: nCount is where the current packet starts and
				// packet_len is its total size including the 4-byte length.
				while (nCount + packet_len <= baos.size())
				{

					if (checkResult(command, responseCode, errorCode, baos.toByteArray(), nCount
							+ PACKET_LENGTH, body_len))
					{

						// The returned buffer holds only the body, from the 3-character command
						// onward, without the length prefix; callers read it through array().
						data = ByteBuffer.allocate(body_len);
						data.put(baos.toByteArray(), nCount + PACKET_LENGTH, body_len);

						done = true;
						break;
					}
					else
					{// 다음패킷으로 넘김

						nCount += packet_len;

						// Stops when the next length prefix is incomplete; the outer loop then
						// reads more and rescans from the first packet.
						if (nCount + PACKET_LENGTH > baos.size()) break;

						msgMinLength = baos.toByteArray();

						body_len = LittleEndianUtils.byteToInt(msgMinLength, nCount);

						packet_len = body_len + PACKET_LENGTH;

					}
				}

				// Keeps reading until a packet matches or until COMMAND_TIMEOUT has passed since
				// the write.
				if (data == null && System.currentTimeMillis() - start < COMMAND_TIMEOUT) continue;

				break;
			}
			baos.close();
			if (data == null)
			{
				// Any unanswered wait, whether by timeout, end of stream or read failure, is
				// reported as ONVIF_ERROR_TIMEOUT.
				this.errorCode = ONVIF_ERROR_TIMEOUT;
			}

			return data;
		}
		catch (IOException e)
		{
			// A write failure returns null and leaves errorCode as it was.
			e.printStackTrace();
		}

		return null;
	}

	private boolean checkResult(String command, String[] responseCode, String[] errorCode,
			byte[] result, int msgIndex, int msgLen)
	{
		// Compares the 3-character command at msgIndex with both lists; a match in either list, or
		// an empty entry in either, accepts the packet, so send() returns error replies too and
		// callers must test the command themselves.
		String responseString = new String(result, msgIndex, COMMAND_LENGTH);

		boolean resultCode = false;

		if (responseCode != null)
		{
			for (int i = 0; i < responseCode.length; i++)
			{
				if (responseCode[i].equals(responseString) || responseCode[i].equals("")) return true;
			}
		}

		if (!resultCode && errorCode != null)
		{
			for (int i = 0; i < errorCode.length; i++)
			{
				if (errorCode[i].equals(responseString) || errorCode[i].equals("")) return true;
			}
		}

		return resultCode;
	}

	@Override
	public ArrayList<String> getRelayInfo4IpCam(DeviceInfo deviceInfo)
	{
		// Not supported on this protocol: reports ONVIF_ERROR_ETC and returns null.
		errorCode = ONVIF_ERROR_ETC;
		return null;
	}

	@Override
	public String getTimetable(DeviceInfo dInfo, int year, int month, int day, int hour, int camNum)
	{

		return null;
	}

	@Override
	public int getDVRCameraCount(DeviceInfo dInfo)
	{
		// Returns 0 both when the connection fails and when no reply arrives; getLastError tells
		// the two apart (ONVIF_ERROR_CONNECTION or ONVIF_ERROR_TIMEOUT).
		if (!openConnection(dInfo)) return 0;

		int count = getCameraSize(dInfo);

		closeConnection();

		return count;
	}

	@Override
	public boolean getPTZSupport(DeviceInfo dInfo, int channel)
	{

		boolean ret = false;

		// Negative channels return false without opening a connection or touching errorCode.
		if (channel < 0) return ret;

		String[] responseCode = new String[] {

		"212"

		};

		String[] errorCode = new String[] {

		"921"

		};

		if (!openConnection(dInfo)) return false;

		/** send and receive */
		ByteBuffer data = send("211", responseCode, errorCode, COMPANY_CODE_LGE, null);

		closeConnection();

		if (data != null)
		{

			byte[] msg = data.array();

			boolean isEncrypted = (ENCODING_ON == msg[COMMAND_LENGTH]);

			int index = isEncrypted ? 0 : COMMAND_LENGTH + ENCODING_FLAG_LENGTH;

			if (isEncrypted) msg = Blowfish.decrypt(msg, PACKET_LENGTH, msg.length - COMMAND_LENGTH - ENCODING_FLAG_LENGTH);

			index += (56 * channel);

			/** camera data */
			if ((index + 56) <= msg.length)
			{
				index += CAMINFO_CAM_NAME_LENGTH;
				index += 2; // 해상도 (가로)
				index += 2; // 해상도 세로
				index += 1; // FrameRate
				index += 1; // Recording Schedule 녹화 스케쥴 방식
				index += 1; // Recording Quality 비디오 화질
				index += 1; // Audio 녹화 포함 여부
				index += 1; // Video Standard(NTSC or PAL)
				index += 1; // Covert(Privacy Mask) available
				// The PTZ byte sits 42 bytes into the channel's 56-byte record; only the value 1
				// counts as supported.
				int ptz = LittleEndianUtils.byte1ToInt(msg, index);

				ret = (ptz == 1);

				this.errorCode = ONVIF_OK;
			}
		}

		return ret;

	}

	@Override
	public boolean startPtz(DeviceInfo deviceInfo, int ch)
	{
		if (!openConnection(deviceInfo)) return false;

		boolean result = startPtz(ch);

		// ONVIF_OK is set whatever startPtz(int) returned, so the boolean result is the only
		// failure signal once the connection is open.
		errorCode = ONVIF_OK;

		closeConnection();

		return result;
	}

	@Override
	public boolean stopPtz(DeviceInfo deviceInfo, int ch)
	{
		if (!openConnection(deviceInfo)) return false;

		stopPtz(ch);

		errorCode = ONVIF_OK;

		closeConnection();

		// Returns true whenever the connection opened, since stopPtz(int) reports no outcome.
		return true;
	}

	@Override
	public ArrayList<String> getCameraList(DeviceInfo deviceInfo, int camSize)
	{
		ArrayList<String> cameraList = null;
		String[] responseCode = new String[] {

		"212"

		};

		String[] errorCode = new String[] {

		"921"

		};

		if (!openConnection(deviceInfo)) return null;

		/** send and receive */
		ByteBuffer data = send("211", responseCode, errorCode, COMPANY_CODE_LGE, null);

		closeConnection();

		if (data != null)
		{
			byte[] msg = data.array();

			boolean isEncrypted = (ENCODING_ON == msg[COMMAND_LENGTH]);

			int index = isEncrypted ? 0 : COMMAND_LENGTH + ENCODING_FLAG_LENGTH;

			if (isEncrypted) msg = Blowfish.decrypt(msg, PACKET_LENGTH, msg.length - COMMAND_LENGTH - ENCODING_FLAG_LENGTH);

			cameraList = new ArrayList<String>();

			// Collects the name of every complete 56-byte record in the reply, in order; a
			// trailing partial record is ignored.
			while ((index + 56) <= msg.length)
			{
				cameraList.add(getStringFromByteArray(msg, index, CAMINFO_CAM_NAME_LENGTH));

				index += CAMINFO_CAM_NAME_LENGTH;

				// 해상도 가로
				index += 2;

				// 해상도 세로
				index += 2;

				// FrameRate
				index += 1;

				// Recording Schedule 녹화 스케쥴 방식
				index += 1;

				// Recording Quality 비디오 화질
				index += 1;

				// Audio 녹화 포함 여부
				index += 1;

				// Video Standard(NTSC or PAL)
				index += 1;

				// Covert(Privacy Mask) available
				index += 1;

				// PTZ
				index += 1;

				// Video Loss
				index += 1;

				// AlarmIn
				index += 4;

				// AlarmOut
				index += 4;

				// Camera Disabled
				index += 4;
			}

			this.errorCode = ONVIF_OK;
		}

		return cameraList;

	}

	@Override
	public void setPTZConfiguration(DeviceInfo dInfo, int value1, int value2)
	{
	}

	@Override
	public ArrayList<String> getRecordedDay(DeviceInfo dInfo, int year, int month)
	{
		return null;
	}

	@Override
	public int getLEDSupport(DeviceInfo dInfo)
	{

		// No LED support is reported on this protocol; the result is always 0.
		return 0;
	}

	// //////////////////////// END ONVIF CLIENT INF 재정의 메소드
	// ///////////////////////////////////////////////////

	@Override
	public void updateUser(DeviceInfo dInfo, String password)
	{

	}
}
