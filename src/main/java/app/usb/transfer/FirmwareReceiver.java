/*
 * Pulls a block of data from the device over the bulk input endpoint, while steering the device
 * with command frames on the control endpoints. doIt carries the whole path: it drains leftover
 * input, then sends the normal-status, upload-status and transfer-begin commands. It then reads
 * packets, acknowledges each with its checksum and length, and copies it into data at offset
 * count. It finishes with a transfer-end command carrying the checksum of all of data, a return to
 * normal status, and a check that count equals size. The caller must allocate data and set size,
 * addr and leng first; run stores the outcome in result.
 */
package app.usb.transfer;

import static android.content.ContentValues.TAG;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;
import android.util.Log;

import app.util.AppUtils;
import camera.usb.control.CameraController;
import app.usb.command.CommandFrame;
import app.usb.util.ByteUtils;
import app.usb.util.DebugFlags;

/**
 * 固件接收器
 * 继承自UsbTransfer，负责从设备接收固件数据
 * 实现了完整的固件下载流程，包括分块接收、数据校验和错误处理
 */
public class FirmwareReceiver extends UsbTransfer implements Runnable {
    /** 存储接收到的固件数据的缓冲区 */
    public byte[] data;
    /** 传输结果标志 */
    public boolean result;
    /** 数据包缓冲区 */
    public byte[] receiveBytes = new byte[4096];
    /** 已接收的数据计数 */
    public int count = 0;
    /** 期望接收的总数据大小 */
    public int size = 0;
    /** 传输开始命令载荷的前4字节 */
    public byte[] addr = null;
    /** 传输开始命令载荷的后4字节 */
    public byte[] leng = null;
    /** 帧头缓冲区 */
    public byte[] frameHeard = new byte[2048];

    /**
     * 构造函数
     * @param connection USB数据连接
     * @param controlConnection USB控制连接
     * @param out USB输出端点
     * @param in USB输入端点
     * @param commandOut 命令传输所用端点
     * @param commandIn 命令传输所用端点
     * @param request USB请求对象
     */
    public FirmwareReceiver(UsbDeviceConnection connection, UsbDeviceConnection controlConnection, UsbEndpoint out,
            UsbEndpoint in, UsbEndpoint commandOut, UsbEndpoint commandIn, UsbRequest request) {
        // Only stores the connections, endpoints and request; nothing is sent to the device until
        // doIt runs.
        super(connection, controlConnection, out, in, commandOut, commandIn, request);
    }

    /**
     * 发送数据校验命令和长度
     * @param crc 校验和
     * @param len 数据长度
     * @return 发送是否成功
     */
    public final boolean sendCmd_CheckSum_Length(byte[] crc, byte[] len) {
        boolean ok2 = false;
        try {
            CommandFrame cmd2 = new CommandFrame();
            // Order 0x09, sub 0x02, flag 0x02 and an 8-byte payload give an 11-byte frame: crc
            // bytes 0 to 3, then len bytes 0 to 3, in the order given. doIt passes big-endian
            // arrays, so a checksum of 0x12345678 goes out as 12 34 56 78. Arrays shorter than 4
            // bytes throw inside the try and yield false.
            cmd2.order[0] = 0x09;
            cmd2.subcommand[0] = (byte)0x02;
            cmd2.flag[0] = (byte)0x02;
            cmd2.load = new byte[8];
            cmd2.load[0] = crc[0];
            cmd2.load[1] = crc[1];
            cmd2.load[2] = crc[2];
            cmd2.load[3] = crc[3];
            cmd2.load[4] = len[0];
            cmd2.load[5] = len[1];
            cmd2.load[6] = len[2];
            cmd2.load[7] = len[3];
            byte[] rtn2 = cmd2.toBytes();
            // The reply buffer here is 3 bytes, where the begin, end and normal-status commands
            // use 64. The array returned by transferCommand is what checkResponse sees.
            byte[] recv2 = new byte[3];
            recv2 = AppUtils.transferCommand(controlConnection, commandOut, commandIn, request, rtn2, recv2, true);
            ok2 = CameraController.checkResponse(cmd2, recv2);
            if (ok2) {
                return true;
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
        return false;
    }

    /**
     * 发送正常状态命令
     * @return 发送是否成功
     */
    public final boolean sendOrder_Set_NormalStatus() {
        boolean ok = false;
        try {
            CommandFrame cmd = new CommandFrame();
            // Same order and sub as the upload-status command, but with an all-zero payload. doIt
            // sends it once before the upload status and again after the transfer end.
            cmd.order[0] = 0x04;
            cmd.subcommand[0] = (byte)0xF0;
            cmd.flag[0] = (byte)0x01;
            cmd.load = new byte[4];
            cmd.load[0] = 0x00;
            cmd.load[1] = 0x00;
            cmd.load[2] = 0x00;
            cmd.load[3] = 0x00;
            byte[] rtn = cmd.toBytes();
            byte[] recv = new byte[64];
            recv = AppUtils.transferCommand(controlConnection, commandOut, commandIn, request, rtn, recv, true);
            ok = CameraController.checkResponse(cmd, recv);
            if (ok) {
                return true;
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
        return false;
    }

    /**
     * 发送传输开始命令
     * @return 发送是否成功
     */
    public final boolean sendOrder_Set_TRANS_Begin() {
        boolean ok = false;
        try {
            CommandFrame cmd = new CommandFrame();
            cmd.order[0] = 0x09;
            cmd.subcommand[0] = (byte)0x00;
            cmd.flag[0] = (byte)0x02;
            cmd.load = new byte[8];
            // A null addr or leng, or one not exactly 4 bytes long, leaves its half of the payload
            // at zero rather than failing. Bytes are copied in stored order.
            if (this.addr != null && this.addr.length == 4) {
                cmd.load[0] = addr[0];
                cmd.load[1] = addr[1];
                cmd.load[2] = addr[2];
                cmd.load[3] = addr[3];
            }
            if (this.leng != null && this.leng.length == 4) {
                cmd.load[4] = leng[0];
                cmd.load[5] = leng[1];
                cmd.load[6] = leng[2];
                cmd.load[7] = leng[3];
            }
            byte[] rtn = cmd.toBytes();
            byte[] recv = new byte[64];
            recv = AppUtils.transferCommand(controlConnection, commandOut, commandIn, request, rtn, recv, true);
            ok = CameraController.checkResponse(cmd, recv);
            if (ok) {
                return true;
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
        return false;
    }

    /**
     * 发送传输结束命令
     * 载荷为已接收数据缓冲区的总校验和
     * @return 发送是否成功
     */
    public final boolean sendOrder_Set_TRANS_End() {
        boolean ok = false;
        try {
            // Refuses to send when data is null or empty, so this step fails whenever the caller
            // never allocated data.
            if (this.data == null || this.data.length == 0) {
                Log.e("sentData", ">>>>>>>>>>>>>>error length Sendbytes_All>>>>>>>>>:");
                return false;
            }
            CommandFrame cmd = new CommandFrame();
            cmd.order[0] = 0x09;
            cmd.subcommand[0] = (byte)0x04;
            cmd.flag[0] = (byte)0x01;
            cmd.load = new byte[4];
            // The 4-byte array set just above is replaced by intToBeBytes. The payload is
            // therefore the big-endian checksum of the whole data array, including any bytes past
            // count that were never filled.
            int checkSum = AppUtils.checksum(this.data);
            cmd.load = ByteUtils.intToBeBytes(checkSum);
            Log.e("sentData", ">>>>>>>>>>>sendbytes_Crc>>>total>>>>>>>>>:" + Integer.toHexString(checkSum) + "_"
                    + this.data.length);

            byte[] rtn = cmd.toBytes();
            byte[] recv = new byte[64];
            recv = AppUtils.transferCommand(controlConnection, commandOut, commandIn, request, rtn, recv, true);
            Log.e("sentData", ">>>>>>>>>>>sendOrder_Set_TRANS_End>>>>>>>>>");
            ok = CameraController.checkResponse(cmd, recv);
            if (ok) {
                return true;
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
        return false;
    }

    /**
     * 发送上传状态命令
     * @return 发送是否成功
     */
    public final boolean sendOrder_Set_UploadStatus() {
        boolean ok = false;
        try {
            CommandFrame cmd = new CommandFrame();
            cmd.order[0] = 0x04;
            cmd.subcommand[0] = (byte)0xF0;
            cmd.flag[0] = (byte)0x01;
            cmd.load = new byte[4];
            cmd.load[0] = 0x00;
            cmd.load[1] = 0x00;
            cmd.load[2] = 0x00;
            // Payload 00 00 00 03 is the only difference from the normal-status frame; the reply
            // buffer is 3 bytes.
            cmd.load[3] = 0x03;
            byte[] rtn = cmd.toBytes();
            byte[] recv = new byte[3];
            recv = AppUtils.transferCommand(controlConnection, commandOut, commandIn, request, rtn, recv, true);
            ok = CameraController.checkResponse(cmd, recv);
            if (ok) {
                return true;
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
        return false;
    }

    /**
     * 从设备读取数据包到receiveBytes
     * @param shortTimeout 为true时按长度1024、超时100读取
     * @return 读取的字节数
     */
    public final int receiveBytesFromDevice(boolean shortTimeout) {
        try {
            // A fixed 10 ms pause comes before every read. An interruption during the pause is
            // ignored and the read still happens.
            Thread.sleep(10);
        } catch (Exception x) {
        }
        try {
            // The short form returns the int from the 1024-length, 100-timeout read. The long form
            // returns the length of the array bulkRead gives back, and doIt takes that as the
            // count of valid bytes in receiveBytes.
            if (shortTimeout) {
                // 长度1024、超时100读取
                return AppUtils.bulkRead(this.connection, this.in, receiveBytes, 1024, 100);
            } else {
                byte[] received = AppUtils.bulkRead(this.connection, this.in, receiveBytes);
                return received.length;
            }
        } catch (Exception x) {
            x.printStackTrace();
            // Any exception counts as zero bytes, which ends both the drain loop in cleanBadData
            // and the packet loop in doIt.
            return 0;
        }
    }

    /**
     * 清理设备中的无效数据
     * 在固件传输前调用，读取直到设备没有剩余数据
     * @param frameHeardBuffer 帧头缓冲区
     */
    public void cleanBadData(byte[] frameHeardBuffer) {
        int byteCount = 0;
        try {
            // Keeps reading with the short form until a read gives zero or less, logging each
            // chunk in hex. Nothing read here reaches data.
            while ((byteCount = receiveBytesFromDevice(true)) > 0) {
                try {
                    byte[] header = new byte[byteCount];
                    System.arraycopy(receiveBytes, 0, header, 0, byteCount);
                    Log.e(TAG, ">>>>>>>>>>>frame has bad data>>>>>>>>>>>>:" + ByteUtils.toHex(header) + "_");
                    Log.e(TAG, ">>>>>>>>>>>frame  has bad data length:>>>>>>>>>>>>:" + byteCount);
                } catch (Exception x) {
                    x.printStackTrace();
                }
                // 继续循环，直到读取不到数据
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * 执行固件接收过程
     * 1. 设置传输状态
     * 2. 分块接收数据
     * 3. 验证每块数据
     * 4. 完成整体数据校验
     * @return 接收是否成功
     */
    public final boolean doIt() {
        boolean runRslt = false;
        // The do-while(false) lets each failed step break straight to the return with runRslt
        // still false. Only falling off the end of the body sets it true.
        do {
            try {
                int byteCount = 0;
                // 清理设备中的无效数据
                cleanBadData(frameHeard);

                // 发送各种状态设置命令
                boolean ok = sendOrder_Set_NormalStatus();
                if (!ok) {
                    Log.e(TAG, ">>>>>>>>>>>  sendOrder_Set_NormalStatus first>>>>>>>failed>>>>>:");
                    break;
                }
                ok = sendOrder_Set_UploadStatus();
                if (!ok) {
                    Log.e(TAG, ">>>>>>>>sendOrder_Set_UploadStatus>>>>>>>>False:");
                    break;
                }
                Log.d(TAG, ">>>>>>>>sendOrder_Set_UploadStatus>>>>>>>>OK:");
                ok = sendOrder_Set_TRANS_Begin();
                if (!ok) {
                    Log.e(TAG, ">>>>>>>>sendOrder_Set_TRANS_Begin>>>>>>>>False:");
                    break;
                }
                Log.d(TAG, ">>>>>>>>sendOrder_Set_TRANS_Begin>>>>>>>>OK:");
                ok = false;

                // This local count numbers packets and hides the field. this.count, the byte
                // offset into data, is written only in the merge step below and is not reset in
                // doIt, so a second call appends after the bytes of the first.
                int count = 0;
                // 开始接收数据，收到不足一包的数据后结束
                while (!ok) {
                    if (DebugFlags.DEBUG)
                        Log.d(TAG, ">>>>>>>>doIt>>>>>>>>while count:" + count);

                    // 接收数据包
                    byteCount = receiveBytesFromDevice(false);
                    // A read of zero or less stops the loop without processing a packet, and the
                    // code still goes on to the transfer-end command.
                    if (byteCount <= 0) {
                        Log.d(TAG, ">>>>>>>>doIt>>>>>>>>break at count:" + count);
                        break;
                    }
                    // 最后一包可能数据量不足4096字节
                    if (byteCount < 4096) {
                        Log.d(TAG, ">>>>>>>>doIt>>>>>>>>Receiveytes.length<pkgLeng at count:" + count);
                        // The short packet is still checksummed and merged below; ok only prevents
                        // the next iteration. For 10000 bytes arriving as 4096, 4096 and 1808, the
                        // third read sets it.
                        ok = true;
                    }
                    if (count == 0) {
                        // Logs the whole 4096-byte buffer, not just byteCount bytes.
                        Log.e(TAG, ">>>>>>>>>>>sendbytes_Crc>>>>>第一帧数据:>>>>>>>:" + ByteUtils.toHex(receiveBytes) + "_" + byteCount);
                    }

                    // 计算当前包的校验和并发送验证
                    byte[] currData = new byte[byteCount];
                    System.arraycopy(receiveBytes, 0, currData, 0, byteCount);
                    int checkSum = AppUtils.checksum(currData);
                    Log.e(TAG, ">>>>>>>>>>>sendbytes_Crc>>>>>准备发送校验码。>>>>>>>count&length:" + count + "_" + byteCount);
                    // Each packet is acknowledged with its own checksum and byteCount, both
                    // big-endian, before it is merged. A failed acknowledgement returns false at
                    // once, skipping the end and normal-status commands.
                    boolean checksumSent = sendCmd_CheckSum_Length(ByteUtils.intToBeBytes(checkSum), ByteUtils.intToBeBytes(byteCount));
                    if (!checksumSent) {
                        Log.e(TAG, ">>>>>>>>>>>sendbytes_Crc>>>>>发送校验码失败:>>>>>>>:" + count+ "_"+Integer.toHexString(checkSum)+ "_"+byteCount);
                        return false;
                    }

                    // 合并数据包
                    int addLength = byteCount;
                    // Copies at most the room left in data. With data.length 10000, this.count
                    // 8192 and byteCount 4096, addLength becomes 1808. Once data is full,
                    // addLength is 0: the packet is dropped but still counted. A null data throws
                    // here, and the catch turns that into false.
                    if (!(this.count + byteCount > this.data.length)) {
                        addLength = byteCount;
                    } else {
                        addLength = this.data.length - this.count;
                    }
                    if (addLength > 0) {
                        System.arraycopy(this.receiveBytes, 0, this.data, this.count, addLength);
                        this.count += addLength;
                    }
                    count++;
                }

                // 验证接收结果
                ok = sendOrder_Set_TRANS_End();
                if (!ok) {
                    Log.e(TAG, ">>>>>>>>>>>  sendOrder_Set_TRANS_End>>>>>>>failed>>>>>:");
                    break;
                }
                ok = sendOrder_Set_NormalStatus();
                if (!ok) {
                    Log.e(TAG, ">>>>>>>>>>>  sendOrder_Set_NormalStatus>>>>>>>failed>>>>>:");
                    break;
                }
                // Copies are clamped to data.length, so count cannot reach size when data is
                // shorter than size.
                if (this.size != this.count) {
                    Log.e(TAG, ">>>>>>>>>>>failed  文件接受校验失败>>>>>>>>>>>>:" + this.size + "!=" + this.count);
                    break;
                }
                Log.d(TAG, ">>>>>>>>>>>Successed 文件接受成功！!>>>>>>>>>>>>size:" + this.count);

            } catch (Exception x) {
                x.printStackTrace();
                break;
            }
            runRslt = true;
        } while (false);

        return runRslt;
    }

    @Override
    public void run() {
        try {
            // An exception escaping doIt leaves result at its previous value.
            this.result = doIt();
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

}
