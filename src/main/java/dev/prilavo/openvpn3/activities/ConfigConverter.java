/*
 * Reads an OpenVPN config from the content URI in the launching intent, parses it into a
 * VpnProfile named after the file, and stores it both in memory and as a file. On success it
 * returns the name as a result extra. On any failure it shows a toast and leaves the activity's
 * default cancelled result.
 */
package dev.prilavo.openvpn3.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.io.InputStream;
import java.io.InputStreamReader;

import de.blinkt.openvpn.core.ConfigParser;

import unnamed.BaseActivity;
import unnamed.ProfileRepository;
import unnamed.StringCrypt;
import unnamed.VpnProfile;

/**
 * Imports the OpenVPN config file at the intent's data as a stored profile named after the file,
 * and returns that name.
 */
public class ConfigConverter extends BaseActivity {

    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);
        Uri uri = getIntent().getData();
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            ConfigParser parser = new ConfigParser();
            parser.parse(new InputStreamReader(in));
            VpnProfile profile = parser.convertToProfile();
            String name = uri.getLastPathSegment();
            // Cuts only the last extension: "home.ovpn" gives "home", "a.b.conf" gives "a.b", and
            // "home" stays "home".
            profile.name = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
            // add alone keeps the profile only in memory; saveToFile is what makes it survive a
            // restart.
            ProfileRepository.getInstance(this).add(profile);
            ProfileRepository.saveToFile(this, profile);
            setResult(RESULT_OK, new Intent().putExtra(StringCrypt.decode(-21082652352692L), profile.name));
        } catch (Exception e) {
            Toast.makeText(this, "Import failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        finish();
    }
}
