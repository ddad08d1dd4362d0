/*
 * Builds the schema from SQL string constants that onCreate runs once, when SQLiteOpenHelper first
 * finds no database file. The four base tables are created before the COURSE_DAO_SCHEMA
 * statements. The ALTER TABLE statements need that order because they extend course_table and
 * course_item_table. The column names in these strings are the ones DataBaseUtils reads and writes
 * by name.
 */
package com.torrodor.pprobot.other;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the schema of ppangPhoneApp.db on first open, for DataBaseUtils and CourseDao alike.
 * onUpgrade does nothing, so a higher version number leaves existing tables unchanged.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private Context mContext;
    /**
     * name, factory and version go straight to SQLiteOpenHelper; nothing is opened until
     * getReadableDatabase or getWritableDatabase is called.
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
    }

    /**
     * id is autoincrement, but DataBaseUtils.updateDeviceParam supplies its own id, the current
     * time in milliseconds.
     */
    public static final String CREATE_DEVICE_PARAM = "create table device_param_table (id integer primary key autoincrement, " +
            "device_id integer, user_id integer, course_id integer, "+
            "course_name text, " +
            "times integer, " +
            "qiu_interval integer, "+
            "train_time integer)";

    /**
     * Unlike the other base tables, id here has no autoincrement, and every item insert in
     * DataBaseUtils supplies the id explicitly.
     */
    public static final String CREATE_COURSE_ITEM = "create table course_item_table (id integer primary key, " +
            "course_id integer, " +
            "extra_num integer, " +
            "position integer, " +
            "qiu_code integer, "+
            "angle integer, " +
            "xuan_type integer, " +
            "xuan_val integer, " +
            "qiusu integer, " +
            "hudu integer, " +
            "qiupin integer, " +
            "cexuan integer, " +
            "send_num integer)";

    public static final String CREATE_COURSE = "create table course_table (id integer primary key autoincrement, " +
            "course_type integer, " +
            "course_name text, " +
            "course_desr text, " +
            "course_status integer, " +
            "device_type text, " +
            "order_num integer)";

    /**
     * There is no unique constraint on nandu, position and xuan_type, so getJiugonggeItemByNandu
     * can find several rows for one key.
     */
    public static final String CREATE_JIUGONGGE_ITEM = "create table jiugongge_item_table (id integer primary key autoincrement, " +
            "position integer, " +
            "xuan_type integer, "+
            "nandu integer, " +
            "angle integer, " +
            "xuan_val integer, " +
            "qiusu integer, " +
            "hudu integer)";

    /** Columns and tables that CourseDao adds to the four tables above */
    public static final String[] COURSE_DAO_SCHEMA = {
            "alter table course_table add column extra_num integer",
            "alter table course_item_table add column pos_code integer",
            "alter table course_item_table add column jump_num integer",
            "alter table course_item_table add column offset_angle real",
            "alter table course_item_table add column offset_distance real",
            "alter table course_item_table add column extra text",
            "create table voli_course_table (id integer primary key, course_type integer, course_name text, "
                    + "course_desr text, device_type text, course_status integer, order_num integer, "
                    + "extra_num integer, robot_pos integer)",
            "create table device_table (id integer primary key, device_type text, device_mac text, device_key text)",
            "create table course_pos (id integer primary key autoincrement, device_type text, pos_code integer, "
                    + "ball_jump integer, angle integer, xuan_type integer, xuan_val integer, qiusu integer, "
                    + "hudu integer, qiupin integer, cexuan integer, locate_id integer, extra text, "
                    + "extra_str text, extra_num integer, extra_id integer)"};

    @Override
    public void onCreate(SQLiteDatabase db) {
        //设备参数
        db.execSQL(CREATE_DEVICE_PARAM);
        //课程明细数据
        db.execSQL(CREATE_COURSE_ITEM);
        //课程数据
        db.execSQL(CREATE_COURSE);
        db.execSQL(CREATE_JIUGONGGE_ITEM);
        // Runs after the creates above, because an ALTER on a table that does not yet exist would
        // throw and abort onCreate.
        for (String sql : COURSE_DAO_SCHEMA) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
