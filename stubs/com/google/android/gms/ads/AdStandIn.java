// Stand-in for the Google Mobile Ads SDK (not served here): the one switch tests use.
// By default every load answers "no fill". A test sets AdStandIn.fill = true to make
// RewardedAd / RewardedInterstitialAd / InterstitialAd loads succeed (and back to false after), and
// sets AdStandIn.reward = false to have the user close a rewarded ad before it grants the reward.
// Either answer comes DELAY_MS later on the main looper, never synchronously.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.function.Consumer;

public class AdStandIn {

    public static boolean fill = false;
    public static boolean reward = true;
    public static final long DELAY_MS = 1000;

    /** Answers a load DELAY_MS later on the main looper: loaded when fill is set, else "no fill". */
    public static void answer(Runnable loaded, Consumer<LoadAdError> failed) {
        boolean filled = fill;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (filled) {
                loaded.run();
            } else {
                failed.accept(new LoadAdError(3, "No fill."));
            }
        }, DELAY_MS);
    }

    /** Shows a loaded ad: the reward comes between showing and dismissal, unless reward is false. */
    public static void show(FullScreenContentCallback callback, OnUserEarnedRewardListener listener) {
        callback.onAdShowedFullScreenContent();
        if (reward) {
            listener.onUserEarnedReward(new RewardItem());
        }
        callback.onAdDismissedFullScreenContent();
    }
}
