package com.hjq.gson.factory;

import com.google.gson.Gson;

/**
 * Stand-in for the GsonFactory library (not served here): hands out one shared, plain Gson.
 * The library's lenient type adapters are not rebuilt, so a JSON value of the wrong type makes
 * Gson throw (a JsonSyntaxException) instead of being reported to the {@link JsonCallback}.
 */
public final class GsonFactory {

    private static volatile Gson sGson;
    private static volatile JsonCallback sJsonCallback;

    private GsonFactory() {}

    public static Gson getSingletonGson() {
        if (sGson == null) {
            synchronized (GsonFactory.class) {
                if (sGson == null) {
                    sGson = new Gson();
                }
            }
        }
        return sGson;
    }

    /** Kept for the app's set-up call; this stand-in's plain Gson never calls it (see above). */
    public static void setJsonCallback(JsonCallback callback) {
        sJsonCallback = callback;
    }
}
