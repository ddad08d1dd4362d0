/*
 * Exercises PacketUtils' framing: buildMessage and verifyChecksum for outgoing frames, and
 * parseWifiList for an incoming list of networks. The frames are fixed byte layouts, so each test
 * builds or inspects raw arrays by position.
 */
package app.course.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrodor.pprobot.http.model.WifiItem;

import org.junit.Test;

import java.util.List;

public class PacketUtilsTest {

    @Test
    public void wifiConfigFrameHasHeadLengthPayloadAndSum() {
        // Worked sum: 0x00 + 0x08 + 0x02 + 0x03 + 'a' + 'b' + '\r' + '\n' + '1' + '2' = 330 =
        // 0x14A, which keeps only its low byte, 0x4A.
        byte[] frame = PacketUtils.buildMessage("ab", "12", 3);
        // FF, length 00 08, 02 03 "ab\r\n12", sum of everything after the head
        assertArrayEquals(new byte[]{(byte) 0xFF, 0x00, 0x08, 0x02, 0x03, 'a', 'b', '\r', '\n', '1', '2', 0x4A}, frame);
        assertTrue(PacketUtils.verifyChecksum(frame));
        // Changing a single payload byte breaks the sum, so the frame must now be rejected.
        frame[5] = 'x';
        assertFalse(PacketUtils.verifyChecksum(frame));
    }

    @Test
    public void checksumAbove0x7FIsAccepted() {
        byte[] frame = PacketUtils.buildMessage("wifi", "pw", 1);
        // A checksum byte above 0x7F is negative as a Java byte. verifyChecksum still accepts the
        // frame, so its comparison is not upset by the byte's sign.
        assertTrue((frame[frame.length - 1] & 0xFF) > 0x7F);
        assertTrue(PacketUtils.verifyChecksum(frame));
    }

    @Test
    public void wifiListGivesNamesAndSignals() {
        // 5 header bytes, then per network: name, one skipped byte, the signal, \r\n; then the checksum
        byte[] names = {'h', 'o', 'm', 'e', 0, 0x32, '\r', '\n', 'l', 'a', 'b', 0, 0x50, '\r', '\n'};
        // Six more bytes than the entries: five zero header bytes before them and one trailing
        // checksum byte after, left at zero.
        byte[] data = new byte[names.length + 6];
        System.arraycopy(names, 0, data, 5, names.length);
        List<WifiItem> list = PacketUtils.parseWifiList(data);
        assertEquals(2, list.size());
        assertEquals("home", list.get(0).getName());
        assertEquals(0x32, list.get(0).getDbm());
        assertEquals("lab", list.get(1).getName());
        assertEquals(0x50, list.get(1).getDbm());
    }
}
