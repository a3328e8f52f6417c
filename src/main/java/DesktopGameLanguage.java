/*
 * Reads and saves the launcher language in the launcher's preferences under the single key
 * "language", and picks the Ukrainian or English text for the built-in uk/en pairs.
 */
import java.util.Locale;
import java.util.prefs.Preferences;

final class DesktopGameLanguage {
    private static final String KEY = "language";

    private DesktopGameLanguage() {
    }

    static String text(LauncherLanguage language, String ukrainian, String english) {
        return language == LauncherLanguage.UK ? ukrainian : english;
    }

    static String code(LauncherLanguage language) {
        return language.name();
    }

    /**
     * The saved code, else the fallback code; a blank fallback means the system language when it
     * is one of the nine, else UK. An unknown code also gives UK.
     */
    static LauncherLanguage read(Preferences settings, String fallback) {
        String value = settings.get(KEY, fallback.isBlank() ? Locale.getDefault().getLanguage() : fallback);
        for (LauncherLanguage language : LauncherLanguage.values()) {
            if (language.name().equalsIgnoreCase(value) || language.locale().getLanguage().equals(value)) {
                return language;
            }
        }
        return LauncherLanguage.UK;
    }

    static void save(Preferences settings, LauncherLanguage language) {
        settings.put(KEY, language.name());
    }
}
