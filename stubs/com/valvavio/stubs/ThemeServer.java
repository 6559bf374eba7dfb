// Stand-in for the theme catalogue server, which cannot be had. JDK only (com.sun.net.httpserver).
//   java -cp 001_com/target/classes com.valvavio.stubs.ThemeServer <folder of .lwt files> [port] [host]
// GET /v1/themes?...&p=<page, from 1>&n=<count>&s=<update_time|title|score>&o=<asc|desc> answers
// {"result":[...]} in the fields ThemeItem.fromJson reads, one entry per .lwt of the folder (read
// from its description.xml), sorted and paged as asked. GET /themes/<name>.lwt serves the file,
// GET /themes/<name>.lwt/<zip entry> one entry of it (thumbnail, previews).
package com.valvavio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class ThemeServer {
    private final File folder;
    private final HttpServer server;

    /** Serves the folder on host:port (port 0: a free one). */
    public ThemeServer(File folder, String host, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/v1/themes", this::themes);
        server.createContext("/themes/", this::file);
        server.start();
    }

    /** The base URL to put into server.txt. */
    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: ThemeServer <folder of .lwt files> [port] [host]");
            System.exit(2);
        }
        ThemeServer s = new ThemeServer(new File(args[0]), args.length > 2 ? args[2] : "127.0.0.1",
                args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(s.url());
    }

    private void themes(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        int page = Math.max(1, parseInt(q.get("p"), 1));
        int count = Math.max(1, parseInt(q.get("n"), 9));
        String sort = q.getOrDefault("s", "update_time");
        boolean desc = !"asc".equals(q.getOrDefault("o", "desc"));
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");

        List<Map<String, Object>> all = new ArrayList<>();
        File[] files = folder.listFiles((d, n) -> n.endsWith(".lwt"));
        if (files != null) {
            for (File f : files) {
                Map<String, Object> t = describe(f, base);
                if (t != null) all.add(t);
            }
        }
        Comparator<Map<String, Object>> order = "title".equals(sort)
                ? Comparator.comparing(t -> (String) t.get("title"))
                : Comparator.comparing(t -> (Long) t.get("update_time"));
        all.sort(desc ? order.reversed() : order);
        int from = Math.min(all.size(), (page - 1) * count);
        StringBuilder json = new StringBuilder("{\"result\":[");
        List<Map<String, Object>> pageItems = all.subList(from, Math.min(all.size(), from + count));
        for (int i = 0; i < pageItems.size(); i++) {
            if (i > 0) json.append(',');
            json.append(toJson(pageItems.get(i)));
        }
        json.append("]}");
        send(ex, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange ex) throws IOException {
        String path = URLDecoder.decode(ex.getRequestURI().getPath().substring("/themes/".length()), "UTF-8");
        int cut = path.indexOf(".lwt");
        String name = cut < 0 ? "" : path.substring(0, cut + 4);
        File f = new File(folder, name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || !f.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String entry = path.length() > cut + 5 ? path.substring(cut + 5) : null;
        if (entry == null) {
            send(ex, 200, "application/com.valvavio.launcher.lwt", Files.readAllBytes(f.toPath()));
            return;
        }
        try (ZipFile zip = new ZipFile(f)) {
            ZipEntry e = zip.getEntry(entry);
            if (e == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                try (InputStream in = zip.getInputStream(e)) {
                    send(ex, 200, entry.endsWith(".png") ? "image/png" : "image/jpeg", in.readAllBytes());
                }
            }
        }
    }

    /** The catalogue entry of one package, or null if it has no readable description.xml. */
    private static Map<String, Object> describe(File f, String base) {
        try (ZipFile zip = new ZipFile(f)) {
            ZipEntry d = zip.getEntry("description.xml");
            if (d == null) return null;
            Document doc;
            try (InputStream in = zip.getInputStream(d)) {
                doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            }
            Element root = doc.getDocumentElement();
            String link = base + "/themes/" + f.getName();
            String thumbnail = "";
            List<String> previews = new ArrayList<>();
            for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements(); ) {
                String name = en.nextElement().getName();
                if (name.matches(".*/thumbnail/thumbnail[^/]*") && thumbnail.isEmpty()) thumbnail = link + "/" + name;
                if (name.matches(".*/preview(_[1-9])?\\.(jpg|png)")) previews.add(link + "/" + name);
            }
            previews.sort(null);
            Map<String, Object> t = new HashMap<>();
            t.put("tid", (long) Math.abs(f.getName().hashCode()));
            t.put("tname", text(root, "ID"));
            t.put("title", text(root, "Title"));
            t.put("description", text(root, "Desc"));
            t.put("author", text(root, "AuthorID"));
            t.put("author_name", text(root, "AuthorName"));
            t.put("size", f.length());
            t.put("download", 0L);
            t.put("score", "0");
            t.put("price", "0");
            t.put("update_time", f.lastModified());
            t.put("generation", 1L);
            t.put("version", text(root, "VersionCode"));
            t.put("thumbnail", thumbnail);
            t.put("preview", String.join(";", previews));
            t.put("video", "");
            t.put("file", link);
            return t;
        } catch (Exception e) {
            return null;
        }
    }

    /** The first element of that name directly under the root (not inside Language). */
    private static String text(Element root, String tag) {
        NodeList list = root.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            if (list.item(i) instanceof Element && tag.equals(((Element) list.item(i)).getTagName())) {
                return list.item(i).getTextContent().trim();
            }
        }
        return "";
    }

    private static String toJson(Map<String, Object> t) {
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, Object> e : t.entrySet()) {
            if (b.length() > 1) b.append(',');
            b.append('"').append(e.getKey()).append("\":");
            Object v = e.getValue();
            if (v instanceof String) {
                b.append('"').append(((String) v).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            } else {
                b.append(v);
            }
        }
        return b.append('}').toString();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static int parseInt(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return dflt;
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
