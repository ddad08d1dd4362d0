/*
 * Boots the app: onCreate hands the Application to initSdks, which installs process-wide defaults
 * for the title bar, pull-to-refresh header and footer, toasts, activity tracking, MMKV storage,
 * the HTTP client, logging and a network-loss listener. These calls register global state, so they
 * must run before any screen or request uses them. The HTTP client keeps cookies in a
 * java.net.CookieManager with its default in-memory store, times out after 10 seconds and retries
 * a failed request once. The instance also holds a shared device list and passes memory-pressure
 * signals on to Glide.
 */
package com.torrodor.pprobot.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.hjq.bar.TitleBar;
import com.hjq.gson.factory.GsonFactory;
import com.hjq.http.EasyConfig;
import com.hjq.toast.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.mmkv.MMKV;
import com.torrodor.pprobot.R;
import com.torrodor.pprobot.aop.Log;
import com.torrodor.pprobot.http.glide.GlideApp;
import com.torrodor.pprobot.http.model.Device;
import com.torrodor.pprobot.http.model.RequestHandler;
import com.torrodor.pprobot.http.model.RequestServer;
import com.torrodor.pprobot.manager.ActivityStack;
import com.torrodor.pprobot.other.AppRefreshHeader;
import com.torrodor.pprobot.other.DebugLoggerTree;
import com.torrodor.pprobot.other.ToastConfig;
import com.torrodor.pprobot.other.ToastLogInterceptor;

import app.course.db.BallPulseFooter;
import app.course.db.BuildInfo;
import app.course.db.DefaultTitleBarStyle;

import java.net.CookieManager;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import timber.log.Timber;

/**
 *    desc   : 应用入口
 */
public final class AppApplication extends Application {

    /**
     * Takes any Application and only registers global state; calling it twice registers every
     * library again and adds a second network callback. Header and footer creators build from the
     * application context, not the context they are passed.
     */
    public static void initSdks(Application application) {
        // 设置标题栏初始化器
        TitleBar.setDefaultStyle(new DefaultTitleBarStyle());
        // 设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new AppRefreshHeader(application)
                .setColor(ContextCompat.getColor(application, R.color.common_accent_color)));
        // 设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new BallPulseFooter(application));
        // 设置全局初始化器
        SmartRefreshLayout.setDefaultRefreshInitializer((context, layout) -> {
            // Applied to every SmartRefreshLayout: header and footer move the content while
            // pulling, and the footer stays visible once no more data is flagged. Load-more is off
            // while the content does not fill the view, and overscroll dragging is disabled.
            layout.setEnableHeaderTranslationContent(true)
                    .setEnableFooterTranslationContent(true)
                    .setEnableFooterFollowWhenNoMoreData(true)
                    .setEnableLoadMoreWhenContentNotFull(false)
                    .setEnableOverScrollDrag(false);
        });

        // 初始化吐司
        ToastUtils.init(application, new ToastConfig());
        ToastUtils.setDebugMode(BuildInfo.isDebug());
        ToastUtils.setInterceptor(new ToastLogInterceptor());
        // Activity tracking must start before the network callback below, because onLost asks it
        // for the top activity.
        ActivityStack.getInstance().init(application);
        // 初始化 MMKV
        MMKV.initialize(application);

        // 初始化网络请求框架
        EasyConfig.with(new OkHttpClient.Builder()
                // 保持登录会话（服务器以 Cookie 识别用户）
                .cookieJar(new JavaNetCookieJar(new CookieManager()))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build())
                .setLogEnabled(BuildInfo.isLogEnabled())
                .setServer(new RequestServer())
                .setHandler(new RequestHandler(application))
                .setRetryCount(1)
                .setInterceptor((api, params, headers) -> {
                    // 添加全局公共字段
                    headers.put("token", "66666666666");
                    // Runs for every request, so each call carries the version name and code from
                    // BuildInfo as headers.
                    headers.put("versionName", BuildInfo.getVersionName());
                    headers.put("versionCode", String.valueOf(BuildInfo.getVersionCode()));
                }).into();

        GsonFactory.setJsonCallback((typeToken, fieldName, jsonToken) -> {

        });

        // With no tree planted, Timber calls elsewhere print nothing, so logging appears only when
        // BuildInfo enables it.
        if (BuildInfo.isLogEnabled()) {
            Timber.plant(new DebugLoggerTree());
        }

        ConnectivityManager manager = ContextCompat.getSystemService(application, ConnectivityManager.class);
        if (manager != null) {
            manager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onLost(@NonNull Network network) {
                    // Toast only when the top activity is a LifecycleOwner that is RESUMED.
                    // Example: a top activity that is only STARTED, or an app in the background,
                    // returns here without a toast.
                    Activity activity = ActivityStack.getInstance().getTopActivity();
                    if (!(activity instanceof LifecycleOwner)) {
                        return;
                    }

                    if (((LifecycleOwner) activity).getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                        return;
                    }

                    ToastUtils.show(R.string.common_network_error);
                }
            });
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Shared through the application object and null until setDevices runs; the list passed in is
     * stored itself, so later changes to it show through getDevices.
     */
    private List<Device> devices;

    public List<Device> getDevices() {
        return devices;
    }

    public void setDevices(List<Device> devices) {
        this.devices = devices;
    }

    @Log("启动耗时")
    @Override
    public void onCreate() {
        super.onCreate();
        initSdks(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // 清理 Glide 内存
        GlideApp.get(this).onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        // Glide receives the same trim level the system passed and decides from it how much of its
        // caches to free.
        super.onTrimMemory(level);
        // 根据不同的内存等级清理 Glide
        GlideApp.get(this).onTrimMemory(level);
    }

}
