/*
 * Lists the user's own courses of type 2 whose description matches the stored device model, and
 * lets the user open or delete them or create a new one in the quick editor. onResume reads the
 * device model from shared preferences and rebuilds a PositionClassifier from the stored course
 * positions. It then reloads the course list and sets a fresh adapter, with this fragment as its
 * item listener. Tapping an item opens a screen chosen by course type. A long press asks for
 * confirmation before the course is deleted from both the database and the list.
 */
package app.home.advahome;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrodor.pprobot.aop.SingleClick;
import com.torrodor.pprobot.app.TitleBarFragment;
import com.torrodor.pprobot.other.DatabaseHelper;
import app.course.db.AppConstants;
import app.course.db.CourseDao;
import app.course.db.PositionClassifier;
import app.ui.adapter.TrainCourseAdapter;
import com.torrodor.pprobot.R;
import com.torrodor.pprobot.http.api.CoursePosListApi;
import com.torrodor.pprobot.http.model.Course;
import com.torrodor.pprobot.ui.activity.CourseDetailActivity;
import com.torrodor.pprobot.ui.activity.CourseQuickActivity;
import com.torrodor.pprobot.ui.activity.HomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 *    desc   : 自定义训练课程列表
 */
public final class TrainCustomListFragment extends TitleBarFragment<HomeActivity> implements TrainCourseAdapter.CourseItemListener {



    private RecyclerView courseList;
    private ImageView emptyView;
    private TrainCourseAdapter courseAdapter;
    private DatabaseHelper dbHelper;
    public SQLiteDatabase database;
    private List<Course> courses = new ArrayList<Course>();
    private PositionClassifier positionClassifier = new PositionClassifier();

    /**
     * Deletes the row by course id first, then drops the entry at the long-clicked position from
     * the in-memory list and redraws the list, so the screen matches without a new query.
     */
    private void deleteCourse(Course course, int position, DialogInterface dialogInterface, int id) {
        CourseDao.deleteCourse(database, course.getId());
        courses.remove(position);
        courseAdapter.notifyDataSetChanged();
    }

    public static TrainCustomListFragment newInstance() {
        return new TrainCustomListFragment();
    }
  @Override
  public int getLayoutId() {
    return R.layout.train_item_fragment;
  }

  @Override
  public void initData() {
    dbHelper = new DatabaseHelper(getAttachActivity(), "ppangPhoneApp.db", null, AppConstants.DATABASE_VERSION);
    database = dbHelper.getWritableDatabase();

  }



  @Override
  public void initView() {
    setOnClickListener(R.id.create_course_btn);

    courseList = findViewById(R.id.train_list_view);

    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setOrientation(RecyclerView.VERTICAL);
    courseList.setLayoutManager(layoutManager);

    // This button is hidden by the official course list that uses the same layout. Its clicks
    // reach onClick through the listener set at the start of initView.
    findViewById(R.id.create_course_btn).setVisibility(View.VISIBLE);

  }
    @Override
    public void onItemClick(View view, int position, Course course) {

        Intent intent = null;
        // Type 2, the type onResume queries, opens the quick editor with goDiyCourse set, the same
        // extra used when creating a course. Any other type opens the detail screen. Both screens
        // receive the course id.
        if (course.getCourseType() == 2) {
            intent = new Intent(getContext(), CourseQuickActivity.class);
            intent.putExtra("goDiyCourse", true);
        } else {
            intent = new Intent(getContext(), CourseDetailActivity.class);
        }
        intent.putExtra("courseId", course.getId());
        getContext().startActivity(intent);
    }

    @Override
    public void onItemLongClick(View view, int position, Course course) {
        // Deletion runs only from the positive button. The negative button has no listener, so it
        // just closes the dialog.
        new AlertDialog.Builder(getAttachActivity())
                .setTitle("删除课程")
                .setMessage("确定要删除" + course.getCourseName() + "吗？")
                .setPositiveButton("删除", (dialogInterface, id) -> deleteCourse(course, position, dialogInterface, id))
                .setNegativeButton("取消", null)
                .show();
    }

    private Handler handler = new Handler() {
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 0:
        case 1:
        default:
          break;
        }
      }
    };

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // initData opens the helper again when the view is made again.
    dbHelper.close();
  }

  @Override
  public boolean isStatusBarEnabled(){
    return !super.isStatusBarEnabled();
  }

  @Override
  public void onResume() {
    super.onResume();

      // Falls back to an empty string when no device model has been saved, and that value is then
      // the description the course query matches.
      String deviceModel = getAttachActivity().getSharedPreferences(AppConstants.SESSION_PREF_NAME, Context.MODE_PRIVATE).getString(AppConstants.SET_DEVICE_MODEL_KEY, "");

      // Stored course positions are loaded before the course list so the classifier is filled
      // before the adapter receives it.
      List<CoursePosListApi.Bean> beans = CourseDao.queryCoursePositions(database);
      // A fresh classifier each time, so the stored samples are not added again on every resume.
      positionClassifier = new PositionClassifier();
    positionClassifier.addBeans(beans);
    positionClassifier.printReport(9,100);

      // Reloaded and replaced on every resume, so deleteCourse's indices refer to this latest
      // list. The quick editor stores the device model in course_desr.
      courses = CourseDao.queryCoursesByTypeAndDesc(database, 2, deviceModel);

      // A new adapter is built on each resume, so the item listener must be attached again every
      // time, as the next lines do.
      courseAdapter = new TrainCourseAdapter(getAttachActivity(), courses, positionClassifier);
    courseList.setAdapter(courseAdapter);
    courseAdapter.setCourseItemListener(this);
  }

  @SingleClick
    @Override
    public void onClick(View view) {
        // Opens the quick editor in the same mode as editing a type 2 course, but without a
        // courseId.
        if (view.getId() == R.id.create_course_btn) {
            Intent intent = new Intent(getContext(), CourseQuickActivity.class);
            intent.putExtra("goDiyCourse", true);
            startActivity(intent);
        }
    }

}
