package com.tencent.mmkv;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for Tencent MMKV (not served here; its native library can't load on the JVM). The app only
 * calls initialize(), which sets up the storage folder and returns its path, as MMKV does.
 */
public class MMKV {

    private MMKV() {}

    public static String initialize(Context context) {
        File root = new File(context.getFilesDir(), "mmkv");
        root.mkdirs();
        return root.getAbsolutePath();
    }
}
