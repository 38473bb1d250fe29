// Stand-in for a DVR or an IP camera on 127.0.0.1: its HTTP API (/control/httpapi, /httpapi,
// /alarm), its SOAP service (/soap, LW13 cameras), its LE21 binary protocol (BinaryProtocol),
// an RTSP port that only holds connections, and its mDNS advertisement. Every answer is worked
// out from the settings and the recordings file. Times on the wire and in the recordings file
// are UTC (GMT), as the client code sends them.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StandInDevice {

    static final String MDNS_TYPE = "_lg-video._tcp.local.";
    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String SOAP_NS = "http://tempuri.org/";
    private static final String[] LEVELS = { "USER_ADMIN", "USER_POWER", "USER_NORMAL", "USER_CUSTOM" };

    // settings
    final boolean dvr;
    final String id;
    private volatile String password;
    final int cameras;
    final List<String> names = new ArrayList<String>();
    final int relayCount;
    final int videoLoss;
    final int supportProtocol;
    final int ptzMask;
    final int userLevel; // 1 admin, 2 power, 3 normal, 4 custom
    final boolean mdns;
    final boolean encrypt;
    final String model, version, mac;
    private final int wantHttp, wantBinary, wantRtsp;

    /** One recorded clip: camera, type bits, [start, end) in UTC epoch minutes. */
    private static final class Clip {
        int cam, type;
        long start, end;
    }

    private final List<Clip> clips = new ArrayList<Clip>();
    private final boolean[] relays;
    private final List<String> log = new CopyOnWriteArrayList<String>();
    private final BinaryProtocol binary = new BinaryProtocol(this);

    private HttpServer http;
    private ServerSocket binaryServer, rtspServer;
    private ExecutorService pool;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private JmDNS jmdns;

    public StandInDevice(Properties p) {
        String kind = p.getProperty("kind", "dvr").trim();
        if (!kind.equals("dvr") && !kind.equals("camera")) throw new IllegalArgumentException("kind must be dvr or camera: " + kind);
        dvr = kind.equals("dvr");
        wantHttp = num(p, "httpPort", 0);
        wantBinary = num(p, "binaryPort", 0);
        wantRtsp = num(p, "rtspPort", 0);
        id = p.getProperty("id", "admin");
        password = p.getProperty("password", "admin");
        cameras = num(p, "cameras", dvr ? 4 : 1);
        if (cameras < 1 || cameras > 64) throw new IllegalArgumentException("cameras must be 1..64");
        String given = p.getProperty("names", "").trim();
        String[] parts = given.isEmpty() ? new String[0] : given.split(",");
        for (int i = 0; i < cameras; i++) {
            names.add(i < parts.length && !parts[i].trim().isEmpty() ? parts[i].trim() : "Camera " + (i + 1));
        }
        relayCount = num(p, "relays", dvr ? 4 : 1);
        relays = new boolean[Math.max(0, relayCount)];
        videoLoss = num(p, "videoLoss", 0) & cameraMask();
        supportProtocol = num(p, "supportProtocol", 0x1000);
        ptzMask = num(p, "ptz", -1) & cameraMask();
        String lvl = p.getProperty("userLevel", "ADMIN").trim().toUpperCase();
        int level = 0;
        for (int i = 0; i < LEVELS.length; i++) {
            if (LEVELS[i].equals(lvl) || LEVELS[i].equals("USER_" + lvl) || String.valueOf(i + 1).equals(lvl)) level = i + 1;
        }
        if (level == 0) throw new IllegalArgumentException("userLevel must be ADMIN, POWER, NORMAL or CUSTOM: " + lvl);
        userLevel = level;
        mdns = Boolean.parseBoolean(p.getProperty("mdns", "false").trim());
        encrypt = Boolean.parseBoolean(p.getProperty("encrypt", "true").trim());
        model = clean(p.getProperty("model", dvr ? "LE2104" : "LW130W"));
        version = p.getProperty("version", "1.0.0").trim().replace(",", "-");
        mac = clean(p.getProperty("mac", "00-1E-75-00-00-01"));
        String rec = p.getProperty("recordings", "").trim();
        if (!rec.isEmpty()) readRecordings(new File(rec));
    }

    // ------------------------------------------------------------------ life cycle and Java API

    public synchronized void start() throws IOException {
        if (pool != null) throw new IllegalStateException("already started");
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-device");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(lo, wantHttp), 50);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        binaryServer = new ServerSocket(wantBinary, 50, lo);
        rtspServer = new ServerSocket(wantRtsp, 50, lo);
        pool.execute(() -> acceptLoop(binaryServer, true));
        pool.execute(() -> acceptLoop(rtspServer, false));
        if (mdns) {
            jmdns = JmDNS.create(lo, "standin-" + mac);
            String text = "127.0.0.1,SV:" + version + ",http:" + httpPort() + ",RTSPPort:" + rtspPort() + ",MAC:" + mac;
            jmdns.registerService(ServiceInfo.create(MDNS_TYPE, mdnsName(), httpPort(), 0, 0,
                    Collections.singletonMap("IP", text)));
        }
    }

    public synchronized void stop() {
        if (pool == null) return;
        if (jmdns != null) {
            jmdns.unregisterAllServices();
            try {
                jmdns.close();
            } catch (IOException e) {
                // closing anyway
            }
            jmdns = null;
        }
        http.stop(0);
        closeQuietly(binaryServer);
        closeQuietly(rtspServer);
        for (Socket s : open) closeQuietly(s);
        pool.shutdownNow();
        pool = null;
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int binaryPort() {
        return binaryServer.getLocalPort();
    }

    public int rtspPort() {
        return rtspServer.getLocalPort();
    }

    public boolean relay(int index) {
        synchronized (relays) {
            return index >= 0 && index < relays.length && relays[index];
        }
    }

    public String password() {
        return password;
    }

    /** What the device received that changes or commands it, oldest first. */
    public List<String> log() {
        return log;
    }

    /** mDNS instance name: LG_IPR_ (DVR) or LG_IPC_ (camera), then model, '_', MAC. */
    String mdnsName() {
        return (dvr ? "LG_IPR_" : "LG_IPC_") + model + "_" + mac;
    }

    /** Loads the properties file args[0] (recordings path relative to it), starts, runs until killed. */
    public static void main(String[] args) throws Exception {
        // the settings file: -Ddevice=<path> (not exec.args, which the build's own exec steps take too)
        File file = new File(System.getProperty("device", "stubs/device/device.properties"));
        Properties p = new Properties();
        try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        String rec = p.getProperty("recordings", "").trim();
        if (!rec.isEmpty() && !new File(rec).isAbsolute()) {
            p.setProperty("recordings", new File(file.getAbsoluteFile().getParentFile(), rec).getPath());
        }
        StandInDevice d = new StandInDevice(p);
        d.start();
        Runtime.getRuntime().addShutdownHook(new Thread(d::stop));
        System.out.println("httpPort=" + d.httpPort() + " binaryPort=" + d.binaryPort() + " rtspPort=" + d.rtspPort()
                + (d.mdns ? " mdns=" + d.mdnsName() : ""));
        System.out.flush();
        Thread.sleep(Long.MAX_VALUE);
    }

    // ------------------------------------------------------------------ state shared by the protocols

    void record(String entry) {
        log.add(entry);
        System.out.println("standin: " + entry);
    }

    /** 0 when id and password match, 1 for an unknown id, 2 for a wrong password. */
    int checkLogin(String userId, String pw) {
        if (!id.equals(userId)) return 1;
        return password.equals(pw) ? 0 : 2;
    }

    boolean setRelay(int index, boolean on) {
        synchronized (relays) {
            if (index < 0 || index >= relays.length) return false;
            relays[index] = on;
        }
        record("RELAY " + index + " " + on);
        return true;
    }

    int relayMask() {
        int m = 0;
        synchronized (relays) {
            for (int i = 0; i < relays.length && i < 32; i++) if (relays[i]) m |= 1 << i;
        }
        return m;
    }

    boolean hasPtz(int cam) {
        return cam >= 0 && cam < cameras && cam < 32 && (ptzMask & (1 << cam)) != 0;
    }

    /** Logs "PTZ <cam> <action>" when the camera has PTZ; false otherwise. */
    boolean ptz(int cam, String action) {
        if (!hasPtz(cam) || action == null) return false;
        record("PTZ " + cam + " " + action);
        return true;
    }

    int cameraMask() {
        return cameras >= 32 ? -1 : (1 << cameras) - 1;
    }

    boolean privileged() {
        return userLevel <= 2;
    }

    // ------------------------------------------------------------------ recordings

    private void readRecordings(File f) {
        List<String> lines;
        try {
            lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read recordings " + f + ": " + e.getMessage(), e);
        }
        for (int n = 0; n < lines.size(); n++) {
            String line = lines.get(n).trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] t = line.split("\\s+");
            try {
                Clip c = new Clip();
                c.cam = Integer.parseInt(t[0]);
                c.type = Integer.parseInt(t[1]);
                c.start = LocalDateTime.parse(t[2] + "T" + t[3]).toEpochSecond(ZoneOffset.UTC) / 60;
                c.end = LocalDateTime.parse(t[4] + "T" + t[5]).toEpochSecond(ZoneOffset.UTC) / 60;
                if (t.length != 6 || c.cam < 0 || c.type <= 0 || c.type > 15 || c.end <= c.start) throw new IllegalArgumentException();
                clips.add(c);
            } catch (RuntimeException e) {
                throw new IllegalArgumentException(f + ":" + (n + 1) + ": expected '<camera> <type> <yyyy-MM-dd HH:mm> <yyyy-MM-dd HH:mm>'");
            }
        }
    }

    /** The OR of the types recorded on a camera at one UTC epoch minute (0 = nothing). */
    int typeAt(int cam, long minute) {
        int t = 0;
        for (Clip c : clips) if (c.cam == cam && c.start <= minute && minute < c.end) t |= c.type;
        return t;
    }

    boolean recordedBetween(long fromMinute, long toMinute) {
        for (Clip c : clips) if (c.cam < cameras && c.start < toMinute && fromMinute < c.end) return true;
        return false;
    }

    /** {first, last} recorded second of a camera within [from, to] (epoch seconds), or null. */
    long[] recordedSpan(int cam, long from, long to) {
        long first = Long.MAX_VALUE, last = Long.MIN_VALUE;
        for (Clip c : clips) {
            if (c.cam != cam) continue;
            long lo = Math.max(from, c.start * 60), hi = Math.min(to, c.end * 60 - 1);
            if (lo <= hi) {
                first = Math.min(first, lo);
                last = Math.max(last, hi);
            }
        }
        return first <= last ? new long[] { first, last } : null;
    }

    static long utc(int year, int month, int day, int hour, int min, int sec) {
        return LocalDateTime.of(year, month, day, hour, min, sec).toEpochSecond(ZoneOffset.UTC);
    }

    static LocalDateTime utc(long epochSecond) {
        return LocalDateTime.ofEpochSecond(epochSecond, 0, ZoneOffset.UTC);
    }

    /**
     * Day flags of a month from a start instant: the client sends local midnight of the 1st in
     * UTC, which may fall late on the previous month east of Greenwich, so the month meant is the
     * one the instant plus 14 hours falls in; flag d covers the 24 hours from start + d days.
     */
    String recordedDays(long from) {
        int days = YearMonth.from(utc(from + 14 * 3600)).lengthOfMonth();
        long m0 = Math.floorDiv(from, 60);
        StringBuilder sb = new StringBuilder();
        for (int d = 0; d < days; d++) sb.append(recordedBetween(m0 + d * 1440L, m0 + (d + 1) * 1440L) ? '1' : '0');
        return sb.toString();
    }

    // ------------------------------------------------------------------ sockets

    private void acceptLoop(ServerSocket server, boolean isBinary) {
        while (!server.isClosed()) {
            Socket s;
            try {
                s = server.accept();
            } catch (IOException e) {
                return;
            }
            open.add(s);
            if (isBinary) {
                // one connection at a time, in the order they came: the client sends commands
                // that get no answer (relays, PTZ) on connections it closes at once, one after
                // another, and they must take effect in that order
                serve(s, () -> binary.serve(s));
                continue;
            }
            try {
                pool.execute(() -> serve(s, () -> {
                    // RTSP stand-in: holds the connection and drains it until the peer closes
                    InputStream in = s.getInputStream();
                    byte[] buf = new byte[4096];
                    while (in.read(buf) >= 0) {
                        // discard
                    }
                }));
            } catch (RuntimeException e) {
                open.remove(s);
                closeQuietly(s);
            }
        }
    }

    private interface Conversation {
        void run() throws IOException;
    }

    private void serve(Socket s, Conversation c) {
        try {
            c.run();
        } catch (IOException e) {
            // connection ended
        } finally {
            open.remove(s);
            closeQuietly(s);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException e) {
            // nothing to do
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/soap")) {
                soap(ex);
                return;
            }
            if (!path.equals("/control/httpapi") && !path.equals("/httpapi") && !path.equals("/alarm")) {
                send(ex, 404, "text/plain", "Error: no such page\r\n");
                return;
            }
            if (authFailure(ex) != 0) {
                ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"" + model + "\"");
                send(ex, 401, "text/plain", "Error: unauthorized\r\n");
                return;
            }
            List<String[]> q = query(ex.getRequestURI().getRawQuery());
            String cmd = q.isEmpty() ? "" : q.get(0)[0];
            StringBuilder sb = new StringBuilder();
            for (String line : api(cmd, q)) sb.append(line).append("\r\n");
            send(ex, 200, "text/plain", sb.toString());
        } catch (Exception e) {
            send(ex, 500, "text/plain", "Error: " + e + "\r\n");
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        }
    }

    /** 0 ok; 1 unknown id or no credentials; 2 wrong password. */
    private int authFailure(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || !h.regionMatches(true, 0, "Basic ", 0, 6)) return 1;
        String cred;
        try {
            cred = new String(Base64.getMimeDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return 1;
        }
        int colon = cred.indexOf(':');
        if (colon < 0) return 1;
        return checkLogin(cred.substring(0, colon), cred.substring(colon + 1));
    }

    /** Query tokens in order: the command first ({name}), then {key, value} pairs; keys may repeat. */
    private static List<String[]> query(String raw) {
        List<String[]> q = new ArrayList<String[]>();
        if (raw == null) return q;
        for (String tok : raw.split("&")) {
            if (tok.isEmpty()) continue;
            int eq = tok.indexOf('=');
            q.add(eq < 0 ? new String[] { dec(tok) } : new String[] { dec(tok.substring(0, eq)), dec(tok.substring(eq + 1)) });
        }
        return q;
    }

    private static String dec(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** Values of a key in query order (case-insensitive key). */
    private static List<String> all(List<String[]> q, String key) {
        List<String> v = new ArrayList<String>();
        for (String[] kv : q) if (kv.length == 2 && kv[0].equalsIgnoreCase(key)) v.add(kv[1]);
        return v;
    }

    private static String str(List<String[]> q, String key, String def) {
        List<String> v = all(q, key);
        return v.isEmpty() ? def : v.get(0);
    }

    private static int intq(List<String[]> q, String key, int def) {
        String v = str(q, key, null);
        return v == null || v.trim().isEmpty() ? def : Integer.parseInt(v.trim());
    }

    private List<String> api(String cmd, List<String[]> q) {
        List<String> out = new ArrayList<String>();
        switch (cmd) {
        case "GetSystemInfo":
            out.add("Model:" + model);
            out.add("Version:" + version);
            out.add("Camera:" + cameras);
            out.add(String.format("SupportProtocol:0x%04X", supportProtocol));
            out.add("RelayNum:" + relayCount);
            out.add("EnableCh:" + enableCh());
            break;
        case "GetUserGroup":
            out.add("UserLevel:" + LEVELS[userLevel - 1]);
            out.add("EnableCh:" + enableCh());
            out.add("EnableSearch:" + (userLevel <= 3));
            out.add("EnablePTZ:" + privileged());
            out.add("EnableAlarmoff:" + privileged());
            break;
        case "GetUserLevel":
            out.add("UserLevel:" + LEVELS[userLevel - 1]);
            break;
        case "GetCameraInfo": {
            int cam = intq(q, "Cam", intq(q, "channel", 0));
            if (cam < 0 || cam >= cameras) return error("no camera " + cam);
            out.add("CamName:" + names.get(cam));
            out.add("PTZ:" + (hasPtz(cam) ? "Use" : "NotUse"));
            out.add("VideoLoss:" + (((videoLoss >> cam) & 1) == 1 ? "Loss" : "NoLoss"));
            break;
        }
        case "GetRelayInfo":
            out.add(String.format("RelayInfo:0x%04X", relayMask() & 0xFFFF));
            break;
        case "GetRelayList": {
            StringBuilder sb = new StringBuilder("RelayList");
            for (int i = 0; i < relays.length; i++) sb.append(':').append(relay(i));
            out.add(sb.toString());
            break;
        }
        case "SetRelayInfo":
            if (!setRelay(intq(q, "Ch", -1), str(q, "Status", "").equalsIgnoreCase("TRUE"))) return error("no such relay");
            out.add("OK");
            break;
        case "RunRelay":
            if (!setRelay(intq(q, "relayChannel", -1), str(q, "enableRun", "").equalsIgnoreCase("true"))) return error("no such relay");
            out.add("OK");
            break;
        case "PTZCtrl": {
            String c = str(q, "PTZCmd", "").toUpperCase();
            String action = c.startsWith("CMD_PTZ_") ? c.substring(8).toLowerCase() : null;
            if ("speed".equals(action)) action = "speed " + str(q, "Speed", "");
            if (action != null && !action.startsWith("speed") && !action.matches("left|right|up|down|zoomin|zoomout|focusin|focusout|stop|start|end")) action = null;
            if (!ptz(intq(q, "Cam", -1), action)) return error("bad PTZ command");
            out.add("OK");
            break;
        }
        case "ControlPTZ": {
            String action = null;
            for (String kv : str(q, "Parameter_T", "").split("/")) {
                String[] p = kv.split(":", 2);
                if (p.length != 2) continue;
                String v = p[1].trim().toLowerCase();
                if (p[0].equals("move") && v.matches("left|right|up|down|stop")) action = v;
                if (p[0].equals("zoom")) action = v.equals("in") ? "zoomin" : v.equals("out") ? "zoomout" : v.equals("stop") ? "stop" : null;
                if (p[0].equals("focus")) action = v.equals("far") ? "focusout" : v.equals("near") ? "focusin" : v.equals("stop") ? "stop" : null;
            }
            if (!ptz(intq(q, "channel", 0), action)) return error("bad PTZ command");
            out.add("OK");
            break;
        }
        case "GetPTZConfiguration":
            out.add("USAGE:" + (hasPtz(intq(q, "channel", 0)) ? "ON" : "OFF"));
            break;
        case "EventMonitor":
        case "Monitor":
            for (String type : str(q, "Type", "Motion:Alarm:VideoLoss").split(":")) {
                if (type.isEmpty()) continue;
                out.add(String.format("%s 0x%04X", type, type.equalsIgnoreCase("VideoLoss") ? videoLoss : 0));
            }
            break;
        case "GetRecordedDay": {
            long from = utc(intq(q, "Year", 0), intq(q, "Month", 0), intq(q, "Day", 1), intq(q, "Hour", 0), intq(q, "Min", 0), intq(q, "Sec", 0));
            out.add("RecordedDay: " + recordedDays(from));
            break;
        }
        case "GetTimeTable": {
            int cam = intq(q, "Cam", 0);
            if (cam < 0 || cam >= cameras) return error("no camera " + cam);
            long m0 = Math.floorDiv(utc(intq(q, "Year", 0), intq(q, "Month", 0), intq(q, "Day", 1), intq(q, "Hour", 0),
                    intq(q, "Min", 0), intq(q, "Sec", 0)), 60);
            out.add(String.format("[Ch%02d] TimeTable:", cam));
            for (int h = 0; h < 24; h++) {
                StringBuilder sb = new StringBuilder(String.format("[%02dH]: ", h));
                for (int m = 0; m < 60; m++) sb.append(Character.forDigit(typeAt(cam, m0 + h * 60 + m), 16));
                out.add(sb.toString());
            }
            break;
        }
        case "GetRecordedTime": {
            int cam = intq(q, "Cam", 0);
            long[] t = new long[2];
            for (int i = 0; i < 2; i++) {
                t[i] = utc(num(all(q, "Year"), i), num(all(q, "Month"), i), num(all(q, "Day"), i), num(all(q, "Hour"), i),
                        num(all(q, "Min"), i), num(all(q, "Sec"), i));
            }
            long[] span = recordedSpan(cam, t[0], t[1]);
            if (span == null) return error("no recording");
            out.add("Start Time:" + slashTime(span[0]));
            out.add("End Time:" + slashTime(span[1]));
            break;
        }
        case "GetSpecProfile":
            out.add("MaxVideoIn:" + cameras);
            out.add("MaxRelayInput:" + relayCount);
            out.add("IRControlSupport:0");
            break;
        case "GetVideoEncoderConfig": {
            boolean master = intq(q, "master", 0) == 0;
            for (String[] kv : encoderConfig(master)) out.add(kv[0] + ":" + kv[1]);
            break;
        }
        case "GetVideoSourceConfig":
            for (String[] kv : sourceConfig()) out.add(kv[0] + ":" + kv[1]);
            break;
        case "GetAudioConfig":
            for (String[] kv : audioConfig()) out.add(kv[0] + ":" + kv[1]);
            break;
        case "GetDeviceInformation":
            out.add("Model:" + model);
            out.add("Version:" + version);
            out.add("MAC:" + mac);
            break;
        case "GetAudioOutStatus":
            out.add("AudioOut:false");
            break;
        case "UpdateUser": // only the admin changes its own password
            if (userLevel != 1 || !id.equals(str(q, "userID", null)) || str(q, "password", "").isEmpty()) return error("not allowed");
            password = str(q, "password", "");
            record("PASSWORD changed");
            out.add("OK");
            break;
        default:
            return error("unknown command " + cmd);
        }
        return out;
    }

    private static List<String> error(String why) {
        List<String> out = new ArrayList<String>();
        out.add("Error: " + why);
        return out;
    }

    private static int num(List<String> values, int i) {
        return Integer.parseInt(values.get(i).trim());
    }

    private static String slashTime(long sec) {
        LocalDateTime t = utc(sec);
        return t.getYear() + "/" + t.getMonthValue() + "/" + t.getDayOfMonth() + " " + t.getHour() + ":" + t.getMinute() + ":" + t.getSecond();
    }

    /** 64 chars, rightmost = channel 0, '1' for each camera the user may see. */
    private String enableCh() {
        StringBuilder sb = new StringBuilder();
        for (int ch = 63; ch >= 0; ch--) sb.append(ch < cameras ? '1' : '0');
        return sb.toString();
    }

    private String[][] encoderConfig(boolean master) {
        return new String[][] { { "enable", "true" }, { "videoCodec", "H.264" },
                { "resolutionType", master ? "1920x1080" : "640x360" }, { "frameRate", master ? "30" : "15" },
                { "bitRateType", "CBR" }, { "qualityType", master ? "High" : "Normal" },
                { "bitRate", master ? "4096" : "512" }, { "gopSize", master ? "30" : "15" }, { "deinterlacing", "false" } };
    }

    private String[][] sourceConfig() {
        return new String[][] { { "enable", "true" }, { "contrast", "50" }, { "hue", "50" }, { "brightness", "50" },
                { "sharpness", "50" }, { "videoStandard", "NTSC" }, { "captureMode", "1920x1080" }, { "sensorFramerate", "30" } };
    }

    private String[][] audioConfig() {
        return new String[][] { { "enableAudioIn", "false" }, { "audioInCodec", "G.711" }, { "enableAudioOut", "false" } };
    }

    // ------------------------------------------------------------------ SOAP

    private void soap(HttpExchange ex) throws Exception {
        if (!ex.getRequestMethod().equals("POST")) {
            send(ex, 405, "text/plain", "Error: POST only\r\n");
            return;
        }
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Element call = null;
        try (InputStream in = ex.getRequestBody()) {
            Element root = f.newDocumentBuilder().parse(in).getDocumentElement();
            Element body = firstChild(root, "Body");
            call = body == null ? null : firstChild(body, null);
        } catch (Exception e) {
            // answered as a fault below
        }
        if (call == null) {
            send(ex, 500, "text/xml; charset=utf-8", fault("no SOAP call in the request"));
            return;
        }
        String m = call.getLocalName();
        int auth = authFailure(ex);
        String result;
        if (auth != 0) {
            // the client reads a failed login from the answer: level "-1" and code 1002/1003
            result = txt(m + "Result", "-1") + txt("resultCode", auth == 1 ? "1002" : "1003");
        } else {
            result = soapCall(m, call);
        }
        if (result == null) {
            send(ex, 500, "text/xml; charset=utf-8", fault("unknown method " + m));
            return;
        }
        send(ex, 200, "text/xml; charset=utf-8", envelope("<" + m + "Response xmlns=\"" + SOAP_NS + "\">" + result + "</" + m + "Response>"));
    }

    /** The children of the method's response element, in order; null for an unknown method. */
    private String soapCall(String m, Element call) {
        int cam = intOr(val(call, "channel"), 1) - 1;
        String ok = txt("resultCode", "0");
        switch (m) {
        case "GetUserLevel":
            return txt("GetUserLevelResult", LEVELS[userLevel - 1]) + ok;
        case "GetDateTimeConfig": {
            LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC).withNano(0);
            return el("GetDateTimeConfigResult", txt("dateTime", now.toString()), txt("timeZone", "UTC")) + ok;
        }
        case "GetSpecProfile":
            return el("GetSpecProfileResult", param("MaxVideoIn", "" + cameras), param("MaxRelayInput", "" + relayCount),
                    param("IRControlSupport", "0")) + ok;
        case "GetVideoEncoderConfig":
            if (cam < 0 || cam >= cameras) return txt(m + "Result", "no channel " + (cam + 1));
            return el(m + "Result", fields(encoderConfig(!"false".equalsIgnoreCase(val(call, "Master"))))) + ok;
        case "GetVideoSourceConfig":
            if (cam < 0 || cam >= cameras) return txt(m + "Result", "no channel " + (cam + 1));
            return el(m + "Result", fields(sourceConfig())) + ok;
        case "GetAudioConfig":
            if (cam < 0 || cam >= cameras) return txt(m + "Result", "no channel " + (cam + 1));
            return el(m + "Result", fields(audioConfig())) + ok;
        case "RunRelay": {
            boolean done = setRelay(intOr(val(call, "relayChannel"), -1), "true".equalsIgnoreCase(val(call, "enableRun")));
            return done ? txt("RunRelayResult", "OK") + ok : txt("RunRelayResult", "no such relay") + txt("resultCode", "1");
        }
        case "ControlPTZ": {
            String action = null;
            for (String[] kv : pairs(call)) {
                String v = kv[1];
                if (kv[0].equals("move") && v.matches("left|right|up|down")) action = v;
                if (kv[0].equals("zoom")) action = v.equals("1") ? "zoomin" : v.equals("-1") ? "zoomout" : null;
                if (kv[0].equals("focus")) action = v.equals("1") ? "focusout" : v.equals("-1") ? "focusin" : null;
            }
            return txt("ControlPTZResult", ptz(cam, action) ? "OK" : "bad PTZ command");
        }
        case "Stop":
            return txt("StopResult", ptz(cam, "stop") ? "OK" : "no PTZ");
        case "SetPTZConfiguration": {
            String speed = null;
            for (String[] kv : pairs(call)) if (kv[0].equals("panSpeed")) speed = kv[1];
            return txt("SetPTZConfigurationResult", speed != null && ptz(cam, "speed " + speed) ? "OK" : "bad configuration");
        }
        case "GetPTZConfiguration":
            return el(m + "Result", param("USAGE", hasPtz(cam) ? "ON" : "OFF"), param("PROTOCOL", "LG-PTZ")) + ok;
        case "GetPTZProtocol":
            return txt(m + "Result", "LG-PTZ") + ok;
        case "GetPTZProtocolInfo": {
            String name = val(call, "protocolName");
            return el(m + "Result", txt("name", name == null || name.isEmpty() ? "LG-PTZ" : name),
                    range("panSpeedRange", 1, 64), range("tiltSpeedRange", 1, 64),
                    range("zoomSpeedRange", 1, 8), range("focusSpeedRange", 1, 8)) + ok;
        }
        case "UpdateUser": {
            String user = val(call, "userID"), pw = val(call, "password");
            if (!id.equals(user)) return txt("UpdateUserResult", "unknown user") + txt("resultCode", "1002");
            if (pw == null || pw.isEmpty()) return txt("UpdateUserResult", "empty password") + txt("resultCode", "1");
            if (userLevel != 1) return txt("UpdateUserResult", "not allowed") + txt("resultCode", "1");
            password = pw;
            record("PASSWORD changed");
            return txt("UpdateUserResult", "OK") + ok;
        }
        default:
            return null;
        }
    }

    private static String envelope(String inner) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV + "\"><soap:Body>"
                + inner + "</soap:Body></soap:Envelope>";
    }

    private static String fault(String why) {
        return envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + esc(why) + "</faultstring></soap:Fault>");
    }

    private static String txt(String name, String text) {
        return "<" + name + ">" + esc(text) + "</" + name + ">";
    }

    private static String el(String name, String... children) {
        return "<" + name + ">" + String.join("", children) + "</" + name + ">";
    }

    private static String param(String key, String value) {
        return el("Parameter_T", txt("key", key), txt("value", value));
    }

    private static String range(String name, int min, int max) {
        return el(name, txt("min", "" + min), txt("max", "" + max));
    }

    private static String fields(String[][] kvs) {
        StringBuilder sb = new StringBuilder();
        for (String[] kv : kvs) sb.append(txt(kv[0], kv[1]));
        return sb.toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) return (Element) n;
        }
        return null;
    }

    /** Text of the first descendant element with that local name, or null. */
    private static String val(Element e, String name) {
        NodeList l = e.getElementsByTagNameNS("*", name);
        return l.getLength() == 0 ? null : l.item(0).getTextContent().trim();
    }

    /** Every {key, value} pair found below the call (Parameter_T elements at any depth). */
    private static List<String[]> pairs(Element call) {
        List<String[]> out = new ArrayList<String[]>();
        NodeList keys = call.getElementsByTagNameNS("*", "key");
        for (int i = 0; i < keys.getLength(); i++) {
            Element value = firstChild((Element) keys.item(i).getParentNode(), "value");
            out.add(new String[] { keys.item(i).getTextContent().trim(), value == null ? "" : value.getTextContent().trim() });
        }
        return out;
    }

    private static int intOr(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // ------------------------------------------------------------------ settings helpers

    /** An integer setting, decimal or 0x hex. */
    private static int num(Properties p, String key, int def) {
        String v = p.getProperty(key);
        if (v == null || v.trim().isEmpty()) return def;
        v = v.trim();
        try {
            return v.startsWith("0x") || v.startsWith("0X") ? (int) Long.parseLong(v.substring(2), 16) : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("setting " + key + " is not a number: " + v);
        }
    }

    /** mDNS name parts: no '_', '.', ',' or spaces, which the client's parsing splits on. */
    private static String clean(String s) {
        return s.trim().replaceAll("[_.,\\s]", "-");
    }
}
