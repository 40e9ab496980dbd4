/*
 * Checks frame buffer length and decodes 16-bit values.
 */
package app.camera;

public class FrameUtil {
    public static boolean isFrameSizeValid(byte[] y16Buff) {
        boolean rst = false;
        try {
            rst = y16Buff != null && y16Buff.length == 25600;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rst;
    }

    /**
     * Little-endian: bytes 0x34, 0x12 give 0x1234 = 4660. A null buffer or fewer than two bytes
     * gives -1.
     */
    public static int bytesToUint16(byte[] buff) {
        int rst = -1;
        try {
            //小端模式
            rst = (buff[1] << 8) & 0xFF00 | (buff[0] & 0xFF);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rst;
    }
}
