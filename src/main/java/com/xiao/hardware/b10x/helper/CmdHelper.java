/*
 * Static byte helpers: decoding a four-byte little-endian int and rendering bytes as lowercase hex
 * text.
 */
package com.xiao.hardware.b10x.helper;

public class CmdHelper {

    /**
     * Needs at least four bytes and ignores any beyond; the masks strip sign extension of Java
     * bytes, so {0x01, 0x02, 0, 0} gives 513.
     */
    public static int bytes2Int(byte[] res) {
        // 小端序：res[0] 为最低字节，res[3] 为最高字节
        return (res[0] & 0xff) |
                ((res[1] << 8) & 0xff00) // | 表示按位或
                | ((res[2] << 16) & 0xff0000) | ((res[3] << 24) & 0xff000000);
    }

    public static String getBytesHex(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();
        // Every byte, the last included, is followed by a space.
        for (int i = 0; i < bytes.length; i++) {
            stringBuffer.append(byteToHex(bytes[i]) + " ");
        }
        return stringBuffer.toString();
    }

    public static String byteToHex(byte b) {
        // Masking turns -1 into 255, shown as "ff"; single digits get a leading zero, so 5 becomes
        // "05".
        int i = b & 0xFF;
        String tmpStr = Integer.toHexString(i);
        if (tmpStr.length() < 2)
            tmpStr = "0" + tmpStr;
        return tmpStr;
    }

}
