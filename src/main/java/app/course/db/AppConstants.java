/*
 * Holds the shared constants used across the app: preference key names, the database version,
 * spin-type codes and default course values. It also converts spin codes to and from localized
 * names. Each conversion looks up a resource array whose index is the code plus a fixed offset, so
 * each code range and its array order must stay in step.
 */
package app.course.db;

import android.content.Context;

import com.torrodor.pprobot.R;

/**
 *    desc   : 常量（偏好设置键、数据库版本、旋转类型）
 */
public final class AppConstants {

    /** 数据库版本 */
    public static final int DATABASE_VERSION = 2;

    /** 偏好设置文件 */
    public static final String SESSION_PREF_NAME = "pprobot_session";
    public static final String SESSION_ID_KEY = "session_id";
    public static final String SESSION_PHONE_KEY = "session_phone";
    public static final String SESSION_PWD_KEY = "session_pwd";
    public static final String SESSION_USER_ID_KEY = "session_user_id";

    public static final String SET_DEVICE_MODEL_KEY = "set_device_model";
    public static final String SET_DEVICE_TYPE_KEY = "set_device_type";
    public static final String SET_DEVICE_MAC_KEY = "set_device_mac";
    public static final String SET_DEVICE_LEVEL_KEY = "set_device_level";
    public static final String SET_CHIPAI_WAY_KEY = "set_chipai_way";

    public static final String LAST_COURSE_ID_KEY = "last_course_id";
    public static final String LAST_COURSE_NAME_KEY = "last_course_name";
    public static final String LAST_COURSE_DESCR_KEY = "last_course_descr";
    public static final String LAST_COURSE_CMD_KEY = "last_course_cmd";
    public static final String LAST_COURSE_RUNWAY_KEY = "last_course_runway";
    public static final String LAST_COURSE_QIU_NUM_KEY = "last_course_qiu_num";
    public static final String LAST_COURSE_TRAIN_TIME_KEY = "last_course_train_time";
    public static final String LAST_COURSE_GRADE_KEY = "last_course_grade";
    public static final String LAST_GRADE_KEY = "last_grade";
    public static final String LAST_DIFFICULTY_KEY = "last_difficulty";
    public static final String LAST_DEVICE_DENG_KEY = "last_device_deng";

    /** 旋转类型：上旋、平击、下旋 */
    public static final int XUAN_TYPE_TOP = 1;
    /**
     * The spin-type codes are -1, 0 and 1, so adding 1 gives the index into XUAN_TYPE_NAMES. Flat
     * (0) also cancels the spin value when CommandUtils multiplies type by value, so a flat ball
     * always sends 100.
     */
    public static final int XUAN_TYPE_FLAT = 0;
    public static final int XUAN_TYPE_BACK = -1;

    /** 默认发球数、默认训练时间 */
    public static final int DEFAULT_QIU_NUM = 60;
    public static final String DEFAULT_TIME_TEXT = "5分0秒";

    /** 侧旋名称，下标为侧旋值 + 2（-2..2） */
    private static final int[] CEXUAN_NAMES = {R.string.device_launch_cx_l2, R.string.device_launch_cx_l1,
            R.string.device_launch_cx_m, R.string.device_launch_cx_r1, R.string.device_launch_cx_r2};

    /** 旋转类型名称，下标为旋转类型 + 1（下旋、平击、上旋） */
    private static final int[] XUAN_TYPE_NAMES = {R.string.device_launch_xiaxuan,
            R.string.device_launch_pingji, R.string.device_launch_shangxuan};

    /** 侧旋名称 -> 侧旋值（-2..2）；不认识的名称为 0（不侧旋） */
    public static int sideSpinNameToCode(Context context, String name) {
        // Compares the name against each localized side-spin name in array order and returns the
        // index minus 2. For example, a match at index 3 (cx_r1) gives 1. A null or unmatched name
        // never equals a resource string, so it falls through to 0.
        for (int i = 0; i < CEXUAN_NAMES.length; i++) {
            if (context.getString(CEXUAN_NAMES[i]).equals(name)) {
                return i - 2;
            }
        }
        return 0;
    }

    /** 侧旋值（-2..2） -> 侧旋名称 */
    public static String sideSpinCodeToName(Context context, Integer cexuan) {
        // The code plus 2 is the array index, so -2 reads index 0 and 2 reads index 4. A value
        // outside -2..2 throws ArrayIndexOutOfBoundsException, and a null Integer throws
        // NullPointerException on unboxing.
        return context.getString(CEXUAN_NAMES[cexuan + 2]);
    }

    /** 旋转类型（-1、0、1） -> 名称 */
    public static String spinCodeToName(Context context, Integer xuanType) {
        // The code plus 1 is the index: -1 gives the back-spin name at 0, and 1 gives the top-spin
        // name at 2. Values outside -1..1 or null throw, as with side spin.
        return context.getString(XUAN_TYPE_NAMES[xuanType + 1]);
    }
}
