/*
 * Parses a typed server address into a fixed host and port pair.
 */
package net.minecraft;

/** Stand-in for the game's ServerAddress: host and port parsed from "host[:port]". */
public final class class_639 {
    public final String host;
    public final int port;

    private class_639(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** parseString: "host", "host:port" or "[v6addr]:port"; port 25565 when absent, "server.invalid" when unparsable. */
    public static class_639 method_2950(String s) {
        if (s == null) return new class_639("server.invalid", 25565);
        s = s.trim();
        String host = s, port = null;
        if (s.startsWith("[")) {
            int end = s.indexOf(']');
            if (end < 0) return new class_639("server.invalid", 25565);
            host = s.substring(1, end);
            String rest = s.substring(end + 1);
            if (rest.startsWith(":")) port = rest.substring(1);
            else if (!rest.isEmpty()) return new class_639("server.invalid", 25565);
        } else {
            int c = s.indexOf(':');
            if (c >= 0 && c == s.lastIndexOf(':')) {
                host = s.substring(0, c);
                port = s.substring(c + 1);
            }
        }
        if (host.isEmpty()) return new class_639("server.invalid", 25565);
        int p = 25565;
        if (port != null) {
            try { p = Integer.parseInt(port); } catch (NumberFormatException e) { return new class_639("server.invalid", 25565); }
            // Port 0 is refused here, while the game's parser, built on Guava's HostAndPort,
            // accepts ports 0 to 65535.
            if (p < 1 || p > 65535) return new class_639("server.invalid", 25565);
        }
        return new class_639(host, p);
    }

    @Override public String toString() { return host.indexOf(':') >= 0 ? "[" + host + "]:" + port : host + ":" + port; }
}
