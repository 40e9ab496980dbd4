/*
 * Converts ints to and from 4-byte arrays in either byte order, and renders bytes as uppercase hex
 * for logs. The transfer classes build command payloads and log lines with these.
 */
package app.usb.util;

/**
 * 字节处理工具类
 * 提供字节数组转换、字节序处理等功能
 */
public class ByteUtils {
    /** 十六进制字符表 */
    public static final byte[] HEX_DIGITS = "0123456789ABCDEF".getBytes();

    /**
     * 将字节数组转换为十六进制字符串
     * @param data 需要转换的字节数组
     * @return 十六进制字符串
     */
    public static String toHex(byte[] data) {
        byte[] hexChars = new byte[data.length * 2];
        // Masking after the shift drops the sign bits. Byte 0xAB is -85, -85 >> 4 is -6, and -6 &
        // 0xf is 0xA, so it prints AB.
        for(int i = 0; i < data.length; i++) {
            // 每个字节转换为两个十六进制字符
            hexChars[i * 2] = HEX_DIGITS[((data[i] >> 4) & 0xf)];
            hexChars[i * 2 + 1] = HEX_DIGITS[(data[i] & 0xf)];
        }
        return new String(hexChars);
    }

    /**
     * 将整数转换为小端序字节数组
     * 小端序：低位字节在低地址
     * @param value 需要转换的整数
     * @return 转换后的字节数组
     */
    public static byte[] intToLeBytes(int value) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte)(value & 0xFF);
        bytes[1] = (byte)((value & 0xFF00) >> 8);
        bytes[2] = (byte)((value & 0xFF0000) >> 16);
        // The arithmetic shift can bring in sign bits, but the byte cast keeps only the low 8
        // bits, so 0x12345678 becomes 78 56 34 12.
        bytes[3] = (byte)((value & 0xFF000000) >> 24);
        return bytes;
    }
    
    /**
     * 将大端序字节数组转换为整数
     * 大端序：高位字节在低地址
     * @param bytes 字节数组
     * @return 转换后的整数
     */
    public static int bytesToInt(byte[] bytes) {
        // Reads exactly the first four bytes, so a shorter array throws. It undoes intToBeBytes:
        // 12 34 56 78 gives 0x12345678.
        return ((bytes[0] & 0xFF) << 24) | 
               ((bytes[1] & 0xFF) << 16) | 
               ((bytes[2] & 0xFF) << 8) | 
               (bytes[3] & 0xFF);
    }

    /**
     * 将整数转换为大端序字节数组
     * @param value 需要转换的整数
     * @return 转换后的字节数组
     */
    public static byte[] intToBeBytes(int value) {
        byte[] bytes = new byte[4];
        // Mirror of intToLeBytes, with index 0 holding the top byte, so 0x12345678 becomes 12 34
        // 56 78.
        bytes[3] = (byte)(value & 0xFF);
        bytes[2] = (byte)((value & 0xFF00) >> 8);
        bytes[1] = (byte)((value & 0xFF0000) >> 16);
        bytes[0] = (byte)((value & 0xFF000000) >> 24);
        return bytes;
    }
}
