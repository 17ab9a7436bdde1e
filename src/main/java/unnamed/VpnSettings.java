/*
 * Persists the tunnel's choices in a private preferences file named "vpn_settings", with one key
 * per setting. The getters fall back to 0, an empty string or false when a key was never written.
 * Each setter opens its own editor and applies it, so later reads in the process see the value at
 * once while the disk write happens in the background. Only some settings have getters here.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The tunnel's settings as the dashboard chose them, kept in preferences so that the services
 * that run the tunnel read what the dashboard wrote.
 */
public class VpnSettings {

    private final SharedPreferences prefs;

    public VpnSettings(Context context) {
        // Keeping the application context means this object holds no reference to the Activity or
        // Service passed in.
        prefs = context.getApplicationContext().getSharedPreferences("vpn_settings", Context.MODE_PRIVATE);
    }

    public static VpnSettings get(Context context) {
        // Each call builds a new instance, but all instances read the same preferences file, so a
        // value written through one is seen by the others.
        return new VpnSettings(context);
    }

    private void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    private void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getLevel() {
        return prefs.getInt("level", 0);
    }

    public void setLevel(int level) {
        // Stored as an int, unlike the string and boolean helpers, so getLevel returns 0 until a
        // level is written.
        prefs.edit().putInt("level", level).apply();
    }

    public String getHost() {
        return prefs.getString("host", "");
    }

    public void setHost(String host) {
        put("host", host);
    }

    public String getPort() {
        return prefs.getString("port", "");
    }

    public void setPort(String port) {
        put("port", port);
    }

    public String getProfileText() {
        return prefs.getString("profileText", "");
    }

    public void setProfileText(String text) {
        put("profileText", text);
    }

    public String getProxyConfig() {
        return prefs.getString("proxyConfig", "");
    }

    public void setProxyConfig(String config) {
        put("proxyConfig", config);
    }

    public String getProxyPort() {
        return prefs.getString("proxyPort", "");
    }

    public void setProxyPort(String port) {
        put("proxyPort", port);
    }

    public boolean isDnsEnabled() {
        return prefs.getBoolean("dnsEnabled", false);
    }

    public void setServerName(String name) {
        put("serverName", name);
    }

    public void setSecret(String secret) {
        put("secret", secret);
    }

    public void setBoost(boolean boost) {
        put("boost", boost);
    }

    public void setRemoteConfig(String config) {
        put("remoteConfig", config);
    }

    public void setProxyEnabled(boolean enabled) {
        put("proxyEnabled", enabled);
    }

    public void setProxyHost(String host) {
        put("proxyHost", host);
    }

    public void setSuffix(String suffix) {
        put("suffix", suffix);
    }

    public void setRequiresProxy(boolean requires) {
        put("requiresProxy", requires);
    }

    public void setSniHost(String host) {
        put("sniHost", host);
    }

    public void setTunnelHost(String host) {
        put("tunnelHost", host);
    }

    public void setPayload(String payload) {
        put("payload", payload);
    }

    public void setTunnelName(String name) {
        put("tunnelName", name);
    }
}
