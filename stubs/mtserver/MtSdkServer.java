/*
 * Stand-in for the servers of the SDK in com.peltevan.mtsdk (https://auth.example and
 * https://cdn.example, not part of this code): one small HTTPS server on 127.0.0.1:443 for both names.
 *   /mobile/Init?rid=&timestamp=&pid=&...&sign=   checks sign = MD5(rid + timestamp + appKey) for the
 *       pid/appKey pairs it was started with; answers {"code":0,"data":{"ik":..,"app_an":1}} or a
 *       non-zero code with a msg.
 *   /Upload/GetFileMd5V?version=                   the upper-case MD5 of the pages zip.
 *   /2.0.0.1.zip                                   a zip of the folder stubs/mtserver/pages/.
 * Runs reach it through -Djdk.net.hosts.file=stubs/hosts and -Djavax.net.ssl.trustStore=stubs/truststore.jks
 * (password changeit); its own key is stubs/mtserver.jks. It stops by itself after LIFETIME_MS.
 */
package mtserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MtSdkServer {

    public static final int PORT = 443;
    /** The SDK version whose zip is served. */
    public static final String VERSION = "2.0.0.1";
    public static final File PAGES = new File("stubs/mtserver/pages");
    public static final File KEY_STORE = new File("stubs/mtserver.jks");
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final long LIFETIME_MS = 10 * 60 * 1000L;

    private final Map<String, String> pidToAppKey;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpsServer server;
    private Timer timer;
    private byte[] zip;

    public MtSdkServer(Map<String, String> pidToAppKey) {
        this.pidToAppKey = new HashMap<String, String>(pidToAppKey);
    }

    public MtSdkServer start() throws Exception {
        zip = zipPages(PAGES);
        KeyStore keyStore = KeyStore.getInstance("JKS");
        InputStream in = new FileInputStream(KEY_STORE);
        try {
            keyStore.load(in, PASSWORD);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::serve);
        server.start();
        timer = new Timer("MtSdkServer-lifetime", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                stop();
            }
        }, LIFETIME_MS);
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            timer.cancel();
        }
    }

    /** Each request's path, in order. */
    public List<String> getRequests() {
        return requests;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        int status = 200;
        String type = "text/plain";
        byte[] body;
        if (path.equals("/mobile/Init")) {
            type = "application/json";
            body = init(query).getBytes("UTF-8");
        } else if (path.equals("/Upload/GetFileMd5V")) {
            body = md5Hex(zip).toUpperCase().getBytes("UTF-8");
        } else if (path.equals("/" + VERSION + ".zip")) {
            type = "application/zip";
            body = zip;
        } else {
            status = 404;
            body = ("not found: " + path).getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private String init(Map<String, String> query) {
        String pid = query.get("pid");
        String appKey = pid == null ? null : pidToAppKey.get(pid);
        if (appKey == null) {
            return "{\"code\":1001,\"msg\":\"unknown pid\"}";
        }
        String rid = String.valueOf(query.get("rid"));
        String expected = md5Hex((rid + query.get("timestamp") + appKey).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(query.get("sign"))) {
            return "{\"code\":1002,\"msg\":\"bad sign\"}";
        }
        String ik = md5Hex((pid + rid + appKey).getBytes(StandardCharsets.UTF_8));
        return "{\"code\":0,\"data\":{\"ik\":\"" + ik + "\",\"app_an\":1}}";
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new LinkedHashMap<String, String>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static byte[] zipPages(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IOException("no pages folder: " + dir.getAbsolutePath());
        }
        Arrays.sort(files);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        for (File file : files) {
            if (file.isFile()) {
                out.putNextEntry(new ZipEntry(file.getName()));
                out.write(Files.readAllBytes(file.toPath()));
                out.closeEntry();
            }
        }
        out.close();
        return bytes.toByteArray();
    }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Serves the pid:appKey pairs given as arguments until LIFETIME_MS has passed. */
    public static void main(String[] args) throws Exception {
        Map<String, String> apps = new HashMap<String, String>();
        for (String arg : args) {
            int colon = arg.indexOf(':');
            apps.put(arg.substring(0, colon), arg.substring(colon + 1));
        }
        new MtSdkServer(apps).start();
        System.out.println("SDK servers' stand-in: https://auth.example and https://cdn.example on 127.0.0.1:" + PORT
                + " for " + apps.keySet());
    }
}
