// Stand-in for Google Mobile Ads: a full-screen ad; loading one always fails here.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public abstract class InterstitialAd {

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
        // Ignores the ad unit and request; loading always fails.
        MobileAds.request(callback);
    }

    public abstract void show(Activity activity);
}
