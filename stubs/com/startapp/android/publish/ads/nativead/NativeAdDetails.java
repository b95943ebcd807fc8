// Stand-in for StartApp's NativeAdDetails: one loaded native ad; none is ever loaded.
package com.startapp.android.publish.ads.nativead;

public class NativeAdDetails {
}
