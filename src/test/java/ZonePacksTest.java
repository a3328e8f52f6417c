/*
 * Tests ZonePacks.download and PackDownload.fetch without a network: a matching file already under
 * the pack's final name is returned with progress at 100, a different file of the expected size is
 * refused and left unchanged, and a non-https address is refused.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** No server runs here, so a pack that needed a request would fail. */
class ZonePacksTest {
    @TempDir
    Path folder;

    /**
     * Builds the packs from the stub XML properties file; index 0 is the interface pack and index
     * 1 the texture pack.
     */
    private static List<DesktopProject.Pack> samplePacks() throws IOException {
        Properties values = new Properties();
        try (InputStream input = Files.newInputStream(Path.of("stubs/project/desktop-project.xml"))) {
            values.loadFromXML(input);
        }
        return DesktopProject.packs(values);
    }

    @Test
    void verifiedFileUnderTheFinalNameIsKeptWithoutARequest() throws Exception {
        // The final name joins the prefix, the pack title and a fixed tail; copying the stub there
        // lets download find it before any request.
        Path file = folder.resolve("LineageII-Interface pack-36cafbf9a645.zip");
        Files.copy(Path.of("stubs/site/interface.zip"), file);
        AtomicInteger progress = new AtomicInteger();
        assertEquals(file, ZonePacks.download(samplePacks().get(0), folder, "LineageII", progress::set));
        // Progress still reaches 100 when no byte is downloaded.
        assertEquals(100, progress.get());
    }

    @Test
    void differentFileUnderTheFinalNameIsRefusedAndLeftAsItWas() throws Exception {
        Path file = folder.resolve("LineageII-Texture pack-79fa440331f8.zip");
        DesktopProject.Pack texturePack = samplePacks().get(1);
        // Zero bytes of exactly the expected size, so only the content check can refuse the file.
        byte[] other = new byte[(int) texturePack.size()];
        Files.write(file, other);
        assertThrows(IOException.class, () -> ZonePacks.download(texturePack, folder, "LineageII", p -> { }));
        // The refused download must neither delete nor overwrite the existing file.
        assertArrayEquals(other, Files.readAllBytes(file));
    }

    @Test
    void fetchRefusesAPackThatIsNotHttps() {
        // The ftp scheme is refused before any connection, so no server is needed.
        assertThrows(IOException.class,
                () -> PackDownload.fetch("ftp://localhost/interface.zip", folder, "Interface pack", 1318, p -> { }));
    }
}
