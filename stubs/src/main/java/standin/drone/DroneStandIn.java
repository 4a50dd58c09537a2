// Stand-in for the drone (a device) behind the remote controller's USB accessory: a loopback TCP peer speaking the app's wire format, answering versions, acking commands, streaming reports, answering its radio module's baseband frames and logging what the app sends.
package standin.drone;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Usage: java -cp stubs/target/classes standin.drone.DroneStandIn [port] (or -Ddrone.port=N;
 * 0 or none picks a free port; -Ddrone.battery=N starts it with N% charge, else 95). Prints
 * "listening on 127.0.0.1:PORT", then one line per command received. Serves one link at a time;
 * the state outlives a reconnect.
 */
public final class DroneStandIn {

    /** Module ids in header bytes 6 (source) and 7 (target): the app's ModuleType ordinals. */
    static final String[] MODULES = {"GCS", "FC", "RC", "CAMERA", "GIMBAL", "BATTERY", "ESC", "NFZ",
            "CV", "REPEATER_RC", "REPEATER_VEHICLE", "ULTRASONIC", "REMOTE_ID"};
    static final int GCS = 0, FC = 1, RC = 2, CAMERA = 3, GIMBAL = 4, REPEATER_RC = 9, REPEATER_VEHICLE = 10;
    static final int NFZ = 7;
    /** Vision: 15/3 gives the target's box (LE shorts left, top, right, bottom, status), 15/16 0 turns it off. */
    static final int CV = 8;
    /** Container type of the live video stream. */
    static final int VIDEO = 2;
    /** The radio's frequency points (MHz): 2402 and every 4 MHz up. */
    static final int FREQUENCY_POINTS = 21;
    /** Firmware type in version replies when the query names none: DevicePoller's numbers (gimbal, remote id: none there). */
    static final int[] FIRMWARE_TYPES = {0, 0, 1, 4, 3, 5, 14, 10, 9, 11, 12, 13, 15};

    /** Flight-controller commands (group 3) that change flight state; 52 carries LE lon, lat doubles. */
    static final int TAKE_OFF = 16, LAND = 21, RETURN_HOME = 24, FLY_TO = 52;
    /**
     * AI modes started and ended by a flight-controller command, as {group, msgId, mode}: the mode
     * is the heart's control model (the app's flight mode; 1 = none): tripod 4/41 on, 4/42 off;
     * heading lock 4/51 on, 4/52 off; fixed wing 13/7; aerial photography 3/1 on, 3/0 off;
     * follow 3/67, auto photo 3/59, gravitation 3/96 (3/97, 3/98 end it), point to point 3/51,
     * spiral 3/48, orbit 3/32 (its last start step); 3/80 ends any AI mode. A mode starts only
     * from none (the routes' preview toggle, also 3/32, comes while a route runs).
     */
    static final int[][] AI_MODE_COMMANDS = {{4, 41, 15}, {4, 42, 1}, {4, 51, 12}, {4, 52, 1},
            {13, 7, 13}, {3, 1, 16}, {3, 0, 1}, {3, 67, 11}, {3, 59, 10}, {3, 96, 18}, {3, 97, 1},
            {3, 98, 1}, {3, 51, 4}, {3, 48, 14}, {3, 32, 5}, {3, 80, 1}};
    /**
     * Waypoint route (group 3): 36 uploads one point (body bytes: mode 4, index 5, LE lon and lat
     * doubles at 8 and 16, speed in dm/s at 24, height in cm at 26), 37 the route's settings, which ends the upload
     * and flies the route (control model 6) point by point; 3/1 reports the point flown to.
     */
    static final int ROUTE_POINT = 36, ROUTE_SETTINGS = 37, ROUTE_MODE = 6;
    /** Cancels of a running take-off, landing or return home (group 3): the drone holds where it is. */
    static final int CANCEL_TAKE_OFF = 19, CANCEL_LAND = 26, CANCEL_RETURN = 29;
    /** Ack decoders in the app read at most 54 fixed body bytes; echoed fields are padded to this. */
    static final int ACK_FIELDS = 64;
    static final int TICK_MS = 100;
    /** Card space in KB: the app divides by 1024 twice to show GB. */
    static final int SD_FREE = 29000 * 1024, SD_TOTAL = 30436 * 1024;
    /** Charge the drone keeps to return home and to land (mAh of BATTERY_MAH: 25%, 10%). */
    static final int BATTERY_MAH = 3500, RETURN_MAH = 875, LAND_MAH = 350;
    /** Error word 1, bit 2: the battery is down to its return-home charge. */
    static final int LOW_BATTERY_ERROR = 1 << 2;
    /** Where the drone faces (degrees from north): it stands facing east. */
    static final int HEADING = 90;
    static final double HOME_LAT = 22.5431, HOME_LON = 113.9436, METRES_PER_DEGREE = 111320;

    /** The drone main started last, whose remote pressRcKey presses. */
    private static volatile DroneStandIn running;
    private final Object lock = new Object();
    private OutputStream out;
    private int reportSeq;
    private int videoSeq;
    /** The box the vision tracks (left, top, width, height), or null; the target drifts right a pixel a report. */
    private int[] cvTarget;
    private int ticks;

    // Flight state.
    private boolean flying;
    private boolean travelling;
    private boolean returning;
    private float height;
    private float targetHeight;
    private double lat = HOME_LAT, lon = HOME_LON;
    private double goalLat, goalLon;
    private int flightTicks;
    private int battery = Integer.getInteger("drone.battery", 95);
    /** Control model the heart reports: the AI mode last started, 1 when none. */
    private int aiMode = 1;
    /** The route's points as uploaded ({lat, lon, height m, speed m/s}); the point flown to, -1 when none. */
    private final java.util.List<double[]> route = new java.util.ArrayList<>();
    private int routePoint = -1;

    // Camera state: mode (0x10 photo, 0x20 video) and the 41-byte parameter block of reply 2/64.
    private final byte[] cameraParams = new byte[41];
    private int cameraMode = 0x10;

    // Gimbal pitch in hundredths of a degree, set by 9/28 (whole degrees, LE int).
    private int gimbalPitch;

    // Compass calibration (13/5 commands, 13/6 state): step 1 level, 2 vertical, -126 finishing;
    // each step's sampling is done after a few state queries.
    private int caliStep;
    private int caliPolls;
    private int imuPolls;
    // Flight-controller parameters set with 4/5 (index -> the four value bytes), read with 4/6;
    // the drone starts with a speed limit (3) of 10 m/s, a height limit (5) of 120 m and a
    // distance limit (7) of 500 m.
    private final Map<Integer, byte[]> fcParams = new HashMap<>(Map.of(3, le(4).putFloat(10f).array(),
            5, le(4).putFloat(120f).array(), 7, le(4).putFloat(500f).array()));
    // Stick EXP (4/25) and sensitivities (4/33 yaw trip, 4/35 brake, 4/37 attitude and yaw): the
    // roll, pitch, yaw and throttle percents each keeps (50 until set), read with the id above.
    private final Map<Integer, byte[]> sensitivities = new HashMap<>();
    // Gimbal calibration (9/44 0 starts, 1 stops it): its progress, -1 when none runs.
    private int gimbalCalibration = -1;
    // The radio module (baseband frames): hop mode (0 auto, 1 manual, set with 70), the frequency
    // registers set with 28, in the order the app reads them (whole part, then the 24-bit
    // fraction high byte first), the channel in use and whether it reports its sweep (17).
    private int hopMode;
    private byte[] frequencyRegs = new byte[4];
    private int radioChannel = 5;
    private boolean sweeping;
    // Metering point last set with 2/71; 2/106 answers whether it is on and 2/72 the point.
    private boolean metering;
    private int meteringX, meteringY;
    /** The relay's parameters by message id (48 bandwidth, 49 channel, 50 power), as last set. */
    private final Map<Integer, Integer> relayParams = new java.util.TreeMap<>();
    /** The camera card's files, served over the media-file group. */
    private final MediaStore media = new MediaStore();

    /** Last fields each (module, group, msgId) was sent with, returned when a later one has none. */
    private final Map<Integer, byte[]> lastFields = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("drone.port", 0);
        ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        log("listening on 127.0.0.1:" + server.getLocalPort());
        DroneStandIn drone = new DroneStandIn();
        running = drone;
        new Thread(drone::tickLoop, "drone-reports").start();
        while (true) {
            try (Socket socket = server.accept()) {
                socket.setTcpNoDelay(true);
                log("link up");
                drone.serve(socket.getInputStream(), socket.getOutputStream());
            } catch (IOException e) {
                log("link error: " + e.getMessage());
            }
            synchronized (drone.lock) {
                drone.out = null;
            }
            log("link down");
        }
    }

    static void log(String line) {
        System.out.println("[drone] " + line);
        System.out.flush();
    }

    private void serve(InputStream in, OutputStream link) throws IOException {
        synchronized (lock) {
            out = link;
        }
        Wire.Splitter splitter = new Wire.Splitter();
        byte[] buffer = new byte[16384];
        int n;
        while ((n = in.read(buffer)) > 0) {
            for (byte[] c : splitter.feed(buffer, n)) {
                int type = c[0] & 0xFF;
                byte[] payload = Arrays.copyOfRange(c, 1, c.length);
                if (type == Wire.CONTAINER_BASEBAND && payload.length >= 10) {
                    synchronized (lock) {
                        radio(payload);
                    }
                    continue;
                }
                if (type != Wire.CONTAINER_FMLINK && type != 1) {
                    log("container type " + type + " (not FmLink4, not answered) payload=" + Wire.hex(payload, 0));
                    continue;
                }
                StringBuilder problems = new StringBuilder();
                for (Wire.Frame f : Wire.frames(payload, problems)) {
                    handle(f);
                }
                if (problems.length() > 0) {
                    log(problems + " payload=" + Wire.hex(payload, 0));
                }
            }
        }
    }

    private void handle(Wire.Frame f) throws IOException {
        String module = f.target < MODULES.length ? MODULES[f.target] : "?";
        log("cmd module=" + module + "(" + f.target + ") group=" + f.group() + " msgId=" + f.msgId()
                + " seq=" + f.seqNo + " payload=" + Wire.hex(f.body, f.body.length >= 4 ? 4 : Math.min(2, f.body.length)));
        if (f.body.length < 2) {
            log("  no group/msgId in the body: not answered");
            return;
        }
        synchronized (lock) {
            apply(f);
            Wire.Frame reply = new Wire.Frame();
            reply.deviceId = f.deviceId;
            reply.channel = f.channel;
            reply.source = f.target;
            reply.target = f.source;
            reply.seqNo = f.seqNo;
            reply.body = message(f.group(), f.msgId(), f.body.length > 2 ? f.body[2] & 0x0F : 0, ackFields(f));
            send(Wire.container(Wire.CONTAINER_FMLINK, Wire.frame(reply)));
            if (f.group() == MediaStore.GROUP) {
                send(media.data(f));
            }
        }
    }

    /**
     * The radio module's baseband commands (frame bytes 2-3): 25 asks its state, answered with a
     * 0x19 frame; 17 turns its sweep report on (1) or off; 70 sets auto (1) or manual (0) hopping;
     * 28 sets the frequency (register bytes 3-6: the fraction low byte first, then the whole part,
     * in 19.5 MHz steps).
     */
    private void radio(byte[] frame) throws IOException {
        int cmd = Wire.le(frame, 2, 2);
        byte[] data = Arrays.copyOfRange(frame, 10, Math.min(frame.length, 10 + Wire.le(frame, 6, 2)));
        log("baseband cmd=" + cmd + " payload=" + Wire.hex(data, 0));
        if (cmd == 25) {
            // Band 1 (2.4 GHz), the hop mode, channel 1 on, the frequency registers (bytes 16-19).
            ByteBuffer state = ByteBuffer.allocate(42).put(1, (byte) 1).put(3, (byte) hopMode).put(6, (byte) 1);
            state.position(16);
            send(Wire.container(Wire.CONTAINER_BASEBAND, Wire.baseband(0x19, state.put(frequencyRegs).array())));
        } else if (cmd == 17 && data.length > 0) {
            sweeping = data[0] == 1;
        } else if (cmd == 70 && data.length > 0) {
            hopMode = data[0] == 1 ? 0 : 1;
        } else if (cmd == 28 && data.length >= 7) {
            frequencyRegs = new byte[]{data[6], data[5], data[4], data[3]};
            double mhz = (Wire.le(data, 3, 3) / 16777216.0 + (data[6] & 0xFF)) * 19.5;
            radioChannel = (int) Math.max(0, Math.min(FREQUENCY_POINTS - 1, Math.round((mhz - frequency(0)) / 4)));
        }
    }

    static int frequency(int point) {
        return 2402 + 4 * point;
    }

    /**
     * The radio's sweep report (a 0x11 frame's data, the frame's bytes 10-399): both links'
     * signal-to-noise 640 (10 dB), the 168 energies of the sweep (a quiet band, from byte 8), the
     * channel in use (byte 355), locked (byte 359), the drone's signal-to-noise (bytes 388-389).
     */
    private byte[] sweep() {
        ByteBuffer p = le(390).putShort((short) 640).putShort((short) 640);
        p.position(8);
        for (int i = 0; i < 168; i++) {
            p.putShort((short) (-100 + (i * 7 + ticks) % 15));
        }
        return p.put(355, (byte) radioChannel).put(359, (byte) 1).putShort(388, (short) 640).array();
    }

    /** The plain state that commands change; the next report shows it. */
    private void apply(Wire.Frame f) {
        byte[] b = f.body;
        for (int[] c : AI_MODE_COMMANDS) {
            if (f.target == FC && f.group() == c[0] && f.msgId() == c[1] && (flying && aiMode == 1 || c[2] == 1)) {
                aiMode = c[2];
                log("  ai mode " + aiMode);
                if (aiMode == 1 && routePoint >= 0) {
                    // A route ended before its last point: the drone hovers where it is.
                    routePoint = -1;
                    travelling = false;
                }
            }
        }
        if (f.target == FC && f.group() == 3) {
            if (f.msgId() == TAKE_OFF && !flying) {
                flying = true;
                flightTicks = 0;
                targetHeight = 4f;
            } else if (f.msgId() == LAND && flying) {
                travelling = returning = false;
                targetHeight = 0f;
            } else if (f.msgId() == RETURN_HOME && flying) {
                travelling = returning = true;
                goalLat = HOME_LAT;
                goalLon = HOME_LON;
            } else if ((f.msgId() == CANCEL_TAKE_OFF || f.msgId() == CANCEL_LAND || f.msgId() == CANCEL_RETURN) && flying) {
                targetHeight = height;
                travelling = returning = false;
            } else if (f.msgId() == FLY_TO && flying && b.length >= 20) {
                ByteBuffer point = ByteBuffer.wrap(b, 4, b.length - 4).order(ByteOrder.LITTLE_ENDIAN);
                goalLon = point.getDouble();
                goalLat = point.getDouble();
                // The point's height in decimetres, when it names one.
                short height = b.length >= 22 ? point.getShort() : 0;
                targetHeight = height > 0 ? height / 10f : targetHeight;
                travelling = true;
                returning = false;
            } else if (f.msgId() == ROUTE_POINT && b.length >= 28) {
                ByteBuffer point = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
                int index = b[5] & 0xFF;
                if (index == 0) {
                    route.clear();
                }
                double pointLon = point.getDouble(8), pointLat = point.getDouble(16);
                route.add(new double[]{pointLat, pointLon, point.getShort(26) / 100.0, point.getShort(24) / 10.0});
                log("  route point " + index + " " + pointLat + "," + pointLon);
            } else if (f.msgId() == ROUTE_SETTINGS && !route.isEmpty()) {
                // The settings end the upload: the drone takes off if it must and flies the route.
                if (!flying) {
                    flying = true;
                    flightTicks = 0;
                }
                aiMode = ROUTE_MODE;
                flyToRoutePoint(0);
                log("  route of " + route.size() + " points flown");
            }
        } else if (f.target == FC && f.group() == 4 && f.msgId() == 5 && b.length >= 9) {
            // A flight-controller parameter (index, float as the app encodes it), read with 4/6.
            fcParams.put((int) b[4], Arrays.copyOfRange(b, 5, 9));
        } else if (f.target == FC && f.group() == 4 && (f.msgId() == 25 || f.msgId() == 33 || f.msgId() == 35
                || f.msgId() == 37) && b.length >= 9) {
            // A mask (1 roll, 2 pitch, 4 yaw, 8 throttle), then the four percents: the masked ones are kept.
            byte[] kept = sensitivities.computeIfAbsent(f.msgId(), k -> new byte[]{50, 50, 50, 50});
            for (int i = 0; i < 4; i++) {
                kept[i] = (b[4] >> i & 1) != 0 ? b[5 + i] : kept[i];
            }
        } else if (f.target == GIMBAL && f.group() == 9 && f.msgId() == 44 && b.length >= 5) {
            gimbalCalibration = b[4] == 0 ? 0 : -1;
        } else if (f.target == FC && f.group() == 13 && f.msgId() == 5 && b.length >= 6) {
            // Command byte: 0 start, 1 next step, 2 all done, 3 quit.
            caliPolls = 0;
            caliStep = b[5] == 0 ? 1 : b[5] != 1 ? 0 : caliStep == 1 ? 2 : caliStep == 2 ? -126 : caliStep;
        } else if (f.target == CAMERA && f.group() == 2) {
            if (f.msgId() == 2) {
                cameraMode = 0x10;
            } else if (f.msgId() == 3) {
                cameraMode = 0x20;
            } else if (f.msgId() == 6 && b.length >= 7) {
                cameraParams[15] = b[4];
                cameraParams[13] = b[6];
            } else if (f.msgId() == 0x6d && b.length >= 5) {
                cameraParams[39] = b[4];
            } else if (f.msgId() == 99 && b.length >= 5) {
                // Image mode (0 auto, 1 manual): 2/64 reports it (byte 25).
                cameraParams[25] = b[4];
            } else if (f.msgId() == 87 && b.length >= 5) {
                // Photo format (0 JPG, 1 RAW, 2 JPG+RAW): 2/64 reports it (byte 34).
                cameraParams[34] = b[4];
            } else if (f.msgId() == 0x47 && b.length >= 7) {
                // Metering at a preview point (mode, x, y on 0..255); 2/64 reports the mode (byte 23).
                cameraParams[23] = b[4];
                meteringX = b[5] & 0xFF;
                meteringY = b[6] & 0xFF;
                metering = true;
            } else if ((f.msgId() == 25 || f.msgId() == 27 || f.msgId() == 29) && b.length >= 5) {
                // EV, shutter and ISO index settings: the parameter block keeps them (bytes 13-15).
                cameraParams[13 + (f.msgId() - 25) / 2] = b[4];
            } else if (f.msgId() == 103 && b.length >= 5 && b[4] >= 0 && b[4] <= 5) {
                // Photo mode by its row (single 16, burst 21, AEB 20, timelapse 2s and 4s 19,
                // panorama 22); 2/64 and 2/21 report it.
                cameraMode = new int[]{0x10, 0x15, 0x14, 0x13, 0x13, 0x16}[b[4]];
            } else if (f.msgId() == 101 && b.length >= 5 && (b[4] == 0 || b[4] == 1)) {
                // Record mode by its row (normal 32, slow 33).
                cameraMode = 0x20 + b[4];
            }
        } else if (f.target == CV && f.group() == 15 && f.msgId() == 3 && b.length >= 12) {
            ByteBuffer box = ByteBuffer.wrap(b, 4, 8).order(ByteOrder.LITTLE_ENDIAN);
            int left = box.getShort(), top = box.getShort();
            cvTarget = new int[]{left, top, box.getShort() - left, box.getShort() - top};
        } else if (f.target == CV && f.group() == 15 && f.msgId() == 16 && b.length >= 5 && b[4] == 0) {
            cvTarget = null;
        } else if (f.target == REPEATER_VEHICLE && f.group() == 14 && f.msgId() >= 48 && f.msgId() <= 50 && b.length >= 5) {
            // The relay's parameters from the debug page (acked with status 0): bandwidth 48,
            // channel 49, power 50 (a LE int).
            relayParams.put(f.msgId(), f.msgId() == 50 && b.length >= 8 ? Wire.le(b, 4, 4) : b[4]);
            log("  relay bandwidth, channel, power " + relayParams);
        } else if (f.target == GIMBAL && f.group() == 9 && f.msgId() == 28 && b.length >= 8) {
            gimbalPitch = ByteBuffer.wrap(b, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() * 100;
        }
    }

    /**
     * Reply fields in the shape the app's decoder for this group/msgId reads: version 16/177 in
     * its 22-byte form (type = the query's field, else FIRMWARE_TYPES; soft version 100), serial
     * 16/178, camera parameters 2/64, a report for a query naming one; otherwise the command's
     * fields (or, when it has none, the last ones sent with this message, or for a gimbal query
     * those of its set) padded with zeros.
     */
    private byte[] ackFields(Wire.Frame f) {
        byte[] mediaFields = f.group() == MediaStore.GROUP ? media.ackFields(f) : null;
        if (mediaFields != null) {
            return mediaFields;
        }
        int type = f.body.length > 4 ? f.body[4] : FIRMWARE_TYPES[Math.min(f.target, 12)];
        if (f.group() == 16 && f.msgId() == 177) {
            return le(22).put((byte) type).put((byte) 1).putShort((short) 1).putShort((short) 100)
                    .putInt(0).putInt(0).putInt(0).putInt(0).array();
        }
        if (f.group() == 16 && f.msgId() == 178) {
            return le(17).put((byte) type).put((byte) 1).put((byte) 178)
                    .put("STANDIN0000001".getBytes()).array();
        }
        if (f.target == FC && f.group() == 4 && f.msgId() == 60) {
            // Chirp (find-drone beep) state: the one last set with 4/59 (0 off until then).
            byte[] set = lastFields.get(FC << 16 | 4 << 8 | 59);
            return le(ACK_FIELDS).put(set != null ? set[0] : 0).array();
        }
        if (f.target == NFZ && f.group() == 17 && f.msgId() == 0x80 && f.body.length >= 6) {
            // No-fly-zone transfer request: the version asked for, GPS valid, ready to receive (1).
            return le(ACK_FIELDS).put(f.body[4]).put(f.body[5]).put((byte) 1).put((byte) 1).array();
        }
        if (f.target == CAMERA && f.group() == 2 && f.msgId() == 64) {
            return ByteBuffer.wrap(cameraParams.clone()).order(ByteOrder.LITTLE_ENDIAN).put(1, (byte) cameraMode)
                    .putInt(5, SD_FREE).putInt(9, SD_TOTAL).array();
        }
        int key = f.target << 16 | f.group() << 8 | f.msgId();
        if (f.target == FC && f.group() == 4 && f.msgId() == 6 && f.body.length > 4) {
            byte[] value = fcParams.getOrDefault((int) f.body[4], new byte[4]);
            return le(ACK_FIELDS).put(f.body[4]).put(value).array();
        }
        if (f.target == REPEATER_RC && f.group() == 14 && f.msgId() == 12) {
            // Image transmission mode: the one last set with 14/11 (0 fluent until then).
            byte[] set = lastFields.get(REPEATER_RC << 16 | 14 << 8 | 11);
            return le(ACK_FIELDS).put(set != null ? set[0] : 0).array();
        }
        if (f.target == RC && f.group() == 11 && f.msgId() == 18) {
            // Stick mode: the one last set with 11/17 (1, America, until then).
            byte[] set = lastFields.get(RC << 16 | 11 << 8 | 17);
            return le(ACK_FIELDS).put(set != null ? set[0] : 1).array();
        }
        if (f.target == CAMERA && f.group() == 2 && f.msgId() == 106) {
            return le(ACK_FIELDS).put((byte) (metering ? 1 : 0)).array();
        }
        if (f.target == CAMERA && f.group() == 2 && f.msgId() == 72) {
            return le(ACK_FIELDS).put((byte) (metering ? 2 : 0)).put((byte) meteringX).put((byte) meteringY).array();
        }
        if (f.target == FC && f.group() == 3 && f.msgId() == 104) {
            // The point-to-point target: the point last sent with 3/52, in its shape.
            byte[] point = lastFields.getOrDefault(FC << 16 | 3 << 8 | FLY_TO, new byte[0]);
            return Arrays.copyOf(point, ACK_FIELDS);
        }
        if (f.target == FC && f.group() == 13 && f.msgId() == 6) {
            // Sensor, type, step, status (0 sampling, 1 sample done, 2 done), error, six percents.
            int status = caliStep == -126 ? 2 : ++caliPolls >= 3 ? 1 : 0;
            return le(14).put((byte) 0).put((byte) 0).put((byte) caliStep).put((byte) status).array();
        }
        if (f.target == FC && f.group() == 4 && (f.msgId() == 26 || f.msgId() == 34 || f.msgId() == 36
                || f.msgId() == 38)) {
            return Arrays.copyOf(sensitivities.getOrDefault(f.msgId() - 1, new byte[]{50, 50, 50, 50}), ACK_FIELDS);
        }
        if (f.target == FC && f.group() == 4 && f.msgId() == 13) {
            // The lost-link action last set with 4/12 (0, return home, until then).
            byte[] set = lastFields.get(FC << 16 | 4 << 8 | 12);
            return le(ACK_FIELDS).put(set != null ? set[0] : 0).array();
        }
        if (f.target == FC && f.group() == 4 && f.msgId() == 9) {
            // The return height last set with 4/8 (50 m until then).
            return Arrays.copyOf(lastFields.getOrDefault(FC << 16 | 4 << 8 | 8, le(4).putFloat(50f).array()), ACK_FIELDS);
        }
        if (f.target == FC && f.group() == 4 && f.msgId() == 23) {
            // Low-power and serious levels and actions last set with 4/24 (return at 25%, land at
            // 10%, the charges the battery report names, until then).
            return Arrays.copyOf(lastFields.getOrDefault(FC << 16 | 4 << 8 | 24, new byte[]{25, 10, 0, 1}), ACK_FIELDS);
        }
        if (f.target == FC && f.group() == 12 && f.msgId() == 7 && f.body.length >= 5) {
            // Sensor body[4]'s readings at rest: type, temperature, then gyroscope, accelerometer
            // and compass x, y, z in hundredths.
            return le(20).put(f.body[4]).put((byte) 40).putShort((short) 0).putShort((short) 0).putShort((short) 0)
                    .putShort((short) 0).putShort((short) 0).putShort((short) 981)
                    .putShort((short) 30).putShort((short) 0).putShort((short) 40).array();
        }
        if (f.target == GIMBAL && f.group() == 9 && f.msgId() == 45) {
            // Progress (a quarter more each poll), status (0 none, 1 running, 8 done), no error.
            gimbalCalibration = gimbalCalibration >= 0 ? Math.min(gimbalCalibration + 25, 100) : -1;
            int status = gimbalCalibration < 0 ? 0 : gimbalCalibration == 100 ? 8 : 1;
            return le(6).put((byte) Math.max(gimbalCalibration, 0)).put((byte) status).putInt(0).array();
        }
        if (f.target == REPEATER_RC && f.group() == 14 && f.msgId() == 37) {
            // The radio's frequency points (MHz): a count, then each.
            ByteBuffer points = le(2 + 2 * FREQUENCY_POINTS).putShort((short) FREQUENCY_POINTS);
            for (int i = 0; i < FREQUENCY_POINTS; i++) {
                points.putShort((short) frequency(i));
            }
            return points.array();
        }
        if (f.target == FC && f.group() == 13 && f.msgId() == 8 && f.body.length >= 5) {
            // IMU check of sensor body[4]: maintaining (status 1) for a few polls, then done (4), no error.
            return le(6).put(f.body[4]).put((byte) (++imuPolls >= 6 ? 4 : 1)).putInt(0).array();
        }
        if (f.target == CAMERA && f.group() == 2 && (f.msgId() == 26 || f.msgId() == 28 || f.msgId() == 30)) {
            // EV, shutter and ISO queries answer the index last set with 2/25, 2/27, 2/29.
            return le(ACK_FIELDS).put(cameraParams[13 + (f.msgId() - 26) / 2]).array();
        }
        ByteBuffer report = reportFields().get(key);
        if (report != null && f.body.length <= 4) {
            return report.array();
        }
        byte[] given = f.body.length > 4 ? Arrays.copyOfRange(f.body, 4, f.body.length) : new byte[0];
        if (given.length > 0) {
            lastFields.put(key, given);
        } else if (f.target == GIMBAL && f.group() == 9 && !lastFields.containsKey(key)) {
            // A gimbal query answers with what its set (the message id one below) was last sent.
            given = lastFields.getOrDefault(key - 1, given);
        } else {
            given = lastFields.getOrDefault(key, given);
        }
        return Arrays.copyOf(given, Math.max(given.length, ACK_FIELDS));
    }

    private void tickLoop() {
        while (true) {
            try {
                Thread.sleep(TICK_MS);
                synchronized (lock) {
                    step(TICK_MS / 1000f);
                    if (out != null) {
                        send(reports());
                    }
                }
            } catch (IOException e) {
                log("report not sent: " + e.getMessage());
                synchronized (lock) {
                    out = null;
                }
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void step(float dt) {
        ticks++;
        if (!flying) {
            return;
        }
        flightTicks++;
        if (flightTicks % 300 == 0 && battery > 10) {
            battery--;
        }
        if (travelling) {
            double north = (goalLat - lat) * METRES_PER_DEGREE;
            double east = (goalLon - lon) * METRES_PER_DEGREE * Math.cos(Math.toRadians(lat));
            double distance = Math.hypot(north, east);
            double move = Math.min(distance, (routePoint >= 0 ? route.get(routePoint)[3] : 5) * dt);
            if (distance < 0.5) {
                travelling = false;
                if (routePoint >= 0) {
                    flyToRoutePoint(routePoint + 1);
                }
                if (returning) {
                    returning = false;
                    targetHeight = 0f;
                }
            } else {
                lat += north / distance * move / METRES_PER_DEGREE;
                lon += east / distance * move / (METRES_PER_DEGREE * Math.cos(Math.toRadians(lat)));
            }
        }
        float rate = height < targetHeight ? 1.5f : -1f;
        height = Math.abs(targetHeight - height) <= Math.abs(rate * dt) ? targetHeight : height + rate * dt;
        if (targetHeight == 0f && height == 0f) {
            flying = false;
        }
    }

    /** Heads for the route's point i; past the last one the route ends and the drone hovers. */
    private void flyToRoutePoint(int i) {
        if (i < route.size()) {
            routePoint = i;
            goalLat = route.get(i)[0];
            goalLon = route.get(i)[1];
            targetHeight = (float) route.get(i)[2];
            travelling = true;
            returning = false;
        } else {
            routePoint = -1;
            aiMode = 1;
            log("  route done");
        }
    }

    /**
     * The reports, keyed module << 16 | group << 8 | msgId: FC route navigation state 3/1 while a
     * route is flown, FC heart 12/1, sport state 12/2,
     * signal 12/3, error words 12/4, battery 12/5 (the return-home and landing charges in its
     * last shorts but one), home 12/6; camera state 2/21; gimbal state 9/1; RC sticks 11/2;
     * relay heart 14/5; in the air, accurate-landing flags 3/108. Heart: control type 2 (GPS),
     * flight phase 3 in the air and 0 on the ground, control model 7 (an auto mode) while
     * returning, 3 (auto landing) while coming down to land, else the AI mode (1 = none). Speeds
     * in cm/s, heading in tenths of a degree, cells in hundredths above 2 V, temperature in
     * tenths. Relay status: signal level 3 (bits 12-13) and the camera link bit 2 (the app's
     * camera link state), then its error code (the app's error group 7), 0.
     */
    private Map<Integer, ByteBuffer> reportFields() {
        double north = (lat - HOME_LAT) * METRES_PER_DEGREE;
        double east = (lon - HOME_LON) * METRES_PER_DEGREE * Math.cos(Math.toRadians(lat));
        int climb = !flying || height == targetHeight ? 0 : height < targetHeight ? 150 : -100;
        Map<Integer, ByteBuffer> r = new LinkedHashMap<>();
        if (routePoint >= 0) {
            // Navigation state, ahead of the heart that shows the route mode: task mode, task
            // state, autopilot state 0, the point flown to.
            r.put(FC << 16 | 3 << 8 | 1, le(5).put((byte) ROUTE_MODE).put((byte) 1).put((byte) 0)
                    .putShort((short) routePoint));
        }
        r.put(FC << 16 | 12 << 8 | 1, le(13).putShort((short) (flightTicks / 10)).putShort((short) (ticks / 10))
                .put((byte) 2).put((byte) 2).put((byte) (flying ? 3 : 0))
                .put((byte) (returning ? 7 : flying && targetHeight == 0f ? 3 : aiMode))
                .put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 0));
        r.put(FC << 16 | 12 << 8 | 2, le(36).putDouble(lon).putDouble(lat).putFloat(height)
                .putShort((short) (travelling ? 500 : 0)).putShort((short) -climb).putShort((short) 0)
                .putShort((short) 0).putShort((short) (HEADING * 10)).put((byte) 0).put((byte) 0)
                .putFloat((float) Math.hypot(north, east)));
        r.put(FC << 16 | 12 << 8 | 3, le(8).put((byte) 14).put((byte) 0).put((byte) 0).put((byte) 0)
                .put((byte) 0).put((byte) 0).put((byte) 90).put((byte) 10));
        r.put(FC << 16 | 12 << 8 | 5, le(24).put((byte) 210).put((byte) 210).put((byte) 210).put((byte) 0)
                .putShort((short) (35 * battery)).putShort((short) BATTERY_MAH).putShort((short) (flying ? 1500 : 0))
                .putShort((short) 250).putShort((short) (12 * battery)).put((byte) battery).put((byte) 0)
                .put((byte) 0).put((byte) 0).putShort((short) RETURN_MAH).putShort((short) LAND_MAH).putShort((short) 0));
        r.put(FC << 16 | 12 << 8 | 4, le(16).putInt(battery * BATTERY_MAH <= RETURN_MAH * 100 ? LOW_BATTERY_ERROR : 0)
                .putInt(0).putInt(0).putInt(0));
        r.put(FC << 16 | 12 << 8 | 6, le(23).putDouble(HOME_LON).putDouble(HOME_LAT).putFloat(0f)
                .put((byte) 5).put((byte) 0).put((byte) 1));
        r.put(CAMERA << 16 | 2 << 8 | 21, le(24).put((byte) 0).put((byte) cameraMode).put((byte) 0)
                .putShort((short) 0).putInt(SD_FREE).putInt(SD_TOTAL).putFloat(0f).putShort((short) 0)
                .putShort((short) 0).putShort((short) 0).put((byte) 2));
        r.put(GIMBAL << 16 | 9 << 8 | 1, le(10).putShort((short) 0).put((byte) 0).put((byte) 0)
                .putShort((short) 0).putShort((short) gimbalPitch).putShort((short) 0));
        r.put(RC << 16 | 11 << 8 | 2, le(1).put((byte) 0));
        if (flying) {
            // Accurate landing: the downward view reports whether it sees the landing pad (flag
            // bit 2), which lies at home.
            r.put(FC << 16 | 3 << 8 | 108, le(2).put((byte) (Math.hypot(north, east) < 1 ? 4 : 0)).put((byte) 0));
        }
        r.put(REPEATER_RC << 16 | 14 << 8 | 5, le(3).putShort((short) (0x3000 | 0x4)).put((byte) 0));
        return r;
    }

    private byte[] reports() {
        ByteBuffer all = ByteBuffer.allocate(4096);
        for (Map.Entry<Integer, ByteBuffer> e : reportFields().entrySet()) {
            all.put(report(e.getKey(), e.getValue().array()));
        }
        all.put(Wire.container(VIDEO, videoPacket()));
        if (sweeping) {
            all.put(Wire.container(Wire.CONTAINER_BASEBAND, Wire.baseband(0x11, sweep())));
        }
        if (cvTarget != null) {
            all.put(Wire.container(VIDEO, trackPacket()));
        }
        return Arrays.copyOf(all.array(), all.position());
    }

    private byte[] report(int key, byte[] fields) {
        Wire.Frame f = new Wire.Frame();
        f.source = key >> 16;
        f.target = GCS;
        f.seqNo = reportSeq++ & 0xFFFF;
        f.body = message(key >> 8 & 0xFF, key & 0xFF, 0, fields);
        return Wire.container(Wire.CONTAINER_FMLINK, Wire.frame(f));
    }

    /**
     * The user presses a key of the remote controller's five-way key (1 up, 2 down, 3 left,
     * 4 right, 5 centre) and the remote reports it (11/16: key, action 2 pressed). A hand on the
     * remote, which nothing on the wire asks for: the tests press it here.
     */
    public static void pressRcKey(int key) throws IOException {
        DroneStandIn drone = running;
        synchronized (drone.lock) {
            drone.send(drone.report(RC << 16 | 11 << 8 | 16, new byte[] {(byte) key, 2}));
        }
    }

    /** The user turns the remote's wheel one step (2 one way, 1 the other); the remote reports it (11/19). */
    public static void turnRcWheel(int mode) throws IOException {
        DroneStandIn drone = running;
        synchronized (drone.lock) {
            drone.send(drone.report(RC << 16 | 11 << 8 | 19, new byte[] {(byte) mode}));
        }
    }

    /**
     * One packet of the live video (container type 2) in FPVUnpack's RTP-like shape: 0x80, marker
     * and payload type, sequence, timestamp, source id (12 bytes, big-endian), then H.264. Every
     * tenth is a start fragment with the stream's parameter set (a viewer joining takes up the
     * stream there), the others whole frames.
     */
    private byte[] videoPacket() {
        int seq = videoSeq++;
        ByteBuffer p = ByteBuffer.allocate(32);
        p.put((byte) 0x80).put((byte) (0x80 | 96)).putShort((short) seq).putInt(seq * 9000).putInt(0x44524F4E);
        if (seq % 10 == 0) {
            p.put((byte) 124).put((byte) 0x80).put(new byte[]{0, 0, 0, 1, 0x67, 0x42, 0x00, 0x1F});
        } else {
            p.put(new byte[]{0, 0, 0, 1, 0x41, (byte) 0x9A, 0x00, (byte) seq});
        }
        return Arrays.copyOf(p.array(), p.position());
    }

    /**
     * The vision's track box on the live video (container type 2): the video's RTP-like header,
     * then 124, 8 and the box (LE shorts x, y, width, height; confidence 30, locked).
     */
    private byte[] trackPacket() {
        int seq = videoSeq++;
        cvTarget[0]++;
        ByteBuffer p = ByteBuffer.allocate(23);
        p.put((byte) 0x80).put((byte) (0x80 | 96)).putShort((short) seq).putInt(seq * 9000).putInt(0x44524F4E);
        p.put((byte) 124).put((byte) 8).order(ByteOrder.LITTLE_ENDIAN);
        p.putShort((short) cvTarget[0]).putShort((short) cvTarget[1]).putShort((short) cvTarget[2]).putShort((short) cvTarget[3]).put((byte) 30);
        return p.array();
    }

    /** Message header [group, msgId, version | msgRpt << 4 (msgRpt 0 = success)], then the fields. */
    private static byte[] message(int group, int msgId, int version, byte[] fields) {
        byte[] body = new byte[4 + fields.length];
        body[0] = (byte) group;
        body[1] = (byte) msgId;
        body[2] = (byte) version;
        System.arraycopy(fields, 0, body, 4, fields.length);
        return body;
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private void send(byte[] bytes) throws IOException {
        if (out != null) {
            out.write(bytes);
            out.flush();
        }
    }
}
