package unnamed;

import java.util.UUID;

/**
 * One VPN profile: its name, credentials, id and the configuration text it runs.
 */
public class VpnProfile {

    public String name;
    public String username;
    public String password;
    private final String uuid;
    private final String config;

    public VpnProfile(String config) {
        this(UUID.randomUUID().toString(), config);
    }

    VpnProfile(String uuid, String config) {
        this.uuid = uuid;
        this.config = config;
    }

    public String getUuid() {
        return uuid;
    }

    public String getConfig() {
        return config;
    }

    @Override
    public String toString() {
        return name;
    }
}
