/*
 * Reads a launcher's project settings from an XML properties resource and turns numbered keys into
 * servers, download packs, news and store entries, links and a preferences node. Each list reader
 * scans slots 1 to 20 under a prefix such as server.N. and skips slots whose key field is blank,
 * so gaps are allowed and slot order is kept. Every lookup goes through text, so a missing key
 * reads as an empty string rather than null. Links are accepted only as https URLs with a host and
 * no user info. The entries method builds a Swing panel from the news or store list, and
 * updateServers merges published server rows into a user's saved list kept in Preferences.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

final class DesktopProject {
    record Server(String name, String address, String category, int queryPort, String mods) {
    }

    record Entry(String name, String detail, URI url, String category) {
    }

    record Pack(String name, String edition, String url, String fallback, String sha256, long size) {
    }

    /**
     * Stays empty when the resource is absent, so every key then reads as an empty string and
     * configured returns false.
     */
    private final Properties values = new Properties();

    DesktopProject(Class<?> source) {
        // The leading slash looks the resource up from the classpath root rather than relative to
        // the package of source; a resource that cannot be read as a properties XML file surfaces
        // as an UncheckedIOException, so construction fails instead of continuing half-configured.
        try (InputStream input = source.getResourceAsStream("/desktop-project.xml")) {
            if (input != null) {
                values.loadFromXML(input);
            }
        } catch (IOException exception) {
            throw new UncheckedIOException("Invalid launcher project configuration", exception);
        }
    }

    String title() {
        return text("title");
    }

    String subtitle() {
        return text("subtitle");
    }

    String publishedToken() {
        return text("project.token");
    }

    /**
     * A blank or missing title is treated as having no project configuration at all.
     */
    boolean configured() {
        return !title().isBlank();
    }

    URI forum(URI defaultForum) {
        return link("forum", defaultForum);
    }

    URI store(URI defaultStore) {
        return link("store.url", defaultStore);
    }

    /**
     * There is no fallback here, so this returns null when ranking.url is missing or is not an
     * acceptable https URL.
     */
    URI ranking() {
        return link("ranking.url", null);
    }

    Preferences preferences(Class<?> owner, String namespace) {
        String project = text("project.id");
        // Only a 32-character lowercase hex project id gets its own child node, for example
        // namespace servers with such an id gives servers/ followed by the id; any other id,
        // including none, shares the plain namespace node.
        String scope = project.matches("[0-9a-f]{32}") ? namespace + "/" + project : namespace;
        return Preferences.userNodeForPackage(owner).node(scope);
    }

    List<Server> servers() {
        List<Server> result = new ArrayList<>();
        // Slots are checked independently, so server.3 can exist without server.2, and a blank
        // address skips the slot.
        for (int index = 1; index <= 20; index++) {
            String prefix = "server." + index + ".";
            String address = text(prefix + "address");
            if (!address.isBlank()) {
                int queryPort = 0;
                try {
                    // A missing or non-numeric query value leaves the port at 0 rather than
                    // dropping the server.
                    queryPort = Integer.parseInt(text(prefix + "query"));
                } catch (NumberFormatException ignored) {
                }
                result.add(new Server(text(prefix + "name"), address,
                        text(prefix + "category"), queryPort, text(prefix + "mods")));
            }
        }
        return result;
    }

    // Merges the project's published server rows into the user's list; rows the user changed are kept.
    static void updateServers(Preferences preferences, List<String> launchRows, int addressColumn) {
        // project-servers holds the rows published last time; identical input means nothing was
        // republished and the user's list is left untouched.
        String previous = preferences.get("project-servers", "");
        String current = String.join("\n", launchRows);
        if (current.equals(previous)) {
            return;
        }
        LinkedHashMap<String, String> oldRows = serverRows(previous, addressColumn);
        LinkedHashMap<String, String> newRows = serverRows(current, addressColumn);
        LinkedHashMap<String, String> userRows = serverRows(preferences.get("servers", ""), addressColumn);
        // A user row still exactly equal to its previously published row counts as unedited and
        // follows the new publication, being replaced or removed; rows the user edited or added
        // stay as they are.
        oldRows.forEach((address, oldRow) -> {
            if (oldRow.equals(userRows.get(address))) {
                String replacement = newRows.get(address);
                if (replacement == null) {
                    userRows.remove(address);
                } else {
                    userRows.put(address, replacement);
                }
            }
        });
        // Only addresses new in this publication are added, and only while the user list has fewer
        // than 20 rows; putIfAbsent keeps a row the user already has for that address. Example:
        // old {a}, new {a', b}, user {a, c} gives a', c, b.
        newRows.forEach((address, row) -> {
            if (!oldRows.containsKey(address) && userRows.size() < 20) {
                userRows.putIfAbsent(address, row);
            }
        });
        // Saving the published snapshot last makes the next call compare against this publication.
        preferences.put("servers", String.join("\n", userRows.values()));
        preferences.put("project-servers", current);
    }

    private static LinkedHashMap<String, String> serverRows(String value, int addressColumn) {
        LinkedHashMap<String, String> rows = new LinkedHashMap<>();
        // Rows are newline-separated and columns tab-separated; the -1 limit keeps trailing empty
        // columns so positions stay fixed. Rows too short to reach addressColumn or with a blank
        // address are dropped, and a repeated address keeps its first position but the later row's
        // text.
        for (String row : value.split("\n")) {
            String[] columns = row.split("\t", -1);
            if (columns.length > addressColumn && !columns[addressColumn].isBlank()) {
                rows.put(columns[addressColumn], row);
            }
        }
        return rows;
    }

    List<Pack> packs() {
        return packs(values);
    }

    static List<Pack> packs(Properties values) {
        List<Pack> result = new ArrayList<>();
        for (int index = 1; index <= 20; index++) {
            String prefix = "pack." + index + ".";
            String name = values.getProperty(prefix + "name", "");
            if (!name.isBlank()) {
                try {
                    // edition falls back to the category key when absent. A missing or non-numeric
                    // size throws NumberFormatException and skips the whole pack, so every
                    // returned pack has a parsed size, though it may be zero or negative.
                    result.add(new Pack(name,
                            values.getProperty(prefix + "edition",
                                    values.getProperty(prefix + "category", "")),
                            values.getProperty(prefix + "url", ""),
                            values.getProperty(prefix + "fallback", ""),
                            values.getProperty(prefix + "sha256", ""),
                            Long.parseLong(values.getProperty(prefix + "size", ""))));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return result;
    }

    /**
     * Builds a dark panel with a title, a scrolling list of rows and a footer button; store
     * selects the store entries and labels, otherwise news is shown. Each row button passes its
     * entry URI to open, and the footer button passes target.
     */
    JComponent entries(boolean store, LauncherLanguage language, URI target, Consumer<URI> open) {
        JPanel panel = new JPanel(new BorderLayout(10, 10));
        panel.setBackground(new Color(36, 36, 33));
        panel.setBorder(BorderFactory.createEmptyBorder(14, 16, 14, 16));
        panel.add(label(store ? localized(language, "Магазин проєкту", "Project store")
                : localized(language, "Новини проєкту", "Project news"), 19, Color.WHITE), BorderLayout.NORTH);

        JPanel rows = new JPanel();
        rows.setBackground(panel.getBackground());
        rows.setLayout(new BoxLayout(rows, BoxLayout.Y_AXIS));
        List<Entry> entries = entries(store);
        // An empty list shows a placeholder label instead of leaving the area blank.
        if (entries.isEmpty()) {
            rows.add(label(store ? localized(language, "Товарів ще немає", "No products yet")
                    : localized(language, "Новин ще немає", "No news yet"), 14, Color.LIGHT_GRAY));
        }
        for (Entry entry : entries) {
            JPanel row = new JPanel(new BorderLayout(9, 4));
            row.setBackground(new Color(51, 51, 46));
            row.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
            JLabel name = label(entry.name(), 15, Color.WHITE);
            name.setToolTipText(entry.name());
            row.add(name, BorderLayout.NORTH);
            // The detail area is read-only, word-wrapped and transparent so the row background
            // shows through.
            if (!entry.detail().isBlank()) {
                JTextArea detail = new JTextArea(entry.detail());
                detail.setEditable(false);
                detail.setLineWrap(true);
                detail.setWrapStyleWord(true);
                detail.setOpaque(false);
                detail.setForeground(Color.LIGHT_GRAY);
                row.add(detail, BorderLayout.CENTER);
            }
            // Entries whose URL was missing or rejected by link get no open button.
            if (entry.url() != null) {
                JButton openButton = new JButton(store
                        ? localized(language, "Відкрити товар", "Open product")
                        : localized(language, "Читати", "Read"));
                openButton.addActionListener(event -> open.accept(entry.url()));
                row.add(openButton, BorderLayout.EAST);
            }
            rows.add(row);
            rows.add(Box.createVerticalStrut(6));
        }
        JScrollPane scroll = new JScrollPane(rows);
        scroll.setBorder(BorderFactory.createEmptyBorder());
        // Makes each scroll step move 14 pixels instead of the scroll bar's default single unit.
        scroll.getVerticalScrollBar().setUnitIncrement(14);
        panel.add(scroll, BorderLayout.CENTER);

        JPanel footer = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        footer.setOpaque(false);
        JButton link = new JButton(store
                ? localized(language, "Відкрити магазин", "Open store")
                : localized(language, "Відкрити форум", "Open forum"));
        link.addActionListener(event -> open.accept(target));
        footer.add(link);
        panel.add(footer, BorderLayout.SOUTH);
        return panel;
    }

    List<Entry> entries(boolean store) {
        List<Entry> result = new ArrayList<>();
        for (int index = 1; index <= 20; index++) {
            // Store slots read price as the detail and news slots read description; category is
            // kept on the entry but the panel above does not show it.
            String prefix = (store ? "store." : "news.") + index + ".";
            String name = text(prefix + "name");
            if (!name.isBlank()) {
                result.add(new Entry(name,
                        text(prefix + (store ? "price" : "description")),
                        link(prefix + "url", null),
                        text(prefix + "category")));
            }
        }
        return result;
    }

    private URI link(String key, URI defaultValue) {
        try {
            // A missing key gives an empty string, which parses to a URI with no scheme and so
            // yields the default; text that cannot be parsed throws IllegalArgumentException and
            // is handled the same way.
            URI parsed = URI.create(text(key));
            return "https".equals(parsed.getScheme()) && parsed.getHost() != null && parsed.getUserInfo() == null
                    ? parsed
                    : defaultValue;
        } catch (IllegalArgumentException ignored) {
            return defaultValue;
        }
    }

    private String text(String key) {
        return values.getProperty(key, "");
    }

    private static String localized(LauncherLanguage language, String ukrainian, String english) {
        return DesktopGameLanguage.text(language, ukrainian, english);
    }

    private static JLabel label(String value, int size, Color color) {
        JLabel label = new JLabel();
        // With HTML disabled, text starting with <html> is shown literally instead of being
        // rendered as markup.
        label.putClientProperty("html.disable", true);
        label.setText(value);
        label.setForeground(color);
        // size is a point size applied to the current font, for example 19 for panel titles and 15
        // for entry names.
        label.setFont(label.getFont().deriveFont((float) size));
        return label;
    }
}
