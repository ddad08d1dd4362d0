/*
 * Checks that the started application has set up its HTTP client. A local HTTP server on a free
 * loopback port records each request's method, path and two headers, and answers every request
 * with a refusal. The app's server setting is pointed at that server through a system property. A
 * POST of the user-info API is made under a lifecycle owner held in RESUMED, and the main looper
 * is idled until either the typed callback or the failure listener fires. ResumedOwner is also
 * used by CourseEditorsTest for requests made while no screen is open.
 */
package com.torrodor.pprobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.sun.net.httpserver.HttpServer;
import com.torrodor.pprobot.app.AppApplication;
import com.torrodor.pprobot.http.api.UserInfoApi;
import com.torrodor.pprobot.http.model.HttpData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.course.db.BuildInfo;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** initSdks sets up the HTTP layer: the server setting, the global headers and the response handler */
    @Test
    public void startedAppPostsToConfiguredServer() throws Exception {
        // Robolectric builds the application the manifest declares, so this holds only when that
        // is AppApplication; the rest of the test relies on its startup.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppApplication);
        List<String> seen = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back below when the server URL is
        // set.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The entry is added before any answer is sent, so once a result arrives the request
            // is already in seen.
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                    + " token=" + exchange.getRequestHeaders().getFirst("token")
                    + " versionCode=" + exchange.getRequestHeaders().getFirst("versionCode"));
            // The HTTP status is 200 and the refusal, code 403, lives only in the JSON; that is
            // what lets the refusal reach onSucceed.
            byte[] body = "{\"code\":403,\"msg\":\"请先登录\",\"data\":null}".getBytes(StandardCharsets.UTF_8);
            // The length is the byte count of the UTF-8 encoding, which differs from the character
            // count for this multi-byte message.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Set after start so the real port is known. The trailing slash lets the API's path be
        // appended. It is cleared in finally so no later test talks to this server.
        System.setProperty(BuildInfo.SERVER_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            List<HttpData<UserInfoApi.Bean>> results = new ArrayList<>();
            List<Exception> failures = new ArrayList<>();
            // stands for the screen that owns the request
            OnHttpListener<Object> screen = new OnHttpListener<Object>() {
                @Override
                public void onSucceed(Object result) {}

                @Override
                public void onFail(Exception e) {
                    // The typed callback below overrides only onSucceed, so failures reach this
                    // listener through HttpCallback.
                    failures.add(e);
                }
            };
            EasyHttp.post(new ResumedOwner()).api(new UserInfoApi()).request(new HttpCallback<HttpData<UserInfoApi.Bean>>(screen) {
                @Override
                public void onSucceed(HttpData<UserInfoApi.Bean> result) {
                    results.add(result);
                }
            });
            // Polls at most 100 times, 50 ms apart, about 5 s. The answer is delivered on the main
            // looper, which Robolectric runs only when it is idled here.
            for (int i = 0; i < 100 && results.isEmpty() && failures.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Compared as a string so the message of any failure shows in the assertion output.
            assertEquals("[]", failures.toString());
            // Exactly one request was made: a POST to the API's path, carrying the token and
            // versionCode headers.
            assertEquals("[POST /api/userinfo token=66666666666 versionCode=16]", seen.toString());
            // A refusal still reaches onSucceed with the server's code and message
            assertEquals(403, results.get(0).getCode());
            assertEquals("请先登录", results.get(0).getMessage());
        } finally {
            System.clearProperty(BuildInfo.SERVER_URL_PROPERTY);
            server.stop(0);
        }
    }

    /**
     * A lifecycle owner that is RESUMED from construction. Nothing here moves its state
     * afterwards, so it stays RESUMED for as long as it lives.
     */
    static final class ResumedOwner implements LifecycleOwner {
        private final LifecycleRegistry registry = new LifecycleRegistry(this);

        ResumedOwner() {
            // Called on the test thread, which Robolectric treats as the main thread.
            registry.setCurrentState(Lifecycle.State.RESUMED);
        }

        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }
}
