/*
 * Date and time helpers built on SimpleDateFormat: parsing, formatting, zero-padding, differences
 * and offsets. Each call makes its own formatter, which uses the default locale and time zone.
 */
package com.renvaria.youqiuti.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间工具
 */
public class DistanceUtil {

    /** 按格式解析；空串或无法解析时返回当前时间 */
    public static Date strToDate(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return new Date();
        }
    }

    public static String dateToStr(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /** "yyyy-M-d H:m" 补零为 "yyyy-MM-dd HH:mm" */
    public static String getFormatDateTime(String datetime) throws ParseException {
        // Single-letter fields accept one or two digits and the output pads them, so an hour of 9
        // and a minute of 7 become 09:07.
        Date date = new SimpleDateFormat("yyyy-M-d H:m").parse(datetime);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }

    /** 两个 "yyyy-MM-dd HH:mm:ss" 时间相差的 {天, 时, 分, 秒} */
    public static long[] getDistanceTimes(String str1, String str2) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The difference is absolute, so argument order does not matter; for example 90061000 ms
        // gives day 1, hour 25 - 24 = 1, minute 1501 - 1440 - 60 = 1 and second 90061 - 86400 -
        // 3600 - 60 = 1.
        long diff = Math.abs(df.parse(str1).getTime() - df.parse(str2).getTime());
        long day = diff / (24 * 60 * 60 * 1000);
        long hour = diff / (60 * 60 * 1000) - day * 24;
        long min = diff / (60 * 1000) - day * 24 * 60 - hour * 60;
        long sec = diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60;
        return new long[]{day, hour, min, sec};
    }

    /** "yyyy-MM-dd HH:mm" 加减天数和小时 */
    public static String getDateStr(String datetime, int dayOffset, int hourOffset) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(df.parse(datetime));
        // Days are added before hours, and Calendar carries overflow into larger fields, so an
        // hour offset of 25 moves the time forward one day and one hour.
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        calendar.add(Calendar.HOUR_OF_DAY, hourOffset);
        return df.format(calendar.getTime());
    }

    /** 两个 "yyyy-MM-dd HH:mm:ss" 时间之差 str1 - str2（毫秒）；无法解析时返回 0 */
    public static long getDis(String str1, String str2) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // The result is signed and positive when str1 is later; a parse failure also returns
            // 0, the same as two equal times.
            return df.parse(str1).getTime() - df.parse(str2).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
