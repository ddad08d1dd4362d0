/*
 * Checks that PositionClassifier, once fed CoursePosListApi.Bean samples, maps a CourseItem's
 * angle, qiusu and hudu to the posCode of the closest sample. It also checks what predict gives
 * before any sample exists.
 */
package app.course.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torrodor.pprobot.http.api.CoursePosListApi;
import com.torrodor.pprobot.http.model.CourseItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PositionClassifierTest {

    /**
     * Sets only the posCode and the three values the classifier compares, so nothing else can
     * affect the match.
     */
    private static CoursePosListApi.Bean sample(int pos, int angle, int speed, int radian) {
        CoursePosListApi.Bean bean = new CoursePosListApi.Bean();
        bean.setPosCode(pos);
        bean.setAngle(angle);
        bean.setQiusu(speed);
        bean.setHudu(radian);
        return bean;
    }

    private static CourseItem serve(int angle, int speed, int radian) {
        CourseItem item = new CourseItem();
        item.setAngle(angle);
        item.setQiusu(speed);
        item.setHudu(radian);
        return item;
    }

    @Test
    public void predictsTheNearestLandingPosition() {
        PositionClassifier classifier = new PositionClassifier();
        // With no samples added yet, predict returns null instead of some position.
        assertNull(classifier.predict(serve(0, 50, 20)));
        // There are two angles, 0 and 20, each with a low (30, 10) and a high (80, 40) sample. The
        // two asserts below therefore test the angle lookup first and then nearness within that
        // angle.
        classifier.addBeans(Arrays.asList(
                sample(1, 0, 30, 10), sample(3, 0, 80, 40),
                sample(7, 20, 30, 10), sample(9, 20, 80, 40)));
        // same angle: the nearer speed and arc win
        assertEquals(Integer.valueOf(3), classifier.predict(serve(0, 78, 38)));
        // no sample at 18 degrees: the neighbour window at 20 answers
        assertEquals(Integer.valueOf(7), classifier.predict(serve(18, 32, 12)));
    }
}
