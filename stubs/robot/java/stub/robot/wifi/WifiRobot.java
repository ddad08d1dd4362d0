package stub.robot.wifi;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Wi-Fi side of a LAN robot (test scope; the real one can't be had here): the TCP service the robot
 * offers in its own hotspot, on a ServerSocket at a loopback address. Frames are {@code FF len_hi len_lo payload sum}, the
 * sum being the low byte of the length bytes and the payload added up. Payload {@code 01} asks for the networks the
 * robot sees and is answered {@code 81 count (name 00 signal \r\n)...}; payload {@code 02 cmd "ssid\r\npassword"}
 * configures the robot and is answered {@code 82 wifi server}: wifi 1 when it sees that network, server 1 when the
 * password lets it in (and it then reaches the server).
 */
public final class WifiRobot {

    /** name -> password of the networks in the robot's range, with their signal strength (positive dBm below 0) */
    private final Map<String, String> passwords = new LinkedHashMap<>();
    private final Map<String, Integer> signals = new LinkedHashMap<>();
    private final ServerSocket server;
    private volatile String configured;

    /** host: a loopback address of its own, so that test runs side by side don't meet on the app's fixed port */
    public WifiRobot(String host, int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getByName(host));
        Thread thread = new Thread(this::serve, "wifi-robot");
        thread.setDaemon(true);
        thread.start();
    }

    /** A network in the robot's range */
    public WifiRobot network(String name, String password, int signal) {
        passwords.put(name, password);
        signals.put(name, signal);
        return this;
    }

    /** "ssid\r\npassword" of the last configuration the app sent, or null */
    public String configured() {
        return configured;
    }

    public void close() throws IOException {
        server.close();
    }

    /** Each phone that connects is served on its own thread, so one that stays connected keeps no other waiting */
    private void serve() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread thread = new Thread(() -> talk(socket), "wifi-robot-client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // the robot is switched off
            }
        }
    }

    private void talk(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                if (in.readUnsignedByte() != 0xFF) {
                    continue;
                }
                byte[] payload = new byte[in.readUnsignedShort()];
                in.readFully(payload);
                in.readUnsignedByte();
                out.write(answer(payload));
                out.flush();
            }
        } catch (IOException e) {
            // the app closed the connection
        }
    }

    private byte[] answer(byte[] payload) {
        if (payload[0] == 0x01) {
            byte[] body = new byte[0];
            for (Map.Entry<String, Integer> network : signals.entrySet()) {
                byte[] name = network.getKey().getBytes(StandardCharsets.UTF_8);
                byte[] entry = new byte[name.length + 4];
                System.arraycopy(name, 0, entry, 0, name.length);
                entry[name.length + 1] = (byte) (int) network.getValue();
                entry[name.length + 2] = '\r';
                entry[name.length + 3] = '\n';
                body = concat(body, entry);
            }
            return frame(concat(new byte[]{(byte) 0x81, (byte) signals.size()}, body));
        }
        String[] config = new String(payload, 2, payload.length - 2, StandardCharsets.UTF_8).split("\r\n", 2);
        configured = config[0] + "\r\n" + config[1];
        String password = passwords.get(config[0]);
        boolean seen = password != null;
        boolean joined = seen && password.equals(config[1]);
        return frame(new byte[]{(byte) 0x82, (byte) (seen ? 1 : 0), (byte) (joined ? 1 : 0)});
    }

    private static byte[] frame(byte[] payload) {
        byte[] frame = new byte[payload.length + 4];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) (payload.length >> 8);
        frame[2] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        int sum = 0;
        for (int i = 1; i < frame.length - 1; i++) {
            sum += frame[i] & 0xFF;
        }
        frame[frame.length - 1] = (byte) sum;
        return frame;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] both = new byte[a.length + b.length];
        System.arraycopy(a, 0, both, 0, a.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }
}
