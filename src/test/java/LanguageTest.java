/*
 * Tests the translation table and the saved language: every English text the launcher source
 * passes for translation needs a nine-cell row in /locales/l2.tsv, rows of another width or a
 * missing resource give nothing, read() prefers the saved code, then the fallback, then the system
 * language, then UK, and text() picks Ukrainian only for UK.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

class LanguageTest {
    @Test
    void everyEnglishTextGivenToTHasANineLanguageRow() throws Exception {
        Map<String, String[]> rows = LauncherLanguage.load("/locales/l2.tsv", 9);
        String source = Files.readString(Path.of("src/main/java/L2Launcher.java"));
        // Matches two shapes in L2Launcher.java: a t("…","…") call with no space after the comma,
        // and a {"…", "…" pair with one space; in both, the second string is the English text,
        // held in group 1 or group 2.
        Matcher pair = Pattern.compile("\\bt\\(\"[^\"]*\",\"([^\"]*)\"\\)|\\{\"[^\"]*\", \"([^\"]*)\"").matcher(source);
        int found = 0;
        while (pair.find()) {
            String english = pair.group(1) != null ? pair.group(1) : pair.group(2);
            assertTrue(rows.containsKey(english), english);
            found++;
        }
        // A lower bound, so a change in call shape that stops the pattern from matching fails here
        // instead of passing with nothing checked.
        assertTrue(found > 140);
        assertEquals("Przegląd", LauncherLanguage.PL.translation(rows.get("Overview")));
        assertEquals("Žebříčky", LauncherLanguage.CS.translation(rows.get("Rankings")));
    }

    @Test
    void rowsWithAnotherCellCountOrAMissingFileAreLeftOut() {
        // Every row in the table has nine cells, so asking for eight keeps none.
        assertTrue(LauncherLanguage.load("/locales/l2.tsv", 8).isEmpty());
        assertTrue(LauncherLanguage.load("/locales/missing.tsv", 9).isEmpty());
    }

    @Test
    void savedLanguageWinsThenFallbackThenSystemLanguageThenUkrainian() throws Exception {
        Preferences settings = Preferences.userRoot().node("language-test");
        settings.clear();
        Locale system = Locale.getDefault();
        try {
            assertEquals(LauncherLanguage.DE, DesktopGameLanguage.read(settings, "DE"));
            Locale.setDefault(Locale.FRANCE);
            // With a blank fallback and nothing saved, the system language decides: French maps to
            // FR.
            assertEquals(LauncherLanguage.FR, DesktopGameLanguage.read(settings, ""));
            Locale.setDefault(Locale.JAPAN);
            // Japanese is none of the nine, so the lookup ends at UK.
            assertEquals(LauncherLanguage.UK, DesktopGameLanguage.read(settings, ""));
            DesktopGameLanguage.save(settings, LauncherLanguage.CS);
            // Once a code is saved, it wins over the DE fallback.
            assertEquals(LauncherLanguage.CS, DesktopGameLanguage.read(settings, "DE"));
        } finally {
            Locale.setDefault(system);
            settings.removeNode();
        }
    }

    @Test
    void onlyUkrainianGetsTheUkrainianText() {
        assertEquals("Огляд", DesktopGameLanguage.text(LauncherLanguage.UK, "Огляд", "Overview"));
        assertEquals("Overview", DesktopGameLanguage.text(LauncherLanguage.IT, "Огляд", "Overview"));
    }
}
