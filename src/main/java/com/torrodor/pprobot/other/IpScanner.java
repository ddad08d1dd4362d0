/*
 * Finds answering hosts on the phone's Wi-Fi /24 by probing all 254 host addresses in parallel. It
 * hands the whole result to the listener in one call, on the thread that called startScan. The
 * subnet is read through the top activity tracked by ActivityStack, so a scan started with no
 * activity alive reports an empty map. setOnScanListener must be called first.
 */
package com.torrodor.pprobot.other;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.torrodor.pprobot.manager.ActivityStack;

import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * desc   : 局域网扫描: which addresses of the phone's Wi-Fi subnet (the /24 around its own Wi-Fi
 * address) answer right now.
 */
public class IpScanner {

    /** How long one address may take to answer, in ms. */
    private static final int TIMEOUT = 500;

    private OnScanListener listener;

    public void setOnScanListener(OnScanListener listener) {
        this.listener = listener;
    }

    /**
     * Probes every address of the subnet and then reports them all, each mapped to itself when it
     * answered and to "" when not; without Wi-Fi the map is empty. Blocks the calling thread.
     */
    public void startScan() {
        // A concurrent map, because up to 64 probe threads write into it at once.
        Map<String, String> lanMap = new ConcurrentHashMap<>();
        String prefix = getWifiPrefix();
        if (prefix != null) {
            // 64 threads over 254 addresses make about four rounds of at most 500 ms each when
            // hosts stay silent.
            ExecutorService pool = Executors.newFixedThreadPool(64);
            // Hosts .1 to .254; .0 and .255 are skipped.
            for (int i = 1; i < 255; i++) {
                String ip = prefix + i;
                pool.execute(() -> {
                    boolean reachable;
                    try {
                        reachable = InetAddress.getByName(ip).isReachable(TIMEOUT);
                    } catch (Exception e) {
                        // An unusable address or a network error counts as no answer.
                        reachable = false;
                    }
                    lanMap.put(ip, reachable ? ip : "");
                });
            }
            pool.shutdown();
            try {
                // Waits at most a minute; addresses still pending after that are missing from the
                // map instead of being mapped to "".
                pool.awaitTermination(1, TimeUnit.MINUTES);
            } catch (InterruptedException e) {
                // Stops probes that are still running; the map reported then holds only the
                // finished ones.
                pool.shutdownNow();
            }
        }
        listener.scan(lanMap);
    }

    /** "a.b.c." of the phone's own IPv4 address on Wi-Fi, or null when it has none. */
    private static String getWifiPrefix() {
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity == null) {
            return null;
        }
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifi.getConnectionInfo().getIpAddress();
        // 0 means the phone has no Wi-Fi address.
        if (ip == 0) {
            return null;
        }
        // The int holds the address low byte first: 0x1701A8C0 gives "192.168.1.".
        return (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + ".";
    }

    public interface OnScanListener {

        /** Scanned address -> that address when it answered, "" when it did not. */
        void scan(Map<String, String> lanMap);
    }
}
