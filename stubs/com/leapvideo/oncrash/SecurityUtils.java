/*
 * Stand-in for the leapvideo SDK's hidden-string decoder. It decodes nothing: the text it is given
 * stays hidden, and it returns an empty string.
 */
package com.leapvideo.oncrash;

public class SecurityUtils {
    public static String decode(String text) {
        return "";
    }
}
