/*
 * Previews one stored training course on a nine-cell grid. It loads the course and its action
 * items from the local SQLite database using the id passed in the intent. A background thread then
 * posts a tick every two seconds, and the main-thread handler steps through the items,
 * highlighting each item's cell and showing its frequency, ball count, speed and spin. The same
 * handler speaks short texts: the course name after setup and the result of a favorite toggle.
 * Items are reloaded from the database on resume and before starting, using the grade stored in
 * shared preferences, and the start button builds a device command string for the training screen.
 */
package com.torrodor.pprobot.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.torrodor.pprobot.R;
import com.torrodor.pprobot.http.api.CourseVideoApi;
import com.torrodor.pprobot.http.model.Course;
import com.torrodor.pprobot.http.model.CourseItem;
import com.torrodor.pprobot.http.model.Device;
import com.torrodor.pprobot.http.model.DeviceParam;
import com.torrodor.pprobot.http.model.HttpData;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;
import com.torrodor.base.BaseDialog;
import com.torrodor.pprobot.app.AppActivity;
import com.torrodor.pprobot.aop.SingleClick;
import com.torrodor.pprobot.ui.dialog.WaitDialog;
import app.course.db.AppConstants;
import com.torrodor.pprobot.other.DatabaseHelper;
import app.course.db.CommandUtils;
import app.course.db.CourseDao;
import app.course.db.SpeechUtils;

import java.util.List;

public final class CoursePreviewJggActivity extends AppActivity {

    private VideoView videoView;
    private String videoPath = null;
    private AppCompatButton videoCourseButton;
    private TextView platView, titleView, frequencyView, speedView, ballCountView, spinView,
            pos1View, pos2View, pos3View, pos4View, pos5View, pos6View, pos7View, pos8View, pos9View;
    /**
     * Cells in grid order, so position p (1 to 9) is at index p - 1; highlightPosition depends on
     * this order.
     */
    private TextView[] positionViews;
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;
    private Device device = new Device();
    private Drawable collectIcon, uncollectIcon;
    private BaseDialog loadingDialog;
    private ImageView favoriteButton;
    private AppCompatButton rightButton, setCourseButton;
    private String deviceModel;
    /**
     * Set in initData; onClick, onResume and toggleFavorite dereference it, so they need initData
     * to have found a course.
     */
    private Course course = null;
    /**
     * Carousel cursor, read and advanced by the handler on the main thread and reset to 0 by the
     * worker thread when its loop catches an exception.
     */
    private int currentItemIndex = 0;
    // 创建 Handler 对象
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -10: // 轮流显示课程中的各个动作
                    try {
                        // The worker thread may post one more tick after the activity is gone,
                        // so views are left alone then.
                        if (isDestroyed()) return;
                        // A null list throws here, and the catch below then resets the display and
                        // the cursor.
                        if (courseItems.size() > 0) {

                            // The list can be replaced by a shorter one in onResume or on start
                            // while the cursor points past its end; then nothing is shown for this
                            // tick and the cursor wraps to 0 below.
                            if (currentItemIndex < courseItems.size()) {
                                CourseItem currentItem = courseItems.get(currentItemIndex);
                                platView.setText("动作 " + (currentItemIndex + 1));
                                // getPosition must be 1 to 9; any other value throws
                                // ArrayIndexOutOfBoundsException, which the catch handles by
                                // blanking the title and highlighting cell 1.
                                highlightPosition(currentItem.getPosition());
                                frequencyView.setText(currentItem.getQiupin() + "个/分钟");
                                ballCountView.setText(currentItem.getSendNum() + "个");
                                speedView.setText(currentItem.getQiusu() + "");
                                // Spin text is the name looked up for the spin code, followed
                                // directly by the spin value.
                                spinView.setText(AppConstants.spinCodeToName(getContext(), currentItem.getXuanType()) + currentItem.getXuanVal());
                            }
                            // Wraps after the last item, e.g. with 3 items the cursor goes 0, 1,
                            // 2, then back to 0 because 2 >= 3 - 1.
                            if (currentItemIndex >= (courseItems.size() - 1)) currentItemIndex = 0;
                            else currentItemIndex++;
                        } else {
                            // With no items the title is blanked and cell 1 is highlighted.
                            platView.setText(" ");
                            highlightPosition(1);
                        }
                    } catch (Exception e) {
                        platView.setText(" ");
                        highlightPosition(1);
                        currentItemIndex = 0;
                    }

                    break;
                case 100: // 语音播报消息内容
                    // msg.obj must be non-null; both senders in this class set it to a string
                    // before sending.
                    SpeechUtils.getInstance(getApplicationContext()).speak(msg.obj.toString());
                    break;
            }
        }
    };
    public List<CourseItem> courseItems = null;
    private int courseGrade = 0;
    /**
     * Reused for the course-name announcement; toggleFavorite replaces it with a fresh Message,
     * since Android refuses to send a Message that is still queued.
     */
    private Message message = new Message();

    @Override
    public int getLayoutId() {
        return R.layout.course_preview_jiugongge_activity;
    }

    @Override
    public void initView() {
        pos1View = findViewById(R.id.pos1);
        pos2View = findViewById(R.id.pos2);
        pos3View = findViewById(R.id.pos3);
        pos4View = findViewById(R.id.pos4);
        pos5View = findViewById(R.id.pos5);
        pos6View = findViewById(R.id.pos6);
        pos7View = findViewById(R.id.pos7);
        pos8View = findViewById(R.id.pos8);
        pos9View = findViewById(R.id.pos9);
        positionViews = new TextView[]{pos1View, pos2View, pos3View, pos4View, pos5View, pos6View, pos7View, pos8View, pos9View}; // 存储所有位置的TextView
        videoCourseButton = findViewById(R.id.video_course_button);

        collectIcon = getDrawable(R.drawable.shoucang_act);
        uncollectIcon = getDrawable(R.drawable.shoucang);

        videoView = findViewById(R.id.preview_video);
        favoriteButton = findViewById(R.id.right_btn);
        spinView = findViewById(R.id.show_xuan);
        frequencyView = findViewById(R.id.show_qiupin);
        speedView = findViewById(R.id.show_qiusu);
        ballCountView = findViewById(R.id.show_qiushu);
        titleView = findViewById(R.id.header_title);
        platView = findViewById(R.id.plat_view);
        // Shown while a video loads; every video listener below dismisses it, so it never stays up
        // after prepare, completion or error.
        loadingDialog = new WaitDialog.Builder(this).setMessage(getString(R.string.common_loading)).create();
        setOnClickListener(R.id.left_btn, R.id.right_btn,
                R.id.start_device_button,
                R.id.set_course_button,
                R.id.video_course_button);


        // Starts playback as soon as the video view has prepared the source given to setVideoPath.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                videoView.start();
                loadingDialog.dismiss();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Starting again on completion makes the video loop.
                videoView.start();
                loadingDialog.dismiss();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                loadingDialog.dismiss();
                toast("出错了");
                stopPlayback();
                // Returning true marks the error as handled, so the completion listener is not
                // also called and playback does not restart.
                return true;
            }
        });
    }

    /**
     * Resets all nine cells to the inactive background, then marks the 1-based position active;
     * callers must catch the exception thrown for a position outside 1 to 9.
     */
    private void highlightPosition(int position) {
        // 遍历所有位置的TextView
        for (TextView positionView : positionViews) {
            // 将所有位置的样式设置为未选中状态
            positionView.setBackground(getDrawable(R.drawable.jiugongbg_native));
        }
        // 根据给定的位置将相应的位置样式设置为选中状态
        positionViews[position - 1].setBackground(getDrawable(R.drawable.jiugongbg_active));
    }


    @Override
    public void initData() {
        // Code 100 makes the handler speak the text stored in message.obj.
        message.what = 100;
        Intent intent = getIntent();
        // Defaults to -1 when the intent carries no course id.
        Long courseId = intent.getLongExtra("courseId", -1L);
        SharedPreferences sp = getSharedPreferences(AppConstants.SESSION_PREF_NAME, Context.MODE_PRIVATE);
        deviceModel = sp.getString(AppConstants.SET_DEVICE_MODEL_KEY, "");
        // Grade defaults to 1 when none has been saved.
        courseGrade = sp.getInt(AppConstants.LAST_COURSE_GRADE_KEY, 1);
        dbHelper = new DatabaseHelper(this, "ppangPhoneApp.db", null, AppConstants.DATABASE_VERSION);
        // Opened once for the activity's lifetime and closed in onDestroy.
        database = dbHelper.getWritableDatabase();
        course = CourseDao.queryCourseById(database, courseId);
        // Type 3 courses use their own full item list and relabel the video button; other types
        // get the items filtered by the saved grade.
        if (course.getCourseType().equals(3)) {
            videoCourseButton.setText("修改");
            courseItems = CourseDao.queryCourseItems(database, course.getId());
        } else
            courseItems = CourseDao.queryCourseItemsByExtra(database, course.getId(), courseGrade);
        titleView.setText(course.getCourseName());
        // An order number of -1 marks a favorite; otherwise the button keeps the icon from the
        // layout.
        if (course.getOrderNum() == -1) favoriteButton.setImageDrawable(collectIcon);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This loop ends only when the activity is destroyed. It ticks the action carousel
                // every 2000 ms.
                while (true) {
                    try {
                        if (isDestroyed()) return;
                        // Posting to the handler keeps every view update on the main thread; the
                        // worker only supplies timing.
                        uiHandler.sendEmptyMessage(-10);
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An interrupted sleep or other failure restarts the carousel from the
                        // first item, and the loop continues.
                        currentItemIndex = 0;
                    }
                }
            }
        }).start();

        message.obj = course.getCourseName();
        // The course name is spoken half a second after setup finishes.
        uiHandler.sendMessageDelayed(message, 500);
    }

    @NonNull
    @Override
    public ImmersionBar createStatusBarConfig() {
        return super.createStatusBarConfig()
                .navigationBarColor(R.color.white);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_btn -> finish();
            case R.id.right_btn -> toggleFavorite();
            case R.id.start_device_button -> {
                SharedPreferences sp = getSharedPreferences(AppConstants.SESSION_PREF_NAME, Context.MODE_PRIVATE);
                // Grade and items are re-read before building the command, so a grade or item
                // change made on another screen is used.
                courseGrade = sp.getInt(AppConstants.LAST_COURSE_GRADE_KEY, 1);
                if (course.getCourseType().equals(3)) {
                    videoCourseButton.setText("修改");
                    courseItems = CourseDao.queryCourseItems(database, course.getId());
                } else
                    courseItems = CourseDao.queryCourseItemsByExtra(database, course.getId(), courseGrade);
                DeviceParam deviceParam = CourseDao.queryDeviceParam(database, null);
                Intent intent = new Intent(getContext(), DeviceTrainActivity.class);

                intent.putExtra("courseId", course.getId());
                // These defaults (100 balls, 60 train time, interval 3) apply unless a saved
                // DeviceParam has a courseId. flag is always 0 here.
                int qiuNum = 100, trainTime = 60, flag = 0;
                int runway = 3;
                // Saved interval, ball count and train time replace the defaults only when the
                // stored parameters carry a course id.
                if (deviceParam.getCourseId() != null) {
                    runway = deviceParam.getQiuInterval();
                    qiuNum = deviceParam.getTimes();
                    trainTime = deviceParam.getTrainTime();
                }
                // Serve side falls back to "right" when none is saved.
                String chipaiWay = sp.getString(AppConstants.SET_CHIPAI_WAY_KEY, "right");

                // The command is built from the freshly loaded items and the chosen parameters;
                // the same parameters are also passed as separate extras.
                String courseCMD = CommandUtils.buildCourseCommand(deviceModel, courseItems, qiuNum, trainTime, runway, flag, chipaiWay);
                intent.putExtra("runway", runway);
                intent.putExtra("qiuNum", qiuNum);
                intent.putExtra("trainTime", trainTime);
                intent.putExtra("courseCMD", courseCMD);
                intent.putExtra("courseGrade", courseGrade);
                startActivity(intent);
            }
            case R.id.set_course_button -> {
                Intent intent = new Intent(getContext(), DeviceDetailActivity.class);
                intent.putExtra("courseId", course.getId());
                startActivity(intent);
            }
            case R.id.video_course_button -> {
                Intent intent = new Intent(getContext(), CourseDetailJggActivity.class);
                intent.putExtra("courseId", course.getId());
                // The key here is spelled "coursegrade", unlike "courseGrade" sent to the training
                // screen, so each receiving activity must read its own spelling.
                intent.putExtra("coursegrade", courseGrade);
                startActivity(intent);
            }
        }
    }

    /**
     * Flips the stored order number between -1 (favorite) and 0, updates the icon, shows a toast
     * and speaks the same text through the handler.
     */
    private void toggleFavorite() {
        // A new Message each time, because the previous one may still be sitting in the handler
        // queue.
        message = new Message();
        message.what = 100;
        if (course.getOrderNum() == -1) {
            CourseDao.updateCourseOrderNum(database, course.getId(), 0);
            ToastUtils.show("取消收藏成功");
            message.obj = "取消收藏成功";
            uiHandler.sendMessage(message);
            favoriteButton.setImageDrawable(uncollectIcon);

        } else {
            CourseDao.updateCourseOrderNum(database, course.getId(), -1);
            favoriteButton.setImageDrawable(collectIcon);
            ToastUtils.show("收藏课程成功");
            message.obj = "收藏课程成功";
            uiHandler.sendMessage(message);
        }
        // Re-reading the course makes the next toggle test the stored order number rather than the
        // stale in-memory one.
        course = CourseDao.queryCourseById(database, course.getId());
    }

    /**
     * Stopping is best effort; any exception from the video view is printed and ignored.
     */
    private void stopPlayback() {
        try {
            videoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadVideo(Long courseId) {
        EasyHttp.post(this).api(new CourseVideoApi().setCourseId(courseId))
                .request(new HttpCallback<HttpData<String>>(this) {

                    @Override
                    public void onSucceed(HttpData<String> data) {
                        if (data.getCode() == 200) {
                            videoPath = data.getData();
                            if (videoPath.isEmpty()) {
                                toast("未找到该课程视频");
                                loadingDialog.dismiss();
                                return;
                            }
                            videoView.setVisibility(View.VISIBLE);
                            videoView.setVideoPath(videoPath);
                            platView.setVisibility(View.GONE);
                        } else {
                            toast("未找到该课程视频");
                            loadingDialog.dismiss();
                        }

                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        loadingDialog.dismiss();

                    }
                });
    }

    /**
     * 切换视频播放和视频信息的显示
     */
    private void toggleVideo() {
        if (videoView.getVisibility() == View.VISIBLE) {
            videoView.setVisibility(View.GONE);
            platView.setVisibility(View.VISIBLE);
        } else {
            if (videoPath == null || videoPath.isEmpty()) {
                loadingDialog.show();
                loadVideo(course.getId());
            } else {
                videoView.setVisibility(View.VISIBLE);
                platView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Dropping queued ticks and speech first keeps the handler from touching views or speech
        // after teardown; the worker thread stops on its own isDestroyed check.
        uiHandler.removeCallbacksAndMessages(null);
        stopPlayback();
        // The database handle is closed before the helper that opened it.
        database.close();
        dbHelper.close();
        super.onDestroy();

    }

    @Override
    public void onPause() {
        // 在Activity暂停时，暂停播放器
        if (videoView.getVisibility() == View.VISIBLE
                && videoView.canPause()) {
            videoView.pause();

        }

        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // A visible video that is not playing is resumed when the activity comes back.
        if (videoView.getVisibility() == View.VISIBLE
                && !videoView.isPlaying())
            videoView.resume();
        SharedPreferences sp = getSharedPreferences(AppConstants.SESSION_PREF_NAME, Context.MODE_PRIVATE);
        // Grade and items are reloaded on every resume, since another screen may have changed the
        // grade or edited a type 3 course's items; the carousel picks up the new list on its next
        // tick.
        courseGrade = sp.getInt(AppConstants.LAST_COURSE_GRADE_KEY, 1);
        if (course.getCourseType().equals(3)) {
            videoCourseButton.setText("修改");
            courseItems = CourseDao.queryCourseItems(database, course.getId());
        } else
            courseItems = CourseDao.queryCourseItemsByExtra(database, course.getId(), courseGrade);
    }

}
