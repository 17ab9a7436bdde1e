package unnamed;

/**
 * How far a connection has come, reported with each state.
 */
public enum ConnectionLevel {
    LEVEL_CONNECTED,
    LEVEL_CONNECTING,
    LEVEL_WAITING_FOR_USER_INPUT,
    LEVEL_NOTCONNECTED
}
