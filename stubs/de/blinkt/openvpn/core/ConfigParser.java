// Stand-in for the embedded OpenVPN engine's config parser (not served here): a small parser of
// the profile text. It drops comments and blank lines, reads each directive with its arguments
// and each inline <block>...</block>, and turns them into a VpnProfile of the cleaned text.
package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import unnamed.VpnProfile;

public class ConfigParser {

    private final List<String> options = new ArrayList<>();

    public void parse(Reader reader) throws IOException {
        BufferedReader lines = new BufferedReader(reader);
        String line;
        while ((line = lines.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            if (line.startsWith("<") && line.endsWith(">") && !line.startsWith("</")) {
                options.add(readBlock(lines, line));
            } else {
                options.add(String.join(" ", line.split("\\s+")));
            }
        }
    }

    private String readBlock(BufferedReader lines, String open) throws IOException {
        String close = "</" + open.substring(1);
        StringBuilder block = new StringBuilder(open);
        String line;
        while ((line = lines.readLine()) != null) {
            block.append('\n').append(line.trim());
            if (line.trim().equals(close)) {
                return block.toString();
            }
        }
        throw new IOException("Missing " + close);
    }

    public VpnProfile convertToProfile() {
        return new VpnProfile(String.join("\n", options));
    }
}
