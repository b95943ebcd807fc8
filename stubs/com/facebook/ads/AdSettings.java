// Stand-in for Facebook Audience Network's AdSettings: no test devices are ever registered.
package com.facebook.ads;

public class AdSettings {
    private AdSettings() {
    }

    public static void clearTestDevices() {
    }
}
