/*
 * Holds a device command as three one-byte header fields plus a payload. toBytes flattens it into
 * one array: order, subcommand and flag, then the payload bytes.
 */
package app.usb.command;

/**
 * USB命令帧结构
 * 用于封装发送到设备的指令数据
 */
public class CommandFrame {
    /** 主命令码 */
    public byte[] order = new byte[1];
    /** 子命令码 */
    public byte[] subcommand = new byte[1];
    /** 指令标志位 */
    public byte[] flag = new byte[1];
    /** 载荷数据 */
    public byte[] load;

    /**
     * 将命令帧转换为字节数组
     * @return 指令字节数组
     */
    public byte[] toBytes() {
        // load starts null and must be assigned before this call, or length() throws a
        // NullPointerException.
        byte[] bytes = new byte[length()];
        
        // 组装基础指令段
        bytes[0] = order[0];
        bytes[1] = subcommand[0];
        bytes[2] = flag[0];
        
        // 添加载荷数据
        int index = 3;
        for(byte value : load) {
            bytes[index++] = value;
        }

        return bytes;
    }

    /**
     * 计算命令帧总长度
     * @return 各段长度之和
     */
    public final int length() {
        return order.length + subcommand.length + flag.length + load.length;
    }
}
