/* Stand-in for Facebook Audience Network's settings (no ad network here): test devices are ignored. */
package com.facebook.ads;

public class AdSettings {
    /**
     * Ignored here. Audience Network would serve test ads to this device.
     */
    public static void addTestDevice(String deviceIdHash) {
    }
}
