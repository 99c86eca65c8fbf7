package com.nortetix.unit;

import java.util.Locale;

public class TimeUtils {
    /** A countdown as HH:mm:ss (hours may pass 24), e.g. 90000 ms gives "00:01:30". */
    public static String getCountTimeByLong(long ms) {
        // Integer division drops the milliseconds: 90999 ms also gives "00:01:30".
        long s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
