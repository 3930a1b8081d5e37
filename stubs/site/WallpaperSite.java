/*
 * Stand-in for the wallpaper site's three hosts: wall.alphacoders.com,
 * art.alphacoders.com and mobile.alphacoders.com. The real site can't be
 * reached from this machine, so this serves pages computed from its own small,
 * deterministic data set (anime from src/main/assets/Anime_List.json, the rest
 * made with a seeded Random).
 *
 * Surefire registers it as a JUnit listener: testRunStarted() starts an HTTPS
 * server on 127.0.0.1:443 in the test JVM; it dies with the JVM. The keystore
 * is the file named by javax.net.ssl.trustStore (password from
 * javax.net.ssl.trustStorePassword); if missing it is made with keytool.
 * main() starts it by hand.
 *
 * Pages (30 items a page, page is 1-based, sort is views|downloads|rating|newest,
 * default views; a page past the end or an unknown id gives no items):
 *   wall   /random.php                           30 random wallpapers
 *   wall   /by_category.php?id=3&sort=S&page=N   all wallpapers (category 3 only)
 *   wall   /by_sub_category.php?id=N&sort=S&page=N  one anime, plus its characters
 *   wall   /tags.php?tid=N&sort=S&page=N         one character
 *   wall   /search.php?search=TEXT&sort=S&page=N title contains TEXT, any case
 *   art    /arts/popular?page=N                  fan arts, most viewed first
 *   mobile /by-resolution/K/WxH-Wallpapers?page=N  one resolution, newest first
 *   any    /thumb/ID.png                         solid-colour 64x40 PNG
 *
 * Markup (text/html; charset=utf-8), nothing between the parts:
 *   <html><body>ITEMS TAGS</body></html>
 * ITEM: <div class="thumb-container" data-id="ID"><img src="https://HOST/thumb/ID.png" alt="TITLE"></div>
 * TAG:  <a class="tag" data-id="TAGID" data-count="COUNT" href="https://wall.alphacoders.com/tags.php?tid=TAGID">NAME</a>
 * HOST is the host serving the page; TITLE and NAME are HTML-escaped (& < > ").
 * Tags appear only on by_sub_category pages.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class WallpaperSite extends RunListener {
    static final String WALL = "wall.alphacoders.com", ART = "art.alphacoders.com",
            MOBILE = "mobile.alphacoders.com";
    static final int PAGE = 30, CATEGORY = 3, FAN_ARTS = 70;

    // Real characters per anime. Trigun is left out on purpose: an anime
    // (count 14) with no characters at all.
    static final String[] CHARACTERS = {
        "Naruto=Naruto Uzumaki,Sasuke Uchiha,Sakura Haruno,Kakashi Hatake,Itachi Uchiha",
        "One Piece=Monkey D. Luffy,Roronoa Zoro,Nami,Sanji",
        "Bleach=Ichigo Kurosaki,Rukia Kuchiki,Byakuya Kuchiki,Orihime Inoue",
        "Attack on Titan=Eren Yeager,Mikasa Ackerman,Levi Ackerman,Armin Arlert",
        "Dragon Ball Z=Goku,Vegeta,Gohan,Piccolo",
        "Fullmetal Alchemist=Edward Elric,Alphonse Elric,Roy Mustang,Winry Rockbell",
        "Death Note=Light Yagami,L Lawliet,Ryuk,Misa Amane",
        "Fairy Tail=Natsu Dragneel,Lucy Heartfilia,Erza Scarlet,Gray Fullbuster",
        "Sword Art Online=Kirito,Asuna,Sinon",
        "Cowboy Bebop=Spike Spiegel,Faye Valentine,Jet Black,Edward Wong",
        "Haibane Renmei=Rakka,Reki",
        "Kino's Journey=Kino,Hermes",
        "Texhnolyze=Ichise,Ran",
    };
    // Skewed odds: the first characters of a big anime get most wallpapers.
    static final int[] CHARACTER_WEIGHTS = {5, 3, 2, 1, 1};
    static final String[] RESOLUTIONS = {"1080x1920", "720x1280", "1440x2560", "750x1334", "480x854"};
    static final int[] RESOLUTION_WEIGHTS = {8, 5, 3, 2, 1};

    record Tag(int id, String name) {}
    record Anime(int id, String name, List<Tag> tags) {}
    // A wallpaper or fan art; tag is 0 without a character, res null if not mobile.
    record Wall(int id, String title, int anime, int tag, int views, int downloads,
            double rating, long date, String res) {}

    static final Map<Integer, Anime> ANIME = new LinkedHashMap<>();
    static final List<Wall> WALLS = new ArrayList<>(), ARTS = new ArrayList<>();
    static final Map<String, Comparator<Wall>> SORTS = Map.of(
            "views", Comparator.comparingInt(Wall::views).reversed(),
            "downloads", Comparator.comparingInt(Wall::downloads).reversed(),
            "rating", Comparator.comparingDouble(Wall::rating).reversed(),
            "newest", Comparator.comparingLong(Wall::date).reversed());
    static final Pattern THUMB = Pattern.compile("/thumb/(\\d{1,9})\\.png");
    static final Pattern BY_RES = Pattern.compile("/by-resolution/\\d+/(\\d+x\\d+)-Wallpapers");
    static boolean started;

    @Override
    public void testRunStarted(Description description) throws Exception {
        start();
    }

    public static void main(String[] args) throws Exception {
        start(); // the server's dispatcher thread keeps the JVM running
    }

    // Builds the data and starts the server, once per JVM.
    static synchronized void start() throws Exception {
        if (started) return;
        started = true;
        build();
        String store = Objects.requireNonNull(System.getProperty("javax.net.ssl.trustStore"),
                "javax.net.ssl.trustStore"), pw = System.getProperty("javax.net.ssl.trustStorePassword", "");
        if (!Files.exists(Path.of(store))) makeKeystore(store, pw);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, pw.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", WallpaperSite::handle);
        server.start();
    }

    // A self-signed certificate for the three host names.
    static void makeKeystore(String store, String pw) throws Exception {
        Path parent = Path.of(store).toAbsolutePath().getParent();
        if (parent != null) Files.createDirectories(parent);
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "site", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=" + WALL,
                "-ext", "SAN=dns:" + WALL + ",dns:" + ART + ",dns:" + MOBILE,
                "-storetype", "PKCS12", "-keystore", store, "-storepass", pw, "-keypass", pw)
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
    }

    // The data set: one seeded Random, so every run makes the same data.
    static void build() throws IOException {
        Map<String, String[]> characters = new HashMap<>();
        for (String line : CHARACTERS) {
            String[] parts = line.split("=", 2);
            characters.put(parts[0], parts[1].split(","));
        }
        Random r = new Random(7);
        int next = 100001;
        List<String> names = new ArrayList<>();
        String json = Files.readString(Path.of("src/main/assets/Anime_List.json"));
        Matcher object = Pattern.compile("\\{([^{}]*)\\}").matcher(json);
        while (object.find()) {
            String body = object.group(1), name = field(body, "name");
            int id = Integer.parseInt(field(body, "id")), count = Integer.parseInt(field(body, "count"));
            String[] chars = characters.getOrDefault(name, new String[0]);
            List<Tag> tags = new ArrayList<>();
            for (int i = 0; i < chars.length; i++) tags.add(new Tag(id * 10 + i + 1, chars[i]));
            tags.forEach(t -> names.add(t.name()));
            ANIME.put(id, new Anime(id, name, tags));
            for (int i = 0; i < count; i++) {
                Tag t = tags.isEmpty() ? null : tags.get(pick(r, CHARACTER_WEIGHTS, tags.size()));
                String res = r.nextInt(3) == 0 ? RESOLUTIONS[pick(r, RESOLUTION_WEIGHTS, 5)] : null;
                double rating = Math.round(10 + r.nextDouble() * 40) / 10.0; // 1.0 to 5.0
                long date = 1325376000000L + (long) (r.nextDouble() * 13 * 365 * 86400000L); // 2012-2024
                WALLS.add(new Wall(next, (t == null ? "" : t.name() + " - ") + name + " #" + next++, id,
                        t == null ? 0 : t.id(), r.nextInt(100000), r.nextInt(20000), rating, date, res));
            }
        }
        for (int i = 0; i < FAN_ARTS; i++) {
            String who = names.isEmpty() ? "Anime" : names.get(r.nextInt(names.size()));
            ARTS.add(new Wall(200001 + i, "Fan art of " + who + " #" + (200001 + i), 0, 0, r.nextInt(50000), 0, 0, 0, null));
        }
    }

    // The value of "key" in a flat JSON object: a string or a number.
    static String field(String body, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(?:\"([^\"]*)\"|(-?\\d+))").matcher(body);
        if (!m.find()) throw new IllegalArgumentException("no " + key + " in " + body);
        return m.group(1) != null ? m.group(1) : m.group(2);
    }

    // An index below n, chosen with the given weights.
    static int pick(Random r, int[] weights, int n) {
        int x = r.nextInt(Arrays.stream(weights, 0, n).sum());
        for (int i = 0; ; i++) if ((x -= weights[i]) < 0) return i;
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "")
                    .toLowerCase(Locale.ROOT);
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String sort = q.getOrDefault("sort", "views");
            int page = Math.max(1, num(q.get("page"), 1));
            boolean wall = host.equals(WALL);
            List<Wall> items = null;
            List<Tag> tags = List.of();
            Matcher m = THUMB.matcher(path);
            if (m.matches()) {
                send(ex, 200, "image/png", thumb(Integer.parseInt(m.group(1))));
                return;
            } else if (wall && path.equals("/random.php")) {
                List<Wall> all = new ArrayList<>(WALLS);
                Collections.shuffle(all, new Random());
                items = all.subList(0, Math.min(PAGE, all.size()));
                page = 1;
            } else if (wall && path.equals("/by_category.php")) {
                int id = num(q.get("id"), 0);
                items = sorted(WALLS, w -> id == CATEGORY, sort);
            } else if (wall && path.equals("/by_sub_category.php")) {
                int id = num(q.get("id"), 0);
                items = sorted(WALLS, w -> w.anime() == id, sort);
                if (ANIME.containsKey(id)) tags = ANIME.get(id).tags();
            } else if (wall && path.equals("/tags.php")) {
                int tid = num(q.get("tid"), 0);
                items = sorted(WALLS, w -> tid != 0 && w.tag() == tid, sort);
            } else if (wall && path.equals("/search.php")) {
                String text = q.getOrDefault("search", "").toLowerCase(Locale.ROOT);
                items = sorted(WALLS, w -> w.title().toLowerCase(Locale.ROOT).contains(text), sort);
            } else if (host.equals(ART) && path.equals("/arts/popular")) {
                items = sorted(ARTS, w -> true, "views");
            } else if (host.equals(MOBILE) && (m = BY_RES.matcher(path)).matches()) {
                String res = m.group(1);
                items = sorted(WALLS, w -> res.equals(w.res()), "newest");
            }
            if (items == null) {
                send(ex, 404, "text/plain; charset=utf-8", "Not found\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            StringBuilder html = new StringBuilder("<html><body>");
            long from = Math.min((page - 1L) * PAGE, items.size());
            for (Wall w : items.subList((int) from, (int) Math.min(from + PAGE, items.size()))) {
                html.append("<div class=\"thumb-container\" data-id=\"").append(w.id())
                        .append("\"><img src=\"https://").append(host).append("/thumb/").append(w.id())
                        .append(".png\" alt=\"").append(escape(w.title())).append("\"></div>");
            }
            for (Tag t : tags) {
                long count = WALLS.stream().filter(w -> w.tag() == t.id()).count();
                html.append("<a class=\"tag\" data-id=\"").append(t.id()).append("\" data-count=\"")
                        .append(count).append("\" href=\"https://").append(WALL).append("/tags.php?tid=")
                        .append(t.id()).append("\">").append(escape(t.name())).append("</a>");
            }
            html.append("</body></html>");
            send(ex, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    // Matching items of a list, sorted (stable, so ties keep id order).
    static List<Wall> sorted(List<Wall> from, Predicate<Wall> keep, String sort) {
        return from.stream().filter(keep).sorted(SORTS.getOrDefault(sort, SORTS.get("views"))).toList();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
        }
        return q;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s; // a bad %-escape: keep it as it came
        }
    }

    static int num(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback; // missing or not a number
        }
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // A 64x40 PNG of one colour derived from the id.
    static byte[] thumb(int id) throws IOException {
        int[] pixels = new int[64 * 40];
        Arrays.fill(pixels, (int) ((id * 2654435761L) >>> 8) & 0xFFFFFF);
        BufferedImage img = new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, 64, 40, pixels, 0, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }
}
