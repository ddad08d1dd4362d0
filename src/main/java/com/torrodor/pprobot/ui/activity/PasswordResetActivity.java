/*
 * Screen for changing the password: the commit button is enabled only while both fields are
 * filled, and pressing it posts the old and new password through EasyHttp. The server's code
 * decides the outcome, because any 2xx reply reaches onSucceed whatever its code. 200 shows a
 * success dialog whose dismissal runs PasswordResetFinishListener, and any other code shows the
 * server's message. Network and parsing failures arrive in onFail.
 */
package com.torrodor.pprobot.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.torrodor.pprobot.R;
import com.torrodor.pprobot.aop.SingleClick;
import com.torrodor.pprobot.app.AppActivity;
import com.torrodor.pprobot.http.api.SetPwdApi;
import com.torrodor.pprobot.http.model.HttpData;
import com.torrodor.pprobot.manager.InputTextManager;
import com.torrodor.pprobot.ui.dialog.TipsDialog;
import com.torrodor.widget.view.SubmitButton;

import app.home.PasswordResetFinishListener;

import okhttp3.Call;

/**
 * <p>修改密码界面：原密码、新密码</p>
 */
public final class PasswordResetActivity extends AppActivity {

    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private SubmitButton commitButton;

    public static void start(Context context) {
        Intent intent = new Intent(context, PasswordResetActivity.class);
        // Starting an activity from a context that is not an Activity needs a new task, or Android
        // throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.password_reset_activity;
    }

    @Override
    public void initView() {
        setTitle(R.string.password_reset_title);
        oldPasswordEdit = findViewById(R.id.et_password_reset_old);
        newPasswordEdit = findViewById(R.id.et_password_reset_new);
        commitButton = findViewById(R.id.btn_password_reset_commit);
        setOnClickListener(commitButton);
        // Also sets the button's initial state, which is disabled while the fields are empty.
        InputTextManager.with(this)
                .addView(oldPasswordEdit)
                .addView(newPasswordEdit)
                .setMain(commitButton)
                .build();
    }

    @Override
    public void initData() {
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        // Other views routed to this handler are ignored.
        if (view != commitButton) {
            return;
        }
        // Hides the keyboard before the button shows progress.
        hideKeyboard(getCurrentFocus());
        EasyHttp.post(this)
                .api(new SetPwdApi()
                        .setOldPwd(oldPasswordEdit.getText().toString())
                        .setNewPwd(newPasswordEdit.getText().toString()))
                .request(new HttpCallback<HttpData<Void>>(this) {
                    @Override
                    public void onStart(Call call) {
                        commitButton.showProgress();
                    }

                    @Override
                    public void onSucceed(HttpData<Void> data) {
                        // A 2xx reply can still carry a refusal, so the code in the body is
                        // checked, and anything but 200 is treated as a failure with the server's
                        // message.
                        if (data.getCode() != 200) {
                            commitButton.showError(3000);
                            toast(data.getMessage());
                            return;
                        }
                        commitButton.showSucceed();
                        // The dialog closes itself after the 2000 set below, and its dismissal
                        // runs PasswordResetFinishListener.
                        new TipsDialog.Builder(getActivity())
                                .setIcon(R.drawable.tips_finish_ic)
                                .setMessage(R.string.password_reset_success)
                                .setDuration(2000)
                                .addOnDismissListener(new PasswordResetFinishListener(PasswordResetActivity.this))
                                .show();
                    }

                    @Override
                    public void onFail(Exception e) {
                        // Keeps the base callback's handling of the error, then puts the button in
                        // its error state with the same 3000 as for a refused code.
                        super.onFail(e);
                        commitButton.showError(3000);
                    }
                });
    }
}
