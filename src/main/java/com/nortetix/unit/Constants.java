package com.nortetix.unit;

/** The WeChat pay context: the app id of the last order and the kind of payment ("telephone", "wxcz"). */
public class Constants {
    /**
     * Shared mutable statics: each new payment overwrites both values of the previous one.
     */
    public static String APP_ID = "";
    public static String Name = "";
}
