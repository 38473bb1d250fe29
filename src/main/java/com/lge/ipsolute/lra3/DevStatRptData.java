/*
 * Serializable status report for one channel, carrying its channel number, status, protocol type
 * and abilities as plain ints with bare accessors.
 */
package com.lge.ipsolute.lra3;

import java.io.Serializable;

public class DevStatRptData implements Serializable {

	/**
	 * Same fixed value as the other serializable holders here; changing it breaks reading
	 * previously serialized instances.
	 */
	private static final long serialVersionUID = 1234567890L;
	private int channel;
	private int status;
	private int protocolType;
	private int abilities;

	public int getChannel() {
		return channel;
	}

	public int getStatus() {
		return status;
	}

	public int getProtocolType() {
		return protocolType;
	}

	public int getAbilities() {
		return abilities;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setProtocolType(int protocolType) {
		this.protocolType = protocolType;
	}

	public void setAbilities(int abilities) {
		this.abilities = abilities;
	}

}
