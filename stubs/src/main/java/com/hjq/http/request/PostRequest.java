package com.hjq.http.request;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.EasyConfig;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestHandler;
import com.hjq.http.config.IRequestServer;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.model.BodyType;
import com.hjq.http.model.HttpHeaders;
import com.hjq.http.model.HttpParams;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for the EasyHttp library (not served here): a POST request built from an
 * {@link IRequestApi} and the installed {@link EasyConfig}. The call runs on OkHttp's threads;
 * the listener hears onStart/onSucceed/onFail/onEnd on the main thread, and nothing once the
 * lifecycle owner is destroyed.
 */
public final class PostRequest {

    private static final String TAG = "EasyHttp";

    private final LifecycleOwner mLifecycleOwner;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private IRequestApi mRequestApi;
    private volatile boolean mDestroyed;

    public PostRequest(LifecycleOwner lifecycleOwner) {
        mLifecycleOwner = lifecycleOwner;
    }

    public PostRequest api(IRequestApi api) {
        mRequestApi = api;
        return this;
    }

    @SuppressWarnings("unchecked")
    public void request(OnHttpListener<?> listener) {
        OnHttpListener<Object> httpListener = (OnHttpListener<Object>) listener;
        EasyConfig config = EasyConfig.getInstance();
        IRequestServer server = config.getServer();
        IRequestHandler handler = config.getHandler();

        HttpParams params = new HttpParams();
        HttpHeaders headers = new HttpHeaders();
        putFields(mRequestApi, params);
        if (config.getInterceptor() != null) {
            config.getInterceptor().interceptArguments(mRequestApi, params, headers);
        }

        String url = server.getHost() + server.getPath() + mRequestApi.getApi();
        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(createBody(server.getType(), params));
        for (Map.Entry<String, String> header : headers.getHeaders().entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        if (config.isLogEnabled()) {
            Log.d(TAG, "POST " + url + " " + params.getParams());
        }

        Type type = getResultType(listener);
        Call call = config.getClient().newCall(builder.build());
        // The call ends when its owner is destroyed (a removed fragment's lifecycle starts over at
        // INITIALIZED, so the owner's state alone can't tell afterwards).
        Runnable watch = () -> mLifecycleOwner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                mDestroyed = true;
                call.cancel();
            }
        });
        if (Looper.myLooper() == Looper.getMainLooper()) {
            watch.run();
        } else {
            mMainHandler.post(watch);
        }
        post(() -> httpListener.onStart(call));
        call.enqueue(new Callback() {

            private int mRetriesLeft = config.getRetryCount();

            @Override
            public void onFailure(Call failedCall, IOException e) {
                if (mRetriesLeft > 0 && !failedCall.isCanceled()) {
                    mRetriesLeft--;
                    failedCall.clone().enqueue(this);
                    return;
                }
                fail(failedCall, e);
            }

            @Override
            public void onResponse(Call succeededCall, Response response) {
                Object result;
                try (Response r = response) {
                    result = handler.requestSucceed(mLifecycleOwner, mRequestApi, r, type);
                } catch (Exception e) {
                    fail(succeededCall, e);
                    return;
                }
                post(() -> {
                    httpListener.onSucceed(result);
                    httpListener.onEnd(succeededCall);
                });
            }

            private void fail(Call failedCall, Exception e) {
                Exception error = handler.requestFail(mLifecycleOwner, mRequestApi, e);
                if (config.isLogEnabled()) {
                    Log.w(TAG, "POST " + url + " failed", error);
                }
                post(() -> {
                    httpListener.onFail(error);
                    httpListener.onEnd(failedCall);
                });
            }
        });
    }

    /** Runs on the main thread, unless the lifecycle owner is destroyed by then. */
    private void post(Runnable runnable) {
        mMainHandler.post(() -> {
            if (!mDestroyed && mLifecycleOwner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                runnable.run();
            }
        });
    }

    /** Every non-null instance field of the api (superclasses too): field name = key. */
    private static void putFields(IRequestApi api, HttpParams params) {
        // Every instance field is sent under its own Java name, because this stub reads no
        // annotations; the EasyHttp library skips fields marked @HttpIgnore and sends fields
        // marked @HttpRename under the given key.
        for (Class<?> clazz = api.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                Object value;
                try {
                    value = field.get(api);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                if (value == null
                        || value instanceof List && ((List<?>) value).isEmpty()
                        || value instanceof Map && ((Map<?, ?>) value).isEmpty()) {
                    continue;
                }
                params.put(field.getName(), value);
            }
        }
    }

    private static RequestBody createBody(BodyType type, HttpParams params) {
        Map<String, Object> map = params.getParams();
        if (hasFile(map)) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                if (entry.getValue() instanceof File) {
                    File file = (File) entry.getValue();
                    builder.addFormDataPart(entry.getKey(), file.getName(),
                            RequestBody.create(file, MediaType.get("application/octet-stream")));
                } else {
                    builder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            return builder.build();
        }
        if (type == BodyType.JSON) {
            return RequestBody.create(new JSONObject(map).toString(),
                    MediaType.get("application/json; charset=utf-8"));
        }
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            builder.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return builder.build();
    }

    private static boolean hasFile(Map<String, Object> map) {
        for (Object value : map.values()) {
            if (value instanceof File) {
                return true;
            }
        }
        return false;
    }

    /**
     * The type argument the listener's class gives to HttpCallback (or OnHttpListener), e.g.
     * HttpData&lt;UserInfoApi.Bean&gt; for {@code new HttpCallback<HttpData<UserInfoApi.Bean>>(this)}.
     */
    private static Type getResultType(OnHttpListener<?> listener) {
        for (Class<?> clazz = listener.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            Type superType = clazz.getGenericSuperclass();
            if (superType instanceof ParameterizedType
                    && ((ParameterizedType) superType).getRawType() == HttpCallback.class) {
                return ((ParameterizedType) superType).getActualTypeArguments()[0];
            }
            for (Type interfaceType : clazz.getGenericInterfaces()) {
                if (interfaceType instanceof ParameterizedType
                        && ((ParameterizedType) interfaceType).getRawType() == OnHttpListener.class) {
                    return ((ParameterizedType) interfaceType).getActualTypeArguments()[0];
                }
            }
        }
        return Object.class;
    }
}
