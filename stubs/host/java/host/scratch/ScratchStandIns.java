package host.scratch;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.*;
import org.robolectric.RuntimeEnvironment;
import app.usb.command.CommandFrame;
import app.util.AppUtils;
import com.mitezo.guidelib.GuideSdkMitezo;
import host.usb.*;
import java.nio.ByteBuffer;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchStandIns {
    UsbDeviceConnection ctl, data; UsbEndpoint bulkOut, bulkIn, cmdOut, replyIn; UsbRequest req;

    void open(Context c, UsbDevice d) {
        UsbManager m = (UsbManager) c.getSystemService(Context.USB_SERVICE);
        assertTrue(m.hasPermission(d));
        UsbInterface i0 = d.getInterface(0), i1 = d.getInterface(1);
        data = m.openDevice(d); assertTrue(data.claimInterface(i0, true));
        bulkOut = i0.getEndpoint(0); bulkIn = i0.getEndpoint(i0.getEndpointCount() - 1);
        ctl = m.openDevice(d); assertTrue(ctl.claimInterface(i1, true));
        cmdOut = i1.getEndpoint(0); replyIn = i1.getEndpoint(1);
        req = new UsbRequest(); req.initialize(ctl, replyIn);
    }

    byte[] cmd(int op, int sub, int... words) {
        CommandFrame f = new CommandFrame();
        f.order[0] = (byte) op; f.subcommand[0] = (byte) sub; f.flag[0] = (byte) words.length;
        f.load = new byte[words.length * 4];
        for (int i = 0; i < words.length; i++) { int v = words[i]; f.load[4*i] = (byte)(v>>24); f.load[4*i+1]=(byte)(v>>16); f.load[4*i+2]=(byte)(v>>8); f.load[4*i+3]=(byte)v; }
        return f.toBytes();
    }
    byte[] send(byte[] c, int replyLen) { return AppUtils.transferCommand(ctl, cmdOut, replyIn, req, c, new byte[replyLen], true); }
    int readReg(int sub) { byte[] r = send(cmd(5, sub), 6); assertEquals(4, r[1]); return (r[2]&0xff)<<24|(r[3]&0xff)<<16|(r[4]&0xff)<<8|(r[5]&0xff); }

    @Test
    public void protocolAndSdk() {
        Context c = RuntimeEnvironment.getApplication();
        ThermalCameraStandIn cam = new ThermalCameraStandIn();
        UsbDevice d = CameraPlug.plugIn(c, cam);
        open(c, d);
        assertEquals(1, readReg(0xF2));
        assertEquals(0x01020005, readReg(0x03));
        int len1 = readReg(0x0C);
        assertEquals(10000, readReg(0x31));
        // echo
        byte[] e = send(cmd(4, 0xF0, 0), 64);
        assertArrayEquals(new byte[]{4, (byte)0xF0, 1}, Arrays.copyOf(e, 3));
        // package upload of package 1
        assertEquals(1, send(cmd(4, 0xF0, 3), 3)[2]);
        assertEquals(2, send(cmd(9, 0, 0x100000, len1), 64)[2]);
        byte[] pkg = new byte[len1]; int count = 0; byte[] rb = new byte[4096];
        while (true) {
            byte[] got = AppUtils.bulkRead(data, bulkIn, rb);
            if (got.length <= 0) break;
            System.arraycopy(got, 0, pkg, count, got.length); count += got.length;
            byte[] ack = send(cmd(9, 2, AppUtils.checksum(got), got.length), 3);
            assertEquals(2, ack[2]);
            if (got.length < 4096) break;
        }
        assertEquals(len1, count);
        assertEquals(1, send(cmd(9, 4, AppUtils.checksum(pkg)), 64)[2]);
        assertArrayEquals(cam.calibrationPackage(1), pkg);
        // firmware download with refusal-free path
        byte[] fw = new byte[8192]; for (int i = 0; i < fw.length; i++) fw[i] = (byte) (i * 7);
        assertEquals(1, send(cmd(4, 0xF0, 1), 64)[2]);
        assertEquals(2, send(cmd(8, 0, 0x08080000, fw.length), 64)[2]);
        for (int off = 0; off < fw.length; off += 4096) {
            byte[] blk = Arrays.copyOfRange(fw, off, Math.min(fw.length, off + 4096));
            data.bulkTransfer(bulkOut, blk, blk.length, 50);
            assertEquals(2, send(cmd(8, 2, AppUtils.checksum(blk), blk.length), 64)[2]);
        }
        assertEquals(1, send(cmd(8, 4, AppUtils.checksum(fw)), 64)[2]);
        assertArrayEquals(fw, cam.firmwareImage());
        // frames
        assertEquals(1, send(cmd(4, 0xF0, 2), 3)[2]);
        GuideSdkMitezo sdk = new GuideSdkMitezo();
        sdk.guideCoreParsePackage(0, cam.calibrationPackage(0));
        sdk.guideCoreParsePackage(1, pkg);
        sdk.guideCoreInit(2f);
        Bitmap bmp = Bitmap.createBitmap(180, 240, Bitmap.Config.ARGB_8888);
        int[] pal = new int[256]; for (int i = 0; i < 256; i++) pal[i] = 0xff000000 | i << 16 | (255 - i);
        cam.setDrift(0); cam.setSpotAt(60, 45);
        long t0 = System.nanoTime();
        short[] y16 = new short[10800];
        for (int n = 0; n < 30; n++) {
            if (n == 5) send(cmd(0x0A, 3, 1), 6);
            if (n == 8) send(cmd(0x0A, 3, 0), 6);
            AppUtils.transferCommand(ctl, cmdOut, replyIn, req, new byte[]{(byte)0x81}, new byte[64], false);
            byte[] frame = new byte[25600];
            int got = AppUtils.bulkRead(data, bulkIn, frame, 4096, 0);
            assertEquals(25600, got);
            int status = frame[24] & 0xff;
            sdk.guideCoreConvertXToImage(frame, bmp, pal, true, false, 3);
            if (status == 1) sdk.guideCoreUpdateB(frame);
            sdk.guideCoreGetCurrentY16(y16);
            int max = 0, min = 255; for (short s : y16) { max = Math.max(max, s); min = Math.min(min, s); }
            System.out.println("frame " + n + " status " + status + " y16 " + min + ".." + max + " -> "
                + sdk.guideCoreMeasureTempByY16(min) + " .. " + sdk.guideCoreMeasureTempByY16(max) + " centre " + sdk.guideCoreMeasureTempByY16(y16[5445]));
        }
        System.out.println("30 frames in ms " + (System.nanoTime() - t0) / 1e6 + " scene " + cam.sceneMin() + " .. " + cam.sceneMax() + " centre " + cam.sceneTemperature(60,45));
        // high range: 300 C spot
        cam.setSpot(300);
        sdk.guideCoreSetMeasureMode(1);
        send(cmd(0x0A, 9, (sdk.guideCoreGetRes(1) & 0xff) << 16 | (sdk.guideCoreGetInt(1) & 0xff) << 8 | (sdk.guideCoreGetGain(1) & 0xff)), 6);
        assertEquals(1, cam.measureRange());
        for (int n = 0; n < 3; n++) {
            AppUtils.transferCommand(ctl, cmdOut, replyIn, req, new byte[]{(byte)0x81}, new byte[64], false);
            byte[] frame = new byte[25600];
            AppUtils.bulkRead(data, bulkIn, frame, 4096, 0);
            sdk.guideCoreConvertXToImage(frame, bmp, pal, true, false, 3);
            sdk.guideCoreGetCurrentY16(y16);
            int max = 0, min = 255; for (short s : y16) { max = Math.max(max, s); min = Math.min(min, s); }
            System.out.println("high " + sdk.guideCoreMeasureTempByY16(min) + " .. " + sdk.guideCoreMeasureTempByY16(max));
        }
        System.out.println(cam.commandsHex().subList(0, 12));
        CameraPlug.unplug(c);
        assertEquals(-1, data.bulkTransfer(bulkIn, new byte[10], 10, 0));
    }
}
