/*
 * Reads the trial start and end timestamps from the local database's SystemObject and answers
 * trial questions against the current time: how many days remain, or whether now lies outside the
 * window. Both public entry points format the current time with the same yyyy/MM/dd HH:mm:ss
 * pattern and parse all three values with it. They then hand the parsed dates to a comparison
 * helper. Both helpers treat the window as inclusive at both ends.
 */
package com.obbemex.ui.utils;

import com.obbemex.database.DbAdapter;
import com.obbemex.model.SystemObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LeftDaysValidator {

    /**
     * return -1 , it is out of trial period return 0 or greater than zero, it
     * is inside trial period
     */
    public static int trialVersionLeftDays() {

        // start and end date is from localDB
        SystemObject sysObj = DbAdapter.getSingleInstance().getSystemObject();
        String trialEndDateTime = sysObj.getTrialEndDate();
        String trialStartDateTime = sysObj.getTrialStartDate();

        // Stays -1 when any string fails to parse, so a malformed stored date reads as out of
        // trial here.
        int leftDays = -1;

        SimpleDateFormat formatter;
        String currentDateTime;
        Date startDateFormated = null;
        Date endDateFormated = null;
        Date currentDateFormated = null;

        formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // Formatting and then re-parsing the current time truncates it to whole seconds, matching
        // the precision of the stored strings.
        currentDateTime = formatter.format(System.currentTimeMillis());// current
        // time

        try {

            startDateFormated = formatter.parse(trialStartDateTime);
            endDateFormated = formatter.parse(trialEndDateTime);
            currentDateFormated = formatter.parse(currentDateTime);

            leftDays = compareDatesByCalendarMethods(formatter, startDateFormated,
                    endDateFormated, currentDateFormated);

        } catch (ParseException e) {
        }

        return leftDays;
    }

    /**
     * Returns the days left, plus one, when currentDateTime lies within start and end inclusive,
     * and otherwise -1.
     */
    public static int compareDatesByCalendarMethods(SimpleDateFormat df,
                                                    Date trialStartDateTime, Date trialEndDateTime, Date currentDateTime) {

        Calendar startDateCal = Calendar.getInstance();
        Calendar endDateCal = Calendar.getInstance();
        Calendar currentDateCal = Calendar.getInstance();

        startDateCal.setTime(trialStartDateTime);
        endDateCal.setTime(trialEndDateTime);
        currentDateCal.setTime(currentDateTime);

        //compare dates
        long startDateLong = startDateCal.getTimeInMillis();
        long endDateLong = endDateCal.getTimeInMillis();
        long currentDateLong = currentDateCal.getTimeInMillis();

        // -1 is the out-of-window answer; a day count replaces it only inside the window.
        int diffDays = -1;
        //currentDateTime 在 trialStartDateTime～＿trialEndDateTime 期间
        if ((currentDateLong <= endDateLong)
                && (currentDateLong >= startDateLong)) {
            Date today = new Date();
            Date futureDate1 = trialEndDateTime;

            // The remaining time is measured from a fresh new Date() rather than the
            // currentDateTime argument. Integer division drops partial days before 1 is added: 2.5
            // days left gives 2, reported as 3, and 5 hours left gives 0, reported as 1.
            long diff = (futureDate1.getTime() - today.getTime())
                    / (24 * 60 * 60 * 1000);
            diffDays = (int) diff + 1;
        }

        return diffDays;
    }

    /**
     * return true , it is out of trial period return false , it is inside trial
     * period
     */
    public static Boolean isOutOfTrialPeriod() {

        // get start and end date from localDB
        SystemObject sysObj = DbAdapter.getSingleInstance().getSystemObject();
        String trialStartDateTime = sysObj.getTrialStartDate();
        String trialEndDateTime = sysObj.getTrialEndDate();

        // Defaults to false, meaning inside the trial. A missing date or a parse failure also
        // yields false, whereas trialVersionLeftDays reports a parse failure as -1, which reads as
        // out of trial.
        boolean outOfPeriod = false;

        SimpleDateFormat formatter;
        String currentDateTime;
        Date startDateFormated;
        Date endDateFormated;
        Date currentDateFormated;

        if (trialStartDateTime != null && trialEndDateTime != null) {
            formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            currentDateTime = formatter.format(System.currentTimeMillis());// current
            // time

            startDateFormated = null;
            endDateFormated = null;
            currentDateFormated = null;

            try {

                startDateFormated = formatter.parse(trialStartDateTime);
                endDateFormated = formatter.parse(trialEndDateTime);
                currentDateFormated = formatter.parse(currentDateTime);

                outOfPeriod = compareDatesByCalendarMethods2(formatter,
                        startDateFormated, endDateFormated, currentDateFormated);

            } catch (ParseException e) {
                outOfPeriod = false;
            }
        } else {
            outOfPeriod = false;
        }

        return outOfPeriod;
    }

    public static Boolean compareDatesByCalendarMethods2(SimpleDateFormat df,
                                                         Date trialStartDateTime, Date trialEndDateTime, Date currentDateTime) {

        Calendar StartDateCal = Calendar.getInstance();
        Calendar EndDateCal = Calendar.getInstance();
        Calendar currentDateCal = Calendar.getInstance();

        StartDateCal.setTime(trialStartDateTime);
        EndDateCal.setTime(trialEndDateTime);
        currentDateCal.setTime(currentDateTime);

        //compare dates
        long startDateLong = StartDateCal.getTimeInMillis();
        long EndDateLong = EndDateCal.getTimeInMillis();
        long currentDateLong = currentDateCal.getTimeInMillis();

        // The window is inclusive at both ends: a current time equal to the start or end second
        // still counts as inside the trial.
        if ((currentDateLong <= EndDateLong)
                && (currentDateLong >= startDateLong)) {
            // return false as within trial period
            return false;
        } else {
            // return true as out of trial period
            return true;
        }

    }

}
