// Stand-in for Facebook Audience Network's CacheFlag: what an interstitial may cache.
package com.facebook.ads;

public enum CacheFlag {
    VIDEO
}
