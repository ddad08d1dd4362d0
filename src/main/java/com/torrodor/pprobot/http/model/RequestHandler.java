/*
 * Turns OkHttp results for the EasyHttp library into the value the screen's callback expects, and
 * turns every failure into one of the library's exception types with a localized message.
 * requestSucceed handles responses that arrived. requestFail maps whatever went wrong, checking
 * the more specific causes first. The only state is the Application, used for string resources and
 * for the connectivity service.
 */
package com.torrodor.pprobot.http.model;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.JsonSyntaxException;
import com.hjq.gson.factory.GsonFactory;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestHandler;
import com.hjq.http.exception.DataException;
import com.hjq.http.exception.HttpException;
import com.hjq.http.exception.NetworkException;
import com.hjq.http.exception.ResponseException;
import com.hjq.http.exception.TimeoutException;
import com.torrodor.pprobot.R;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Response;

/**
 * 请求处理类
 *
 * A 2xx response is parsed into the listener's type and handed back whatever its HttpData code,
 * because the screens branch on getCode() themselves. Failures become exceptions whose message
 * the screens toast.
 */
public final class RequestHandler implements IRequestHandler {

    private final Application application;

    public RequestHandler(Application application) {
        this.application = application;
    }

    @Override
    public Object requestSucceed(LifecycleOwner lifecycle, IRequestApi api, Response response, Type type)
            throws Exception {
        // Any status outside 2xx stops here with the status code put into the message, e.g. 404 or
        // 500, and the body is never read.
        if (!response.isSuccessful()) {
            throw new ResponseException(application.getString(R.string.http_response_error, response.code()));
        }
        // The body can be read only once, so it is kept as text for both the raw path and the
        // parsed path.
        String text = response.body().string();
        // A listener typed String gets the body untouched, with no JSON parsing.
        if (type == String.class) {
            return text;
        }
        try {
            return GsonFactory.getSingletonGson().fromJson(text, type);
        } catch (JsonSyntaxException e) {
            throw new DataException(application.getString(R.string.http_data_explain_error), e);
        }
    }

    @Override
    public Exception requestFail(LifecycleOwner lifecycle, IRequestApi api, Exception e) {
        // Exceptions already of the library's own types keep their message unchanged.
        if (e instanceof HttpException) {
            return e;
        }
        // Checked before IOException because a socket timeout is itself an IOException and would
        // otherwise get the generic request message.
        if (e instanceof SocketTimeoutException) {
            return new TimeoutException(application.getString(R.string.http_server_out_time), e);
        }
        if (e instanceof UnknownHostException || e instanceof ConnectException) {
            // A failed lookup or connect is blamed on the phone when it has no connected network,
            // and on the server when it has one.
            if (!isNetworkConnected()) {
                return new NetworkException(application.getString(R.string.http_network_error), e);
            }
            return new NetworkException(application.getString(R.string.http_server_error), e);
        }
        if (e instanceof IOException) {
            return new NetworkException(application.getString(R.string.http_request_error), e);
        }
        // Anything else keeps its own message, wrapped so the caller always receives an
        // HttpException.
        return new HttpException(e.getMessage(), e);
    }

    @SuppressWarnings("deprecation")
    private boolean isNetworkConnected() {
        ConnectivityManager manager = ContextCompat.getSystemService(application, ConnectivityManager.class);
        // A missing connectivity service counts as no network.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
