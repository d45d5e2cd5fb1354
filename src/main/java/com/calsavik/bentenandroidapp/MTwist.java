/*
 * Wraps a native routine from the MTwist library, which is loaded once when the class initializes.
 * It passes that routine the mac_bits string and the current UTC date and time, with the seconds
 * rounded down to a multiple of interval.
 */
package com.calsavik.bentenandroidapp;

import android.util.Log;

import java.util.Calendar;
import java.util.TimeZone;

public class MTwist {
    static {
        System.loadLibrary("MTwist");
        Log.v("Benten", "Loadlibrary happened.");
    }
    /**
     * Rounds down by subtracting the remainder: interval 15 and secs 47 give 47 % 15 = 2, so the
     * result is 45. An interval of zero throws ArithmeticException.
     */
    int getSecondsRoundedToInterval(int interval, int secs) {
        int modVal = secs % interval;

        return secs - modVal;
    }
    public long generateRandomNumber(String mac_bits, int interval) {
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        Calendar rightNow = Calendar.getInstance(timeZone);

        // Initialization parameters for calculate_mersenne_twister
        int year = rightNow.get(Calendar.YEAR);
        int month = rightNow.get(Calendar.MONTH) + 1; // Starts with zero
        int mday = rightNow.get(Calendar.DAY_OF_MONTH);
        int hour = rightNow.get(Calendar.HOUR_OF_DAY);
        int min = rightNow.get(Calendar.MINUTE);
        int second = rightNow.get(Calendar.SECOND);

        int seconds = getSecondsRoundedToInterval(interval, second);

        // When mac_bits is null or empty, -1 is returned unchanged and the native code is never
        // called.
        long randomNumber = -1;
        if (mac_bits != null && mac_bits.length() > 0) {
            randomNumber = calculate_mersenne_twister(mac_bits, year, month, mday, hour, min, seconds);
            Log.v("Benten", year + " " + month + " " + mday + " " + hour
                    + " " + min + " " + seconds);
        }
        return randomNumber;
    }

    private native long calculate_mersenne_twister(String mac_bits, int year, int month, int mday,
                                            int hour, int min, int seconds);

}
