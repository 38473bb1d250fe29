/*
 * Shows an OpenGLRender on an OpenGL ES 2 surface that redraws only on request, so each frame
 * needs DrawFrame. Device and channel settings pass straight to the renderer, which both
 * constructors create through init.
 */
package com.lge.ipsolute.lra3;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

public class OpenGLSurfaceView extends GLSurfaceView implements SurfaceHolder.Callback{
		
	private static final String TAG = "OpenGLSurfaceView";

	private OpenGLRender mRenderer;

	public OpenGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
			
		init();
	}    
	
	public void init(){
		setEGLContextClientVersion(2);
		
		mRenderer = new OpenGLRender();
		setRenderer(mRenderer);
		setRenderMode(RENDERMODE_WHEN_DIRTY);		
	}
	
	public OpenGLSurfaceView(Context context) {
		super(context);
		
		init();
	}
	
	public void setRenderDevice(int deviceId, int channel) {
		mRenderer.setRenderDevice(deviceId, channel);
	}
	
	public int getRenderDeviceId() {
		return mRenderer.getDeviceId();
	}
	
	public int getRenderDeviceChannel() {
		return mRenderer.getDeviceChannel();
	}
	
	public void DrawFrame() {
		requestRender();
	}
	
	public void setClearFlag(boolean flag){
		// The flag alone draws nothing in this render mode, so a frame is requested to apply it.
		mRenderer.clearScreen = flag;
		DrawFrame();
	}
}
