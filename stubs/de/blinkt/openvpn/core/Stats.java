// Stand-in for the embedded OpenVPN engine (not served here): the history of byte counts that
// the traffic graph reads, the last five minutes at one entry a second.
package de.blinkt.openvpn.core;

import java.util.LinkedList;

public class Stats {

    static final int MAX_ENTRIES = 300;

    public static class Entry {
        public final long bytesIn;
        public final long bytesOut;

        Entry(long bytesIn, long bytesOut) {
            this.bytesIn = bytesIn;
            this.bytesOut = bytesOut;
        }
    }

    private final LinkedList<Entry> entries = new LinkedList<>();

    public LinkedList<Entry> getEntries() {
        return entries;
    }

    void add(long bytesIn, long bytesOut) {
        entries.add(new Entry(bytesIn, bytesOut));
        if (entries.size() > MAX_ENTRIES) {
            entries.removeFirst();
        }
    }
}
