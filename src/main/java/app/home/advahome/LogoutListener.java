package app.home.advahome;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.torrodor.pprobot.http.api.LogoutApi;
import com.torrodor.pprobot.http.model.HttpData;
import com.torrodor.pprobot.ui.activity.HomeActivity;
import com.torrodor.pprobot.ui.activity.LoginActivity;

import d.f.c.b_2;
import d.f.c.l.a_2;
import d.f.c.l.c_2;
import app.base.BaseDialog;
import app.manager.ActivityStack;
import app.ui.dialog.MessageDialog;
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
        SharedPreferences sp = ((HomeActivity)fragment.getAttachActivity()).getSharedPreferences(AppConstants.SESSION_PREF_NAME, 0);
        // commit writes synchronously, so the session is gone before the request starts.
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();

        // 清空设备列表
        SQLiteDatabase database = fragment.getDatabase();
        // This needs the fragment's database still open. It is opened in initData and closed in
        // X1.
        CourseDao.clearDevices(database);

        // 退出登录
        b_2.j(fragment.getAttachActivity()).a(new LogoutApi()).s(new a_2<HttpData<Void>>((c_2) fragment.getAttachActivity()) {

            @Override
            public void g0(HttpData<Void> result) {
                // Navigation happens only here. Until this runs, the user stays on this screen
                // with the session and device list already cleared.
                fragment.startActivity(LoginActivity.class);
                ActivityStack.getInstance().finishAllActivities(LoginActivity.class);
            }
        });
    }

    @Override
    public void onCancel(BaseDialog dialog) {
    }
}
