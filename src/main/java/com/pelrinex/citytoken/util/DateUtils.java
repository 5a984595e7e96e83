/*
 * Builds and parses date strings with SimpleDateFormat, mostly in the fourteen-digit
 * yyyyMMddHHmmss form. It also does calendar arithmetic through addCalendarField and its addDays
 * and addSeconds wrappers. Every method creates its own formatter, so no formatter state is shared
 * between calls. Most methods fall back on bad input rather than throwing: a blank pattern yields
 * the current fourteen-digit time, and a parse failure yields the input text, null, "" or 0
 * depending on the method. secondsBetween is the exception and lets ParseException propagate.
 */
package com.pelrinex.citytoken.util;

import android.annotation.SuppressLint;

import com.iflytek.android.framework.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 日期处理
 */
@SuppressLint("SimpleDateFormat")
public class DateUtils {

	/**
	 * 取YYYYMMDDHH24MISS格式的当前时间
	 */
	public static String currentDateTime() {
		SimpleDateFormat formate = new SimpleDateFormat("yyyyMMddHHmmss");
		return formate.format(new Date());
	}

	/**
	 * 取YYYYMMDD格式的当前日期
	 */
	public static String currentDate() {
		SimpleDateFormat formate = new SimpleDateFormat("yyyyMMdd");
		return formate.format(new Date());
	}

	/**
	 * 取YYYYMMDDHH24MISS格式的几个月后的时间
	 */
	public static String dateTimeAfterMonths(int months) {
		Calendar calendar = Calendar.getInstance();
		// Calendar.add on MONTH clamps the day to the target month's length, so the 31st plus one
		// month becomes that month's last day.
		calendar.add(Calendar.MONTH, months);
		return formatDate(calendar.getTime(), "yyyyMMddHHmmss");
	}

	/**
	 * 获取指定模式的当前日期时间
	 */
	public static String formatNow(String pattern) {
		if (pattern == null || "".equals(pattern.trim())) {
			return currentDateTime();
		}
		SimpleDateFormat formate = new SimpleDateFormat(pattern);
		return formate.format(new Date());
	}

	/**
	 * 格式化日期
	 */
	public static String formatDate(Date date, String pattern) {
		String format = "";
		if (StringUtils.isBlank(pattern)) {
			format = "yyyyMMddHHmmss";
		} else {
			format = pattern;
		}
		return new SimpleDateFormat(format).format(date);
	}

	/**
	 * 格式化几天后的日期时间
	 */
	public static String formatDateAfterDays(String pattern, Integer afterDays) {
		// A blank pattern returns the current fourteen-digit time and ignores afterDays.
		if (pattern == null || "".equals(pattern.trim())) {
			return currentDateTime();
		}
		Date now = new Date();
		Calendar theCa = new GregorianCalendar();
		theCa.setTime(now);
		theCa.add(Calendar.DATE, afterDays);
		Date dt = theCa.getTime();
		SimpleDateFormat formate = new SimpleDateFormat(pattern);
		return formate.format(dt);
	}

	/**
	 * 上周起始日期(周一)
	 */
	public static String formatLastWeekStart(String pattern) {
		Date now = new Date();
		Calendar theCa = new GregorianCalendar();
		theCa.setTime(now);
		theCa.add(Calendar.DATE, -7);
		Date dt = theCa.getTime();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dt);
		int dayofWeek = calendar.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so 2 - dayofWeek steps back to Monday, for
		// example Wednesday (4) goes back 2 days. Sunday is treated as the week's last day: 2 - 1
		// - 7 = -6 reaches the preceding Monday. The time of day is kept from now.
		if (Calendar.SUNDAY == dayofWeek)
			return formatDate(addDays(dt, 2 - dayofWeek - 7), pattern);
		else
			return formatDate(addDays(dt, 2 - dayofWeek), pattern);
	}

	/**
	 * 上周结束日期(周日)
	 */
	public static String formatLastWeekEnd(String pattern) {
		Date now = new Date();
		Calendar theCa = new GregorianCalendar();
		theCa.setTime(now);
		theCa.add(Calendar.DATE, -7);
		Date dt = theCa.getTime();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dt);
		// Moving 14 days back gives the same weekday as dt, so dayofWeek equals dt's weekday.
		calendar.add(Calendar.DATE, -7);
		int dayofWeek = calendar.get(Calendar.DAY_OF_WEEK);
		if (Calendar.SUNDAY == dayofWeek)
			return formatDate(dt, pattern);
		else
			return formatDate(addSeconds(dt, (7 - dayofWeek + 1) * 24 * 3600
					- 1), pattern);
	}

	/*
	 * 对日期进行格式转换
	 * 
	 * @param dateText 要进行格式转换的日期字符串
	 * @param fmtSrc 日期字符串的格式
	 * @param fmtTarget 目标日期字符串的格式
	 * @return 目标日期字符串的格式
	 */
	public static String convertDateFormat(String dateText, String fmtSrc,
			String fmtTarget) {
		String destDate = dateText; // 目标日期字符串
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(fmtTarget); // 设置返回的日期类型
			// If parsing fails, the method returns the original text unchanged. shiftChineseMonth
			// relies on this and then fails on its own parse.
			destDate = sdf.format(new SimpleDateFormat(fmtSrc).parse(dateText));
		} catch (ParseException e) {
			// 解析出错,原文输出
			destDate = dateText;
		}
		return destDate;
	}

	/**
	 * 在给定的日历字段添加或减去指定的时间量
	 *
	 * @param amount
	 *            (负值用以减去)
	 */
	public static Date addCalendarField(Date date, int calendarField, int amount) {
		// A null date throws immediately, so addDays and addSeconds also reject null.
		if (date == null) {
			throw new IllegalArgumentException("The date must not be null");
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(calendarField, amount);
		return c.getTime();
	}

	/**
	 * 在给定的日历字段添加天数
	 *
	 * @param days
	 *            (负值用以减去)
	 */
	public static Date addDays(Date date, int days) {
		return addCalendarField(date, Calendar.DATE, days);
	}

	/**
	 * 在给定的日历字段添加秒
	 *
	 * @param seconds
	 *            (负值用以减去)
	 */
	public static Date addSeconds(Date date, int seconds) {
		return addCalendarField(date, Calendar.SECOND, seconds);
	}

	/**
	 * 对截取的日期补0
	 */
	public static String padDateTime(String dateText) {
		if (dateText == null || "".equals(dateText)) {
			// Null or empty input becomes fourteen zeros.
			dateText = "00000000000000";
		} else if (dateText.length() < 14) {
			// Builds a zero-padding format sized to the shortfall. An 8-character yyyyMMdd value
			// gets "%1$06d" and so gains "000000". Input of 14 or more characters is returned
			// unchanged.
			String str = "%1$0" + (14 - dateText.length()) + "d";
			dateText += String.format(str, 0);
		}
		return dateText;
	}

	/**
	 * 两个时间之间的秒数
	 *
	 * @param formattedDate1
	 *            (开始时间)
	 * @param formattedDate2
	 *            (终止时间)
	 */
	public static long secondsBetween(String formattedDate1,
			String formattedDate2) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date1 = format.parse(formattedDate1);
		Date date2 = format.parse(formattedDate2);
		long startMillis = date1.getTime();
		long endMillis = date2.getTime();
		// Division truncates toward zero, and the result is negative when the end precedes the
		// start.
		return (endMillis - startMillis) / 1000;
	}

	/**
	 * 计算上个月 日期
	 *
	 * @param now
	 *            格式 yyyyMM
	 */
	public static String previousMonth(String now) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMM");
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(format.parse(now));
			// 上个月
			calendar.add(Calendar.MONTH, -1);
			return format.format(calendar.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Reached only after a parse failure, which returns the input unchanged.
		return now;
	}

	/**
	 * 计算时间 相隔天数，小时数,分钟数
	 *
	 * @param beginStr
	 *            格式: YYYYMMDDHH24MISS
	 * @param endStr
	 *            格式: YYYYMMDDHH24MISS
	 * @return 天小时分钟
	 */
	public static String formatDuration(String beginStr, String endStr) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String result = null;
		try {
			Date begin = format.parse(beginStr);
			Date end = format.parse(endStr);
			long diff = end.getTime() - begin.getTime();
			// For a difference of 90061000 ms, day = 1, hour = 25 - 24 = 1 and min = 1501 - 1440 -
			// 60 = 1, giving "1天1小时1分". Leftover seconds are dropped. Unparseable input returns
			// null.
			long day = diff / (24 * 60 * 60 * 1000);
			long hour = (diff / (60 * 60 * 1000) - day * 24);
			long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
			result = "" + day + "天" + hour + "小时" + min + "分";
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * yyyy年MM月 取前一月或后一月
	 *
	 * @param field
	 *            负数得到前一月，正数得后一月
	 * @return 返回中文格式 yyyy年MM月
	 */
	public String shiftChineseMonth(String chMonth, int field) {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat engDf = new SimpleDateFormat("yyyyMM");
		SimpleDateFormat chineseDf = new SimpleDateFormat("yyyy年MM月");
		String str = "";
		try {
			String engMonth = convertDateFormat(chMonth, "yyyy年MM月", "yyyyMM");
			Date date = engDf.parse(engMonth);
			calendar.setTime(date);
			// 前后移动月份
			calendar.add(Calendar.MONTH, field);
			str = chineseDf.format(calendar.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// An empty string is returned if either parse fails.
		return str;
	}

	/**
	 * 格式化 秒
	 */
	public String formatSeconds(long seconds) {
		String time = "";
		if (0 < seconds) {
			// The comparison is strict, so exactly 60 gives "60秒" and 125 gives "2分5秒". Zero or
			// negative input gives "".
			if (60 < seconds) {
				long min = seconds / 60;
				long sec = seconds - min * 60;
				time = min + "分" + sec + "秒";
			} else {
				time = seconds + "秒";
			}
		}
		return time;
	}

	/**
	 * 根据日期字符串yyyy-MM-dd解析出毫秒数
	 */
	public static long parseDateMillis(String source) {
		long result = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date = sdf.parse(source);
			result = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Parses as local midnight and returns 0 on failure.
		return result;
	}
}
