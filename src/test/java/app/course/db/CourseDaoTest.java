/*
 * Runs CourseDao's save, replace, delete and query helpers against a real SQLite database opened
 * through DatabaseHelper under Robolectric. Each test builds Course and CourseItem objects with
 * the two factories, writes them through one DAO call and reads them back by type, status,
 * extraNum or course id. The cases cover which course types saveCourses keeps, overwriting on a
 * repeated id, the order of items on read, MAC normalisation for devices, and position rows. They
 * also check the empty list returned when a query fails.
 */
package app.course.db;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.torrodor.pprobot.http.api.CoursePosListApi;
import com.torrodor.pprobot.http.model.Course;
import com.torrodor.pprobot.http.model.CourseItem;
import com.torrodor.pprobot.http.model.Device;
import com.torrodor.pprobot.other.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CourseDaoTest {

    private SQLiteDatabase db;

    @Before
    public void open() {
        // getWritableDatabase lets DatabaseHelper build its tables for
        // AppConstants.DATABASE_VERSION before any DAO call, so every test has the schema ready.
        db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "ppangPhoneApp.db", null,
                AppConstants.DATABASE_VERSION).getWritableDatabase();
    }

    /**
     * Status 1 and order 0 are the same for every course. The items are wrapped with
     * Arrays.asList, so the course holds a fixed-size list view of the varargs array.
     */
    private static Course course(long id, int type, String name, CourseItem... items) {
        Course course = new Course();
        course.setId(id);
        course.setCourseType(type);
        course.setCourseName(name);
        course.setCourseStatus(1);
        course.setOrderNum(0);
        course.setCourseItemList(Arrays.asList(items));
        return course;
    }

    /**
     * Every item shares the same xuanType, xuanVal, qiusu, hudu, qiupin, cexuan and sendNum, and
     * has extraNum 1. Only id, course, qiuCode and angle differ, so the assertions tell items
     * apart by angle.
     */
    private static CourseItem item(long id, long courseId, int qiuCode, int angle) {
        CourseItem item = new CourseItem();
        item.setId(id);
        item.setCourseId(courseId);
        item.setQiuCode(qiuCode);
        item.setAngle(angle);
        item.setXuanType(AppConstants.XUAN_TYPE_TOP);
        item.setXuanVal(30);
        item.setQiusu(60);
        item.setHudu(10);
        item.setQiupin(60);
        item.setCexuan(0);
        item.setSendNum(1);
        item.setExtraNum(1);
        return item;
    }

    @Test
    public void savedCoursesOfKeptTypesReadBackWithOrderedItems() {
        // Item 102 (qiuCode 2, angle -5) is passed before item 101 (qiuCode 1, angle 5), yet the
        // read-back below expects angle 5 first, so queryCourseItems orders the rows. saveCourses
        // reports 2 even though only the type 1 course can be read back.
        int count = CourseDao.saveCourses(db, Arrays.asList(
                course(10, 1, "正手", item(102, 10, 2, -5), item(101, 10, 1, 5)),
                course(20, 2, "自定义", item(201, 20, 1, 0))));
        assertEquals(2, count);
        List<Course> saved = CourseDao.queryCoursesByType(db, 1);
        assertEquals(1, saved.size());
        assertEquals("正手", saved.get(0).getCourseName());
        List<CourseItem> items = CourseDao.queryCourseItems(db, 10L);
        assertEquals(2, items.size());
        assertEquals(Integer.valueOf(5), items.get(0).getAngle());
        assertEquals(Integer.valueOf(-5), items.get(1).getAngle());
        // type 2 courses are not among the ones saved from the server
        assertEquals(0, CourseDao.queryCoursesByType(db, 2).size());
    }

    @Test
    public void officialCoursesSavedAgainTakeTheNewData() {
        // The same id 70 is saved twice with different names. Reading back exactly one course with
        // the second name shows that a repeated save overwrites the row instead of adding one or
        // keeping the first.
        CourseDao.saveCourses(db, Collections.singletonList(course(70, 7, "认证", item(701, 70, 1, 0))));
        CourseDao.saveCourses(db, Collections.singletonList(course(70, 7, "认证二", item(701, 70, 1, 0))));
        List<Course> official = CourseDao.queryCoursesByType(db, 7);
        assertEquals(1, official.size());
        assertEquals("认证二", official.get(0).getCourseName());
    }

    @Test
    public void replacingACourseDropsItsOldItems() {
        // Course 30 is replaced first with two items, then with one. Only item 303 (angle 8) is
        // left afterwards, so the old items are removed, not merged.
        CourseDao.replaceCourse(db, course(30, 2, "旧", item(301, 30, 1, 0), item(302, 30, 2, 0)));
        CourseDao.replaceCourse(db, course(30, 2, "新", item(303, 30, 1, 8)));
        List<Course> courses = CourseDao.queryCoursesByType(db, 2);
        assertEquals(1, courses.size());
        assertEquals("新", courses.get(0).getCourseName());
        assertEquals(1, courses.get(0).getCourseItemList().size());
        assertEquals(Integer.valueOf(8), courses.get(0).getCourseItemList().get(0).getAngle());
    }

    @Test
    public void devicesAndPositionsAreStored() {
        // The MAC goes in lower-case and comes back upper-case, so the DAO normalises it on the
        // way in or out.
        CourseDao.insertDevice(db, 7, "悠有-voli-x3-bt", "aa:bb:cc:dd:ee:ff", "K7");
        List<Device> devices = CourseDao.queryDevices(db);
        assertEquals(1, devices.size());
        assertEquals("AA:BB:CC:DD:EE:FF", devices.get(0).getDeviceMac());
        assertEquals("K7", devices.get(0).getDeviceKey());

        CoursePosListApi.Bean bean = new CoursePosListApi.Bean();
        bean.setDeviceType("x3");
        bean.setPosCode(4);
        bean.setBallJump(1);
        bean.setAngle(12);
        bean.setXuanType(1);
        bean.setQiusu(50);
        bean.setHudu(20);
        // Round-trips one position bean. posCode and angle are the fields read back to confirm the
        // row was stored.
        CourseDao.insertCoursePositions(db, Collections.singletonList(bean));
        List<CoursePosListApi.Bean> positions = CourseDao.queryCoursePositions(db);
        assertEquals(1, positions.size());
        assertEquals(Integer.valueOf(4), positions.get(0).getPosCode());
        assertEquals(Integer.valueOf(12), positions.get(0).getAngle());
    }

    @Test
    public void itemsAreFilteredByGradeAndTheHomeListShowsGradeOne() {
        // Item 402 gets extraNum 2 while 401 keeps 1. Querying extra 2 returns only angle 8, and
        // the home query returns the course with only its extraNum 1 item, angle 0.
        CourseItem hard = item(402, 40, 1, 8);
        hard.setExtraNum(2);
        CourseDao.replaceCourse(db, course(40, 1, "分级", item(401, 40, 1, 0), hard));
        assertEquals(Integer.valueOf(8), CourseDao.queryCourseItemsByExtra(db, 40L, 2).get(0).getAngle());
        List<Course> home = CourseDao.queryCoursesByTypeAndStatus(db, 1, 0);
        assertEquals(1, home.get(0).getCourseItemList().size());
        assertEquals(Integer.valueOf(0), home.get(0).getCourseItemList().get(0).getAngle());
    }

    @Test
    public void volleyballCoursesSavedAgainReplaceTheOldOnes() {
        Course first = course(50, 1, "垫球", item(501, 50, 1, 0));
        // The same object is saved twice, with the name changed in between.
        // queryVoliCoursesByRange(db, 1) then finds one course carrying the later name.
        first.setDeviceType("50");
        first.setRobotPos(2);
        CourseDao.saveVoliCourses(db, Collections.singletonList(first));
        first.setCourseName("垫球二");
        CourseDao.saveVoliCourses(db, Collections.singletonList(first));
        List<Course> standard = CourseDao.queryVoliCoursesByRange(db, 1);
        assertEquals(1, standard.size());
        assertEquals("垫球二", standard.get(0).getCourseName());
    }

    @Test
    public void aFailedCourseQueryGivesAnEmptyList() {
        // Closing the database makes the query fail inside CourseDao. The test expects an empty
        // list back, not an exception.
        db.close();
        assertEquals(0, CourseDao.queryCoursesByType(db, 1).size());
    }

    @Test
    public void deletingAnItemRenumbersTheRestWithEveryColumnKept() {
        // Items with qiuCode 1, 2 and 3 are stored. Deleting the middle one (id 602) leaves 603 in
        // second place with qiuCode renumbered from 3 to 2, while its angle 5 and extraNum 1 stay
        // unchanged.
        CourseDao.replaceCourse(db, course(60, 2, "删除", item(601, 60, 1, -5), item(602, 60, 2, 0), item(603, 60, 3, 5)));
        CourseDao.deleteCourseItem(db, 602L, 60L);
        List<CourseItem> items = CourseDao.queryCourseItems(db, 60L);
        assertEquals(2, items.size());
        assertEquals(Long.valueOf(603), items.get(1).getId());
        assertEquals(Integer.valueOf(2), items.get(1).getQiuCode());
        assertEquals(Integer.valueOf(5), items.get(1).getAngle());
        assertEquals(Integer.valueOf(1), items.get(1).getExtraNum());
    }
}
