/*
 * Stand-in for Google's servers, for running the program and its tests on a machine without the
 * internet. One HTTPS server on 127.0.0.1:443 answers for www.googleapis.com (the YouTube Data API
 * v3, only the calls the panels make), accounts.google.com and oauth2.googleapis.com (a plain
 * sign-in that lets every user in at once), and i.ytimg.com (a blank thumbnail). Its data is held
 * in memory and seeded from stubs/seed.json. The JVM settings -Djdk.net.hosts.file=stubs/hosts and
 * the trust store stubs/truststore.p12 point the program at it; no class of the program names it.
 */
package standin;

import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.Key;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.PlaylistItemSnippet;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.google.api.services.youtube.model.PlaylistStatus;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.SearchResultSnippet;
import com.google.api.services.youtube.model.Subscription;
import com.google.api.services.youtube.model.SubscriptionListResponse;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.ThumbnailDetails;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandIn {

    static final JsonFactory JSON = new JacksonFactory();
    static final char[] PASSWORD = "standin".toCharArray();

    /** The form of stubs/seed.json. */
    public static class Seed extends GenericJson {
        @Key public String mine;
        @Key public List<Channel> channels;
        @Key public List<Video> videos;
        @Key public List<Playlist> playlists;
        @Key public List<PlaylistItem> playlistItems;
        @Key public List<Subscription> subscriptions;
    }

    /** The id of the signed-in user's channel. */
    public static String mine;
    public static final Map<String, Channel> channels = new LinkedHashMap<>();
    public static final Map<String, Video> videos = new LinkedHashMap<>();
    public static final Map<String, Playlist> playlists = new LinkedHashMap<>();
    /** Items of the stored playlists; an uploads playlist is made from its channel's videos. */
    public static final Map<String, PlaylistItem> playlistItems = new LinkedHashMap<>();
    public static final Map<String, Subscription> subscriptions = new LinkedHashMap<>();

    private static final Set<String> codes = new HashSet<>();
    private static final Set<String> accessTokens = new HashSet<>();
    private static final Set<String> refreshTokens = new HashSet<>();
    private static HttpsServer server;

    /** An answer in Google's JSON error form. */
    static class ApiError extends Exception {
        final int code;
        final String reason;

        ApiError(int code, String reason, String message) {
            super(message);
            this.code = code;
            this.reason = reason;
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in for Google's servers listening on https://127.0.0.1:443");
    }

    /** Loads the seed data afresh and starts the server if it is not running yet. */
    public static synchronized void start() throws Exception {
        reset();
        if (server != null) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/standin.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StandIn::handle);
        server.start();
    }

    /** Replaces all data with the seed's; signed-in users stay signed in. */
    public static synchronized void reset() throws IOException {
        Seed seed;
        try (InputStream in = new FileInputStream("stubs/seed.json")) {
            seed = JSON.fromInputStream(in, Seed.class);
        }
        mine = seed.mine;
        channels.clear();
        videos.clear();
        playlists.clear();
        playlistItems.clear();
        subscriptions.clear();
        for (Channel channel : seed.channels) {
            channel.getSnippet().setThumbnails(thumbnails(channel.getId()));
            channels.put(channel.getId(), channel);
        }
        for (Video video : seed.videos) {
            video.getSnippet().setThumbnails(thumbnails(video.getId()));
            videos.put(video.getId(), video);
        }
        for (Playlist playlist : seed.playlists) {
            playlist.getSnippet().setThumbnails(thumbnails(playlist.getId()));
            playlists.put(playlist.getId(), playlist);
        }
        for (PlaylistItem item : seed.playlistItems) {
            playlistItems.put(item.getId(), item);
        }
        for (Subscription subscription : seed.subscriptions) {
            String channelId = subscription.getSnippet().getResourceId().getChannelId();
            subscription.getSnippet().setTitle(channels.get(channelId).getSnippet().getTitle())
                    .setThumbnails(thumbnails(channelId));
            subscriptions.put(subscription.getId(), subscription);
        }
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
            if (path.equals("/o/oauth2/auth")) {
                signIn(exchange, query);
            } else if (path.equals("/token")) {
                token(exchange, params(new String(body(exchange).readAllBytes(), StandardCharsets.UTF_8)));
            } else if (path.startsWith("/vi/")) {
                thumbnail(exchange);
            } else if (path.startsWith("/youtube/v3/")) {
                api(exchange, path.substring("/youtube/v3/".length()), query);
            } else {
                throw new ApiError(404, "notFound", "Not found: " + path);
            }
        } catch (ApiError e) {
            GoogleJsonError.ErrorInfo info = new GoogleJsonError.ErrorInfo();
            info.setDomain("global");
            info.setReason(e.reason);
            info.setMessage(e.getMessage());
            GoogleJsonError error = new GoogleJsonError();
            error.setCode(e.code);
            error.setMessage(e.getMessage());
            error.setErrors(List.of(info));
            send(exchange, e.code, new GenericJson().set("error", error));
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** The sign-in page: every user is let in at once and sent back with a fresh code. */
    private static void signIn(HttpExchange exchange, Map<String, String> query) throws IOException, ApiError {
        String redirect = required(query, "redirect_uri");
        String code = UUID.randomUUID().toString();
        codes.add(code);
        String state = query.get("state");
        // Client id, scopes and the redirect address are not checked in this stub, and no consent
        // page is shown, unlike Google's sign-in, which rejects an unknown client.
        exchange.getResponseHeaders().set("Location", redirect + "?code=" + code
                + (state == null ? "" : "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8)));
        exchange.sendResponseHeaders(302, -1);
    }

    /** Exchanges a code, or a refresh token issued here, for a bearer access token. */
    private static void token(HttpExchange exchange, Map<String, String> form) throws IOException {
        String grant = form.get("grant_type");
        String refresh = form.get("refresh_token");
        // The client id and secret sent with the form are not checked in this stub, unlike
        // Google's token endpoint, which answers invalid_client for a wrong pair.
        if ("authorization_code".equals(grant) && codes.remove(form.get("code"))) {
            refresh = UUID.randomUUID().toString();
            refreshTokens.add(refresh);
        } else if (!"refresh_token".equals(grant) || !refreshTokens.contains(refresh)) {
            send(exchange, 400, new GenericJson().set("error", "invalid_grant"));
            return;
        }
        String access = UUID.randomUUID().toString();
        accessTokens.add(access);
        // Access tokens issued here are never removed, so they work past the 3600 seconds
        // announced, unlike Google's, which stop working when that time runs out.
        send(exchange, 200, new TokenResponse().setAccessToken(access).setTokenType("Bearer")
                .setExpiresInSeconds(3600L).setRefreshToken(refresh));
    }

    private static void thumbnail(HttpExchange exchange) throws IOException {
        // Every path under /vi/ gets the same light grey 120×90 JPEG in this stub, whatever the
        // id, unlike the real image host, which serves each item's own picture.
        BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.LIGHT_GRAY);
        graphics.fillRect(0, 0, 120, 90);
        graphics.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        exchange.sendResponseHeaders(200, jpeg.size());
        exchange.getResponseBody().write(jpeg.toByteArray());
    }

    private static void api(HttpExchange exchange, String resource, Map<String, String> query)
            throws IOException, ApiError {
        String method = exchange.getRequestMethod();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        boolean signedIn = authorization != null
                && accessTokens.contains(authorization.replaceFirst("^Bearer ", ""));
        if (!signedIn && ("true".equals(query.get("mine")) || !method.equals("GET"))) {
            throw new ApiError(401, "authError", "Login Required.");
        }
        if (!signedIn && query.get("key") == null) {
            throw new ApiError(403, "forbidden", "The request is missing a valid API key.");
        }
        // The part parameter is ignored in this stub and every resource comes back whole, unlike
        // the API, which requires part and returns only the parts listed.
        switch (method + " " + resource) {
            case "GET search":
                send(exchange, 200, search(query));
                return;
            case "GET channels":
                // All parameters are ignored in this stub and the signed-in user's channel always
                // comes back, unlike the API, which lists the channels chosen by id, mine or its
                // other filters.
                send(exchange, 200, new ChannelListResponse().setItems(List.of(channels.get(mine))));
                return;
            case "GET subscriptions":
                send(exchange, 200, new SubscriptionListResponse()
                        .setItems(first(new ArrayList<>(subscriptions.values()), query)));
                return;
            case "DELETE subscriptions":
                remove(subscriptions, query);
                break;
            case "GET playlists":
                List<Playlist> own = new ArrayList<>();
                for (Playlist playlist : playlists.values()) {
                    if (playlist.getSnippet().getChannelId().equals(mine)) {
                        own.add(playlist);
                    }
                }
                send(exchange, 200, new PlaylistListResponse().setItems(first(own, query)));
                return;
            case "POST playlists":
                Playlist sent = JSON.fromInputStream(body(exchange), Playlist.class);
                String id = "PL" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                Playlist playlist = new Playlist().setId(id).setKind("youtube#playlist")
                        .setSnippet(sent.getSnippet().setChannelId(mine).setThumbnails(thumbnails(id)))
                        .setStatus(sent.getStatus() == null ? new PlaylistStatus().setPrivacyStatus("public")
                                : sent.getStatus());
                playlists.put(id, playlist);
                send(exchange, 200, playlist);
                return;
            case "DELETE playlists":
                String playlistId = remove(playlists, query).getId();
                playlistItems.values().removeIf(item -> item.getSnippet().getPlaylistId().equals(playlistId));
                break;
            case "GET playlistItems":
                playlistItems(exchange, required(query, "playlistId"), query);
                return;
            case "DELETE playlistItems":
                remove(playlistItems, query);
                break;
            case "GET videos":
                // Ids of videos that are gone are left out, as the API does.
                List<Video> found = new ArrayList<>();
                for (String videoId : required(query, "id").split(",")) {
                    if (videos.containsKey(videoId)) {
                        found.add(videos.get(videoId));
                    }
                }
                send(exchange, 200, new VideoListResponse().setItems(found));
                return;
            case "PUT videos":
                Video update = JSON.fromInputStream(body(exchange), Video.class);
                Video stored = get(videos, update.getId());
                // Only title, description and tags are copied in this stub, and no category is
                // required, unlike the API, which rejects a snippet update without categoryId.
                stored.getSnippet().setTitle(update.getSnippet().getTitle())
                        .setDescription(update.getSnippet().getDescription())
                        .setTags(update.getSnippet().getTags());
                // The status part is replaced whole: a setting it leaves out is reset, as the API does.
                stored.setStatus(update.getStatus());
                send(exchange, 200, stored);
                return;
            case "DELETE videos":
                // Playlists keep the video's items, which show as deleted videos, as the API does.
                remove(videos, query);
                break;
            default:
                throw new ApiError(404, "notFound", "Not found: " + method + " " + resource);
        }
        exchange.sendResponseHeaders(204, -1);
    }

    /**
     * Public videos and playlists, and channels, whose title or description holds the term, in
     * any case.
     */
    private static SearchListResponse search(Map<String, String> query) {
        String term = query.getOrDefault("q", "").toLowerCase();
        String type = query.getOrDefault("type", "video,playlist,channel");
        List<SearchResult> results = new ArrayList<>();
        if (type.contains("video")) {
            for (Video video : videos.values()) {
                if (video.getStatus().getPrivacyStatus().equals("public")) {
                    hit(results, term, new ResourceId().setVideoId(video.getId()).setKind("youtube#video"),
                            video.getSnippet().getTitle(), video.getSnippet().getDescription());
                }
            }
        }
        if (type.contains("playlist")) {
            for (Playlist playlist : playlists.values()) {
                if (playlist.getStatus().getPrivacyStatus().equals("public")) {
                    hit(results, term, new ResourceId().setPlaylistId(playlist.getId()).setKind("youtube#playlist"),
                            playlist.getSnippet().getTitle(), playlist.getSnippet().getDescription());
                }
            }
        }
        if (type.contains("channel")) {
            for (Channel channel : channels.values()) {
                hit(results, term, new ResourceId().setChannelId(channel.getId()).setKind("youtube#channel"),
                        channel.getSnippet().getTitle(), channel.getSnippet().getDescription());
            }
        }
        return new SearchListResponse().setItems(first(results, query));
    }

    private static void hit(List<SearchResult> results, String term, ResourceId id, String title,
            String description) {
        // Matching is a case-insensitive substring test on title and description, in stored order,
        // in this stub, unlike the API, whose search ranks results by relevance by default.
        if (title.toLowerCase().contains(term) || String.valueOf(description).toLowerCase().contains(term)) {
            String thumbnailId = id.getVideoId() != null ? id.getVideoId()
                    : id.getPlaylistId() != null ? id.getPlaylistId() : id.getChannelId();
            results.add(new SearchResult().setKind("youtube#searchResult").setId(id).setSnippet(
                    new SearchResultSnippet().setTitle(title).setDescription(description)
                            .setThumbnails(thumbnails(thumbnailId))));
        }
    }

    /** One page of a playlist's items; the page token is the position of the page's first item. */
    private static void playlistItems(HttpExchange exchange, String playlistId, Map<String, String> query)
            throws IOException, ApiError {
        List<PlaylistItem> items = new ArrayList<>();
        Channel owner = null;
        for (Channel channel : channels.values()) {
            if (channel.getContentDetails().getRelatedPlaylists().getUploads().equals(playlistId)) {
                owner = channel;
            }
        }
        if (owner != null) {
            for (Video video : videos.values()) {
                if (video.getSnippet().getChannelId().equals(owner.getId())) {
                    items.add(item(playlistId + video.getId(), playlistId, video));
                }
            }
        } else {
            get(playlists, playlistId);
            for (PlaylistItem item : playlistItems.values()) {
                if (item.getSnippet().getPlaylistId().equals(playlistId)) {
                    String videoId = item.getSnippet().getResourceId().getVideoId();
                    items.add(videos.containsKey(videoId) ? item(item.getId(), playlistId, videos.get(videoId))
                            : deleted(item.getId(), playlistId, videoId));
                }
            }
        }
        String token = query.getOrDefault("pageToken", "");
        int start;
        try {
            start = token.isEmpty() ? 0 : Integer.parseInt(token);
        } catch (NumberFormatException e) {
            throw new ApiError(400, "invalidPageToken", "Invalid page token: " + token);
        }
        List<PlaylistItem> page = first(items.subList(Math.min(start, items.size()), items.size()), query);
        int next = start + page.size();
        send(exchange, 200, new PlaylistItemListResponse().setItems(page)
                .setNextPageToken(next < items.size() ? String.valueOf(next) : null));
    }

    /** A playlist item as the API gives it, with the video's current title and description. */
    private static PlaylistItem item(String id, String playlistId, Video video) {
        return new PlaylistItem().setId(id).setKind("youtube#playlistItem").setSnippet(new PlaylistItemSnippet()
                .setPlaylistId(playlistId).setTitle(video.getSnippet().getTitle())
                .setDescription(video.getSnippet().getDescription()).setThumbnails(thumbnails(video.getId()))
                .setResourceId(new ResourceId().setKind("youtube#video").setVideoId(video.getId())));
    }

    /** The item of a video that was deleted since it was added: no description and no thumbnails. */
    private static PlaylistItem deleted(String id, String playlistId, String videoId) {
        return new PlaylistItem().setId(id).setKind("youtube#playlistItem").setSnippet(new PlaylistItemSnippet()
                .setPlaylistId(playlistId).setTitle("Deleted video")
                .setResourceId(new ResourceId().setKind("youtube#video").setVideoId(videoId)));
    }

    /** The first maxResults entries (default 5, at most 50). */
    private static <T> List<T> first(List<T> all, Map<String, String> query) {
        int max = Math.min(50, Integer.parseInt(query.getOrDefault("maxResults", "5")));
        // Entries past maxResults are dropped with no nextPageToken in this stub for search,
        // subscriptions and playlists, unlike the API, which returns a token for the next page.
        return new ArrayList<>(all.subList(0, Math.min(max, all.size())));
    }

    private static ThumbnailDetails thumbnails(String id) {
        return new ThumbnailDetails().setDefault(new Thumbnail().setUrl("https://i.ytimg.com/vi/" + id + "/default.jpg")
                .setWidth(120L).setHeight(90L));
    }

    private static <T> T get(Map<String, T> map, String id) throws ApiError {
        T found = map.get(id);
        if (found == null) {
            throw new ApiError(404, "notFound", "No resource with id " + id);
        }
        return found;
    }

    private static <T> T remove(Map<String, T> map, Map<String, String> query) throws ApiError {
        T found = get(map, required(query, "id"));
        map.remove(query.get("id"));
        return found;
    }

    private static String required(Map<String, String> query, String name) throws ApiError {
        String value = query.get(name);
        if (value == null) {
            throw new ApiError(400, "required", "Required parameter: " + name);
        }
        return value;
    }

    private static InputStream body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        return "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding")) ? new GZIPInputStream(in) : in;
    }

    private static Map<String, String> params(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                params.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8),
                        equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, Object json) throws IOException {
        byte[] bytes = JSON.toByteArray(json);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
