/*
 * Launches Main under Robolectric as a standalone runner rather than an assertion test. It binds
 * the two services, walks the activity through create, start and resume, prints how far it got,
 * and renders the window to target/main.png. Any Throwable in the lifecycle is caught and printed
 * with only the frames whose class names start with the two listed prefixes. Rendering then goes
 * ahead on whatever state the activity reached.
 */
package dev.prilavo.openvpn3;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import de.blinkt.openvpn.core.InjectorService;
import de.blinkt.openvpn.core.OpenVPNService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric plays the Android host and launches the dashboard as Android would.
 * Run with the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The host binds the program's services with their own binders.
        bind(app, Robolectric.buildService(InjectorService.class).create().get(), new Intent(app, InjectorService.class));
        // Robolectric matches a later bindService call against this exact intent. A bind from Main
        // only receives this binder if its intent has the same component and the START_SERVICE
        // action.
        bind(app, Robolectric.buildService(OpenVPNService.class).create().get(), new Intent(app, OpenVPNService.class).setAction(OpenVPNService.START_SERVICE));

        ActivityController<Main> controller = Robolectric.buildActivity(Main.class);
        // step holds the last lifecycle call begun, so the catch can name where launch stopped. It
        // becomes "running" only after resume and visible both return.
        String step = "create";
        try {
            controller.create();
            step = "start";
            controller.start();
            step = "resume";
            controller.resume().visible();
            step = "running";
            System.out.println("Launch: Main is created, started and resumed.");
        } catch (Throwable e) {
            System.out.println("Launch: Main stopped in " + step + ": " + e);
            for (StackTraceElement frame : e.getStackTrace()) {
                if (frame.getClassName().startsWith("dev.prilavo") || frame.getClassName().startsWith("unnamed")) {
                    System.out.println("    at " + frame);
                }
            }
        }
        View screen = controller.get().getWindow().getDecorView();
        // Nothing sizes an off-screen decor view, so it is measured exactly at 1080 by 2400 and
        // laid out at that size. Without this, the draw would produce an empty picture.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 2400);
        Bitmap bitmap = Bitmap.createBitmap(1080, 2400, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main.png");
        // The path is relative to the working directory. If target does not exist,
        // FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so Android ignores the quality value of 100 here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }

    private static void bind(Application app, Service service, Intent intent) {
        // Registers the binder the service itself returns from onBind as the answer when the app
        // binds with this intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
    }
}
