/*
 * Launch screen that plays a Lottie animation, then gates entry on privacy consent and on a valid
 * session. When the animation ends, routeAfterSplash shows the consent dialog if the stored flag
 * is unset; otherwise it calls proceedIfReady, which posts message 1 to the handler so that
 * checkUserInfo runs. A 200 user-info reply opens HomeActivity, and any other code falls back to
 * autoLogin, which replays the saved credentials and ends on HomeActivity or LoginActivity. Both
 * the consent flag and the session values live in prefs, which initData opens.
 */
package com.torrodor.pprobot.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.torrodor.pprobot.R;
import com.torrodor.pprobot.http.api.LoginApi;
import com.torrodor.pprobot.http.api.UserInfoApi;
import com.torrodor.pprobot.app.AppActivity;
import com.torrodor.pprobot.http.model.HttpData;
import com.torrodor.pprobot.ui.dialog.TipsDialog;

import com.torrodor.base.BaseDialog;
import app.course.db.AppConstants;
import app.course.db.DesCipherUtil;
import app.home.SplashActivityFinishListener;
import app.home.SplashClickListener;

public final class SplashActivity extends AppActivity {
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;
    private LottieAnimationView lottieView;
    /**
     * Set only in the animation-end callback, so the login check can never start before the
     * animation has played through.
     */
    private boolean animationFinished = false; // 启动动画是否已播放完毕

    /**
     * Once stored as true in the session preference file, the consent dialog is skipped on later
     * launches.
     */
    public static final String PRIVACY_AGREED_KEY = "privacy_agreed";

    private static final String AGREEMENT_URL = "https://www.app-site.example/pprobot/showAgreement";
    private static final String PRIVACY_URL = "https://www.app-site.example/pprobot/showPrivacy";


    /**
     * Only message 1 is handled. It makes checkUserInfo run on a later pass of the activity
     * thread's looper instead of inside the click or animation callback that asked for it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                checkUserInfo();
            }
        }
    };

    /**
     * Asks the server for the current user. Code 200 means the session is still valid and goes
     * straight to HomeActivity, while any other code hands off to autoLogin. A request failure
     * shows an error tip for 2000 ms, and its dismissal goes to SplashActivityFinishListener.
     */
    private void checkUserInfo() {
        EasyHttp.post(this).api(new UserInfoApi()).request(new HttpCallback<HttpData<UserInfoApi.Bean>>(this) {

            public void onCancel(BaseDialog dialog) {
                finish();
            }

            @Override
            public void onSucceed(HttpData<UserInfoApi.Bean> data) {
                if (data.getCode() == 200) {
                    Intent intent = new Intent(getContext(), HomeActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    autoLogin();
                }
            }


            @Override
            public void onFail(Exception e) {
                e.printStackTrace();
                new TipsDialog.Builder(getActivity())
                        .setIcon(R.drawable.tips_error_ic)
                        .setMessage(R.string.system_error)
                        .setDuration(2000).addOnDismissListener(new SplashActivityFinishListener(SplashActivity.this))
                        .show();

            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.splash_activity;
    }


    @Override
    public void init() {
        // If the activity is not its task's root, for example when the launcher icon is tapped
        // while the app is already running, it closes at once and skips super.init(). No second
        // splash or login check then runs.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        super.init();
    }

    private void onPrivacyAgreed() {
    }

    /**
     * Saves consent with apply, which updates the in-memory value at once and writes it
     * asynchronously. It then dismisses the dialog that showPrivacyDialog stored in the view's tag
     * and continues. animationFinished is already true here because the dialog only appears after
     * the animation ends.
     */
    private void onAgreeClick(View dialogView, View v) {
        editor.putBoolean(PRIVACY_AGREED_KEY, true).apply();
        onPrivacyAgreed();
        BaseDialog dialog = (BaseDialog) dialogView.getTag();
        if (dialog != null) {
            dialog.dismiss();
        }
        proceedIfReady();
    }

    private void openBrowserPage(String url, String title) {
        Intent intent = new Intent(this, BroswerActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private void showPrivacyDialog() {
        View dialogView = View.inflate(this, R.layout.dialog_privacy_template, null);
        TextView tvMessage = dialogView.findViewById(R.id.tv_privacy_message);
        String privacyMessage = "请你务必审慎阅读、充分理解\"用户协议\"和\"隐私政策\"各条款，包括但不限于:为了更好的向你提供服务，我们需要收集你的设备标识、操作日志等信息用于分析、优化应用性能。你可阅读《用户协议》和《隐私政策》了解详细信息。如果你同意，请点击下面按钮开始接受我们的服务。";
        final String AGREEMENT = "《用户协议》";
        final String PRIVACY = "《隐私政策》";
        SpannableString spannableString = new SpannableString(privacyMessage);
        ClickableSpan agreementSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                String title = getResources().getString(R.string.agreement_title);
                openBrowserPage(AGREEMENT_URL, title);
            }

            // Replaces the default link colour with dark_color and keeps the underline; the
            // privacy span does the same.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                int dark = ContextCompat.getColor(SplashActivity.this, R.color.dark_color);
                ds.setColor(dark);
                ds.setUnderlineText(true);
            }
        };


        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                String title = getResources().getString(R.string.privacy_title);
                openBrowserPage(PRIVACY_URL, title);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                int dark = ContextCompat.getColor(SplashActivity.this, R.color.dark_color);
                ds.setColor(dark);
                ds.setUnderlineText(true);
            }
        };

        // Each span is placed by finding its bracketed title in the message, so both titles must
        // occur there. Otherwise indexOf gives -1 and setSpan rejects the range.
        int agreementStart = privacyMessage.indexOf(AGREEMENT);
        int privacyStart = privacyMessage.indexOf(PRIVACY);
        spannableString.setSpan(agreementSpan, agreementStart, agreementStart + AGREEMENT.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacySpan, privacyStart, privacyStart + PRIVACY.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvMessage.setText(spannableString);
        // Without LinkMovementMethod the spans would be drawn but would not receive clicks.
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        // Neither back nor an outside tap closes the dialog, so one of its two buttons must be
        // pressed.
        BaseDialog dialog = new BaseDialog.Builder<>(this)
                .setContentView(dialogView)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .create();
        dialogView.setTag(dialog);
        dialog.show();
        dialogView.findViewById(R.id.btn_agree).setOnClickListener(v -> onAgreeClick(dialogView,v));
        dialogView.findViewById(R.id.btn_disagree).setOnClickListener(new SplashClickListener(this));
    }


    // 动画播放完毕后才继续检查登录状态
    private void proceedIfReady() {
        if (!animationFinished) return;
        handler.sendEmptyMessage(1);
    }


    /**
     * First clears the stored session id synchronously with commit. With no saved phone or
     * password it goes straight to LoginActivity. Otherwise it decrypts both values and sends them
     * to LoginApi, with the password passed through setCode. Every outcome finishes the activity,
     * and any exception, such as a decryption error, also ends on LoginActivity.
     */
    private void autoLogin() {
        try {
            editor.putString(AppConstants.SESSION_ID_KEY, "").commit();
            // 之前的有没有登录过, 如果有登录过, 自动登录
            String phone = prefs.getString(AppConstants.SESSION_PHONE_KEY, "");
            String password = prefs.getString(AppConstants.SESSION_PWD_KEY, "");
            if (phone.isEmpty() || password.isEmpty()) {
                LoginActivity.start(this, "", "");
                finish();
                return;
            }
            phone = DesCipherUtil.decryptDes(phone);
            password = DesCipherUtil.decryptDes(password);
            EasyHttp.post(this)
                    .api(new LoginApi().setPhone(phone).setCode(password))
                    .request(new HttpCallback<HttpData<UserInfoApi.Bean>>(this) {

                        @Override
                        public void onSucceed(HttpData<UserInfoApi.Bean> data) {
                            if (data.getCode() == 200) {
                                Intent intent = new Intent(getContext(), HomeActivity.class);
                                startActivity(intent);
                            } else {
                                LoginActivity.start(SplashActivity.this, "", "");
                            }
                            finish();
                        }

                        @Override
                        public void onFail(Exception e) {
                            LoginActivity.start(SplashActivity.this, "", "");
                            finish();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            LoginActivity.start(this, "", "");
            finish();
        }
    }

    @Override
    public void initData() {
        prefs = getSharedPreferences(AppConstants.SESSION_PREF_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    @Override
    public void initView() {
        lottieView = findViewById(R.id.lav_splash_lottie);
        // The whole post-splash flow hangs off this listener, so nothing is routed until the
        // animation ends.
        lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animationFinished = true;
                routeAfterSplash();
            }
        });
    }

    // 未同意隐私政策时弹出对话框，否则继续后续流程
    private void routeAfterSplash() {
        // A missing key reads as false, so a first launch always shows the dialog.
        boolean agreed = prefs.getBoolean(PRIVACY_AGREED_KEY, false);
        if (!agreed) {
            showPrivacyDialog();
        } else {
            proceedIfReady();
        }
    }

    // 启动页屏蔽返回键
    @Override
    public void onBackPressed() {
    }

    // 隐藏状态栏
    @NonNull
    @Override
    public ImmersionBar createStatusBarConfig() {
        // Starts from the base activity's bar config and hides the bars for a full-screen splash.
        return super.createStatusBarConfig()
                .hideBar(BarHide.FLAG_HIDE_BAR);
    }
}
