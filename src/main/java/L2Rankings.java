/*
 * Downloads a JSON ranking feed over https and turns it into four immutable lists of name and
 * detail rows, in the order pvp, olympiad, clans, castles. fetch limits the request by size, time
 * and redirects, then hands the body to parse, which validates each row through text and reports
 * every failure as an IOException.
 */
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class L2Rankings {
    private static final int MAX_BYTES = 128 * 1024;
    private static final List<String> KEYS = List.of("pvp", "olympiad", "clans", "castles");

    record Row(String name, String detail) {
    }

    static List<List<Row>> fetch(URI source) throws IOException {
        if (!"https".equals(source.getScheme()) || source.getHost() == null || source.getUserInfo() != null) {
            throw new IOException("Invalid ranking URL");
        }
        HttpURLConnection connection = (HttpURLConnection) source.toURL().openConnection();
        connection.setRequestProperty("Accept", "application/json");
        // Redirects are not followed, so any 3xx reply fails the 200 check below.
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(5_000);
        connection.setReadTimeout(7_000);
        try {
            // A length header over 128 KiB is rejected early; an unknown length of -1 passes here
            // and is caught by the bounded read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK
                    || connection.getContentLengthLong() > MAX_BYTES) {
                throw new IOException("Ranking feed unavailable");
            }
            try (InputStream input = connection.getInputStream()) {
                // Reading one byte past the limit separates a body of exactly 128 KiB, which is
                // allowed, from a longer one.
                byte[] body = input.readNBytes(MAX_BYTES + 1);
                if (body.length > MAX_BYTES) {
                    throw new IOException("Ranking feed too large");
                }
                return parse(new String(body, StandardCharsets.UTF_8));
            }
        } finally {
            connection.disconnect();
        }
    }

    static List<List<Row>> parse(String json) throws IOException {
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            List<List<Row>> result = new ArrayList<>(KEYS.size());
            for (String key : KEYS) {
                List<Row> rows = new ArrayList<>();
                // A missing key yields an empty list in its slot, so the result always has four
                // lists; more than 200 rows in any list rejects the whole feed.
                if (root.has(key)) {
                    JsonArray values = root.getAsJsonArray(key);
                    if (values.size() > 200) {
                        throw new IOException("Too many ranking rows");
                    }
                    for (JsonElement value : values) {
                        JsonObject row = value.getAsJsonObject();
                        rows.add(new Row(text(row, "name", 80, false), text(row, "detail", 140, true)));
                    }
                }
                result.add(List.copyOf(rows));
            }
            return List.copyOf(result);
        } catch (RuntimeException exception) {
            throw new IOException("Invalid ranking feed", exception);
        }
    }

    private static String text(JsonObject row, String key, int limit, boolean optional) throws IOException {
        // Only an absent optional field becomes empty; a present field must be a JSON string, so
        // null or a number fails. Text is stripped first, so "  Clan  " becomes "Clan", then
        // required text must be non-empty, within limit chars and free of control characters.
        if (!row.has(key) && optional) {
            return "";
        }
        JsonElement value = row.get(key);
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()) {
            throw new IOException("Invalid ranking row");
        }
        String text = value.getAsString().strip();
        if ((!optional && text.isEmpty()) || text.length() > limit
                || text.chars().anyMatch(Character::isISOControl)) {
            throw new IOException("Invalid ranking text");
        }
        return text;
    }
}
