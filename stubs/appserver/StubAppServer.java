/*
 * Stands in for the app's remote server (app data, sponsored apps, ad config, and the paged
 * frame, sticker and wallpaper lists with their images), on 127.0.0.1, JDK only. The lists are
 * the PNG files in data/{frames,stickers,wallpapers}/ (folder: System property "app.server.data",
 * else stubs/appserver/data under the working directory); data/icons/ holds the sponsored-app icons.
 *   POST /api/app_data                       -> ResponseApp JSON
 *   POST /api/images  category, offset, count -> Category JSON (statuscode 0 past the end)
 *   GET  /images/<folder>/<file>             -> the PNG
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubAppServer {

    private static final String ALL_SCREENS = "SplashActivity,MainActivity,FrameActivity,StickerActivity,TextActivity,"
            + "CropImageActivity,GalleryImageListActivity,GalleryImageViewsActivity,"
            + "DashboardImageListActivity,DashboardImageViewsActivity";
    private static final String[][] SPONSORED_APPS = {
            {"com.example.sunset.collage", "Sunset Collage", "app_1.png"},
            {"com.example.hd.wallpapers", "HD Wallpapers", "app_2.png"},
            {"com.example.photo.editor", "Photo Editor", "app_3.png"}};

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File dataDir = new File(System.getProperty("app.server.data", "stubs/appserver/data"));

    private StubAppServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/app_data", this::appData);
        server.createContext("/api/images", this::imageList);
        server.createContext("/images/", this::imageFile);
        server.setExecutor(executor);
        server.start();
    }

    public static StubAppServer start(int port) throws IOException {
        return new StubAppServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void appData(HttpExchange exchange) throws IOException {
        StringBuilder apps = new StringBuilder();
        for (String[] app : SPONSORED_APPS) {
            apps.append(apps.length() == 0 ? "" : ",").append("{\"package_name\":\"").append(app[0])
                    .append("\",\"app_name\":\"").append(app[1])
                    .append("\",\"app_icon\":\"").append(getUrl()).append("/images/icons/").append(app[2]).append("\"}");
        }
        send(exchange, "{\"statuscode\":1,\"version_code\":1,\"clear_data_count\":2,\"last_update_data_interval\":3600000,"
                + "\"facebook_ad\":true,\"startapp_ad\":true,\"direct_add\":false,\"direct_add_progress\":false,"
                + "\"show_progress\":false,\"set_cancelable\":true,"
                + "\"banner_ad_unit_id\":\"stub_banner\",\"interstitial_ad_unit_id\":\"stub_interstitial\","
                + "\"native_ad_unit_id\":\"stub_native\",\"native_banner_ad_unit_id\":\"stub_native_banner\","
                + "\"ad_display_banner_activity_data\":\"" + ALL_SCREENS + "\","
                + "\"ad_display_native_activity_data\":\"" + ALL_SCREENS + "\","
                + "\"ad_display_native_banner_activity_data\":\"" + ALL_SCREENS + "\","
                + "\"ad_display_interstitial_activity_data\":\"" + ALL_SCREENS + "\","
                + "\"max_ad_count\":20,\"ad_impression_interval\":60000,\"ad_preload_interval\":30000,"
                + "\"sponsored_apps\":[" + apps + "]}");
    }

    private void imageList(HttpExchange exchange) throws IOException {
        Map<String, String> params = readParams(exchange);
        String category = params.getOrDefault("category", "");
        File[] files = category.matches("frames|stickers|wallpapers")
                ? new File(dataDir, category).listFiles((dir, name) -> name.endsWith(".png")) : null;
        files = files == null ? new File[0] : files;
        Arrays.sort(files);
        int offset = Integer.parseInt(params.getOrDefault("offset", "0"));
        int end = Math.min(files.length, offset + Integer.parseInt(params.getOrDefault("count", "8")));
        StringBuilder items = new StringBuilder();
        for (int i = offset; i < end; i++) {
            String name = files[i].getName().replace(".png", "");
            items.append(items.length() == 0 ? "" : ",").append("{\"id\":\"").append(i + 1)
                    .append("\",\"name\":\"").append(name)
                    .append("\",\"path\":\"").append(category).append('/').append(files[i].getName()).append("\"}");
        }
        int status = offset >= 0 && offset < files.length ? 1 : 0;
        send(exchange, "{\"statuscode\":" + status + ",\"total_count\":\"" + files.length
                + "\",\"imageData\":[" + items + "]}");
    }

    private void imageFile(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring("/images/".length()).split("/");
        File file = parts.length == 2 && !parts[0].startsWith(".") && !parts[1].startsWith(".")
                ? new File(new File(dataDir, parts[0]), parts[1]) : null;
        if (file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Form params of the POST body, plus any in the query string. */
    private static Map<String, String> readParams(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        StubAppServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("App server stand-in at " + server.getUrl());
        Thread.currentThread().join();
    }
}
