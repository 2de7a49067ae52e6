package com.ixrilin.wishbeen.common.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers built around "yyyyMMdd" strings. Parsing methods throw on short or non-numeric
 * input unless they say otherwise.
 */
public class DateUtils {
    /**
     * 날자가 정상적일 경우 true
     *
     * @param year
     * @param month
     * @param date
     * @return
     */
    public static boolean isCorrect(int year, int month, int date) {
        // Cheap range check before the month-length lookup. Month 0 and day 0 are rejected here.
        if (year < 0 || month < 1 || date < 1 || month > 12 || date > 31) {
            return false;
        }

        // Builds the "yyyyMM" key with the month padded to two digits, e.g. 2015, 8 gives
        // "201508".
        String yearText = "" + year;
        String monthText = "00" + month;
        return (date <= getLastDayOfMon(yearText + monthText.substring(monthText.length() - 2)));
    }

    /**
     * Unlike the String overload, month here is Calendar's 0-based month, so (2016, 1) is February
     * and returns 29.
     */
    public static int getLastDayOfMon(int year, int month) {
        Calendar min = Calendar.getInstance();
        // Day is forced to 1 so a current day of 31 cannot roll a shorter target month into the
        // next one.
        min.set(year, month, 1);
        return min.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 날자가 정상적일 경우 true
     *
     * @param date
     * @return
     */
    public static boolean isCorrect(String date) {
        // Fewer than 8 characters cannot hold yyyyMMdd.
        if (date.length() < 8) {
            return false;
        }

        try {
            int year = Integer.parseInt(date.substring(0, 4));
            int month = Integer.parseInt(date.substring(4, 6));
            // The day takes everything after position 6, so extra trailing digits become part of
            // it.
            int day = Integer.parseInt(date.substring(6));

            return isCorrect(year, month, day);
        } catch (Exception e) {

            // Any non-numeric part yields false instead of an exception.
            return false;
        }
    }

    /**
     * 기준일로 부터 년월일 계산
     *
     * @param context
     * @param ymd YEAR, MONTH 또는 그 외(일)
     * @param digit
     * @param yyyymmdd
     * @return
     */
    public static String getOpDate(Context context, int ymd, int digit,
                                   String yyyymmdd) {
        GregorianCalendar calendar = getGregorianCalendar(yyyymmdd);

        // MONTHFIRST, MONTHEND and any other value fall through to adding days.
        switch (ymd) {
        case YEAR:
            calendar.add(Calendar.YEAR, digit);
            break;
        case MONTH:
            // Calendar.add clamps to the last valid day, e.g. 20160131 plus 1 month gives
            // 20160229.
            calendar.add(Calendar.MONTH, digit);
            break;
        case DATE:
        default:
            calendar.add(Calendar.DATE, digit);
            break;
        }

        return getYyyymmdd(context, calendar);
    }

    /**
     * 현재 날자 및 시간
     *
     * @return
     */
    public static String getCurrentDateTime() {
        Date date = new Date();
        // This locale only affects symbols. The time is still the device's default time zone.
        Locale locale = new Locale("KOREAN", "KOREA");

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss",
                locale);

        return format.format(date);
    }
    
    /**
     * 현재시간
     *
     * @return
     */
    public static String getCurrentTime() {
        Date date = new Date();
        Locale locale = new Locale("KOREAN", "KOREA");

        SimpleDateFormat format = new SimpleDateFormat("HHmmss",
                locale);

        return format.format(date);
    }

    /**
     * 현재 일자
     *
     * @return
     */
    public static String getCurrentYyyymmdd() {
        // The first 8 characters of yyyyMMddHHmmss are yyyyMMdd.
        return getCurrentDateTime().substring(0, 8);
    }

    /**
     * 현재 시각
     *
     * @return
     */
    public static String getDate(Context context, String format) {
        return getDate(context, new Date(), format);
    }

    public static String getDate(Context context, Date date, String format) {
        // Uses the app's configured locale, so month and day names follow the device language.
        Locale locale = context.getResources().getConfiguration().locale;
        SimpleDateFormat formatter = new SimpleDateFormat(format, locale);

        return formatter.format(date);
    }

    /**
     * DateString 문자열을 기준 형식에 맞춰 Date 객체로 변환
     *
     * @param format
     * @param value
     * @return Date
     * @throws ParseException
     */
    public static Date getDateFromStringFormat(String format, String value)
            throws ParseException {
        // Uses the default locale and time zone. Throws ParseException when the start of value
        // does not match the format.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        Date date = dateFormat.parse(value);
        return date;
    }

    public static int getDayOfWeek() {
        Calendar calendar = Calendar.getInstance();
        // 1 is Sunday through 7 for Saturday.
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Both dates are taken at local midnight. The result is date2 minus date1 in whole days,
     * negative when date2 is earlier. For example, 20150801 to 20150819 gives 18.
     */
    public static long getDifferDays(String date1, String date2) {
        GregorianCalendar theCalendarA = DateUtils.getGregorianCalendar(date1);
        Date theDateA = theCalendarA.getTime();
        long timeA = theDateA.getTime();

        GregorianCalendar theCalendarB = DateUtils.getGregorianCalendar(date2);
        Date theDateB = theCalendarB.getTime();
        long timeB = theDateB.getTime();

        // 24시간*60분*60초*1000밀리초
        long ONE_DAY = 24 * 60 * 60 * 1000L;

        // Rounds to the nearest whole day, so a daylight saving shift does not change the count.
        long diffTime = Math.round((timeB - timeA) / (double) ONE_DAY);

        return diffTime;
    }

    /**
     * 달력 객체 생성
     *
     * @param baseDate yyyyMMdd
     * @return
     */
    public static GregorianCalendar getGregorianCalendar(String baseDate) {
        int year = Integer.parseInt(baseDate.substring(0, 4));
        int month = Integer.parseInt(baseDate.substring(4, 6));
        int date = Integer.parseInt(baseDate.substring(6));

        // GregorianCalendar months are 0-based, and the time of day is zeroed.
        return new GregorianCalendar(year, month - 1, date, 0, 0, 0);
    }

    /**
     * 해당 월의 마지막 날
     *
     * @param date
     * @return
     */
    public static int getLastDayOfMon(String date) {
        Calendar min = Calendar.getInstance();
        int year = Integer.parseInt(date.substring(0, 4));
        // Expects "yyyyMM" with a 1-based month.
        int month = Integer.parseInt(date.substring(4));

        min.set(year, month  - 1, 1);
        return min.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 월 첫 주차 구하기(1 주 부터 ~ 5주 or 6주)
     *
     * @return
     */
    public static int getWeekOfMonth() {
        // Week numbering follows the KOREA locale's first day of week and minimal days in the
        // first week.
        Calendar calendar = Calendar.getInstance(Locale.KOREA);

        return calendar.get(Calendar.WEEK_OF_MONTH);
    }

    /**
     * 올해의 주차 구하기
     *
     * @return
     */
    public static int getWeekOfYear() {
        Calendar calendar = Calendar.getInstance(Locale.KOREA);

        return calendar.get(Calendar.WEEK_OF_YEAR);
    }
    
    /**
     * 해당 주의 요일 구하기
     *
     * @param yyyymmdd
     * @param addDays
     * @return
     */
    public static int getWeek(String yyyymmdd, int addDays) {
        
        // The locale only changes the first day of the week, which DAY_OF_WEEK ignores. set()
        // keeps the current time of day.
        Calendar calendar = Calendar.getInstance(Locale.FRANCE);        // default 1~7:일~토
        
        calendar.set(Integer.parseInt(yyyymmdd.substring(0,4)),
                     Integer.parseInt(yyyymmdd.substring(4,6)) - 1,
                     Integer.parseInt(yyyymmdd.substring(6,8)));
        // addDays may be negative and may cross month or year boundaries.
        calendar.add(Calendar.DATE, addDays);
        
        return calendar.get(Calendar.DAY_OF_WEEK);
    }
    
    /**
     * 주간 첫 일자 구하기
     *
     * @param yyyymm
     * @param week 주차(1일시작)
     * @param pattern : Date Format ( EX : yyyyMMdd, MM월 dd일 )
     * @return
     */
    public static String getWeekToDay(String yyyymm, int week, String pattern) {
        
        // FRANCE makes getFirstDayOfWeek() MONDAY (2), so the offset below lands on a Monday.
        Calendar calendar = Calendar.getInstance(Locale.FRANCE);        // default 1~7:일~토
        
        calendar.set(Integer.parseInt(yyyymm.substring(0, 4)),
                     Integer.parseInt(yyyymm.substring(4, 6)) - 1,
                     1);
        
        // 1일이 일요일이면 주차를 하나 당긴다
        if( calendar.get( Calendar.DAY_OF_WEEK ) == Calendar.SUNDAY){
            // Without this, a Sunday 1st gives add = +1 (the 2nd), skipping the week that holds
            // the 1st. One week back gives −6 instead.
            week -= 1;
        }
        // Week 1 is the Monday-started week containing the 1st, so the result may fall in the
        // previous month. For example, with the 1st on a Wednesday and week 1: add = 0 + (2 − 4) =
        // −2.
        int add = (week - 1) * 7;
        
        // 해당 주의 첫 요일로 이동
        add += calendar.getFirstDayOfWeek() - calendar.get( Calendar.DAY_OF_WEEK ) ;
        
        calendar.add( Calendar.DATE, add );

        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.FRANCE);
        
        return formatter.format(calendar.getTime());
    }

    public static String changeDateFormat(String src) {
        // Needs at least 8 characters. "20150819" becomes "2015 년 08 월 19 일".
        return src.substring(0,4) + " 년 " + src.substring(4,6) + " 월 " + src.substring(6,8) + " 일";
    }

    /**
     * 일자를 yyyyMMdd 문자열로 변환
     *
     * @param calendar
     * @return
     */
    public static String getYyyymmdd(Context context, Calendar calendar) {
        Locale locale = context.getResources().getConfiguration().locale;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", locale);

        return format.format(calendar.getTime());
    }

    /**
     * string to Calendar(default:Local Time)
     * @param yyyymmdd	: yyyyMMdd(20150819)
     *
     * @return
     */
    public static Calendar getCalendarInstance(String yyyymmdd){

        // Null or wrong-length input leaves the current date and time. Valid input still keeps the
        // current time of day.
        Calendar instance = Calendar.getInstance(Locale.FRANCE);     // default 1~7:일~토

        if ( yyyymmdd != null && yyyymmdd.length() == 8 ){

            instance.set(Integer.parseInt(yyyymmdd.substring(0, 4)),
                         Integer.parseInt(yyyymmdd.substring(4, 6)) - 1,
                         Integer.parseInt(yyyymmdd.substring(6)));
        }
        return instance;
    }

    /**
     * Shifts now by time hours, then prints the result in UTC. For example, time 9 at 00:00 UTC
     * prints hour 09.
     */
    public static String calcHourAtUTC(int time, String format) {
        Calendar cal = Calendar.getInstance();
        Date currentDate = new Date();
        cal.setTime(currentDate);
        cal.add(Calendar.HOUR_OF_DAY, time);
        Date deviceDate = cal.getTime();

        SimpleDateFormat formatter = new SimpleDateFormat(format);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(deviceDate);
    }

    /**
     * Selectors for getOpDate's ymd. MONTHFIRST and MONTHEND have no case there.
     */
    public static final int YEAR = 1;
    public static final int MONTH = 2;
    public static final int DATE = 3;
    public static final int MONTHFIRST = 4;
    public static final int MONTHEND = 5;
}
