/*
 * Gets the user's consent to run a VPN, then starts OpenVPNService with the configuration and
 * username from the launching intent and the profile id saved in the default preferences. When
 * consent is needed, its result reaches onActivityResult. When consent was already given, onCreate
 * calls onActivityResult itself with RESULT_OK, so both paths start the service from one place.
 */
package dev.prilavo.openvpn3;

import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.preference.PreferenceManager;

import de.blinkt.openvpn.core.OpenVPNService;

import unnamed.BaseActivity;
import unnamed.ProfileRepository;
import unnamed.StringCrypt;

/**
 * Launches the profile the dashboard hands over: asks for the VPN permission, then starts the VPN
 * service with the profile's configuration and credentials.
 */
public class LaunchVPN extends BaseActivity {

    /**
     * Request code that tells this screen's own consent result apart from any other result
     * delivered to onActivityResult.
     */
    static final int VPN_PERMISSION = 70;

    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);
        Intent permission = VpnService.prepare(this);
        if (permission != null) {
            startActivityForResult(permission, VPN_PERMISSION);
        } else {
            // Passes a null Intent; onActivityResult reads the extras from getIntent, not from
            // this argument.
            onActivityResult(VPN_PERMISSION, RESULT_OK, null);
        }
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        if (request == VPN_PERMISSION && result == RESULT_OK) {
            Intent launch = getIntent();
            startService(new Intent(this, OpenVPNService.class)
                    .putExtra(OpenVPNService.EXTRA_CONFIG, launch.getStringExtra(StringCrypt.decode(-18058995376308L)))
                    .putExtra(OpenVPNService.EXTRA_USERNAME, launch.getStringExtra(StringCrypt.decode(-18338168250548L)))
                    .putExtra(OpenVPNService.EXTRA_PROFILE_ID, PreferenceManager.getDefaultSharedPreferences(this).getString(ProfileRepository.REMOTE_PROFILE, null)));
        }
        // Also runs when consent is refused or cancelled, so the screen always closes, whether or
        // not the service was started.
        finish();
    }
}
