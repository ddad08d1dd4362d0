/*
 * Handles confirmation of the account-deletion dialog opened by MineFragment. It reads and
 * decrypts the stored phone number, wipes the whole session store, then asks the server to delete
 * the account for that phone. On success it opens the login screen and passes LoginActivity.class
 * to ActivityStack.finishAllActivities.
 */
package app.home.advahome;

import android.content.Context;
import android.content.SharedPreferences;

import com.torrodor.pprobot.http.api.LogoffApi;
import com.torrodor.pprobot.http.model.HttpData;
import com.torrodor.pprobot.ui.activity.LoginActivity;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.torrodor.base.BaseDialog;
import com.torrodor.pprobot.manager.ActivityStack;
import com.torrodor.pprobot.ui.dialog.MessageDialog;
import app.course.db.AppConstants;
import app.course.db.DesCipherUtil;

public class LogoffListener implements MessageDialog.DialogListener {

    private final MineFragment fragment;

    public LogoffListener(MineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm(BaseDialog dialog) {
        SharedPreferences preferences = fragment.getAttachActivity().getSharedPreferences(AppConstants.SESSION_PREF_NAME, Context.MODE_PRIVATE);
        // The phone has to be read before the clear below, which erases it.
        String phone = DesCipherUtil.decryptDes(preferences.getString(AppConstants.SESSION_PHONE_KEY, ""));
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        // commit writes synchronously, so the session is already gone when the request is sent,
        // whether or not the request succeeds.
        editor.commit();
        EasyHttp.post(fragment.getAttachActivity()).api(new LogoffApi().setPhone(phone)).request(new HttpCallback<HttpData<Void>>(fragment.getAttachActivity()) {

            @Override
            public void onSucceed(HttpData<Void> result) {
                fragment.startActivity(LoginActivity.class);
                ActivityStack.getInstance().finishAllActivities(LoginActivity.class);
            }
        });
    }

    @Override
    public void onCancel(BaseDialog dialog) {

    }
}
