/*
 * Maps a recording's type code to a word: the continuous code gives Continuous, the four alarm
 * codes give Sensor, and the two motion codes give Motion. Any other code comes back as its
 * decimal number.
 */
package com.lge.ipsolute;

/**
 * Names a recording's event type. Callers localize "Continuous", "Sensor" and "Motion".
 */
public class TypeHelper {
	public static String getTypeName(int type) {
		switch (type) {
		case CalendarRecordDataDrawing.VIDEO_TYPE_CONTINUOUS:
			return "Continuous";
		case CalendarRecordDataDrawing.VIDEO_TYPE_ALARM:
		case CalendarRecordDataDrawing.VIDEO_TYPE_CONTINUOUS_ALARM:
		case CalendarRecordDataDrawing.VIDEO_TYPE_MOTION_ALARM:
		case CalendarRecordDataDrawing.VIDEO_TYPE_CONTINUOUS_MOTION_ALARM:
			return "Sensor";
		case CalendarRecordDataDrawing.VIDEO_TYPE_MOTION:
		case CalendarRecordDataDrawing.VIDEO_TYPE_CONTINUOUS_MOTION:
			return "Motion";
		default:
			return String.valueOf(type);
		}
	}
}
