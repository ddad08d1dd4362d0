/*
 * Builds the hex string of a course command frame. buildCourseCommand writes the command byte and
 * the body into a byte stream. frame then prefixes the header and length and appends a CRC
 * computed over everything before it. Each single write keeps only the low 8 bits of its int, so
 * every field must fit in one byte unless it is split explicitly.
 */
package app.course.db;

import com.torrodor.pprobot.http.model.CourseItem;
import com.torrodor.pprobot.other.HexUtil;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 *    desc   : 课程指令（蓝牙帧，格式与 PingpangCMD 的课程帧相同）
 *
 * Frame: A5 5A | LEN | B0 | DATA | CRC16. LEN counts B0 and DATA; the CRC is CRC-16/ARC over every
 * byte from A5 to the last data byte, low byte first.
 * DATA: action count | 8 zero bytes | train time in seconds (2 bytes, high first) | runway | ball
 * count | flag (1 = test, 0 = training) | one 7-byte block per action:
 * angle | speed | 100 + spin type * spin value | 100 + arc | frequency | balls | side spin
 * (-2..2 stored as 1..5; voli models send angle 1..100 and side spin 0..100 as they are).
 * A left-handed player ("left") gets angle and side spin mirrored.
 */
public final class CommandUtils {

    /** 课程指令字 */
    private static final int COURSE_CMD = 0xB0;

    public static String buildCourseCommand(String deviceModel, List<CourseItem> items, int qiuNum,
                                            int trainTime, int runway, int flag, String chipaiWay) {
        // The model check is a plain substring test; a null deviceModel throws
        // NullPointerException here.
        boolean voli = deviceModel.contains("voli");
        boolean left = "left".equals(chipaiWay);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(COURSE_CMD);
        data.write(items.size());
        for (int i = 0; i < 8; i++) {
            data.write(0);
        }
        // The train time is split high byte first: 300 seconds writes 0x01 then 0x2C. Values above
        // 65535 lose their upper bits.
        data.write(trainTime >> 8);
        data.write(trainTime);
        data.write(runway);
        data.write(qiuNum);
        data.write(flag);
        for (CourseItem item : items) {
            int angle = item.getAngle();
            int cexuan = item.getCexuan();
            if (left) {
                // Mirroring for a left-handed player: a non-voli angle of 3 becomes 8 - 3 = 5. A
                // voli angle of 30 becomes 101 - 30 = 71, and a voli side spin of 20 becomes 80.
                angle = (voli ? 101 : 8) - angle;
                cexuan = voli ? 100 - cexuan : -cexuan;
            }
            data.write(angle);
            data.write(item.getQiusu());
            // Spin type times spin value is offset by 100. For example, back spin (-1) with value
            // 20 writes 80, and top spin with value 20 writes 120.
            data.write(100 + item.getXuanType() * item.getXuanVal());
            data.write(100 + item.getHudu());
            data.write(item.getQiupin());
            data.write(item.getSendNum());
            // Non-voli side spin -2..2 is shifted by 3 to 1..5; voli values are written unchanged.
            data.write(voli ? cexuan : cexuan + 3);
        }
        return HexUtil.toHex(frame(data.toByteArray()));
    }

    /** A5 5A | LEN | body | CRC16 (low byte first) */
    private static byte[] frame(byte[] body) {
        byte[] frame = new byte[body.length + 5];
        frame[0] = (byte) 0xA5;
        frame[1] = (byte) 0x5A;
        // The length byte is the body length, and the body includes the B0 command byte. A body
        // longer than 255 bytes wraps in this cast.
        frame[2] = (byte) body.length;
        System.arraycopy(body, 0, frame, 3, body.length);
        // The CRC covers the two header bytes, the length and the body (body.length + 3 bytes). It
        // stops before the two slots it is written into.
        int crc = crc16(frame, body.length + 3);
        frame[frame.length - 2] = (byte) crc;
        frame[frame.length - 1] = (byte) (crc >> 8);
        return frame;
    }

    /** CRC-16/ARC: reflected polynomial 0xA001, initial value 0 */
    private static int crc16(byte[] bytes, int length) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            // Masking with 0xFF turns a negative Java byte such as 0xA5 into 165 before it is
            // XORed in.
            crc ^= bytes[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        return crc;
    }
}
