/*
 * Each GL frame asks SCDevice to draw the device and channel chosen by setRenderDevice, and clears
 * the surface to black when that call returns 0 or clearScreen is set. dvrId and channel stay -1
 * until setRenderDevice runs.
 */
package com.lge.ipsolute.lra3;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLRender implements GLSurfaceView.Renderer {

	private SCDevice scDevice = null;
	private int dvrId = -1;
	private int channel = -1;
	public boolean clearScreen = false;

	public OpenGLRender() {
		super();
		// nativeInit runs once per renderer, before any render call can reach this SCDevice.
		this.scDevice = new SCDevice();
		this.scDevice.nativeInit();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		final int result = scDevice.render(dvrId, channel);
		if(clearScreen==true || result== 0)
		{
			// nothing rendered or clear requested: clear to black
			GLES20.glClearColor(0, 0, 0, 0);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			GLES20.glFlush();
		}
	}

	public void setRenderDevice(final int id, final int channel) {
		this.dvrId = id;
		this.channel = channel;
	}

	public int getDeviceId() {
		return dvrId;
	}

	public int getDeviceChannel() {
		return channel;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		/* 渲染区间， 客户端画布大小 */
		clearScreen = false;
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Both surface callbacks reset clearScreen, so a clear requested before the surface was
		// made or resized is dropped.
		clearScreen = false;
	}

}
