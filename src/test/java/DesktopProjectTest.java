/*
 * Checks that DesktopProject.updateServers stores published rows in the "servers" preference, and
 * that a later list replaces the earlier published rows (Aden dropped, Giran renamed) while a row
 * the user added stays; it runs in its own node, which is removed afterwards.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.prefs.Preferences;
import org.junit.jupiter.api.Test;

class DesktopProjectTest {
    @Test
    void publishedServersMergeIntoTheUsersListAndFollowARepublish() throws Exception {
        Preferences settings = Preferences.userRoot().node("project-servers-test");
        settings.clear();
        try {
            DesktopProject.updateServers(settings, List.of("Giran\tgiran:2106\tPVP", "Aden\taden:7777\t"), 1);
            assertEquals("Giran\tgiran:2106\tPVP\nAden\taden:7777\t", settings.get("servers", ""));
            settings.put("servers", settings.get("servers", "") + "\nMine\tmine:2106\t");
            DesktopProject.updateServers(settings, List.of("Giran x5\tgiran:2106\tPVP"), 1);
            assertEquals("Giran x5\tgiran:2106\tPVP\nMine\tmine:2106\t", settings.get("servers", ""));
        } finally {
            settings.removeNode();
        }
    }
}
