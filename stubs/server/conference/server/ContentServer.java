/*
 * Stand-in for the conference's content server, which cannot be had here. It serves the
 * conference data that the app downloads from a data folder, issues mobile tokens and records the
 * ratings, favourites and push tokens sent with them. The JDK alone; run it with
 *   java stubs/server/conference/server/ContentServer.java stubs/data [port]
 * and map conference.example to 127.0.0.1 (stubs/hosts) for the app.
 */
package conference.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentServer {

    private static final String CACHE = "/content/cache/";
    private static final String[] CONFERENCE_LISTS = {"days", "rooms", "expert_types", "locations", "conferences"};
    private static final String[] SPEAKER_LISTS = {"experts"};
    private static final String[] PROGRAM_LISTS = {"programslive", "programs_getexperts"};
    private static final String[] SPONSOR_LISTS = {"sponsors"};
    private static final String[] FULL_LISTS = {"rooms", "expert_types", "experts", "days", "programslive",
            "programs_getexperts", "locations", "sponsors", "conferences"};
    private static final Map<String, String[]> CACHE_FILES = new LinkedHashMap<>();
    private static final Pattern LOCALE = Pattern.compile("locale-([a-z]+)\\.json");
    /** BaseImageData.getImageUrl: url/(album/1000)/album/id/size/convert.extension */
    private static final Pattern IMAGE = Pattern.compile("/images/\\d+/(\\d+)/(\\d+)/[^/]+/convert\\.(\\w+)");

    static {
        CACHE_FILES.put("FULL-9.json", FULL_LISTS);
        CACHE_FILES.put("conference-9.json", CONFERENCE_LISTS);
        CACHE_FILES.put("speakers-9.json", SPEAKER_LISTS);
        CACHE_FILES.put("program-9.json", PROGRAM_LISTS);
        CACHE_FILES.put("sponsors-9.json", SPONSOR_LISTS);
    }

    private final File dataFolder;
    private final HttpServer server;
    private final Set<String> issuedHashes = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final List<String> recorded = Collections.synchronizedList(new ArrayList<String>());

    public ContentServer(File dataFolder, int port) throws IOException {
        this.dataFolder = dataFolder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: ContentServer DATA_FOLDER [PORT]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        new ContentServer(new File(args[0]), port).start();
        System.out.println("content server on 127.0.0.1:" + port + " serving " + args[0]);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The recorded calls, each as "ratings.json program_id=5 rating=4" and the like. */
    public List<String> recorded() {
        synchronized (recorded) {
            return new ArrayList<>(recorded);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            Matcher image = IMAGE.matcher(path);
            if (path.startsWith(CACHE)) {
                serveCache(exchange, path.substring(CACHE.length()));
            } else if (path.equals("/resources/V2/mobile/generate.json")) {
                String hash = UUID.randomUUID().toString();
                issuedHashes.add(hash);
                send(exchange, 200, "{\"data\":{\"hash\":\"" + hash + "\"}}", null, "application/json");
            } else if (path.equals("/resources/V2/programs/ratings.json")) {
                record(exchange, query, "ratings.json", "program_id", "rating");
            } else if (path.equals("/resources/V2/programs/favourites.json")) {
                record(exchange, query, "favourites.json", "program_id", "favourite");
            } else if (path.equals("/resources/V2/mobile/generatePushToken.json")) {
                record(exchange, query, "generatePushToken.json", "token");
            } else if (image.matches()) {
                File file = new File(dataFolder, "images/" + image.group(1) + "/" + image.group(2) + "." + image.group(3));
                if (file.isFile()) {
                    send(exchange, 200, Files.readAllBytes(file.toPath()), file.lastModified(), "image/" + image.group(3));
                } else {
                    send(exchange, 404, "", null, "text/plain");
                }
            } else {
                send(exchange, 404, "", null, "text/plain");
            }
        } finally {
            exchange.close();
        }
    }

    /** A call is answered with success only when it carries a hash that this server issued. */
    private void record(HttpExchange exchange, Map<String, String> query, String name, String... keys)
            throws IOException {
        boolean success = query.containsKey("hash") && issuedHashes.contains(query.get("hash"));
        StringBuilder line = new StringBuilder(name);
        for (String key : keys) {
            line.append(' ').append(key).append('=').append(query.get(key));
        }
        line.append(success ? " recorded" : " refused: unknown hash");
        recorded.add(line.toString());
        System.out.println(line);
        send(exchange, 200, "{\"data\":{\"success\":" + success + "}}", null, "application/json");
    }

    private void serveCache(HttpExchange exchange, String name) throws IOException {
        List<File> files = new ArrayList<>();
        StringBuilder body = new StringBuilder("{");
        Matcher locale = LOCALE.matcher(name);
        if (CACHE_FILES.containsKey(name)) {
            for (String list : CACHE_FILES.get(name)) {
                File file = new File(dataFolder, "lists/" + list + ".json");
                files.add(file);
                body.append(body.length() > 1 ? "," : "").append("\"list_").append(list).append("\":{\"data\":")
                        .append(read(file)).append('}');
            }
        } else if (locale.matches() && new File(dataFolder, "locale-" + locale.group(1)).isDirectory()) {
            for (String list : new String[]{"countries", "expert_types"}) {
                File file = new File(dataFolder, "locale-" + locale.group(1) + "/" + list + ".json");
                files.add(file);
                body.append(body.length() > 1 ? "," : "").append("\"list_").append(list).append("\":")
                        .append(read(file));
            }
        } else {
            send(exchange, 404, "", null, "text/plain");
            return;
        }
        body.append('}');

        long lastModified = 0;
        for (File file : files) {
            lastModified = Math.max(lastModified, file.lastModified());
        }
        lastModified -= lastModified % 1000;
        String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
        if (since != null && lastModified <= parseDate(since)) {
            send(exchange, 304, (byte[]) null, lastModified, "application/json");
        } else {
            send(exchange, 200, body.toString(), lastModified, "application/json");
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
    }

    private static void send(HttpExchange exchange, int code, String body, Long lastModified, String type)
            throws IOException {
        send(exchange, code, body == null ? null : body.getBytes(StandardCharsets.UTF_8), lastModified, type);
    }

    private static void send(HttpExchange exchange, int code, byte[] body, Long lastModified, String type)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (lastModified != null) {
            exchange.getResponseHeaders().set("Last-Modified", httpDate().format(new Date(lastModified)));
        }
        boolean noBody = body == null || exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(code, noBody ? -1 : body.length);
        if (!noBody) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static SimpleDateFormat httpDate() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    private static long parseDate(String date) {
        try {
            return httpDate().parse(date).getTime();
        } catch (java.text.ParseException e) {
            return Long.MIN_VALUE;
        }
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
                query.put(key, equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return query;
    }
}
