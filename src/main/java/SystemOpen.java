/*
 * Opens pages in the desktop's browser and folders in its file manager. When the desktop cannot
 * do either, an IOException reaches the caller, which shows its notice.
 */
import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;

final class SystemOpen {
    private SystemOpen() {
    }

    static void browse(URI page) throws IOException {
        desktop(Desktop.Action.BROWSE).browse(page);
    }

    static void folder(Path directory) throws IOException {
        desktop(Desktop.Action.OPEN).open(directory.toFile());
    }

    private static Desktop desktop(Desktop.Action action) throws IOException {
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(action)) {
            throw new IOException("The desktop cannot " + action.name().toLowerCase() + " here");
        }
        return Desktop.getDesktop();
    }
}
