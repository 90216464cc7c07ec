package stub;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the comic sources and the update host, which can't be had here (README). It serves
 * both names over HTTPS on 127.0.0.1:443 with the key store that javax.net.ssl.trustStore names.
 * Comic replies are computed from stubs/server/comics.txt; app.json is stubs/app.json (or the
 * file that the property stub.appjson names), read on each request; every image is one PNG.
 */
public class comicserver {
    static final int PAGE = 2;   // comics per page of getCategoryComics
    static final String HOST = "https://api.comicsource.example";
    static HttpsServer server;

    /**
     * Starts the server in this JVM; does nothing when the port is taken, as by an earlier start.
     */
    public static void start() throws Exception {
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException e) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));

        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/server/comics.txt"))) {
            if (!line.startsWith("#")) rows.add(line.split("\t"));
        }
        BufferedImage image = new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0x008cfd));
        graphics.fillRect(0, 0, 30, 40);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);

        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            // Every path under /img/ gets the same single-colour 30 by 40 PNG in this stub,
            // whatever comic, chapter or page it names, unlike a real comic source, which serves
            // each page's own picture.
            if (path.startsWith("/img/")) {
                body = png.toByteArray();
            } else if (path.equals("/xmw/app.json")) {
                body = Files.readAllBytes(Paths.get(System.getProperty("stub.appjson", "stubs/app.json")));
            } else if (path.equals("/xmw/qd.php")) {
                body = "ok".getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/wmcomic/")) {
                Map<String, String> query = new HashMap<>();
                String raw = exchange.getRequestURI().getRawQuery();
                for (String pair : raw == null ? new String[0] : raw.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
                body = ("{\"data\":" + reply(rows, path.split("/")[2], query) + "}").getBytes(StandardCharsets.UTF_8);
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public static void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    // The "data" of one action on one source file; rows are: source, kind, id, name or title,
    // and for a comic its category, tag and the page count of each chapter.
    static String reply(List<String[]> rows, String source, Map<String, String> query) {
        List<String[]> comics = new ArrayList<>();
        StringJoiner categories = new StringJoiner(",", "[", "]"), tags = new StringJoiner(",", "[", "]");
        for (String[] row : rows) {
            if (!row[0].equals(source)) continue;
            if (row[1].equals("comic")) comics.add(row);
            else (row[1].equals("tag") ? tags : categories).add("{\"id\":" + quote(row[2]) + ",\"name\":" + quote(row[3]) + "}");
        }
        String id = query.getOrDefault("id", "");
        String[] comic = where(comics, c -> c[2].equals(id)).stream().findFirst().orElse(null);
        StringJoiner list = new StringJoiner(",", "[", "]");
        switch (query.getOrDefault("action", "")) {
            case "getHomeData":
                List<String[]> monthly = new ArrayList<>(comics);
                Collections.reverse(monthly);
                return "{\"new\":" + comics(comics.subList(0, Math.min(3, comics.size())))
                        + ",\"weekly\":" + comics(comics) + ",\"monthly\":" + comics(monthly) + "}";
            case "getCategoriesTags":
                return "{\"categories\":" + categories + ",\"tags\":" + tags + "}";
            case "getCategoryComics":
                List<String[]> found = where(comics, c -> c[4].equals(query.get("category")) && c[5].equals(query.get("tag")));
                int from = Math.max(0, (Integer.parseInt(query.getOrDefault("page", "1")) - 1) * PAGE);
                return comics(found.subList(Math.min(from, found.size()), Math.min(from + PAGE, found.size())));
            case "getSearchComics":
                return comics(where(comics, c -> c[3].contains(query.getOrDefault("query", ""))));
            case "getComicChapters":
                for (int n = 1; comic != null && n <= comic[6].split(",").length; n++) {
                    list.add("{\"id\":\"" + n + "\",\"name\":\"第" + n + "话\"}");
                }
                return list.toString();
            case "getChapterImages":
                String chapter = query.getOrDefault("chapter", "");
                String[] pages = comic == null ? new String[0] : comic[6].split(",");
                int index = chapter.matches("[0-9]+") ? Integer.parseInt(chapter) - 1 : -1;
                for (int n = 1; index >= 0 && index < pages.length && n <= Integer.parseInt(pages[index]); n++) {
                    list.add(quote(HOST + "/img/" + id + "/" + chapter + "/" + n + ".png"));
                }
                return list.toString();
            default:
                return "[]";
        }
    }

    static List<String[]> where(List<String[]> comics, Predicate<String[]> keep) {
        return comics.stream().filter(keep).collect(Collectors.toList());
    }

    static String comics(List<String[]> comics) {
        StringJoiner list = new StringJoiner(",", "[", "]");
        for (String[] c : comics) {
            list.add("{\"id\":" + quote(c[2]) + ",\"title\":" + quote(c[3]) + ",\"cover\":" + quote(HOST + "/img/" + c[2] + ".png") + "}");
        }
        return list.toString();
    }

    static String quote(String text) {
        return "\"" + text + "\"";
    }
}
