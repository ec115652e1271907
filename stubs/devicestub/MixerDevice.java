// A stand-in for the mixer device: it speaks the app's discovery (UDP 6000/6001) and frame
// protocol (TCP) on loopback, for the app's start command and tests. It is not the real device;
// it only keeps enough state (system block, in/out data, saved scenes) to answer the app.
package devicestub;

import com.example.mixer48.comunicate.DataTypeTransform;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

/**
 * Answers discovery only when a UDP datagram equals the probe bytes exactly, and on TCP it finds
 * each frame by its three 0x5A bytes, reads the length from bytes 10 and 11 and passes whole
 * frames to handle one at a time under the object's lock. State lives only in memory: the
 * 1600-byte in/out block starts from fixed values, saved scenes are gone when the process ends,
 * and meter levels come from a sine of a call counter, not from any audio. A frame with a bad
 * checksum or end byte, or of an unhandled type, gets a 0xAB frame with no data.
 */
public class MixerDevice {
    static final int IN_CH = 4, OUT_CH = 8, IN_SIZE = 160, OUT_SIZE = 120;
    static final int IO_SIZE = IN_CH * IN_SIZE + OUT_CH * OUT_SIZE; // 1600
    static final int SYS_SIZE = 288;
    static final int[] UDP_PORTS = {6000, 6001};
    static final byte[] MAC = {0x00, 0x1A, 0x2B, 0x3C, 0x4D, 0x5E, 0x00, 0x00};
    static final byte[] PROBE = "HMAUDIO".getBytes(StandardCharsets.US_ASCII);
    static final int[] EQ_FREQS = {30, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 15000};

    private final DataTypeTransform transform = new DataTypeTransform();
    private final int tcpPort;
    private final byte product;
    private final byte[] address;
    private final String modelName;
    private final PrintStream out;

    private final List<String> lines = new ArrayList<>();
    private final Map<Integer, byte[]> scenes = new HashMap<>();
    private final List<Socket> clients = new ArrayList<>();
    private final List<Thread> threads = new ArrayList<>();
    private final List<DatagramSocket> udpSockets = new ArrayList<>();
    private ServerSocket server;
    private volatile boolean running;
    private byte[] io;
    private int loadId = 1;
    private int tick;

    public MixerDevice(int tcpPort, byte product, String reportedAddress, String modelName, PrintStream log) {
        this.tcpPort = tcpPort;
        this.product = product;
        this.address = parseIpv4(reportedAddress);
        this.modelName = modelName;
        this.out = log != null ? log : System.out;
        this.io = initialInOut();
    }

    /** Binds UDP 6000/6001 and the TCP port, starts the daemon threads and returns. */
    public synchronized void start() throws IOException {
        if (running) return;
        try { // unbound first so reuseAddress applies before bind
            for (int port : UDP_PORTS) {
                DatagramSocket socket = new DatagramSocket(null);
                socket.setReuseAddress(true);
                udpSockets.add(socket);
                socket.bind(new InetSocketAddress(port));
            }
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(tcpPort));
        } catch (IOException e) {
            close();
            throw e;
        }
        running = true;
        for (DatagramSocket socket : udpSockets) {
            spawn("devicestub-udp-" + socket.getLocalPort(), () -> discoveryLoop(socket));
        }
        spawn("devicestub-accept", this::acceptLoop);
    }

    /** Closes every socket and connection; the threads end once their sockets are closed. */
    public void close() {
        List<Thread> toJoin;
        synchronized (this) {
            running = false;
            for (DatagramSocket socket : udpSockets) socket.close();
            udpSockets.clear();
            if (server != null) {
                try { server.close(); } catch (IOException ignored) { }
                server = null;
            }
            for (Socket client : clients) {
                try { client.close(); } catch (IOException ignored) { }
            }
            clients.clear();
            toJoin = new ArrayList<>(threads);
            threads.clear();
        }
        for (Thread t : toJoin) {
            if (t == Thread.currentThread()) continue;
            try { t.join(1000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return; }
        }
    }

    /** Every received frame as one log line, oldest first. */
    public synchronized List<String> log() {
        return new ArrayList<>(lines);
    }

    private synchronized void spawn(String name, Runnable body) {
        Thread t = new Thread(body, name);
        t.setDaemon(true);
        threads.add(t);
        t.start();
    }

    // ---- discovery ----

    private void discoveryLoop(DatagramSocket socket) {
        byte[] buf = new byte[1024];
        while (running) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);
                byte[] got = Arrays.copyOfRange(packet.getData(), packet.getOffset(), packet.getOffset() + packet.getLength());
                if (Arrays.equals(got, PROBE)) {
                    byte[] reply = discoveryReply();
                    socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                if (!running || socket.isClosed()) return;
            }
        }
    }

    byte[] discoveryReply() {
        byte[] reply = new byte[32];
        System.arraycopy(PROBE, 0, reply, 0, 7);
        System.arraycopy(address, 0, reply, 13, 4);
        putText(reply, 17, 7, modelName);
        System.arraycopy(MAC, 0, reply, 24, 8);
        return reply;
    }

    // ---- TCP ----

    private void acceptLoop() {
        while (running) {
            try {
                Socket client = server.accept();
                synchronized (this) {
                    if (!running) { client.close(); return; }
                    clients.add(client);
                }
                spawn("devicestub-client-" + client.getPort(), () -> serve(client));
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    private void serve(Socket client) {
        try (client) {
            client.setTcpNoDelay(true);
            InputStream in = client.getInputStream();
            OutputStream os = client.getOutputStream();
            byte[] buf = new byte[4096];
            byte[] chunk = new byte[4096];
            int n = 0, r;
            while ((r = in.read(chunk)) > 0) {
                if (n + r > buf.length) buf = Arrays.copyOf(buf, Math.max(buf.length * 2, n + r));
                System.arraycopy(chunk, 0, buf, n, r);
                n += r;
                int pos = 0;
                while (true) {
                    pos = frameStart(buf, pos, n);
                    if (n - pos < 12) break;
                    int len = transform.ByteArrayToShort(new byte[]{buf[pos + 10], buf[pos + 11]}) & 0xFFFF;
                    if (n - pos < len + 14) break;
                    byte[] reply = handle(Arrays.copyOfRange(buf, pos, pos + len + 14));
                    os.write(reply);
                    os.flush();
                    pos += len + 14;
                }
                System.arraycopy(buf, pos, buf, 0, n - pos);
                n -= pos;
            }
        } catch (IOException ignored) {
            // client went away or close() was called
        } finally {
            synchronized (this) {
                clients.remove(client);
            }
        }
    }

    /** First index from pos where 0x5A 0x5A 0x5A starts (or could start, at the end of the data). */
    private static int frameStart(byte[] b, int pos, int n) {
        for (int i = pos; i < n; i++) {
            boolean ok = true;
            for (int k = 0; k < 3 && i + k < n; k++) {
                if (b[i + k] != 0x5A) { ok = false; break; }
            }
            if (ok) return i;
        }
        return n;
    }

    /** Handles one whole frame (header, data, checksum, end) and returns the answer frame. */
    synchronized byte[] handle(byte[] f) {
        int len = f.length - 14;
        int type = f[5] & 0xFF;
        byte dtype = f[6], scene = f[7], ch = f[8], id = f[9];
        byte[] data = Arrays.copyOfRange(f, 12, 12 + len);
        logLine(String.format("type=%02X dtype=%02X scene=%02X ch=%02X id=%02X len=%d data=%s",
                type, dtype & 0xFF, scene & 0xFF, ch & 0xFF, id & 0xFF, len,
                HexFormat.of().withUpperCase().formatHex(data)));

        byte[] none = new byte[0];
        if (f[12 + len] != xor(f, 12 + len) || f[13 + len] != (byte) 0xAA) {
            return frame(0xAB, dtype, scene, ch, id, none);
        }
        switch (type) {
            case 0xA2:
                if (dtype == 6) return frame(0xA2, dtype, scene, ch, id, systemBlock());
                return frame(0xAB, dtype, scene, ch, id, none);
            case 0xA6:
                int number = scene & 0xFF;
                if (number != 0) {
                    byte[] saved = scenes.get(number);
                    if (saved != null) io = saved.clone();
                    loadId = number;
                }
                return frame(0xA6, dtype, scene, ch, id, io.clone());
            case 0xA9:
                return frame(0xA9, dtype, scene, ch, id, levels());
            case 0xA1:
                return frame(0xAA, dtype, scene, ch, id, none);
            case 0xA3:
                int index = ch & 0xFF;
                if (dtype == 1 && index < IN_CH && len == IN_SIZE) {
                    System.arraycopy(data, 0, io, index * IN_SIZE, IN_SIZE);
                } else if (dtype == 4 && index < OUT_CH && len == OUT_SIZE) {
                    System.arraycopy(data, 0, io, IN_CH * IN_SIZE + index * OUT_SIZE, OUT_SIZE);
                } else {
                    return frame(0xAB, dtype, scene, ch, id, none);
                }
                return frame(0xAA, dtype, scene, ch, id, none);
            case 0xA5:
                scenes.put(scene & 0xFF, io.clone());
                return frame(0xAA, dtype, scene, ch, id, none);
            case 0xA7:
                if (len < IO_SIZE) return frame(0xAB, dtype, scene, ch, id, none);
                io = Arrays.copyOf(data, IO_SIZE);
                return frame(0xAA, dtype, scene, ch, id, none);
            default:
                return frame(0xAB, dtype, scene, ch, id, none);
        }
    }

    private synchronized void logLine(String line) {
        lines.add(line);
        out.println(line);
        out.flush();
    }

    byte[] frame(int type, byte dtype, byte scene, byte ch, byte id, byte[] data) {
        int n = data.length;
        byte[] f = new byte[n + 14];
        f[0] = f[1] = f[2] = 0x5A;
        f[3] = 0x01;
        f[4] = product;
        f[5] = (byte) type;
        f[6] = dtype; f[7] = scene; f[8] = ch; f[9] = id;
        putShort(f, 10, n);
        System.arraycopy(data, 0, f, 12, n);
        f[12 + n] = xor(f, 12 + n);
        f[13 + n] = (byte) 0xAA;
        return f;
    }

    static byte xor(byte[] b, int count) {
        byte sum = 0;
        for (int i = 0; i < count; i++) sum ^= b[i];
        return sum;
    }

    // ---- device data ----

    boolean isDap() {
        int p = product & 0xFF;
        return p == 0x44 || p == 0x45 || p == 0x46 || p == 0x47 || p == 0x80 || p == 0x81 || p == 0x82;
    }

    /** One level (0..127) per input then per output, moving a little on every call. */
    private byte[] levels() {
        tick++;
        byte[] levels = new byte[IN_CH + OUT_CH];
        for (int i = 0; i < levels.length; i++) {
            double s = Math.sin(tick * 0.7 + i * 0.9);
            levels[i] = (byte) Math.max(0, Math.min(127, Math.round(63.5 + 63.5 * s)));
        }
        return levels;
    }

    private byte[] systemBlock() {
        byte[] sys = new byte[SYS_SIZE];
        sys[10] = 1;         // device id
        sys[14] = (byte) loadId;
        for (int i = 0; i < 8; i++) {
            sys[48 + i] = (byte) i; // inlink
            sys[56 + i] = (byte) i; // outlink
        }
        String version = modelName + " V1.0";
        if (isDap()) {
            putText(sys, 72, 16, version);
            System.arraycopy(address, 0, sys, 92, 4);
        } else {
            putText(sys, 64, 16, version);
            for (int s = 0; s < 13; s++) {
                putText(sys, 80 + s * 16, 16, s == 0 ? "Default" : "Scene " + s);
            }
        }
        return sys;
    }

    private byte[] initialInOut() {
        byte[] data = new byte[IO_SIZE];
        for (int i = 0; i < IN_CH; i++) {
            int o = i * IN_SIZE;
            putText(data, o, 8, "IN " + (char) ('A' + i));
            putChannelHead(data, o + 8, (byte) 0);
            putEq(data, o + 16);
            for (int g = 0; g < 32; g++) putShort(data, o + 96 + g * 2, 200);
        }
        for (int i = 0; i < OUT_CH; i++) {
            int o = IN_CH * IN_SIZE + i * OUT_SIZE;
            byte source = (byte) (1 << (i % IN_CH));
            putText(data, o, 8, "OUT" + (i + 1));
            putChannelHead(data, o + 8, source);
            putShort(data, o + 16, 390); // lim_t; lim_a, lim_r stay 0
            data[o + 20] = 1;            // lim_ra; empty 2 bytes and lim_en stay 0
            if (isDap()) data[o + 22] = source; // DAP keeps the routing in the second empty byte
            putShort(data, o + 24, 20);     // xover 1: freq, type 0, oct 0
            putShort(data, o + 28, 20000);  // xover 2
            if (isDap()) {
                // FIR: bypassType 0, taps 0, lowCut, highCut, attdB 0, window 0
                putShort(data, o + 34, 1000);
                putShort(data, o + 36, 10000);
                putEq(data, o + 40);
            } else {
                putEq(data, o + 32); // then 4 mix bytes and 4 empty bytes, all 0
            }
        }
        return data;
    }

    /** mute 1 (not muted), polar 0, gain 360, delay 0, then source/noisegate and filter_type/none. */
    private void putChannelHead(byte[] b, int o, byte sourceOrGate) {
        b[o] = 1;
        putShort(b, o + 2, 360);
        b[o + 6] = sourceOrGate; // polar, delay and the last byte stay 0
    }

    private void putEq(byte[] b, int o) {
        for (int band = 0; band < EQ_FREQS.length; band++) {
            int p = o + band * 8;
            putShort(b, p, EQ_FREQS[band]);
            putShort(b, p + 2, 200);
            putShort(b, p + 4, 95);
            b[p + 6] = 1; // shf_db
            b[p + 7] = 2; // type
        }
    }

    private void putShort(byte[] b, int o, int value) {
        byte[] s = transform.ShortToByteArray((short) value);
        b[o] = s[0];
        b[o + 1] = s[1];
    }

    private static void putText(byte[] b, int o, int max, String text) {
        byte[] t = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(t, 0, b, o, Math.min(max, t.length)); // rest stays 0
    }

    private static byte[] parseIpv4(String text) {
        String[] parts = text.trim().split("\\.");
        if (parts.length != 4) throw new IllegalArgumentException("not an IPv4 address: " + text);
        byte[] ip = new byte[4];
        for (int i = 0; i < 4; i++) {
            int v = Integer.parseInt(parts[i]);
            if (v < 0 || v > 255) throw new IllegalArgumentException("not an IPv4 address: " + text);
            ip[i] = (byte) v;
        }
        return ip;
    }

    public static void main(String[] args) throws Exception {
        int port = 5000;
        int product = 0x48;
        String address = "127.0.0.1", model = "DX4008", logFile = null;
        for (int i = 0; i < args.length; i++) {
            String opt = args[i];
            if (i + 1 >= args.length) throw new IllegalArgumentException("missing value for " + opt);
            String value = args[++i];
            switch (opt) {
                case "--port": port = Integer.parseInt(value); break;
                case "--product": product = Integer.decode(value); break;
                case "--address": address = value; break;
                case "--model": model = value; break;
                case "--log": logFile = value; break;
                default: throw new IllegalArgumentException("unknown option " + opt);
            }
        }
        PrintStream log = logFile == null ? System.out : new PrintStream(new FileOutputStream(logFile, true), true);
        MixerDevice device = new MixerDevice(port, (byte) product, address, model, log);
        device.start();
        Runtime.getRuntime().addShutdownHook(new Thread(device::close));
        System.out.printf("MixerDevice listening: tcp %d, udp 6000/6001, product 0x%02X, model %s, address %s%n",
                port, product & 0xFF, model, address);
        System.out.flush();
        Thread.currentThread().join();
    }
}
