/*
 * Holds fixed device command frames as hexadecimal strings, and a helper that turns such a string
 * into raw bytes for sending. Each constant uses two hex characters per byte. The short constants
 * are twelve characters, or six bytes, the same size as each read in SocketClient.ReceiveThread.
 * The COURSE_ constants are longer multi-byte frames of varying length.
 */
package com.torrodor.pprobot.other;

public class PingpangCMD {

    public static final String START_CMD = "A55A01880329";
    public static final String STOP_CMD = "A55A018C02EA";
    public static final String SUSPEND_CMD = "A55A0181C32F";
    public static final String SUSPEND_START_CMD = "A55A018342EE";
    public static final String HUDU_JIA_CMD = "A55A0171C36B";
    public static final String HUDU_JIAN_CMD = "A55A0172836A";
    public static final String QIUPIN_JIA_CMD = "A55A017342AA";
    public static final String QIUPIN_JIAN_CMD = "A55A01740368";
    public static final String DENGGUANG_ON_CMD = "A55A0175C2A8";
    public static final String DENGGUANG_OFF_CMD = "A55A017682A9";
    /**
     * The DEVICE_ constants have the six-byte length of the replies that ReceiveThread hands to
     * its handler as hex strings.
     */
    public static final String DEVICE_MSG_HAND = "A55A01A00337";
    public static final String DEVICE_HAND_SUCCESS = "A55A01A1C2F7";
    public static final String DEVICE_HANDLE_SUCCESS = "A55A01C0031F";
    public static final String DEVICE_HANDLE_ERROR = "A55A01CE82DB";


    //发射指令
    public static final String COURSE_FSGQ = "A55A16B00100000000000000000258013C000242B97041010351A8";//发射高球
    public static final String COURSE_FSLXX = "A55A16B00100000000000000000258013C00022937701E0103017E";//发射落下球
    public static final String COURSE_FSCQ = "A55A16B00100000000000000000258013C0002263C501E0103AF80";//发射侧旋
    public static final String COURSE_FSCQJZSLQ = "A55A1DB00200000000000000000258013C0002253C501E010306293C701E01034492";//发射侧旋-交中上拉球
    public static final String COURSE_FSCQJFSLQ = "A55A1DB00200000000000000000258013C0002253C501E010302293C701E01030152";//发射侧旋-交中放上拉球

    //往上打
    public static final String COURSE_ZSGQ = "A55A16B00100000000000000000258013C000642B9704101031468";//直上高球
    public static final String COURSE_ZSLXX = "A55A16B00100000000000000000258013C00062937701E010344BE";//直上落下球
    public static final String COURSE_ZSCQ = "A55A16B00100000000000000000258013C0006263C501E0103EA40";//直上侧旋转
    public static final String COURSE_ZSCQJZSLQ = "A55A1DB00200000000000000000258013C0006253C501E010306293C701E01034156";//直上侧旋转-交中上拉球
    public static final String COURSE_ZSCQJFSLQ = "A55A1DB00200000000000000000258013C0006253C501E010302293C701E01030496";//直上侧旋转-交中放上拉球


    public static final String COURSE_SDPY = "A55A24B00300000000000000000258013C000642AA704101030442AA704101030242AA70410103E2AC";
    public static final String COURSE_SUBAI = "A55A24B00300000000000000000258013C000642AA704601030442AA704601030242AA704601035086";
    public static final String COURSE_CCP = "A55A24B00300000000000000000258013C00061C41501E010302264B6F2801030634A56F3C01039805";

    public static final String COURSE_ZTYG = "A55A1DB00200000000000000000258013C00022B6E703C01030634A0703C010313E0";

    public static final String COURSE_ZSLDGQ = "A55A1DB00200000000000000000258013C00063EAA703C0103043EAA703C01036D54";
    public static final String COURSE_ZSLQJZSGQ = "A55A1DB00200000000000000000258013C000630AA70320103061D4670320103CEA8";
    public static final String COURSE_ZSXXLDL = "A55A1DB00200000000000000000258013C00062937701E0103042937701E01039880";
    public static final String COURSE_CDJHLX = "A55A2BB00400000000000000000258013C0006204650320103022D46701E0103062D46701E0103C769";
    public static final String COURSE_23BDD = "A55A2BB00400000000000000000258013C00063A9670410103053A9670410103043A9670410103033A96704101039757";
    public static final String COURSE_QTBDD = "A55A32B00500000000000000000258013C0006244652230103022446522301030638AA703201030438AA703201030238AA703201031DDB";

    /**
     * Parses the string two characters at a time into one byte per pair. For example, "0FFF" gives
     * {15, -1}.
     */
    public static byte[] getSendData(String msg) {
        // Null or empty input returns null rather than an empty array, so callers must check for
        // null before writing.
        if (msg == null || msg.length() == 0) {
            return null;
        } else {
            char[] chars = msg.toCharArray();
            int chars_len = chars.length;
            // Integer division drops a trailing unpaired character, so "0FF" becomes one byte, 15.
            byte[] send_data = new byte[chars_len / 2];
            String temp = "";
            for (int i = 0; i < chars_len / 2; i++) {
                int pairStart = i * 2;
                temp = temp + chars[pairStart] + chars[pairStart + 1];
                // A pair that is not hexadecimal makes parseInt throw NumberFormatException out of
                // this method.
                int int_ch = Integer.parseInt(temp, 16);
                // parseInt yields 0–255; casting to byte wraps values above 127, so "FF" (255) is
                // stored as -1 with the same bit pattern.
                send_data[i] = (byte) int_ch;
                temp = "";
            }
            return send_data;
        }
    }

}
