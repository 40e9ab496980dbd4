/*
 * Pushes data to the device over the bulk output endpoint, framed by commands on the control
 * endpoints. run makes up to three attempts. Each attempt switches the device state, announces a
 * fixed start word and the data length, and sends data in blockSize chunks, each followed by a
 * checksum-and-length command. It then sends the checksum of all of data and restores normal
 * status. A failed step ends that attempt, and result holds whether the last attempt completed
 * every step; data must be set before run, or every attempt fails.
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
 * 固件发送器
 * 继承自UsbTransfer，负责将固件数据通过USB发送到设备
 * 支持分块传输和数据校验
 */
public class FirmwareSender extends UsbTransfer implements Runnable {
    /** 要发送的固件数据 */
    public byte[] data;
    /** 传输结果 */
    public boolean result;
    /** 数据块大小 4096字节 */
    public int blockSize = 4096;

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
    public FirmwareSender(UsbDeviceConnection connection, UsbDeviceConnection controlConnection, UsbEndpoint out,
            UsbEndpoint in, UsbEndpoint commandOut, UsbEndpoint commandIn, UsbRequest request) {
        super(connection, controlConnection, out, in, commandOut, commandIn, request);
    }

    /**
     * 发送数据校验命令和长度
     * @param crc 校验和
     * @param len 数据长度
     * @return 发送是否成功
     */
    public final boolean sendCmd_CheckSum_Length(byte[] crc, byte[] len) {
        // 构建命令帧
        CommandFrame cmd = new CommandFrame();
        // Order 0x08 sets these frames apart from the 0x09 frames the receiver uses. Callers pass
        // little-endian arrays and the payload reverses each one, so both go out big-endian:
        // checksum 0x12345678 arrives as 78 56 34 12 and is sent as 12 34 56 78.
        cmd.order[0] = 0x08;
        cmd.subcommand[0] = (byte)0x02;
        cmd.flag[0] = (byte)0x02;
        cmd.load = new byte[8];
        
        // 填充校验和和长度字段
        cmd.load[0] = crc[3];
        cmd.load[1] = crc[2];
        cmd.load[2] = crc[1];
        cmd.load[3] = crc[0];
        cmd.load[4] = len[3];
        cmd.load[5] = len[2];
        cmd.load[6] = len[1];
        cmd.load[7] = len[0];
        
        // 发送命令并等待响应
        byte[] rtn = cmd.toBytes();
        byte[] recv = new byte[64];
        // Unlike the receiver's version there is no try block, so an exception from
        // transferCommand, or from crc or len arrays shorter than 4 bytes, reaches the caller.
        recv = AppUtils.transferCommand(controlConnection, commandOut, commandIn, request, rtn, recv, true);
        boolean ok = CameraController.checkResponse(cmd, recv);
        if (ok) {
               return true;
          }
        return false;
    }

    /**
     * 执行固件传输过程，最多尝试3次
     * 1. 切换设备状态
     * 2. 发送传输开始命令
     * 3. 分块发送数据及每块校验
     * 4. 发送总校验
     * 5. 恢复正常状态
     */
    @Override
    public void run() {
        // Stops at the first attempt that sets result. Each retry starts again from the state
        // switch and resends all of data.
        for (int count = 0; count < 3; count++) {
            boolean runRslt = false;
            do {
                if (this.data != null) {
                    // 1. 切换设备状态
                    CommandFrame cmd = new CommandFrame();
                    cmd.order[0] = 0x04;
                    cmd.subcommand[0] = (byte)0xf0;
                    cmd.flag[0] = 0x01;
                    cmd.load = new byte[4];
                    cmd.load[0] = 0x00;
                    cmd.load[1] = 0x00;
                    cmd.load[2] = 0x00;
                    // Payload 00 00 00 01 sets the state for this transfer; step 5 sends the same
                    // frame with a zero payload.
                    cmd.load[3] = 0x01;
                    byte[] rtn = cmd.toBytes();
                    byte[] recv = new byte[64];
                    recv = AppUtils.transferCommand(controlConnection, commandOut, commandIn, request, rtn, recv, true);
                    boolean ok = CameraController.checkResponse(cmd, recv);
                    if (!ok) {
                        break;
                    }

                    // 2. 发送传输开始命令：载荷前4字节为固定值，后4字节为数据长度
                    cmd = new CommandFrame();
                    cmd.order[0] = 0x08;
                    cmd.subcommand[0] = (byte)0x00;
                    cmd.flag[0] = (byte)0x02;
                    cmd.load = new byte[8];
                    // 0x08080000 goes out as 08 08 00 00. The length is made little-endian and
                    // then reversed, so 10000 (0x2710) is sent as 00 00 27 10.
                    byte[] headBytes = ByteUtils.intToBeBytes(0x08080000);
                    cmd.load[0] = headBytes[0];
                    cmd.load[1] = headBytes[1];
                    cmd.load[2] = headBytes[2];
                    cmd.load[3] = headBytes[3];
                    byte[] lengthBytes = ByteUtils.intToLeBytes(this.data.length);
                    cmd.load[4] = lengthBytes[3];
                    cmd.load[5] = lengthBytes[2];
                    cmd.load[6] = lengthBytes[1];
                    cmd.load[7] = lengthBytes[0];
                    rtn = cmd.toBytes();
                    recv = new byte[64];
                    recv = AppUtils.transferCommand(controlConnection, commandOut, commandIn, request, rtn, recv, true);
                    ok = CameraController.checkResponse(cmd, recv);
                    if (!ok) {
                        break;
                    }

                    // 3. 分块传输
                    int fileSize = this.data.length;
                    int remain = fileSize;
                    byte[] currBytes = null;
                    // A block is sent only when the next one starts, at each multiple of
                    // blockSize, so the last block is still pending when the loop ends. For 8192
                    // bytes: block one goes at i=4096, remain drops to 4096, and a second full
                    // block is filled and left for the final send.
                    for (int i = 0; i < this.data.length; i++) {
                        // 每达到块大小时发送一块数据
                        if (i % this.blockSize == 0) {
                            if (currBytes != null && currBytes.length > 0) {
                                ok = bulkSend(currBytes);
                                // 计算并发送校验和
                                int checkSum = AppUtils.checksum(currBytes);
                                Log.e("sentData",
                                        ">>>>>>>>>>>sendbytes_Crc>>>>>>>>>>>>:" + Integer.toHexString(checkSum) + "_"
                                                + currBytes.length);
                                ok = ok && sendCmd_CheckSum_Length(ByteUtils.intToLeBytes(checkSum),
                                        ByteUtils.intToLeBytes(currBytes.length));
                                if (!ok) {
                                    // This break leaves only the for loop; the ok check after the
                                    // loop is what ends the attempt.
                                    break;
                                }
                                // remain counts bytes not yet sent, and it decides whether the
                                // next block is full size or the shorter tail.
                                remain -= this.blockSize;
                            }
                            // 准备下一块数据
                            if (remain < this.blockSize) {
                                currBytes = new byte[remain];
                                Log.e("sentData", ">>>>>>>>>>>LastCount>>>>>>>>>>>>:" + remain);
                            } else {
                                currBytes = new byte[this.blockSize];
                            }
                        }
                        // 填充数据块
                        currBytes[i % this.blockSize] = this.data[i];
                    }
                    // With empty data the for loop never runs and currBytes stays null, so no
                    // block is sent and ok still holds the begin command's reply.
                    if (!ok) {
                        break;
                    }
                    // 发送最后一块数据
                    if (currBytes != null) {
                        // The final block, full or shorter than blockSize, is sent here when it
                        // equals remain. In the 10000-byte example that is the 1808-byte tail.
                        if (currBytes.length == remain) {
                            ok = bulkSend(currBytes);
                            // 计算并发送最后一块数据的校验和
                            int checkSum = AppUtils.checksum(currBytes);
                            Log.e("sentData",
                                    ">>>>>>>>>>>sendbytes_Crc>>>>>>>>>>>>:" + Integer.toHexString(checkSum) + "_"
                                            + currBytes.length);
                            ok = ok && sendCmd_CheckSum_Length(ByteUtils.intToLeBytes(checkSum),
                                    ByteUtils.intToLeBytes(currBytes.length));
                            if (!ok) {
                                // No loop sits between this break and the do-while, so it ends the
                                // attempt.
                                break;
                            }
                        }
                    }

                    // 4. 发送总校验命令
                    cmd = new CommandFrame();
                    cmd.order[0] = 0x08;
                    cmd.subcommand[0] = (byte)0x04;
                    cmd.flag[0] = 0x01;
                    cmd.load = new byte[4];
                    // Checksum over the whole array, sent big-endian like the per-block checksums.
                    int checkSum = AppUtils.checksum(this.data);
                    Log.e("sentData",
                    ">>>>>>>>>>>sendbytes_Crc_Total>>>>>>>>>>>>:" + Integer.toHexString(checkSum) + "_"
                    );
                    byte[] checkSumBytes = ByteUtils.intToLeBytes(checkSum);
                    cmd.load[0] = checkSumBytes[3];
                    cmd.load[1] = checkSumBytes[2];
                    cmd.load[2] = checkSumBytes[1];
                    cmd.load[3] = checkSumBytes[0];
                    rtn = cmd.toBytes();
                    recv = new byte[64];
                    recv = AppUtils.transferCommand(controlConnection, commandOut, commandIn, request, rtn, recv, true);
                    ok = CameraController.checkResponse(cmd, recv);
                    if (!ok) {
                        break;
                    }

                    // 5. 恢复正常状态
                    cmd = new CommandFrame();
                    cmd.order[0] = 0x04;
                    cmd.subcommand[0] = (byte)0xf0;
                    cmd.flag[0] = 0x01;
                    cmd.load = new byte[4];
                    cmd.load[0] = 0x00;
                    cmd.load[1] = 0x00;
                    cmd.load[2] = 0x00;
                    cmd.load[3] = 0x00;
                    rtn = cmd.toBytes();
                    recv = new byte[64];
                    recv = AppUtils.transferCommand(controlConnection, commandOut, commandIn, request, rtn, recv, true);
                    ok = CameraController.checkResponse(cmd, recv);
                    if (!ok) {
                        break;
                    }
                    runRslt = true;
                }
            } while (false);
            // Overwritten after every attempt, so after three failures it is false.
            this.result = runRslt;
            if(this.result == true)
                break;
        }
        
    }

    /**
     * 通过批量传输发送数据
     * @param data 要发送的数据
     * @return bulkTransfer是否发送了整块数据
     */
    public final boolean bulkSend(byte[] data) {
        boolean send_success = false;
        Log.e("sentData", ">>>>>>>>>>>>>>>>>>>>>>>:");
        // The parameter data hides the field: the bytes sent are the block passed in, over
        // this.connection and this.out.
        UsbDeviceConnection connection = this.connection;
        UsbEndpoint out = this.out;
        try {
            // With DEBUG on, each block is logged in full as hex, 8192 characters for a 4096-byte
            // block.
            if (DebugFlags.DEBUG)
                Log.d(TAG, "sendDataByBulkTransfer" + ByteUtils.toHex(data));
            // Waits at most 50 ms; only a count equal to the block length is a success.
            int suc = connection.bulkTransfer(out, data, data.length, 50);
            if (DebugFlags.DEBUG)
                Log.d(TAG, "sendDataByBulkTransfer 已经发送!" + suc);
            send_success = suc == data.length;
        } catch (Exception x) {
            x.printStackTrace();
        }
        // False when bulkTransfer failed, timed out, sent less or threw; run then ends the attempt.
        return send_success;
    }
}
