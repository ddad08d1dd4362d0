/*
 * A TCP client that connects to a host on a fixed port and runs two background threads over the
 * socket. SendThread polls a single pending-message slot once a second and writes any hex string
 * it finds as bytes. ReceiveThread reads fixed six-byte replies and posts each to the Android
 * Handler as a hex string with what = 1. Callers queue messages through sendMsg and end the
 * session with stop(), which clears the send loop flag and closes the socket, ending the reader.
 */
package com.torrodor.pprobot.other;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicReference;

public class SocketClient {
    /**
     * The socket is static, so it is shared by all instances; stop() closes the one most recently
     * opened by any instance.
     */
    private static Socket socket;
    private static int port = 8899;
    private SendThread sendThread;
    private Handler handler;

    /**
     * Connects and starts both threads on the calling thread. On failure the error is printed and
     * thrown to the caller.
     */
    public SocketClient(String host, Handler handle) throws IOException {
        try {
            this.handler = handle;
            // The connection is made synchronously in the constructor, so the caller's thread
            // blocks until it connects or fails.
            socket = new Socket(host, port);
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    socket.getInputStream()));
            // 用于从键盘读出数据
            BufferedReader wt = new BufferedReader(new InputStreamReader(
                    System.in));
            // 启动发送和接受线程
            sendThread = new SendThread(socket.getOutputStream());
            // Both threads start only after the socket is connected, so neither can see an
            // unconnected stream.
            sendThread.start();
            ReceiveThread receiveThread = new ReceiveThread(socket);
            receiveThread.start();
        } catch (UnknownHostException e) {
            System.out.println("Host is error!");
            e.printStackTrace();
            throw e;
        } catch (IOException e2) {

            e2.printStackTrace();
            throw e2;
        }
    }

    /**
     * Before the constructor completes, sendThread is null; once it is set, a call here only
     * stores the message in SendThread's slot and returns without waiting for the write.
     */
    public void sendMsg(String msg) {
        if (sendThread != null) {
            sendThread.sendMsg(msg);
        }
    }

    public void stop() {
        try {
            if (sendThread != null) {
                // Clearing the flag lets the send loop exit after its current sleep, so the thread
                // ends within about one second.
                sendThread.setFlag(false);
            }
            if (socket != null) {
                // Closing the socket makes the blocked readFully in ReceiveThread throw, which
                // ends that thread; a write still in progress in SendThread fails with a printed
                // IOException.
                socket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 每秒检查一次待发送的数据，有则以十六进制转成字节后发送
    class SendThread extends Thread {
        private OutputStream out;
        /**
         * volatile so the loop sees a flag change made by stop() on another thread.
         */
        private volatile boolean sendFlag = true;
        /**
         * Holds at most one message. A newer sendMsg call overwrites one not yet sent, so of
         * several calls within one tick only the last is written.
         */
        private final AtomicReference<String> sendMsg = new AtomicReference<>();

        public SendThread(OutputStream out) {
            this.out = out;
        }

        public void setFlag(boolean flag) {
            sendFlag = flag;
        }

        public void sendMsg(String msg) {
            sendMsg.set(msg);
        }

        @Override
        public void run() {
            // Each pass writes at most one message, so a queued message waits up to one second
            // before it is sent.
            while (sendFlag) {
                try {
                    String msg = sendMsg.get();
                    if (msg != null) {
                        // 将十六进制字符串转为Byte
                        byte[] bs = HexUtil.hex2Bytes(msg);
                        // 通过socket相关联的OutputStream将信息发出
                        out.write(bs);
                        // Cleared only if no newer message was queued meanwhile.
                        sendMsg.compareAndSet(msg, null);
                    }
                    // 将数据的缓存强制推出
                    out.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    // The one-second sleep runs whether or not anything was sent, setting the
                    // polling rate.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 每次读取6个字节，转成十六进制字符串交给handler

    class ReceiveThread extends Thread {
        private Socket client;

        public ReceiveThread(Socket client) {  // 通过构造函数获得一个socket
            this.client = client;
        }

        @Override
        public void run() {  // 重写Thread中的run方法
            try {
                DataInputStream in = new DataInputStream(client.getInputStream());
                // 如果socket是关闭的，也就没必要继续这个线程了
                if (client.isClosed()) {
                    return;
                }
                // Six bytes per reply, the length of the short 12-character replies such as
                // DEVICE_HAND_SUCCESS. readFully waits for all six, so a reply split across reads
                // arrives whole.
                byte[] buf = new byte[6];
                // readFully throws EOFException when the peer closes the stream, which ends this
                // thread.
                while (true) {
                    in.readFully(buf);
                    // Every reply goes out as what = 1 with the hex text as obj; receivers tell
                    // replies apart only by that string.
                    Message message = new Message();
                    message.what = 1;
                    message.obj = HexUtil.toHex(buf);
                    handler.sendMessage(message);
                    buf = new byte[6];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
