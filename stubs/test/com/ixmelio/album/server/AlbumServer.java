// Stands in for the album server: email bindings, passwords, feedback and the published app version, over HTTP on 127.0.0.1.
package com.ixmelio.album.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers /bottle/bottle/{bindingemail,updatepassword,findpassword,useradvice} with {"result":1}
 * (done) or {"result":2} (refused), /bottle/bottle/version with the published version's fields
 * (404 when none) and /bottle/bottle/apk with its file. start() sets the system property
 * album.server, which NetContectHelper and the update check read.
 */
public class AlbumServer implements HttpHandler {
    private static final String PROPERTY = "album.server";
    private static AlbumServer sInstance;

    /** Keyed by "equipmentId/albumType/albumId". */
    public final Map<String, String> bindings = Collections.synchronizedMap(new HashMap<String, String>());
    public final Map<String, String> passwords = Collections.synchronizedMap(new HashMap<String, String>());
    public final List<String> feedback = Collections.synchronizedList(new ArrayList<String>());
    /** "email password" of each password mail sent. */
    public final List<String> sentMails = Collections.synchronizedList(new ArrayList<String>());
    private final String mBase;
    private volatile JSONObject mVersion;
    private volatile byte[] mApk;

    private AlbumServer() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/bottle/bottle/", this);
        server.start();
        mBase = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static synchronized AlbumServer start() throws IOException {
        if (sInstance == null) sInstance = new AlbumServer();
        System.setProperty(PROPERTY, sInstance.mBase);
        return sInstance;
    }

    public void publish(int versionCode, String version, String appName, String note, byte[] apk)
            throws Exception {
        mApk = apk;
        mVersion = new JSONObject().put("versioncode", versionCode).put("version", version)
                .put("appname", appName).put("note", note).put("updatetype", "1")
                .put("time", String.valueOf(System.currentTimeMillis()))
                .put("buildid", String.valueOf(versionCode)).put("attach", "")
                .put("appurl", mBase + "/bottle/bottle/apk");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        String name = ex.getRequestURI().getPath().substring("/bottle/bottle/".length());
        String key = q.get("equipmentId") + "/" + q.get("albumType") + "/" + q.get("albumId");
        boolean done = false;
        if (name.equals("bindingemail") && notEmpty(q.get("email"))) {
            bindings.put(key, q.get("email"));
            done = true;
        } else if (name.equals("updatepassword") && notEmpty(q.get("password"))) {
            passwords.put(key, q.get("password"));
            done = true;
        } else if (name.equals("findpassword")) {
            // A request without an album (the senior space) looks through this device's albums of its type.
            boolean anyAlbum = !notEmpty(q.get("albumId")) || "null".equals(q.get("albumId"));
            String prefix = q.get("equipmentId") + "/" + q.get("albumType") + "/";
            synchronized (bindings) {
                for (Map.Entry<String, String> e : bindings.entrySet()) {
                    if ((anyAlbum ? e.getKey().startsWith(prefix) : e.getKey().equals(key))
                            && e.getValue().equalsIgnoreCase(q.get("email"))
                            && passwords.containsKey(e.getKey())) {
                        sentMails.add(e.getValue() + " " + passwords.get(e.getKey()));
                        done = true;
                    }
                }
            }
        } else if (name.equals("useradvice") && notEmpty(q.get("content"))) {
            feedback.add(q.get("content"));
            done = true;
        } else if (name.equals("version") && mVersion != null) {
            send(ex, 200, "application/json", mVersion.toString().getBytes("UTF-8"));
            return;
        } else if (name.equals("apk") && mApk != null) {
            send(ex, 200, "application/vnd.android.package-archive", mApk);
            return;
        } else if (name.equals("version") || name.equals("apk")) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        send(ex, 200, "application/json", ("{\"result\":" + (done ? 1 : 2) + "}").getBytes("UTF-8"));
    }

    private static boolean notEmpty(String s) {
        return s != null && s.length() > 0;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
