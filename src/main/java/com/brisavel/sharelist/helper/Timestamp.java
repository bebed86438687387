package com.brisavel.sharelist.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns the server's "yyyy-MM-dd HH:mm:ss" times into the short form shown in the lists.
 */
public class Timestamp {

    /**
     * Today's times show as "HH:mm", older ones as "dd MMM, HH:mm". A time that can't be read,
     * such as the empty edited_at of a placeholder row, gives "".
     */
    public static String getTimeStamp(String dateStr) {
        if (dateStr == null) {
            return "";
        }
        // Parsed with Locale.US so the server's fields read the same in any device language. The
        // output uses the device locale, so month names follow the device language.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            Date date = format.parse(dateStr);
            SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
            // Compares calendar days in the device time zone, not elapsed time. For example, 23:59
            // yesterday and 00:01 today are two minutes apart, yet the first still shows its day.
            boolean today = day.format(date).equals(day.format(new Date()));
            return new SimpleDateFormat(today ? "HH:mm" : "dd MMM, HH:mm", Locale.getDefault()).format(date);
        } catch (ParseException e) {
            return "";
        }
    }
}
