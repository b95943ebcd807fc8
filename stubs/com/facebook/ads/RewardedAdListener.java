// Stand-in for Facebook Audience Network's RewardedAdListener: reward callbacks of an interstitial.
package com.facebook.ads;

public interface RewardedAdListener {
    void onRewardedAdCompleted();

    void onRewardedAdServerSucceeded();

    void onRewardedAdServerFailed();
}
