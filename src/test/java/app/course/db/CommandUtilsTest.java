/*
 * Checks that CommandUtils.buildCourseCommand turns a list of CourseItem actions plus the course
 * settings into the robot's hex command string. One case compares the result with a preset
 * PingpangCMD frame. The other shows that a "left" request with mirrored inputs gives the same
 * frame as the "right" one.
 */
package app.course.db;

import static org.junit.Assert.assertEquals;

import com.torrodor.pprobot.http.model.CourseItem;
import com.torrodor.pprobot.other.PingpangCMD;

import org.junit.Test;

import java.util.Arrays;

public class CommandUtilsTest {

    /**
     * Fixes qiupin at 60 and sendNum at 1, so only the six parameters passed in vary between
     * cases.
     */
    private static CourseItem action(int angle, int qiusu, int xuanType, int xuanVal, int hudu, int cexuan) {
        CourseItem item = new CourseItem();
        item.setAngle(angle);
        item.setQiusu(qiusu);
        item.setXuanType(xuanType);
        item.setXuanVal(xuanVal);
        item.setHudu(hudu);
        item.setQiupin(60);
        item.setSendNum(1);
        item.setCexuan(cexuan);
        return item;
    }

    @Test
    public void twoActionsGiveTheRobotsOwnPresetFrameWithItsCrc() {
        // PingpangCMD.COURSE_ZTYG: 600 s, runway 1, 60 balls, two actions
        assertEquals(PingpangCMD.COURSE_ZTYG, CommandUtils.buildCourseCommand("悠有-x3-bt",
                Arrays.asList(action(2, 43, 1, 10, 12, 0), action(6, 52, 1, 60, 12, 0)), 60, 600, 1, 0, "right"));
    }

    @Test
    public void leftHandedPlayerGetsAngleAndSideSpinMirrored() {
        // The left call passes angle 6 and cexuan -2 where the right call passes 2 and 2. The two
        // frames can only be equal if the "left" side treats 6 and -2 as the "right" side treats 2
        // and 2.
        String right = CommandUtils.buildCourseCommand("悠有-x3-bt", Arrays.asList(action(2, 43, -1, 10, 12, 2)), 60, 600, 1, 0, "right");
        String left = CommandUtils.buildCourseCommand("悠有-x3-bt", Arrays.asList(action(6, 43, -1, 10, 12, -2)), 60, 600, 1, 0, "left");
        assertEquals(right, left);
        // down spin 10 is 100 - 10, side spin 2 is sent as 5
        assertEquals("022B5A703C0105", right.substring(36, 50));
    }
}
