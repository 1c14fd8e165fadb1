/*
 * Static helpers for input checks, dp-to-pixel conversion and date display. stampToDate turns
 * epoch seconds into yyyy-MM-dd HH:mm:ss text. formatDateTime reads that same pattern back to pick
 * a relative label, and formatDateTimes chains the two.
 */
package com.priletra.priletra_android.util;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 通用工具
 */
public class CommonUtil {

    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * 去除utf-8中BOM标签
     */
    public static String removeBOM(String data) {
        if (TextUtils.isEmpty(data)) {
            return data;
        }
        // Only a single leading U+FEFF is dropped; one anywhere else in the text stays.
        if (data.startsWith("\ufeff")) {
            return data.substring(1);
        }
        return data;
    }

    /**
     * 手机号是否有效（11位，1[3-9]开头）
     */
    public static boolean isPhoneNumberValid(String phoneNumber) {
        // Requires exactly 11 digits: a 1, a digit from 3 to 9, then nine more. So 13800138000
        // passes and 12800138000 fails.
        return phoneNumber != null && phoneNumber.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 密码是否有效（6-20位，不含空格）
     */
    public static boolean isPasswordValid(String password) {
        // Accepts any 6 to 20 non-whitespace characters, so tabs and line breaks are rejected as
        // well as spaces.
        return password != null && password.matches("^\\S{6,20}$");
    }

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // plus 0.5 gives 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 时间戳（秒）转 yyyy-MM-dd HH:mm:ss
     */
    public static String stampToDate(String seconds) {
        if (TextUtils.isEmpty(seconds)) {
            return "";
        }
        try {
            // Seconds become milliseconds for Date, and the output uses the device's default time
            // zone. Text that is not a whole number yields an empty string.
            long time = Long.parseLong(seconds.trim()) * 1000;
            return new SimpleDateFormat(DATE_TIME_PATTERN).format(new Date(time));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * 格式化时间（yyyy-MM-dd HH:mm:ss）：今天 HH:mm、昨天 HH:mm、今年 MM-dd、其余 yyyy-MM-dd
     */
    public static String formatDateTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        Date date;
        try {
            date = new SimpleDateFormat(DATE_TIME_PATTERN).parse(time);
        } catch (ParseException e) {
            // Text that does not match the expected pattern is returned unchanged instead of being
            // labelled.
            return time;
        }
        Calendar current = Calendar.getInstance();
        Calendar target = Calendar.getInstance();
        target.setTime(date);

        // today is local midnight, and tomorrow and yesterday lie one day either side. So "today"
        // covers [today, tomorrow) and "yesterday" covers [yesterday, today).
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);

        String hourMinute = new SimpleDateFormat("HH:mm").format(date);
        if (!target.before(today) && target.before(tomorrow)) {
            return "今天 " + hourMinute;
        } else if (!target.before(yesterday) && target.before(today)) {
            return "昨天 " + hourMinute;
        } else if (target.get(Calendar.YEAR) == current.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd").format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * 格式化时间戳（秒）
     */
    public static String formatDateTimes(String seconds) {
        // An empty or non-numeric stamp becomes "" in stampToDate, and formatDateTime returns it
        // unchanged.
        return formatDateTime(stampToDate(seconds));
    }
}
