package app.usb.transfer;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;

/**
 * USB传输基类
 * 保存批量传输与控制传输所需的连接和端点
 */
public class UsbTransfer {
    // USB设备连接实例，用于批量传输
    public UsbDeviceConnection connection;
    // USB控制连接实例，用于命令传输
    public UsbDeviceConnection controlConnection;
    // USB端点实例
    public UsbEndpoint out;  // 输出端点，用于批量发送数据
    public UsbEndpoint in;   // 输入端点，用于接收数据
    /**
     * commandOut, commandIn and request go with controlConnection into AppUtils.transferCommand for
     * command frames. out and in go with connection for bulk data.
     */
    public UsbEndpoint commandOut; // 命令传输所用端点
    public UsbEndpoint commandIn; // 命令传输所用端点
    public UsbRequest request;   // USB请求实例

    /**
     * 构造函数 - 初始化USB传输所需的各个组件
     * @param connection 数据连接
     * @param controlConnection 控制连接
     * @param out 数据输出端点
     * @param in 数据输入端点
     * @param commandOut 命令传输所用端点
     * @param commandIn 命令传输所用端点
     * @param request USB请求对象
     */
    public UsbTransfer(UsbDeviceConnection connection, UsbDeviceConnection controlConnection,
            UsbEndpoint out, UsbEndpoint in, UsbEndpoint commandOut, UsbEndpoint commandIn, UsbRequest request) {
        super();
        // References are stored as given, with no null check.
        this.connection = connection;
        this.controlConnection = controlConnection;
        this.out = out;
        this.in = in;
        this.commandOut = commandOut;
        this.commandIn = commandIn;
        this.request = request;
    }
}
