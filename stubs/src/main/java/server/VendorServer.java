/*
 * Stand-in for the vendor's servers (accounts, device activation and insurance, firmware and app
 * versions, dynamic no-fly zones, agreement pages) and for the u-blox A-GPS server. One program on
 * loopback answering the paths the app calls, in the app's JSON envelope {success, errCode, data},
 * and keeping what it is sent. Its state, with the published firmware ("firmware"), app versions
 * ("apk") and no-fly zones ("nofly": {version, dynamicZoneDtos}), is one JSON document, read from
 * and written back to the state file when one is given. Sign-in takes any well-formed account; the
 * first sign-in of a name sets its password. Registration takes the verification code last sent to
 * the account, which is printed in place of the text message or email. A firmware's file is served
 * at its fileUrl ("/firmware/...").
 * Run: java server.VendorServer [httpPort=8091] [stateFile] [agpsPort=46434]
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class VendorServer {
    static final String ERR_EMAIL = "91003";     // malformed email address
    static final String ERR_PASSWORD = "91016";  // password differs from the account's
    static final String ERR_EXISTS = "91005";    // account already registered
    static final String ERR_CODE = "91006";      // verification code not the one sent
    static final String ERR_NOT_BOUND = "91026"; // insurance number not bound to that drone
    static final String ERR_BOUND = "91027";     // insurance number already bound

    private final File file;
    private final JSONObject state;
    private HttpServer http;
    private ServerSocket agps;

    public VendorServer(File file) throws IOException {
        this.file = file;
        state = file != null && file.exists()
                ? JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        int agpsPort = args.length > 2 ? Integer.parseInt(args[2]) : 46434;
        new VendorServer(args.length > 1 ? new File(args[1]) : null).start(port, agpsPort);
        System.out.println("vendor server on 127.0.0.1:" + port + ", A-GPS on 127.0.0.1:" + agpsPort);
    }

    public void start(int httpPort, int agpsPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        agps = new ServerSocket(agpsPort, 0, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serveAgps, "agps");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() throws IOException {
        http.stop(0);
        agps.close();
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        String path = ex.getRequestURI().getPath();
        Map<String, String> shown = new HashMap<>(p);
        shown.computeIfPresent("password", (k, v) -> "***");
        System.out.println(ex.getRequestMethod() + " " + path + " " + shown);
        int code = 200;
        String type = "application/json; charset=utf-8";
        String body;
        if (path.startsWith("/v1/agreement/")) {
            // Unlike the vendor's pages, which carry the agreement's text, each answer is an HTML
            // page holding only its heading; any other page name under this path gets 404.
            String name = path.endsWith("/policy.html") ? "User agreement" : path.endsWith("/privacy.html") ? "Privacy policy" : null;
            type = "text/html; charset=utf-8";
            body = name == null ? null : "<html><head><title>" + name + "</title></head><body><h1>" + name + "</h1></body></html>";
        } else {
            try {
                synchronized (state) {
                    body = answer(path, p);
                }
            } catch (IllegalArgumentException e) {
                code = 400;
                body = e.getMessage();
            }
        }
        if (body == null) {
            code = 404;
            body = "no such path " + path;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (code == 404 && path.startsWith("/firmware/")) {
            synchronized (state) {
                bytes = firmwareFile(path);
            }
            code = bytes == null ? 404 : 200;
            type = "application/octet-stream";
            bytes = bytes == null ? body.getBytes(StandardCharsets.UTF_8) : bytes;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, Map<String, String> p) throws IOException {
        JSONObject users = obj(state, "users");
        JSONObject devices = obj(state, "devices");
        JSONObject insurances = obj(state, "insurances");
        switch (path) {
            case "/v1/user/login": {
                String name = need(p, "loginName");
                String password = need(p, "password");
                if ("1".equals(p.get("type")) && !isEmail(name)) {
                    return fail(ERR_EMAIL);
                }
                JSONObject user = users.getJSONObject(name);
                if (user == null) {
                    user = new JSONObject();
                    user.put("fimiId", String.valueOf(users.size() + 1));
                    user.put("loginName", name);
                    user.put("type", p.get("type"));
                    user.put("password", password);
                    users.put(name, user);
                    save();
                } else if (!password.equals(user.getString("password"))) {
                    return fail(ERR_PASSWORD);
                }
                JSONObject data = new JSONObject();
                data.put("fimiId", user.getString("fimiId"));
                data.put("loginName", name);
                return ok(data);
            }
            case "/v1/user/sendVerifyCode": {
                String name = need(p, "loginName");
                if ("1".equals(p.get("type")) && !isEmail(name)) {
                    return fail(ERR_EMAIL);
                }
                // 4 digits by text message, 6 by email; printed, as the message it stands for
                String code = String.valueOf(new java.util.Random().nextInt(9000) + 1000);
                if ("1".equals(p.get("type"))) {
                    code = String.valueOf(new java.util.Random().nextInt(900000) + 100000);
                }
                obj(state, "codes").put(name, code);
                save();
                System.out.println("verification code for " + name + ": " + code);
                return ok(null);
            }
            case "/v1/user/register": {
                String name = need(p, "loginName");
                if (users.containsKey(name)) {
                    return fail(ERR_EXISTS);
                }
                if (!need(p, "code").equals(obj(state, "codes").getString(name))) {
                    return fail(ERR_CODE);
                }
                obj(state, "codes").remove(name);
                JSONObject user = new JSONObject();
                user.put("fimiId", String.valueOf(users.size() + 1));
                user.put("loginName", name);
                user.put("type", p.get("type"));
                user.put("password", need(p, "password"));
                users.put(name, user);
                save();
                JSONObject data = new JSONObject();
                data.put("fimiId", user.getString("fimiId"));
                data.put("loginName", name);
                return ok(data);
            }
            case "/v1/user/sendEmail": {
                if (!isEmail(need(p, "email"))) {
                    return fail(ERR_EMAIL);
                }
                JSONObject mail = new JSONObject(new HashMap<>(p));
                mail.put("time", System.currentTimeMillis());
                arr(state, "emails").add(mail);
                save();
                return ok(null);
            }
            case "/v1/insurance/activeDevice": {
                String sn = need(p, "droneSn");
                if (!devices.containsKey(sn)) {
                    devices.put(sn, System.currentTimeMillis());
                    save();
                }
                return ok(null);
            }
            case "/v1/insurance/checkDroneActiveStatus2":
                return ok(status(devices.containsKey(need(p, "droneSn")) ? "1" : "0"));
            case "/v1/insurance/checkInsuranceSn":
                return ok(status(insurances.containsKey(need(p, "insuranceSn")) ? "2" : "1"));
            case "/v1/insurance/getInsuranceInfo":
                return ok(insurances.getJSONObject(need(p, "insuranceSn")));
            case "/v1/insurance/activceInsurance": {
                String sn = need(p, "droneSn");
                String insuranceSn = need(p, "insuranceSn");
                String email = need(p, "email");
                if (insurances.containsKey(insuranceSn)) {
                    return fail(ERR_BOUND);
                }
                if (!isEmail(email)) {
                    return fail(ERR_EMAIL);
                }
                JSONObject info = new JSONObject();
                info.put("id", insurances.size() + 1);
                info.put("insuranceSn", insuranceSn);
                info.put("droneSn", sn);
                info.put("email", email);
                info.put("status", "2");
                info.put("activeTime", System.currentTimeMillis());
                info.put("activeCount", "1");
                // valid for a year; the number and email may be changed three times
                info.put("retainedTime", System.currentTimeMillis() + 365L * 24 * 3600 * 1000);
                info.put("retainedCount", "3");
                insurances.put(insuranceSn, info);
                save();
                return ok(null);
            }
            case "/v1/insurance/updateEmail": {
                JSONObject info = insurances.getJSONObject(need(p, "insuranceSn"));
                String email = need(p, "email");
                if (info == null || !need(p, "droneSn").equals(info.getString("droneSn"))) {
                    return fail(ERR_NOT_BOUND);
                }
                if (!isEmail(email)) {
                    return fail(ERR_EMAIL);
                }
                info.put("email", email);
                info.put("retainedCount", String.valueOf(Math.max(0, info.getIntValue("retainedCount") - 1)));
                save();
                return ok(null);
            }
            case "/v1/insurance/updateInsuranceSn": {
                JSONObject info = insurances.getJSONObject(need(p, "insuranceSn"));
                String sn = need(p, "droneSn");
                if (info == null) {
                    return fail(ERR_NOT_BOUND);
                }
                info.put("droneSn", sn);
                info.put("activeTime", System.currentTimeMillis());
                info.put("activeCount", String.valueOf(info.getIntValue("activeCount") + 1));
                info.put("retainedCount", String.valueOf(Math.max(0, info.getIntValue("retainedCount") - 1)));
                save();
                return ok(null);
            }
            case "/v3/firmware/getFirmwareDetail":
                return ok(arr(state, "firmware"));
            case "/v1/apk/getNewVersion": {
                String pkgName = need(p, "pkgName");
                boolean beta = "1".equals(p.get("beta"));
                JSONObject newest = null;
                for (Object o : arr(state, "apk")) {
                    JSONObject apk = (JSONObject) o;
                    if (pkgName.equals(apk.getString("pkgName")) && (beta || !apk.getBooleanValue("beta"))
                            && (newest == null || apk.getIntValue("newVersion") > newest.getIntValue("newVersion"))) {
                        newest = apk;
                    }
                }
                return ok(newest);
            }
            case "/v1/flightlog/upload": {
                JSONObject log = new JSONObject();
                log.put("name", need(p, "name"));
                log.put("type", p.get("type"));
                log.put("size", Base64.getDecoder().decode(need(p, "data")).length);
                arr(state, "flightlogs").add(log);
                save();
                return ok(status("received"));
            }
            case "/v1/nofly/getDynamicNoflyPois": {
                JSONObject nofly = obj(state, "nofly");
                String deviceType = p.get("deviceType");
                JSONArray zones = new JSONArray();
                for (Object o : arr(nofly, "dynamicZoneDtos")) {
                    String zoneType = ((JSONObject) o).getString("deviceType");
                    if (zoneType == null || zoneType.equals(deviceType)) {
                        zones.add(o);
                    }
                }
                JSONObject data = new JSONObject();
                data.put("version", nofly.getIntValue("version"));
                data.put("dynamicZoneDtos", zones);
                return ok(data);
            }
            default:
                return null;
        }
    }

    /**
     * The file of the published firmware whose fileUrl ends with the path: "size" bytes (1024 when
     * not given) of a pattern made from its version.
     */
    private byte[] firmwareFile(String path) {
        for (Object o : arr(state, "firmware")) {
            JSONObject fw = (JSONObject) o;
            String url = fw.getString("fileUrl");
            if (url != null && url.endsWith(path)) {
                byte[] bytes = new byte[fw.containsKey("size") ? fw.getIntValue("size") : 1024];
                for (int i = 0; i < bytes.length; i++) {
                    // Unlike the vendor's files, which are real firmware images, these bytes are
                    // made up: with logicVersion 3 they run 3, 10, 17, 24 and so on, wrapping
                    // modulo 256 through the byte cast.
                    bytes[i] = (byte) (i * 7 + fw.getIntValue("logicVersion"));
                }
                return bytes;
            }
        }
        return null;
    }

    private static JSONObject status(String status) {
        JSONObject data = new JSONObject();
        data.put("status", status);
        return data;
    }

    private static String ok(Object data) {
        JSONObject answer = new JSONObject();
        answer.put("success", true);
        answer.put("data", data);
        return answer.toJSONString();
    }

    private static String fail(String errCode) {
        JSONObject answer = new JSONObject();
        answer.put("success", false);
        answer.put("errCode", errCode);
        return answer.toJSONString();
    }

    private static String need(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("missing parameter " + key);
        }
        return value;
    }

    private static boolean isEmail(String s) {
        return s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static JSONObject obj(JSONObject parent, String key) {
        if (parent.getJSONObject(key) == null) {
            parent.put(key, new JSONObject());
        }
        return parent.getJSONObject(key);
    }

    private static JSONArray arr(JSONObject parent, String key) {
        if (parent.getJSONArray(key) == null) {
            parent.put(key, new JSONArray());
        }
        return parent.getJSONArray(key);
    }

    private static void parse(String text, Map<String, String> p) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private void save() throws IOException {
        if (file != null) {
            // Written beside the file and moved over it, so a reader never sees it half written.
            File written = new File(file.getPath() + ".new");
            Files.write(written.toPath(), JSON.toJSONString(state, SerializerFeature.PrettyFormat).getBytes(StandardCharsets.UTF_8));
            Files.move(written.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        }
    }

    /**
     * A-GPS: the request "cmd=aid;user=..;pwd=..;lat=..;lon=..;pacc=..;" is answered with the
     * u-blox server's text header and one UBX AID-INI message: the given position and this
     * machine's GPS time. The connection is then closed, which ends the reply.
     */
    private void serveAgps() {
        while (!agps.isClosed()) {
            try (Socket socket = agps.accept()) {
                socket.setSoTimeout(2000);
                String request = readAgpsRequest(socket.getInputStream());
                System.out.println("A-GPS " + request.replaceAll("pwd=[^;]*", "pwd=***"));
                Map<String, String> p = new HashMap<>();
                for (String part : request.split(";")) {
                    int eq = part.indexOf('=');
                    if (eq > 0) {
                        p.put(part.substring(0, eq), part.substring(eq + 1));
                    }
                }
                // The user and pwd fields are parsed but never checked, so any credentials get an
                // answer, unlike u-blox's server, which answers only registered ones; a missing
                // lat or lon counts as 0, and a missing pacc counts as 1000 m.
                byte[] ubx = aidIni(Double.parseDouble(p.getOrDefault("lat", "0")), Double.parseDouble(p.getOrDefault("lon", "0")),
                        Integer.parseInt(p.getOrDefault("pacc", "1000")));
                OutputStream out = socket.getOutputStream();
                out.write(("u-blox a-gps server (c) 1997-2009 u-blox AG\nContent-Length: " + ubx.length
                        + "\nContent-Type: application/ublox\n\n").getBytes(StandardCharsets.US_ASCII));
                out.write(ubx);
                out.flush();
            } catch (IOException | RuntimeException e) {
                if (!agps.isClosed()) {
                    System.out.println("A-GPS " + e);
                }
            }
        }
    }

    private static String readAgpsRequest(InputStream in) throws IOException {
        StringBuilder text = new StringBuilder();
        byte[] buf = new byte[256];
        try {
            int n;
            while (!(text.indexOf("pacc=") >= 0 && text.charAt(text.length() - 1) == ';') && (n = in.read(buf)) > 0) {
                text.append(new String(buf, 0, n, StandardCharsets.US_ASCII));
            }
        } catch (SocketTimeoutException e) {
            // the request ends with what came so far
        }
        return text.toString();
    }

    /**
     * Unlike u-blox's server, whose answer also carries satellite orbit data such as ephemeris and
     * almanac messages, this builds only the one AID-INI message, so the receiver gets a starting
     * position and time but no orbits.
     */
    private static byte[] aidIni(double lat, double lon, int paccMeters) {
        long gpsMs = System.currentTimeMillis() - 315964800000L + 18000L;
        ByteBuffer b = ByteBuffer.allocate(56).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 0xB5).put((byte) 0x62).put((byte) 0x0B).put((byte) 0x01).putShort((short) 48);
        b.putInt((int) Math.round(lat * 1e7)).putInt((int) Math.round(lon * 1e7)).putInt(0).putInt(paccMeters * 100);
        b.putShort((short) 0).putShort((short) (gpsMs / 604800000L)).putInt((int) (gpsMs % 604800000L)).putInt(0);
        b.putInt(2000).putInt(0).putInt(0).putInt(0);
        b.putInt(0x63); // position and time valid, position as latitude/longitude, altitude invalid
        int ckA = 0;
        int ckB = 0;
        for (int i = 2; i < 54; i++) {
            ckA = (ckA + (b.get(i) & 0xff)) & 0xff;
            ckB = (ckB + ckA) & 0xff;
        }
        b.put((byte) ckA).put((byte) ckB);
        return b.array();
    }
}
