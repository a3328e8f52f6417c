/*
 * Tests L2Rankings: the stub feed parses into four lists in pvp, olympiad, clans and castles
 * order, a row with no name or a blank name makes the whole parse fail with IOException, and fetch
 * refuses a non-https address.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;

class L2RankingsTest {
    @Test
    void feedGivesPvpOlympiadClansCastlesInOrder() throws Exception {
        List<List<L2Rankings.Row>> lists = L2Rankings.parse(Files.readString(Path.of("stubs/site/ranking.json")));
        assertEquals(List.of(8, 3, 3, 2), lists.stream().map(List::size).toList());
        assertEquals(new L2Rankings.Row("UA_Legion", "766 PvP"), lists.get(0).get(0));
        assertEquals(new L2Rankings.Row("Aden", "Legion"), lists.get(3).get(0));
        // A feed with only a clans key still yields four lists, with clans third and the others
        // empty, and a row with no detail gets an empty detail.
        assertEquals(List.of(List.of(), List.of(), List.of(new L2Rankings.Row("Legion", "")), List.of()),
                L2Rankings.parse("{\"clans\": [{\"name\": \"Legion\"}]}"));
    }

    @Test
    void rowWithoutANameFailsTheWholeFeed() {
        // One valid row comes first in each case, so the failure comes from the bad row and not
        // from an empty list.
        for (String row : new String[] {"{\"detail\": \"766 PvP\"}", "{\"name\": \"  \"}"}) {
            assertThrows(IOException.class,
                    () -> L2Rankings.parse("{\"pvp\": [{\"name\": \"Avalon\"}, " + row + "]}"), row);
        }
    }

    @Test
    void fetchRefusesAFeedThatIsNotHttps() {
        assertThrows(IOException.class, () -> L2Rankings.fetch(URI.create("ftp://localhost/ranking.json")));
    }
}
