package com.study.m.html.utils;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.study.m.html.R;

/**
 * Loads the editors' ads; a subscriber gets none.
 */
public class AdsHelper {

    Activity activity;
    BillingHelper billingHelper;

    public AdsHelper(Activity activity, BillingHelper billingHelper) {
        this.activity = activity;
        this.billingHelper = billingHelper;
    }

    /**
     * Loads an interstitial, shown as soon as it has loaded when showWhenLoaded is true.
     */
    public void loadInterstitialAd(boolean showWhenLoaded) {
        // This reads the subscription state known at the moment of the call, and a subscriber
        // makes no request.
        if (billingHelper.isUserSubscribed()) {
            return;
        }
        InterstitialAd.load(activity, activity.getString(R.string.interstitialId), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The ad is shown from its own load callback, on the activity given at
                        // construction.
                        if (showWhenLoaded) {
                            interstitialAd.show(activity);
                        }
                    }
                });
    }

    /**
     * Loads a banner into the screen's banner view, which stays hidden for a subscriber.
     */
    public void loadBannerAd() {
        // The view is looked up first because a subscriber still needs it hidden. The screen's
        // layout must contain R.id.adView.
        AdView adView = activity.findViewById(R.id.adView);
        if (billingHelper.isUserSubscribed()) {
            adView.setVisibility(View.GONE);
            return;
        }
        adView.loadAd(new AdRequest.Builder().build());
    }
}
