// Stand-in for StartApp's Ad: the ad object handed to every listener callback.
package com.startapp.android.publish.adsCommon;

public class Ad {
}
