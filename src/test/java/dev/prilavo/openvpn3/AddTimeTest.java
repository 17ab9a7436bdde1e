/*
 * Checks the time-reward flow in the dashboard's add-time dialog and in AddTimeActivity. Each
 * completed ad adds time, a second ad is refused during a one-minute cooldown, ads closed early
 * are reloaded, and the buttons stay hidden until an ad loads. Ad behaviour is steered through
 * AdStandIn's static fill, reward and DELAY_MS, which MainTestBase resets after each test.
 */
package dev.prilavo.openvpn3;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdStandIn;
import com.keytunnel.vpn.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddTimeTest extends MainTestBase {

    /**
     * One day in milliseconds, the unit every reward below is checked against.
     */
    private static final long DAY = 86400000L;

    private static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void dashboardRewardAddsADayThenCoolsDownAndLinksToTheAddTimeScreen() throws Exception {
        launch(0);
        AdStandIn.fill = true;
        click(R.id.addTime);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View warning = dialog.findViewById(R.id.rewardedWarning);
        assertEquals(View.VISIBLE, warning.getVisibility());
        // Once the ad has had DELAY_MS to load, the warning is hidden.
        idle(AdStandIn.DELAY_MS);
        assertEquals(View.GONE, warning.getVisibility());
        dialog.findViewById(R.id.watch_btn).performClick();
        // One completed ad leaves the stored value at two days.
        assertEquals(2 * DAY, prefs.getLong(key(-15164187418804L), 0));
        assertEquals(key(-15224316960948L), ShadowToast.getTextOfLatestToast());
        idle(1000);
        dialog.findViewById(R.id.watch_btn).performClick();
        // A second try one second later is refused with a cooldown toast instead of a reward.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(key(-16328123556020L)));
        idle(60000);
        // After 60 s have passed, the dashboard allows an ad again.
        assertTrue(main.canWatchAd);
        dialog.findViewById(R.id.clickmoretime).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
        assertEquals(AddTimeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addTimeScreenShowsTheClockAndEachAdAddsADayAfterItsCooldown() throws Exception {
        launch(0);
        click(R.id.connect);
        // An r_time of 3600000 ms is one hour, which the clock shows as 01h:00m:00s.
        prefs.edit().putLong("r_time", 3600000L).apply();
        AdStandIn.fill = true;
        AddTimeActivity screen = Robolectric.buildActivity(AddTimeActivity.class).setup().get();
        TextView clock = screen.findViewById(R.id.currentTime);
        assertEquals("01h:00m:00s", clock.getText().toString());
        idle(AdStandIn.DELAY_MS);
        assertTrue(visible(screen, R.id.addRewardedTime));
        screen.findViewById(R.id.addRewardedTime).performClick();
        assertEquals(3600000L + DAY, prefs.getLong("r_time", 0));
        assertEquals("You Have Successfully recieved the reward", ShadowToast.getTextOfLatestToast());
        idle(1000);
        // 3600000 + 86400000 = 90000000 ms, which the clock shows as 25 hours once it has ticked.
        assertEquals("25h:00m:00s", clock.getText().toString());
        assertTrue(prefs.getLong(key(-16409727934644L), 0) > DAY);
        screen.findViewById(R.id.addRewardedTime).performClick();
        // The click comes one second into the 60 s cooldown, so 59 s remain and r_time is
        // unchanged.
        assertEquals("Watch ads after 59s", ShadowToast.getTextOfLatestToast());
        assertEquals(3600000L + DAY, prefs.getLong("r_time", 0));
        // Waits out the cooldown plus DELAY_MS so that a fresh ad has loaded before the next
        // click.
        idle(60000 + AdStandIn.DELAY_MS);
        screen.findViewById(R.id.addRewardedTime).performClick();
        assertEquals(3600000L + 2 * DAY, prefs.getLong("r_time", 0));
    }

    @Test
    public void adsClosedBeforeTheirRewardAreLoadedAfresh() throws Exception {
        launch(0);
        AdStandIn.fill = true;
        AddTimeActivity screen = Robolectric.buildActivity(AddTimeActivity.class).setup().get();
        idle(AdStandIn.DELAY_MS);
        // Ads now close without granting their reward.
        AdStandIn.reward = false;
        screen.findViewById(R.id.addRewardedTime).performClick();
        screen.findViewById(R.id.addInterstitialTime).performClick();
        // The DAY fallback lets this pass whether r_time was never written or holds one day;
        // either way, neither ad added time.
        assertEquals(DAY, prefs.getLong("r_time", DAY));
        AdStandIn.reward = true;
        idle(AdStandIn.DELAY_MS);
        screen.findViewById(R.id.addRewardedTime).performClick();
        screen.findViewById(R.id.addInterstitialTime).performClick();
        // 3 * DAY is one day plus one day for each of the two reloaded ads.
        assertEquals(3 * DAY, prefs.getLong("r_time", 0));
    }

    @Test
    public void withoutAdsTheButtonsStayHiddenUntilARetryLoadsThem() throws Exception {
        launch(0);
        AddTimeActivity screen = Robolectric.buildActivity(AddTimeActivity.class).setup().get();
        // Fill starts false, so after 3 * DELAY_MS with nothing loaded only the progress bar
        // shows.
        idle(3 * AdStandIn.DELAY_MS);
        assertTrue(visible(screen, R.id.ProgressBar));
        assertFalse(visible(screen, R.id.addInterstitialTime));
        AdStandIn.fill = true;
        // With fill on, a retry within two load delays shows both buttons.
        idle(2 * AdStandIn.DELAY_MS);
        assertTrue(visible(screen, R.id.addInterstitialTime));
        assertTrue(visible(screen, R.id.addRewardedTime));
    }
}
