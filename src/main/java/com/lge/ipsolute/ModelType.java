/*
 * Holds one model record read from the model XML, with every field kept as raw text; IsDVR tests
 * Type against DVR, ignoring case.
 */
package com.lge.ipsolute;

public class ModelType {

	String Type;
	String ModelName;
	String PTZ;
	String Zoom;
	String Speed;
	String Channel;
	
	public ModelType(String type, String modelName, String ptz, String zoom, String speed, String channel)
	{
		Type = type;
		ModelName = modelName;
		PTZ  = ptz;
		Zoom = zoom;
		Speed = speed;
		Channel = channel;
	}
	
	public boolean IsDVR()
	{
		return Type.equalsIgnoreCase("DVR");
	}
	
}
