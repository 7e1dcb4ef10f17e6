// Stand-in for Google Mobile Ads (not served by any registry reachable here): no ad server can
// be reached, so initialising does nothing more than note it, and every ad request fails.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    private static int initializeCount = 0;
    private static int requestCount = 0;

    public static void initialize(Context context) {
        initialize(context, null);
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Only counts the call; the real SDK sets up its adapters here.
        initializeCount++;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus()));
        }
    }

    /** Stand-in only: how many times initialize ran. */
    public static int getInitializeCount() {
        return initializeCount;
    }

    /** Stand-in only: how many ads were requested, banners and interstitials. */
    public static int getRequestCount() {
        return requestCount;
    }

    /** Stand-in only: every request ends without an ad, as the real SDK does when no ad server answers. */
    public static void request(AdLoadCallback<?> callback) {
        requestCount++;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NETWORK_ERROR, "No ad server is reachable"));
            }
        });
    }
}
