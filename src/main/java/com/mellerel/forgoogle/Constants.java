/*
 * Holds the log tag shared by the Google pay plug-in's classes.
 */
package com.mellerel.forgoogle;

/**
 * 存放常量
 */
public class Constants {
    public static final String TAG = "GooglePayMellerel";
}
