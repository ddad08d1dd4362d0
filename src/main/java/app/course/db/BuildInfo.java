/*
 * Exposes build-time values from BuildConfig, and lets the pprobot.server system property replace
 * the compiled server URL at run time.
 */
package app.course.db;

import com.torrodor.pprobot.BuildConfig;

/**
 *    desc   : 构建信息（读取 BuildConfig）
 */
public final class BuildInfo {

    /** The setting that points the app at another server, e.g. -Dpprobot.server=http://127.0.0.1:8080/ */
    public static final String SERVER_URL_PROPERTY = "pprobot.server";

    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    public static boolean isLogEnabled() {
        return BuildConfig.LOG_ENABLE;
    }

    public static String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public static int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    public static String getServerUrl() {
        // Returns the system property when it is set; otherwise falls back to
        // BuildConfig.HOST_URL.
        return System.getProperty(SERVER_URL_PROPERTY, BuildConfig.HOST_URL);
    }
}
