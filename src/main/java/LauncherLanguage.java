/*
 * The launcher's nine languages. The enum order is also the column order of the translation
 * table read by load(), so translation(row) takes the cell at this language's ordinal.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

enum LauncherLanguage {
    UK("Українська", "uk"), EN("English", "en"), PL("Polski", "pl"), DE("Deutsch", "de"),
    FR("Français", "fr"), ES("Español", "es"), IT("Italiano", "it"), PT("Português", "pt"),
    CS("Čeština", "cs");

    private final String name;
    private final Locale locale;

    LauncherLanguage(String name, String tag) {
        this.name = name;
        this.locale = Locale.forLanguageTag(tag);
    }

    /**
     * Reads a UTF-8 tab-separated resource. Only rows with exactly the given number of cells are
     * kept, keyed by the English cell; a missing resource gives an empty map.
     */
    static Map<String, String[]> load(String resource, int columns) {
        Map<String, String[]> rows = new HashMap<>();
        try (InputStream input = LauncherLanguage.class.getResourceAsStream(resource)) {
            if (input == null) {
                return rows;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                String[] cells = line.split("\t", -1);
                if (cells.length == columns) {
                    rows.put(cells[EN.ordinal()], cells);
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return rows;
    }

    String translation(String[] row) {
        return row[ordinal()];
    }

    Locale locale() {
        return locale;
    }

    String menuLabel() {
        return DesktopGameLanguage.text(this, "Мова: ", "Language: ") + name;
    }

    /**
     * One item per language with the current one selected. Near the window's bottom edge the
     * popup opens above the button instead of below it.
     */
    void showMenu(JButton button, Consumer<LauncherLanguage> choice, boolean above) {
        JPopupMenu menu = new JPopupMenu();
        for (LauncherLanguage value : values()) {
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(
                    DesktopGameLanguage.code(value) + " · " + value.name, value == this);
            item.addActionListener(event -> choice.accept(value));
            menu.add(item);
        }
        menu.show(button, 0, above ? -menu.getPreferredSize().height : button.getHeight());
    }

    /**
     * Swing's option panes and file choosers read their texts for the default locale.
     */
    void applyToSwing() {
        Locale.setDefault(locale);
        JComponent.setDefaultLocale(locale);
    }
}
