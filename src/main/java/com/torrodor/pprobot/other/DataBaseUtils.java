/*
 * Reads and writes the course database through static helpers that each take an already-open
 * SQLiteDatabase. course_table holds courses, and course_item_table holds each course's balls,
 * joined by course_id and sorted by qiu_code. device_param_table keeps the saved parameters per
 * course, and jiugongge_item_table holds CourseSample rows looked up by nandu, position and
 * xuan_type. Rows are mapped by hand between cursor columns or ContentValues and the Course,
 * CourseItem, CourseSample and DeviceParam models. No method opens, closes or wraps the database
 * in a transaction, so callers decide whether multi-step writes such as insertCourseList,
 * deleteCourseItem and resetCourse run inside one.
 */
package com.torrodor.pprobot.other;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torrodor.pprobot.http.model.Course;
import com.torrodor.pprobot.http.model.CourseItem;
import com.torrodor.pprobot.http.model.CourseSample;
import com.torrodor.pprobot.http.model.DeviceParam;

import java.util.ArrayList;
import java.util.List;

public class DataBaseUtils {
    /**
     * Writes only order_num for the course with this id. selectCourseByTypeAndLevel with
     * courseType 4 lists rows whose order_num is -1, so orderNum -1 puts the course in that list
     * and any other value takes it out.
     */
    public static void shoucangCourse(SQLiteDatabase sqLiteDatabase,Long id,int orderNum){
        ContentValues values = new ContentValues();
        values.put("order_num",orderNum);
        sqLiteDatabase.update("course_table", values, "id=" + id, null);
    }
    public static void updateDeviceParam(SQLiteDatabase sqLiteDatabase,long courseId,String courseName, int times, int qiuInterval, int trainTime) {
        ContentValues values = new ContentValues();
        // The id is rewritten with the current time on both the update and the insert path, so the
        // "id desc" order in getDeviceParam returns the most recently saved row first.
        values.put("id", System.currentTimeMillis());
        values.put("course_id", courseId);
        values.put("course_name",courseName);
        values.put("times", times);
        values.put("qiu_interval",qiuInterval);
        values.put("train_time",trainTime);
        // Upsert keyed on course_id: every row for this course is updated, and a row is inserted
        // only when none matched, as on the first save for a course.
        int count = sqLiteDatabase.update("device_param_table", values, " course_id=" + courseId, null);
        if(count==0) {
            sqLiteDatabase.insert("device_param_table", null, values);
        }
    }

    public static DeviceParam getDeviceParam(SQLiteDatabase sqLiteDatabase,Long courseId){
        DeviceParam deviceParam = new DeviceParam();
        // A null courseId gives an empty selection, which the query runs without a WHERE clause,
        // so the newest row across all courses is read.
        Cursor cursor = sqLiteDatabase.query("device_param_table", null,  courseId==null?"":"course_id="+courseId, null, null, null, "id desc");
        // 只取最新的一条
        if(cursor.moveToNext()) {
            // When no row matches, none of these setters run and the caller gets a new, unset
            // DeviceParam rather than null.
            deviceParam.setCourseId(cursor.getLong(cursor.getColumnIndex("course_id")));
            deviceParam.setTrainTime(cursor.getInt(cursor.getColumnIndex("train_time")));
            deviceParam.setQiuInterval(cursor.getInt(cursor.getColumnIndex("qiu_interval")));
            deviceParam.setTimes(cursor.getInt(cursor.getColumnIndex("times")));
            deviceParam.setCourseName(cursor.getString((cursor.getColumnIndex("course_name"))));
        }
        cursor.close();
        return deviceParam;
    }


    /**
     * Lists courses by type, narrowed by course_status unless courseStatus is 0. On any exception
     * inside the try, such as unboxing a null courseType or courseStatus, it falls back to
     * selectCourseByType, which drops the status filter and the type-4 rule and uses its own
     * ordering.
     */
    public static List<Course> selectCourseByTypeAndLevel(SQLiteDatabase sqLiteDatabase,Integer courseType,Integer courseStatus){
        try{
            List<Course> courseList = new ArrayList<>();
            String by = "id asc";
            // Type 3 lists the highest ids first; every other type lists the lowest first.
            if (courseType == 3) {
                by = "id desc";
            }
            String whereClause = "course_type=" + courseType;
            // Type 4 does not filter on course_type at all and selects every course whose
            // order_num is -1, the value shoucangCourse can write. Example: courseType 4 with
            // courseStatus 2 gives "order_num=-1 and course_status=2".
            if(courseType==4){
                whereClause = "order_num=" + -1;
            }
            if(courseStatus!=0){
                whereClause += " and course_status=" + courseStatus;
            }
            Cursor cursor = sqLiteDatabase.query("course_table", null, whereClause, null, null, null, by);
            while(cursor.moveToNext()) {
                Course course = new Course();
                course.setId(cursor.getLong(cursor.getColumnIndex("id")));
                course.setCourseType(cursor.getInt(cursor.getColumnIndex("course_type")));//课程类型
                course.setCourseDesr(cursor.getString((cursor.getColumnIndex("course_desr"))));//课程说明
                course.setCourseName(cursor.getString((cursor.getColumnIndex("course_name"))));//课程名称
                // course_status and device_type are not read, so those fields stay unset on the
                // returned courses.
                course.setOrderNum(cursor.getInt((cursor.getColumnIndex("order_num"))));
                courseList.add(course);
            }
            cursor.close();
            return courseList;
        }catch (Exception e){
            e.printStackTrace();
        }
        return selectCourseByType(sqLiteDatabase,courseType);
    }

    /**
     * Lists courses of one type with no status filter; type 2 comes highest id first and the
     * others lowest first. Any exception, such as a null courseType, yields an empty list instead
     * of propagating.
     */
    public static List<Course> selectCourseByType(SQLiteDatabase sqLiteDatabase,Integer courseType){
        try{
            List<Course> courseList = new ArrayList<>();
            String by = "id asc";
            if (courseType == 2) {
                by = "id desc";
            }
            String whereClause = "course_type=" + courseType;
            Cursor cursor = sqLiteDatabase.query("course_table", null, whereClause, null, null, null, by);
            while(cursor.moveToNext()) {
                Course course = new Course();
                course.setId(cursor.getLong(cursor.getColumnIndex("id")));
                course.setCourseType(cursor.getInt(cursor.getColumnIndex("course_type")));//课程类型
                course.setCourseDesr(cursor.getString((cursor.getColumnIndex("course_desr"))));//课程说明
                course.setCourseName(cursor.getString((cursor.getColumnIndex("course_name"))));//课程名称
                course.setOrderNum(cursor.getInt((cursor.getColumnIndex("order_num"))));
                courseList.add(course);
            }
            cursor.close();
            return courseList;
        }catch (Exception e){
            e.printStackTrace();
        }
        return new ArrayList<>();

    }

    /**
     * Returns every ball of a course in qiu_code order, including extra_num and position.
     * addCourseItem(nandu) returns this list, and deleteCourseItem renumbers balls in this order.
     * An unknown courseId gives an empty list.
     */
    public static List<CourseItem> selectItemsByCourseId(SQLiteDatabase sqLiteDatabase,Long courseId){
        List<CourseItem> courseItemList = new ArrayList<>();
        String whereClause = "course_id=" + courseId;
        Cursor cursor = sqLiteDatabase.query("course_item_table", null, whereClause, null, null, null, "qiu_code asc");
        while(cursor.moveToNext()) {
            CourseItem courseItem=new CourseItem();
            courseItem.setId(cursor.getLong(cursor.getColumnIndex("id")));
            courseItem.setCourseId(cursor.getLong(cursor.getColumnIndex("course_id")));
            courseItem.setQiuCode(cursor.getInt(cursor.getColumnIndex("qiu_code")));
            courseItem.setAngle(cursor.getInt(cursor.getColumnIndex("angle")));
            courseItem.setXuanType(cursor.getInt(cursor.getColumnIndex("xuan_type")));
            courseItem.setXuanVal(cursor.getInt(cursor.getColumnIndex("xuan_val")));
            courseItem.setQiusu(cursor.getInt(cursor.getColumnIndex("qiusu")));
            courseItem.setHudu(cursor.getInt(cursor.getColumnIndex("hudu")));
            courseItem.setQiupin(cursor.getInt(cursor.getColumnIndex("qiupin")));
            courseItem.setCexuan(cursor.getInt(cursor.getColumnIndex("cexuan")));
            courseItem.setSendNum(cursor.getInt(cursor.getColumnIndex("send_num")));
            courseItem.setExtraNum(cursor.getInt(cursor.getColumnIndex("extra_num")));
            courseItem.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
            courseItemList.add(courseItem);
        }
        cursor.close();
        return courseItemList;
    }
    /**
     * Same query as selectItemsByCourseId, but it keeps only the balls whose extra_num equals
     * nandu. extra_num and position are not copied into the returned items, and extra_num is
     * already known from the filter.
     */
    public static List<CourseItem> selectItemsByCourseIdAndLevel(SQLiteDatabase sqLiteDatabase,Long courseId, Integer nandu){
        List<CourseItem> courseItemList = new ArrayList<>();
        String whereClause = "course_id=" + courseId+" and extra_num="+nandu;
        Cursor cursor = sqLiteDatabase.query("course_item_table", null, whereClause, null, null, null, "qiu_code asc");
        while(cursor.moveToNext()) {
            CourseItem courseItem=new CourseItem();
            courseItem.setId(cursor.getLong(cursor.getColumnIndex("id")));
            courseItem.setCourseId(cursor.getLong(cursor.getColumnIndex("course_id")));
            courseItem.setQiuCode(cursor.getInt(cursor.getColumnIndex("qiu_code")));
            courseItem.setAngle(cursor.getInt(cursor.getColumnIndex("angle")));
            courseItem.setXuanType(cursor.getInt(cursor.getColumnIndex("xuan_type")));
            courseItem.setXuanVal(cursor.getInt(cursor.getColumnIndex("xuan_val")));
            courseItem.setQiusu(cursor.getInt(cursor.getColumnIndex("qiusu")));
            courseItem.setHudu(cursor.getInt(cursor.getColumnIndex("hudu")));
            courseItem.setQiupin(cursor.getInt(cursor.getColumnIndex("qiupin")));
            courseItem.setCexuan(cursor.getInt(cursor.getColumnIndex("cexuan")));
            courseItem.setSendNum(cursor.getInt(cursor.getColumnIndex("send_num")));
            courseItemList.add(courseItem);
        }
        cursor.close();
        return courseItemList;
    }

    /**
     * Inserts one course row under the course's own id. SQLiteDatabase.insert reports a conflict
     * by returning -1 instead of throwing, so an id already present leaves the existing row
     * unchanged. Course items are not written here.
     */
    public static void addCourse(SQLiteDatabase sqLiteDatabase, Course course) {
        ContentValues values = new ContentValues();
        values.put("id", course.getId());
        values.put("course_type", course.getCourseType());
        values.put("course_name", course.getCourseName());
        values.put("course_desr", course.getCourseDesr());
        values.put("device_type", course.getCourseType());
        values.put("course_status", course.getCourseStatus());
        values.put("order_num", course.getOrderNum());
        sqLiteDatabase.insert("course_table", null, values);
    }

    /**
     * Clears only the courses of type 1, plus every device parameter row. Their course_item_table
     * rows stay until insertCourseList deletes them course by course.
     */
    public static void deleteAllCourse(SQLiteDatabase sqLiteDatabase){
        String  whereClause="course_type=?";
        sqLiteDatabase.delete("course_table",whereClause,new String[]{"1"});
        sqLiteDatabase.delete("device_param_table",null,null);
    }
    /**
     * Replaces the synced course set: it first clears the type-1 courses, then stores each
     * incoming course of type 1 or 6 with its items and skips every other type. The count returned
     * is the input size, not the number stored; courses of types 1, 2 and 6 return 3 but store 2.
     */
    public static int insertCourseList(SQLiteDatabase sqLiteDatabase, List<Course> courseList) {
        deleteAllCourse(sqLiteDatabase);
        for (Course course : courseList) {
            if(course.getCourseType().equals(1)||course.getCourseType().equals(6)){
                ContentValues values = new ContentValues();
                values.put("id", course.getId());
                // A device type of "8" stores the course as type 5. The passed Course object
                // itself is changed, so the caller sees type 5 afterwards. Because deleteAllCourse
                // clears only type 1, such rows survive between syncs and are overwritten by the
                // replace below.
                if (course.getDeviceType() != null && course.getDeviceType().equals("8")) {
                    course.setCourseType(5);
                }
                values.put("course_type", course.getCourseType());
                values.put("course_name", course.getCourseName());
                values.put("course_desr", course.getCourseDesr());
                values.put("device_type", course.getCourseType());
                values.put("course_status", course.getCourseStatus());
                values.put("order_num", course.getOrderNum());
                // replace, not insert: a row kept under this id (type 5 or 6 is not deleted above)
                // is overwritten rather than left as it was.
                sqLiteDatabase.replace("course_table", null, values);
                // The course's old items are dropped before its new ones go in, so a re-sync keeps
                // no stale balls. The new items are inserted with the course_id each item carries,
                // not the course's id.
                sqLiteDatabase.delete("course_item_table", "course_id=?", new String[]{course.getId() + ""});

                for(CourseItem courseItem :course.getCourseItemList()){
                    ContentValues values1 = new ContentValues();
                    values1.put("id",courseItem.getId());
                    values1.put("course_id",courseItem.getCourseId());
                    values1.put("qiu_code",courseItem.getQiuCode());
                    values1.put("angle",courseItem.getAngle());
                    values1.put("xuan_type",courseItem.getXuanType());
                    values1.put("xuan_val",courseItem.getXuanVal());
                    values1.put("qiusu",courseItem.getQiusu());
                    values1.put("hudu",courseItem.getHudu());
                    values1.put("qiupin",courseItem.getQiupin());
                    values1.put("cexuan",courseItem.getCexuan());
                    values1.put("send_num",courseItem.getSendNum());
                    values1.put("extra_num",courseItem.getExtraNum());
                    sqLiteDatabase.insert("course_item_table",null,values1);
                }
            }
        }
        return courseList.size();
    }

    /**
     * Loads one course by primary key; with no match it returns a new Course with no fields set.
     * device_type and order_num are read here, but course_status is not.
     */
    public static Course getCourseDetail(SQLiteDatabase sqLiteDatabase,Long courseId) {
        Course course = new Course();
        String whereClause="id="+courseId;
        Cursor cursor = sqLiteDatabase.query("course_table",null,whereClause,null,null,null,"id desc");
        while(cursor.moveToNext()) {
            course.setId(cursor.getLong(cursor.getColumnIndex("id")));
            course.setCourseType(cursor.getInt(cursor.getColumnIndex("course_type")));//课程类型
            course.setCourseName(cursor.getString(cursor.getColumnIndex("course_name")));
            course.setCourseDesr(cursor.getString(cursor.getColumnIndex("course_desr")));
            course.setDeviceType(cursor.getString(cursor.getColumnIndex("device_type")));
            course.setOrderNum(cursor.getInt(cursor.getColumnIndex("order_num")));
        }
        cursor.close();
        return course;
    }
    /**
     * Appends one ball built from a CourseSample. xuan_type, xuan_val, hudu, qiusu and angle come
     * from the sample, its position goes to position and its nandu to extra_num. cexuan 0,
     * send_num 1 and qiupin 60 are fixed.
     */
    public static void addCourseItem(SQLiteDatabase sqLiteDatabase,Long courseId,int qiuCode,CourseSample courseSample) {

        CourseItem courseItem = new CourseItem();
        // The id is the current time in milliseconds. qiu_code is qiuCode + 1, so qiuCode 4 stores
        // qiu_code 5.
        courseItem.setId(System.currentTimeMillis());
        courseItem.setCourseId(courseId);
        courseItem.setQiuCode((qiuCode+1));
        courseItem.setAngle(courseSample.getAngle());
        courseItem.setCexuan(0);
        courseItem.setSendNum(1);
        courseItem.setXuanType(courseSample.getXuanType());
        courseItem.setXuanVal(courseSample.getXuanVal());
        courseItem.setHudu(courseSample.getHudu());
        courseItem.setQiusu(courseSample.getQiusu());
        courseItem.setQiupin(60);
        ContentValues values = new ContentValues();
        values.put("id", courseItem.getId());
        values.put("course_id", courseItem.getCourseId());
        values.put("qiu_code",courseItem.getQiuCode());
        values.put("angle",courseItem.getAngle());
        values.put("xuan_type",courseItem.getXuanType());
        values.put("xuan_val",courseItem.getXuanVal());
        values.put("qiusu",courseItem.getQiusu());
        values.put("hudu",courseItem.getHudu());
        values.put("qiupin",courseItem.getQiupin());
        values.put("cexuan",courseItem.getCexuan());
        values.put("send_num", courseItem.getSendNum());
        values.put("position",courseSample.getPosition());
        values.put("extra_num", courseSample.getNandu());
        sqLiteDatabase.insert("course_item_table",null,values);
    }

    /**
     * 添加球数据
     */
    public static List<CourseItem> addCourseItem(SQLiteDatabase sqLiteDatabase,Long courseId,int qiuCode,int nandu) {

        // Unlike the CourseSample overload, every setting here is fixed, position is stored as -1
        // and extra_num comes from nandu. qiu_code is still qiuCode + 1.
        CourseItem courseItem = new CourseItem();
        courseItem.setId(System.currentTimeMillis());
        courseItem.setCourseId(courseId);
        courseItem.setQiuCode((qiuCode+1));
        courseItem.setAngle(3);
        courseItem.setCexuan(0);
        courseItem.setSendNum(1);
        courseItem.setXuanType(0);
        courseItem.setXuanVal(30);
        courseItem.setHudu(10);
        courseItem.setQiusu(60);
        courseItem.setQiupin(60);
        ContentValues values = new ContentValues();
        values.put("id", courseItem.getId());
        values.put("course_id", courseItem.getCourseId());
        values.put("qiu_code",courseItem.getQiuCode());
        values.put("angle",courseItem.getAngle());
        values.put("xuan_type",courseItem.getXuanType());
        values.put("xuan_val",courseItem.getXuanVal());
        values.put("qiusu",courseItem.getQiusu());
        values.put("hudu",courseItem.getHudu());
        values.put("qiupin",courseItem.getQiupin());
        values.put("cexuan",courseItem.getCexuan());
        values.put("send_num", courseItem.getSendNum());
        values.put("extra_num", nandu);
        values.put("position",-1);
        sqLiteDatabase.insert("course_item_table",null,values);
        // Returns the whole course re-read in qiu_code order across all extra_num values, not just
        // the new ball.
        return selectItemsByCourseId(sqLiteDatabase,courseId);
    }


    /**
     * Deletes one ball and renumbers the rest of its course to qiu_code 1..n, keeping their order
     * and ids. Example: codes 1, 2, 3, 4 with code 2 deleted are re-read as 1, 3, 4 and reinserted
     * as 1, 2, 3.
     */
    public static void deleteCourseItem(SQLiteDatabase sqLiteDatabase,Long id,Long courseId) {
        String whereClause="id="+id;
        sqLiteDatabase.delete("course_item_table",whereClause,null);
        // The remaining items must be read before the bulk delete below, because a read after it
        // would return nothing and the balls would be lost.
        List<CourseItem> itemList =selectItemsByCourseId(sqLiteDatabase,courseId);
        // All rows of the course are removed and inserted again rather than updated one by one, so
        // each keeps its id while the loop reassigns qiu_code.
        sqLiteDatabase.delete("course_item_table", "course_id=?", new String[]{courseId + ""});
        int qiuCode =1;
        for(CourseItem courseItem:itemList){
            ContentValues values1 = new ContentValues();
            values1.put("id",courseItem.getId());
            values1.put("course_id",courseItem.getCourseId());
            values1.put("qiu_code",qiuCode);
            values1.put("angle",courseItem.getAngle());
            values1.put("xuan_type",courseItem.getXuanType());
            values1.put("xuan_val",courseItem.getXuanVal());
            values1.put("qiusu",courseItem.getQiusu());
            values1.put("hudu",courseItem.getHudu());
            values1.put("qiupin",courseItem.getQiupin());
            values1.put("cexuan",courseItem.getCexuan());
            values1.put("send_num",courseItem.getSendNum());
            values1.put("position",courseItem.getPosition());
            values1.put("extra_num",courseItem.getExtraNum());
            sqLiteDatabase.insert("course_item_table",null,values1);
            qiuCode++;
        }

    }
    /**
     * Updates the course row by id. course_status is not in the values, so it keeps its stored
     * value, and no row is created when the id is absent.
     */
    public static void updateCourseById(SQLiteDatabase sqLiteDatabase,Course course) {
        ContentValues values = new ContentValues();
        values.put("id", course.getId());
        values.put("course_type", course.getCourseType());
        values.put("course_name", course.getCourseName());
        values.put("course_desr", course.getCourseDesr());
        values.put("device_type", course.getCourseType());
        values.put("order_num", course.getOrderNum());

        sqLiteDatabase.update("course_table", values, "id=" + course.getId(), null);
    }

    /**
     * Removes a course and its items with two separate deletes keyed by the same id.
     */
    public static void deleteCourseById(SQLiteDatabase sqLiteDatabase, Long courseId) {
        sqLiteDatabase.delete("course_table", "id=?", new String[]{courseId + ""});
        sqLiteDatabase.delete("course_item_table", "course_id=?", new String[]{courseId + ""});
    }

    // 还原课程
    public static void resetCourse(SQLiteDatabase sqLiteDatabase,Course course) {
        //清空该课程
        sqLiteDatabase.delete("course_table", "id=?", new String[]{course.getId() + ""});
        sqLiteDatabase.delete("course_item_table", "course_id=?", new String[]{course.getId() + ""});
        // 插入
        ContentValues values = new ContentValues();
        // The delete above must come first, because insert with an id that still exists returns -1
        // and keeps the old row. Unlike insertCourseList, no type filter or type-5 remapping is
        // applied here.
        values.put("id", course.getId());
        values.put("course_type", course.getCourseType());
        values.put("course_name", course.getCourseName());
        values.put("course_desr", course.getCourseDesr());
        values.put("device_type", course.getCourseType());
        values.put("course_status", course.getCourseStatus());
        values.put("order_num", course.getOrderNum());
        sqLiteDatabase.insert("course_table", null, values);

        for (CourseItem courseItem : course.getCourseItemList()) {
            ContentValues values1 = new ContentValues();
            values1.put("id", courseItem.getId());
            values1.put("course_id", courseItem.getCourseId());
            values1.put("qiu_code", courseItem.getQiuCode());
            values1.put("angle", courseItem.getAngle());
            values1.put("xuan_type", courseItem.getXuanType());
            values1.put("xuan_val", courseItem.getXuanVal());
            values1.put("qiusu", courseItem.getQiusu());
            values1.put("hudu", courseItem.getHudu());
            values1.put("qiupin", courseItem.getQiupin());
            values1.put("cexuan", courseItem.getCexuan());
            values1.put("send_num", courseItem.getSendNum());
            values1.put("extra_num", courseItem.getExtraNum());
            sqLiteDatabase.insert("course_item_table", null, values1);
        }
    }

    /**
     * Writes edited ball settings back by id and skips items whose id is -1 or -2. extra_num and
     * position are not in the values, so those columns keep their stored values; updateCourseItems
     * is the variant that also writes them.
     */
    public static void updateNeizhiCourseItems(SQLiteDatabase sqLiteDatabase,List<CourseItem> courseItems) {

        for (CourseItem courseItem : courseItems) {
            // Logged before the skip check, so skipped items appear in the log too.
            Log.d("courseItem",courseItem.getExtraNum()+"==="+courseItem.getId()+"--=="+courseItem.getPosition());
            if(courseItem.getId() == -1||courseItem.getId() ==-2)continue;
            ContentValues values = new ContentValues();
            values.put("id", courseItem.getId());
            values.put("course_id", courseItem.getCourseId());
            values.put("qiu_code", courseItem.getQiuCode());
            values.put("angle", courseItem.getAngle());
            values.put("xuan_type", courseItem.getXuanType());
            values.put("xuan_val", courseItem.getXuanVal());
            values.put("qiusu", courseItem.getQiusu());
            values.put("hudu", courseItem.getHudu());
            values.put("qiupin", courseItem.getQiupin());
            values.put("cexuan", courseItem.getCexuan());
            values.put("send_num", courseItem.getSendNum());
            sqLiteDatabase.update("course_item_table", values, "id=" + courseItem.getId(), null);
        }
    }


    /**
     * Like updateNeizhiCourseItems but also writes extra_num and position. Items with id -1 or -2
     * are skipped, and an id with no row changes nothing.
     */
    public static void updateCourseItems(SQLiteDatabase sqLiteDatabase,List<CourseItem> courseItems) {

        for (CourseItem courseItem : courseItems) {
            if(courseItem.getId() == -1||courseItem.getId() ==-2)continue;
            ContentValues values = new ContentValues();
            values.put("id", courseItem.getId());
            values.put("course_id", courseItem.getCourseId());
            values.put("qiu_code", courseItem.getQiuCode());
            values.put("angle", courseItem.getAngle());
            values.put("xuan_type", courseItem.getXuanType());
            values.put("xuan_val", courseItem.getXuanVal());
            values.put("qiusu", courseItem.getQiusu());
            values.put("hudu", courseItem.getHudu());
            values.put("qiupin", courseItem.getQiupin());
            values.put("cexuan", courseItem.getCexuan());
            values.put("send_num", courseItem.getSendNum());
            values.put("extra_num", courseItem.getExtraNum());
            values.put("position", courseItem.getPosition());
            sqLiteDatabase.update("course_item_table", values, "id=" + courseItem.getId(), null);
        }
    }


    /**
     * Looks up the sample for one nandu, position and xuan_type. Rows come highest id first, but
     * the loop overwrites the same object for each row, so the last row read (the lowest id) is
     * returned. Matches with ids 9 and 5 yield the values of id 5, and no match returns a blank
     * CourseSample.
     */
    public static CourseSample getJiugonggeItemByNandu(SQLiteDatabase sqLiteDatabase,int position,int nandu,int xuanType){
        CourseSample courseSample = new CourseSample();
        String whereClause = "nandu="+nandu+" and position="+position+" and xuan_type="+xuanType;
        Cursor cursor = sqLiteDatabase.query("jiugongge_item_table", null, whereClause, null, null, null, "id desc");
        while(cursor.moveToNext()) {
            courseSample.setId(cursor.getLong(cursor.getColumnIndex("id")));
            courseSample.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
            courseSample.setNandu(cursor.getInt(cursor.getColumnIndex("nandu")));
            courseSample.setAngle(cursor.getInt(cursor.getColumnIndex("angle")));
            courseSample.setXuanType(cursor.getInt(cursor.getColumnIndex("xuan_type")));
            courseSample.setXuanVal(cursor.getInt(cursor.getColumnIndex("xuan_val")));
            courseSample.setQiusu(cursor.getInt(cursor.getColumnIndex("qiusu")));
            courseSample.setHudu(cursor.getInt(cursor.getColumnIndex("hudu")));
            courseSample.setNandu(cursor.getInt(cursor.getColumnIndex("nandu")));
        }
        cursor.close();
        return courseSample;
    }

    /**
     * Returns all sample rows lowest id first, one new CourseSample per row.
     */
    public static List<CourseSample> getAllJiugonggeItem(SQLiteDatabase sqLiteDatabase) {
        List<CourseSample> sampleList = new ArrayList<>();

        Cursor cursor = sqLiteDatabase.query("jiugongge_item_table", null, null, null, null, null, "id asc");
        while(cursor.moveToNext()) {
            CourseSample courseSample = new CourseSample();
            courseSample.setId(cursor.getLong(cursor.getColumnIndex("id")));
            courseSample.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
            courseSample.setNandu(cursor.getInt(cursor.getColumnIndex("nandu")));
            courseSample.setAngle(cursor.getInt(cursor.getColumnIndex("angle")));
            courseSample.setXuanType(cursor.getInt(cursor.getColumnIndex("xuan_type")));
            courseSample.setXuanVal(cursor.getInt(cursor.getColumnIndex("xuan_val")));
            courseSample.setQiusu(cursor.getInt(cursor.getColumnIndex("qiusu")));
            courseSample.setHudu(cursor.getInt(cursor.getColumnIndex("hudu")));
            sampleList.add(courseSample);
        }
        cursor.close();
        return sampleList;
    }

    /**
     * Inserts each sample under its own id. insert returns -1 for an id already present, so
     * existing rows are not overwritten and those samples are dropped without an exception.
     */
    public static void insertAllJiugonggeItem(SQLiteDatabase sqLiteDatabase, List<CourseSample> itemList) {

        for (CourseSample courseSample : itemList) {
            ContentValues values = new ContentValues();
            values.put("id", courseSample.getId());
            values.put("position", courseSample.getPosition());
            values.put("nandu", courseSample.getNandu());
            values.put("angle", courseSample.getAngle());
            values.put("xuan_type", courseSample.getXuanType());
            values.put("xuan_val", courseSample.getXuanVal());
            values.put("qiusu", courseSample.getQiusu());
            values.put("hudu", courseSample.getHudu());
            sqLiteDatabase.insert("jiugongge_item_table", null, values);
        }
    }
}
