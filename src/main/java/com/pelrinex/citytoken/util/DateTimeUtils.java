/*
 * Static helpers that reformat date strings and render the current time or a count of seconds as
 * text; each call builds its own SimpleDateFormat in the default time zone and locale.
 */
package com.pelrinex.citytoken.util;

import android.annotation.SuppressLint;

import com.iflytek.android.framework.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateTimeUtils {

    /** 将yyyy-MM-dd HH:mm:ss转换成yyyy年MM月dd日 */
    public static String formatChineseDate(String date) {
        // Needs at least ten characters and three dash-separated parts, else it throws. One
        // leading zero is dropped from month and day, so 04 becomes 4月 while 12 stays 12月.
        date = date.substring(0, 10);
        String[] dates = date.split("-");
        String year = dates[0] + "年";
        String month = dates[1].subSequence(0, 1).equals("0") ? (dates[1].subSequence(1, 2).toString())
                + "月" : dates[1] + "月";
        String day = dates[2].subSequence(0, 1).equals("0") ? dates[2].subSequence(1, 2).toString()
                + "日" : dates[2] + "日";
        return year + month + day;
    }

    /** 计算给定日期的14天前 ,格式： <i>yyyy-MM-dd HH:mm:ss</i> */
    public static String subtractFourteenDays(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date givenTime = new Date();
        try {
            // An unparsable input returns an empty string instead of a date.
            givenTime = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        // Subtracts 1,209,600,000 ms, a fixed 14 × 24 hours, rather than calendar days.
        Date earlierTime = new Date(givenTime.getTime() - 14 * 24 * 60 * 60 * 1000L);
        return sdf.format(earlierTime);
    }

    /** 将总秒数转换成00:00:00 时分秒格式 */
    public static String formatSecondsAsClock(String betweenSeconds) {
        // Only the exact text "0" takes this shortcut; other input goes through Integer.parseInt,
        // which throws on non-numbers. Example: 3725 gives 1 h, 2 min, 5 s, printed as 01:02:05;
        // hours above 99 print with all their digits.
        if (betweenSeconds.equals("0")) {
            return "00:00:00";
        }
        int num = Integer.parseInt(betweenSeconds);
        int hour = num / 3600;// 小时
        int minute = num % 3600 / 60;// 分钟
        String hourStr = hour > 9 ? hour + ":" : "0" + hour + ":";
        int second = num % 60;// 秒数
        String minuteStr;
        String secondStr;

        if (minute > 9) {
            minuteStr = minute + ":";
        } else {
            minuteStr = "0" + minute + ":";
        }

        if (second > 9) {
            secondStr = second + "";
        } else {
            secondStr = "0" + second;
        }
        return hourStr + minuteStr + secondStr;
    }

    /** 返回当前日期 ，格式： <i>yyyy-MM-dd HH:mm</i> */
    public static String currentDateMinute() {
        Date d = new Date();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sf.format(d);
    }

    /** 返回当前日期(-) ，格式： <i>yyyy-MM-dd-HH-mm-ss</i> */
    public static String currentTimestampDashed() {
        Date d = new Date();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        return sf.format(d);
    }

    /**
     * 按指定格式解析日期字符串并重新格式化
     * @param date 格式日期字符串
     * @param format 格式
     * @return 格式化后的日期字符串，为空或解析失败时返回空串
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDate(String date, String format) {
        if (StringUtils.isBlank(date)) return "";
        // Parsing and formatting use the same pattern, so the result is the input normalised to
        // it; for example, single-digit fields come back zero-padded.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String dateStr = "";
        try {
            Date parsedDate = sdf.parse(date);
            dateStr = sdf.format(parsedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateStr;
    }

    /** 返回当前日期，格式： <i>yyyyMMddHHmmss</i> */
    public static String currentCompactTimestamp() {
        Date d = new Date();
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sf.format(d);
    }
}
