package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Records an uncaught exception in the app's files, where TelemetryReporter finds it on the next
 * start, then hands it on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    static final String CRASH_FILE = "crash.log";

    private final File crashFile;
    private final Thread.UncaughtExceptionHandler next;

    public CrashHandler(Context context) {
        crashFile = new File(context.getFilesDir(), CRASH_FILE);
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        next = previous instanceof CrashHandler ? ((CrashHandler) previous).next : previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        try (PrintWriter writer = new PrintWriter(new FileWriter(crashFile, true))) {
            writer.println("Thread " + thread.getName() + ":");
            error.printStackTrace(writer);
        } catch (IOException ignored) {
        }
        if (next != null) {
            next.uncaughtException(thread, error);
        }
    }
}
