package com.lge.ipsolute;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {
	public static final TimeZone TIMEZONE_GMT0 = TimeZone
			.getTimeZone("GMT-00:00");
	public static final TimeZone TIMEZONE_DEFAULT = TimeZone.getDefault();

	/**
	 * A single formatter is shared: each use applies its own pattern inside
	 * synchronized(dateFormatter), because SimpleDateFormat keeps state between calls.
	 */
	private static SimpleDateFormat dateFormatter = new SimpleDateFormat();

	public static int getGMT0Second(Calendar calendar) {
		return getCalendarValue(calendar, TIMEZONE_GMT0, Calendar.SECOND);
	}

	/**
	 * GMT0 minute value
	 * 
	 * @param calendar
	 * @return
	 */
	public static int getGMT0Minute(Calendar calendar) {
		return getCalendarValue(calendar, TIMEZONE_GMT0, Calendar.MINUTE);
	}

	/**
	 * Default timezone minute value
	 * 
	 * @param calendar
	 * @return
	 */
	public static int getDefaultMinute(Calendar calendar) {
		return getCalendarValue(calendar, TIMEZONE_DEFAULT, Calendar.MINUTE);
	}

	/**
	 * GMT0 hour value
	 * 
	 * @param calendar
	 * @return
	 */
	public static int getGMT0Hour(Calendar calendar) {
		return getCalendarValue(calendar, TIMEZONE_GMT0, Calendar.HOUR_OF_DAY);
	}

	public static int getDefaultHour(Calendar calendar) {
		return getCalendarValue(calendar, TIMEZONE_DEFAULT,
				Calendar.HOUR_OF_DAY);
	}

	/**
	 * GMT0 day value (1.. 31)
	 * 
	 * @param calendar
	 * @return
	 */
	public static int getGMT0Day(Calendar calendar) {
		return getCalendarValue(calendar, TIMEZONE_GMT0, Calendar.DAY_OF_MONTH);
	}

	/**
	 * GMT0 day value, 1-7 (SUNDAY, MONDAY, ...)
	 * 
	 * @param calendar
	 * @return
	 */
	public static int getGMT0DayOfWeek(Calendar calendar) {
		return getCalendarValue(calendar, TIMEZONE_GMT0, Calendar.DAY_OF_WEEK);
	}

	/**
	 * GMT0 month value (1..12)
	 * 
	 * @param calendar
	 * @return
	 */
	public static int getGMT0Month(Calendar calendar) {
		return getCalendarValue(calendar, TIMEZONE_GMT0, Calendar.MONTH) + 1;
	}

	/**
	 * GMT0 year value
	 * 
	 * @param calendar
	 * @return
	 */
	public static int getGMT0Year(Calendar calendar) {
		return getCalendarValue(calendar, TIMEZONE_GMT0, Calendar.YEAR);
	}

	/**
	 * Return int value of calendar object with timezone
	 * 
	 * @param calendar
	 * @param timezone
	 * @param field
	 * @return
	 */
	public static int getCalendarValue(Calendar calendar,
			TimeZone timezone, int field) throws NullPointerException {
		if (calendar == null || timezone == null) {
			throw new NullPointerException();
		}
		int value = calendar.get(field);
		TimeZone localTimezone = calendar.getTimeZone();
		calendar.setTimeZone(timezone);
		value = calendar.get(field);
		calendar.setTimeZone(localTimezone);
		return value;
	}

	/**
	 * Return applied-pattern format string
	 * 
	 * @param date
	 * @param pattern
	 * @return
	 */
	public static String getFormattedDate(Date date, final String pattern) {
		String result = null;
		synchronized (dateFormatter) {
			dateFormatter.applyPattern(pattern);
			result = dateFormatter.format(date);
		}
		return result;
	}

	/**
	 * get date object from parsing date-string
	 * 
	 * @param dateString
	 * @param pattern
	 * @return
	 */
	public static Date getParseDateString(String dateString, final String pattern) {
		// Returns null when the string does not match the pattern.
		Date date = null;
		synchronized (dateFormatter) {
			dateFormatter.applyPattern(pattern);
			try {
				date = dateFormatter.parse(dateString);
			} catch (ParseException e) {
			}
		}
		return date;
	}

	/**
	 * Builds a zero-padded yyyyMMdd and reformats it, e.g. 5 March 2012 gives "20120305" and then
	 * "2012/03/05".
	 */
	public static String getDateFormat(Calendar c) {
		String date = "";
		
		date = "" + c.get(Calendar.YEAR);    // year format
		
		if( (c.get(Calendar.MONTH)+1) < 10 )
			date += "0";      // month format
		date += c.get(Calendar.MONTH)+1;  // month
		if( (c.get(Calendar.DAY_OF_MONTH)) < 10 )
			date += "0";       // day of month format
		date += c.get(Calendar.DAY_OF_MONTH);  // day of month
	
		return getDateFormat(date);
		
		
	}

	public static String getDateFormat() {
		
		Calendar cal=Calendar.getInstance();
		return getDateFormat(cal);
	}
	
	/**
	 * Record date information set.
	 * 
	 * @param recordDate
	 * @return
	 */
	public static String getDateFormat(String recordDate) {
		// Both "yyyy-MM-dd" (10 chars) and "yyyyMMdd" (8 chars) become "yyyy/MM/dd". Null and any
		// other length are returned unchanged.
		if (recordDate == null) {
			return recordDate;
		}
		if (recordDate.length() == 10) {
			// yyyy-MM-dd
			String year = recordDate.substring(0, 4);
			String month = recordDate.substring(5, 7);
			String day = recordDate.substring(8, 10);
			recordDate = year + "/" + month + "/" + day;
		} else if (recordDate.length() == 8) {
			String year = recordDate.substring(0, 4);
			String month = recordDate.substring(4, 6);
			String day = recordDate.substring(6, 8);
			recordDate = year + "/" + month + "/" + day;
		}
		return recordDate;
	}
	
	public static String getDateString(String searchDate) {
		
		
		// Korean, Japanese and Chinese locales keep the given string, and all others get the form
		// from dateFormatENG.
		if(Locale.getDefault().toString().equals("ko_KR") || 
		    	Locale.getDefault().toString().equals("ja_JP") ||
		    	Locale.getDefault().toString().equals("zh_CN") || 
		    	Locale.getDefault().toString().equals("zh_TW"))
		{
			return searchDate;
		}
		else
		{
			return dateFormatENG(searchDate);
		}
	}
	
	/**
	 * Expects digits at 0-3, 5-6 and 8-9, otherwise NumberFormatException is thrown. Calendar
	 * months are 0-based, hence the -1. In an English locale "2012/03/05" gives "Mar 5, 2012".
	 */
	public static String dateFormatENG(String searchDate) {
		
		Calendar calendar = Calendar.getInstance();
		calendar.set(Integer.parseInt(searchDate.substring(0, 4)),Integer.parseInt(searchDate.substring(5, 7))-1,Integer.parseInt(searchDate.substring(8, 10)));
		SimpleDateFormat calFormat = new SimpleDateFormat("MMM d, yyyy");
		return calFormat.format(calendar.getTime());
	}
	
	
}
