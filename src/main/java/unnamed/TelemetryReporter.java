package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reports, once at start, the crashes that CrashHandler recorded since the last start; there is
 * no telemetry server here, so the report goes to the log.
 */
public final class TelemetryReporter {

    private TelemetryReporter() {
    }

    public static void init(Context context) {
        File crashFile = new File(context.getFilesDir(), CrashHandler.CRASH_FILE);
        if (!crashFile.exists()) {
            return;
        }
        try {
            Log.w("TelemetryReporter", new String(Files.readAllBytes(crashFile.toPath()), StandardCharsets.UTF_8));
        } catch (Exception ignored) {
        }
        crashFile.delete();
    }
}
