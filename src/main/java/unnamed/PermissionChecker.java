package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Tells whether the program holds a permission (androidx core does the work).
 */
public final class PermissionChecker {

    private PermissionChecker() {
    }

    public static int check(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
