/*
 * Wraps one device-specific protocol client, picked once in the constructor from the device's DVR
 * flag and model string, and passes most interface calls to it inside a bounded retry loop. Each
 * loop calls the wrapped client, reads its getLastError, and stops on success, after five
 * attempts, once three seconds have passed since the first attempt, or when forceClose has set the
 * volatile termination flag. Between failed attempts the calling thread waits 200 ms on this
 * object's monitor. The value from the last attempt is returned even when it failed, so callers
 * read getLastError afterwards. init clears the flag so the wrapper can be used again after
 * forceClose.
 */
package com.lge.ipsolute;

import android.util.Log;

import java.util.ArrayList;

/**
 * This Class is used as the selector class for the devices as they send OnVif
 * commands and correspondingly receives the response.
 */
public class OnVifClient implements OnVifClientInf {
	/** Interface of commands sent and received from the devices **/
	private OnVifClientInf client = null;
	/**
	 * forceClose sets this from another thread and init clears it. It is volatile so a retry loop
	 * sees the change at its next check without locking. While it is set, getLastError reports
	 * ONVIF_ERROR_ETC and queries return their defaults without contacting the device.
	 */
	private volatile boolean isTerminated = false;

	/*********************** constants to use OnVifClient *********************/
	public static final String MODEL_LRA3XXX = "LRA3";
	/**
	 * The constructor matches these prefixes by plain substring search (indexOf) on
	 * DeviceInfo.Model, so a match anywhere in the string counts.
	 */
	public static final String MODEL_LE10XX = "LE10";
	public static final String MODEL_LE60XX = "LE60";
	public static final String MODEL_LE21XX = "LE21";
	public static final String MODEL_LW130W = "LW13";
	/**
	 * This is compared with indexOf like the others, so its characters, '*' included, must appear
	 * literally in the model string.
	 */
	public static final String MODEL_RAYSHARP_IPC = "RN*F";
	
	/**
	 * This is the most calls made per retried operation. The do-while always makes the first call,
	 * so a value below one would still give one attempt.
	 */
	private static final int RETRY_COUNT = 5;
	/**
	 * Time budget in milliseconds, measured from before the first call. It is checked only after a
	 * failed call, so a single slow call can run past it.
	 */
	private static final long RETRY_DURATION = 3000;
	/**
	 * Pause in milliseconds after each failed attempt. Five instantly failing calls are each
	 * followed by a wait, about 5 x 200 = 1000 ms in all, well under RETRY_DURATION.
	 */
	private static final long RETRY_WAIT_UNIT = 200;

	/**
	 * Loading the library for the blowfish encryption and decryption
	 */
	static {
		// Runs once when the class is initialised, before any instance exists.
		try {
			System.loadLibrary("blowfish");
		} catch (Exception ex) {
			// A load failure caught here is only logged, and class initialisation still completes.
			Log.e("Load Library", "error:" + ex);
			ex.printStackTrace();
		}
	}
	/**
	 * Constructor to select and initialise the type of ONVIF needs to be used
	 * to send and receive data
	 * 
	 * @param deviceinfo the device whose type and model select the protocol
	 */
	public OnVifClient(DeviceInfo deviceinfo) {
		// Branches are tested top to bottom and the first match wins, so a DVR whose model
		// contains both LE21 and LRA3 gets the network-protocol client. Every branch assigns
		// client, so it is never null after construction. deviceinfo must be non-null because
		// IsDVR is called on it unconditionally.
		if (deviceinfo.IsDVR() && deviceinfo.Model != null
				&& deviceinfo.Model.indexOf(MODEL_LE21XX) >= 0) {
			Log.i("OnVifClient",
					"onVifClient() ======> OnVifClient4DvrNetworkProtocol()");
			client = new OnVifClient4DvrNetworkProtocol();
		} else if (deviceinfo.IsDVR() && deviceinfo.Model != null
				&& deviceinfo.Model.indexOf(MODEL_LRA3XXX) >= 0) {
			Log.i("OnVifClient", "onVifClient() ======> OnVifClient4LRA3Protocol()");
			client = new OnVifClient4LRA3Protocol();
		} else if (deviceinfo.IsDVR()) {
			Log.i("OnVifClient", "onVifClient() ======> OnVifClient4HTTPProtocol()");
			client = new OnVifClient4HttpProtocol();
		} else if (deviceinfo.Model != null
				&& deviceinfo.Model.indexOf(MODEL_LW130W) >= 0) {
			Log.i("OnVifClient", "onVifClient() ======> OnVifClient4SOAPProtocol()");
			client = new OnVifClient4SoapProtocol();
		} else if ( deviceinfo.Model != null
				&& deviceinfo.Model.indexOf(MODEL_RAYSHARP_IPC) >= 0 ) {
			Log.i("OnVifClient", "onVifClient() ======> OnVifClient4LRA3-2Protocol()");
			// The same LRA3 client class serves DVRs with an LRA3 model and non-DVR devices whose
			// model contains RN*F.
			client = new OnVifClient4LRA3Protocol();
		} else {
			Log.i("OnVifClient", "onVifClient() ======> OnVifClient4HTTP-2Protocol()");
			// Non-DVR devices with a null or unmatched model get the HTTP client, the same class
			// as the DVR fallback.
			client = new OnVifClient4HttpProtocol();
		}
	}
	
	/**
	 * Function to get the current error
	 */
	@Override
	public int getLastError() {
		// ONVIF_ERROR_ETC signals that the client was forcibly closed
		return isTerminated ? ONVIF_ERROR_ETC : client == null ? ONVIF_OK : client.getLastError();
	}

	/**
	 * Function to get the supported audio out
	 */
	@Override
	public String getAudioOutInfo(DeviceInfo deviceinfo) {
		
		// Stays null when the wrapper is terminated or has no client. Otherwise it holds the
		// result of the most recent attempt.
		String value = null;
		if (!isTerminated && client != null) {
			// Start time for the RETRY_DURATION budget. It is taken once, so time spent in calls
			// and in waits both counts.
			long oldTime = System.currentTimeMillis();
			// cnt is incremented before the compare, so the body runs for cnt 0 to 4, five calls
			// at most. A termination seen at that check ends the loop even with attempts left.
			int cnt = 0;
			// Example: if each call fails after 1000 ms, attempts finish at about 1000, 2200 and
			// 3400 ms. The third exceeds 3000 ms and stops the loop after three calls instead of
			// five.
			do {
				value = client.getAudioOutInfo(deviceinfo);
				// Success is judged only by the wrapped client's error code, not by the returned
				// value, so whatever a successful call returned is kept as is.
				if (client.getLastError() == ONVIF_OK) {
					break;
				}
				long currentTime = System.currentTimeMillis();
				long interval = currentTime - oldTime;
				// This is checked only after a failure, so a success is never discarded for being
				// late.
				if (interval >= RETRY_DURATION) {
					break;
				} else {
					// Any exception from wait, including an interrupt, is swallowed, and the loop
					// goes on to its count and flag checks.
					try {
						// wait needs this object's monitor and releases it while sleeping, so
						// forceCloseInBackground, when given this wrapper, can lock it in the
						// meantime. No method in this class calls notify, so the wait normally
						// runs the full 200 ms.
						synchronized (this) {
							this.wait(RETRY_WAIT_UNIT);
						}
					} catch (Exception e) {
					}
				}

			} while (++cnt < RETRY_COUNT && !isTerminated);
		}
		// After the retries run out, the last failed result is returned, and callers can detect
		// the failure only through getLastError.
		return value;
		
	}

	/**
	 * Function to get the camera information for the device
	 */
	@Override
	public ArrayList<String> getCameraInfo(DeviceInfo deviceinfo, int CameraIndex) {
		// Same bounded retry as getAudioOutInfo, with CameraIndex passed unchanged to each
		// attempt. A null result means the wrapper was terminated, had no client, or the last
		// attempt returned null.
		ArrayList<String> value = null;
		if (!isTerminated && client != null) {
			long oldTime = System.currentTimeMillis();
			int cnt = 0;
			do {
				value = client.getCameraInfo(deviceinfo, CameraIndex);
				if (client.getLastError() == ONVIF_OK) {
					break;
				}
				long currentTime = System.currentTimeMillis();
				long interval = currentTime - oldTime;
				if (interval >= RETRY_DURATION) {
					break;
				} else {
					try {
						synchronized (this) {
							this.wait(RETRY_WAIT_UNIT);
						}
					} catch (Exception e) {
					}
				}

			} while (++cnt < RETRY_COUNT && !isTerminated);
		}
		return value;
		
	}

	/**
	 * Retries the video source query for one camera. The list from the final attempt is returned
	 * whether or not it succeeded.
	 */
	@Override
	public ArrayList<String> getCamVideoSourceConfig(DeviceInfo deviceinfo,
			int CameraIndex) {
		ArrayList<String> value = null;
		if (!isTerminated && client != null) {
			long oldTime = System.currentTimeMillis();
			int cnt = 0;
			do {
				value = client.getCamVideoSourceConfig(deviceinfo, CameraIndex);
				if (client.getLastError() == ONVIF_OK) {
					break;
				}
				long currentTime = System.currentTimeMillis();
				long interval = currentTime - oldTime;
				if (interval >= RETRY_DURATION) {
					break;
				} else {
					try {
						synchronized (this) {
							this.wait(RETRY_WAIT_UNIT);
						}
					} catch (Exception e) {
					}
				}

			} while (++cnt < RETRY_COUNT && !isTerminated);
		}
		return value;
	}

	/**
	 * Retries the audio configuration query for CameraIndex. The loop leaves early when forceClose
	 * sets the flag between attempts, but this loop does nothing to stop an attempt already
	 * running.
	 */
	@Override
	public ArrayList<String> getCamAudioConfig(DeviceInfo deviceinfo,
			int CameraIndex) {
		ArrayList<String> value = null;
		if (!isTerminated && client != null) {
			long oldTime = System.currentTimeMillis();
			int cnt = 0;
			do {
				value = client.getCamAudioConfig(deviceinfo, CameraIndex);
				if (client.getLastError() == ONVIF_OK) {
					break;
				}
				long currentTime = System.currentTimeMillis();
				long interval = currentTime - oldTime;
				if (interval >= RETRY_DURATION) {
					break;
				} else {
					try {
						synchronized (this) {
							this.wait(RETRY_WAIT_UNIT);
						}
					} catch (Exception e) {
					}
				}

			} while (++cnt < RETRY_COUNT && !isTerminated);
		}
		return value;
	}
	
	/**
	 * Unlike the list queries, methods that return primitives exit up front when terminated or
	 * without a client, returning a default instead of null.
	 */
	@Override
	public int getDVRCameraCount(DeviceInfo deviceinfo) {
		// The count from the last attempt is returned even if that attempt failed, so read
		// getLastError before trusting it.
		int value = 0;
		if (isTerminated || client == null) {
			return value;
		}
		long oldTime = System.currentTimeMillis();
		int cnt = 0;
		do {
			value = client.getDVRCameraCount(deviceinfo);
			if (client.getLastError() == ONVIF_OK) {
				break;
			}
			long currentTime = System.currentTimeMillis();
			long interval = currentTime - oldTime;
			if (interval >= RETRY_DURATION) {
				break;
			} else {
				try {
					synchronized (this) {
						this.wait(RETRY_WAIT_UNIT);
					}
				} catch (Exception e) {
				}
			}

		} while (++cnt < RETRY_COUNT && !isTerminated);
		return value;
	}
	
	/**
	 * Returns 0 when terminated or without a client, which a caller cannot tell apart from a
	 * reported code of 0 without getLastError.
	 */
	@Override
	public int getDVRSupportProtocol(DeviceInfo deviceinfo) {
		int value = 0;
		if (isTerminated || client == null) {
			return value;
		}
		long oldTime = System.currentTimeMillis();
		int cnt = 0;
		do {
			value = client.getDVRSupportProtocol(deviceinfo);
			if (client.getLastError() == ONVIF_OK) {
				break;
			}
			long currentTime = System.currentTimeMillis();
			long interval = currentTime - oldTime;
			if (interval >= RETRY_DURATION) {
				break;
			} else {
				try {
					synchronized (this) {
						this.wait(RETRY_WAIT_UNIT);
					}
				} catch (Exception e) {
				}
			}

		} while (++cnt < RETRY_COUNT && !isTerminated);
		return value;
	}

	/**
	 * Each attempt replaces value, so nothing from an earlier failed attempt is merged into the
	 * returned profile list.
	 */
	@Override
	public ArrayList<String> getCamSpecProfile(DeviceInfo deviceinfo) {
		ArrayList<String> value = null;
		if (!isTerminated && client != null) {
			long oldTime = System.currentTimeMillis();
			int cnt = 0;
			do {
				value = client.getCamSpecProfile(deviceinfo);
				if (client.getLastError() == ONVIF_OK) {
					break;
				}
				long currentTime = System.currentTimeMillis();
				long interval = currentTime - oldTime;
				if (interval >= RETRY_DURATION) {
					break;
				} else {
					try {
						synchronized (this) {
							this.wait(RETRY_WAIT_UNIT);
						}
					} catch (Exception e) {
					}
				}

			} while (++cnt < RETRY_COUNT && !isTerminated);
		}
		return value;
	}

	/**
	 * Get the device information.
	 */
	@Override
	public ArrayList<String> getDeviceInformation(DeviceInfo deviceinfo) {
		// Three seconds is the budget for the whole sequence, so a device that answers slowly with
		// errors gets fewer than five requests.
		ArrayList<String> value = null;
		if (!isTerminated && client != null) {
			long oldTime = System.currentTimeMillis();
			int cnt = 0;
			do {
				value = client.getDeviceInformation(deviceinfo);
				if (client.getLastError() == ONVIF_OK) {
					break;
				}
				long currentTime = System.currentTimeMillis();
				long interval = currentTime - oldTime;
				if (interval >= RETRY_DURATION) {
					break;
				} else {
					try {
						synchronized (this) {
							this.wait(RETRY_WAIT_UNIT);
						}
					} catch (Exception e) {
					}
				}

			} while (++cnt < RETRY_COUNT && !isTerminated);
		}
		return value;
	}

	/**
	 * The early return yields 0 without touching the client, so no relay request reaches the
	 * device after forceClose until init runs.
	 */
	@Override
	public int getRelayNumber(DeviceInfo deviceinfo) {
		int value = 0;
		if (isTerminated || client == null ) {
			return value;
		}
		long oldTime = System.currentTimeMillis();
		int cnt = 0;
		do {
			value = client.getRelayNumber(deviceinfo);
			if (client.getLastError() == ONVIF_OK) {
				break;
			}
			long currentTime = System.currentTimeMillis();
			long interval = currentTime - oldTime;
			if (interval >= RETRY_DURATION) {
				break;
			} else {
				try {
					synchronized (this) {
						this.wait(RETRY_WAIT_UNIT);
					}
				} catch (Exception e) {
				}
			}

		} while (++cnt < RETRY_COUNT && !isTerminated);
		return value;
	}
	
	/**
	 * The int from the wrapped client is passed through as is, with 0 as the default when no
	 * request is made.
	 */
	@Override
	public int getLEDSupport(DeviceInfo deviceinfo) {
		int value = 0;
		if (isTerminated || client == null) {
			return value;
		}
		long oldTime = System.currentTimeMillis();
		int cnt = 0;
		do {
			value = client.getLEDSupport(deviceinfo);
			if (client.getLastError() == ONVIF_OK) {
				break;
			}
			long currentTime = System.currentTimeMillis();
			long interval = currentTime - oldTime;
			if (interval >= RETRY_DURATION) {
				break;
			} else {
				try {
					synchronized (this) {
						this.wait(RETRY_WAIT_UNIT);
					}
				} catch (Exception e) {
				}
			}

		} while (++cnt < RETRY_COUNT && !isTerminated);
		return value;

	}

	/**
	 * Retries the relay query for an IP camera. This and getRelayInfo4DVR both call the same
	 * wrapped client, so the caller decides which one applies.
	 */
	@Override
	public ArrayList<String> getRelayInfo4IpCam(DeviceInfo deviceinfo) {
		ArrayList<String> value = null;
		if (!isTerminated && client != null) {
			long oldTime = System.currentTimeMillis();
			int cnt = 0;
			do {
				value = client.getRelayInfo4IpCam(deviceinfo);
				if (client.getLastError() == ONVIF_OK) {
					break;
				}
				long currentTime = System.currentTimeMillis();
				long interval = currentTime - oldTime;
				if (interval >= RETRY_DURATION) {
					break;
				} else {
					try {
						synchronized (this) {
							this.wait(RETRY_WAIT_UNIT);
						}
					} catch (Exception e) {
					}
				}

			} while (++cnt < RETRY_COUNT && !isTerminated);
		}
		return value;
	}

	/**
	 * Same retry as getRelayInfo4IpCam but calls getRelayInfo4DVR. A null return can mean
	 * termination, no client, or a null final result.
	 */
	@Override
	public ArrayList<String> getRelayInfo4DVR(DeviceInfo deviceinfo) {
		ArrayList<String> value = null;
		if (!isTerminated && client != null) {
			long oldTime = System.currentTimeMillis();
			int cnt = 0;
			do {
				value = client.getRelayInfo4DVR(deviceinfo);
				if (client.getLastError() == ONVIF_OK) {
					break;
				}
				long currentTime = System.currentTimeMillis();
				long interval = currentTime - oldTime;
				if (interval >= RETRY_DURATION) {
					break;
				} else {
					try {
						synchronized (this) {
							this.wait(RETRY_WAIT_UNIT);
						}
					} catch (Exception e) {
					}
				}

			} while (++cnt < RETRY_COUNT && !isTerminated);
		}
		return value;
	}

	/**
	 * Commands return nothing, so success is known only through getLastError. On failure the same
	 * index and action are sent again, up to five times.
	 */
	@Override
	public void setRelayInfo(DeviceInfo deviceinfo, int index, boolean action) {
		if (!isTerminated && client != null) {
			long oldTime = System.currentTimeMillis();
			int cnt = 0;
			do {
				// Resending repeats the action on the device, so a command that took effect but
				// still reported an error may be applied more than once.
				client.setRelayInfo(deviceinfo, index, action);
				if (client.getLastError() == ONVIF_OK) {
					break;
				}
				long currentTime = System.currentTimeMillis();
				long interval = currentTime - oldTime;
				if (interval >= RETRY_DURATION) {
					break;
				} else {
					try {
						synchronized (this) {
							this.wait(RETRY_WAIT_UNIT);
						}
					} catch (Exception e) {
					}
				}

			} while (++cnt < RETRY_COUNT && !isTerminated);
		}

	}

	/**
	 * Retries a PTZ command for channel ch on behalf of username. type and command are passed on
	 * without inspection.
	 */
	@Override
	public void controlPTZ(DeviceInfo deviceinfo, int type, int command, int ch,
			String username) {
		if (!isTerminated && client != null) {
			long oldTime = System.currentTimeMillis();
			int cnt = 0;
			do {
				client.controlPTZ(deviceinfo, type, command, ch, username);
				if (client.getLastError() == ONVIF_OK) {
					break;
				}
				long currentTime = System.currentTimeMillis();
				long interval = currentTime - oldTime;
				if (interval >= RETRY_DURATION) {
					break;
				} else {
					try {
						synchronized (this) {
							this.wait(RETRY_WAIT_UNIT);
						}
					} catch (Exception e) {
					}
				}

			} while (++cnt < RETRY_COUNT && !isTerminated);
		}

	}

	/**
	 * Retries the PTZ configuration change for CameraIndex. A caller that needs the outcome reads
	 * getLastError, which reports ONVIF_ERROR_ETC if forceClose intervened.
	 */
	@Override
	public void setPTZConfiguration(DeviceInfo deviceinfo, int type,
			int CameraIndex) {
		if (!isTerminated && client != null) {
			long oldTime = System.currentTimeMillis();
			int cnt = 0;
			do {
				client.setPTZConfiguration(deviceinfo, type, CameraIndex);
				if (client.getLastError() == ONVIF_OK) {
					break;
				}
				long currentTime = System.currentTimeMillis();
				long interval = currentTime - oldTime;
				if (interval >= RETRY_DURATION) {
					break;
				} else {
					try {
						synchronized (this) {
							this.wait(RETRY_WAIT_UNIT);
						}
					} catch (Exception e) {
					}
				}

			} while (++cnt < RETRY_COUNT && !isTerminated);
		}

	}

	/**
	 * Like the other list methods here, this returns null rather than an empty list when no
	 * request is made.
	 */
	@Override
	public ArrayList<String> monitor(DeviceInfo deviceinfo) {
		ArrayList<String> value = null;
		if (!isTerminated && client != null) {
			long oldTime = System.currentTimeMillis();
			int cnt = 0;
			do {
				value = client.monitor(deviceinfo);
				if (client.getLastError() == ONVIF_OK) {
					break;
				}
				long currentTime = System.currentTimeMillis();
				long interval = currentTime - oldTime;
				if (interval >= RETRY_DURATION) {
					break;
				} else {
					try {
						synchronized (this) {
							this.wait(RETRY_WAIT_UNIT);
						}
					} catch (Exception e) {
					}
				}

			} while (++cnt < RETRY_COUNT && !isTerminated);
		}
		return value;
	}

	/**
	 * The first request is sent before the termination and null checks, so it is made even after
	 * forceClose. When terminated, the loop is skipped and that first result is returned.
	 */
	@Override
	public String getUserLevelForIpCam(DeviceInfo deviceinfo) {
		String result = client.getUserLevelForIpCam(deviceinfo);
		if (!isTerminated && client != null) {
			long oldTime = System.currentTimeMillis();
			int cnt = 0;
			do {
				// Skipping the call when cnt is 0 avoids repeating the request just made above, so
				// the total stays at RETRY_COUNT at most: one before the loop plus cnt 1 to 4.
				if (cnt > 0)
					result = client.getUserLevelForIpCam(deviceinfo);
				if (client.getLastError() == ONVIF_OK) {
					break;
				}
				long currentTime = System.currentTimeMillis();
				long interval = currentTime - oldTime;
				if (interval >= RETRY_DURATION) {
					break;
				} else {
					try {
						synchronized (this) {
							this.wait(RETRY_WAIT_UNIT);
						}
					} catch (Exception e) {
					}
				}

			} while (++cnt < RETRY_COUNT && !isTerminated);
		}

		return result;

	}

	/**
	 * password is passed unchanged on every attempt, and this wrapper stores no copy of it.
	 */
	@Override
	public void updateUser(DeviceInfo deviceinfo, String password) {
		if (!isTerminated && client != null) {
			long oldTime = System.currentTimeMillis();
			int cnt = 0;
			do {
				client.updateUser(deviceinfo, password);
				if (client.getLastError() == ONVIF_OK) {
					break;
				}
				long currentTime = System.currentTimeMillis();
				long interval = currentTime - oldTime;
				if (interval >= RETRY_DURATION) {
					break;
				} else {
					try {
						synchronized (this) {
							this.wait(RETRY_WAIT_UNIT);
						}

					} catch (Exception e) {
					}
				}

			} while (++cnt < RETRY_COUNT && !isTerminated);

		}
	}

	/**
	 * Takes no device argument, so each attempt calls the wrapped client with no input. This
	 * wrapper adds only the retry and the default of 0.
	 */
	@Override
	public int getUserLevel4Dvr() {
		int value = 0;
		if (isTerminated || client == null) {
			return value;
		}
		long oldTime = System.currentTimeMillis();
		int cnt = 0;
		do {
			value = client.getUserLevel4Dvr();
			if (client.getLastError() == ONVIF_OK) {
				break;
			}
			long currentTime = System.currentTimeMillis();
			long interval = currentTime - oldTime;
			if (interval >= RETRY_DURATION) {
				break;
			} else {
				try {
					synchronized (this) {
						this.wait(RETRY_WAIT_UNIT);
					}
				} catch (Exception e) {
				}
			}

		} while (++cnt < RETRY_COUNT && !isTerminated);

		return value;
	}

	/**
	 * Returns the boolean array from the last attempt, or null when no request is made. Its length
	 * and meaning come from the wrapped client.
	 */
	@Override
	public boolean[] getUserGroup4Dvr(DeviceInfo deviceinfo) {
		boolean[] value = null;
		if (!isTerminated && client != null) {
			long oldTime = System.currentTimeMillis();
			int cnt = 0;
			do {
				value = client.getUserGroup4Dvr(deviceinfo);
				if (client.getLastError() == ONVIF_OK) {
					break;
				}
				long currentTime = System.currentTimeMillis();
				long interval = currentTime - oldTime;
				if (interval >= RETRY_DURATION) {
					break;
				} else {
					try {
						synchronized (this) {
							this.wait(RETRY_WAIT_UNIT);
						}
					} catch (Exception e) {
					}
				}

			} while (++cnt < RETRY_COUNT && !isTerminated);
		}
		return value;

	}
	
	/**
	 * Returns false both when no request is made and when the client answers false, so
	 * getLastError is needed to tell them apart.
	 */
	@Override
	public boolean getUserGroup4DvrWithPtz(DeviceInfo deviceinfo) {
		boolean value = false;
		if (isTerminated || client == null) {
			return value;
		}
		long oldTime = System.currentTimeMillis();
		int cnt = 0;
		do {
			value = client.getUserGroup4DvrWithPtz(deviceinfo);
			if (client.getLastError() == ONVIF_OK) {
				break;
			}
			long currentTime = System.currentTimeMillis();
			long interval = currentTime - oldTime;
			if (interval >= RETRY_DURATION) {
				break;
			} else {
				try {
					synchronized (this) {
						this.wait(RETRY_WAIT_UNIT);
					}
				} catch (Exception e) {
				}
			}

		} while (++cnt < RETRY_COUNT && !isTerminated);
		return value;
	}

	/**
	 * Retried the same way as getUserGroup4Dvr, with null as the result when no request is made.
	 */
	@Override
	public boolean[] getUserGroup4Dvr2(DeviceInfo deviceinfo) {
		boolean[] value = null;
		if (!isTerminated && client != null) {
			long oldTime = System.currentTimeMillis();
			int cnt = 0;
			do {
				value = client.getUserGroup4Dvr2(deviceinfo);
				if (client.getLastError() == ONVIF_OK) {
					break;
				}
				long currentTime = System.currentTimeMillis();
				long interval = currentTime - oldTime;
				if (interval >= RETRY_DURATION) {
					break;
				} else {
					try {
						synchronized (this) {
							this.wait(RETRY_WAIT_UNIT);
						}
					} catch (Exception e) {
					}
				}

			} while (++cnt < RETRY_COUNT && !isTerminated);
		}
		return value;
	}
	
	/* alarmout */
	@Override
	public boolean getEnableAlarmOff(DeviceInfo deviceinfo) {
		// Defaults to false when terminated or without a client. Otherwise a failing final attempt
		// returns whatever the client gave.
		boolean value = false;
		if (isTerminated || client == null) {
			return value;
		}
		long oldTime = System.currentTimeMillis();
		int cnt = 0;
		do {
			value = client.getEnableAlarmOff(deviceinfo);
			if (client.getLastError() == ONVIF_OK) {
				break;
			}
			long currentTime = System.currentTimeMillis();
			long interval = currentTime - oldTime;
			if (interval >= RETRY_DURATION) {
				break;
			} else {
				try {
					synchronized (this) {
						this.wait(RETRY_WAIT_UNIT);
					}
				} catch (Exception e) {
				}
			}

		} while (++cnt < RETRY_COUNT && !isTerminated);
		return value;
	}

	@Override
	public ArrayList<String> getRecordedDay(DeviceInfo deviceinfo, int year,
			int month) {
		return null;
	}

	/**
	 * The date, hour and camera fields are not range-checked here, so invalid values reach the
	 * wrapped client unchanged on every attempt.
	 */
	@Override
	public ArrayList<VideoItem> getVideoList(DeviceInfo deviceinfo, int year,
			int month, int day, int hour, int camNum) {
		ArrayList<VideoItem> value = null;
		if (!isTerminated && client != null) {
			long oldTime = System.currentTimeMillis();
			int cnt = 0;
			do {
				value = client.getVideoList(deviceinfo, year, month,
						day, hour, camNum);
				if (client.getLastError() == ONVIF_OK) {
					break;
				}
				long currentTime = System.currentTimeMillis();
				long interval = currentTime - oldTime;
				if (interval >= RETRY_DURATION) {
					break;
				} else {
					try {
						synchronized (this) {
							this.wait(RETRY_WAIT_UNIT);
						}
					} catch (Exception e) {
					}
				}

			} while (++cnt < RETRY_COUNT && !isTerminated);
		}
		return value;
	}

	/**
	 * Takes the same date, hour and camera arguments as getVideoList and returns the String from
	 * the final attempt.
	 */
	@Override
	public String getTimetable(DeviceInfo deviceinfo,
			int year, int month, int day,
			int hour, int camNum) {
		String value = null;
		if (!isTerminated && client != null) {
			long oldTime = System.currentTimeMillis();
			int cnt = 0;
			do {
				value = client.getTimetable(deviceinfo, year,
						month, day, hour, camNum);
				if (client.getLastError() == ONVIF_OK) {
					break;
				}
				long currentTime = System.currentTimeMillis();
				long interval = currentTime - oldTime;
				if (interval >= RETRY_DURATION) {
					break;
				} else {
					try {
						synchronized (this) {
							this.wait(RETRY_WAIT_UNIT);
						}
					} catch (Exception e) {
					}
				}

			} while (++cnt < RETRY_COUNT && !isTerminated);
		}
		return value;
	}

	/**
	 * Retries the month-level query, passing year and month as given.
	 */
	@Override
	public String getRecordedList(DeviceInfo deviceinfo,
			int year, int month) {
		String value = null;
		if (!isTerminated && client != null) {
			
			long oldTime = System.currentTimeMillis();
			int cnt = 0;
			do {
				value = client.getRecordedList(deviceinfo, year,
						month);

				if (client.getLastError() == ONVIF_OK) {
					break;
				}
				long currentTime = System.currentTimeMillis();
				long interval = currentTime - oldTime;
				if (interval >= RETRY_DURATION) {
					break;
				} else {
					try {
						synchronized (this) {
							this.wait(RETRY_WAIT_UNIT);
						}
					} catch (Exception e) {
					}
				}

			} while (++cnt < RETRY_COUNT && !isTerminated);
		}
		return value;
	}

	/**
	 * The start and end times arrive split into fields, and this wrapper does not check their
	 * order.
	 */
	@Override
	public ArrayList<String> getRecordingTime(DeviceInfo deviceinfo,
			int selectedCamera, int startYear,
			int startMonth, int startDay, int startHour, int startMin,
			int startSec, int endYear, int endMonth, int endDay, int endHour,
			int endMin, int endSec) {
		ArrayList<String> value = null;
		if (!isTerminated && client != null) {
			long oldTime = System.currentTimeMillis();
			int cnt = 0;
			do {
				value = client.getRecordingTime(deviceinfo, selectedCamera,
						startYear, startMonth, startDay, startHour, startMin,
						startSec, endYear, endMonth, endDay, endHour, endMin,
						endSec);
				if (client.getLastError() == ONVIF_OK) {
					break;
				}

				long currentTime = System.currentTimeMillis();
				long interval = currentTime - oldTime;
				if (interval >= RETRY_DURATION) {
					break;
				} else {
					try {
						synchronized (this) {
							this.wait(RETRY_WAIT_UNIT);
						}
					} catch (Exception e) {
					}
				}

			} while (++cnt < RETRY_COUNT && !isTerminated);
		}
		return value;
	}

	@Override
	public boolean getPTZSupport(DeviceInfo deviceinfo, int CameraIndex) {
		// Returns false when no request is made, so a terminated wrapper reports every camera as
		// lacking PTZ until init is called.
		boolean value = false;
		if (isTerminated || client == null) {
			return value;
		}
		long oldTime = System.currentTimeMillis();
		int cnt = 0;
		do { 
			value = client.getPTZSupport(deviceinfo, CameraIndex);
			if (client.getLastError() == ONVIF_OK) {
				break;
			}

			long currentTime = System.currentTimeMillis();
			long interval = currentTime - oldTime;
			if (interval >= RETRY_DURATION) {
				break;
			} else {
				try {
					synchronized (this) {
						this.wait(RETRY_WAIT_UNIT);
					}
				} catch (Exception e) {
				}
			}

		} while (++cnt < RETRY_COUNT && !isTerminated);

		return value;
	}

	/**
	 * Returns the boolean from the last attempt, or false by default when no request is made.
	 */
	@Override
	public boolean startPtz(DeviceInfo deviceinfo, int index) {
		boolean value = false;
		if (isTerminated || client == null) {
			return value;
		}
		long oldTime = System.currentTimeMillis();
		int cnt = 0;
		do {
			value = client.startPtz(deviceinfo, index);
			if (client.getLastError() == ONVIF_OK) {
				break;
			}

			long currentTime = System.currentTimeMillis();
			long interval = currentTime - oldTime;
			if (interval >= RETRY_DURATION) {
				break;
			} else {
				try {
					synchronized (this) {
						this.wait(RETRY_WAIT_UNIT);
					}
				} catch (Exception e) {
				}
			}

		} while (++cnt < RETRY_COUNT && !isTerminated);
		return value;
	}

	/**
	 * After forceClose this returns false without contacting the device, so a camera started with
	 * startPtz is not stopped through this wrapper until init is called.
	 */
	@Override
	public boolean stopPtz(DeviceInfo deviceinfo, int CameraIndex) {
		boolean value = false;
		if (isTerminated || client == null) {
			return value;
		}
		long oldTime = System.currentTimeMillis();
		int cnt = 0;
		do {
			value = client.stopPtz(deviceinfo, CameraIndex);
			if (client.getLastError() == ONVIF_OK) {
				break;
			}
			long currentTime = System.currentTimeMillis();
			long interval = currentTime - oldTime;
			if (interval >= RETRY_DURATION) {
				break;
			} else {
				try {
					synchronized (this) {
						this.wait(RETRY_WAIT_UNIT);
					}
				} catch (Exception e) {
				}
			}

		} while (++cnt < RETRY_COUNT && !isTerminated);
		return value;
	}

	/**
	 * Returns false without a request when terminated or without a client. Otherwise it returns
	 * the retried client answer.
	 */
	@Override
	public boolean isEnableRelay(DeviceInfo deviceinfo) {
		boolean value = false;
		if (isTerminated || client == null) {
			return value;
		}
		long oldTime = System.currentTimeMillis();
		int cnt = 0;
		do {
			value = client.isEnableRelay(deviceinfo);
			if (client.getLastError() == ONVIF_OK) {
				break;
			}

			long currentTime = System.currentTimeMillis();
			long interval = currentTime - oldTime;
			if (interval >= RETRY_DURATION) {
				break;
			} else {
				try {
					synchronized (this) {
						this.wait(RETRY_WAIT_UNIT);
					}
				} catch (Exception e) {
				}
			}

		} while (++cnt < RETRY_COUNT && !isTerminated);
		return value;
	}

	/**
	 * Retries the camera list query, passing camCount unchanged. Returns null when no request is
	 * made.
	 */
	@Override
	public ArrayList<String> getCameraList(DeviceInfo deviceinfo, int camCount) {
		ArrayList<String> value = null;
		if (!isTerminated && client != null) {
			long oldTime = System.currentTimeMillis();
			int cnt = 0;
			do {
				value = client.getCameraList(deviceinfo, camCount);
				if (client.getLastError() == ONVIF_OK) {
					break;
				}

				long currentTime = System.currentTimeMillis();
				long interval = currentTime - oldTime;
				if (interval >= RETRY_DURATION) {
					break;
				} else {
					try {
						synchronized (this) {
							this.wait(RETRY_WAIT_UNIT);
						}
					} catch (Exception e) {
					}
				}

			} while (++cnt < RETRY_COUNT && !isTerminated);
		}
		return value;
	}



	@Override
	public void forceClose() {
		// The flag is set before the wrapped client is closed, so a retry loop on another thread
		// ends at its next loop-condition check.
		isTerminated = true;
		// The wrapped client is kept, so calling init and then other methods reuses the same
		// client object.
		if(client != null) client.forceClose();
	}

	/**
	 * Force-closes a client under its own lock on a thread of its own, so a query in progress
	 * returns first without holding up the caller's thread.
	 */
	public static void forceCloseInBackground(final OnVifClientInf client) {
		// Each call starts a new thread, so the caller returns at once and the close runs later.
		new Thread() {
			public void run() {
				// The lock is taken on the passed client. The retry loops here hold their own
				// monitor only inside wait, which releases it, so this thread is not kept waiting
				// for a whole query.
				synchronized (client) {
					client.forceClose();
				}
			}
		}.start();
	}

	@Override
	public void init() {
		// Clears only this wrapper's flag. client.init is not called, so the wrapped client is
		// reused as it is.
		isTerminated = false;
	}

}
