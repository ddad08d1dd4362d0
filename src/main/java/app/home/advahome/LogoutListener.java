/*
 * Handles confirmation of the logout dialog opened by MineFragment. It wipes the session store but
 * keeps the privacy-consent flag, then deletes the stored device list through the fragment's open
 * database. After that it posts a logout request and, on success, opens the login screen. Because
 * local data is cleared before the request, a failed request still leaves the session and the
 * device list cleared.
 */
package app.home.advahome;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.torrodor.pprobot.http.api.LogoutApi;
import com.torrodor.pprobot.http.model.HttpData;
import com.torrodor.pprobot.ui.activity.LoginActivity;
import com.torrodor.pprobot.ui.activity.SplashActivity;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.torrodor.base.BaseDialog;
import com.torrodor.pprobot.manager.ActivityStack;
import com.torrodor.pprobot.ui.dialog.MessageDialog;
import app.course.db.AppConstants;
import app.course.db.CourseDao;

public class LogoutListener implements MessageDialog.DialogListener{

    private final MineFragment fragment;

    public LogoutListener(MineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm(BaseDialog dialog) {

        // 清空Session
        SharedPreferences preferences = fragment.getAttachActivity().getSharedPreferences(AppConstants.SESSION_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        // 隐私政策的同意属于本机，不随账号退出
        editor.putBoolean(SplashActivity.PRIVACY_AGREED_KEY, preferences.getBoolean(SplashActivity.PRIVACY_AGREED_KEY, false));
        editor.commit();

        // 清空设备列表
        SQLiteDatabase database = fragment.getDatabase();
        // This needs the fragment's database still open. It is opened in initData and closed in
        // onDestroy.
        CourseDao.clearDevices(database);

        // 退出登录
        EasyHttp.post(fragment.getAttachActivity()).api(new LogoutApi()).request(new HttpCallback<HttpData<Void>>(fragment.getAttachActivity()) {

            @Override
            public void onSucceed(HttpData<Void> result) {
                // Starts the login screen first, then passes LoginActivity.class to
                // ActivityStack.finishAllActivities.
                fragment.startActivity(LoginActivity.class);
                ActivityStack.getInstance().finishAllActivities(LoginActivity.class);
            }
        });
    }

    @Override
    public void onCancel(BaseDialog dialog) {
    }
}
