/*
 * Printer stand-in: not a printer and not the printer's firmware, but a small HTTPS server on
 * 127.0.0.1:443 that answers the printer web services the app calls, from its own state, which it
 * reads from a profile file (see full-setup.properties and printer-only.properties beside it). It
 * makes its own self-signed certificate with keytool, prints each call and what it received, and
 * keeps what the app sent (settings, time, access point) so that tests and runs can read it.
 *
 * Run it alone:  java stubs/printer/java/printer/PrinterStandIn.java stubs/printer/full-setup.properties
 * Tests start it in-process with PrinterStandIn.start(profile) and stop it with stop().
 */
package printer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PrinterStandIn {

    private static final Pattern SETTING = Pattern.compile("<setting name=\"([^\"]+)\"[^>]*>(.*?)</setting>");

    /** One network that the printer sees. */
    static class Network {
        final String name, security, quality, authentication, password;

        Network(String line) {
            String[] parts = line.split("\\|", -1);
            name = parts[0];
            security = parts[1];
            quality = parts[2];
            authentication = parts[3];
            password = parts[4];
        }
    }

    private final Properties profile = new Properties();
    private final Path home;
    private final List<Network> networks = new ArrayList<>();
    private final Set<Integer> scans = new HashSet<>();
    private int nextScan = 1000;
    private HttpsServer server;

    /** Every call, with what it received, in order. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    /** Every setting applied from the bundles received, by name. */
    public final Map<String, String> settings = Collections.synchronizedMap(new LinkedHashMap<>());
    /** The content posts received (NTP switch, date and time), in order. */
    public final List<String> content = Collections.synchronizedList(new ArrayList<>());
    /** False once stopAccessPoint was called: then every call is refused. */
    public volatile boolean accessPointOn = true;
    /** Whether the default scan results (APScan/999) can be read. */
    public volatile boolean defaultScanReady;
    /** The Wi-Fi join status: "completed" once a network bundle matched a network it sees. */
    public volatile String wifiStatus = "idle";

    public PrinterStandIn(File profileFile) throws IOException {
        try (InputStream in = new FileInputStream(profileFile)) {
            profile.load(in);
        }
        home = profileFile.getAbsoluteFile().getParentFile().toPath();
        for (int i = 1; profile.containsKey("network." + i); i++) {
            networks.add(new Network(profile.getProperty("network." + i)));
        }
        defaultScanReady = Boolean.parseBoolean(profile.getProperty("defaultScan", "true"));
    }

    public static PrinterStandIn start(File profileFile) throws Exception {
        PrinterStandIn printer = new PrinterStandIn(profileFile);
        printer.listen();
        return printer;
    }

    public static void main(String[] args) throws Exception {
        start(new File(args.length > 0 ? args[0] : "stubs/printer/full-setup.properties"));
        System.out.println("Printer stand-in answering on https://127.0.0.1:443");
    }

    private void listen() throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** A self-signed certificate of its own, made once with the JDK's keytool. */
    private static SSLContext sslContext() throws Exception {
        File store = new File(System.getProperty("java.io.tmpdir"), "printer-stand-in.p12");
        char[] password = "printer".toCharArray();
        if (!store.exists()) {
            String keytool = System.getProperty("java.home") + "/bin/keytool";
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "printer", "-keyalg", "RSA",
                    "-keysize", "2048", "-dname", "CN=printer", "-validity", "3650", "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", "printer").inheritIO().start();
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            if (!accessPointOn) {
                record(call, "refused: access point stopped");
                reply(exchange, 503, "");
                return;
            }
            route(exchange, call, body);
        } catch (RuntimeException e) {
            record(call, "error " + e);
            reply(exchange, 500, "");
        }
    }

    private void route(HttpExchange exchange, String call, byte[] body) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (call.equals("GET /webglue/webui/nodedata/Device")) {
            record(call, "");
            reply(exchange, 200, deviceNodes());
        } else if (call.equals("GET /webglue/webui/nodedata/Settings")) {
            record(call, "");
            reply(exchange, 200, "{\"nodes\":{\"nodes\":{" + settingsNodes() + "}}}");
        } else if (call.equals("GET /images/printer_image.png")) {
            String image = profile.getProperty("image", "");
            if (image.isEmpty()) {
                record(call, "not found");
                reply(exchange, 404, "");
            } else {
                record(call, image);
                reply(exchange, 200, Files.readAllBytes(home.resolve(image)));
            }
        } else if (call.equals("POST /webservices/wifi/APScan/")) {
            int id;
            synchronized (scans) {
                id = nextScan++;
                scans.add(id);
            }
            record(call, "scan " + id);
            exchange.getResponseHeaders().add("Location", "/webservices/wifi/APScan/" + id);
            reply(exchange, 201, "");
        } else if (call.startsWith("GET /webservices/wifi/APScan/")) {
            String id = path.substring(path.lastIndexOf('/') + 1);
            boolean known = id.equals("999") ? defaultScanReady : id.matches("\\d+") && scans.contains(Integer.parseInt(id));
            record(call, known ? "results" : "unknown scan");
            reply(exchange, known ? 200 : 404, known ? scanResults() : "");
        } else if (call.equals("POST /webservices/vcc/bundles")) {
            String xml = unzipBundle(body);
            record(call, xml);
            reply(exchange, xml == null ? 400 : 200, "");
            if (xml != null) {
                applyBundle(xml);
            }
        } else if (call.equals("GET /webservices/wifi/status")) {
            record(call, wifiStatus);
            reply(exchange, 200, "{\"status\":\"" + wifiStatus + "\"}");
        } else if (call.equals("POST /webglue/content")) {
            String form = URLDecoder.decode(new String(body, StandardCharsets.UTF_8), StandardCharsets.UTF_8);
            record(call, form);
            content.add(form);
            reply(exchange, 200, "");
        } else if (call.equals("POST /webservices/wifi/stopAccessPoint")) {
            record(call, "access point stopped");
            reply(exchange, 200, "");
            accessPointOn = false;
        } else {
            record(call, "not found");
            reply(exchange, 404, "");
        }
    }

    private void record(String call, String received) {
        String line = call + (received.isEmpty() ? "" : " <- " + received);
        log.add(line);
        System.out.println("[printer] " + line);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        reply(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private boolean has(String key, String where) {
        return profile.getProperty(key, "no").equals(where);
    }

    /** The Device nodes: usage (13312) and language (15) settings, home screen, fax, e-mail, MFP, disk. */
    private String deviceNodes() {
        StringBuilder json = new StringBuilder("{\"nodes\":{\"settings\":{\"13312\":");
        String usage = settings.containsKey("dcs.optinLevel") ? settings.get("dcs.optinLevel") : profile.getProperty("usage", "");
        if (!usage.isEmpty()) {
            json.append("{\"curstr\":\"").append(usage).append("\"}");
        } else {
            List<String> options = new ArrayList<>();
            for (String option : profile.getProperty("usageOptions").split(",")) {
                String[] valueAndText = option.split(":");
                options.add("{\"val\":" + valueAndText[0] + ",\"str\":\"" + valueAndText[1] + "\"}");
            }
            json.append("{\"vallist\":[").append(String.join(",", options)).append("]}");
        }
        json.append(",\"15\":{\"val\":").append(settings.getOrDefault("language", profile.getProperty("language")))
                .append("}},\"nodes\":{");
        List<String> children = new ArrayList<>();
        List<String> nodes = new ArrayList<>();
        for (String option : profile.getProperty("homeScreen", "").split(",")) {
            if (!option.isEmpty()) {
                children.add("\"HomeScreenPreferences_" + option + "\"");
                nodes.add("\"HomeScreenPreferences_" + option + "\":{}");
            }
        }
        if (!children.isEmpty()) {
            // the list ends with the entry that restores the defaults, which is no option
            children.add("\"HomeScreenPreferences_Restore\"");
            nodes.add("\"HomeScreenPreferences\":{\"children\":[" + String.join(",", children) + "]}");
        }
        if (has("fax", "device")) {
            nodes.add("\"HomeScreenPreferences_Fax\":{}");
        }
        if (has("email", "device")) {
            nodes.add("\"HomeScreenPreferences_Email\":{}");
        }
        nodes.add("\"ResetPrinter\":{\"data\":{\"isMFP\":" + (Boolean.parseBoolean(profile.getProperty("mfp")) ? 1 : 0)
                + ",\"isDiskInstalled\":" + (Boolean.parseBoolean(profile.getProperty("disk")) ? 1 : 0) + "}}");
        return json.append(String.join(",", new java.util.LinkedHashSet<>(nodes))).append("}}}").toString();
    }

    private String settingsNodes() {
        List<String> nodes = new ArrayList<>();
        if (has("fax", "settings")) {
            nodes.add("\"Fax\":{}");
        }
        if (has("email", "settings")) {
            nodes.add("\"Email\":{}");
        }
        return String.join(",", nodes);
    }

    /** The networks it sees, in the printer's scan format. */
    private String scanResults() {
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < networks.size(); i++) {
            Network network = networks.get(i);
            String entry = "\"ESSID\":\"" + network.name + "\",\"Encryption key\":\"" + (network.security.equals("none") ? "off" : "on") + "\"";
            if (!network.quality.isEmpty()) {
                entry += ",\"Quality\":\"" + network.quality + "\"";
            }
            if (!network.security.equals("none")) {
                entry += ",\"IE\":{\"Version\":\"" + (network.security.equals("WPA") ? "WPA2 Version 1" : "WEP")
                        + "\",\"Authentication Suites\":[\"" + network.authentication + "\"]}";
            }
            entries.add("\"" + i + "\":{" + entry + "}");
        }
        return "{\"data\":{" + String.join(",", entries) + "}}";
    }

    private static String unzipBundle(byte[] zip) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (entry.getName().equals("bundle.xml")) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    /** Applies each setting; a network bundle joins the network when name, mode and password match. */
    private void applyBundle(String xml) {
        Map<String, String> received = new LinkedHashMap<>();
        Matcher matcher = SETTING.matcher(xml);
        while (matcher.find()) {
            received.put(matcher.group(1), unescape(matcher.group(2)));
        }
        settings.putAll(received);
        String ssid = received.get("network.WLANSSID");
        if (ssid == null) {
            return;
        }
        wifiStatus = "joining";
        for (Network network : networks) {
            String mode = received.get("network.WLANSECMODE");
            boolean modeMatches = network.security.equals("none") ? "Disabled".equals(mode)
                    : network.security.equals("WPA") ? "WPA2/WPA - Personal".equals(mode) : "WEP".equals(mode);
            String password = network.security.equals("WPA") ? received.get("network.WLANPSK")
                    : network.security.equals("WEP") ? received.get("network.WLANWEP1") : "";
            if (network.name.equals(ssid) && modeMatches && network.password.equals(password)) {
                wifiStatus = "completed";
            }
        }
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }
}
