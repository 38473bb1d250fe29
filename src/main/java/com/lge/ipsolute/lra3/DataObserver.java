package com.lge.ipsolute.lra3;

/**
 * Receiver of view refresh notices, each naming the channel concerned.
 */
public interface DataObserver {
	void viewUpdate(int dvrId,int channel);
	void ViewInfoUpdate(int left, int top, int right, int bottom,int channel);
}
