// Stand-in for Facebook Audience Network's RewardData: user id, currency and amount of a reward.
package com.facebook.ads;

public class RewardData {
    /**
     * No ad ever fills, so no reward is granted and nothing needs to be kept.
     */
    public RewardData(String userId, String currency, int amount) {
    }
}
