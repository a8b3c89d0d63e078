/*
 * Converts the app's yyyyMMdd strings to Calendar values, and renders a Calendar as a dd-MMM-yyyy
 * string using a locale chosen from the context's configuration.
 */
package com.obbemex.ui.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MyDateFormat {

    // convert String to Calendar
    public static Calendar convertYYYYMMDDToCalendar(String textYYYYMMDD) {

        // A null input returns null in place of the Calendar made here. A non-null string needs
        // eight leading digits, or substring or parsing throws.
        Calendar cal = Calendar.getInstance();
        if (textYYYYMMDD != null) {

            int year = Integer.valueOf(textYYYYMMDD.substring(0, 4));
            // Calendar months are zero-based, so a month field of 03 becomes index 2, March.
            int month = Integer.valueOf(textYYYYMMDD.substring(4, 6)) - 1;
            int day = Integer.valueOf(textYYYYMMDD.substring(6, 8));
            // Hours, minutes and seconds are zeroed; milliseconds keep the value from
            // getInstance().
            cal.set(year, month, day, 0, 0, 0);
        } else {
            cal = null;
        }
        return cal;
    }

    /**
     * Calendar to date string in format dd-MMM-yyyy
     */
    public static String calendarToStringFormater(Calendar cal, Context mCtx) {
        String convertedDate = null;
        SimpleDateFormat dateFormat;
        Locale locale;
        // A null Calendar returns null; the configured locale decides the language of the MMM
        // month name ("br", the app's own Brazilian Portuguese, reads as pt_BR).
        if (cal != null) {
            String localeName = mCtx.getResources().getConfiguration().locale
                    .toString();
            // Configured locale strings are matched exactly, ignoring case; any other value, such
            // as en_US, is used unchanged.
            if (localeName.equalsIgnoreCase("br")) {
                locale = new Locale("pt", "BR");
            } else if (localeName.equalsIgnoreCase("pt")) {
                locale = new Locale("pt", "PT");
            } else if (localeName.equalsIgnoreCase("zh_CN")) {
                locale = new Locale("zh", "CN");
            } else if (localeName.equalsIgnoreCase("zh_TW")) {
                locale = new Locale("zh", "TW");
            } else {
                locale = mCtx.getResources().getConfiguration().locale;
            }
            dateFormat = new SimpleDateFormat("dd-MMM-yyyy", locale);
            convertedDate = dateFormat.format(cal.getTimeInMillis());
        }
        return convertedDate;
    }

}
