/*
 * Checks for root in a fixed order: first known su paths, then known root-manager packages. It
 * stops at the first hit and reports it, with the matching path or package, to the listener. When
 * nothing matches it reports false with an empty message.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Checks whether the device is rooted (an su binary on one of the usual paths, or a root manager
 * app installed) and tells the listener.
 */
public class SecurityChecker {

    public interface SecurityCheckListener {
        void onCheckResult(boolean isRooted, String message);
    }

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su"};
    private static final String[] ROOT_APPS = {"com.topjohnwu.magisk", "eu.chainfire.supersu", "com.koushikdutta.superuser", "com.noshufou.android.su"};

    private final Context context;
    /**
     * Must be set before check, which calls it without checking for null.
     */
    private SecurityCheckListener listener;

    public SecurityChecker(Context context) {
        this.context = context;
    }

    public void setListener(SecurityCheckListener listener) {
        this.listener = listener;
    }

    public void check() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                listener.onCheckResult(true, "This device is rooted (" + path + ").");
                return;
            }
        }
        for (String app : ROOT_APPS) {
            try {
                // getPackageInfo throws NameNotFoundException for a package that isn't installed,
                // so reaching the next line means it is installed.
                context.getPackageManager().getPackageInfo(app, 0);
                listener.onCheckResult(true, "This device is rooted (" + app + ").");
                return;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        listener.onCheckResult(false, "");
    }
}
