/*
 * Collects a phone number, SMS code and a password typed twice, checks them locally, and posts
 * either a code request or a registration request. A caller opens it through start, which passes
 * phone and password extras that initData pre-fills, and gets the outcome through
 * OnRegisterListener once this screen sets its result. Network results are handled by separate
 * callback classes, which reach the private views through the static getters; RegisterCallback
 * finishes the screen with the entered phone and password on success.
 */
package com.torrodor.pprobot.ui.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.http.EasyHttp;
import com.torrodor.pprobot.R;
import com.torrodor.pprobot.http.api.GetCodeApi;
import com.torrodor.pprobot.http.api.RegisterApi;
import com.torrodor.widget.view.CountdownView;
import com.torrodor.widget.view.SubmitButton;

import com.torrodor.base.BaseActivity;
import com.torrodor.pprobot.app.AppActivity;
import com.torrodor.pprobot.aop.Log;
import com.torrodor.pprobot.aop.SingleClick;
import com.torrodor.pprobot.manager.InputTextManager;

/**
 *
 * <p>注册界面</p>
 *
 */
public final class RegisterActivity  extends AppActivity
        implements TextView.OnEditorActionListener {
    /**
     * Extra keys read in initData and in start's result lambda; RegisterCallback writes its result
     * extras under the same literal strings, so changing one side breaks the hand-off.
     */
    private static final String PHONE_KEY = "phone";//手机号码
    private static final String PASSWORD_KEY = "password";//密码

    private EditText phoneEdit;
    private CountdownView countdownView;
    private EditText codeEdit;
    private EditText password1Edit;
    private EditText password2Edit;
    private SubmitButton submitButton;


    /**
     * Static accessors expose the private views to the callback classes in this package, which
     * keep only a reference to the activity.
     */
    public static CountdownView getCountdownView(RegisterActivity activity) {
        return activity.countdownView;
    }

    public static SubmitButton getSubmitButton(RegisterActivity activity) {
        return activity.submitButton;
    }
    public static EditText getPassword1Edit(RegisterActivity activity) {
        return activity.password1Edit;
    }

    public static EditText getPhoneEdit(RegisterActivity activity) {
        return activity.phoneEdit;
    }

    @Override
    public int getLayoutId() {
        return R.layout.register_activity;
    }

    @Override
    public void initView() {
        phoneEdit = findViewById(R.id.et_register_phone);
        countdownView = findViewById(R.id.cv_register_countdown);
        codeEdit = findViewById(R.id.et_register_code);
        password1Edit = findViewById(R.id.et_register_password1);
        password2Edit = findViewById(R.id.et_register_password2);
        submitButton = findViewById(R.id.btn_register_commit);
        // 设置点击监听
        setOnClickListener(countdownView, submitButton);
        // 软键盘动作监听
        password2Edit.setOnEditorActionListener(this);
        ImmersionBar.setTitleBar(this, findViewById(R.id.tv_register_title));
        InputTextManager.with(this)
                .addView(phoneEdit)
                .addView(codeEdit)
                .addView(password1Edit)
                .addView(password2Edit)
                .setMain(submitButton)
                .build();
    }


    @Override
    public void initData() {
        // 默认显示手机号和密码
        phoneEdit.setText(getString(PHONE_KEY));
        // Both password fields get the same value, so an untouched pre-fill passes the match check
        // in onClick.
        password1Edit.setText(getString(PASSWORD_KEY));
        password2Edit.setText(getString(PASSWORD_KEY));
    }

    @NonNull
    @Override
    public ImmersionBar createStatusBarConfig() {
        // 设置共同的沉浸式样式
        return super.createStatusBarConfig().navigationBarColor(R.color.white).keyboardEnable(true);
    }

    /**
     * {@link TextView.OnEditorActionListener}
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only password2Edit has this listener; the Done key submits only while submitButton is
        // enabled, and returning false otherwise leaves the key to default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE && submitButton.isEnabled()) {
            onClick(submitButton);
            return true;
        }
        return false;
    }

    @Log
    public static void start(BaseActivity activity, String phone, String password, OnRegisterListener listener) {
        Intent intent = new Intent(activity, RegisterActivity.class);
        intent.putExtra(PHONE_KEY, phone);
        intent.putExtra(PASSWORD_KEY, password);
        activity.startActivityForResult(intent, (resultCode, data) -> {
            // A null data returns before the result code is checked, so a result with no intent,
            // such as a plain back press, reports neither callback; onCancel is reached only for a
            // non-OK result that still carries an intent.
            if (listener == null || data == null) {
                return;
            }
            if (resultCode == RESULT_OK) {
                listener.onRegistered(data.getStringExtra(PHONE_KEY), data.getStringExtra(PASSWORD_KEY));
            } else {
                listener.onCancel();
            }
        });
    }


    /**
     * {@link View.OnClickListener}
     */
    @SingleClick
    @Override
    public void onClick(View view) {
        if (view == countdownView) {
            // The phone check is length only: exactly 11 characters passes, so a 10-character
            // entry shakes the field and toasts, while any 11 characters are sent.
            if (phoneEdit.getText().toString().length() != 11) {
                phoneEdit.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim));
                toast(R.string.common_phone_input_error);
                return;
            }

            // 获取短信验证码
            EasyHttp.post(this)
                    .api(new GetCodeApi().setPhone(phoneEdit.getText().toString()))
                    .request(new GetCodeCallback(this, this));

        } else if (view == submitButton) {

            if (phoneEdit.getText().toString().length() != 11) {
                phoneEdit.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim));
                submitButton.showError(3000);
                toast(R.string.common_phone_input_error);
                return;
            }

            // Checks run in order phone, code, passwords and stop at the first failure, each
            // shaking the field and holding submitButton's error state for 3000 ms; the code is
            // checked only against the length in the sms_code_length resource.
            if (codeEdit.getText().toString().length() != getResources().getInteger(R.integer.sms_code_length)) {
                codeEdit.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim));
                submitButton.showError(3000);
                toast(R.string.common_code_error_hint);
                return;
            }

            // Two empty passwords compare equal and pass this check.
            if (!password1Edit.getText().toString().equals(password2Edit.getText().toString())) {
                password1Edit.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim));
                password2Edit.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim));
                submitButton.showError(3000);
                toast(R.string.common_password_input_unlike);
                return;
            }

            // 隐藏软键盘
            hideKeyboard(getCurrentFocus());
            // 提交注册
            EasyHttp.post(this)
                    .api(new RegisterApi()
                            .setPhone(phoneEdit.getText().toString())
                            .setCode(codeEdit.getText().toString())
                            .setPassword(password1Edit.getText().toString()))
                    .request(new RegisterCallback(this, this));
        }
    }

    /**
     * onCancel has an empty default, so a caller may implement only onRegistered, which also lets
     * it be written as a lambda.
     */
    public interface OnRegisterListener {

        /**
         * 注册成功
         *
         * @param phone             手机号
         * @param password          密码
         */
        void onRegistered(String phone, String password);

        /**
         * 取消注册
         */
        default void onCancel() {
        }
    }
}
