/*
 * Downloads a pack ZIP into root under a name derived from the pack, checking its size and SHA-256
 * before it appears under that name. An existing file with that name is reused if it verifies;
 * otherwise the download goes to a temporary folder inside root, is checked and moved into place,
 * and the temporary folder is removed whether or not that succeeded.
 */
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.function.IntConsumer;

final class ZonePacks {
    /**
     * 8 GiB, which is 8,589,934,592 bytes.
     */
    private static final long LIMIT = 8L << 30;

    private ZonePacks() {
    }

    static Path download(DesktopProject.Pack pack, Path root, IntConsumer progress)
            throws IOException, InterruptedException {
        return download(pack, root, "Zone", progress);
    }

    static Path download(DesktopProject.Pack pack, Path root, String prefix, IntConsumer progress)
            throws IOException, InterruptedException {
        if (pack.size() < 1 || pack.size() > LIMIT || !pack.sha256().matches("[0-9a-f]{64}")) {
            throw new IOException("Expected ZIP size or SHA-256 is missing");
        }
        // Runs of characters other than letters, digits, dot, underscore, space and hyphen become
        // one hyphen, then leading and trailing dots, spaces and hyphens are trimmed, so ../Zone:
        // Giran! becomes Zone- Giran.
        String safeName = pack.name().replaceAll("[^\\p{L}\\p{N}._ -]+", "-")
                .replaceAll("^[. -]+|[. -]+$", "");
        if (safeName.isBlank()) {
            safeName = prefix + " pack";
        }
        // Truncates to 48 code points rather than chars, so a surrogate pair is never split.
        String packTitle = safeName.substring(0, safeName.offsetByCodePoints(0,
                Math.min(safeName.codePointCount(0, safeName.length()), 48)));
        Path finalFile = root.resolve(prefix + "-" + packTitle + "-"
                + pack.sha256().substring(0, 12) + ".zip");
        // NOFOLLOW_LINKS makes a symbolic link count as present; a file here that fails
        // verification is reported, never overwritten.
        if (Files.exists(finalFile, LinkOption.NOFOLLOW_LINKS)) {
            if (!verified(finalFile, pack)) {
                throw new IOException("A different local file occupies this name");
            }
            progress.accept(100);
            return finalFile;
        }
        Path temporary = Files.createTempDirectory(root, ".zone-download-");
        try {
            Path file = PackDownload.fetch(pack.url(), temporary, packTitle, pack.size(),
                    percent -> progress.accept(Math.min(99, percent)));
            if (!file.getFileName().toString().endsWith(".zip") || !verified(file, pack)) {
                throw new IOException("ZIP size or SHA-256 does not match");
            }
            try {
                Files.move(file, finalFile);
            } catch (FileAlreadyExistsException exception) {
                if (!verified(finalFile, pack)) {
                    throw exception;
                }
            }
            progress.accept(100);
            return finalFile;
        } finally {
            try (var paths = Files.walk(temporary)) {
                // Reverse order visits children before their parent directories, so each directory
                // is empty by the time it is deleted.
                for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) {
                    Files.deleteIfExists(path);
                }
            }
        }
    }

    private static boolean verified(Path file, DesktopProject.Pack pack) throws IOException {
        // Checking the size first avoids hashing a file that cannot match.
        if (!Files.isRegularFile(file, LinkOption.NOFOLLOW_LINKS) || Files.size(file) != pack.size()) {
            return false;
        }
        try {
            return ZoneClient.fingerprint(file).equals(pack.sha256());
        } catch (NoSuchAlgorithmException exception) {
            throw new IOException("SHA-256 unavailable", exception);
        }
    }
}
