/*
 * Detects a second tap within 1500 ms of the previous one. The timestamp is static, so every
 * caller in the process shares it.
 */
package app.course.db;

import android.os.SystemClock;

/**
 *    desc   : 连按判断（例如再按一次退出）
 */
public final class TapThrottle {

    /** 两次点击的最大间隔 */
    private static final long INTERVAL = 1500;

    private static long lastTapTime;

    /**
     * True when this tap follows the previous one within the interval; the first tap only arms it.
     */
    public static boolean isActionAllowed() {
        long now = SystemClock.uptimeMillis();
        // Example: a tap at 1000 ms arms the timestamp. A tap at 2000 ms is within 1500 ms, so it
        // is allowed and the timestamp resets to 0. A tap at 3000 ms then only arms it again, so
        // three quick taps never give two allows in a row.
        boolean allowed = lastTapTime != 0 && now - lastTapTime < INTERVAL;
        lastTapTime = allowed ? 0 : now;
        return allowed;
    }
}
