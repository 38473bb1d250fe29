/*
 * Plain holder for a name, a camera number kept as text and an int channel, filled through the
 * three-argument constructor or the setters; the empty constructor leaves the strings null and the
 * channel zero.
 */
package com.lge.ipsolute;

public class ListViewContactsBook {
	private String Name;
	private String CameraNumber;
	private int Channel;

	public ListViewContactsBook() {
		super();
	}

	public ListViewContactsBook(String cName, String cCameraNumber, int cChannel) {
		super();
		this.Name = cName;
		this.CameraNumber = cCameraNumber;
		this.Channel = cChannel;
	}

	public String getName() {
		return Name;
	}

	public void setName(String cName) {
		this.Name = cName;
	}

	public String getCameraNumber() {
		return CameraNumber;
	}

	public void setCameraNumber(String cCameraNumber) {
		this.CameraNumber = cCameraNumber;
	}

	public int getChannel() {
		return Channel;
	}

	public void setChannel(int cChannel) {
		this.Channel = cChannel;
	}
}
