/*
 * Downloads an APK into an appapk folder under the public Downloads directory and hands a stored
 * APK to the system installer. download streams the response body to a file named after the
 * version code. It reports progress, success or failure through UpdateCallback, on OkHttp's worker
 * thread rather than the main thread. installApk takes such a file and starts an install intent
 * for it.
 */
package com.torrodor.pprobot.http.api;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.torrodor.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateService {
    /**
     * Created on the first download and reused for every later one.
     */
    private static OkHttpClient okHttpClient;
    /**
     * Resolved once, when the class is loaded.
     */
    public static String appPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/appapk";

    public interface UpdateCallback {
        void onProgress(int progress);

        void onSuccess();

        void onFailure();
    }

    public static void download(String urlPath, int versionCode, final UpdateCallback callback) {
        // Asking for identity encoding stops OkHttp from requesting gzip itself, so the body is
        // not transparently decompressed and contentLength matches the bytes read, which the
        // percentage needs.
        Request request = new Request.Builder()
                .addHeader("Accept-Encoding", "identity")
                .url(urlPath)
                .build();

        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful() || response.body() == null) {
                    callback.onFailure();
                    return;
                }

                File file = new File(appPath);
                if (!file.exists()) {
                    file.mkdirs();
                }

                // contentLength is -1 when the server sends no length; then no progress is
                // reported, only success or failure.
                long filesize = response.body().contentLength();
                byte[] buffer = new byte[1024];
                int length;
                long loaded = 0;
                // Example: versionCode 105 gives appPath/105.apk, and an existing file of that
                // name is overwritten.
                File apkFile = new File(file.getCanonicalPath(), versionCode + ".apk");
                try (InputStream inputStream = response.body().byteStream();
                     FileOutputStream fileOutputStream = new FileOutputStream(apkFile)) {
                    while ((length = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, length);
                        loaded += length;
                        if (filesize > 0) {
                            // Example: 512 of 2048 bytes loaded gives 512 / 2048 × 100 = 25; the
                            // value is truncated to an int, so the same percentage can be reported
                            // several times.
                            callback.onProgress((int) ((float) loaded / filesize * 100));
                        }
                    }
                    fileOutputStream.flush();
                    // onSuccess fires only after the whole body is written and flushed; an
                    // exception while reading or writing reports onFailure instead.
                    callback.onSuccess();
                } catch (Exception e) {
                    callback.onFailure();
                }
            }
        });
    }

    public static void installApk(File file, BaseActivity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // getUriForFile throws IllegalArgumentException if the file lies outside the paths
        // configured for this authority; the read grant lets the installer open the content URI.
        Uri uri = FileProvider.getUriForFile(activity, "com.torrodor.pprobot.provider", file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }
}
