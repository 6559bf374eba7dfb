// Stand-in for the launcher's registration/upgrade server and its feedback server, which cannot be
// had. JDK only (com.sun.net.httpserver). Answers, under /v1/:
//   POST user/register        {code:0, message, result:{uid, isnew}}: a new uid, or the uid the body sends
//   POST operation/config     {code:0, message, result:{op:<the JSON of the --op file>}}; HTTP 500 when it can't be read
//   GET  upgrade/last_version {code:0, message, result:{url, vcode, vname, detail, autod:true}}: the newest *.apk
//                             of --apks, served at /apk/<name> (vcode: the digits of the name); when there is none
//                             or its vcode is not above the launcher's (its "ver" parameter): {code:0,
//                             message:"no version", result:null}, which the launcher takes as nothing to download
//   POST feedback             keeps the body (the conversation, images in base64) in --feedback; {code:0}
// Answers carry the Date and Expire headers that the launcher reads; Expire is --lifetime seconds (default a day)
// after Date.
// Start: java stubs/stub/server/StandInServer.java [--port 8088] [--op op.json] [--apks dir] [--feedback dir]
//        [--lifetime seconds]
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {
    private final HttpServer server;
    private final File op;
    private final File apks;
    private final File feedback;
    private final long lifetime;

    public StandInServer(int port, File op, File apks, File feedback) throws IOException {
        this(port, op, apks, feedback, 24 * 3600);
    }

    public StandInServer(int port, File op, File apks, File feedback, long lifetime) throws IOException {
        this.lifetime = lifetime;
        this.op = op;
        this.apks = apks;
        this.feedback = feedback;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/user/register", this::register);
        server.createContext("/v1/operation/config", this::operation);
        server.createContext("/v1/upgrade/last_version", this::upgrade);
        server.createContext("/v1/feedback", this::feedback);
        server.createContext("/apk/", this::apk);
        server.start();
    }

    /** The base URL to give the launcher as config_upgrade_ip. */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/";
    }

    public void stop() {
        server.stop(0);
    }

    private void register(HttpExchange x) throws IOException {
        String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("\"uid\"\\s*:\\s*\"([^\"]+)\"").matcher(body);
        boolean isNew = !m.find();
        String uid = isNew ? UUID.randomUUID().toString() : m.group(1);
        send(x, 200, "{\"code\":0,\"message\":\"ok\",\"result\":{\"uid\":\"" + uid + "\",\"isnew\":" + isNew + "}}");
    }

    private void operation(HttpExchange x) throws IOException {
        x.getRequestBody().readAllBytes();
        if (op == null || !op.isFile()) {
            send(x, 500, "{\"code\":1,\"message\":\"no operation config\"}");
            return;
        }
        String json = new String(Files.readAllBytes(op.toPath()), StandardCharsets.UTF_8).trim();
        send(x, 200, "{\"code\":0,\"message\":\"ok\",\"result\":{\"op\":" + json + "}}");
    }

    private void upgrade(HttpExchange x) throws IOException {
        File newest = null;
        File[] files = apks == null ? null : apks.listFiles((d, n) -> n.endsWith(".apk"));
        if (files != null) {
            for (File f : files) {
                if (newest == null || f.lastModified() > newest.lastModified()) newest = f;
            }
        }
        String name = newest == null ? "" : newest.getName();
        String vname = newest == null ? "" : name.substring(0, name.length() - 4);
        String vcode = vname.replaceAll("\\D", "").isEmpty() ? "0" : vname.replaceAll("\\D", "");
        Matcher ver = Pattern.compile("(?:^|&)ver=(\\d+)").matcher(String.valueOf(x.getRequestURI().getRawQuery()));
        if (newest == null || ver.find() && Long.parseLong(vcode) <= Long.parseLong(ver.group(1))) {
            send(x, 200, "{\"code\":0,\"message\":\"no version\",\"result\":null}");
            return;
        }
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/apk/" + name;
        send(x, 200, "{\"code\":0,\"message\":\"ok\",\"result\":{\"url\":\"" + url + "\",\"vcode\":\""
                + vcode + "\",\"vname\":\"" + vname + "\",\"detail\":\"\",\"autod\":true}}");
    }

    private void feedback(HttpExchange x) throws IOException {
        byte[] body = x.getRequestBody().readAllBytes();
        if (feedback != null) {
            feedback.mkdirs();
            Files.write(new File(feedback, System.currentTimeMillis() + "-" + UUID.randomUUID() + ".json").toPath(), body);
        }
        send(x, 200, "{\"code\":0,\"message\":\"ok\"}");
    }

    private void apk(HttpExchange x) throws IOException {
        File f = apks == null ? null : new File(apks, new File(x.getRequestURI().getPath()).getName());
        if (f == null || !f.isFile()) {
            send(x, 404, "");
            return;
        }
        byte[] data = Files.readAllBytes(f.toPath());
        x.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        x.sendResponseHeaders(200, data.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(data);
        }
    }

    private void send(HttpExchange x, int status, String json) throws IOException {
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        long now = System.currentTimeMillis();
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        x.getResponseHeaders().set("Date", http.format(new Date(now)));
        x.getResponseHeaders().set("Expire", http.format(new Date(now + lifetime * 1000)));
        x.sendResponseHeaders(status, data.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(data);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = 8088;
        File op = null, apks = null, feedback = null;
        long lifetime = 24 * 3600;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--op": op = new File(args[i + 1]); break;
                case "--apks": apks = new File(args[i + 1]); break;
                case "--feedback": feedback = new File(args[i + 1]); break;
                case "--lifetime": lifetime = Long.parseLong(args[i + 1]); break;
                default: throw new IllegalArgumentException(args[i]);
            }
        }
        StandInServer s = new StandInServer(port, op, apks, feedback, lifetime);
        System.out.println("serving " + s.base());
    }
}
