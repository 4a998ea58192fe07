package com.zallerix.kostina.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date parsing and formatting in the phone's time zone. Locale.ENGLISH keeps the digits ASCII
 * whatever the phone's language, since callers cut the results and turn parts into numbers.
 */
public class ZALLERIX_DateUtil {

    /**
     * For example "2020/01/02 10:00:00" with "yyyy/MM/dd HH:mm:ss". Text that does not match the
     * pattern throws IllegalArgumentException; callers leave it to their own catch.
     */
    public static Date parseStrToDate(String text, String pattern) {
        try {
            // A new formatter for each call, because SimpleDateFormat is not thread-safe; this
            // lets any thread call these methods. It uses the phone's default time zone.
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("\"" + text + "\" does not match " + pattern, e);
        }
    }

    public static String parseDateToStr(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    /**
     * Milliseconds since the epoch, shown as phone-local time in the given pattern.
     */
    public static String getDateToString(long milliseconds, String pattern) {
        return parseDateToStr(new Date(milliseconds), pattern);
    }
}
