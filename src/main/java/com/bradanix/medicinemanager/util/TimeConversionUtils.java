/*
 * Formats, parses and compares dates, mostly to build Chinese display text. StringToTime turns a
 * patterned string into epoch milliseconds and returns 0 on failure. dateToString renders
 * milliseconds in the fixed GMT+8 zone, and formatSwitch chains the two. The day-distance methods
 * reduce each instant to a year, month and day read from a Calendar, then count whole days with
 * ChronoUnit, so time of day never changes the count. All methods are static and share no state.
 */
package com.bradanix.medicinemanager.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间转换
 */
public class TimeConversionUtils {
    /**
     * Always renders in GMT+8 whatever the device zone, so an instant of 0 ms formats with hour 08
     * under a pattern containing HH.
     */
    public static String dateToString(Date date, String formatStr) {
        // 设置时区
        TimeZone timeZone = TimeZone.getTimeZone("GMT+8:00");
        // A new SimpleDateFormat is built on each call because instances are not thread-safe and
        // these static methods may be called from any thread.
        SimpleDateFormat dateFormat = new SimpleDateFormat(formatStr);
        dateFormat.setTimeZone(timeZone);
        // 转换为字符串格式
        return dateFormat.format(date);
    }

    /**
     * Parses in the device's default zone and locale. An unparseable string prints its stack trace
     * and returns 0, so a caller cannot tell a failure from the epoch itself.
     */
    public static long StringToTime(String timeStr, String formatStr) {
        SimpleDateFormat formatter = new SimpleDateFormat(formatStr);
        try {
            Date date = formatter.parse(timeStr);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Both ends parse to local midnight, and the absolute millisecond gap is divided by
     * 86,400,000, so argument order does not matter: strings four days apart give 345,600,000 /
     * 86,400,000 = 4. An unparseable side counts as 0 ms.
     */
    public static int getIntervalDays(String startDate, String endDate) {
        long startTime = StringToTime(startDate, "yyyy-MM-dd");
        long endTime = StringToTime(endDate, "yyyy-MM-dd");
        return (int) (Math.abs(endTime - startTime) / (1000 * 3600 * 24));
    }

    /**
     * 切换时间格式（如：2022-12-18 切换为12月18日），没有判断 iFormat 格式是否匹配 iStrTime
     *
     * @param iStrTime 时间文本
     * @param iFormat  原时间格式
     * @param oFormat  输出时间格式
     * @return oFormat 格式时间
     */
    public static String formatSwitch(String iStrTime, String iFormat, String oFormat) {
        // A bad input leaves timeStamp at 0, so the result is the epoch rendered in GMT+8 in
        // oFormat rather than an error.
        long timeStamp = StringToTime(iStrTime, iFormat);
        return dateToString(new Date(timeStamp), oFormat);
    }

    /**
     * 根据时间戳获得，星期x
     */
    public static String getWeek(Date date) {
        // Locale.CHINA yields names such as 星期三, and replacing the prefix gives the shorter 周三.
        SimpleDateFormat weekFormat = new SimpleDateFormat("EEEE", Locale.CHINA);
        return weekFormat.format(date).replace("星期", "周");
    }

    public static String getCurrentTextTime() {
        // Calendar.MONTH is zero-based, hence the +1. Fields are not zero-padded, so 9:05:03
        // prints as 9时5分3秒.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        return year + "年" +
                month + "月" +
                day + "日" +
                hours + "时" +
                min + "分" +
                sec + "秒";
    }

    /**
     * Same fields as getCurrentTextTime joined by underscores, also unpadded: month 3, day 7 at
     * 9:05:03 ends in _3_7_9_5_3.
     */
    public static String getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        return year + "_" + month + "_" + day + "_" + hours + "_" + min + "_" + sec;
    }

    /**
     * 获取当前月和日
     */
    public static String getCurrentMonthAndDay() {
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return month + "月" + day + "日";
    }

    /**
     * 根据时间戳，获得与今天相距天数的文本（如：今天下午 12:35）
     *
     * @param showWeek 是否显示星期xx
     */
    public static String getDaysInterval(long timeStamp, boolean showWeek) {
        long currentTimeStamp = System.currentTimeMillis();
        StringBuilder result = new StringBuilder();
        // The a pattern adds the locale's AM/PM marker. The time is rendered in GMT+8, while the
        // day count below reads dates in the default zone.
        String time = dateToString(new Date(timeStamp), "a HH:mm");
        String week = " " + getWeek(new Date(timeStamp));
        //当前日期
        int currentYear;
        int currentMonth;
        int currentDate;
        //选择日期
        int selectYear;
        int selectMonth;
        int selectDate;
        int interval;

        //当前日期
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeInMillis(currentTimeStamp);
        currentYear = currentCalendar.get(Calendar.YEAR);
        currentMonth = currentCalendar.get(Calendar.MONTH) + 1;
        currentDate = currentCalendar.get(Calendar.DAY_OF_MONTH);
        //选择日期
        Calendar selectCalendar = Calendar.getInstance();
        selectCalendar.setTimeInMillis(timeStamp);
        selectYear = selectCalendar.get(Calendar.YEAR);
        selectMonth = selectCalendar.get(Calendar.MONTH) + 1;
        selectDate = selectCalendar.get(Calendar.DAY_OF_MONTH);

        // Only year, month and day are kept, so 23:59 today and 00:01 tomorrow count as one day
        // apart although two minutes separate them.
        LocalDate startLocalDate = LocalDate.of(currentYear, currentMonth, currentDate);
        LocalDate endLocalDate = LocalDate.of(selectYear, selectMonth, selectDate);
        interval = (int) ChronoUnit.DAYS.between(startLocalDate, endLocalDate);
        // Positive intervals mean the timestamp lies in the future. 0, 1 and 2 map to 今天, 明天 and
        // 后天. Larger values give N天后, and negatives give the absolute value with 天前, so -1 becomes
        // 1天前.
        switch (interval) {
            case 0:
                result.append("今天");
                break;
            case 1:
                result.append("明天");
                break;
            case 2:
                result.append("后天");
                break;
            default:
                if (interval > 2) {
                    result.append(interval).append("天后");
                } else {
                    result.append(Math.abs(interval)).append("天前");
                }
                break;
        }
        result.append(time);
        if (showWeek) {
            result.append(week);
        }
        return result.toString();
    }

    /**
     * 根据时间戳，获得日期文本（如：明天 11:24、12.15 11:24）
     *
     * @param showWeek 是否显示星期xx
     */
    public static String getYearMonthDay(long timeStamp, boolean showWeek) {
        // Zero is used below as an "omit" marker for the year, month and day printed by the
        // default branch.
        StringBuilder result = new StringBuilder();

        String week = " " + getWeek(new Date(timeStamp));

        //选择日期
        int selectYear;
        int selectMonth;
        int selectedDate;
        int interval;

        Calendar selectCalendar = Calendar.getInstance();
        selectCalendar.setTimeInMillis(timeStamp);
        selectYear = selectCalendar.get(Calendar.YEAR);
        selectMonth = selectCalendar.get(Calendar.MONTH) + 1;
        selectedDate = selectCalendar.get(Calendar.DAY_OF_MONTH);

        LocalDate currentLocalDate = LocalDate.now();
        LocalDate endLocalDate = LocalDate.of(selectYear, selectMonth, selectedDate);
        // Signed whole days from today to the timestamp's date, both read in the default zone.
        interval = (int) ChronoUnit.DAYS.between(currentLocalDate, endLocalDate);

        // The year is dropped when it matches the current year. If the month also matches, the
        // month is dropped and the day is printed with 号. A matching day is zeroed too, but then
        // interval is 0 and the first case runs, so that zero is never printed.
        if (currentLocalDate.getYear() == endLocalDate.getYear()) {
            selectYear = 0;
            //选择的月份
            if (currentLocalDate.getMonthValue() == selectMonth) {
                //选择的日期
                if (currentLocalDate.getDayOfMonth() == selectedDate) {
                    selectedDate = 0;
                }
                selectMonth = 0;
            }
        }

        // Case 0 prints only the time with an AM/PM marker, while cases 1 and 2 prefix 明天 or 后天
        // without the marker. Every other interval, past days included, falls to the default
        // branch.
        switch (interval) {
            case 0:
                String todayTime = dateToString(new Date(timeStamp), " aHH:mm");
                result.append(todayTime);
                break;
            case 1:
                String tomorrowTime = dateToString(new Date(timeStamp), " HH:mm");
                result.append("明天").append(tomorrowTime);
                break;
            case 2:
                String dayAfterTomorrowTime = dateToString(new Date(timeStamp), " HH:mm");
                result.append("后天").append(dayAfterTomorrowTime);
                break;
            default:

                String otherDayTime = dateToString(new Date(timeStamp), " HH:mm");

                // A date in another year prints as Y.M.D HH:mm. In the same year but a different
                // month, day 5 of month 6 prints as 6.5 HH:mm. In the same month, day 20 prints as
                // 20号 HH:mm.
                result.append(selectYear == 0 ? "" : selectYear + ".");
                result.append(selectMonth == 0 ? "" : selectMonth + ".");
                result.append(selectMonth == 0 ? selectedDate + "号" : selectedDate);
                result.append(otherDayTime);

                break;
        }
        if (showWeek) {
            result.append(week);
        }
        return result.toString();
    }

    /**
     * 获得今天到指定日期相距的天数
     */
    public static int getDaysInterval(Calendar selectCalendar) {
        // Returns signed days from today to the calendar's date, positive for the future and
        // negative for the past, ignoring time of day.
        long currentTimeStamp = System.currentTimeMillis();
        //当前日期
        int currentYear;
        int currentMonth;
        int currentDate;
        //选择日期
        int selectYear;
        int selectMonth;
        int selectDate;
        int interval;

        //当前日期
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeInMillis(currentTimeStamp);
        currentYear = currentCalendar.get(Calendar.YEAR);
        currentMonth = currentCalendar.get(Calendar.MONTH) + 1;
        currentDate = currentCalendar.get(Calendar.DAY_OF_MONTH);
        //选择日期
        selectYear = selectCalendar.get(Calendar.YEAR);
        // These fields come from the passed calendar's own zone, whereas today's date comes from
        // the default zone.
        selectMonth = selectCalendar.get(Calendar.MONTH) + 1;
        selectDate = selectCalendar.get(Calendar.DAY_OF_MONTH);

        LocalDate startLocalDate = LocalDate.of(currentYear, currentMonth, currentDate);
        LocalDate endLocalDate = LocalDate.of(selectYear, selectMonth, selectDate);
        interval = (int) ChronoUnit.DAYS.between(startLocalDate, endLocalDate);
        return interval;
    }

    /**
     * 获得相距天数
     *
     * @param startCalendar 相比较的时间日期
     * @param endCalendar   相比较的时间日期
     * @return startCalendar 早于 endCalendar，返回正数
     */
    public static int getDaysInterval(Calendar startCalendar, Calendar endCalendar) {
        // Start on the 30th at 23:00 and end on the next day at 01:00 gives 1 although only two
        // hours separate them. Swapping the arguments gives -1.
        int interval;   //相差天数

        int startYear = startCalendar.get(Calendar.YEAR);
        int startMonth = startCalendar.get(Calendar.MONTH) + 1;
        int startDate = startCalendar.get(Calendar.DAY_OF_MONTH);
        int endYear = endCalendar.get(Calendar.YEAR);
        int endMonth = endCalendar.get(Calendar.MONTH) + 1;
        int endDate = endCalendar.get(Calendar.DAY_OF_MONTH);

        LocalDate startLocalDate = LocalDate.of(startYear, startMonth, startDate);
        LocalDate endLocalDate = LocalDate.of(endYear, endMonth, endDate);
        interval = (int) ChronoUnit.DAYS.between(startLocalDate, endLocalDate);

        return interval;
    }

    /**
     * true：20点到次日6点，false：6点到20点
     */
    public static boolean isNight() {
        // Hours 20 through 23 and 0 through 5 count as night, so 06:00 and 19:59 return false.
        LocalDateTime now = LocalDateTime.now();
        return now.getHour() >= 20 || now.getHour() < 6;
    }
}
