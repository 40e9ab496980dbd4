package app.usb.util;

/**
 * USB通信调试标志类
 * 用于控制调试信息的输出
 */
public class DebugFlags {
    /** 
     * 调试开关
     * true: 输出详细调试信息
     * false: 关闭调试输出
     */
    public static boolean DEBUG = true;
}
