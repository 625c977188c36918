// Stand-in for the app's back end on this machine: the stream, download, watch-tracking and web-app
// services, the web app's portal pages, the player's side panels, the static server's cover images, a licence server for protected content and the media of the titles (a small DASH manifest per
// title with placeholder media files), all computed from the request and from catalog.json beside
// this file. The carrier-billing service is a plain HTTPS stand-in that answers that carrier billing
// is not available. Start it with `start()` or with this class's main (see the README).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class BackEnd {
    public static final int PORT = 18480;
    public static final int BILLING_PORT = 18443;
    private static final int ANDROID_DEVICE_ID = 37;

    private final JsonObject customer;
    private final Map<String, JsonObject> titlesByToken = new HashMap<>();
    private final Map<String, JsonObject> titlesByChannel = new HashMap<>();
    private final Map<String, JsonObject> titlesById = new HashMap<>();
    /** Watch-tracking sessions by device key and content, and the last position per customer and content. */
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Long> positions = new HashMap<>();
    private final Map<String, String[]> subtitlePreferences = new HashMap<>();
    /** The audio and subtitle languages that watch tracking last sent, per customer. */
    private final Map<String, String[]> languagePreferences = new HashMap<>();
    private final String base;
    /** The billing stand-in's access log: status and path of each answered request. */
    public final List<String> billingLog = Collections.synchronizedList(new ArrayList<>());
    private static SSLContext billingTls;
    private HttpServer server;
    private HttpsServer billing;

    private static class Session {
        String cstId;
        boolean active;
        boolean killed;
        String killReason = "";
        long position;
    }

    public BackEnd(int port) {
        base = "http://localhost:" + port + "/";
        JsonObject catalog;
        try (InputStream in = BackEnd.class.getResourceAsStream("catalog.json")) {
            catalog = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        customer = catalog.getAsJsonObject("customer");
        for (JsonElement element : catalog.getAsJsonArray("titles")) {
            JsonObject title = element.getAsJsonObject();
            titlesByToken.put(title.get("token").getAsString(), title);
            titlesById.put(title.get("id").getAsString(), title);
            if (title.has("channel")) {
                titlesByChannel.put(title.get("channel").getAsString(), title);
            }
        }
    }

    /** Starts the HTTP server on PORT and the billing stand-in on BILLING_PORT. */
    public static BackEnd start() throws IOException {
        BackEnd backEnd = new BackEnd(PORT);
        backEnd.server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        backEnd.server.createContext("/", backEnd::handle);
        backEnd.server.start();
        if (billingTls == null) {
            billingTls = selfSignedTls();
        }
        backEnd.billing = HttpsServer.create(new InetSocketAddress("localhost", BILLING_PORT), 0);
        backEnd.billing.setHttpsConfigurator(new HttpsConfigurator(billingTls));
        backEnd.billing.createContext("/", backEnd::handleBilling);
        backEnd.billing.start();
        return backEnd;
    }

    public void stop() {
        server.stop(0);
        billing.stop(0);
    }

    /** A socket factory that trusts the billing stand-in's certificate, for clients on this machine. */
    public SSLSocketFactory billingClientSocketFactory() {
        return billingTls.getSocketFactory();
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Back-end stand-in on http://localhost:" + PORT + "/ and https://localhost:" + BILLING_PORT + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        try {
            if (path.endsWith("/Stream/GetInAppStreamUrl")) {
                json(exchange, streamAnswer(titlesByToken.get(query.get("token")), "TOKEN_NOT_FOUND"));
            } else if (path.endsWith("/Stream/GetDirectInAppStreamUrl")) {
                json(exchange, streamAnswer(titlesByChannel.get(query.get("channelId")), "CHANNEL_NOT_FOUND"));
            } else if (path.endsWith("/Stream/GetD2GoUrlByToken")) {
                json(exchange, downloadAnswer(titlesByToken.get(query.get("token"))));
            } else if (path.matches(".*/Player/(Init|Start|Update|Stop)WatchTracking1")) {
                String action = path.substring(path.lastIndexOf('/') + 1).replace("WatchTracking1", "");
                json(exchange, watchTracking(action, new Gson().fromJson(query.get("watchTracking"), JsonObject.class),
                        exchange.getRemoteAddress().getAddress().getHostAddress()));
            } else if (path.endsWith("/SkyModulesAjax/SaveUserSubsPreferences")) {
                subtitlePreferences.put(query.get("cstId"), new String[]{query.get("color"), query.get("size")});
                JsonObject answer = new JsonObject();
                answer.addProperty("Success", true);
                json(exchange, answer);
            } else if (path.endsWith("/SkyModulesAjax/UpdateLive")) {
                JsonObject answer = new JsonObject();
                answer.addProperty("NbLive", titlesByToken.values().stream()
                        .filter(t -> t.has("live") && t.get("environment").getAsInt() == 2).count());
                json(exchange, answer);
            } else if (path.matches(".*/(App/GetStreamUrlByToken|App/GetHighlightsUrlByToken|Movie/GetUrlByEventToken|Movie/GetUrlByToken)")) {
                json(exchange, olderStreamAnswer(titlesByToken.get(query.get("token")), query.get("streamType")));
            } else if (path.endsWith("/Movie/GetChannel")) {
                json(exchange, olderStreamAnswer(titlesByChannel.get(query.get("channelId")), query.get("streamType")));
            } else if (path.endsWith("/Movie/GetMovie")) {
                JsonObject title = titlesById.get(query.get("movieId"));
                json(exchange, title == null ? returnCode("MOVIE_NOT_FOUND") : movieMetadata(title));
            } else if (path.endsWith("/Movie/IsDownloadableOnMobile")) {
                JsonObject title = titlesById.get(query.get("movieId"));
                JsonObject answer = returnCode(title == null ? "MOVIE_NOT_FOUND" : "SUCCESS");
                answer.addProperty("IsDownloadable", title != null && title.get("download").getAsBoolean());
                json(exchange, answer);
            } else if (path.endsWith("/Movie/GetDownloadableUrl")) {
                json(exchange, downloadAnswer(titlesById.get(query.get("movieId"))));
            } else if (path.contains("/static/moviecover/")) {
                cover(exchange, path);
            } else if (path.startsWith("/media/")) {
                media(exchange, path.substring("/media/".length()));
            } else if (path.startsWith("/license/widevine/") && exchange.getRequestMethod().equals("POST")) {
                license(exchange);
            } else if (path.startsWith("/panel/")) {
                panel(exchange, path.substring("/panel/".length()).split("/"));
            } else if (path.matches("(/(dev|staging))?(/phoenix)?/(web|tv)/.*")) {
                portal(exchange, path);
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The web app's page at the path (brand and language from it): a player deep link per catalogue title. */
    private void portal(HttpExchange exchange, String path) throws IOException {
        StringBuilder page = new StringBuilder("<html><head><title>Sky " + path + "</title></head><body>");
        for (JsonObject title : titlesByToken.values()) {
            page.append("<a href=\"quanora-sky://player/").append(title.get("token").getAsString()).append("\">")
                    .append(title.get("title").getAsString()).append("</a>\n");
        }
        send(exchange, 200, "text/html; charset=utf-8", page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The player's side panels: a series' episodes (panel/episodes/<serie>), the live sport titles
     * (panel/sport), each a link that the panel launches (launchstream/<token>), and a live sport
     * title's stats (panel/stats/<token>).
     */
    private void panel(HttpExchange exchange, String[] path) throws IOException {
        List<JsonObject> titles = new ArrayList<>();
        for (JsonObject title : titlesByToken.values()) {
            if (path[0].equals("episodes") && path.length > 1 && title.has("serie") && title.get("serie").getAsString().equals(path[1])
                    || path[0].equals("sport") && liveSport(title)
                    || path[0].equals("stats") && path.length > 1 && liveSport(title) && title.get("token").getAsString().equals(path[1])) {
                titles.add(title);
            }
        }
        if (titles.isEmpty()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        titles.sort(Comparator.comparingInt(t -> t.has("episodeNumber") ? t.get("seasonNumber").getAsInt() * 1000 + t.get("episodeNumber").getAsInt() : 0));
        StringBuilder page = new StringBuilder("<html><head><title>" + titles.get(0).get("title").getAsString() + "</title></head><body>\n");
        for (JsonObject title : titles) {
            String name = title.get("title").getAsString() + (title.has("subtitle") ? " - " + title.get("subtitle").getAsString() : "");
            if (path[0].equals("stats")) {
                page.append("<h1>").append(name).append("</h1><p>Channel ").append(title.get("channel").getAsString())
                        .append(", ").append(title.get("duration").getAsInt() / 60).append(" min</p>\n");
            } else {
                page.append("<a href=\"quanora-sky://launchstream/").append(title.get("token").getAsString()).append("\">")
                        .append(name).append("</a>\n");
            }
        }
        send(exchange, 200, "text/html; charset=utf-8", page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A live title of the sport content type (1). */
    private static boolean liveSport(JsonObject title) {
        return title.has("live") && title.get("contentType").getAsInt() == 1;
    }

    private JsonObject sidePanUrl(String type, String path) {
        JsonObject url = new JsonObject();
        url.addProperty("Type", type);
        url.addProperty("Url", base + "panel/" + path);
        return url;
    }

    private JsonObject returnCode(String code) {
        JsonObject answer = new JsonObject();
        JsonObject returnCode = new JsonObject();
        returnCode.addProperty("Code", code);
        answer.add("ReturnCode", returnCode);
        return answer;
    }

    private String manifestUrl(JsonObject title) {
        return base + "media/" + title.get("media").getAsString() + "/manifest.mpd";
    }

    private JsonObject stream(int type, JsonObject title, String dateFormat) {
        JsonObject stream = new JsonObject();
        stream.addProperty("streamUrlType", type);
        stream.addProperty("url", manifestUrl(title));
        if (title.get("drm").getAsBoolean()) {
            stream.addProperty("license_url", base + "license/widevine/" + title.get("media").getAsString());
            SimpleDateFormat format = new SimpleDateFormat(dateFormat, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("Europe/Zurich"));
            stream.addProperty("licenseExpirationDate", format.format(Date.from(Instant.now().plusSeconds(48 * 3600))));
        }
        return stream;
    }

    private JsonObject metadata(String type, Object value) {
        JsonObject metadata = new JsonObject();
        metadata.addProperty("Type", type);
        metadata.addProperty("Value", String.valueOf(value));
        return metadata;
    }

    private String cstId() {
        return customer.get("CstId").getAsString();
    }

    /** Adds the customer's audio and subtitle languages: the last that watch tracking sent, else the catalogue's. */
    private void addLanguages(JsonObject answer, String cstId) {
        String[] languages = languagePreferences.getOrDefault(cstId, new String[]{customer.get("PreferredLng").getAsString(),
                customer.get("PreferredSubsLng").getAsString()});
        answer.addProperty("PreferredLng", languages[0]);
        answer.addProperty("PreferredSubsLng", languages[1]);
    }

    private JsonObject streamAnswer(JsonObject title, String unknownCode) {
        if (title == null) {
            return returnCode(unknownCode);
        }
        JsonObject answer = returnCode("SUCCESS");
        answer.addProperty("ContentType", title.get("contentType").getAsInt());
        answer.addProperty("PlayerTemplate", title.get("playerTemplate").getAsInt());
        answer.addProperty("Environment", title.get("environment").getAsInt());
        answer.addProperty("Cdn", title.get("cdn").getAsString());
        JsonArray streams = new JsonArray();
        streams.add(stream(0, title, "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
        streams.add(stream(1, title, "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
        answer.add("Streams", streams);

        boolean live = title.has("live");
        String contentKey = live ? "ChannelId" : "MovId";
        JsonObject tracking = new JsonObject();
        tracking.addProperty("CstId", customer.get("CstId").getAsInt());
        tracking.addProperty(contentKey, title.get("id").getAsInt());
        tracking.addProperty("DeviceId", ANDROID_DEVICE_ID);
        tracking.addProperty("EnvironmentId", title.get("environment").getAsInt());
        addLanguages(tracking, cstId());
        tracking.addProperty("CurrentPosition", positions.getOrDefault(cstId() + "/" + contentKey + title.get("id"), 0L));
        tracking.addProperty("DoUpdate", true);
        answer.add("WatchTracking", tracking);

        JsonObject youbora = new JsonObject();
        youbora.addProperty("Title", title.get("title").getAsString());
        youbora.addProperty("ContentId", title.get("id").getAsString());
        youbora.addProperty("Cdn", title.get("cdn").getAsString());
        youbora.addProperty("Drm", title.get("drm").getAsBoolean() ? "Widevine" : "");
        youbora.addProperty("IsLive", live);
        youbora.addProperty("IsLiveNoSeek", false);
        answer.add("YouboraParams", youbora);

        JsonArray sidePanUrls = new JsonArray();
        if (title.has("serie")) {
            sidePanUrls.add(sidePanUrl("EPISODES", "episodes/" + title.get("serie").getAsString()));
        }
        if (liveSport(title)) {
            sidePanUrls.add(sidePanUrl("LIVE_STATS", "stats/" + title.get("token").getAsString()));
            sidePanUrls.add(sidePanUrl("LIVE_SPORT", "sport"));
        }
        answer.add("SidePanUrls", sidePanUrls);

        if (title.has("tags")) {
            answer.add("StreamTags", title.get("tags"));
        }
        JsonArray metadatas = new JsonArray();
        metadatas.add(metadata("TITLE", title.get("title").getAsString()));
        if (title.has("subtitle")) {
            metadatas.add(metadata("SUBTITLE", title.get("subtitle").getAsString()));
        }
        metadatas.add(metadata("IMAGE", base + "static/moviecover/ch/images/scenes/" + title.get("id") + "/1_236x133.jpg"));
        answer.add("PlayerMetadatas", metadatas);

        if (title.has("next")) {
            JsonObject nextTitle = titlesByToken.get(title.get("next").getAsString());
            JsonObject next = new JsonObject();
            next.addProperty("Id", nextTitle.get("id").getAsInt());
            next.addProperty("Url", nextTitle.get("token").getAsString());
            next.addProperty("ContentType", nextTitle.get("contentType").getAsInt());
            next.addProperty("WithCreateCommand", true);
            answer.add("NextStream", next);
        }
        String[] preferences = subtitlePreferences.get(cstId());
        if (preferences != null) {
            JsonObject userPreferences = new JsonObject();
            userPreferences.addProperty("SubtitlesColor", preferences[0]);
            userPreferences.addProperty("SubtitlesSize", preferences[1]);
            answer.add("UserPreferences", userPreferences);
        }
        return answer;
    }

    private JsonObject movieMetadata(JsonObject title) {
        JsonObject movie = new JsonObject();
        movie.addProperty("Id", title.get("id").getAsInt());
        movie.addProperty("Title", title.get("title").getAsString());
        movie.addProperty("Year", title.has("year") ? title.get("year").getAsInt() : 0);
        movie.addProperty("Duration", (title.get("duration").getAsInt() + 59) / 60);
        return movie;
    }

    private JsonObject downloadAnswer(JsonObject title) {
        JsonObject answer = returnCode(title == null ? "TOKEN_NOT_FOUND" : "SUCCESS");
        JsonArray streams = new JsonArray();
        answer.add("Streams", streams);
        if (title == null || !title.get("download").getAsBoolean()) {
            return answer;
        }
        streams.add(stream(2, title, "yyyy-MM-dd'T'HH:mm:ssZ"));
        JsonArray metadatas = new JsonArray();
        metadatas.add(metadata("ID", title.get("id")));
        metadatas.add(metadata("TITLE", title.get("title").getAsString()));
        metadatas.add(metadata("DURATION", (title.get("duration").getAsInt() + 59) / 60));
        String[][] optional = {{"subtitle", "SUBTITLE"}, {"summary", "SUMMARY"}, {"year", "YEAR"}, {"age", "AGE"},
                {"stars", "STARS"}, {"actors", "ACTORS"}, {"directors", "DIRECTORS"}, {"serie", "IDSERIE"},
                {"season", "IDSEASON"}, {"seasonNumber", "SEASONNUMBER"}, {"episodeNumber", "EPISODENUMBER"}};
        for (String[] field : optional) {
            if (title.has(field[0])) {
                metadatas.add(metadata(field[1], title.get(field[0]).getAsString()));
            }
        }
        if (title.has("next")) {
            metadatas.add(metadata("IDNEXTEPISODE", titlesByToken.get(title.get("next").getAsString()).get("id")));
        }
        answer.add("PlayerMetadatas", metadatas);
        if (title.has("tags")) {
            answer.add("StreamTags", title.get("tags"));
        }
        answer.addProperty("Environment", title.get("environment").getAsInt());
        addLanguages(answer, cstId());
        return answer;
    }

    private JsonObject olderStreamAnswer(JsonObject title, String streamType) {
        JsonObject answer = returnCode(title == null ? "TOKEN_NOT_FOUND" : "SUCCESS");
        answer.addProperty("Url", title == null ? "" : manifestUrl(title));
        answer.addProperty("CoverUrl", title == null ? "" : base + "static/moviecover/ch/images/scenes/" + title.get("id") + "/1_236x133.jpg");
        answer.addProperty("CstId", title == null ? 0 : customer.get("CstId").getAsInt());
        answer.addProperty("Title", title == null ? "" : title.get("title").getAsString());
        answer.addProperty("IsReplay", title != null && title.get("playerTemplate").getAsInt() == 4);
        answer.addProperty("MonitoringInfo", "");
        answer.addProperty("PlayerTemplate", title == null ? 0 : title.get("playerTemplate").getAsInt());
        if (title == null) {
            return answer;
        }
        if (title.get("drm").getAsBoolean() && "dash_widevine".equals(streamType)) {
            answer.addProperty("LicenseUrl", base + "license/widevine/" + title.get("media").getAsString());
        }
        JsonObject metadatas = new JsonObject();
        metadatas.add("Movie", movieMetadata(title));
        answer.add("Metadatas", metadatas);
        answer.addProperty("NextUrlToken", title.has("next") ? title.get("next").getAsString() : "");
        if (title.has("tags")) {
            answer.add("StreamTags", title.get("tags"));
        }
        answer.addProperty("Cdn", title.get("cdn").getAsString());
        if (title.has("next")) {
            answer.addProperty("NextEpisodeId", titlesByToken.get(title.get("next").getAsString()).get("id").getAsInt());
        }
        addLanguages(answer, cstId());
        return answer;
    }

    /**
     * One stream at a time per customer: a session that starts on one device kills the customer's
     * other active sessions, which learn it at their next call. Stop keeps the position for a later
     * stream answer; each call of a started session keeps the languages it sends for the customer's
     * later answers.
     */
    private synchronized JsonObject watchTracking(String action, JsonObject request, String ip) {
        String cstId = request.get("CstId").getAsString();
        String content = "";
        for (String key : new String[]{"MovId", "VodId", "ChannelId", "EventId", "HighlightId", "VideoId"}) {
            if (request.has(key) && request.get(key).getAsInt() > 0) {
                content = key + request.get(key).getAsInt();
                break;
            }
        }
        String sessionKey = request.get("DeviceKey").getAsString() + "/" + content;
        Session session = sessions.computeIfAbsent(sessionKey, key -> new Session());
        session.cstId = cstId;
        if (action.equals("Init")) {
            session.position = positions.getOrDefault(cstId + "/" + content, 0L);
        } else if (!session.killed) {
            session.position = request.get("CurrentPosition").getAsLong();
            positions.put(cstId + "/" + content, session.position);
            if (session.active && request.has("PreferredLng") && request.has("PreferredSubsLng")) {
                languagePreferences.put(cstId, new String[]{request.get("PreferredLng").getAsString(), request.get("PreferredSubsLng").getAsString()});
            }
        }
        if (action.equals("Start")) {
            session.active = true;
            for (Session other : sessions.values()) {
                if (other != session && other.active && other.cstId.equals(cstId)) {
                    other.active = false;
                    other.killed = true;
                    other.killReason = "This account is now watching on another device.";
                }
            }
        } else if (action.equals("Stop")) {
            session.active = false;
        }
        JsonObject tracking = new JsonObject();
        tracking.addProperty("Ip", ip);
        tracking.addProperty("CurrentPosition", session.position);
        tracking.addProperty("DoUpdate", session.active);
        JsonObject kill = new JsonObject();
        kill.addProperty("Kill", session.killed);
        kill.addProperty("ReasonString", session.killReason);
        tracking.add("KillPlayer", kill);
        addLanguages(tracking, cstId);
        JsonObject answer = new JsonObject();
        answer.add("WatchTracking", tracking);
        return answer;
    }

    /** A plain cover of the size that the file name asks for (e.g. 236x133), in its format. */
    private void cover(HttpExchange exchange, String path) throws IOException {
        Matcher size = Pattern.compile("(\\d+)x(\\d+)\\.(png|jpg)$").matcher(path);
        if (!size.find()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage image = new BufferedImage(Integer.parseInt(size.group(1)), Integer.parseInt(size.group(2)), BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0x0072C9));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, size.group(3).equals("png") ? "png" : "jpeg", out);
        send(exchange, 200, size.group(3).equals("png") ? "image/png" : "image/jpeg", out.toByteArray());
    }

    private static int bandwidth(int height) {
        return height * 2800;
    }

    /**
     * A title's manifest lists one video representation per quality, one audio set per language and
     * one text set per subtitle language, each in one file; the media files are placeholders whose
     * size follows their bandwidth.
     */
    private void media(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.split("/", 2);
        JsonObject title = null;
        for (JsonObject candidate : titlesByToken.values()) {
            if (candidate.get("media").getAsString().equals(parts[0])) {
                title = candidate;
            }
        }
        if (title == null || parts.length < 2) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int duration = title.get("duration").getAsInt();
        String file = parts[1];
        if (file.equals("manifest.mpd")) {
            StringBuilder mpd = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"")
                    .append(title.has("live") ? "dynamic\" timeShiftBufferDepth=\"PT1800S" : "static")
                    .append("\" mediaPresentationDuration=\"PT").append(duration).append("S\" minBufferTime=\"PT2S\">\n<Period id=\"0\">\n")
                    .append("<AdaptationSet mimeType=\"video/mp4\" contentType=\"video\">\n");
            for (JsonElement height : title.getAsJsonArray("video")) {
                int h = height.getAsInt();
                mpd.append("<Representation id=\"video-").append(h).append("\" bandwidth=\"").append(bandwidth(h))
                        .append("\" width=\"").append(h * 16 / 9).append("\" height=\"").append(h)
                        .append("\" codecs=\"avc1.64001f\"><BaseURL>video-").append(h).append(".mp4</BaseURL></Representation>\n");
            }
            mpd.append("</AdaptationSet>\n");
            for (JsonElement language : title.getAsJsonArray("audio")) {
                mpd.append("<AdaptationSet mimeType=\"audio/mp4\" contentType=\"audio\" lang=\"").append(language.getAsString())
                        .append("\"><Representation id=\"audio-").append(language.getAsString())
                        .append("\" bandwidth=\"128000\" codecs=\"mp4a.40.2\"><BaseURL>audio-").append(language.getAsString())
                        .append(".mp4</BaseURL></Representation></AdaptationSet>\n");
            }
            for (JsonElement language : title.getAsJsonArray("subtitles")) {
                mpd.append("<AdaptationSet mimeType=\"text/vtt\" contentType=\"text\" lang=\"").append(language.getAsString())
                        .append("\"><Representation id=\"text-").append(language.getAsString())
                        .append("\" bandwidth=\"256\"><BaseURL>text-").append(language.getAsString())
                        .append(".vtt</BaseURL></Representation></AdaptationSet>\n");
            }
            mpd.append("</Period>\n</MPD>\n");
            send(exchange, 200, "application/dash+xml", mpd.toString().getBytes(StandardCharsets.UTF_8));
        } else if (file.matches("text-[a-z]+\\.vtt")) {
            String vtt = "WEBVTT\n\n00:00:01.000 --> 00:00:04.000\n[" + file.substring(5, file.length() - 4) + "] "
                    + title.get("title").getAsString() + "\n";
            send(exchange, 200, "text/vtt", vtt.getBytes(StandardCharsets.UTF_8));
        } else if (file.matches("(video-\\d+|audio-[a-z]+)\\.mp4")) {
            int rate = file.startsWith("video-") ? bandwidth(Integer.parseInt(file.replaceAll("\\D", ""))) : 128000;
            byte[] placeholder = new byte[rate / 100];
            byte[] name = file.getBytes(StandardCharsets.US_ASCII);
            for (int i = 0; i < placeholder.length; i++) {
                placeholder[i] = name[i % name.length];
            }
            send(exchange, 200, "video/mp4", placeholder);
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The content-protection licence server: a key request (POST, its body the key id) is answered
     * with a licence naming that key id and when it expires, 48 hours on.
     */
    private void license(HttpExchange exchange) throws IOException {
        byte[] keyId = exchange.getRequestBody().readAllBytes();
        if (keyId.length == 0) {
            send(exchange, 400, "text/plain", "no key request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String license = "kid=" + new String(keyId, StandardCharsets.UTF_8) + "\nexpires="
                + Instant.now().plusSeconds(48 * 3600).toEpochMilli() + "\n";
        send(exchange, 200, "application/octet-stream", license.getBytes(StandardCharsets.UTF_8));
    }

    /** Carrier billing: the account knows the billing endpoint, which answers that billing is not available. */
    private void handleBilling(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        int status = 404;
        String answer = "{\"Reason\":\"Not found\"}";
        if (authorization == null || !authorization.startsWith("bearer ")) {
            status = 401;
            answer = "{\"Reason\":\"Missing session\"}";
        } else if (path.equals("/account/bootstrap")) {
            status = 200;
            answer = "{\"Platform\":{\"Services\":{\"Portfolio.CarrierBilling\":{\"Address\":\"https://localhost:"
                    + BILLING_PORT + "/carrierbilling\"}}}}";
        } else if (path.startsWith("/carrierbilling/")) {
            status = 403;
            answer = "{\"Reason\":\"Carrier billing is not available\"}";
        }
        billingLog.add(status + " " + path);
        send(exchange, status, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    /** A key pair made with the JDK's keytool for localhost, used as both key and trust material. */
    private static SSLContext selfSignedTls() throws IOException {
        File store = Files.createTempFile("backend", ".p12").toFile();
        store.delete();
        store.deleteOnExit();
        char[] password = "standin".toCharArray();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        try {
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA",
                    "-keysize", "2048", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "30",
                    "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", new String(password))
                    .redirectErrorStream(true).start();
            process.getInputStream().readAllBytes();
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(keyStore);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void json(HttpExchange exchange, JsonObject answer) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
