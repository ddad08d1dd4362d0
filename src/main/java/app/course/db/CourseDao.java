/*
 * Keeps a robot's course data in a caller-supplied SQLite database and converts rows to and from
 * the Course, CourseItem, CourseSample, Device, DeviceParam and CoursePosListApi.Bean models. A
 * course row lives in course_table, or in voli_course_table for device type 50. Its items live in
 * course_item_table, linked by course_id and ordered by qiu_code. Reads build model objects column
 * by column, and course reads run a second query per course to attach its items. Writes are plain
 * inserts, updates, or a delete followed by reinsertion. No transaction is opened here, so a
 * failure partway through leaves the earlier statements applied.
 */
package app.course.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torrodor.pprobot.http.api.CoursePosListApi;
import com.torrodor.pprobot.http.model.Course;
import com.torrodor.pprobot.http.model.CourseItem;
import com.torrodor.pprobot.http.model.CourseSample;
import com.torrodor.pprobot.http.model.Device;
import com.torrodor.pprobot.http.model.DeviceParam;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless holder of static helpers; every method works on the SQLiteDatabase it is given and
 * never opens or closes that database itself.
 */
public class CourseDao {

    /**替换课程   根据课程id替换一条课程*/
    public static void replaceCourse (SQLiteDatabase db, Course course){
        // Both the course row and its items are removed first so the inserts below start from
        // nothing for this id; items are keyed by this course's id here, but each reinserted item
        // carries its own getCourseId value.
        db.delete("course_table","id=?",new String[]{course.getId()+""});
        db.delete("course_item_table","course_id=?",new String[]{course.getId()+""});

        ContentValues values = new ContentValues();
        values.put("id",course.getId());
        values.put("course_type",course.getCourseType());
        values.put("course_name",course.getCourseName());
        values.put("course_desr",course.getCourseDesr());
        // device_type is filled from the course type, not from a device field, the same way
        // insertCourse, updateCourse and saveCourses do it.
        values.put("device_type",course.getCourseType());
        values.put("course_status",course.getCourseStatus());
        values.put("order_num",course.getOrderNum());
        db.insert("course_table",null,values);
        // Only the twelve base item columns are written; position, pos_code, jump_num and the
        // offset columns are left to the table's defaults. A null item list makes the loop throw.
        for (CourseItem item: course.getCourseItemList()){
            ContentValues itemValues = new ContentValues();
            itemValues.put("id",item.getId());
            itemValues.put("course_id",item.getCourseId());
            itemValues.put("qiu_code",item.getQiuCode());
            itemValues.put("angle",item.getAngle());
            itemValues.put("xuan_type",item.getXuanType());
            itemValues.put("xuan_val",item.getXuanVal());
            itemValues.put("qiusu",item.getQiusu());
            itemValues.put("hudu",item.getHudu());
            itemValues.put("qiupin",item.getQiupin());
            itemValues.put("cexuan",item.getCexuan());
            itemValues.put("send_num",item.getSendNum());
            itemValues.put("extra_num",item.getExtraNum());
            db.insert("course_item_table",null,itemValues);
        }

    }

    /**查询 课程列表
     * @param   courseType    课程类型, courseType==2 时按 id 倒序
     * */
    public static ArrayList<Course> queryCoursesByType (SQLiteDatabase db, Integer courseType){
        try {
            ArrayList<Course> courses = new ArrayList<Course>();
            // The type is concatenated into the clause; a null type never reaches the query
            // because the comparison below unboxes it, throws, and the catch returns an empty
            // list.
            String selectStr = "course_type="+courseType;
            String order = "id asc";
            // Type 2 lists newest ids first, so ids 5 and 9 come back as 9, 5; every other type is
            // ascending.
            if (courseType==2){
                order = "id desc";
            }
            // A null column list selects every column, which the getColumnIndex lookups below rely
            // on; a column missing from the table gives index -1 and the getter throws, which ends
            // in the empty-list return.
            Cursor cursor = db.query("course_table",null,selectStr,null,null,null, order);
            while (cursor.moveToNext()){
                Course course = new Course();
                course.setId(cursor.getLong(cursor.getColumnIndex("id")));
                course.setCourseType(cursor.getInt(cursor.getColumnIndex("course_type")));
                course.setCourseDesr(cursor.getString(cursor.getColumnIndex("course_desr")));
                course.setCourseName(cursor.getString(cursor.getColumnIndex("course_name")));
                course.setOrderNum(cursor.getInt(cursor.getColumnIndex("order_num")));
                // Each course costs one more query; queryCourseItemsBasic fills only the base item
                // fields, so position, pos_code, jump_num and offsets stay unset on these items.
                course.setCourseItemList(queryCourseItemsBasic(db,course.getId()));
                courses.add(course);
            }
            cursor.close();
            return courses;
        }catch (Exception e){
            // The stack trace is the only record of the failure; execution falls through to the
            // empty-list return below.
            e.printStackTrace();
        }

        // A failed query gives callers an empty list instead of an exception.
        return new ArrayList<Course>();
    }

    /**查询 课程列表
     * @param   courseType    课程类型, courseType==2 时按 id 倒序
     * @param   desc          课程描述, 不为空时按 course_desr 过滤
     * */
    public static ArrayList<Course> queryCoursesByTypeAndDesc (SQLiteDatabase db, Integer courseType,String desc){
        try {
            ArrayList<Course> courses = new ArrayList<Course>();
            String selectStr = "course_type="+courseType;
            String[] selectArgs = null;

            // The description is bound as a selection argument rather than concatenated; a null or
            // empty desc drops the filter, giving the same rows as queryCoursesByType.
            if (desc!=null && !desc.isEmpty()){
                selectStr += " and course_desr=?";
                selectArgs = new String[]{desc};
            }
            String order = "id asc";

            // The ordering rule matches queryCoursesByType: only type 2 is descending.
            if (courseType==2){
                order = "id desc";
            }
            // Logs the built clause, without the bound description value.
            Log.d("seleByType",selectStr);
            Cursor cursor = db.query("course_table",null,selectStr,selectArgs,null,null, order);
            while (cursor.moveToNext()){
                Course course = new Course();
                course.setId(cursor.getLong(cursor.getColumnIndex("id")));
                course.setCourseType(cursor.getInt(cursor.getColumnIndex("course_type")));
                course.setCourseDesr(cursor.getString(cursor.getColumnIndex("course_desr")));
                course.setCourseName(cursor.getString(cursor.getColumnIndex("course_name")));
                course.setOrderNum(cursor.getInt(cursor.getColumnIndex("order_num")));
                course.setCourseItemList(queryCourseItemsBasic(db,course.getId()));
                courses.add(course);
            }
            cursor.close();
            return courses;
        }catch (Exception e){
            e.printStackTrace();
            // On any failure the description filter is dropped and the plain type query is tried,
            // so callers may get courses with other descriptions. If db is null, db.query has
            // already thrown, this branch is skipped, and an empty list is returned.
            if (db != null){
                return queryCoursesByType(db,courseType);
            }
        }

        return new ArrayList<Course>();
    }

    /**查询课程列表
     * @param   courseType    课程类型, courseType==3 时按 id 倒序, courseType==4 时查询 order_num=-1 的课程
     * @param   courseStatus  不为0时按 course_status 过滤
     * */
    public static ArrayList<Course> queryCoursesByTypeAndStatus (SQLiteDatabase db, Integer courseType,Integer courseStatus){
        try {
            ArrayList<Course> courses = new ArrayList<Course>();
            String selectStr = "course_type="+courseType;
            String order = "id asc";

            // Here type 3, not type 2, is the descending case, unlike the two methods above.
            if (courseType==3){
                order = "id desc";
            }

            // Type 4 discards the type filter entirely; with status 2 the clause becomes
            // "order_num=-1 and course_status=2" and matches courses of any type.
            if (courseType==4){
                selectStr = "order_num=-1";
            }

            // courseStatus is matched against course_status, not order_num. A
            // value of 0 means no status filter. The value must not be null, because the !=
            // unboxes it.
            if (courseStatus!=0){
                selectStr += " and course_status="+courseStatus;
            }
            Cursor cursor = db.query("course_table",null,selectStr,null,null,null, order);
            while (cursor.moveToNext()){
                Course course = new Course();
                course.setId(cursor.getLong(cursor.getColumnIndex("id")));
                course.setCourseType(cursor.getInt(cursor.getColumnIndex("course_type")));
                course.setCourseDesr(cursor.getString(cursor.getColumnIndex("course_desr")));
                course.setCourseName(cursor.getString(cursor.getColumnIndex("course_name")));
                course.setOrderNum(cursor.getInt(cursor.getColumnIndex("order_num")));
                // Only items whose extra_num is 1 are attached, in qiu_code order.
                course.setCourseItemList(queryCourseItemsByExtra(db,course.getId(),1));
                courses.add(course);
            }
            cursor.close();
            return courses;
        }catch (Exception e){
            e.printStackTrace();
            // The fallback ignores courseStatus and, for type 4, queries course_type=4 rather than
            // order_num=-1. A null courseType throws here as well, and the exception leaves this
            // method.
            return queryCoursesByType(db,courseType);
        }
    }

    /**
     * Full item read with every column, including position, pos_code, jump_num and offsets, but
     * not extra. No try block, so query or column errors reach the caller.
     */
    public static List<CourseItem> queryCourseItems (SQLiteDatabase courseDb, Long courseId){
        List<CourseItem> itemList = new ArrayList<>();
        String order = "qiu_code asc";
        // A null courseId yields "course_id=null", which SQL never matches, so the list comes back
        // empty.
        Cursor cursor = courseDb.query("course_item_table",null,"course_id="+courseId,null,null,null,order);
        while (cursor.moveToNext()){
            CourseItem courseItem = new CourseItem();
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
            courseItem.setPosCode(cursor.getInt(cursor.getColumnIndex("pos_code")));
            courseItem.setJumpNum(cursor.getInt(cursor.getColumnIndex("jump_num")));
            // The offset columns are read as floats; every other numeric item column is read as an
            // int.
            courseItem.setOffsetAngle(cursor.getFloat(cursor.getColumnIndex("offset_angle")));
            courseItem.setOffsetDistance(cursor.getFloat(cursor.getColumnIndex("offset_distance")));
            itemList.add(courseItem);
        }
        cursor.close();
        return itemList;
    }

    /**
     * Reads the items of one extra_num group of a course; the two values are concatenated, so
     * either one being null yields "=null" and an empty list.
     */
    public static List<CourseItem> queryCourseItemsByExtra (SQLiteDatabase courseDb, Long courseId,Integer extraNum){
        List<CourseItem> itemList = new ArrayList<>();
        String order = "qiu_code asc";
        String selectStr = "course_id="+courseId+" and extra_num="+extraNum;
        // Logs the final clause so the group filter can be checked.
        Log.d("getCourseItem","selectStr  "+selectStr);
        Cursor cursor = courseDb.query("course_item_table",null,selectStr,null,null,null,order);
        while (cursor.moveToNext()){
            CourseItem courseItem = new CourseItem();
            // Same column mapping as queryCourseItems, minus extra_num, so the returned items
            // carry no group value of their own.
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
            courseItem.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
            courseItem.setPosCode(cursor.getInt(cursor.getColumnIndex("pos_code")));
            courseItem.setJumpNum(cursor.getInt(cursor.getColumnIndex("jump_num")));
            courseItem.setOffsetAngle(cursor.getFloat(cursor.getColumnIndex("offset_angle")));
            courseItem.setOffsetDistance(cursor.getFloat(cursor.getColumnIndex("offset_distance")));
            itemList.add(courseItem);
        }
        cursor.close();
        return itemList;
    }

    /**
     * Reads only rows of voli_course_table with device_type 50, oldest id first; failures are
     * printed and give an empty list.
     */
    public static ArrayList<Course> queryVoliCourses (SQLiteDatabase db){
        try {
            ArrayList<Course> courses = new ArrayList<Course>();
            String selectStr = "device_type= 50";
            String order = "id asc";

            Cursor cursor = db.query("voli_course_table",null,selectStr,null,null,null, order);
            while (cursor.moveToNext()){
                Course course = new Course();
                course.setId(cursor.getLong(cursor.getColumnIndex("id")));
                course.setCourseType(cursor.getInt(cursor.getColumnIndex("course_type")));
                course.setCourseDesr(cursor.getString(cursor.getColumnIndex("course_desr")));
                course.setCourseName(cursor.getString(cursor.getColumnIndex("course_name")));
                course.setOrderNum(cursor.getInt(cursor.getColumnIndex("order_num")));
                // robot_pos is read only by this method and queryVoliCoursesByRange; course_table
                // reads never set it.
                course.setRobotPos(cursor.getInt(cursor.getColumnIndex("robot_pos")));
                // Items still come from the shared course_item_table, limited to the extra_num 1
                // group.
                course.setCourseItemList(queryCourseItemsByExtra(db,course.getId(),1));
                courses.add(course);
            }
            cursor.close();
            return courses;
        }catch (Exception e){
            e.printStackTrace();

        }

        return new ArrayList<Course>();
    }

    /**
     * Lighter item read: only the eleven base columns from id to send_num are mapped; extra_num,
     * position, pos_code, jump_num and offsets are not read.
     */
    public static List<CourseItem> queryCourseItemsBasic (SQLiteDatabase courseDb, Long courseId){
        List<CourseItem> itemList = new ArrayList<>();
        String order = "qiu_code asc";
        // Same qiu_code ordering and null-id behaviour as queryCourseItems.
        Cursor cursor = courseDb.query("course_item_table",null,"course_id="+courseId,null,null,null,order);
        while (cursor.moveToNext()){
            CourseItem courseItem = new CourseItem();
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
            itemList.add(courseItem);
        }
        cursor.close();
        return itemList;
    }

    /**
     * 更新课程顺序
     * **/
    public static void updateCourseOrderNum (SQLiteDatabase courseDb,Long courseId,int orderNum){
        // Only order_num changes; an id with no row updates nothing and reports nothing.
        ContentValues values = new ContentValues();
        values.put("order_num",orderNum);
        courseDb.update("course_table",values,"id="+courseId,null);
    }

    /**
     * 更新课程
     * **/
    public static void updateCourse (SQLiteDatabase courseDb,Course course){
        // course_status is not among the values, so an update keeps the stored status; writing id
        // is harmless because it equals the id in the where clause.
        ContentValues values = new ContentValues();
        values.put("id",course.getId());
        values.put("course_type",course.getCourseType());
        values.put("course_name",course.getCourseName());
        values.put("course_desr",course.getCourseDesr());
        values.put("device_type",course.getCourseType());
        values.put("order_num",course.getOrderNum());
        // update returns the number of rows changed, unused here, so a missing course is a silent
        // no-op.
        courseDb.update("course_table",values,"id="+course.getId(), null);
    }

    /**
     * Writes back edited items one row at a time by id; no new rows are created, so an item that
     * was never inserted stays missing.
     */
    public static void updateCourseItems (SQLiteDatabase courseDb, List<CourseItem> itemList){
        for (CourseItem courseItem:itemList){
            // Items with id -1 or -2 are never written. getId must be non-null, because equals is
            // called on it.
            if (courseItem.getId().equals(-1L)|| courseItem.getId().equals(-2L)){
                continue;
            }
            ContentValues itemValues = new ContentValues();
            itemValues.put("id",courseItem.getId());
            itemValues.put("course_id",courseItem.getCourseId());
            itemValues.put("qiu_code",courseItem.getQiuCode());
            itemValues.put("angle",courseItem.getAngle());
            itemValues.put("xuan_type",courseItem.getXuanType());
            itemValues.put("xuan_val",courseItem.getXuanVal());
            itemValues.put("qiusu",courseItem.getQiusu());
            itemValues.put("hudu",courseItem.getHudu());
            itemValues.put("qiupin",courseItem.getQiupin());
            itemValues.put("cexuan",courseItem.getCexuan());
            itemValues.put("send_num",courseItem.getSendNum());
            // This variant writes extra_num, position and offsets but not pos_code or jump_num;
            // updateCourseItemsWithPos writes the opposite pair and leaves extra_num and position
            // alone.
            itemValues.put("extra_num",courseItem.getExtraNum());
            itemValues.put("position",courseItem.getPosition());
            itemValues.put("offset_angle",courseItem.getOffsetAngle());
            itemValues.put("offset_distance",courseItem.getOffsetDistance());
            courseDb.update("course_item_table",itemValues,"id="+courseItem.getId(),null);
        }
    }

    /**
     * Keeps at most one params row per course_id when saved only through this method: update
     * first, insert if nothing matched.
     */
    public static void saveDeviceParam (SQLiteDatabase db, long id, String name, int times, int shotInterval, int time){
        ContentValues values = new ContentValues();
        // id is stamped with the current time on both paths, so an update also refreshes it;
        // queryDeviceParam sorts by id descending and therefore sees the most recent save first.
        values.put("id",System.currentTimeMillis());
        values.put("course_id",id);
        values.put("course_name",name);
        values.put("times",times);
        values.put("qiu_interval",shotInterval);
        values.put("train_time",time);
        // First save for course 12 updates 0 rows and inserts; a second save updates that 1 row
        // and skips the insert.
        if (db.update("device_param_table",values," course_id="+id,null)==0){
            db.insert("device_param_table",null,values);
        }
    }
    /**
     * Same update-by-id pattern as updateCourseItems, but writes pos_code and jump_num instead of
     * extra_num and position.
     */
    public static void updateCourseItemsWithPos (SQLiteDatabase courseDb, List<CourseItem> itemList){
        for (CourseItem courseItem:itemList){
            // Logs every item, including the ones skipped just below.
            Log.d("courseItem save",courseItem+"");
            // The same -1 and -2 ids are skipped, and a null id throws.
            if (courseItem.getId().equals(-1L)|| courseItem.getId().equals(-2L)){
                continue;
            }
            ContentValues itemValues = new ContentValues();
            itemValues.put("id",courseItem.getId());
            itemValues.put("course_id",courseItem.getCourseId());
            itemValues.put("qiu_code",courseItem.getQiuCode());
            itemValues.put("angle",courseItem.getAngle());
            itemValues.put("xuan_type",courseItem.getXuanType());
            itemValues.put("xuan_val",courseItem.getXuanVal());
            itemValues.put("qiusu",courseItem.getQiusu());
            itemValues.put("hudu",courseItem.getHudu());
            itemValues.put("qiupin",courseItem.getQiupin());
            itemValues.put("cexuan",courseItem.getCexuan());
            itemValues.put("send_num",courseItem.getSendNum());
                itemValues.put("pos_code",courseItem.getPosCode());
                itemValues.put("jump_num",courseItem.getJumpNum());
            itemValues.put("offset_angle",courseItem.getOffsetAngle());
            itemValues.put("offset_distance",courseItem.getOffsetDistance());
            courseDb.update("course_item_table",itemValues,"id="+courseItem.getId(), null);
        }
    }
    /**
     * 插入课程
     * **/
    public static void insertCourse (SQLiteDatabase courseDb,Course course){
        // Plain insert of one course row without items. SQLiteDatabase.insert reports a rejected
        // row by returning -1 rather than throwing.
        ContentValues values = new ContentValues();
        values.put("id",course.getId());
        values.put("course_type",course.getCourseType());
        values.put("course_name",course.getCourseName());
        values.put("course_desr",course.getCourseDesr());
        values.put("device_type",course.getCourseType());
        values.put("course_status",course.getCourseStatus());
        values.put("order_num",course.getOrderNum());
        courseDb.insert("course_table",null,values);
    }

    /**
     * Appends one item built from fixed starting values and returns the course's whole item list
     * read back from the database.
     */
    public static List<CourseItem> addCourseItem (SQLiteDatabase courseDb,Long newCourseId,int itemCount,int extraNum){
        CourseItem item = new CourseItem();
        // The id is the current time in milliseconds, so items added later get larger ids.
        item.setId(System.currentTimeMillis());

        item.setCourseId(newCourseId);
        // itemCount is the number of items already present; with 4 items the new one gets qiu_code
        // 5 and sorts last.
        item.setQiuCode(itemCount+1);
        item.setAngle(3);
        item.setCexuan(0);
        item.setSendNum(1);
        item.setXuanType(0);
        item.setXuanVal(30);
        item.setHudu(10);
        item.setQiusu(60);
        item.setQiupin(60);

        ContentValues values = new ContentValues();
        values.put("id",item.getId());
        values.put("course_id",item.getCourseId());
        values.put("qiu_code",item.getQiuCode());
        values.put("angle",item.getAngle());
        values.put("xuan_type",item.getXuanType());
        values.put("xuan_val",item.getXuanVal());
        values.put("qiusu",item.getQiusu());
        values.put("hudu",item.getHudu());
        values.put("qiupin",item.getQiupin());
        values.put("cexuan",item.getCexuan());
        values.put("send_num",item.getSendNum());
        values.put("offset_angle", item.getOffsetAngle());
        values.put("offset_distance", item.getOffsetDistance());
        // extra_num comes from the parameter, and position is fixed at -1 for items added this
        // way.
        values.put("extra_num",extraNum);
        values.put("position",-1);
        values.put("pos_code",item.getPosCode());
        values.put("jump_num",item.getJumpNum());
        courseDb.insert("course_item_table",null,values);

        // The returned list comes from queryCourseItems, so it is ordered by qiu_code and includes
        // the new row if the insert succeeded.
        return queryCourseItems(courseDb,newCourseId);
    }

    /**
     * Appends one item whose angle, xuan_type, xuan_val, hudu and qiusu come from a sample;
     * qiupin, cexuan and send_num use fixed values. Nothing is returned, so callers re-read the
     * items.
     */
    public static void addCourseItemFromSample (SQLiteDatabase courseDb,Long newCourseId,int itemCount,CourseSample courseSample){
        CourseItem item = new CourseItem();
        item.setId(System.currentTimeMillis());

        item.setCourseId(newCourseId);
        item.setQiuCode(itemCount+1);
        item.setAngle(courseSample.getAngle());
        item.setCexuan(0);
        item.setSendNum(1);
        item.setXuanType(courseSample.getXuanType());
        item.setXuanVal(courseSample.getXuanVal());
        item.setHudu(courseSample.getHudu());
        item.setQiusu(courseSample.getQiusu());
        item.setQiupin(60);


        ContentValues values = new ContentValues();
        values.put("id",item.getId());
        values.put("course_id",item.getCourseId());
        values.put("qiu_code",item.getQiuCode());
        values.put("angle",item.getAngle());
        values.put("xuan_type",item.getXuanType());
        values.put("xuan_val",item.getXuanVal());
        values.put("qiusu",item.getQiusu());
        values.put("hudu",item.getHudu());
        values.put("qiupin",item.getQiupin());
        values.put("cexuan",item.getCexuan());
        values.put("send_num",item.getSendNum());
        // The sample's position and nandu become the item's position and extra_num, placing the
        // item in the extra_num group matching the sample's nandu.
        values.put("position", courseSample.getPosition());
        values.put("extra_num", courseSample.getNandu());
        values.put("pos_code",item.getPosCode());
        values.put("jump_num",item.getJumpNum());
        values.put("offset_angle", item.getOffsetAngle());
        values.put("offset_distance", item.getOffsetDistance());

        courseDb.insert("course_item_table",null,values);

    }

    /**
     * Inserts the caller's item as given, including its id and its own course id; newCourseId only
     * chooses which course's list is read back and returned.
     */
    public static List<CourseItem> addCourseItemWithExtra (SQLiteDatabase courseDb,CourseItem item,Long newCourseId,int extraNum){


        ContentValues values = new ContentValues();
        values.put("id",item.getId());
        values.put("course_id",item.getCourseId());
        values.put("qiu_code",item.getQiuCode());
        values.put("angle",item.getAngle());
        values.put("xuan_type",item.getXuanType());
        values.put("xuan_val",item.getXuanVal());
        values.put("qiusu",item.getQiusu());
        values.put("hudu",item.getHudu());
        values.put("qiupin",item.getQiupin());
        values.put("cexuan",item.getCexuan());
        values.put("send_num",item.getSendNum());
        // extra_num and position are taken from the parameter and the constant -1, not from the
        // item.
        values.put("extra_num",extraNum);
        values.put("position",-1);
        values.put("pos_code",item.getPosCode());
        values.put("jump_num",item.getJumpNum());
        values.put("offset_angle", item.getOffsetAngle());
        values.put("offset_distance", item.getOffsetDistance());
        courseDb.insert("course_item_table",null,values);

        return queryCourseItems(courseDb,newCourseId);
    }

    /**根据样例插入课程项**/
    public static void insertSampleItem (SQLiteDatabase courseDb,Long newCourseId,int itemCount,CourseSample sample){
        CourseItem item = new CourseItem();
        item.setId(System.currentTimeMillis());

        item.setCourseId(newCourseId);
        // With itemCount 2 the new item gets qiu_code 3.
        item.setQiuCode(itemCount+1);
        item.setAngle(sample.getAngle());
        item.setCexuan(0);
        item.setSendNum(1);
        item.setXuanType(sample.getXuanType());
        item.setXuanVal(sample.getXuanVal());
        item.setHudu(sample.getHudu());
        item.setQiusu(sample.getQiusu());
        item.setQiupin(60);


        ContentValues values = new ContentValues();
        values.put("id",item.getId());
        values.put("course_id",item.getCourseId());
        values.put("qiu_code",item.getQiuCode());
        values.put("angle",item.getAngle());
        values.put("xuan_type",item.getXuanType());
        values.put("xuan_val",item.getXuanVal());
        values.put("qiusu",item.getQiusu());
        values.put("hudu",item.getHudu());
        values.put("qiupin",item.getQiupin());
        values.put("cexuan",item.getCexuan());
        values.put("send_num",item.getSendNum());
        values.put("position", sample.getPosition());
        values.put("extra_num", sample.getNandu());
        values.put("pos_code",item.getPosCode());
        values.put("jump_num",item.getJumpNum());

        courseDb.insert("course_item_table",null,values);

    }
/**
 * 插入设备
 * **/
    public static void insertDevice (SQLiteDatabase db, long deviceId, String name, String mac, String key){
        // The name argument is stored in the device_type column.
        ContentValues contentValues = new ContentValues();
        contentValues.put("id",deviceId);
        contentValues.put("device_type",name);
        // The MAC is uppercased on write; queryDevices uppercases again on read. A null mac throws
        // here before anything is inserted.
        contentValues.put("device_mac",mac.toUpperCase());
        contentValues.put("device_key",key);
        db.insert("device_table",null,contentValues);
    }

    /**
     * Returns false for a null or empty list and otherwise true once the loop has run, with each
     * bean inserted as one course_pos row.
     */
    public static boolean insertCoursePositions (SQLiteDatabase db, List<CoursePosListApi.Bean> positions){
        if (positions == null || positions.isEmpty()){
            return false;
        }
        try {
            for (CoursePosListApi.Bean bean :positions){
                ContentValues contentValues = new ContentValues();
                // No id is written, so the id column is left to the table; queryCoursePositions
                // later reads it back.
                contentValues.put("device_type",bean.getDeviceType());
                contentValues.put("pos_code",bean.getPosCode());
                contentValues.put("ball_jump",bean.getBallJump());
                contentValues.put("angle",bean.getAngle());
                contentValues.put("xuan_type",bean.getXuanType());
                contentValues.put("xuan_val",bean.getXuanVal());
                contentValues.put("qiusu",bean.getQiusu());
                contentValues.put("hudu",bean.getHudu());
                contentValues.put("qiupin",bean.getQiupin());
                contentValues.put("cexuan",bean.getCexuan());
                contentValues.put("locate_id",bean.getLocateId());
                contentValues.put("extra",bean.getExtra());
                contentValues.put("extra_str",bean.getExtraStr());
                contentValues.put("extra_num",bean.getExtraNum());
                contentValues.put("extra_id",bean.getExtraId());
                // A rejected insert returns -1 without throwing, so it does not make the result
                // false; an exception stops the loop and keeps the rows already inserted.
                db.insert("course_pos",null,contentValues);
            }
            return true;
        }catch (Exception e){
              e.printStackTrace();
        }
        return  false;
    }

//删除类型1的课程以及所有课程参数
    public static void clearCoursesAndParams(SQLiteDatabase db) {
        // Course items and type 1 courses go first, then every device param row regardless of
        // course.
        deleteCoursesByType(db,1);
        db.delete("device_param_table",null,null);
    }

    public static void clearDevices (SQLiteDatabase db){
        // Removes every bound device; there is no filter.
        db.delete("device_table",null,null);
    }

    /**
     * 根据课程ID删除一门课程
     * */
    public static void deleteCourse (SQLiteDatabase db,Long courseId){
        // Course row and items are deleted with the id as a bound argument; no error is raised
        // when nothing matches.
        db.delete("course_table","id=?",new String[]{courseId+""});
        db.delete("course_item_table","course_id=?",new String[]{courseId+""});
    }

    public static void deleteCoursesByType (SQLiteDatabase db,int type){
        // Items must be deleted first, because the subquery finds them through course_table;
        // reversing the two deletes would leave the items with no matching course rows to select.
        db.delete("course_item_table","course_id in (select id from course_table where course_type=? )",new String[]{type+""});
        db.delete("course_table","course_type=?",new String[]{type+""});
    }

    /**
     * Deletes one item and renumbers the survivors: the remaining items are read, all of them
     * deleted, then reinserted with qiu_code running from 1 in their old order.
     */
    public static void deleteCourseItem (SQLiteDatabase db,Long itemId,Long courseId){
        db.delete("course_item_table","id="+itemId,null);
        // This read has to sit between the two deletes: after the single delete so the removed
        // item is gone, and before the bulk delete so the survivors are still there.
        List<CourseItem> itemList = queryCourseItems(db,courseId);
        db.delete("course_item_table","course_id=?",new String[]{courseId+""});
        Log.d("getCourseItem","===deleteCourseItem");
        // Items coded 1, 2, 3, 4 with code 2 deleted are read back as 1, 3, 4 and reinserted as 1,
        // 2, 3.
        int qiuCode = 1;
        for (CourseItem courseItem:itemList){
            Log.d("get23CourseItem",courseItem.toString());
            ContentValues itemValues = new ContentValues();
            itemValues.put("id",courseItem.getId());
            itemValues.put("course_id",courseId);
            itemValues.put("qiu_code",qiuCode++);
            itemValues.put("angle",courseItem.getAngle());
            itemValues.put("xuan_type",courseItem.getXuanType());
            itemValues.put("xuan_val",courseItem.getXuanVal());
            itemValues.put("qiusu",courseItem.getQiusu());
            itemValues.put("hudu",courseItem.getHudu());
            itemValues.put("qiupin",courseItem.getQiupin());
            itemValues.put("cexuan",courseItem.getCexuan());
            itemValues.put("send_num",courseItem.getSendNum());
            itemValues.put("position",courseItem.getPosition());
            itemValues.put("pos_code",courseItem.getPosCode());
            itemValues.put("jump_num",courseItem.getJumpNum());
            itemValues.put("offset_angle", courseItem.getOffsetAngle());
            itemValues.put("offset_distance", courseItem.getOffsetDistance());
            itemValues.put("extra_num", courseItem.getExtraNum());
            itemValues.put("extra",courseItem.getExtra());
            itemValues.put("position", courseItem.getPosition());
            db.insert("course_item_table",null,itemValues);
        }
    }

    /**
     * Group-scoped version of deleteCourseItem: only items sharing this extra_num are read,
     * deleted and renumbered from 1, so items in other groups keep their qiu_code.
     */
    public static void deleteCourseItemByExtra (SQLiteDatabase db,Long itemId,Long courseId,int extraNum){
        // The single delete uses only the item id, so it works even if the item belongs to another
        // group.
        db.delete("course_item_table","id="+itemId,null);
        List<CourseItem> itemList = queryCourseItemsByExtra(db,courseId,extraNum);
        db.delete("course_item_table","course_id=? and extra_num=?",new String[]{courseId+"",extraNum+""});
        Log.d("getCourseItem",extraNum+"===deleteCourseItem");
        int qiuCode = 1;
        for (CourseItem courseItem:itemList){
            Log.d("get23CourseItem",courseItem.toString());
            ContentValues itemValues = new ContentValues();
            itemValues.put("id",courseItem.getId());
            itemValues.put("course_id",courseId);
            itemValues.put("qiu_code",qiuCode++);
            itemValues.put("angle",courseItem.getAngle());
            itemValues.put("xuan_type",courseItem.getXuanType());
            itemValues.put("xuan_val",courseItem.getXuanVal());
            itemValues.put("qiusu",courseItem.getQiusu());
            itemValues.put("hudu",courseItem.getHudu());
            itemValues.put("qiupin",courseItem.getQiupin());
            itemValues.put("cexuan",courseItem.getCexuan());
            itemValues.put("send_num",courseItem.getSendNum());
            itemValues.put("position",courseItem.getPosition());
            itemValues.put("pos_code",courseItem.getPosCode());
            itemValues.put("jump_num",courseItem.getJumpNum());
            itemValues.put("offset_angle", courseItem.getOffsetAngle());
            itemValues.put("offset_distance", courseItem.getOffsetDistance());
            // extraNum is written explicitly because queryCourseItemsByExtra does not copy extra_num
            // onto the items it returns.
            itemValues.put("extra_num", extraNum);
            itemValues.put("extra",courseItem.getExtra());
            itemValues.put("position", courseItem.getPosition());
            db.insert("course_item_table",null,itemValues);
        }
    }

    public static boolean clearCoursePositions (SQLiteDatabase db){
        try {
            // Returns true only if at least one row was removed; an already empty table gives
            // false, as does a failure.
            return db.delete("course_pos",null,null)>0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除已绑设备
     * **/
    public static void deleteDevice (SQLiteDatabase db,long deviceId){
        // deviceId is matched against the id column.
        db.delete("device_table","id=?",new String[]{deviceId+""});
    }

    /**
     * Reads every sample row, oldest id first, with no filter; no try block, so errors reach the
     * caller.
     */
    public static List<CourseSample> queryJiugonggeSamples (SQLiteDatabase db){
        List<CourseSample> samples = new ArrayList<>();
        String order = "id asc";
        Cursor cursor = db.query("jiugongge_item_table",null,null,null,null,null, order);
        while (cursor.moveToNext()){
            CourseSample courseSample = new CourseSample();
            courseSample.setId(cursor.getLong(cursor.getColumnIndex("id")));
            courseSample.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
            courseSample.setNandu(cursor.getInt(cursor.getColumnIndex("nandu")));
            courseSample.setAngle(cursor.getInt(cursor.getColumnIndex("angle")));
            courseSample.setXuanType(cursor.getInt(cursor.getColumnIndex("xuan_type")));
            courseSample.setXuanVal(cursor.getInt(cursor.getColumnIndex("xuan_val")));
            courseSample.setQiusu(cursor.getInt(cursor.getColumnIndex("qiusu")));
            courseSample.setHudu(cursor.getInt(cursor.getColumnIndex("hudu")));
            samples.add(courseSample);
        }
        cursor.close();
        return samples;
    }

    /**
     * Always returns a Course object; when neither table has the id, its getId stays null, which
     * is also how the fallback below is triggered.
     */
    public static Course queryCourseById (SQLiteDatabase courseDb, Long courseId){
        String selectStr = "id="+courseId;
        String order = "id desc";
        Course course = new Course();

        Cursor cursor = courseDb.query("course_table",null,selectStr,null,null,null, order);

        // If more than one row matched, the values of the last row read would remain; items are
        // not attached by this method.
        while (cursor.moveToNext()){
            course.setId(cursor.getLong(cursor.getColumnIndex("id")));
            course.setCourseType(cursor.getInt(cursor.getColumnIndex("course_type")));
            course.setCourseName(cursor.getString(cursor.getColumnIndex("course_name")));
            course.setCourseDesr(cursor.getString(cursor.getColumnIndex("course_desr")));
            course.setDeviceType(cursor.getString(cursor.getColumnIndex("device_type")));
            course.setOrderNum(cursor.getInt(cursor.getColumnIndex("order_num")));
            course.setExtraNum(cursor.getInt(cursor.getColumnIndex("extra_num")));
        }
        cursor.close();
        // A course not found in course_table is looked up in voli_course_table with the same
        // clause, so a null courseId ("id=null") finds nothing in either table.
        if (course.getId()==null){
            cursor = courseDb.query("voli_course_table",null,selectStr,null,null,null, order);
            while (cursor.moveToNext()){
                course.setId(cursor.getLong(cursor.getColumnIndex("id")));
                course.setCourseType(cursor.getInt(cursor.getColumnIndex("course_type")));
                course.setCourseName(cursor.getString(cursor.getColumnIndex("course_name")));
                course.setCourseDesr(cursor.getString(cursor.getColumnIndex("course_desr")));
                course.setDeviceType(cursor.getString(cursor.getColumnIndex("device_type")));
                course.setOrderNum(cursor.getInt(cursor.getColumnIndex("order_num")));
                course.setExtraNum(cursor.getInt(cursor.getColumnIndex("extra_num")));
            }
            cursor.close();
        }

        return course;
    }

    /**
     * Failures are printed and the devices read so far are returned.
     */
    public static List<Device> queryDevices (SQLiteDatabase db){
        List<Device> devices = new ArrayList<>();
        try {
            String order = "id asc";
            Cursor cursor = db.query("device_table",null,null,null,null,null, order);
            while (cursor.moveToNext()){
                Device device = new Device();
                device.setId(cursor.getLong(cursor.getColumnIndex("id")));
                device.setDeviceType(cursor.getString(cursor.getColumnIndex("device_type")));
                // A null stored MAC throws here, ending the loop; the list then holds only the
                // devices before that row.
                device.setDeviceMac(cursor.getString(cursor.getColumnIndex("device_mac")).toUpperCase());
                device.setDeviceKey(cursor.getString(cursor.getColumnIndex("device_key")));
                devices.add(device);
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return devices;
    }

    /**
     * 查询设备参数
     * **/
    public static DeviceParam queryDeviceParam (SQLiteDatabase db, Long id){
        // Returned even when no row matches, in which case it keeps the model's default values.
        DeviceParam deviceParam = new DeviceParam();
        String selectStr = "course_id="+id;
        // A null id turns the selection into an empty string, so no course filter is applied and
        // the newest params row of any course is read.
        if (id == null){
            selectStr = "";
        }
        String order = "id desc";
        Cursor cursor = db.query("device_param_table",null,selectStr,null,null,null, order);
        // Only the first row is read; with id descending and ids stamped by saveDeviceParam, that
        // is the latest save.
        if (cursor.moveToNext()){
            deviceParam.setCourseId(cursor.getLong(cursor.getColumnIndex("course_id")));
            deviceParam.setTrainTime(cursor.getInt(cursor.getColumnIndex("train_time")));
            deviceParam.setQiuInterval(cursor.getInt(cursor.getColumnIndex("qiu_interval")));
            deviceParam.setTimes(cursor.getInt(cursor.getColumnIndex("times")));
            deviceParam.setCourseName(cursor.getString(cursor.getColumnIndex("course_name")));
        }
        cursor.close();
        return deviceParam;
    }

    /**
     * Finds the sample matching all three values; if none matches, an empty CourseSample is
     * returned.
     */
    public static CourseSample querySample(SQLiteDatabase db, int position,int nandu,int xuanType){
        String selectStr = "nandu="+nandu+" and position="+position+" and xuan_type="+xuanType;
        CourseSample sample = new CourseSample();
        String order = "id desc";
        Cursor cursor = db.query("jiugongge_item_table",null,selectStr,null,null,null, order);
        // Rows come highest id first but each pass overwrites the sample, so with several matches
        // the lowest id wins.
        while (cursor.moveToNext()){
            sample.setId(cursor.getLong(cursor.getColumnIndex("id")));
            sample.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
            sample.setNandu(cursor.getInt(cursor.getColumnIndex("nandu")));
            sample.setAngle(cursor.getInt(cursor.getColumnIndex("angle")));
            sample.setXuanType(cursor.getInt(cursor.getColumnIndex("xuan_type")));
            sample.setXuanVal(cursor.getInt(cursor.getColumnIndex("xuan_val")));
            sample.setQiusu(cursor.getInt(cursor.getColumnIndex("qiusu")));
            sample.setHudu(cursor.getInt(cursor.getColumnIndex("hudu")));
            sample.setNandu(cursor.getInt(cursor.getColumnIndex("nandu")));
        }
        cursor.close();
        return sample;
    }

    /**
     * Voli courses filtered by robot_pos band: range 1 is below 4, range 2 is 4 to 6, range 3 is 7
     * to 9, and any other range applies no band.
     */
    public static List<Course> queryVoliCoursesByRange (SQLiteDatabase db,int range){
        ArrayList<Course> courses = new ArrayList<Course>();
        String selectStr = "device_type= 50";
        // robot_pos 5 falls in range 2 (greater than 3 and less than 7); range 1 also admits zero
        // and negative values.
        if (range ==1){
            selectStr =selectStr+" and robot_pos<4";
        }
        if (range == 2){
            selectStr +=" and robot_pos>3 and robot_pos<7";
        }
        if (range == 3){
            selectStr+=" and robot_pos>6 and robot_pos<10";
        }
        String order = "id asc";

        // Unlike queryVoliCourses, this method has no try block, so query errors reach the caller.
        Cursor cursor = db.query("voli_course_table",null,selectStr,null,null,null, order);
        while (cursor.moveToNext()){
            Course course = new Course();
            course.setId(cursor.getLong(cursor.getColumnIndex("id")));
            course.setCourseType(cursor.getInt(cursor.getColumnIndex("course_type")));
            course.setCourseDesr(cursor.getString(cursor.getColumnIndex("course_desr")));
            course.setCourseName(cursor.getString(cursor.getColumnIndex("course_name")));
            course.setOrderNum(cursor.getInt(cursor.getColumnIndex("order_num")));
            course.setRobotPos(cursor.getInt(cursor.getColumnIndex("robot_pos")));
            course.setCourseItemList(queryCourseItemsByExtra(db,course.getId(),1));
            courses.add(course);
        }
        cursor.close();
        return courses;
    }

    /**
     * Inserts each sample with its own id; nothing is cleared first, and a null list throws.
     */
    public static void insertSamples(SQLiteDatabase db, List<CourseSample> samples) {
        for (CourseSample sample:samples){
            ContentValues values = new ContentValues();
            values.put("id",sample.getId());
            values.put("position",sample.getPosition());
            values.put("nandu",sample.getNandu());
            values.put("angle",sample.getAngle());
            values.put("xuan_type",sample.getXuanType());
            values.put("xuan_val",sample.getXuanVal());
            values.put("qiusu", sample.getQiusu());
            values.put("hudu",sample.getHudu());
            db.insert("jiugongge_item_table",null,values);
        }

    }

    public static int saveCourses (SQLiteDatabase db, List<Course> courseList){
        // Only type 1 courses and all device params are cleared first. Stored courses of types 6
        // and 7 are left in place; a course sent again replaces its row.
        clearCoursesAndParams(db);
        for (Course course:courseList){
            // 只保存类型为 1、6、7 的课程
            if (!(course.getCourseType().equals(1)||
                    course.getCourseType().equals(6)||
                    course.getCourseType().equals(7))){
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("id",course.getId());
            // Courses with device type "8" are stored as type 5, and the passed-in Course object
            // is changed too, so callers see the new type afterwards.
            if (course.getDeviceType()!=null && course.getDeviceType().equals("8")){
                course.setCourseType(5);
            }

            values.put("course_type",course.getCourseType());
            values.put("course_name",course.getCourseName());
            values.put("course_desr",course.getCourseDesr());
            // device_type again gets the course type, so a course remapped above stores 5 in both
            // columns.
            values.put("device_type",course.getCourseType());
            values.put("course_status",course.getCourseStatus());
            values.put("order_num",course.getOrderNum());
            // replace inserts, or first deletes a row that clashes on a unique column, so sending
            // a stored course again does not add a duplicate.
            db.replace("course_table",null,values);
            // Old items of this course are removed before the new list is inserted, leaving
            // exactly the items sent.
            db.delete("course_item_table","course_id=?",new String[]{course.getId()+""});
            for (CourseItem item:course.getCourseItemList()){
                ContentValues itemValues = new ContentValues();
                itemValues.put("id",item.getId());
                itemValues.put("course_id",item.getCourseId());
                itemValues.put("qiu_code",item.getQiuCode());
                itemValues.put("angle",item.getAngle());
                itemValues.put("xuan_type",item.getXuanType());
                itemValues.put("xuan_val",item.getXuanVal());
                itemValues.put("qiusu",item.getQiusu());
                itemValues.put("hudu",item.getHudu());
                itemValues.put("qiupin",item.getQiupin());
                itemValues.put("cexuan",item.getCexuan());
                itemValues.put("send_num",item.getSendNum());
                itemValues.put("extra_num",item.getExtraNum());
                db.insert("course_item_table",null,itemValues);
            }
        }

        // The count is the size of the input list, skipped courses included: 5 courses of which 2
        // are type 3 returns 5 while 3 are stored.
        return courseList.size();
    }

    /**
     * Replaces every device_type 50 row of voli_course_table with the given courses and also
     * clears all device params.
     */
    public static void saveVoliCourses (SQLiteDatabase db, List<Course> courseList){
        db.delete("voli_course_table","device_type=?",new String[]{"50"});
        db.delete("device_param_table",null,null);

        for (Course course:courseList){

            ContentValues values = new ContentValues();
            values.put("id",course.getId());
            values.put("course_type",course.getCourseType());
            values.put("course_name",course.getCourseName());
            values.put("course_desr",course.getCourseDesr());
            // Here device_type is the course's own device type, unlike the course_table writers,
            // which copy the course type.
            values.put("device_type",course.getDeviceType());
            values.put("course_status",course.getCourseStatus());
            values.put("order_num",course.getOrderNum());
            values.put("extra_num",course.getExtraNum());
            values.put("robot_pos",course.getRobotPos());
            // Plain insert, so only a course that clashes with a row not removed above can be
            // rejected.
            db.insert("voli_course_table",null,values);
            // Items are shared with course_table courses in course_item_table, keyed only by
            // course_id.
            db.delete("course_item_table","course_id=?",new String[]{course.getId()+""});

            // Items are written with the base columns plus extra_num; a null item list throws.
            for (CourseItem item:course.getCourseItemList()){
                ContentValues itemValues = new ContentValues();
                itemValues.put("id",item.getId());
                itemValues.put("course_id",item.getCourseId());
                itemValues.put("qiu_code",item.getQiuCode());
                itemValues.put("angle",item.getAngle());
                itemValues.put("xuan_type",item.getXuanType());
                itemValues.put("xuan_val",item.getXuanVal());
                itemValues.put("qiusu",item.getQiusu());
                itemValues.put("hudu",item.getHudu());
                itemValues.put("qiupin",item.getQiupin());
                itemValues.put("cexuan",item.getCexuan());
                itemValues.put("send_num",item.getSendNum());
                itemValues.put("extra_num",item.getExtraNum());
                db.insert("course_item_table",null,itemValues);
            }
        }
    }

    /**
     * Reads every course_pos row, highest id first; a missing column makes getColumnIndexOrThrow
     * throw, and the beans read so far are returned.
     */
    public static List<CoursePosListApi.Bean> queryCoursePositions(SQLiteDatabase database) {
        Cursor cursor = null;
        List<CoursePosListApi.Bean> resultList = new ArrayList<>();
        try{
            cursor = database.query("course_pos", null, null, null, null, null, "id DESC");
            while (cursor.moveToNext()) {
                CoursePosListApi.Bean position = new CoursePosListApi.Bean();
                position.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                position.setDeviceType(cursor.getString(cursor.getColumnIndexOrThrow("device_type")));
                position.setPosCode(cursor.getInt(cursor.getColumnIndexOrThrow("pos_code")));
                position.setBallJump(cursor.getInt(cursor.getColumnIndexOrThrow("ball_jump")));
                position.setAngle(cursor.getInt(cursor.getColumnIndexOrThrow("angle")));
                position.setXuanType(cursor.getInt(cursor.getColumnIndexOrThrow("xuan_type")));
                position.setXuanVal(cursor.getInt(cursor.getColumnIndexOrThrow("xuan_val")));
                position.setQiusu(cursor.getInt(cursor.getColumnIndexOrThrow("qiusu")));
                position.setHudu(cursor.getInt(cursor.getColumnIndexOrThrow("hudu")));
                position.setQiupin(cursor.getInt(cursor.getColumnIndexOrThrow("qiupin")));
                position.setCexuan(cursor.getInt(cursor.getColumnIndexOrThrow("cexuan")));
                position.setLocateId(cursor.getInt(cursor.getColumnIndexOrThrow("locate_id")));
                position.setExtra(cursor.getString(cursor.getColumnIndexOrThrow("extra")));
                position.setExtraStr(cursor.getString(cursor.getColumnIndexOrThrow("extra_str")));
                position.setExtraNum(cursor.getInt(cursor.getColumnIndexOrThrow("extra_num")));
                position.setExtraId(cursor.getLong(cursor.getColumnIndexOrThrow("extra_id")));
                resultList.add(position);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return resultList;
    }

    public static CoursePosListApi.Bean queryCoursePosition (SQLiteDatabase database,int posCode,int xuanType,int ballJump){
        Cursor cursor = null;
        // Returned even with no match, holding the bean's default values, so callers never get
        // null.
        CoursePosListApi.Bean position = new CoursePosListApi.Bean();
        try{
            // Logs the same clause built for the query below.
            Log.d("temppos","pos_code="+posCode+ " and ball_jump="+ballJump+" and xuan_type="+xuanType);
            // xuanType is matched against xuan_type and ballJump against ball_jump. Rows come newest id
            // first, but the loop overwrites, so the bean ends up holding the matching row with
            // the lowest id.
            cursor = database.query("course_pos", null, "pos_code="+posCode+ " and ball_jump="+ballJump+" and xuan_type="+xuanType, null, null, null, "id DESC");
            while (cursor.moveToNext()) {

                position.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                position.setDeviceType(cursor.getString(cursor.getColumnIndexOrThrow("device_type")));
                position.setPosCode(cursor.getInt(cursor.getColumnIndexOrThrow("pos_code")));
                position.setBallJump(cursor.getInt(cursor.getColumnIndexOrThrow("ball_jump")));
                position.setAngle(cursor.getInt(cursor.getColumnIndexOrThrow("angle")));
                position.setXuanType(cursor.getInt(cursor.getColumnIndexOrThrow("xuan_type")));
                position.setXuanVal(cursor.getInt(cursor.getColumnIndexOrThrow("xuan_val")));
                position.setQiusu(cursor.getInt(cursor.getColumnIndexOrThrow("qiusu")));
                position.setHudu(cursor.getInt(cursor.getColumnIndexOrThrow("hudu")));
                position.setQiupin(cursor.getInt(cursor.getColumnIndexOrThrow("qiupin")));
                position.setCexuan(cursor.getInt(cursor.getColumnIndexOrThrow("cexuan")));
                position.setLocateId(cursor.getInt(cursor.getColumnIndexOrThrow("locate_id")));
                position.setExtra(cursor.getString(cursor.getColumnIndexOrThrow("extra")));
                position.setExtraStr(cursor.getString(cursor.getColumnIndexOrThrow("extra_str")));
                position.setExtraNum(cursor.getInt(cursor.getColumnIndexOrThrow("extra_num")));
                position.setExtraId(cursor.getLong(cursor.getColumnIndexOrThrow("extra_id")));
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return position;
    }
}
