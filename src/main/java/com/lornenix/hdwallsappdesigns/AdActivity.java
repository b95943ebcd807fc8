/*
 * Base activity that places ads from the Facebook Audience Network and StartApp SDKs into
 * containers in a subclass's layout, and reports ad events to Firebase Analytics. Inline loaders
 * choose Facebook when the facebook_ad pref, a per-format display flag and a non-empty unit id
 * allow it, fall back to a StartApp format on error, and keep only one of the two containers
 * visible. Full-screen ads run through processDirectAd, which stores an AdCallback that the ad's
 * end listeners release once; checkProcessAd preloads interstitials. setActivity must run first,
 * because most helpers use getActivity() as their context.
 */
package com.lornenix.hdwallsappdesigns;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.facebook.ads.RewardData;
import com.facebook.ads.RewardedAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.hdwalls.sunset.photo.frame.R;
import com.lornenix.hdwallsappdesigns.ads.AdUnitIds;
import com.lornenix.hdwallsappdesigns.dialog.DialogHelper;
import com.lornenix.hdwallsappdesigns.util.AdCallback;
import com.lornenix.hdwallsappdesigns.util.AdFrequency;
import com.lornenix.hdwallsappdesigns.util.AppUtils;
import com.lornenix.hdwallsappdesigns.util.Logger;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.ads.banner.Cover;
import com.startapp.android.publish.ads.banner.Mrec;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.lang.ref.WeakReference;
import java.util.EnumSet;

/**
 * Subclasses must set a content view holding the adLayout, fbScrollViewLayout and fbAdLayout ids
 * before any loader or hideAdViews runs, since the containers are bound lazily with findViewById.
 */
public class AdActivity extends AppCompatActivity {
    /**
     * The latest Facebook native ad. Each loadFacebookNativeAd call unregisters and destroys it
     * before making a new one, and onAdLoaded compares by identity so only this instance renders.
     */
    private NativeAd nativeAd;
    /**
     * The latest Facebook native banner. It is replaced the same way as nativeAd, and it is also
     * destroyed and nulled when its own load fails.
     */
    private NativeBannerAd nativeBannerAd;
    /**
     * Facebook banner view. It is destroyed and nulled in its error listener before the StartApp
     * banner is tried, and again in onDestroy.
     */
    private AdView adView;
    /**
     * Continuation for a full-screen ad flow. processDirectAd stores it, and each end listener
     * copies it to a local, nulls the field, then calls onAdFinished, so one stored callback runs
     * at most once. A callback that starts a new flow is not wiped afterwards.
     */
    private AdCallback adCallback;
    /**
     * Built on the first request to show and reused afterwards; it stays null if no path ever asks
     * for the dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Facebook interstitial, possibly preloaded by checkProcessAd and shown later by
     * processDirectAd. It is destroyed and nulled on load error, on dismissal, before a reload,
     * and in onUserLeaveHint when direct_add is set.
     */
    private InterstitialAd interstitialAd;
    /**
     * A new instance is made on every loadStartAppAutomaticAd call; onUserLeaveHint closes the
     * current one if it exists.
     */
    private StartAppAd startAppAutomaticAd;
    /**
     * Null until setActivity is called; getActivity dereferences it without a check.
     */
    private WeakReference<AppCompatActivity> activityRef;

    /**
     * Holds StartApp banner, MREC and cover views. It is bound on first use and nulled in
     * onDestroy, so a later loader binds it again.
     */
    private LinearLayout adLayout;
    /**
     * Scroll wrapper around fbAdLayout. Each StartApp loader and hideAdViews hides it, and the
     * Facebook loaders show it.
     */
    private ScrollView fbScrollView;
    /**
     * Holds Facebook banner and native views. Every loader empties it or adLayout first, so a
     * single ad view is shown at a time.
     */
    private LinearLayout fbAdLayout;
    private String logTag = "LocalBaseActivity";
    /**
     * requestStoragePermission uses it when there is no rationale to show and the first request
     * has already been made.
     */
    public DialogHelper permissionHelper = new DialogHelper();
    public Handler handler = new Handler();
    /**
     * Created with this activity while the fields are initialised. It shows StartApp interstitials
     * and receives the lifecycle and state calls forwarded below.
     */
    private StartAppAd startAppAd = new StartAppAd(this);

    /**
     * Shows a StartApp interstitial when the startapp_ad pref is on. Otherwise it dismisses the
     * dialog and releases adCallback at once, so the waiting flow continues with no ad.
     */
    private void loadStartAppInterstitialAd() {
        if (AppUtils.getBooleanPref(getActivity(), "startapp_ad", false)) {
            // The dialog appears only when direct_add and direct_add_progress are both set; each
            // listener below dismisses it.
            if (AppUtils.getBooleanPref(getActivity(), "direct_add", false) && AppUtils.getBooleanPref(getActivity(), "direct_add_progress", false)) {
                showProgressDialog(true);
            }
            // showAd is called here with no separate load step; only the listener moves the flow
            // forward.
            this.startAppAd.showAd(new AdDisplayListener() {
                @Override // com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener
                public void adHidden(Ad ad) {
                    AdActivity.this.showProgressDialog(false);
                    if (AdActivity.this.adCallback != null) {
                        AdCallback adCallback = AdActivity.this.adCallback;
                        AdActivity.this.adCallback = null;
                        adCallback.onAdFinished();
                    }
                }

                @Override // com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener
                public void adDisplayed(Ad ad) {
                    AdActivity.this.showProgressDialog(false);
                    AdFrequency.incrementAdCount(AdActivity.this.getActivity());
                    AdFrequency.saveLastAdTime(AdActivity.this.getActivity());
                    AdFrequency.saveLastAdDate(AdActivity.this.getActivity());
                    AppUtils.putLongPref(AdActivity.this.getActivity(), "previous_load_add_timemills", System.currentTimeMillis());
                    Logger.logDebug(AdActivity.this.logTag, "Interstitial Add loadStartAppInterstitialAd Add:onAdImpression");
                    AdActivity.this.logAdAction("STARTAPP", "INTERSTITIAL_ADD_IMPRESSION");
                }

                @Override // com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener
                public void adClicked(Ad ad) {
                    AdActivity.this.showProgressDialog(false);
                    Logger.logDebug(AdActivity.this.logTag, "Interstitial Add loadStartAppInterstitialAd Add:onAdClicked");
                    AdActivity.this.logAdClick("STARTAPP", "INTERSTITIAL_ADD_CLICKED");
                }

                @Override // com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener
                public void adNotDisplayed(Ad ad) {
                    AdActivity.this.showProgressDialog(false);
                    Logger.logDebug(AdActivity.this.logTag, "Interstitial Add loadStartAppInterstitialAd Add:onFailedToReceiveAd");
                    AdActivity.this.logAdAction("STARTAPP", "INTERSTITIAL_ADD_FAILED");
                    if (AdActivity.this.adCallback != null) {
                        AdCallback adCallback = AdActivity.this.adCallback;
                        AdActivity.this.adCallback = null;
                        adCallback.onAdFinished();
                    }
                }
            });
            return;
        }
        // StartApp is disabled, so the caller is released without an ad.
        showProgressDialog(false);
        if (this.adCallback != null) {
            AdCallback adCallback = this.adCallback;
            this.adCallback = null;
            adCallback.onAdFinished();
        }
    }

    /**
     * Fallback used when a Facebook native ad fails, and by loadNativeAd when Facebook is not
     * chosen. With startapp_ad off it hides every container; otherwise it puts a fresh Mrec view
     * into adLayout.
     */
    private void loadStartAppMrecAd() {
        if (!AppUtils.getBooleanPref(getActivity(), "startapp_ad", false)) {
            hideAdViews();
            return;
        }
        // The Facebook pair is hidden and emptied first, bound on first use, so both networks
        // never show at once.
        if (this.fbScrollView != null) {
            if (this.fbScrollView.getVisibility() == 0) {
                this.fbScrollView.setVisibility(8);
            }
        } else {
            this.fbScrollView = findViewById(R.id.fbScrollViewLayout);
            if (this.fbScrollView.getVisibility() == 0) {
                this.fbScrollView.setVisibility(8);
            }
        }
        if (this.fbAdLayout != null) {
            this.fbAdLayout.removeAllViews();
            if (this.fbAdLayout.getVisibility() == 0) {
                this.fbAdLayout.setVisibility(8);
            }
        } else {
            this.fbAdLayout = findViewById(R.id.fbAdLayout);
            this.fbAdLayout.removeAllViews();
            if (this.fbAdLayout.getVisibility() == 0) {
                this.fbAdLayout.setVisibility(8);
            }
        }
        // adLayout is made visible only when it is first bound. Later calls leave its visibility
        // as an earlier failure or hideAdViews set it, and onReceiveAd restores it.
        if (this.adLayout == null) {
            this.adLayout = findViewById(R.id.adLayout);
            this.adLayout.setVisibility(0);
            try {
                boolean isLollipop = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                // The software layer applies only on API 21 or on models
                // whose name contains "nexus", and only on the first lookup of the container.
                if (isLollipop || isNexus) {
                    this.adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
        if (this.adLayout != null) {
            // 250dp becomes 500 px at density 2.0. The height is
            // reserved before the MREC arrives.
            this.adLayout.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250.0f, getResources().getDisplayMetrics()));
            // Colour 0 is fully transparent, so no background shows while the MREC is loading.
            this.adLayout.setBackgroundColor(0);
        }
        // No explicit load call follows; the listener only shows adLayout, logs, or on failure
        // hides every container.
        Mrec startAppMrecAd = new Mrec(getActivity(), new BannerListener() {
            @Override // com.startapp.android.publish.ads.banner.BannerListener
            public void onReceiveAd(View view) {
                // Visibility 8 is GONE and 0 is VISIBLE. The container may be gone after an
                // earlier failure, so a received ad shows it again.
                if (AdActivity.this.adLayout.getVisibility() == 8) {
                    AdActivity.this.adLayout.setVisibility(0);
                }
                Logger.logDebug(AdActivity.this.logTag, "Mrec Add loadStartAppMrecAdd:onAdImpression");
                AdActivity.this.logAdAction("STARTAPP", "MREC_ADD_IMPRESSION");
            }

            @Override // com.startapp.android.publish.ads.banner.BannerListener
            public void onFailedToReceiveAd(View view) {
                Logger.logDebug(AdActivity.this.logTag, "Mrec Add loadStartAppMrecAdd:onFailedToReceiveAd");
                AdActivity.this.logAdAction("STARTAPP", "MREC_ADD_FAILED");
                AdActivity.this.hideAdViews();
            }

            @Override // com.startapp.android.publish.ads.banner.BannerListener
            public void onClick(View view) {
                Logger.logDebug(AdActivity.this.logTag, "Mrec Add loadStartAppMrecAdd:onAdClicked");
                AdActivity.this.logAdClick("STARTAPP", "MREC_ADD_CLICKED");
            }
        });
        // Any earlier StartApp view is removed, so one ad holds the container.
        if (this.adLayout != null) {
            this.adLayout.removeAllViews();
            this.adLayout.addView(startAppMrecAd);
        }
    }

    /**
     * Needs interstitialAd to be non-null and loaded; every caller first checks isAdLoaded or runs
     * from onAdLoaded of that same ad. The frequency counters are written when show is called,
     * whereas the StartApp path writes them in adDisplayed.
     */
    private void showFacebookInterstitialAd() {
        AdFrequency.incrementAdCount(getActivity());
        AdFrequency.saveLastAdTime(getActivity());
        AdFrequency.saveLastAdDate(getActivity());
        AppUtils.putLongPref(getActivity(), "previous_load_add_timemills", System.currentTimeMillis());
        this.interstitialAd.show();
    }

    /**
     * Hides the StartApp container, shows the Facebook pair and loads a new banner into it. On
     * error it falls back to the StartApp banner.
     */
    private void loadFacebookBannerAd() {
        if (this.adLayout != null) {
            this.adLayout.removeAllViews();
            if (this.adLayout.getVisibility() == 0) {
                this.adLayout.setVisibility(8);
            }
        } else {
            this.adLayout = findViewById(R.id.adLayout);
            this.adLayout.removeAllViews();
            if (this.adLayout.getVisibility() == 0) {
                this.adLayout.setVisibility(8);
            }
        }
        // Both Facebook views are bound together, here and in every other path that binds
        // fbAdLayout, which the fbScrollView calls below rely on.
        if (this.fbAdLayout == null) {
            this.fbScrollView = findViewById(R.id.fbScrollViewLayout);
            this.fbScrollView.setVisibility(0);
            this.fbAdLayout = findViewById(R.id.fbAdLayout);
            this.fbAdLayout.setVisibility(0);
            try {
                boolean isLollipop = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (isLollipop || isNexus) {
                    this.fbAdLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
        if (this.fbAdLayout != null) {
            // 60 dp reserves room before the banner arrives; at density 3.0 that is 180 px.
            this.fbAdLayout.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60.0f, getResources().getDisplayMetrics()));
            this.fbAdLayout.setBackgroundResource(R.drawable.ad_fb_custom_border);
        }
        // The is_tablet boolean resource picks the 90-dp-high banner size on tablets and the
        // 50-dp-high size elsewhere.
        boolean is_tablet = getResources().getBoolean(R.bool.is_tablet);
        this.adView = new AdView(getActivity(), new AdUnitIds().getBannerAdUnitId(getActivity()), is_tablet ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50);
        // The view is attached before loadAd, so whatever arrives shows in place inside the
        // revealed container.
        if (this.fbAdLayout != null) {
            this.fbAdLayout.removeAllViews();
            this.fbAdLayout.addView(this.adView);
            this.fbAdLayout.setVisibility(0);
            this.fbScrollView.setVisibility(0);
        }
        this.adView.loadAd(this.adView.buildLoadAdConfig().withAdListener(new AdListener() {
            @Override
            public void onError(com.facebook.ads.Ad ad, AdError adError) {
                try {
                    Logger.logDebug(AdActivity.this.logTag, "Banner loadFacebookBannerAdd AdError :" + adError.getErrorMessage());
                    Logger.logDebug(AdActivity.this.logTag, "Banner loadFacebookBannerAdd AdError :" + adError.getErrorCode());
                    AdActivity.this.logAdAction("FB", "Banner " + adError.getErrorMessage());
                    AdActivity.this.handleAdError(adError);
                    if (AdActivity.this.adView != null) {
                        AdActivity.this.adView.destroy();
                        AdActivity.this.adView = null;
                    }
                    if (AdActivity.this.adLayout != null) {
                        AdActivity.this.adLayout.removeAllViews();
                        if (AdActivity.this.adLayout.getVisibility() == 0) {
                            AdActivity.this.adLayout.setVisibility(8);
                        }
                    }
                    if (AdActivity.this.fbAdLayout != null) {
                        AdActivity.this.fbAdLayout.removeAllViews();
                    }
                    AdActivity.this.loadStartAppBannerAd();
                } catch (Exception e2) {
                    Logger.logError(e2);
                }
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                Logger.logDebug(AdActivity.this.logTag, "Banner loadFacebookBannerAdd:onAdLoaded");
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
                Logger.logDebug(AdActivity.this.logTag, "Banner loadFacebookBannerAdd:onLoggingImpression");
                AdActivity.this.logAdAction("FB", "BANNER IMPRESSION");
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
                Logger.logDebug(AdActivity.this.logTag, "Banner loadFacebookBannerAdd:onAdClicked");
                AdActivity.this.logAdClick("FB", "BANNER ADD CLICKED");
            }
        }).build());
    }

    /**
     * Either shows an interstitial that is already loaded and still valid, when direct mode and
     * the frequency checks allow it, or discards any old one and requests a new one. Without
     * direct_add a loaded ad stays in interstitialAd for processDirectAd to show.
     */
    private void loadFacebookInterstitialAd() {
        if (this.interstitialAd != null && this.interstitialAd.isAdLoaded() && !this.interstitialAd.isAdInvalidated()) {
            Logger.logDebug(AdFrequency.TAG, "Interstitial loadFacebookInterstitialAd Already Loaded");
            // A loaded ad that may not be shown now is kept as is, not reloaded.
            if (AdFrequency.canShowDirectAd(getActivity()) && AdFrequency.isImpressionIntervalOk(getActivity()) && AppUtils.getBooleanPref(getActivity(), "direct_add", false)) {
                showFacebookInterstitialAd();
                return;
            }
            return;
        }
        Logger.logDebug(this.logTag, "Interstitial loadFacebookInterstitialAd:new loaded");
        if (AppUtils.getBooleanPref(getActivity(), "direct_add", false) && AppUtils.getBooleanPref(getActivity(), "direct_add_progress", false)) {
            showProgressDialog(true);
        }
        // An old or invalidated ad is destroyed before the replacement is created, so one instance
        // holds the listener.
        if (this.interstitialAd != null) {
            this.interstitialAd.destroy();
            this.interstitialAd = null;
        }
        this.interstitialAd = new InterstitialAd(this, new AdUnitIds().getInterstitialAdUnitId(getActivity()));
        this.interstitialAd.loadAd(this.interstitialAd.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
            @Override
            public void onError(com.facebook.ads.Ad ad, AdError adError) {
                try {
                    Logger.logDebug(AdActivity.this.logTag, "Interstitial loadFacebookInterstitialAd AdError :" + adError.getErrorMessage());
                    Logger.logDebug(AdActivity.this.logTag, "Interstitial loadFacebookInterstitialAd AdError :" + adError.getErrorCode());
                    AdActivity.this.showProgressDialog(false);
                    AdActivity.this.logAdAction("FB", "Interstitial " + adError.getErrorMessage());
                    AdActivity.this.handleAdError(adError);
                    if (AdActivity.this.interstitialAd != null) {
                        AdActivity.this.interstitialAd.destroy();
                        AdActivity.this.interstitialAd = null;
                    }
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                Logger.logDebug(AdActivity.this.logTag, "Interstitial loadFacebookInterstitialAd:onAdLoaded");
                AdActivity.this.showProgressDialog(false);
                // The identity check ignores a late callback from an ad that was replaced. It then
                // applies the same frequency and direct_add conditions as the early branch before
                // showing at once.
                if (ad == AdActivity.this.interstitialAd && AdFrequency.canShowDirectAd(AdActivity.this.getActivity()) && AdFrequency.isImpressionIntervalOk(AdActivity.this.getActivity()) && AppUtils.getBooleanPref(AdActivity.this.getActivity(), "direct_add", false)) {
                    AdActivity.this.showFacebookInterstitialAd();
                }
            }

            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                Logger.logDebug(AdActivity.this.logTag, "Interstitial loadFacebookInterstitialAd:onInterstitialDismissed");
                AdActivity.this.showProgressDialog(false);
                if (AdActivity.this.interstitialAd != null) {
                    AdActivity.this.interstitialAd.destroy();
                    AdActivity.this.interstitialAd = null;
                }

                if (AdActivity.this.adCallback != null) {
                    AdCallback adCallback = AdActivity.this.adCallback;
                    AdActivity.this.adCallback = null;
                    adCallback.onAdFinished();
                }
            }

            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
                Logger.logDebug(AdActivity.this.logTag, "Interstitial loadFacebookInterstitialAd:onInterstitialDisplayed");
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
                Logger.logDebug(AdActivity.this.logTag, "Interstitial loadFacebookInterstitialAd:onLoggingImpression");
                AdActivity.this.logAdAction("FB", "INTERSTITIAL IMPRESSION");
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
                Logger.logDebug(AdActivity.this.logTag, "Interstitial loadFacebookInterstitialAd:onAdClicked");
                AdActivity.this.showProgressDialog(false);
                AdActivity.this.logAdClick("FB", "INTERSTITIAL ADD CLICKED");
            }
        }).withCacheFlags(EnumSet.of(CacheFlag.VIDEO)).withRewardedAdListener(new RewardedAdListener() {
            @Override
            public void onRewardedAdServerSucceeded() {
                AdActivity.this.logAdAction("FB", "REWARDED VIDEO IMPRESSION");
            }

            @Override
            public void onRewardedAdCompleted() {
                AdActivity.this.logAdAction("FB", "REWARDED VIDEO ADD CLICKED");
            }

            @Override
            public void onRewardedAdServerFailed() {
            }
        }).withRewardData(new RewardData(AppUtils.getDeviceId(getActivity()), "INR", 1)).build());
    }

    /**
     * Shows the Facebook pair, replaces any earlier NativeAd, and renders the loaded ad into
     * fbAdLayout with NativeAdView.render. On error it falls back to the StartApp MREC.
     */
    private void loadFacebookNativeAd() {
        if (this.adLayout != null) {
            this.adLayout.removeAllViews();
            if (this.adLayout.getVisibility() == 0) {
                this.adLayout.setVisibility(8);
            }
        } else {
            this.adLayout = findViewById(R.id.adLayout);
            this.adLayout.removeAllViews();
            if (this.adLayout.getVisibility() == 0) {
                this.adLayout.setVisibility(8);
            }
        }
        if (this.fbAdLayout == null) {
            this.fbScrollView = findViewById(R.id.fbScrollViewLayout);
            this.fbScrollView.setVisibility(0);
            this.fbAdLayout = findViewById(R.id.fbAdLayout);
            this.fbAdLayout.setVisibility(0);
            try {
                boolean isLollipop = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (isLollipop || isNexus) {
                    this.fbAdLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
        // unregisterView comes before destroy, so the old ad is detached from views it was
        // registered on before it is released.
        if (this.nativeAd != null) {
            this.nativeAd.unregisterView();
            this.nativeAd.destroy();
            this.nativeAd = null;
        }
        if (this.fbAdLayout != null) {
            // A 310 dp minimum, for example 620 px at density 2.0. The rendered view itself is
            // later set to 300 dp by setAdViewHeight.
            this.fbAdLayout.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 310.0f, getResources().getDisplayMetrics()));
            this.fbAdLayout.setBackgroundResource(R.drawable.ad_fb_custom_border);
        }
        this.nativeAd = new NativeAd(getActivity(), new AdUnitIds().getNativeAdUnitId(getActivity()));
        this.nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(com.facebook.ads.Ad ad) {
                Logger.logDebug(AdActivity.this.logTag, "NativeAd loadFacebookNativeAdd : onMediaDownloaded");
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, AdError adError) {
                try {
                    Logger.logDebug(AdActivity.this.logTag, "NativeAd loadFacebookNativeAdd onAdError : " + adError.getErrorMessage());
                    Logger.logDebug(AdActivity.this.logTag, "NativeAd loadFacebookNativeAdd onAdError : " + adError.getErrorCode());
                    AdActivity.this.logAdAction("FB", "Native " + adError.getErrorMessage());
                    // handleAdError may turn off facebook_ad before the fallback. Unlike the
                    // banner and native banner paths, nativeAd is not destroyed here; it is
                    // replaced on the next load or released in onDestroy.
                    AdActivity.this.handleAdError(adError);
                    if (AdActivity.this.adLayout != null) {
                        AdActivity.this.adLayout.removeAllViews();
                        if (AdActivity.this.adLayout.getVisibility() == 0) {
                            AdActivity.this.adLayout.setVisibility(8);
                        }
                    }
                    if (AdActivity.this.fbAdLayout != null) {
                        AdActivity.this.fbAdLayout.removeAllViews();
                    }
                    AdActivity.this.loadStartAppMrecAd();
                } catch (Exception e2) {
                    Logger.logError(e2);
                }
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                Logger.logDebug(AdActivity.this.logTag, "NativeAd loadFacebookNativeAdd : onAdsLoaded");
                try {
                    // Renders only for the current request; the null check also skips a callback
                    // that arrives after onDestroy nulled nativeAd.
                    if (AdActivity.this.nativeAd != null && AdActivity.this.nativeAd == ad && AdActivity.this.nativeAd.isAdLoaded()) {
                        if (AdActivity.this.adLayout != null) {
                            AdActivity.this.adLayout.removeAllViews();
                            if (AdActivity.this.adLayout.getVisibility() == 0) {
                                AdActivity.this.adLayout.setVisibility(8);
                            }
                        }
                        if (AdActivity.this.fbAdLayout != null) {
                            AdActivity.this.fbAdLayout.removeAllViews();
                        }
                        View nativeAdView = NativeAdView.render(AdActivity.this.getActivity(), AdActivity.this.nativeAd, new NativeAdViewAttributes(AdActivity.this.getActivity()).setBackgroundColor(-1).setTitleTextColor(-11643291).setDescriptionTextColor(-7301988).setButtonBorderColor(-12549889).setButtonTextColor(-12549889).setButtonColor(-1));
                        // Added with height 0; setAdViewHeight then rewrites these layout params
                        // with the real height.
                        AdActivity.this.fbAdLayout.addView(nativeAdView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                        AdActivity.this.fbAdLayout.setVisibility(0);
                        AdActivity.this.fbScrollView.setVisibility(0);
                        AdActivity.this.setAdViewHeight(nativeAdView);
                    }
                } catch (Exception e2) {
                    Logger.logError(e2);
                }
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
                Logger.logDebug(AdActivity.this.logTag, "NativeAd loadFacebookNativeAdd:onLoggingImpression");
                AdActivity.this.logAdAction("FB", "NATIVE IMPRESSION");
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
                Logger.logDebug(AdActivity.this.logTag, "NativeAd loadFacebookNativeAdd:onAdClicked");
                AdActivity.this.logAdClick("FB", "NATIVE ADD CLICKED");
            }
        });
        this.nativeAd.loadAd();
    }

    /**
     * Same flow as the native loader, but with a NativeBannerAd, a 110 dp minimum (165 px at
     * density 1.5) and the StartApp cover as the fallback on error.
     */
    private void loadFacebookNativeBannerAd() {
        if (this.adLayout != null) {
            this.adLayout.removeAllViews();
            if (this.adLayout.getVisibility() == 0) {
                this.adLayout.setVisibility(8);
            }
        } else {
            this.adLayout = findViewById(R.id.adLayout);
            this.adLayout.removeAllViews();
            if (this.adLayout.getVisibility() == 0) {
                this.adLayout.setVisibility(8);
            }
        }
        if (this.fbAdLayout == null) {
            this.fbScrollView = findViewById(R.id.fbScrollViewLayout);
            this.fbScrollView.setVisibility(0);
            this.fbAdLayout = findViewById(R.id.fbAdLayout);
            this.fbAdLayout.setVisibility(0);
            try {
                boolean isLollipop = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (isLollipop || isNexus) {
                    this.fbAdLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
        if (this.fbAdLayout != null) {
            this.fbAdLayout.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110.0f, getResources().getDisplayMetrics()));
            this.fbAdLayout.setBackgroundResource(R.drawable.ad_fb_custom_border);
        }
        if (this.nativeBannerAd != null) {
            this.nativeBannerAd.unregisterView();
            this.nativeBannerAd.destroy();
            this.nativeBannerAd = null;
        }
        this.nativeBannerAd = new NativeBannerAd(getActivity(), new AdUnitIds().getNativeBannerAdUnitId(getActivity()));
        this.nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(com.facebook.ads.Ad ad) {
                Logger.logDebug(AdActivity.this.logTag, "NativeBanner loadFacebookNativeBannerAdd : onMediaDownloaded");
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, AdError adError) {
                try {
                    Logger.logDebug(AdActivity.this.logTag, "NativeBanner loadFacebookNativeBannerAdd AdError :" + adError.getErrorMessage());
                    Logger.logDebug(AdActivity.this.logTag, "NativeBanner loadFacebookNativeBannerAdd AdError :" + adError.getErrorCode());
                    AdActivity.this.logAdAction("FB", "Native Banner " + adError.getErrorMessage());
                    AdActivity.this.handleAdError(adError);
                    // The failed ad is unregistered and destroyed before the fallback, so a late
                    // onAdLoaded from it fails the identity check.
                    if (AdActivity.this.nativeBannerAd != null) {
                        AdActivity.this.nativeBannerAd.unregisterView();
                        AdActivity.this.nativeBannerAd.destroy();
                        AdActivity.this.nativeBannerAd = null;
                    }
                    if (AdActivity.this.adLayout != null) {
                        AdActivity.this.adLayout.removeAllViews();
                        if (AdActivity.this.adLayout.getVisibility() == 0) {
                            AdActivity.this.adLayout.setVisibility(8);
                        }
                    }
                    if (AdActivity.this.fbAdLayout != null) {
                        AdActivity.this.fbAdLayout.removeAllViews();
                    }
                    AdActivity.this.loadStartAppCoverAd();
                } catch (Exception e2) {
                    Logger.logError(e2);
                }
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                Logger.logDebug(AdActivity.this.logTag, "NativeBanner loadFacebookNativeBannerAdd : onAdsLoaded");
                try {
                    if (AdActivity.this.nativeBannerAd != null && AdActivity.this.nativeBannerAd == ad && AdActivity.this.nativeBannerAd.isAdLoaded()) {
                        if (AdActivity.this.adLayout != null) {
                            AdActivity.this.adLayout.removeAllViews();
                            if (AdActivity.this.adLayout.getVisibility() == 0) {
                                AdActivity.this.adLayout.setVisibility(8);
                            }
                        }
                        if (AdActivity.this.fbAdLayout != null) {
                            AdActivity.this.fbAdLayout.removeAllViews();
                        }
                        // The HEIGHT_100 template is inserted at index 0, the front of the emptied
                        // container.
                        AdActivity.this.fbAdLayout.addView(NativeBannerAdView.render(AdActivity.this.getActivity(), AdActivity.this.nativeBannerAd, NativeBannerAdView.Type.HEIGHT_100, new NativeAdViewAttributes(AdActivity.this.getActivity()).setBackgroundColor(-1).setTitleTextColor(-11643291).setDescriptionTextColor(-7301988).setButtonBorderColor(-12549889).setButtonTextColor(-12549889).setButtonColor(-1)), 0);
                        AdActivity.this.fbAdLayout.setVisibility(0);
                        AdActivity.this.fbScrollView.setVisibility(0);
                    }
                } catch (Exception e2) {
                    Logger.logError(e2);
                }
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
                Logger.logDebug(AdActivity.this.logTag, "NativeBanner loadFacebookNativeBannerAdd:onLoggingImpression");
                AdActivity.this.logAdAction("FB", "NATIVE BANNER IMPRESSION");
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
                Logger.logDebug(AdActivity.this.logTag, "NativeBanner loadFacebookNativeBannerAdd:onAdClicked");
                AdActivity.this.logAdClick("FB", "NATIVE BANNER ADD CLICKED");
            }
        });
        this.nativeBannerAd.loadAd();
    }

    /**
     * Fallback for a failed Facebook banner, and the choice loadBannerAd makes when Facebook is
     * not chosen. With startapp_ad off it hides everything; otherwise it puts a Banner into
     * adLayout over a 50 dp minimum.
     */
    private void loadStartAppBannerAd() {
        if (!AppUtils.getBooleanPref(getActivity(), "startapp_ad", false)) {
            hideAdViews();
            return;
        }
        if (this.fbScrollView != null) {
            if (this.fbScrollView.getVisibility() == 0) {
                this.fbScrollView.setVisibility(8);
            }
        } else {
            this.fbScrollView = findViewById(R.id.fbScrollViewLayout);
            if (this.fbScrollView.getVisibility() == 0) {
                this.fbScrollView.setVisibility(8);
            }
        }
        if (this.fbAdLayout != null) {
            this.fbAdLayout.removeAllViews();
            if (this.fbAdLayout.getVisibility() == 0) {
                this.fbAdLayout.setVisibility(8);
            }
        } else {
            this.fbAdLayout = findViewById(R.id.fbAdLayout);
            this.fbAdLayout.removeAllViews();
            if (this.fbAdLayout.getVisibility() == 0) {
                this.fbAdLayout.setVisibility(8);
            }
        }
        if (this.adLayout == null) {
            this.adLayout = findViewById(R.id.adLayout);
            this.adLayout.setVisibility(0);
            try {
                boolean isLollipop = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (isLollipop || isNexus) {
                    this.adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
        if (this.adLayout != null) {
            this.adLayout.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0f, getResources().getDisplayMetrics()));
            this.adLayout.setBackgroundColor(0);
        }
        Banner startAppBannerAd = new Banner(getActivity(), new BannerListener() {
            @Override // com.startapp.android.publish.ads.banner.BannerListener
            public void onReceiveAd(View view) {
                if (AdActivity.this.adLayout.getVisibility() == 8) {
                    AdActivity.this.adLayout.setVisibility(0);
                }
                Logger.logDebug(AdActivity.this.logTag, "Banner Add loadStartAppBanner Add:onAdImpression");
                AdActivity.this.logAdAction("STARTAPP", "BANNER_ADD_IMPRESSION");
            }

            @Override // com.startapp.android.publish.ads.banner.BannerListener
            public void onFailedToReceiveAd(View view) {
                Logger.logDebug(AdActivity.this.logTag, "Banner Add loadStartAppBanner Add:onFailedToReceiveAd");
                AdActivity.this.logAdAction("STARTAPP", "BANNER_ADD_FAILED");
                // A failed StartApp banner leaves no ad at all; both containers are hidden.
                AdActivity.this.hideAdViews();
            }

            @Override // com.startapp.android.publish.ads.banner.BannerListener
            public void onClick(View view) {
                Logger.logDebug(AdActivity.this.logTag, "Banner Add loadStartAppBanner Add:onAdClicked");
                AdActivity.this.logAdClick("STARTAPP", "BANNER_ADD_CLICKED");
            }
        });
        if (this.adLayout != null) {
            this.adLayout.removeAllViews();
            this.adLayout.addView(startAppBannerAd);
        }
    }

    /**
     * Fallback for a failed Facebook native banner, and loadNativeBannerAd's choice when Facebook
     * is not chosen. It sets a 157 dp minimum (314 px at density 2.0) and inserts a Cover view
     * into adLayout.
     */
    private void loadStartAppCoverAd() {
        if (!AppUtils.getBooleanPref(getActivity(), "startapp_ad", false)) {
            hideAdViews();
            return;
        }
        if (this.fbScrollView != null) {
            if (this.fbScrollView.getVisibility() == 0) {
                this.fbScrollView.setVisibility(8);
            }
        } else {
            this.fbScrollView = findViewById(R.id.fbScrollViewLayout);
            if (this.fbScrollView.getVisibility() == 0) {
                this.fbScrollView.setVisibility(8);
            }
        }
        if (this.fbAdLayout != null) {
            this.fbAdLayout.removeAllViews();
            if (this.fbAdLayout.getVisibility() == 0) {
                this.fbAdLayout.setVisibility(8);
            }
        } else {
            this.fbAdLayout = findViewById(R.id.fbAdLayout);
            this.fbAdLayout.removeAllViews();
            if (this.fbAdLayout.getVisibility() == 0) {
                this.fbAdLayout.setVisibility(8);
            }
        }
        if (this.adLayout == null) {
            this.adLayout = findViewById(R.id.adLayout);
            this.adLayout.setVisibility(0);
            try {
                boolean isLollipop = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (isLollipop || isNexus) {
                    this.adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
        if (this.adLayout != null) {
            this.adLayout.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 157.0f, getResources().getDisplayMetrics()));
            this.adLayout.setBackgroundColor(0);
        }
        Cover startAppCoverAd = new Cover(getActivity(), new BannerListener() {
            @Override // com.startapp.android.publish.ads.banner.BannerListener
            public void onReceiveAd(View view) {
                if (AdActivity.this.adLayout.getVisibility() == 8) {
                    AdActivity.this.adLayout.setVisibility(0);
                }
                Logger.logDebug(AdActivity.this.logTag, "Cover Add loadStartAppCoverAdd:onAdImpression");
                AdActivity.this.logAdAction("STARTAPP", "COVER_ADD_IMPRESSION");
            }

            @Override // com.startapp.android.publish.ads.banner.BannerListener
            public void onFailedToReceiveAd(View view) {
                Logger.logDebug(AdActivity.this.logTag, "Cover Add loadStartAppCoverAdd:onFailedToReceiveAd");
                AdActivity.this.logAdAction("STARTAPP", "COVER_ADD_FAILED");
                AdActivity.this.hideAdViews();
            }

            @Override // com.startapp.android.publish.ads.banner.BannerListener
            public void onClick(View view) {
                Logger.logDebug(AdActivity.this.logTag, "Cover Add loadStartAppCoverAdd:onAdClicked");
                AdActivity.this.logAdClick("STARTAPP", "COVER_ADD_CLICKED");
            }
        });
        if (this.adLayout != null) {
            this.adLayout.removeAllViews();
            this.adLayout.addView(startAppCoverAd);
        }
    }


    /**
     * Returns the activity given to setActivity, or null once the garbage collector has cleared
     * it; it throws NullPointerException if setActivity was never called.
     */
    public AppCompatActivity getActivity() {
        return this.activityRef.get();
    }


    /**
     * Releases the containers and every Facebook ad object before super.onDestroy. Errors are
     * logged so that super always runs. Nulling the containers means any later loader would look
     * them up again.
     */
    @Override
    public void onDestroy() {
        try {
            Logger.logDebug(this.logTag, "onDestroy");
            showProgressDialog(false);
            if (this.adLayout != null) {
                this.adLayout.removeAllViews();
                this.adLayout = null;
            }
            if (this.fbAdLayout != null) {
                this.fbAdLayout.removeAllViews();
                this.fbAdLayout = null;
            }
            if (this.nativeAd != null) {
                this.nativeAd.destroy();
                this.nativeAd = null;
            }
            if (this.nativeBannerAd != null) {
                this.nativeBannerAd.destroy();
                this.nativeBannerAd = null;
            }
            if (this.adView != null) {
                this.adView.destroy();
                this.adView = null;
            }
            if (this.interstitialAd != null) {
                this.interstitialAd.destroy();
                this.interstitialAd = null;
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        super.onDestroy();
        try {
            // Runtime.gc only asks the JVM for a collection; it is wrapped so a failure is logged
            // and nothing more.
            Runtime.getRuntime().gc();
        } catch (Exception e2) {
            Logger.logError(e2);
        }
    }


    @Override
    protected void onPause() {
        // Each lifecycle call is passed to startAppAd after the superclass handles it.
        super.onPause();
        this.startAppAd.onPause();
    }


    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        // Restoring gives StartApp its state before the superclass restores views; saving runs in
        // the opposite order.
        this.startAppAd.onRestoreInstanceState(bundle);
        super.onRestoreInstanceState(bundle);
    }


    @Override
    protected void onResume() {
        super.onResume();
        this.startAppAd.onResume();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.startAppAd.onSaveInstanceState(outState);
    }


    /**
     * When the user leaves the screen, the dialog is dismissed, a held interstitial is destroyed
     * in direct mode so processDirectAd will not find it loaded, and an automatic StartApp ad is
     * closed.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Logger.logDebug(this.logTag, "onUserLeaveHint<<" + AppUtils.getContextName(getActivity()) + ">>");
        try {
            showProgressDialog(false);
            if (AppUtils.getBooleanPref(getActivity(), "direct_add", false) && this.interstitialAd != null) {
                this.interstitialAd.destroy();
                this.interstitialAd = null;
            }
            if (this.startAppAutomaticAd != null) {
                this.startAppAutomaticAd.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offline hides every container. Online it uses the Facebook banner only when facebook_ad is
     * on, the banner display flag allows it and the unit id is non-empty; otherwise it uses the
     * StartApp banner.
     */
    public void loadBannerAd() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (AppUtils.getBooleanPref(getActivity(), "facebook_ad", false) && AdFrequency.isAdDisplayEnabled(getActivity(), "ad_display_banner_activity_data") && new AdUnitIds().getBannerAdUnitId(getActivity()).length() != 0) {
                loadFacebookBannerAd();
                return;
            } else {
                loadStartAppBannerAd();
                return;
            }
        }
        hideAdViews();
    }

    /**
     * Fallback order online: Facebook native, then Facebook native banner, then Facebook banner,
     * each behind facebook_ad, its own display flag and a non-empty id; then the StartApp MREC. If
     * only the banner flag is enabled, the 60 dp Facebook banner fills the native slot.
     */
    public void loadNativeAd() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (AppUtils.getBooleanPref(getActivity(), "facebook_ad", false) && AdFrequency.isAdDisplayEnabled(getActivity(), "ad_display_native_activity_data") && new AdUnitIds().getNativeAdUnitId(getActivity()).length() != 0) {
                loadFacebookNativeAd();
                return;
            }
            if (AppUtils.getBooleanPref(getActivity(), "facebook_ad", false) && AdFrequency.isAdDisplayEnabled(getActivity(), "ad_display_native_banner_activity_data") && new AdUnitIds().getNativeBannerAdUnitId(getActivity()).length() != 0) {
                loadFacebookNativeBannerAd();
                return;
            } else if (AppUtils.getBooleanPref(getActivity(), "facebook_ad", false) && AdFrequency.isAdDisplayEnabled(getActivity(), "ad_display_banner_activity_data") && new AdUnitIds().getBannerAdUnitId(getActivity()).length() != 0) {
                loadFacebookBannerAd();
                return;
            } else {
                loadStartAppMrecAd();
                return;
            }
        }
        hideAdViews();
    }

    /**
     * Fallback order online: Facebook native banner, then Facebook banner, under the same three
     * conditions each; then the StartApp cover.
     */
    public void loadNativeBannerAd() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (AppUtils.getBooleanPref(getActivity(), "facebook_ad", false) && AdFrequency.isAdDisplayEnabled(getActivity(), "ad_display_native_banner_activity_data") && new AdUnitIds().getNativeBannerAdUnitId(getActivity()).length() != 0) {
                loadFacebookNativeBannerAd();
                return;
            } else if (AppUtils.getBooleanPref(getActivity(), "facebook_ad", false) && AdFrequency.isAdDisplayEnabled(getActivity(), "ad_display_banner_activity_data") && new AdUnitIds().getBannerAdUnitId(getActivity()).length() != 0) {
                loadFacebookBannerAd();
                return;
            } else {
                loadStartAppCoverAd();
                return;
            }
        }
        hideAdViews();
    }

    /**
     * Loads a StartApp ad in AUTOMATIC mode and shows it on receipt. The callback runs right after
     * showAd returns, so the caller continues as soon as the ad is shown, not when it closes,
     * unlike the interstitial path.
     */
    public void loadStartAppAutomaticAd() {
        if (AppUtils.getBooleanPref(getActivity(), "startapp_ad", false)) {
            if (AppUtils.getBooleanPref(getActivity(), "direct_add", false) && AppUtils.getBooleanPref(getActivity(), "direct_add_progress", false)) {
                showProgressDialog(true);
            }
            this.startAppAutomaticAd = new StartAppAd(this);
            this.startAppAutomaticAd.loadAd(StartAppAd.AdMode.AUTOMATIC, new AdEventListener() {
                @Override // com.startapp.android.publish.adsCommon.adListeners.AdEventListener
                public void onReceiveAd(Ad ad) {
                    AdActivity.this.showProgressDialog(false);
                    AdActivity.this.startAppAutomaticAd.showAd();
                    // The frequency counters are written after the callback has run, so the
                    // caller's work happens before this bookkeeping.
                    if (AdActivity.this.adCallback != null) {
                        AdCallback adCallback = AdActivity.this.adCallback;
                        AdActivity.this.adCallback = null;
                        adCallback.onAdFinished();
                    }
                    AdFrequency.incrementAdCount(AdActivity.this.getActivity());
                    AdFrequency.saveLastAdTime(AdActivity.this.getActivity());
                    AdFrequency.saveLastAdDate(AdActivity.this.getActivity());
                    AppUtils.putLongPref(AdActivity.this.getActivity(), "previous_load_add_timemills", System.currentTimeMillis());
                    Logger.logDebug(AdActivity.this.logTag, "Automatic Add loadStartAppAutomaticAd Add:onAdImpression");
                    AdActivity.this.logAdAction("STARTAPP", "AUTOMATIC_ADD_IMPRESSION");
                }

                @Override // com.startapp.android.publish.adsCommon.adListeners.AdEventListener
                public void onFailedToReceiveAd(Ad ad) {
                    AdActivity.this.showProgressDialog(false);
                    Logger.logDebug(AdActivity.this.logTag, "Automatic Add loadStartAppAutomaticAd Add:onFailedToReceiveAd");
                    AdActivity.this.logAdAction("STARTAPP", "AUTOMATIC_ADD_FAILED");
                    if (AdActivity.this.adCallback != null) {
                        AdCallback adCallback = AdActivity.this.adCallback;
                        AdActivity.this.adCallback = null;
                        adCallback.onAdFinished();
                    }
                }
            });
            return;
        }
        // StartApp is disabled, so the flow is released at once.
        showProgressDialog(false);
        if (this.adCallback != null) {
            AdCallback adCallback = this.adCallback;
            this.adCallback = null;
            adCallback.onAdFinished();
        }
    }

    /**
     * Hides both containers and empties both ad holders, binding any view that was never bound. It
     * is the shared endpoint for no network, disabled StartApp and failed StartApp loads.
     */
    public void hideAdViews() {
        if (this.fbScrollView != null) {
            if (this.fbScrollView.getVisibility() == 0) {
                this.fbScrollView.setVisibility(8);
            }
        } else {
            this.fbScrollView = findViewById(R.id.fbScrollViewLayout);
            if (this.fbScrollView.getVisibility() == 0) {
                this.fbScrollView.setVisibility(8);
            }
        }
        if (this.fbAdLayout != null) {
            this.fbAdLayout.removeAllViews();
            if (this.fbAdLayout.getVisibility() == 0) {
                this.fbAdLayout.setVisibility(8);
            }
        } else {
            this.fbAdLayout = findViewById(R.id.fbAdLayout);
            this.fbAdLayout.removeAllViews();
            if (this.fbAdLayout.getVisibility() == 0) {
                this.fbAdLayout.setVisibility(8);
            }
        }
        if (this.adLayout != null) {
            this.adLayout.removeAllViews();
            if (this.adLayout.getVisibility() == 0) {
                this.adLayout.setVisibility(8);
            }
        } else {
            this.adLayout = findViewById(R.id.adLayout);
            this.adLayout.removeAllViews();
            if (this.adLayout.getVisibility() == 0) {
                this.adLayout.setVisibility(8);
            }
        }
    }

    /**
     * Shows or dismisses one reused indeterminate dialog. Whether it can be cancelled comes from
     * the set_cancelable pref, which defaults to true. Any exception, such as a null context from
     * getActivity, is logged and not thrown.
     */
    private void showProgressDialog(boolean isShow) {
        try {
            if (isShow) {
                if (this.progressDialog == null) {
                    this.progressDialog = new ProgressDialog(getActivity());
                    this.progressDialog.setMessage(getString(R.string.please_wait));
                    this.progressDialog.setTitle(getString(R.string.txt_ad));
                    this.progressDialog.setIndeterminate(true);
                    this.progressDialog.setCancelable(AppUtils.getBooleanPref(getActivity(), "set_cancelable", true));
                }
                if (!this.progressDialog.isShowing()) {
                    this.progressDialog.show();
                }
            } else if (this.progressDialog != null) {
                // cancel and then hide both run on the same dialog. If none was ever created,
                // dismissing does nothing.
                this.progressDialog.cancel();
                this.progressDialog.hide();
            }
        } catch (Exception e) {
            try {
                Logger.logError(e);
            } catch (Exception e2) {
                Logger.logError(e2);
            }
        }
    }

    /**
     * Logs a content event with content_type and value parameters; any failure, such as a cleared
     * activity reference, is printed and not thrown.
     */
    public void logContentEvent(String contentType, String value) {
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString("value", value);
            bundle.putString("content_type", contentType);
            mFirebaseAnalytics.logEvent("content", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * shouldShowRequestPermissionRationale is false both before the first request and after a
     * permanent denial, so the firstTimePermission pref tells the two apart. A due rationale
     * triggers a request for that single permission. The first time, both permissions are
     * requested after the pref is cleared. Any other case shows the helper's dialog.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void requestStoragePermission(int code) {
        boolean isFirstTime = AppUtils.getBooleanPref(getActivity(), "firstTimePermission", true);
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, code);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, code);
        } else if (isFirstTime) {
            AppUtils.putBooleanPref(getActivity(), "firstTimePermission", false);
            ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, code);
        } else {
            this.permissionHelper.showPermissionDialog(getActivity());
        }
    }

    /**
     * Before API 23 storage permissions are granted at install, so the method returns true. From
     * API 23 both write and read must be granted.
     */
    public boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * Only a weak reference is kept, so this object does not keep the given activity alive;
     * getActivity returns null after it is collected.
     */
    public void setActivity(AppCompatActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Sets 300 dp using the system display density, for example 2.75 × 300 = 825 px, truncated by
     * the int cast. The view must already have layout params, which addView with explicit params
     * provides.
     */
    private void setAdViewHeight(View adView) {
        if (adView == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = adView.getLayoutParams();
        // Resources.getSystem() gives the device density, not one scaled by the activity's
        // resources.
        layoutParams.height = (int) (Resources.getSystem().getDisplayMetrics().density * 300);
        adView.setLayoutParams(layoutParams);
        adView.requestLayout();
    }

    /**
     * Preloads or shows an interstitial without any callback. With isDirectAd set, AdFrequency's
     * direct-ad state is reset first. Nothing happens when offline or when canShowDirectAd is
     * false.
     */
    public void checkProcessAd(boolean isDirectAd) {
        if (isDirectAd) {
            AdFrequency.resetDirectAdState(getActivity());
        }
        Logger.logDebug(this.logTag, "Interstitial CheckProcessAd canAdImpressionsInterval : " + AdFrequency.isImpressionIntervalOk(getActivity()));
        Logger.logDebug(this.logTag, "Interstitial CheckProcessAd canShowDirectAd : " + AdFrequency.canShowDirectAd(getActivity()));
        if (AppUtils.isNetworkAvailable(getActivity()) && AdFrequency.canShowDirectAd(getActivity())) {
            if (AppUtils.getBooleanPref(getActivity(), "facebook_ad", false) && AdFrequency.isAdDisplayEnabled(getActivity(), "ad_display_interstitial_activity_data") && new AdUnitIds().getInterstitialAdUnitId(getActivity()).length() != 0) {
                // In direct mode a direct request also needs the impression interval to have
                // passed.
                if (AppUtils.getBooleanPref(getActivity(), "direct_add", false) && isDirectAd) {
                    if (AdFrequency.isImpressionIntervalOk(getActivity())) {
                        loadFacebookInterstitialAd();
                        return;
                    }
                    return;
                } else if (AdFrequency.canShowInterstitialAd(getActivity())) {
                    loadFacebookInterstitialAd();
                    return;
                } else {
                    return;
                }
            }
            // StartApp has no preload, so it is used only for a direct request in direct mode once
            // the interval has passed.
            if (AppUtils.getBooleanPref(getActivity(), "direct_add", false) && isDirectAd && AdFrequency.isImpressionIntervalOk(getActivity())) {
                loadStartAppInterstitialAd();
            }
        }
    }

    /**
     * Logs an ad_action event with item_category (FB or STARTAPP) and item_name; failures are
     * printed and not thrown.
     */
    public void logAdAction(String item_category, String item_name) {
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString("item_category", item_category);
            bundle.putString("item_name", item_name);
            mFirebaseAnalytics.logEvent("ad_action", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs before a screen transition. adCallback must be non-null because it is invoked without a
     * check, and every path releases it. adMode 0 selects the StartApp automatic ad and any other
     * value the StartApp interstitial. A value of 2 also skips the follow-up preload through
     * checkProcessAd.
     */
    public void processDirectAd(AdCallback adCallback, int adMode) {
        try {
            Logger.logDebug(this.logTag, "Interstitial processDirectAd : Call isCheck >> " + adMode);
            if (AppUtils.isNetworkAvailable(getActivity())) {
                Logger.logDebug(this.logTag, "Interstitial processDirectAd canAdImpressionsInterval : " + AdFrequency.isImpressionIntervalOk(getActivity()));
                Logger.logDebug(this.logTag, "Interstitial processDirectAd canShowDirectAd : " + AdFrequency.canShowDirectAd(getActivity()));
                if (AdFrequency.canShowDirectAd(getActivity()) && AdFrequency.isImpressionIntervalOk(getActivity())) {
                    // A preloaded, still valid Facebook interstitial comes first. The callback is
                    // stored so that onInterstitialDismissed can run it.
                    if (this.interstitialAd != null && this.interstitialAd.isAdLoaded() && !this.interstitialAd.isAdInvalidated()) {
                        Logger.logDebug(this.logTag, "Interstitial processDirectAd interstitialFacebookPreLoadAd  Already Loaded");
                        this.adCallback = adCallback;
                        showFacebookInterstitialAd();
                        return;
                    }
                    Logger.logDebug(this.logTag, "Interstitial processDirectAd isPreLoadInterstitialAd >> Not Loaded");
                    // In direct mode, if no Facebook ad is ready, there is no ad this time and the
                    // caller continues at once.
                    if (AppUtils.getBooleanPref(getActivity(), "direct_add", false)) {
                        adCallback.onAdFinished();
                        return;
                    }
                    // Otherwise a StartApp ad is tried. Its listeners, or its disabled-StartApp
                    // branch, release the stored callback.
                    this.adCallback = adCallback;
                    if (adMode == 0) {
                        loadStartAppAutomaticAd();
                        return;
                    } else {
                        loadStartAppInterstitialAd();
                        return;
                    }
                }
                Logger.logDebug(this.logTag, "Interstitial processDirectAd isPreLoadInterstitialAd ** Not Loaded");
                // The frequency rules allow no ad now. The caller is released first; then, unless
                // adMode is 2, an interstitial is preloaded for a later transition.
                adCallback.onAdFinished();
                if (adMode != 2) {
                    checkProcessAd(false);
                    return;
                }
                return;
            }
            // Offline: no ad and no preload; the caller continues at once.
            adCallback.onAdFinished();
        } catch (Exception e) {
            Logger.logError(e);
            // An exception still releases the caller, so the transition is not left waiting.
            adCallback.onAdFinished();
        }
    }

    public void processDirectAd(Runnable runnable, int adMode) {
        // The method reference turns the Runnable into an AdCallback whose onAdFinished runs it.
        processDirectAd(runnable::run, adMode);
    }

    /**
     * Logs an ad_click event with the same parameters as logAdAction.
     */
    public void logAdClick(String item_category, String item_name) {
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString("item_category", item_category);
            bundle.putString("item_name", item_name);
            mFirebaseAnalytics.logEvent("ad_click", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs a level_end event carrying level_name.
     */
    public void logLevelEnd(String level_name) {
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString("level_name", level_name);
            mFirebaseAnalytics.logEvent("level_end", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns off Facebook ads when the error code is not 1000 and both the show_progress and
     * facebook_ad prefs are true. The loaders read facebook_ad on every call, so the change takes
     * effect on the next load.
     */
    public void handleAdError(AdError adError) {
        if (adError.getErrorCode() != 1000 && AppUtils.getBooleanPref(getActivity(), "show_progress", false) && AppUtils.getBooleanPref(getActivity(), "facebook_ad", false)) {
            AppUtils.putBooleanPref(getActivity(), "facebook_ad", false);
        }
    }
}
