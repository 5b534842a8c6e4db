/*
 * Stand-in for the IronSource ad SDK, which is not here. No ad network is reached: every banner
 * and interstitial load answers no fill, and no interstitial is ever ready.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class IronSource {

    public enum AD_UNIT { BANNER, INTERSTITIAL }

    /**
     * Public here, unlike the real SDK, so tests can clear it.
     */
    public static InterstitialListener interstitialListener;

    /**
     * Ignores its arguments, where the real SDK starts initialising with the app key.
     */
    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        if (banner.listener != null)
            banner.listener.onBannerAdLoadFailed(new IronSourceError(509, "No fill"));
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.listener = null;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        if (interstitialListener != null)
            interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(509, "No fill"));
    }

    public static boolean isInterstitialReady() {
        return false;
    }

    public static void showInterstitial() {
        if (interstitialListener != null)
            interstitialListener.onInterstitialAdShowFailed(new IronSourceError(509, "No ads to show"));
    }
}
