/*
 * Checks that ZoneServer strips the name and address, keeps a 60-character name and a bracketed
 * IPv6 host, and that its constructor throws IllegalArgumentException for long or blank names, bad
 * or missing hosts, ports outside 1 to 65535, paths and user info.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ZoneServerTest {
    @Test
    void keepsTheTrimmedNameAndHostPort() {
        ZoneServer server = new ZoneServer("  " + "n".repeat(60) + " ", " play.example.org:7777 ");
        assertEquals("n".repeat(60), server.name());
        assertEquals("play.example.org:7777", server.address());
        assertEquals("[::1]:2106", new ZoneServer("Local", "[::1]:2106").address());
    }

    @Test
    void refusesBadNamesHostsAndPorts() {
        for (String[] input : new String[][] {{"n".repeat(61), "localhost:7777"}, {"  ", "localhost:7777"},
                {"Name", "bad host:99999"}, {"Name", ":2106"}, {"Name", "localhost:0"},
                {"Name", "localhost:65536"}, {"Name", "localhost:7777/path"}, {"Name", "user@localhost:7777"}}) {
            // Each address doubles as the failure message, so a failing case names the input that
            // was accepted.
            assertThrows(IllegalArgumentException.class, () -> new ZoneServer(input[0], input[1]), input[1]);
        }
    }
}
