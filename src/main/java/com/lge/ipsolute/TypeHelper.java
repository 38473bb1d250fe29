package com.lge.ipsolute;

/**
 * Names a recording's event type. Callers localize "Continuous", "Sensor" and "Motion".
 */
public class TypeHelper {
	public static String getTypeName(int type) {
		switch (type) {
		case 2:
			return "Continuous";
		case 4:
		case 6:
		case 12:
		case 14:
			return "Sensor";
		case 8:
		case 10:
			return "Motion";
		default:
			return String.valueOf(type);
		}
	}
}
