/*
 * A user-entered login server: a trimmed name of 1 to 60 characters, none of them a control
 * character, and a host:port address that parses as tcp://host:port with a port from 1 to 65535.
 * Anything else is an IllegalArgumentException, which the add-server form reports.
 */
import java.net.URI;

final class ZoneServer {
    private final String name, address;

    ZoneServer(String name, String rawAddress) {
        String trimmed = name.strip();
        // A control character such as a pasted tab would split the launcher's saved
        // tab-separated row, and the server would be lost at the next start.
        if (trimmed.isEmpty() || trimmed.length() > 60 || trimmed.chars().anyMatch(Character::isISOControl)) {
            throw new IllegalArgumentException("Server name must have 1 to 60 characters and no control characters");
        }
        // URI.create throws IllegalArgumentException for text such as "bad host:99"; a host that
        // is not a valid server name leaves getHost() null.
        URI parsed = URI.create("tcp://" + rawAddress.strip());
        if (parsed.getHost() == null || parsed.getPort() < 1 || parsed.getPort() > 65535
                || parsed.getRawPath() == null || !parsed.getRawPath().isEmpty()
                || parsed.getRawQuery() != null || parsed.getRawFragment() != null || parsed.getRawUserInfo() != null) {
            throw new IllegalArgumentException("Address must be host:port");
        }
        this.name = trimmed;
        this.address = parsed.getHost() + ":" + parsed.getPort();
    }

    String name() {
        return name;
    }

    String address() {
        return address;
    }
}
