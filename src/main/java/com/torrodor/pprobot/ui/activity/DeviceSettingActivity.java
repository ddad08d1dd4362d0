/*
 * Settings screen for choosing a left or right card-taking side and setting an indicator
 * brightness level from 0 to 5. initData reads both values back from shared preferences and shows
 * them in the views that initView looks up. Taps on the side buttons are written to preferences at
 * once, while brightness changes stay in a field until onDestroy saves them. The handler speaks a
 * message's text aloud or shows a toast, depending on the message code.
 */
package com.torrodor.pprobot.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torrodor.pprobot.R;

import com.gyf.immersionbar.ImmersionBar;
import com.torrodor.pprobot.aop.SingleClick;
import com.torrodor.pprobot.app.AppActivity;
import app.course.db.AppConstants;
import com.torrodor.pprobot.other.DatabaseHelper;
import app.course.db.SpeechUtils;

public final class DeviceSettingActivity extends AppActivity {

    private DatabaseHelper dbHelper;

    private SQLiteDatabase   database;
    // 左/右取牌方式按钮
    private TextView leftButton;
    private TextView rightButton;

    // 返回按钮
    private ImageView backButton;

    private SharedPreferences preferences;

    private TextView brightnessText;

    private String brightnessLabel = "指示灯亮度";

    /**
     * Current brightness, kept between 0 and 5 by onClick and overwritten in initData with the
     * saved value.
     */
    private int brightness = 3;

    /**
     * For code 1000 the handler speaks message.obj's string through SpeechUtils, so that message
     * needs a non-null obj; for 0x66 it toasts, and any other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1000:
                    SpeechUtils speechUtils = SpeechUtils.getInstance(getApplicationContext());
                    speechUtils.speak(message.obj.toString());
                    break;
                case 0x66:
                    toast("操作成功");
                    break;
            }
        }

        ;
    };


    @Override
    public int getLayoutId() {
        return R.layout.device_setting_activity;
    }

    @Override
    public void initData() {

        // The same preferences file and keys are read here and written in onClick and onDestroy,
        // so these settings survive leaving the screen.
        preferences = getSharedPreferences(AppConstants.SESSION_PREF_NAME, Context.MODE_PRIVATE);
        // Requires initView to have run first, since brightnessText is assigned there. With
        // nothing saved, brightness starts at 3.
        brightness = preferences.getInt(AppConstants.LAST_DEVICE_DENG_KEY, 3);
        brightnessText.setText(brightnessLabel + brightness);


        // With nothing saved the side defaults to "right", so the right button is highlighted on
        // first open; a stored value other than "left" or "right" leaves neither button
        // highlighted.
        String chipaiWay = preferences.getString(AppConstants.SET_CHIPAI_WAY_KEY, "right");

        if (chipaiWay.equals("left")) {

            leftButton.setBackgroundDrawable(getDrawable(R.drawable.button_circle_green));

        } else if (chipaiWay.equals("right")) {
            rightButton.setBackgroundDrawable(getDrawable(R.drawable.button_circle_green));
        }
    }

    @Override
    public void initView() {
        leftButton = findViewById(R.id.left_pai);
        rightButton = findViewById(R.id.right_pai);
        brightnessText = findViewById(R.id.dengguang_text);
        backButton = findViewById(R.id.left_btn);

// 设置点击事件监听(传入控件的id)
        setOnClickListener(R.id.dengguang_jian, R.id.dengguang_jia, R.id.open_dengguang, R.id.close_dengguang);
// 设置点击事件监听(传入控件)
        setOnClickListener(leftButton, rightButton, backButton);

    }

    @NonNull
    @Override
    public ImmersionBar createStatusBarConfig() {
        return super.createStatusBarConfig().statusBarColor(R.color.white);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

     @SingleClick
    @Override
    public void onClick(View view) {

        // Views are matched by reference, so only the exact buttons from initView take these
        // branches. Each branch highlights one button, resets the other and commits the choice
        // synchronously.
        if (leftButton == view) {

            leftButton.setBackgroundDrawable(getDrawable(R.drawable.button_circle_green));
            rightButton.setBackgroundDrawable(getDrawable(R.drawable.set_val_background));

            preferences.edit().putString(AppConstants.SET_CHIPAI_WAY_KEY, "left").commit();

        } else if (rightButton == view) {

            rightButton.setBackgroundDrawable(getDrawable(R.drawable.button_circle_green));
            leftButton.setBackgroundDrawable(getDrawable(R.drawable.set_val_background));
            preferences.edit().putString(AppConstants.SET_CHIPAI_WAY_KEY, "right").commit();
        }


        // 打开指示灯：亮度为 0 时恢复为 3
        if (view.getId() == R.id.open_dengguang) {
            // Turning the light on only restores a level of 0; a level of 2, for example, stays at
            // 2.
            if (brightness == 0) {
                brightness = 3;
            }
            brightnessText.setText(brightnessLabel + brightness);

        }
        else if (view.getId() == R.id.close_dengguang) {
        } else

            // 亮度加一，最大 5
            if (view.getId() == R.id.dengguang_jia) {

                // Clamped at the top, for example 5 becomes 6 and is set back to 5.
                brightness++;
                if (brightness > 5) {
                    brightness = 5;
                }
                brightnessText.setText(brightnessLabel + brightness);

            }else

            // 亮度减一，最小 0
            if (view.getId() == R.id.dengguang_jian) {

                // Clamped at the bottom, for example 0 becomes -1 and is set back to 0.
                brightness--;
                if (brightness < 0) {
                    brightness = 0;
                }
                brightnessText.setText(brightnessLabel + brightness);

            }

        // Checked after the chain above, since the back button's view matches none of those ids.
        // Calling finish leads to onDestroy, which saves the brightness.
        if (backButton == view) {
            finish();
        }
    }




    @Override
    public void onDestroy() {
        // 保存指示灯亮度
        SharedPreferences.Editor editor = preferences.edit();
        // Brightness is written only here, so the value initData loads is the one held when this
        // screen was last destroyed.
        editor.putInt(AppConstants.LAST_DEVICE_DENG_KEY, brightness);
        editor.commit();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
