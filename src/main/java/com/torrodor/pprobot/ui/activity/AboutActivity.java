/*
 * Shows the app name and the version from BuildInfo on a fixed layout; the title is set in
 * initView and the texts in initData.
 */
package com.torrodor.pprobot.ui.activity;

import android.widget.TextView;

import com.torrodor.pprobot.R;
import com.torrodor.pprobot.app.AppActivity;

import app.course.db.BuildInfo;

/**
 * <p>关于界面：应用名称和版本号</p>
 */
public final class AboutActivity extends AppActivity {

    @Override
    public int getLayoutId() {
        return R.layout.about_activity;
    }

    @Override
    public void initView() {
        setTitle(R.string.about_title);
    }

    @Override
    public void initData() {
        TextView nameView = findViewById(R.id.tv_about_name);
        TextView versionView = findViewById(R.id.tv_about_version);
        nameView.setText(R.string.app_name);
        // about_version is a format string that takes the version name as its argument.
        versionView.setText(getString(R.string.about_version, BuildInfo.getVersionName()));
    }
}
