/*
 * Downloads one pack over https into a given folder as <title>.zip, reporting progress as a
 * percentage of the expected size. The caller checks size and SHA-256 afterwards; this class only
 * refuses other schemes, non-200 answers and bodies longer than the expected size.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.IntConsumer;

final class PackDownload {
    private PackDownload() {
    }

    /**
     * Returns the written file. size must be above zero because it divides the percentage, and a
     * body that ends short of size still returns normally.
     */
    static Path fetch(String url, Path directory, String title, long size, IntConsumer percent)
            throws IOException, InterruptedException {
        URI source;
        try {
            source = URI.create(url);
        } catch (IllegalArgumentException exception) {
            throw new IOException("Invalid pack URL", exception);
        }
        // Only https with a host and no user-info part passes, so an ftp address fails before any
        // connection is made.
        if (!"https".equals(source.getScheme()) || source.getHost() == null || source.getUserInfo() != null) {
            throw new IOException("Packs are downloaded over https only");
        }
        HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(15))
                .followRedirects(HttpClient.Redirect.NORMAL).build();
        HttpResponse<InputStream> response = client.send(HttpRequest.newBuilder(source).GET().build(),
                HttpResponse.BodyHandlers.ofInputStream());
        // The file is opened only after the status check, so a non-200 answer creates nothing; an
        // existing file of this name is truncated.
        Path file = directory.resolve(title + ".zip");
        try (InputStream body = response.body()) {
            if (response.statusCode() != 200) {
                throw new IOException("Pack server answered " + response.statusCode());
            }
            try (OutputStream output = Files.newOutputStream(file)) {
                byte[] buffer = new byte[1 << 16];
                long total = 0;
                for (int read = body.read(buffer); read >= 0; read = body.read(buffer)) {
                    total += read;
                    // Checked before the write, so the file never holds more than size bytes.
                    if (total > size) {
                        throw new IOException("Pack is larger than its expected size");
                    }
                    output.write(buffer, 0, read);
                    // Percent of the expected size after each chunk: 659 of 1318 bytes gives 50,
                    // and the full size gives 100.
                    percent.accept((int) (total * 100 / size));
                }
            }
        }
        return file;
    }
}
