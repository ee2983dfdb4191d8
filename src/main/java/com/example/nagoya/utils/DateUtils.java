/*
 * Turns a server timestamp text into a Date, using the epoch in place of anything it cannot read.
 */
package com.example.nagoya.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /**
     * Parses "yyyy-MM-dd HH:mm:ss". Never returns null: a missing or unreadable time gives the
     * epoch, so it counts as long past.
     */
    public static Date parse(String time) {
        if (time != null) {
            try {
                // A new formatter is made on each call because SimpleDateFormat is not
                // thread-safe. It parses in the device's time zone.
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
            } catch (ParseException e) {
                // falls through
            }
        }
        return new Date(0);
    }
}
