/*
 * Byte-level helpers for a framed serial protocol. buildMessage packs SSID and password into a
 * payload, and buildFrame wraps it as a 0xFF head, a two-byte big-endian length, the payload and a
 * one-byte additive checksum. verifyChecksum checks the same checksum layout on received frames.
 * parseWifiList and parseStatusBytes read fields at fixed offsets in received frames. intToBytes
 * supplies the length bytes that buildFrame reorders.
 */
package app.course.db;

import com.torrodor.pprobot.http.model.WifiItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 打包工具类
 *
 */
public class PacketUtils {

    //0x01
    public static final int VERSION = 0x01;


    /**
     * bytes转为int
     */
    public static int bytesToInt(byte[] bytes) {
        // Reads the first four bytes as a big-endian int and needs at least four bytes; [0, 0, 1,
        // 2] gives 258.
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int shift = (4 - 1 - i) * 8;
            value += (bytes[i] & 0x000000FF) << shift;
        }
        return value;
    }

    /**
     * bytes转换成16进制字符串形式
     *
     * @param data
     */

    public static String bytesToHex(byte[] data) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Returns null, not an empty string, for null or empty input.
        if (data == null || data.length <= 0) {
            return null;
        }
        for (int i = 0; i < data.length; i++) {
            int v = data[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv + " ");
        }
        return stringBuilder.toString();
    }

    /**
     * 校验
     *
     * @param data
     */
    public static boolean verifyChecksum(byte[] data) {
        System.out.println("data---->" + bytesToHex(data));
        int sum = 0;
        // Skips the head byte at index 0 and the checksum byte at the end, matching how buildFrame
        // accumulates its checksum. Only the low eight bits of the sum are compared.
        for (int i = 1; i < data.length - 1; i++) {
            sum += data[i];
        }
        System.out.println("sum&0xff---------->" + (sum & 0xFF));
        if ((sum & 0xFF) == (data[data.length - 1] & 0xFF)) {
            return true;
        }
        return false;
    }

    /**
     * wifi列表解析
     *
     * @param data
     */
    public static ArrayList<WifiItem> parseWifiList(byte[] data) {
        ArrayList<WifiItem> wifiList = new ArrayList<>();
        // Five header bytes are skipped at the front and one checksum byte at the end.
        int dataLen = data.length - 6;//去掉wifi组长和校验位
        byte[] wifi = new byte[dataLen];
        System.arraycopy(data, 5, wifi, 0, dataLen);
        int startIndex = 0;//上一个结尾
        for (int i = 0; i < dataLen - 1; i++) {
            byte[] bytes = new byte[2];
            bytes[0] = wifi[i];
            bytes[1] = wifi[i + 1];
            if (new String(bytes).equals("\r\n")) {
                WifiItem item = new WifiItem();
                // Each entry ends with "\r\n". The byte just before the separator is the signal
                // value, and the two bytes before the separator are left out of the name.
                int size = i - 2 - startIndex;
                byte[] name = new byte[size];
                System.arraycopy(wifi, startIndex, name, 0, size);
                item.setName(new String(name).trim());
                //负数wifi信号
                item.setDbm(wifi[i - 1] & 0xFF);
                wifiList.add(item);
                startIndex = i + 2;//结束标识是两个字节，加一会重复，所以加2
            }
        }
        return wifiList;
    }

    /**
     * 解析状态内容
     *
     * @param data
     * @return
     */
    public static int[] parseStatusBytes(byte[] data) {
        // Bytes 4 and 5 are read unsigned, so results range from 0 to 255; the frame needs at
        // least six bytes.
        int wifiState = data[4] & 0xFF;
        int serverState = data[5] & 0xFF;
        return new int[]{wifiState, serverState};
    }

    /**
     * 组包
     *
     * @param sendData 要发送的数据内容
     * @return
     */
    public static byte[] buildFrame(byte[] sendData) {
        // 包头
        byte head = (byte) 0xFF;

        // 获得新的数组内容
        byte[] lengthBytes = intToBytes(sendData.length);//小端高位在后
        // Only the low 16 bits of the length are sent, with the high byte first. For example,
        // length 300 (0x012C) becomes 0x01, 0x2C.
        byte[] lengthField = new byte[2];
        lengthField[0] = lengthBytes[1];//取低2位内容
        lengthField[1] = lengthBytes[0];


        // The frame is the payload plus four bytes: head, two length bytes and the checksum.
        byte[] addData = new byte[sendData.length + 4];
        addData[0] = head;
        //长度域
        addData[1] = lengthField[0];
        addData[2] = lengthField[1];
        //sum方便计算加上长度本身(主要是byte取值范围与每个字节相加结果不一致)
        addData[addData.length - 1] = (byte) (addData[1] + addData[2]);
        int i = 0;
        for (; i < sendData.length; i++) {
            addData[i + 3] = sendData[i];
            addData[addData.length - 1] += sendData[i];
        }
        return addData;
    }

    /**
     * 组合消息
     *
     * @param wifi
     * @param password
     * @return
     */
    public static byte[] buildMessage(String wifi, String password, int commandType) {
        try {
            byte[] wifiBytes = (wifi + "\r\n" + password).getBytes("utf-8");
            // The payload is 0x02, the low byte of commandType, then the UTF-8 text of SSID,
            // "\r\n" and password.
            byte[] messageData = new byte[wifiBytes.length + 2];
            messageData[0] = 0x02;
            messageData[1] = (byte) (commandType & 0xFF);
            System.arraycopy(wifiBytes, 0, messageData, 2, wifiBytes.length);
            return buildFrame(messageData);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when UTF-8 encoding is unavailable, so callers must handle a null result.
        return null;
    }

    /**
     * int转byte数组
     * 低位在前，高位在后
     */
    public static byte[] intToBytes(int value) {
        // Little-endian: 300 gives [0x2C, 0x01, 0x00, 0x00].
        byte[] src = new byte[4];
        src[0] = (byte) ((value) & 0xFF);
        src[1] = (byte) ((value >> 8) & 0xFF);
        src[2] = (byte) ((value >> 16) & 0xFF);
        src[3] = (byte) ((value >>> 24));
        return src;
    }
}
