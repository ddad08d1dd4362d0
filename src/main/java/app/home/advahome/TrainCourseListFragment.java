/*
 * Shows a vertical list of courses read from the local SQLite database. initData opens a writable
 * database through DatabaseHelper. initView sets up the RecyclerView and hides the create button
 * that the shared layout holds. onResume queries courses of type 7 and attaches a new adapter each
 * time the fragment returns to view. The helper is closed when the view is destroyed.
 */
package app.home.advahome;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrodor.pprobot.aop.SingleClick;
import com.torrodor.pprobot.app.TitleBarFragment;
import com.torrodor.pprobot.other.DatabaseHelper;
import app.course.db.AppConstants;
import app.course.db.CourseDao;
import app.ui.adapter.TrainCourseAdapter;
import com.torrodor.pprobot.R;
import com.torrodor.pprobot.http.model.Course;
import com.torrodor.pprobot.ui.activity.HomeActivity;

import java.util.ArrayList;

/**
 *    desc   : 官方认证课程列表
 */
public final class TrainCourseListFragment extends TitleBarFragment<HomeActivity>  {


    private RecyclerView courseList;
    private ImageView emptyView;
    private DatabaseHelper dbHelper;
    public SQLiteDatabase database;

    public static TrainCourseListFragment newInstance() {
        return new TrainCourseListFragment();
    }
    @Override
    public int getLayoutId() {
        return R.layout.train_item_fragment;
    }

    @Override
    public void initData() {
        // Opens the same database file and version as the custom list fragment, so both read the
        // same course tables.
        dbHelper = new DatabaseHelper(getAttachActivity(), "ppangPhoneApp.db", null, AppConstants.DATABASE_VERSION);
        database = dbHelper.getWritableDatabase();
    }



    @Override
    public void initView() {

        courseList = findViewById(R.id.train_list_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        courseList.setLayoutManager(layoutManager);

        // The custom list fragment inflates the same layout and shows this button; here it is
        // hidden so no course can be created from this list.
        findViewById(R.id.create_course_btn).setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // initData opens the helper again when the view is made again.
        dbHelper.close();
    }

    @Override
    public boolean isStatusBarEnabled(){
        // Inverts whatever the base class reports for the status bar.
        return !super.isStatusBarEnabled();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so changes made elsewhere appear when the user comes back. It
        // needs database and courseList to be set already by initData and initView.
        ArrayList<Course> courses = CourseDao.queryCoursesByType(database, 7);
        TrainCourseAdapter adapter = new TrainCourseAdapter(getAttachActivity(), courses);

        courseList.setAdapter(adapter);

    }

    @SingleClick
    @Override
    public void onClick(View view) {
    }
}
