// Stand-in for the public profile site, which can't be reached here. It serves GET /@<username>
// for the accounts listed in a CSV file (username,followers,likes,videos,avatar), with the counts
// in a script tag as JSON in the site's key order, repeated on the same line as the author stats
// of each listed video (up to three), and the avatar in an og:image meta tag, and GET on each
// avatar's address with a solid PNG in a colour of its own; any other path gets 404.
// Usage: java stubs/profiles/ProfileServer.java PORT ACCOUNTS_FILE
// (PORT 0 takes a free port; the port is printed once the server listens on 127.0.0.1).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class ProfileServer {

    public static void main(String[] args) throws IOException {
        Map<String, String[]> accounts = new HashMap<>();
        Map<String, byte[]> avatars = new HashMap<>();
        List<String> lines = Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) {
            String[] fields = line.split(",");
            if (fields.length == 5) {
                accounts.put(fields[0].trim(), fields);
                Color colour = Color.getHSBColor(avatars.size() / (float) lines.size(), 0.7f, 0.9f);
                avatars.put(URI.create("http://localhost/").resolve(fields[4].trim()).getPath(), png(colour));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> serve(exchange, accounts, avatars));
        server.start();
        System.out.println("listening on port " + server.getAddress().getPort());
    }

    /** A small square image filled with one colour, as PNG bytes. */
    private static byte[] png(Color colour) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void serve(HttpExchange exchange, Map<String, String[]> accounts, Map<String, byte[]> avatars)
            throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] account = path.startsWith("/@") ? accounts.get(path.substring(2)) : null;
        byte[] body = avatars.get(path);
        if (body != null) {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, body.length);
        } else if (account == null) {
            body = "Not found".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, body.length);
        } else {
            String avatar = URI.create("http://" + exchange.getRequestHeaders().getFirst("Host") + "/")
                    .resolve(account[4].trim()).toString();
            String stats = "{\"followerCount\":" + account[1].trim() + ",\"heartCount\":" + account[2].trim()
                    + ",\"videoCount\":" + account[3].trim() + ",\"diggCount\":0}";
            StringBuilder items = new StringBuilder();
            for (int video = 1; video <= Math.min(3, Integer.parseInt(account[3].trim())); video++) {
                items.append(video > 1 ? "," : "").append("{\"id\":\"").append(video)
                        .append("\",\"authorStats\":").append(stats).append("}");
            }
            String json = "{\"user\":{\"uniqueId\":\"" + account[0].trim() + "\"},\"stats\":" + stats
                    + ",\"itemList\":[" + items + "]}";
            String html = "<!DOCTYPE html><html><head><title>@" + account[0].trim() + "</title>"
                    + "<meta property=\"og:image\" content=\"" + avatar + "\"></head><body>"
                    + "<script id=\"profile-data\" type=\"application/json\">" + json + "</script>"
                    + "</body></html>";
            body = html.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
