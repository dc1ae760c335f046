/*
 * Mutable static switches that other classes read at the time of use, so a change affects only
 * later checks. XSLog copies mLogLevel once, when it loads.
 */
package com.nortevia.xecure.util;

/**
 * SDK build settings. This app enters passwords through the secure keypad (XK windows, encrypted
 * output) and keeps certificates in the app-data store (1401).
 */
public class EnvironmentConfig {
    public static boolean mBasicKeyUsage = false;
    public static boolean mMTransKeyUsage = false;
    public static boolean mMTransKeyEncryptionUsage = false;
    public static boolean mXecureKeypadFullViewUsage = false;
    public static boolean mXecureKeypadNormalViewUsage = true;
    public static boolean mXecureKeypadEncryptionUsage = true;
    public static boolean mNfilterUsage = false;
    public static boolean mSDCardOnlyUse = false;
    /**
     * The three storage flags are separate booleans, and this build sets only the app-data one.
     */
    public static boolean mAppDataOnlyUse = true;
    public static boolean mSDCardAppDataUse = false;
    public static boolean mUsimUse = false;
    public static boolean mExcludeExpiredCert = false;
    /** 0 = none, 1 = error, 2 = info, 3 = debug. */
    public static int mLogLevel = 1;
    public static int mPasswordTryLimit = 5;
}
