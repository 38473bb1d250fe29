/*
 * Callbacks for a device channel's view refresh and info updates.
 */
package com.lge.ipsolute.lra3;

public interface DataObserver {
	void viewUpdate(int dvrId,int channel);
	void ViewInfoUpdate(int type, int data, int reserve, int dvrId,int channel);
}
