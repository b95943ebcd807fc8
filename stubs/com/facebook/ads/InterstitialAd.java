// Stand-in for Facebook Audience Network's InterstitialAd: no ad ever fills.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.EnumSet;

public class InterstitialAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public InterstitialAd(Context context, String placementId) {
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    /**
     * Reports onError (no fill) to the config's listener on the main thread.
     */
    public void loadAd(LoadConfig config) {
        NoFill.report(handler, this, config.listener);
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean isAdInvalidated() {
        return false;
    }

    /**
     * Nothing is ever loaded, so nothing is shown and no listener is called.
     */
    public void show() {
    }

    /**
     * Drops a failure report that has not been delivered yet.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Cache flags, the rewarded listener and the reward data are accepted but never used, since
     * no ad loads.
     */
    public static class LoadConfigBuilder {
        private InterstitialAdListener listener;

        public LoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfigBuilder withCacheFlags(EnumSet<CacheFlag> cacheFlags) {
            return this;
        }

        public LoadConfigBuilder withRewardedAdListener(RewardedAdListener rewardedAdListener) {
            return this;
        }

        public LoadConfigBuilder withRewardData(RewardData rewardData) {
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener);
        }
    }

    public static class LoadConfig {
        private final InterstitialAdListener listener;

        private LoadConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }
}
