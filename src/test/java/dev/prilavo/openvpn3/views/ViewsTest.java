/*
 * Checks two custom views built directly on the Robolectric application with null attributes:
 * SwitchButton's change listener and CircleProgressBar's animated progress.
 */
package dev.prilavo.openvpn3.views;

import android.app.Application;
import android.graphics.Color;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void switchFlipsOnTapAndTellsOnlyRealChanges() {
        SwitchButton button = new SwitchButton(app, null);
        List<Boolean> told = new ArrayList<>();
        button.setOnCheckedChangeListener((view, checked) -> told.add(checked));
        // The first click reports true. setChecked(true) on an already checked switch reports
        // nothing, and the second click reports false, so exactly two calls are recorded.
        button.performClick();
        button.setChecked(true);
        button.performClick();
        assertEquals(List.of(true, false), told);
    }

    @Test
    public void progressAnimatesToItsNewValue() {
        CircleProgressBar bar = new CircleProgressBar(app, null);
        bar.setProgressWithAnimation(80f);
        bar.setColor(Color.GREEN);
        // Runs one simulated second of the main looper so the animation reaches 80. The setColor
        // call made meanwhile must not cut the animation short.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(80f, bar.getProgress(), 0f);
    }
}
