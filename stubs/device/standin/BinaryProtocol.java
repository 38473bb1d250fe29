// Stand-in for the LE21 DVR's binary network protocol (what OnVifClient4DvrNetworkProtocol
// speaks). Frame: [u32 LE length][3 ASCII digit command][1 flag byte][payload], the length
// counting command, flag and payload; flag 1 means the payload is Blowfish-encrypted (JDK
// Blowfish/ECB/NoPadding, key "standin-blowfish", whole 8-byte blocks only, the trailing
// length % 8 bytes left as they are). Several frames may come on one connection.
package standin;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.time.LocalDateTime;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class BinaryProtocol {

    private static final byte[] KEY = "standin-blowfish".getBytes(StandardCharsets.US_ASCII);
    private static final int RECORD = 56; // one camera in a 212 answer
    private static final int MINUTES = 25 * 60; // one camera in a 328 answer

    private final StandInDevice dev;
    /** The camera picked by the last 501 (PTZ start); the move commands carry no camera. */
    private volatile int ptzCamera;

    BinaryProtocol(StandInDevice dev) {
        this.dev = dev;
    }

    /** Serves frames until the client closes the connection (or leaves it idle for 5 s). */
    void serve(Socket s) throws IOException {
        s.setTcpNoDelay(true);
        s.setSoTimeout(5000); // an idle connection must not hold up the ones queued behind it
        DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
        OutputStream out = s.getOutputStream();
        while (true) {
            byte[] head = new byte[4];
            try {
                in.readFully(head);
            } catch (EOFException e) {
                return;
            }
            int len = le(head).getInt(0);
            if (len < 4 || len > (1 << 20)) return;
            byte[] body = new byte[len];
            in.readFully(body);
            String cmd = new String(body, 0, 3, StandardCharsets.US_ASCII);
            byte[] payload = Arrays.copyOfRange(body, 4, len);
            if (body[3] == 1) payload = crypt(payload, Cipher.DECRYPT_MODE);
            byte[] answer = answer(cmd, payload);
            if (answer != null) {
                out.write(answer); // one write per answer
                out.flush();
            }
        }
    }

    /** The whole answer frame, or null for commands that get none. */
    private byte[] answer(String cmd, byte[] p) {
        ByteBuffer b;
        switch (cmd) {
        case "112": { // login: 0x00, "000", id[32], password[32]
            if (p.length < 68) return frame("911", false, le(4).putInt(0, 9).array());
            int fail = dev.checkLogin(cstr(p, 4, 32), cstr(p, 36, 32));
            if (fail != 0) return frame("911", false, le(4).putInt(0, fail).array()); // 1 wrong id, 2 wrong password
            return frame("110", dev.encrypt, le(4).putInt(0, dev.userLevel).array());
        }
        case "421": // system info
            b = le(16);
            b.putShort(0, (short) 0); // time zone
            b.putShort(2, (short) dev.cameras);
            b.putShort(4, (short) 0); // audio channels
            b.putShort(6, (short) 0); // video standard: NTSC
            b.putInt(8, 0); // server type
            b.put(15, (byte) dev.relayCount);
            return frame("422", dev.encrypt, b.array());
        case "211": // camera records
            b = le(RECORD * dev.cameras);
            for (int c = 0; c < dev.cameras; c++) {
                int o = RECORD * c;
                byte[] name = dev.names.get(c).getBytes(StandardCharsets.UTF_8);
                b.position(o);
                b.put(name, 0, Math.min(name.length, 31));
                b.putShort(o + 32, (short) 704);
                b.putShort(o + 34, (short) 480);
                b.put(o + 36, (byte) 30); // frame rate
                b.put(o + 37, (byte) 1); // schedule: normal
                b.put(o + 38, (byte) 3); // quality: high
                b.put(o + 39, (byte) 0); // audio
                b.put(o + 40, (byte) 0); // NTSC
                b.put(o + 41, (byte) 0); // covert
                b.put(o + 42, (byte) (dev.hasPtz(c) ? 1 : 0));
                b.put(o + 43, (byte) (c < 32 ? (dev.videoLoss >> c) & 1 : 0));
                b.putInt(o + 44, 0); // alarm in
                b.putInt(o + 48, 0); // alarm out
                b.putInt(o + 52, 0); // disabled: no
            }
            return frame("212", dev.encrypt, b.array());
        case "631": // relay states
            return frame("632", dev.encrypt, le(4).putInt(0, dev.relayMask()).array());
        case "860":
        case "861": { // relay on / off, u32 mask
            int mask = p.length >= 4 ? le(p).getInt(0) : 0;
            for (int i = 0; i < 32 && i < dev.relayCount; i++) if ((mask & (1 << i)) != 0) dev.setRelay(i, cmd.equals("860"));
            return null;
        }
        case "501": // PTZ start: u32 camera (the client sends the camera index)
            ptzCamera = p.length >= 4 ? le(p).getInt(0) : 0;
            dev.ptz(ptzCamera, "start");
            return null;
        case "502":
            dev.ptz(ptzCamera, "end");
            return null;
        case "511": dev.ptz(ptzCamera, "focusin"); return null;
        case "512": dev.ptz(ptzCamera, "focusout"); return null;
        case "513": dev.ptz(ptzCamera, "zoomin"); return null;
        case "514": dev.ptz(ptzCamera, "zoomout"); return null;
        case "515": dev.ptz(ptzCamera, "up"); return null;
        case "516": dev.ptz(ptzCamera, "down"); return null;
        case "517": dev.ptz(ptzCamera, "left"); return null;
        case "518": dev.ptz(ptzCamera, "right"); return null;
        case "537": dev.ptz(ptzCamera, "stop"); return null;
        case "327": { // time table: from a UTC time, 25 hours, one byte a minute, every camera
            long m0;
            try {
                m0 = Math.floorDiv(time(p, 0), 60);
            } catch (RuntimeException e) {
                return frame("932", false, le(4).putInt(0, 1).array());
            }
            byte[] t = new byte[MINUTES * dev.cameras];
            for (int c = 0; c < dev.cameras; c++) {
                for (int m = 0; m < MINUTES; m++) t[c * MINUTES + m] = (byte) dev.typeAt(c, m0 + m);
            }
            return frame("328", dev.encrypt, t);
        }
        case "251": { // recorded start and end of a camera between two UTC times
            b = le(32);
            try {
                long[] span = dev.recordedSpan(le(p).getInt(0), time(p, 4), time(p, 20));
                if (span != null) {
                    putTime(b, 0, span[0]);
                    putTime(b, 16, span[1]);
                }
            } catch (RuntimeException e) {
                // a bad time: all zero
            }
            return frame("252", dev.encrypt, b.array());
        }
        default:
            return null;
        }
    }

    /** A frame; padded by one byte when its length would be a multiple of 1024 (the client then waits for more). */
    private static byte[] frame(String cmd, boolean encrypted, byte[] payload) {
        if ((8 + payload.length) % 1024 == 0) payload = Arrays.copyOf(payload, payload.length + 1);
        if (encrypted) payload = crypt(payload, Cipher.ENCRYPT_MODE);
        ByteBuffer b = le(8 + payload.length);
        b.putInt(4 + payload.length);
        b.put(cmd.getBytes(StandardCharsets.US_ASCII));
        b.put((byte) (encrypted ? 1 : 0));
        b.put(payload);
        return b.array();
    }

    /** Blowfish over the whole 8-byte blocks; the trailing len % 8 bytes stay as they are. */
    static byte[] crypt(byte[] data, int mode) {
        byte[] out = data.clone();
        int n = data.length - data.length % 8;
        if (n == 0) return out;
        try {
            Cipher c = Cipher.getInstance("Blowfish/ECB/NoPadding");
            c.init(mode, new SecretKeySpec(KEY, "Blowfish"));
            c.doFinal(data, 0, n, out, 0);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** Eight u16 fields: year, month, day of week, day, hour, minute, second, ms; as UTC epoch seconds. */
    private static long time(byte[] p, int o) {
        ByteBuffer b = le(p);
        return StandInDevice.utc(b.getShort(o) & 0xFFFF, b.getShort(o + 2) & 0xFFFF, b.getShort(o + 6) & 0xFFFF,
                b.getShort(o + 8) & 0xFFFF, b.getShort(o + 10) & 0xFFFF, b.getShort(o + 12) & 0xFFFF);
    }

    private static void putTime(ByteBuffer b, int o, long sec) {
        LocalDateTime t = StandInDevice.utc(sec);
        b.putShort(o, (short) t.getYear());
        b.putShort(o + 2, (short) t.getMonthValue());
        b.putShort(o + 4, (short) (t.getDayOfWeek().getValue() % 7)); // Sunday 0
        b.putShort(o + 6, (short) t.getDayOfMonth());
        b.putShort(o + 8, (short) t.getHour());
        b.putShort(o + 10, (short) t.getMinute());
        b.putShort(o + 12, (short) t.getSecond());
        b.putShort(o + 14, (short) 0);
    }

    private static String cstr(byte[] p, int o, int max) {
        int n = 0;
        while (n < max && p[o + n] != 0) n++;
        return new String(p, o, n, StandardCharsets.UTF_8);
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static ByteBuffer le(byte[] a) {
        return ByteBuffer.wrap(a).order(ByteOrder.LITTLE_ENDIAN);
    }
}
