/*
 * Decides whether an expiry date has entered its reminder window. Both methods subtract the
 * look-ahead (in milliseconds, parsed from a string) and the current time from the expiry date's
 * local midnight, and answer true once the remainder is zero or less.
 */
package com.obbemex.ui.utils;

import java.util.Calendar;

public class ColorExpiryDateValidator {

    // expiryTime in yyyyMMdd
    public static boolean isColorExpiryDate(String expiryTime, String expiryReminderLookAhead) {

        long dueTime = Long.valueOf(expiryReminderLookAhead);
        int year = Integer.valueOf(expiryTime.substring(0, 4));
        int month = Integer.valueOf(expiryTime.substring(4, 6)) - 1;
        int day = Integer.valueOf(expiryTime.substring(6, 8));

        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day, 0, 0, 0);
        long timeCal = cal.getTimeInMillis();
        // Example: an expiry ten days away with a look-ahead of 14 days in milliseconds gives
        // about minus four days, so true; a date already past is true for any non-negative
        // look-ahead.
        long remain = timeCal - dueTime - System.currentTimeMillis();

        return remain <= 0 ? true : false;
    }

    // expiryTime in MMyyyy
    public static boolean isColorExpiryDate2(String expiryTime, String expiryReminderLookAhead) {

        boolean isExpired = false;
        long dueTime = Long.valueOf(expiryReminderLookAhead);
        int year;
        int month;
        try {

            month = Integer.valueOf(expiryTime.substring(0, 2));
            year = Integer.valueOf(expiryTime.substring(2, 6));


            Calendar cal = Calendar.getInstance();
            // MMyyyy has no day, so the first of the month is used. A malformed month or year is
            // caught and counts as not expiring; the first method has no such catch.
            cal.set(year, month - 1, 1, 0, 0, 0);
            long timeCal = cal.getTimeInMillis();
            long remain = timeCal - dueTime - System.currentTimeMillis();
            isExpired = remain <= 0 ? true : false;

        } catch (Exception e) {
            e.printStackTrace();
            isExpired = false;
        }

        return isExpired;

    }
}
