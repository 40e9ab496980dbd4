/*
 * Drives a USB camera over two channels: short command frames go out and come back on the
 * interrupt endpoints through AppUtils.transferCommand, while image and memory data arrive by bulk
 * reads or through the FirmwareReceiver and FirmwareSender helpers. Register reads build a
 * CommandFrame from an opcode, a subcode, a register count and a payload. They parse the reply as
 * a status byte, a byte count and then that many data bytes. The write commands succeed only when
 * checkResponse finds the request's three header bytes echoed back. Every transfer uses the
 * inherited connection and endpoint fields, and connect is the shown method that prepares the
 * device through release and setupInterfaces. Most methods catch and print exceptions and return
 * null, false or 0 instead of throwing.
 */
package camera.usb.control;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import app.camera.Listener;
import app.camera.SoftUpdateStarter;
import app.util.AppUtils;
import app.usb.command.CommandFrame;
import app.usb.device.control.connection.UsbConnectionManager;
import app.usb.transfer.FirmwareReceiver;
import app.usb.transfer.FirmwareSender;
import app.usb.util.ByteUtils;
import app.usb.util.DebugFlags;

import com.mitezo.uti120_mob.MainActivity;

public class CameraController extends UsbDeviceBase {

    /**
     * Bytes in one image frame: 25 * 1024 = 25600. frameBuffer is sized from it once, at
     * construction, so changing this field later does not resize the buffer. getOneFrameData
     * checks against the buffer's length, not against this value.
     */
    public int frameSize = 1024 * 25;

    /**
     * Shared buffer that getOneFrameData fills and then returns itself, so each call overwrites
     * the array that a caller got from the previous call.
     */
    public byte[] frameBuffer = new byte[frameSize];

    /**
     * Scratch space of 2048 bytes into which drainBadFrames reads leftover bulk data before a
     * frame request. Its contents are only logged.
     */
    public byte[] commandBuffer = new byte[1024 * 2];


    /**
     * Reads a block of device memory through FirmwareReceiver. It picks a start address and a
     * length register by frameType, reads the length from that register with getPkgLength, then
     * has the receiver fetch that many bytes. It returns the receiver's data only when the
     * receiver's result flag is set, and null when the receiver fails or any step throws.
     */
    public byte[] readFrameData(int frameType) {

        byte[] frameData = null;
        try {
            FirmwareReceiver firmwareReceiver = new FirmwareReceiver(
                    bulkConnection, interruptConnection, bulkOutEndpoint,
                    bulkInEndpoint, interruptOutEndpoint,
                    interruptInEndpoint, interruptRequest);

            byte[] offsetBytes = null;
            byte[] pkgLenBytes = null;
            int pkgLenInt = 0;
            // each frame type has its own start offset and its own length register
            if (frameType == 1) {

                // Type 1 uses start address 0x100000 and takes its length from register 0x0C. Any
                // other type, including 0 or a negative value, goes to the else branch, so there
                // is no invalid-type case.
                offsetBytes = ByteUtils.intToBeBytes(0x100000);
                pkgLenBytes = getPkgLength(0x0C);
                // The register's reply bytes become the byte count to fetch.
                pkgLenInt = ByteUtils.bytesToInt(pkgLenBytes);
            }
            else {
                offsetBytes = ByteUtils.intToBeBytes(0x132000);
                pkgLenBytes = getPkgLength(0x0d);
                pkgLenInt = ByteUtils.bytesToInt(pkgLenBytes);
            }
            // The length is encoded again from the parsed int, so leng matches size
            // rather than the raw register reply.
            pkgLenBytes = ByteUtils.intToBeBytes(pkgLenInt);
            firmwareReceiver.addr = offsetBytes;
            firmwareReceiver.size = pkgLenInt;
            firmwareReceiver.leng = ByteUtils.intToBeBytes(pkgLenInt);
            // The receiver fills this array, which is exactly size bytes long, so a length of zero
            // gives an empty array.
            firmwareReceiver.data = new byte[firmwareReceiver.size];
            firmwareReceiver.leng = pkgLenBytes;
            // run is called directly, so the whole transfer finishes on this thread before result
            // and data are read.
            firmwareReceiver.run();
            if (firmwareReceiver.result) {

                frameData = firmwareReceiver.data;

            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return frameData;
    }

    /**
     * Fetches one image in three steps. It first discards stale bulk data, then asks for the next
     * frame with the one-byte interrupt command 0x81, then does a single bulk read into
     * frameBuffer. Only a read that fills the whole 25600-byte buffer counts. A short or failed
     * read, or a request that throws, returns null.
     */
    public byte[] getOneFrameData()  {
       
        try {

            int length = 0;

            // Emptying the bulk pipe first keeps leftover bytes from an earlier frame from being
            // read as the start of this one.
            drainBadFrames(commandBuffer);

            boolean result = false;

            try {
                byte[] commandBytes = new byte[] { (byte) 0x81 };
                byte[] responseBuffer = new byte[64];
                // The reply goes into a local buffer and is ignored. Only whether this call throws
                // decides result.
                AppUtils.transferCommand(interruptConnection,
                        interruptOutEndpoint, interruptInEndpoint, interruptRequest,
                        commandBytes,
                        responseBuffer, false);
                result = true;
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            if (!result) {
                if (DebugFlags.DEBUG) {
                    Log.d("ContentValues", ">>>>>>>>sendOrder_Set_requestNextImg>>>>>>>>False:");
                }
                return null;
            }

            long beginTime = System.currentTimeMillis();
            if (DebugFlags.DEBUG) {
                Log.d("ContentValues", ">>>>>>>>getOneFrameData_Begin>>>>>>>>_beginTime::  " + beginTime);
            }

            // One read must deliver the whole frame; no second read is tried to top it up.
            length = readBulkData(frameBuffer);

            if (length != frameBuffer.length) {
                Log.d("getOneFrameData_X16", ">>>>>>>>>>>getOneFrameData_X16 return Null！ >>>>>>>>>> length:"
                        + length);
                return null;
            }

            // The field itself is returned, not a copy.
            return frameBuffer;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the shutter state with opcode 0x0b, subcode 0x03 and one register. The reply is taken
     * as a status byte, a byte count and then the data. The method copies count/4*4 bytes starting
     * at offset 2, so a count of 4 yields a 4-byte array and a count of 6 also yields 4. A reply
     * shorter than two bytes, or any exception, gives null.
     */
    public byte[] getShutterStatus()  {

        byte[] bytes = null;
        try {
            CommandFrame commandFrame = new CommandFrame();
            commandFrame.order[0] = 0x0b;
            commandFrame.subcommand[0] = 03;
            commandFrame.flag[0] = 1;
            commandFrame.load = new byte[] {};

            byte[] frameBytes = commandFrame.toBytes();

            // Room for the two header bytes plus four bytes per register: 2 + 1*4 = 6.
            byte[] responseBuffer = new byte[2 + commandFrame.flag[0]
                    * 4];
            byte[] resultBytes = AppUtils.transferCommand(interruptConnection,
                    interruptOutEndpoint, interruptInEndpoint, interruptRequest,
                    frameBytes,
                    responseBuffer, true);

            if (DebugFlags.DEBUG) {
                Log.d("ContentValues", ">>>>>>>>>>>>>getShutterStatus >>>>>>>>>>>::"
                        + ByteUtils.toHex(resultBytes));
            }

            byte[] bytesRespone_W = new byte[1];
            byte[] bytes_regNum = new byte[1];
            byte[] bytes_length = new byte[1];

            if (resultBytes == null
                    || resultBytes.length < bytesRespone_W.length + bytes_regNum.length) {
                return bytes;
            }
            bytesRespone_W[0] = resultBytes[0];

            bytes_length[0] = resultBytes[1];

            // Integer division drops any part of the count that is not a multiple of four. The
            // count is a signed byte, so a value of 0x80 or more becomes negative; the allocation
            // below then throws and the catch returns null.
            bytes_regNum[0] = (byte) (bytes_length[0] / 4);

            Log.d("Respone_Read", "bytes_regNum:" + bytes_regNum[0]);
            bytes = new byte[bytes_regNum[0] * 4];
            // If the count claims more bytes than the reply holds, arraycopy throws and the method
            // returns null.
            System.arraycopy(resultBytes, 2, bytes, 0, bytes.length);

        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return bytes;
    }

    /**
     * Same read-and-parse path as getShutterStatus, but with opcode 0x05, subcode 0x03 and no
     * debug hex log of the reply.
     */
    public byte[] readVersionRegister()  {

        byte[] bytes = null;
        try {
            CommandFrame commandFrame = new CommandFrame();
            commandFrame.order[0] = 0x05;
            commandFrame.subcommand[0] = 0x03;
            commandFrame.flag[0] = 1;
            commandFrame.load = new byte[] {};

            byte[] frameBytes = commandFrame.toBytes();

            byte[] responseBuffer = new byte[2 + commandFrame.flag[0]
                    * 4];
            byte[] resultBytes = AppUtils.transferCommand(interruptConnection,
                    interruptOutEndpoint, interruptInEndpoint, interruptRequest,
                    frameBytes,
                    responseBuffer, true);

            byte[] bytesRespone_W = new byte[1];
            byte[] bytes_regNum = new byte[1];
            byte[] bytes_length = new byte[1];

            if (resultBytes == null
                    || resultBytes.length < bytesRespone_W.length + bytes_regNum.length) {
                return bytes;
            }
            bytesRespone_W[0] = resultBytes[0];

            bytes_length[0] = resultBytes[1];

            bytes_regNum[0] = (byte) (bytes_length[0] / 4);

            Log.d("Respone_Read", "bytes_regNum:" + bytes_regNum[0]);
            bytes = new byte[bytes_regNum[0] * 4];
            System.arraycopy(resultBytes, 2, bytes, 0, bytes.length);

        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return bytes;
    }

    /**
     * Returns true only when both the bulk and the interrupt connection are non-null. Nothing is
     * sent to the device, so an open device that does not respond still passes.
     */
    public boolean checkConnection() {
        boolean isGood = false;
        try {
            String tag = "ContentValues";

            String errorMessage = ">>>>>>>>checkConnection>>>>>>>>mDeviceConnection_Bulk NULL！！";
            if (bulkConnection == null) {
                Log.e(tag, errorMessage);
            }
            else {

                errorMessage = ">>>>>>>>checkConnection>>>>>>>>mDeviceConnection_Interrupt NULL！！";
                if (interruptConnection == null) {
                    Log.e(tag, errorMessage);
                }
                else {
                    isGood = true;
                }
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return isGood;
    }

    /**
     * The listener is told calibration is starting before the shutter command is sent, whether or
     * not that command succeeds. If callback is not a SoftUpdateStarter, the cast throws and this
     * returns false without sending anything.
     */
    public boolean closeShutter() {
        try {

            if (callback != null) {
                Listener listener = ((SoftUpdateStarter) callback).controller.listener;
                if (listener != null) {
                    ((MainActivity.ActivityCallback) listener).onCalibrationStart();

                }
            }
            return shutterNow(1);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Mirror of closeShutter. The listener hears that calibration has ended before the shutter
     * command is sent. A callback that is not a SoftUpdateStarter makes the cast throw, and the
     * method returns false without sending anything.
     */
    public boolean openShutter() {
        try {

            if (callback != null) {
                Listener listener = ((SoftUpdateStarter) callback).controller.listener;
                if (listener != null) {
                    ((MainActivity.ActivityCallback) listener).onCalibrationEnd();

                }
            }
            // Value 0 is the open counterpart of the 1 sent by closeShutter.
            return shutterNow(0);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the register numbered regisetValue under opcode 0x05 and returns its data bytes,
     * parsed as in getShutterStatus. readFrameData calls it for registers 0x0C and 0x0d to learn
     * how many bytes to fetch. The value is cast to a byte, so only its low 8 bits select the
     * register.
     */
    public final byte[] getPkgLength(int regisetValue)  {

        byte[] bytes = null;
        try {
            CommandFrame commandFrame = new CommandFrame();
            commandFrame.order[0] = 0x05;
            commandFrame.subcommand[0] = (byte) regisetValue;
            commandFrame.flag[0] = 1;
            commandFrame.load = new byte[] {};

            byte[] frameBytes = commandFrame.toBytes();

            byte[] responseBuffer = new byte[2 + commandFrame.flag[0]
                    * 4];
            byte[] resultBytes = AppUtils.transferCommand(interruptConnection,
                    interruptOutEndpoint, interruptInEndpoint, interruptRequest,
                    frameBytes,
                    responseBuffer, true);

            byte[] bytesRespone_W = new byte[1];
            byte[] bytes_regNum = new byte[1];
            byte[] bytes_length = new byte[1];

            // Unlike the other read methods, this one does not return early on a short reply;
            // bytes just stays null.
            if (resultBytes != null
                    && resultBytes.length >= bytesRespone_W.length + bytes_regNum.length) {
                bytesRespone_W[0] = resultBytes[0];
                bytes_length[0] = resultBytes[1];
                bytes_regNum[0] = (byte) (bytes_length[0] / 4);

                Log.d("Respone_Read", "bytes_regNum:" + bytes_regNum[0]);
                bytes = new byte[bytes_regNum[0] * 4];
                System.arraycopy(resultBytes, 2, bytes, 0, bytes.length);

            }

            // With debug on and bytes null, new String(bytes) throws and the catch returns null,
            // which gives the same result as with debug off.
            if (DebugFlags.DEBUG) {
                Log.d("ContentValues", ">>>>>>>>>>>>>getPkgLeng >>>>>>>>>>>::" + ByteUtils.toHex(resultBytes)
                        + "\n_" + new String(bytes));
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return bytes;
    }


    /**
     * Same parse as getShutterStatus, for the register at subcode 0xF2 under opcode 0x05.
     */
    public byte[] getRunStatus()  {
        byte[] bytes = null;
        try {
            CommandFrame commandFrame = new CommandFrame();
            commandFrame.order[0] = 0x05;
            commandFrame.subcommand[0] = (byte) 0xF2;
            commandFrame.flag[0] = 1;
            commandFrame.load = new byte[] {};

            byte[] frameBytes = commandFrame.toBytes();

            byte[] responseBuffer = new byte[2 + commandFrame.flag[0]
                    * 4];
            byte[] resultBytes = AppUtils.transferCommand(interruptConnection,
                    interruptOutEndpoint, interruptInEndpoint, interruptRequest,
                    frameBytes,
            responseBuffer, true);

            if (DebugFlags.DEBUG) {
                Log.d("ContentValues", ">>>>>>>>>>>>>getRunStatus >>>>>>>>>>>::"
                        + ByteUtils.toHex(resultBytes));
            }

            byte[] bytesRespone_W = new byte[1];
            byte[] bytes_regNum = new byte[1];
            byte[] bytes_length = new byte[1];

            if (resultBytes == null
                    || resultBytes.length < bytesRespone_W.length + bytes_regNum.length) {
                return bytes;
            }
            bytesRespone_W[0] = resultBytes[0];

            bytes_length[0] = resultBytes[1];

            bytes_regNum[0] = (byte) (bytes_length[0] / 4);

            Log.d("Respone_Read", "bytes_regNum:" + bytes_regNum[0]);
            bytes = new byte[bytes_regNum[0] * 4];
            System.arraycopy(resultBytes, 2, bytes, 0, bytes.length);

        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        return bytes;
    }

    /**
     * True means every step of the transfer was acknowledged.
     */
    public boolean sendCommand(byte[] responseBuffer)  {
        try {
            FirmwareSender firmwareSender = new FirmwareSender(
                    bulkConnection, interruptConnection, bulkOutEndpoint,
                    bulkInEndpoint, interruptOutEndpoint,
                    interruptInEndpoint, interruptRequest);
            // The argument is the data the sender transfers, not a place for a reply. run finishes
            // on this thread before result is read.
            firmwareSender.data = responseBuffer;
            firmwareSender.run();
            return firmwareSender.result;
        }
        catch (Exception e) {
            e.printStackTrace();
        }


        return false;
    }

    /**
     * General form of the register reads. registerValue fills the opcode byte, subcodeGroup the
     * subcode byte and bytesCount the register-count byte, each cut to 8 bits. Without a payload
     * the load is bytesCount*4 zero bytes; for bytesCount 2 that is 8 zeros and a 10-byte reply
     * buffer. The reply is parsed as in getShutterStatus, and a short reply leaves the result
     * null.
     */
    public byte[] readRegisterCommon(int registerValue, int subcodeGroup, int bytesCount,
            byte[] payload)  {

        byte[] bytes = null;
        try {
            CommandFrame commandFrame = new CommandFrame();

            commandFrame.order[0] = (byte) registerValue;
            commandFrame.subcommand[0] = (byte) subcodeGroup;
            commandFrame.flag[0] = (byte) bytesCount;
            // A bytesCount from 128 to 255 becomes negative after the byte cast; for example 200
            // becomes -56. This allocation then throws and the method returns null.
            commandFrame.load = new byte[commandFrame.flag[0] * 4];
            if (payload != null) {
                // A payload replaces the zero load outright, and its length is not checked against
                // bytesCount.
                commandFrame.load = payload;
            }

            byte[] frameBytes = commandFrame.toBytes();

            byte[] responseBuffer = new byte[2 + commandFrame.flag[0]
                    * 4];
            byte[] resultBytes = AppUtils.transferCommand(interruptConnection,
                    interruptOutEndpoint, interruptInEndpoint, interruptRequest,
                    frameBytes,
                    responseBuffer, true);

            byte[] bytesRespone_W = new byte[1];
            byte[] bytes_regNum = new byte[1];
            byte[] bytes_length = new byte[1];

            if (resultBytes != null
                    && resultBytes.length >= bytesRespone_W.length + bytes_regNum.length) {
                bytesRespone_W[0] = resultBytes[0];

                bytes_length[0] = resultBytes[1];
                bytes_regNum[0] = (byte) (bytes_length[0] / 4);

                Log.d("Respone_Read", "bytes_regNum:" + bytes_regNum[0]);
                bytes = new byte[bytes_regNum[0] * 4];
                System.arraycopy(resultBytes, 2, bytes, 0, bytes.length);

            }

            if (DebugFlags.DEBUG) {
                Log.d("ContentValues", ">>>>>>>>>>>>>readRegisterValue_Common >>>>>>>>>>>::"
                        + ByteUtils.toHex(resultBytes) + "\n_" + new String(bytes));
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return bytes;
    }

    /**
     * The order of steps matters. Any earlier connection is released first, then the new context,
     * callback and device are stored before setupInterfaces runs. The callback's update runs only
     * when both connections are present. The connection manager is created and started no matter
     * what happened before, even with a null device. Each stage has its own catch, so a failure in
     * one stage does not skip the next.
     */
    public void connect(Context context, ActionListener callback, UsbDevice device) {
        try {
            release(context);

            this.context = context;
            this.callback = callback;
            this.device = device;

            if (this.device != null) {
                setupInterfaces(device);
                try {

                    // A callback that is not a SoftUpdateStarter throws on the cast inside, and
                    // that exception is only printed.
                    if (checkConnection() && callback != null) {
                        try {
                            ((SoftUpdateStarter) callback).update();
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            try {
                listener = new UsbDeviceListener(this);
                connector = new UsbConnectionManager(
                        context,
                        listener);

                connector.start();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // a reply is accepted when it echoes the request's opcode, subcode and register count
    public static boolean checkResponse(CommandFrame req, byte[] replyFrame) {
        boolean result = false;
        try {
            if (req == null || replyFrame == null) {

                Log.e("checkRespone_W",
                        "checkRespone_W>>>>>>>>>>>>>>>null");
                return result;
            }

            // At least three bytes are needed to hold the three echoed header fields.
            if (replyFrame.length < 3)
                return result;

            byte expectOpcode = req.order[0];
            if ((expectOpcode & 0xFF) != (replyFrame[0] & 0xFF)) {
                return result;
            }

            byte expectSubcode = req.subcommand[0];
            if ((expectSubcode & 0xFF) != (replyFrame[1] & 0xFF)) {
                return result;
            }

            byte expectflags = req.flag[0];
            if ((expectflags & 0xFF) != (replyFrame[2] & 0xFF)) {
                return result;
            }

            // Only the header is compared. The data bytes after it are not inspected, so a write
            // reply counts as good whatever value it carries.
            result = true;

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Sleeps 1 ms, then does one bulk read into buffer through AppUtils.bulkRead and returns the
     * length it reports. If the sleep or the read throws, the exception is printed and 0 is
     * returned, which drainBadFrames treats as an empty pipe.
     */
    public final int readBulkData(byte[] buffer)  {

        int length = 0;
        try {

            Thread.sleep(1);

            length = AppUtils.bulkRead(bulkConnection, bulkInEndpoint,
                    buffer, 1024 * 4, 0);

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return length;
    }

    /**
     * Only forwards to the base class. connect calls it before setting up a new device.
     */
    @Override
    public void release(Context contex) {
        super.release(contex);
    }

    /**
     * Keeps reading the bulk endpoint until a read returns 0 or less, and logs each non-empty
     * chunk as hex along with its length. A device that keeps sending data keeps this loop
     * running.
     */
    public void drainBadFrames(byte[] buffer)  {

        int length;

        try {
            do {

                length = readBulkData(buffer);
                if (length > 0) {
                    try {
                        // Only the bytes actually read are copied, so older data further along the
                        // buffer is not logged.
                        byte[] bytesData = new byte[length];

                        System.arraycopy(buffer, 0, bytesData, 0, length);

                        Log.e("ContentValues", ">>>>>>>>>>>frame has bad data>>>>>>>>>>>>:"
                                + ByteUtils.toHex(bytesData) + "_");
                        Log.e("ContentValues",
                                ">>>>>>>>>>>frame  has bad data length:>>>>>>>>>>>>:" + length);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } while (length > 0);
        }

        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes registers with the same header layout as readRegisterCommon, but success is decided
     * by checkResponse rather than by the reply data. With no payload the load is the big-endian
     * int 1, whatever bytesCount is; the zero-filled array made first is replaced before it is
     * used.
     */
    public boolean setRegisterCommon(int registerValue, int subcodeGroup, int bytesCount,
            byte[] payload)  {

        try {
            CommandFrame commandFrame = new CommandFrame();

            commandFrame.order[0] = (byte) registerValue;
            commandFrame.subcommand[0] = (byte) subcodeGroup;
            commandFrame.flag[0] = (byte) bytesCount;
            commandFrame.load = new byte[commandFrame.flag[0] * 4];
            commandFrame.load = ByteUtils.intToBeBytes(1);
            if (payload != null) {
                commandFrame.load = payload;
            }

            byte[] frameBytes = commandFrame.toBytes();

            // The reply buffer still grows with bytesCount, as 2 + bytesCount*4, although only the
            // three header bytes are checked.
            byte[] responseBuffer = new byte[2 + commandFrame.flag[0]
                    * 4];
            byte[] resultBytes = AppUtils.transferCommand(interruptConnection,
                    interruptOutEndpoint, interruptInEndpoint, interruptRequest,
                    frameBytes,
                    responseBuffer, true);

            if (DebugFlags.DEBUG) {
                Log.d("ContentValues", ">>>>>>>>>>>>>setRegister_Common >>>>>>>>>>>::"
                        + ByteUtils.toHex(resultBytes));
            }

            boolean isGood = checkResponse(commandFrame, resultBytes);
            if (isGood) {
                return true;
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Writes status to subcode 0xF0 under opcode 0x04 as four big-endian bytes; for example, 1
     * becomes 00 00 00 01. Returns true only when the reply echoes the header.
     */
    public boolean setUploadStatus(int status) {

        boolean isGood = false;
        try {
            CommandFrame commandFrame = new CommandFrame();
            commandFrame.order[0] = 0x04;
            commandFrame.subcommand[0] = (byte) 0xF0;
            commandFrame.flag[0] = 1;
            commandFrame.load = new byte[4];
            // The status is sent as a big-endian int. The 4-byte buffer above is
            // replaced by this line.
            commandFrame.load = ByteUtils.intToBeBytes(status);

            byte[] frameBytes = commandFrame.toBytes();

            // Sized to the three header bytes that checkResponse compares.
            byte[] responseBuffer = new byte[3];
            byte[] resultBytes = AppUtils.transferCommand(interruptConnection,
                    interruptOutEndpoint, interruptInEndpoint, interruptRequest,
                    frameBytes,
                    responseBuffer, true);

            isGood = checkResponse(commandFrame, resultBytes);
            if (isGood) {
                return true;
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Sends payload to opcode 0x0a, subcode 0x09, with one register. With a null payload, four
     * zero bytes are sent instead. The payload's length is not checked against the single-register
     * count in the header.
     */
    public boolean setMeasureRange(byte[] payload)  {
        boolean isGood = false;

        try {
            CommandFrame commandFrame = new CommandFrame();
            commandFrame.order[0] = 0x0a;
            commandFrame.subcommand[0] = 0x09;
            commandFrame.flag[0] = 1;
            commandFrame.load = new byte[commandFrame.flag[0]
                    * 4];
            if (payload != null) {
                commandFrame.load = payload;
            }

            byte[] frameBytes = commandFrame.toBytes();

            byte[] responseBuffer = new byte[2 + commandFrame.flag[0]
                    * 4];
            byte[] resultBytes = AppUtils.transferCommand(interruptConnection,
                    interruptOutEndpoint, interruptInEndpoint, interruptRequest,
                    frameBytes,
                    responseBuffer, true);

            if (DebugFlags.DEBUG) {
                Log.d("ContentValues", ">>>>>>>>>>>>>setMeasureRange >>>>>>>>>>>::"
                        + ByteUtils.toHex(resultBytes));
            }

            isGood = checkResponse(commandFrame, resultBytes);
            if (isGood) {
                return true;
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * The value is sent as a big-endian int. closeShutter passes 1 and openShutter passes 0.
     */
    public boolean shutterNow(int value)  {
        boolean isGood = false;
        try {
            CommandFrame commandFrame = new CommandFrame();
            commandFrame.order[0] = 0x0a;
            commandFrame.subcommand[0] = 0x03;
            commandFrame.flag[0] = 1;
            commandFrame.load = new byte[commandFrame.flag[0]
                    * 4];
            commandFrame.load = ByteUtils.intToBeBytes(value);

            byte[] frameBytes = commandFrame.toBytes();

            byte[] responseBuffer = new byte[2 + commandFrame.flag[0]
                    * 4];
            // This call passes false as the last argument of transferCommand, as the frame request
            // in getOneFrameData does; the other commands here pass true.
            byte[] resultBytes = AppUtils.transferCommand(interruptConnection,
                    interruptOutEndpoint, interruptInEndpoint, interruptRequest,
                    frameBytes,
                    responseBuffer, false);

            if (DebugFlags.DEBUG) {
                Log.d("ContentValues", ">>>>>>>>>>>>>shutterNow >>>>>>>>>>>::" + ByteUtils.toHex(resultBytes));
            }

            isGood = checkResponse(commandFrame, resultBytes);
            if (isGood) {
                return true;
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Sends the big-endian int 1 to opcode 0x0a, subcode 0x04, with one register, and returns true
     * only when the reply echoes that header. It shares opcode 0x0a with shutterNow and
     * setMeasureRange; the three differ only in subcode and load.
     */
    public boolean runNuc()  {
        boolean isGood = false;

        try {
            CommandFrame commandFrame = new CommandFrame();
            commandFrame.order[0] = 0x0a;
            commandFrame.subcommand[0] = 0x04;
            commandFrame.flag[0] = 1;
            commandFrame.load = new byte[commandFrame.flag[0]
                    * 4];
            commandFrame.load = ByteUtils.intToBeBytes(1);

            byte[] frameBytes = commandFrame.toBytes();

            byte[] responseBuffer = new byte[2 + commandFrame.flag[0]
                    * 4];
            byte[] resultBytes = AppUtils.transferCommand(interruptConnection,
                    interruptOutEndpoint, interruptInEndpoint, interruptRequest,
                    frameBytes,
                    responseBuffer, true);

            if (DebugFlags.DEBUG) {
                Log.d("ContentValues", ">>>>>>>>>>>>>nuc >>>>>>>>>>>::" + ByteUtils.toHex(resultBytes));
            }

            isGood = checkResponse(commandFrame, resultBytes);
            if (isGood) {
                return true;
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
