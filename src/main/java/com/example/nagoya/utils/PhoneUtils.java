/*
 * Checks whether a string is an 11-digit number starting with 1 and a second digit from 3 to 9.
 */
package com.example.nagoya.utils;

import java.util.regex.Pattern;

public class PhoneUtils {
    /** A mainland China mobile number: 11 digits, starting 13 to 19. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isMobileNumber(String phone) {
        // null gives false rather than an exception.
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
