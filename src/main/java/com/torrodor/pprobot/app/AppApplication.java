package com.torrodor.pprobot.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import b.b.j0;

import com.hjq.bar.TitleBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.mmkv.MMKV;
import com.torrodor.pprobot.R;
import com.torrodor.pprobot.http.glide.GlideApp;
import com.torrodor.pprobot.http.model.Device;
import com.torrodor.pprobot.http.model.RequestHandler;
import com.torrodor.pprobot.http.model.RequestServer;

import app.common.core.aop.Timed;
import app.common.core.manager.ActivityStack;
import app.common.core.other.AppRefreshHeader;
import app.course.db.BallPulseFooter;
import app.course.db.BuildInfo;
import app.course.db.DefaultTextStyle;
import app.common.core.other.LogTree;
import app.common.core.other.ToastConfig;
import app.course.db.ToastLogger;

import d.f.f.k;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 *    desc   : 应用入口
 */
public final class AppApplication extends Application {

    public static void initSdks(Application application) {
        // 设置标题栏初始化器
        TitleBar.setDefaultStyle(new DefaultTextStyle());
        // 设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new AppRefreshHeader(application)
                .setColor(b.j.d.c_2.e(application, R.color.common_accent_color)));
        // 设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new BallPulseFooter(application));
        // 设置全局初始化器
        SmartRefreshLayout.setDefaultRefreshInitializer((context, layout) -> {
            layout.O(true)
                    .V(true)
                    .e0(true)
                    .c(false)
                    .l0(false);
        });

        // 初始化吐司
        k.i(application, new ToastConfig());
        k.l(BuildInfo.isDebug());
        k.p(new ToastLogger());
        ActivityStack.getInstance().init(application);
        // 初始化 MMKV
        MMKV.initialize(application);

        // 初始化网络请求框架
        d.f.c.a_2.E(new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build())
                .w(BuildInfo.isLogEnabled())
                .C(new RequestServer())
                .s(new RequestHandler(application))
                .A(1)
                .v((api, type, params) -> {
                    // 添加全局公共字段
                    params.e("token", "66666666666");
                    params.e("versionName", BuildInfo.getVersionName());
                    params.e("versionCode", String.valueOf(BuildInfo.getVersionCode()));
                }).n();

        d.f.b.a.b_2.f((level, tag, message) -> {

        });

        if (BuildInfo.isLogEnabled()) {
            h.a.b_2.o(new LogTree());
        }

        ConnectivityManager manager = b.j.d.c_2.n(application, ConnectivityManager.class);
        if (manager != null) {
            manager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onLost(@j0 Network network) {
                    Activity activity = ActivityStack.getInstance().getTopActivity();
                    if (!(activity instanceof b.t.l)) {
                        return;
                    }

                    if (((b.t.l) activity).e().b() != b.t.i.c_2.RESUMED) {
                        return;
                    }

                    k.t(R.string.common_network_error);
                }
            });
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    private List<Device> devices;

    public List<Device> getDevices() {
        return devices;
    }

    public void setDevices(List<Device> devices) {
        this.devices = devices;
    }

    @Timed("启动耗时")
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
        super.onTrimMemory(level);
        // 根据不同的内存等级清理 Glide
        GlideApp.get(this).onTrimMemory(level);
    }

}
