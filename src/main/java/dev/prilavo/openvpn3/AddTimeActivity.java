/*
 * Lets the user earn extra tunnel time by watching either of two rewarded ad formats, and shows
 * the remaining time stored under the preference key r_time. onCreate binds the buttons, starts a
 * once-per-second clock that re-reads r_time, and begins loading both ads. Each format runs the
 * same cycle: load, swap the progress bar for its button, show on click, then on reward add 24
 * hours to r_time, restart Main's tunnel timer when Main.disconnectButton is visible, and run a
 * 60-second cooldown whose finish loads the next ad. The ad and timer fields are state shared by
 * these callbacks, where null means nothing is loaded or running.
 */
package dev.prilavo.openvpn3;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.keytunnel.vpn.R;

import java.util.concurrent.TimeUnit;

import unnamed.BaseActivity;

public class AddTimeActivity extends BaseActivity {

    /**
     * Default shared preferences; the key r_time holds the remaining time in milliseconds and
     * every read falls back to 86400000 when it is absent.
     */
    public SharedPreferences preferences;
    public ProgressBar interstitialProgressBar;
    public ProgressBar rewardedProgressBar;
    public Button interstitialButton;
    public Button rewardedButton;
    public Handler handler;
    public Runnable timeUpdater;
    /**
     * Null when no interstitial cooldown is running; startInterstitialCooldown and the dismiss
     * callback test this to decide whether the next ad load is left to the cooldown's onFinish.
     */
    public CountDownTimer interstitialCooldownTimer;
    public CountDownTimer rewardedCooldownTimer;
    /**
     * The loaded ad ready to show, or null once it has been shown or loading failed; the show
     * methods do nothing while it is null.
     */
    public RewardedAd rewardedAd;
    public RewardedInterstitialAd interstitialAd;
    /**
     * Ad unit id passed to RewardedAd.load in loadRewardedAd; the rewarded interstitial passes its
     * id inline.
     */
    public static String rewardedAdUnitId = "YOUR_REWARDED_AD_UNIT_ID";

    /**
     * The runnable re-posts itself every second, so the display follows any change to r_time,
     * including the 24 hours a reward adds; it only reads r_time and never counts it down. The
     * handler is built without a looper argument, so it runs on the calling thread, the main
     * thread when called from onCreate.
     */
    public void startClock() {
        handler = new Handler();
        timeUpdater = new Runnable() {
            @Override
            public void run() {
                long remainingTime = preferences.getLong("r_time", 86400000); // 24 saat
                // Splits milliseconds into total hours, minutes within the hour and seconds within
                // the minute; hours do not wrap at 24, so 90061000 ms shows as 25h:01m:01s.
                long hours = TimeUnit.MILLISECONDS.toHours(remainingTime);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(remainingTime)
                        - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(remainingTime));
                long seconds = TimeUnit.MILLISECONDS.toSeconds(remainingTime)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(remainingTime));

                TextView currentTimeView = findViewById(R.id.currentTime);
                currentTimeView.setText(String.format("%02dh:%02dm:%02ds", hours, minutes, seconds));
                handler.postDelayed(timeUpdater, 1000); // 1 saniye güncelleme
            }
        };
        // Runs the first update now rather than after a second; each run schedules the next.
        timeUpdater.run();
    }

    /**
     * The null check keeps a second reward from starting a parallel cooldown; the 60000 ms timer
     * ticks about once a second.
     */
    public void startInterstitialCooldown() {
        if (interstitialCooldownTimer == null) {
            interstitialCooldownTimer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long secondsRemaining = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                    // Each tick replaces the click listener, so a click during the cooldown shows
                    // the seconds left at the latest tick, for example 59000 ms left gives "Watch
                    // ads after 59s", instead of showing an ad.
                    interstitialButton.setOnClickListener(v -> Toast.makeText(AddTimeActivity.this, "Watch ads after " + secondsRemaining + "s", Toast.LENGTH_SHORT).show());
                }

                @Override
                public void onFinish() {
                    // Swaps the button for the progress bar until onAdLoaded swaps them back, and
                    // restores the listener the ticks replaced. Clearing the field last lets a
                    // later reward start a new cooldown.
                    interstitialProgressBar.setVisibility(View.VISIBLE);
                    interstitialButton.setVisibility(View.GONE);
                    interstitialButton.setOnClickListener(view -> showInterstitialAd());
                    loadInterstitialAd();
                    interstitialCooldownTimer = null;
                }
            }.start();
        }
    }

    /**
     * The result arrives asynchronously in the callback, which stores the ad in interstitialAd and
     * makes its button visible.
     */
    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedInterstitialAd.load(this, "YOUR_REWARDED_INTERSTITIAL_AD_UNIT_ID", adRequest,
                new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedInterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialProgressBar.setVisibility(View.GONE);
                        interstitialButton.setVisibility(View.VISIBLE);
                        // Clearing the ad on dismiss or on a show failure keeps showInterstitialAd
                        // from reusing an ad that has already been consumed. Without a reward no
                        // cooldown runs, so a fresh ad is loaded at once.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                interstitialAd = null;
                                if (interstitialCooldownTimer == null) {
                                    loadInterstitialAd();
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                interstitialAd = null;
                                loadInterstitialAd();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                            }

                            @Override
                            public void onAdImpression() {
                            }

                            @Override
                            public void onAdClicked() {
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                        // Retry until an ad is available
                        loadInterstitialAd();
                    }
                });
    }

    /**
     * Same load flow as loadInterstitialAd for the RewardedAd format; here the dismiss callback
     * does not clear rewardedAd, which showRewardedAd has already set to null.
     */
    public void loadRewardedAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(this, rewardedAdUnitId, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
                rewardedProgressBar.setVisibility(View.GONE);
                rewardedButton.setVisibility(View.VISIBLE);
                // As with the interstitial, a dismissal without a reward or a show failure loads a
                // fresh ad at once.
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        if (rewardedCooldownTimer == null) {
                            loadRewardedAd();
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        loadRewardedAd();
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                rewardedAd = null;
                // Retry until an ad is available
                loadRewardedAd();
            }
        });
    }

    /**
     * Same 60-second cooldown as startInterstitialCooldown, applied to the rewarded button,
     * progress bar and ad.
     */
    public void startRewardedCooldown() {
        if (rewardedCooldownTimer == null) {
            rewardedCooldownTimer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long secondsRemaining = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                    rewardedButton.setOnClickListener(v -> Toast.makeText(AddTimeActivity.this, "Watch ads after " + secondsRemaining + "s", Toast.LENGTH_SHORT).show());
                }

                @Override
                public void onFinish() {
                    rewardedProgressBar.setVisibility(View.VISIBLE);
                    rewardedButton.setVisibility(View.GONE);
                    rewardedButton.setOnClickListener(view -> showRewardedAd());
                    loadRewardedAd();
                    rewardedCooldownTimer = null;
                }
            }.start();
        }
    }

    public void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // The reward handler stops Main's tunnel timer, adds 86400000 ms to r_time, so
                    // 3600000 becomes 90000000, and restarts the timer with the new total only if
                    // Main.disconnectButton is visible.
                    Main.stopTunnelTimer();
                    long remainingTime = preferences.getLong("r_time", 86400000); // 24 saat
                    preferences.edit().putLong("r_time", remainingTime + 86400000).apply();
                    if (Main.disconnectButton.getVisibility() == View.VISIBLE) {
                        // apply updates the in-memory preferences at once, so this read already
                        // returns the increased total while the disk write may still be pending.
                        Main.startTunnelTimer((int) preferences.getLong("r_time", 86400000)); // 24 saat
                    }
                    Toast.makeText(AddTimeActivity.this, "You Have Successfully recieved the reward", Toast.LENGTH_SHORT).show();
                    // Once this cooldown is running, the dismiss callback skips its own reload and
                    // the next ad comes from the cooldown's onFinish.
                    startInterstitialCooldown();
                }
            });
            // Cleared right after show so a second click cannot show the same ad again; the reward
            // listener above still fires later.
            interstitialAd = null;
        }
    }

    /**
     * Same flow as showInterstitialAd for the RewardedAd format; its reward handler makes the same
     * r_time update and starts the rewarded cooldown.
     */
    public void showRewardedAd() {
        if (rewardedAd != null) {
            rewardedAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    Main.stopTunnelTimer();
                    long remainingTime = preferences.getLong("r_time", 86400000); // 24 saat
                    preferences.edit().putLong("r_time", remainingTime + 86400000).apply();
                    if (Main.disconnectButton.getVisibility() == View.VISIBLE) {
                        Main.startTunnelTimer((int) preferences.getLong("r_time", 86400000)); // 24 saat
                    }
                    Toast.makeText(AddTimeActivity.this, "You Have Successfully recieved the reward", Toast.LENGTH_SHORT).show();
                    startRewardedCooldown();
                }
            });
            // As with the interstitial, a shown ad is consumed.
            rewardedAd = null;
        }
    }

    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);
        setContentView(R.layout.addtime_layout);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The views are bound before the listeners and ad loads below, because the load callbacks
        // and cooldowns all use them.
        interstitialProgressBar = findViewById(R.id.ProgressBar);
        rewardedProgressBar = findViewById(R.id.ProgressBar2);
        interstitialButton = findViewById(R.id.addInterstitialTime);
        rewardedButton = findViewById(R.id.addRewardedTime);

        // Initial listeners; cooldown ticks replace them and each onFinish restores them.
        interstitialButton.setOnClickListener(view -> showInterstitialAd());
        rewardedButton.setOnClickListener(view -> showRewardedAd());

        // Renders the stored time with the same arithmetic as startClock, whose first run then
        // redraws it at once.
        long remainingTime = preferences.getLong("r_time", 86400000); // 24 saat
        long hours = TimeUnit.MILLISECONDS.toHours(remainingTime);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(remainingTime)
                - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(remainingTime));
        long seconds = TimeUnit.MILLISECONDS.toSeconds(remainingTime)
                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(remainingTime));

        TextView currentTimeView = findViewById(R.id.currentTime);
        currentTimeView.setText(String.format("%02dh:%02dm:%02ds", hours, minutes, seconds));
        startClock();

        // Both loads start together and each then runs independently through its own callbacks and
        // cooldown.
        loadInterstitialAd();
        loadRewardedAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable stops the clock from re-posting itself and touching views
        // after destruction.
        if (handler != null) {
            handler.removeCallbacks(timeUpdater);
        }
        // Cancelling keeps a pending onFinish from changing views and loading another ad for a
        // destroyed activity.
        if (interstitialCooldownTimer != null) {
            interstitialCooldownTimer.cancel();
        }
        if (rewardedCooldownTimer != null) {
            rewardedCooldownTimer.cancel();
        }
    }
}
