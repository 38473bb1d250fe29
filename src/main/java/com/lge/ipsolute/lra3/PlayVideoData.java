/*
 * Pairs a channel number with the OpenGLSurfaceView showing it; SCDevice keeps these pairs per
 * device and looks them up by channel. Both fields can be replaced after construction.
 */
package com.lge.ipsolute.lra3;

public class PlayVideoData {

	private int channel;
	private OpenGLSurfaceView openGLSurfaceView;
	
	public PlayVideoData (int channel, OpenGLSurfaceView openGLSurfaceView) {
		this.channel = channel;
		this.openGLSurfaceView = openGLSurfaceView;
		
	}
	
	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public OpenGLSurfaceView getOpenGLSurfaceView() {
		return openGLSurfaceView;
	}

	public void setOpenGLSurfaceView(OpenGLSurfaceView openGLSurfaceView) {
		this.openGLSurfaceView = openGLSurfaceView;
	}

}
