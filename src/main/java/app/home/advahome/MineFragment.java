/*
 * Builds the account page. initData opens the app's SQLite database and fetches the user's profile
 * to show the account name, and onClick routes each settings row to a screen or a confirmation
 * dialog. Logout and account deletion are handed to LogoutListener and LogoffListener, which
 * receive this fragment. LogoutListener reads the database through getDatabase, so the database
 * opened in initData stays open until onDestroy.
 */
package app.home.advahome;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.torrodor.pprobot.R;
import com.torrodor.pprobot.aop.SingleClick;
import com.torrodor.pprobot.app.TitleBarFragment;
import com.torrodor.pprobot.http.api.UserInfoApi;
import com.torrodor.pprobot.http.model.HttpData;
import com.torrodor.pprobot.ui.activity.AboutActivity;
import com.torrodor.pprobot.ui.activity.BroswerActivity;
import com.torrodor.pprobot.ui.activity.DeviceSettingActivity;
import com.torrodor.pprobot.ui.activity.HomeActivity;
import com.torrodor.pprobot.ui.activity.PasswordResetActivity;
import com.torrodor.pprobot.ui.dialog.MessageDialog;
import com.torrodor.pprobot.ui.dialog.TipsDialog;
import com.torrodor.widget.layout.SettingBar;

import com.torrodor.pprobot.other.DatabaseHelper;
import app.course.db.AppConstants;

public final class MineFragment extends TitleBarFragment<HomeActivity> {

    private DatabaseHelper dbHelper;

    private SQLiteDatabase database;

    private SettingBar personalPhoneBtn;

    private SettingBar pwdBtn;

    /**
     * Set only when the profile request returns code 200; it stays null after any other result.
     */
    private UserInfoApi.Bean userInfo;

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    /**
     * LogoutListener uses this to clear devices. It is only valid between initData and onDestroy.
     */
    SQLiteDatabase getDatabase() {
        return database;
    }

    @Override
    public int getLayoutId() {
        return R.layout.mine_fragment;
    }

    @Override
    public void initView() {
        personalPhoneBtn = findViewById(R.id.personal_phone_btn);
        pwdBtn = findViewById(R.id.setting_pwd_btn);
        // Only the seven ids listed here reach onClick, and each one has a matching case there.
        setOnClickListener(R.id.setting_pwd_btn, R.id.delete_account_button, R.id.device_setting,
                R.id.sb_setting_agreement,R.id.sb_setting_privacy,R.id.sb_setting_about,R.id.logout_btn);
    }

    @Override
    public void initData() {
        dbHelper = new DatabaseHelper(getAttachActivity(), "ppangPhoneApp.db", null,
                AppConstants.DATABASE_VERSION);
        database = dbHelper.getWritableDatabase();
        EasyHttp.post(this).api(new UserInfoApi()).request(new HttpCallback<HttpData<UserInfoApi.Bean>>(this) {

            @Override
            public void onSucceed(HttpData<UserInfoApi.Bean> result) {
                // Only codes 200 and 403 are handled; any other code leaves the account text
                // unchanged and shows nothing.
                switch (result.getCode()) {
                    case 200 -> {
                        userInfo = result.getData();
                        personalPhoneBtn.setRightText(userInfo.getAccount());
                    }
                    // This shows the error tip for 2000 ms; the home screen stays open.
                    case 403 -> new TipsDialog.Builder(getActivity())
                        .setIcon(R.drawable.tips_error_ic)
                        .setMessage(R.string.system_error)
                        .setDuration(2000)
                        .show();
                }

            }

            // An exception gets the same tip as code 403.
            @Override
            public void onFail(Exception e) {
                e.printStackTrace();
                new TipsDialog.Builder(getActivity())
                        .setIcon(R.drawable.tips_error_ic)
                        .setMessage(R.string.system_error)
                        .setDuration(2000)
                        .show();
            }
        });
    }

    @Override
    public void onDestroy() {
        // A page that Android restored and the pager dropped before initData ran has neither.
        if (database != null) {
            database.close();
            // The helper and the database are created together in initData, so one null check
            // covers both.
            dbHelper.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean isStatusBarEnabled() {
        return !super.isStatusBarEnabled();
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        // Each case opens one screen or one dialog; a view id without a case is ignored.
        switch (view.getId()) {
            // Confirming runs LogoutListener.onConfirm; cancelling runs its empty onCancel.
            case R.id.logout_btn -> new MessageDialog.Builder(getActivity())
                    .setTitle(R.string.common_operate)
                    .setMessage(R.string.common_operate_logout)
                    .setConfirm(getString(R.string.common_confirm))
                    .setCancel(getString(R.string.common_cancel))
                    .setListener(new LogoutListener(this))
                    .show();
            case R.id.setting_pwd_btn -> PasswordResetActivity.start(getAttachActivity());
            // Confirming runs LogoffListener.onConfirm, which clears the session and requests
            // deletion of the account.
            case R.id.delete_account_button -> new MessageDialog.Builder(getActivity())
                    .setTitle(R.string.common_operate)
                    .setMessage(R.string.common_delete_account)
                    .setConfirm(getString(R.string.common_confirm))
                    .setCancel(getString(R.string.common_cancel))
                    .setListener(new LogoffListener(this))
                    .show();
            case R.id.device_setting -> startActivity(DeviceSettingActivity.class);
            case R.id.sb_setting_agreement -> {
                // Passes a title and a url extra to BroswerActivity; the privacy case below
                // differs only in the title resource and the url.
                Intent intent = new Intent(getAttachActivity(), BroswerActivity.class);
                intent.putExtra("title", requireContext().getString(R.string.agreement_title));
                intent.putExtra("url", "https://www.app-vendor.example/app/showAgreement");
                startActivity(intent);
            }
            case R.id.sb_setting_privacy -> {
                Intent intent = new Intent(getAttachActivity(), BroswerActivity.class);
                intent.putExtra("title", requireContext().getString(R.string.privacy_title));
                intent.putExtra("url", "https://www.app-vendor.example/app/showPrivacy");
                startActivity(intent);
            }
            case R.id.sb_setting_about ->  startActivity(AboutActivity.class);
        }
    }
}
