/*
 * Shows the signed-in user's account on a settings list and routes each row tap to another screen
 * or to an account action. initData posts UserInfoApi once and fills the phone row from the
 * response, while onClick dispatches by view id. Deleting the account and logging out both confirm
 * through a MessageDialog, wipe the session SharedPreferences file, post their request, and on
 * success open LoginActivity and call ActivityStack.finishAllActivities with LoginActivity.class.
 * The two paths differ in that deletion decrypts the stored phone first and drops the privacy
 * consent, while logout keeps it.
 */
package com.torrodor.pprobot.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.torrodor.pprobot.R;
import com.torrodor.pprobot.http.api.LogoffApi;
import com.torrodor.pprobot.http.api.LogoutApi;
import com.torrodor.pprobot.http.api.UserInfoApi;
import com.torrodor.pprobot.http.model.HttpData;
import com.torrodor.widget.layout.SettingBar;

import com.torrodor.base.BaseDialog;
import com.torrodor.pprobot.app.AppActivity;
import com.torrodor.pprobot.aop.SingleClick;
import com.torrodor.pprobot.manager.ActivityStack;
import com.torrodor.pprobot.ui.dialog.MessageDialog;
import com.torrodor.pprobot.ui.dialog.TipsDialog;
import app.course.db.AppConstants;
import app.course.db.DesCipherUtil;
import app.home.PersonalDataFinishListener;
import app.home.PersonalDataRequestFailFinishListener;

/**
 * <p>Personal data screen</p>
 */
public final class PersonalDataActivity extends AppActivity {
    private SettingBar pwdSettingBar;
    private SettingBar phoneSettingBar;
    /**
     * Set only from a 200 UserInfoApi response, so it stays null until that request succeeds.
     */
    private UserInfoApi.Bean userInfo;

    @Override
    public int getLayoutId() {
        return R.layout.personal_data_activity;
    }

    @Override
    public void initView() {
        // 手机号码
        phoneSettingBar = findViewById(R.id.personal_phone_btn);
        // 修改密码
        pwdSettingBar = findViewById(R.id.setting_pwd_btn);

        // Only these six ids get click handling; the phone row is looked up for display and is not
        // wired here.
        setOnClickListener(R.id.setting_pwd_btn,
                R.id.delete_account_button,
                R.id.device_setting,
                R.id.sb_setting_agreement,
                R.id.sb_setting_about,
                R.id.sb_setting_exit);
    }

    @Override
    public void initData() {
        // 查询用户信息
        EasyHttp.post(this)
                .api(new UserInfoApi())
                .request(new HttpCallback<HttpData<UserInfoApi.Bean>>(this) {
                    @Override
                    public void onSucceed(HttpData<UserInfoApi.Bean> data) {
                        // Codes other than 200 and 403 reach neither branch, so the phone row
                        // keeps its layout text and no dialog appears.
                        if (data.getCode() == 200) {
                            userInfo = data.getData();
                            // The phone row shows the account field of the response, read straight
                            // from data rather than from userInfo.
                            phoneSettingBar.setRightText(data.getData().getAccount());
                        } else if (data.getCode() == 403) {
                            // A 403 shows a two-second error tip, and the dismiss listener built
                            // with this activity runs when the tip closes.
                            new TipsDialog.Builder(getActivity())
                                    .setIcon(R.drawable.tips_error_ic)
                                    .setMessage(R.string.system_error)
                                    .setDuration(2000)
                                    .addOnDismissListener(new PersonalDataFinishListener(PersonalDataActivity.this))
                                    .show();
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        e.printStackTrace();
                        // Transport failures show the same tip as a 403 but attach a different
                        // dismiss listener, so the two cases are handled apart when the tip
                        // closes.
                        new TipsDialog.Builder(getActivity())
                                .setIcon(R.drawable.tips_error_ic)
                                .setMessage(R.string.system_error)
                                .setDuration(2000)
                                .addOnDismissListener(new PersonalDataRequestFailFinishListener(PersonalDataActivity.this))
                                .show();
                    }
                });

    }

    // 单击事件
    @SingleClick
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.setting_pwd_btn) {
            PasswordResetActivity.start(this);
        } else if (view.getId() == R.id.delete_account_button) {
            // 注销账号
            new MessageDialog.Builder(getActivity())
                    // 标题
                    .setTitle(R.string.common_operate)
                    // 内容
                    .setMessage(R.string.common_delete_account)
                    // 确定按钮文本
                    .setConfirm(getString(R.string.common_confirm))
                    // 取消按钮文本
                    .setCancel(getString(R.string.common_cancel))
                    .setListener(new MessageDialog.DialogListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            // The phone must be read and decrypted before the editor clears the
                            // file, because clear removes the stored key that LogoffApi needs.
                            SharedPreferences preferences = getSharedPreferences(AppConstants.SESSION_PREF_NAME, Context.MODE_PRIVATE);
                            String encrypted = preferences.getString(AppConstants.SESSION_PHONE_KEY, "");
                            String phone = DesCipherUtil.decryptDes(encrypted);

                            SharedPreferences.Editor editor = preferences.edit();
                            // Unlike logout, this clear keeps nothing, so the privacy consent flag
                            // is removed too; commit writes synchronously and runs before the
                            // request, so the local session is gone even if LogoffApi later fails.
                            editor.clear();
                            editor.commit();
                            EasyHttp.post(PersonalDataActivity.this)
                                    .api(new LogoffApi().setPhone(phone))
                                    .request(new HttpCallback<HttpData<Void>>(PersonalDataActivity.this) {
                                        // Only success is overridden: any response reaching
                                        // onSucceed navigates whatever its code, and no navigation
                                        // happens here on failure.
                                        @Override
                                        public void onSucceed(HttpData<Void> data) {

                                            // LoginActivity is started before finishAllActivities
                                            // runs, with LoginActivity.class passed as its
                                            // argument.
                                            PersonalDataActivity.this.startActivity(LoginActivity.class);
                                            ActivityStack.getInstance().finishAllActivities(LoginActivity.class);
                                        }
                                    });
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {

                        }
                    })
                    .show();

        } else if (view.getId() == R.id.sb_setting_agreement) {
            // BroswerActivity receives the page to show through the title and url extras.
            Intent agreementIntent = new Intent(PersonalDataActivity.this, BroswerActivity.class);
            agreementIntent.putExtra("title", getResources().getString(R.string.agreement_title));
            agreementIntent.putExtra("url", "https://www.service.example/app/showAgreement");
            startActivity(agreementIntent);
        } else if (view.getId() == R.id.device_setting) {
            startActivity(DeviceSettingActivity.class);
        } else if (view.getId() == R.id.sb_setting_about) {
            startActivity(AboutActivity.class);
        } else if (view.getId() == R.id.sb_setting_exit) {
            // 退出
            new MessageDialog.Builder(getActivity())
                    // 标题
                    .setTitle(R.string.common_operate)
                    // 内容
                    .setMessage(R.string.common_operate_logout)
                    // 确定按钮文本
                    .setConfirm(getString(R.string.common_confirm))
                    // 取消按钮文本
                    .setCancel(getString(R.string.common_cancel))
                    .setListener(new MessageDialog.DialogListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            // Logout clears the session file like deletion does, but keeps the
                            // privacy consent and needs no stored phone, so nothing else is read first.
                            SharedPreferences preferences = getSharedPreferences(AppConstants.SESSION_PREF_NAME,
                                    Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.clear();
                            // SharedPreferences applies clear first at commit regardless of call
                            // order, so the flag put here survives; it is read from preferences,
                            // which keep the old value until commit, and defaults to false when
                            // never set.
                            editor.putBoolean(SplashActivity.PRIVACY_AGREED_KEY, preferences.getBoolean(SplashActivity.PRIVACY_AGREED_KEY, false));
                            editor.commit();
                            EasyHttp.post(PersonalDataActivity.this)
                                    .api(new LogoutApi())
                                    .request(new HttpCallback<HttpData<Void>>(PersonalDataActivity.this) {
                                        // As with deletion, any response reaching onSucceed
                                        // returns to the login screen, and failure handling is
                                        // left to HttpCallback.
                                        @Override
                                        public void onSucceed(HttpData<Void> data) {
                                            PersonalDataActivity.this.startActivity(LoginActivity.class);
                                            ActivityStack.getInstance().finishAllActivities(LoginActivity.class);
                                        }
                                    });
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {

                        }
                    })
                    .show();

        }
    }
}
