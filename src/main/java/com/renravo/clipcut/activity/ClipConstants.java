/*
 * Holds two public static string constants and a public no-argument constructor.
 */
package com.renravo.clipcut.activity;

public class ClipConstants {
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    public ClipConstants() {
    }
}
