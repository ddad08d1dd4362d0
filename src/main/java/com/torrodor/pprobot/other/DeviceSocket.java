/*
 * Runs a connect-read-reconnect loop on its own thread against the robot's device address. It
 * splits the stream into packets that go to the Handler, while send and close are called from
 * other threads through the socket field. The port must be set before start. running stays true
 * until setRunning(false), and close wakes a blocked read so the loop can notice the change.
 */
package com.torrodor.pprobot.other;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torrodor.pprobot.manager.ActivityStack;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 *    desc   : 配网连接：连上发球机热点里的设备地址，收到的每个数据包（FF | 长度2字节 | 内容 | 校验）
 *             以 Message{what = 1, obj = byte[]} 交给 Handler；断开后每秒重连，直到 setRunning(false)
 */
public final class DeviceSocket extends Thread {

    /** The setting that holds the device address in the robot's hotspot, e.g. -Dpprobot.device.host=127.0.0.1 */
    public static final String HOST_PROPERTY = "pprobot.device.host";

    private final Handler handler;
    private int port;
    /**
     * Read on every loop turn by the reader thread; volatile so a change made from another thread
     * is seen.
     */
    private volatile boolean running = true;
    /**
     * Volatile so send and close on other threads see the socket the reader thread opened last.
     */
    private volatile Socket socket;

    public DeviceSocket(Handler handler) {
        this.handler = handler;
    }

    /** Without the setting: the robot runs the hotspot the phone has joined, so it is that network's gateway */
    private static String robotHost() {
        String host = System.getProperty(HOST_PROPERTY);
        if (host != null) {
            return host;
        }
        // Needs a live top activity for its context.
        WifiManager wifi = (WifiManager) ActivityStack.getInstance().getTopActivity()
                .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();
        // Without DHCP data the gateway is taken as 0.
        int gateway = dhcp == null ? 0 : dhcp.gateway;
        return (gateway & 0xFF) + "." + (gateway >> 8 & 0xFF) + "." + (gateway >> 16 & 0xFF) + "." + (gateway >>> 24);
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public void run() {
        while (running) {
            try {
                Socket s = new Socket();
                socket = s;
                // The host is looked up again on every attempt, so a changed network or setting
                // takes effect on reconnect; connect gives up after 3000 ms.
                s.connect(new InetSocketAddress(robotHost(), port), 3000);
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (running) {
                    // Each frame is 1 head byte, a big-endian 2-byte length, then that many
                    // content bytes and 1 checksum byte; the head byte is stored as read.
                    int head = in.readUnsignedByte();
                    int length = in.readUnsignedShort();
                    // E.g. a length of 5 gives a 9-byte array: head, 2 length bytes, 5 content
                    // bytes and the checksum.
                    byte[] packet = new byte[length + 4];
                    packet[0] = (byte) head;
                    packet[1] = (byte) (length >> 8);
                    packet[2] = (byte) length;
                    // Fills from index 3 with content plus checksum, and blocks until all of it
                    // arrives or the stream ends.
                    in.readFully(packet, 3, length + 1);
                    Message message = new Message();
                    message.what = 1;
                    message.obj = packet;
                    handler.sendMessage(message);
                }
            } catch (IOException e) {
                // A failed connect, an ended stream and a close() from another thread all land
                // here.
                Log.i("DeviceSocket", "连接断开：" + e.getMessage());
            }
            // Closes before the next attempt so that no half-open socket is left behind.
            close();
            // Waits a second between attempts unless the thread is stopping.
            if (running) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Writes the packet at once; while not connected it is dropped. */
    public void send(byte[] data) {
        // Takes one snapshot of the field so the checks and the write use the same socket even if
        // the reader thread replaces it meanwhile.
        Socket s = socket;
        if (s == null || s.isClosed() || !s.isConnected()) {
            return;
        }
        try {
            // Runs on the calling thread; a write error is only printed.
            s.getOutputStream().write(data);
            s.getOutputStream().flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Closes the connection, which also ends a blocking read. */
    public void close() {
        Socket s = socket;
        if (s == null) {
            return;
        }
        try {
            s.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
