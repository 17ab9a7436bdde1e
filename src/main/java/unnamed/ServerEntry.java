package unnamed;

/**
 * One server of the server list.
 */
public class ServerEntry {

    public final String name;
    public final String host;
    public final String port;

    public ServerEntry(String name, String host, String port) {
        this.name = name;
        this.host = host;
        this.port = port;
    }
}
