/*
 * Finds a Lineage II client executable from a game folder and starts it on Windows with its output
 * captured to a log file. executable resolves the path, and start refuses non-Windows systems and
 * anything that is not a regular file.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

final class L2Client {
    private L2Client() {
    }

    static Path executable(Path gameRoot) throws IOException {
        // A path pointing straight at l2.exe, in any letter case, is accepted; otherwise system is
        // searched before the root folder.
        if (Files.isRegularFile(gameRoot) && gameRoot.getFileName().toString().equalsIgnoreCase("l2.exe")) {
            return gameRoot.toRealPath();
        }
        if (Files.isDirectory(gameRoot)) {
            Path systemDirectory = gameRoot.resolve("system");
            for (Path directory : new Path[] {systemDirectory, gameRoot}) {
                if (!Files.isDirectory(directory)) {
                    continue;
                }
                try (var files = Files.list(directory)) {
                    Path executable = files.filter(Files::isRegularFile)
                            .filter(file -> file.getFileName().toString().equalsIgnoreCase("l2.exe"))
                            .findFirst()
                            .orElse(null);
                    if (executable != null) {
                        return executable.toRealPath();
                    }
                }
            }
        }
        // The message names the expected location when neither folder holds the file.
        throw new IOException("system/L2.exe");
    }

    static boolean windows() {
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows");
    }

    static Process start(Path executable) throws IOException {
        if (!windows() || executable == null || !Files.isRegularFile(executable)) {
            throw new IOException("L2.exe");
        }
        Path logDirectory = Files.createDirectories(Path.of(
                System.getProperty("user.home"), "Play-Game", "Lineage-II", "logs"));
        // The client runs from its own folder, with stdout and stderr merged into a new
        // launch-*.log temp file, so each start keeps a separate log.
        return new ProcessBuilder(executable.toString())
                .directory(executable.getParent().toFile())
                .redirectErrorStream(true)
                .redirectOutput(Files.createTempFile(logDirectory, "launch-", ".log").toFile())
                .start();
    }

}
