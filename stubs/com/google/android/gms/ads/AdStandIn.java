// Stand-in for the Google Mobile Ads SDK (not served here): the one switch tests use.
// By default every load answers "no fill". A test sets AdStandIn.fill = true to make
// RewardedAd / RewardedInterstitialAd / InterstitialAd loads succeed (and back to false after).
// Either answer comes DELAY_MS later on the main looper, never synchronously.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdStandIn {

    public static boolean fill = false;
    public static final long DELAY_MS = 1000;

    public static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).postDelayed(answer, DELAY_MS);
    }

    public static LoadAdError noFill() {
        return new LoadAdError(3, "No fill.");
    }
}
