package host.usb;

import android.hardware.usb.UsbEndpoint;

import app.util.AppUtils;

import host.sdk.SensorFormat;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the USB thermal camera module: it answers the command protocol
 * on interface 1, streams 25600-byte frames and uploads its two calibration packages on the bulk IN
 * endpoint of interface 0, and takes firmware blocks on the bulk OUT endpoint of interface 0.
 *
 * <p>The frames come from a simulated plain scene: a warm spot on a cooler background with a slight
 * gradient; the spot drifts slowly along an ellipse. The sensor turns the scene's radiance into raw
 * counts with the integration and gain bytes last set by command {@code 0A 09}, per-pixel gain and
 * offset spread, an offset that follows the focal-plane temperature, and a little noise. While the
 * shutter is closed the frames show the shutter and carry status 1. Tests set the scene and the
 * device's behaviour with the setters and read its record of what the host sent.
 *
 * <p>Each command's reply waits for the UsbRequest that the same thread queues next (or a bulk read
 * of the reply endpoint). Frame requests ({@code 81}) get no reply.
 */
public class ThermalCameraStandIn {
    /** Endpoint addresses (see {@link CameraPlug}). */
    public static final int EP_BULK_OUT = 0x01, EP_BULK_IN = 0x82, EP_CMD_OUT = 0x03, EP_REPLY_IN = 0x84;
    /** Package upload start addresses of package 1 (high range) and 0 (low range). */
    public static final int ADDR_HIGH = 0x100000, ADDR_LOW = 0x132000;

    /** Per range (0 low, 1 high): resolution, integration and gain bytes, min and max in 0.01 C. */
    static final int[][] RANGE_BYTES = {{0x02, 0x40, 0x05}, {0x01, 0x08, 0x03}};
    static final int[] RANGE_T_MIN = {-2000, 0};
    static final int[] RANGE_T_MAX = {16000, 60000};
    static final int BASE_COUNT = 8000;
    /** Focal-plane temperature the offsets are referred to. */
    static final double FPA_REFERENCE = 30.0;

    // scene (C; sensor coordinates)
    private volatile float background = 22f;
    private volatile float spot = 36f;
    private volatile float spotSigma = 8f;
    private volatile float pathX = 60f, pathY = 45f, pathRx = 20f, pathRy = 12f;
    private volatile float drift = 0.005f;
    private double phase;
    private volatile float sceneEmissivity = 0.95f, sceneAmbient = 22f, sceneDistance = 0.6f;

    // sensor
    private volatile float focalPlane = 30f;
    private volatile float fpaDrift = 0f;
    private volatile float noise = 1f;
    private volatile int fps = 25;
    private final float startupShutter;
    private final double[] pixelGain = new double[SensorFormat.WIDTH * SensorFormat.HEIGHT];
    private final double[] pixelOffset = new double[pixelGain.length];
    private final double[] pixelDrift = new double[pixelGain.length];
    private final Random noiseRandom = new Random(7);

    // device state
    private volatile boolean plugged = true;
    private int mode;
    private boolean shutterClosed;
    private int nucCount;
    private int rangeRes = RANGE_BYTES[0][0], rangeInt = RANGE_BYTES[0][1], rangeGain = RANGE_BYTES[0][2];
    private int frameId;
    private int framesSent;
    private int unstableFrames;
    private long nextFrameNanos;
    private int version = 0x01020005;
    private int readyAfterPolls;
    private boolean neverReady;
    private int statusPolls;
    private final int[] coefficients = new int[8];
    private final int[] calibration = new int[20];

    // the record
    private final List<byte[]> commands = new ArrayList<>();
    private final List<byte[]> failedCommands = new ArrayList<>();

    // bulk IN: the data waiting for the host, from when it may be read
    private byte[] inData;
    private int inPos;
    private long inReadyNanos;

    // package upload
    private byte[] upload;
    private int uploadPos;
    private byte[] uploadChunk;

    // firmware download
    private ByteArrayOutputStream firmwareBlock;
    private ByteArrayOutputStream firmwareReceived;
    private int firmwareLength;
    private int firmwareBlockCount;
    private int refuseBlock = -1;
    private byte[] firmwareImage;

    private final Map<Thread, byte[]> replies = new ConcurrentHashMap<>();

    public ThermalCameraStandIn() {
        Random pattern = new Random(12090);
        for (int i = 0; i < pixelGain.length; i++) {
            pixelGain[i] = 1 + 0.03 * (pattern.nextDouble() * 2 - 1);
            pixelOffset[i] = 0.5 * (pattern.nextDouble() * 2 - 1);
            pixelDrift[i] = 0.3 + 0.2 * (pattern.nextDouble() * 2 - 1);
        }
        for (int i = 0; i < 4; i++) {
            coefficients[2 * i] = 10000;
        }
        for (int i = 0; i < 10; i++) {
            calibration[2 * i] = i * 100000;
            calibration[2 * i + 1] = i * 100000;
        }
        startupShutter = focalPlane - 1f;
    }

    // ---- scene and sensor knobs ----

    public void setBackground(float celsius) { background = celsius; }

    public void setSpot(float celsius) { spot = celsius; }

    public void setSpotRadius(float pixels) { spotSigma = pixels; }

    /** Puts the spot's centre at sensor (x, y) and keeps it there. */
    public synchronized void setSpotAt(float x, float y) {
        pathX = x;
        pathY = y;
        pathRx = 0;
        pathRy = 0;
    }

    /** How far the spot moves along its path per frame (radians; 0 keeps it still). */
    public void setDrift(float radiansPerFrame) { drift = radiansPerFrame; }

    public void setSceneEmissivity(float e) { sceneEmissivity = e; }

    public void setSceneAmbient(float celsius) { sceneAmbient = celsius; }

    public void setSceneDistance(float metres) { sceneDistance = metres; }

    public void setFocalPlane(float celsius) { focalPlane = celsius; }

    /** Focal-plane temperature change per frame sent (C). */
    public void setFpaDrift(float celsiusPerFrame) { fpaDrift = celsiusPerFrame; }

    public void setNoise(float counts) { noise = counts; }

    public void setFrameRate(int framesPerSecond) { fps = framesPerSecond; }

    /** The next frames carry status 2 (unstable). */
    public synchronized void makeUnstable(int frames) { unstableFrames = frames; }

    // ---- device knobs ----

    /** Version bytes d0..d3 as read by {@code 05 03}; shown as V{d1}.{d2}.{d3}.b{d0}. */
    public synchronized void setVersion(int d0, int d1, int d2, int d3) {
        version = d0 << 24 | (d1 & 0xff) << 16 | (d2 & 0xff) << 8 | (d3 & 0xff);
    }

    /** The run status reads 0 for the first polls, then 1. */
    public synchronized void setReadyAfterPolls(int polls) { readyAfterPolls = polls; }

    public synchronized void setNeverReady(boolean never) { neverReady = never; }

    /** Firmware block number index (0 first) is refused at its checksum, on every attempt. */
    public synchronized void refuseFirmwareBlock(int index) { refuseBlock = index; }

    /** Register 0x31..0x38 (coefficients k1, b1 .. k4, b4, x10000). */
    public synchronized void setCoefficient(int register, int value) { coefficients[register - 0x31] = value; }

    /** Register 0x11..0x24 (calibration table, x10000). */
    public synchronized void setCalibration(int register, int value) { calibration[register - 0x11] = value; }

    // ---- the record and the truth ----

    public synchronized List<byte[]> commands() {
        return new ArrayList<>(commands);
    }

    public synchronized List<String> commandsHex() {
        return hex(commands);
    }

    /** Commands the host wrote after the unplug (they failed: the device was gone), as hex. */
    public synchronized List<String> failedCommandsHex() {
        return hex(failedCommands);
    }

    private static List<String> hex(List<byte[]> frames) {
        List<String> list = new ArrayList<>();
        for (byte[] command : frames) {
            StringBuilder sb = new StringBuilder();
            for (byte b : command) {
                sb.append(sb.length() == 0 ? "" : " ").append(String.format("%02X", b & 0xff));
            }
            list.add(sb.toString());
        }
        return list;
    }

    /** How many commands with this opcode and subcode arrived (subcode ignored for the one-byte 81). */
    public synchronized int count(int opcode, int subcode) {
        int n = 0;
        for (byte[] c : commands) {
            if ((c[0] & 0xff) == opcode && (c.length == 1 || (c[1] & 0xff) == subcode)) {
                n++;
            }
        }
        return n;
    }

    /** Registers 0x11..0x24. */
    public synchronized int[] calibrationTable() { return calibration.clone(); }

    /** Registers 0x31..0x38. */
    public synchronized int[] coefficients() { return coefficients.clone(); }

    /** The last firmware image taken whole (every block and the total checksum right), else null. */
    public synchronized byte[] firmwareImage() { return firmwareImage; }

    /** Blocks accepted in the current or last download. */
    public synchronized int firmwareBlocks() { return firmwareBlockCount; }

    public synchronized boolean isShutterClosed() { return shutterClosed; }

    public synchronized int nucCount() { return nucCount; }

    /** The range the last {@code 0A 09} bytes select (0 low, 1 high), -1 for bytes of neither. */
    public synchronized int measureRange() { return rangeIndex(); }

    public synchronized int framesSent() { return framesSent; }

    /** The last {@code 04 F0} mode value. */
    public synchronized int mode() { return mode; }

    public boolean isPlugged() { return plugged; }

    void setPlugged(boolean p) { plugged = p; }

    /** True object temperature at sensor pixel (x, y) now. */
    public synchronized float sceneTemperature(int x, int y) {
        double sx = pathX + pathRx * Math.cos(phase), sy = pathY + pathRy * Math.sin(phase);
        double ground = background + 1.0 * (y / (SensorFormat.HEIGHT - 1.0) - 0.5)
                + 0.5 * (x / (SensorFormat.WIDTH - 1.0) - 0.5);
        double r2 = (x - sx) * (x - sx) + (y - sy) * (y - sy);
        return (float) (ground + (spot - ground) * Math.exp(-r2 / (2 * spotSigma * spotSigma)));
    }

    public synchronized float sceneMax() {
        float max = -Float.MAX_VALUE;
        for (int y = 0; y < SensorFormat.HEIGHT; y++) {
            for (int x = 0; x < SensorFormat.WIDTH; x++) {
                max = Math.max(max, sceneTemperature(x, y));
            }
        }
        return max;
    }

    public synchronized float sceneMin() {
        float min = Float.MAX_VALUE;
        for (int y = 0; y < SensorFormat.HEIGHT; y++) {
            for (int x = 0; x < SensorFormat.WIDTH; x++) {
                min = Math.min(min, sceneTemperature(x, y));
            }
        }
        return min;
    }

    /** The calibration package this camera uploads: 0 low range, 1 high range. */
    public byte[] calibrationPackage(int type) {
        byte[] p = new byte[SensorFormat.PKG_BYTES];
        SensorFormat.putI32(p, 0, SensorFormat.PKG_MAGIC);
        SensorFormat.putU16(p, SensorFormat.PKG_RANGE, type);
        SensorFormat.putI32(p, SensorFormat.PKG_T_MIN, RANGE_T_MIN[type]);
        SensorFormat.putI32(p, SensorFormat.PKG_T_MAX, RANGE_T_MAX[type]);
        p[SensorFormat.PKG_RES] = (byte) RANGE_BYTES[type][0];
        p[SensorFormat.PKG_INT] = (byte) RANGE_BYTES[type][1];
        p[SensorFormat.PKG_GAIN] = (byte) RANGE_BYTES[type][2];
        SensorFormat.putI32(p, SensorFormat.PKG_RESPONSIVITY,
                (int) Math.round(1000 * responsivity(RANGE_BYTES[type][1], RANGE_BYTES[type][2])));
        SensorFormat.putI32(p, SensorFormat.PKG_BASE, BASE_COUNT);
        for (int i = 0; i < pixelGain.length; i++) {
            SensorFormat.putU16(p, SensorFormat.PKG_GAIN_TABLE + 2 * i,
                    (int) Math.round(SensorFormat.GAIN_ONE / pixelGain[i]));
        }
        return p;
    }

    /** Counts per radiance unit for the integration and gain bytes. */
    static double responsivity(int integration, int gain) {
        return integration * gain / 4.0;
    }

    // ---- the USB side (called by the shadows) ----

    /** The host wrote to an OUT endpoint. */
    int onHostWrite(UsbEndpoint endpoint, byte[] data, int offset, int length) {
        byte[] bytes = new byte[length];
        System.arraycopy(data, offset, bytes, 0, length);
        if (!plugged) {
            if (endpoint.getAddress() == EP_CMD_OUT) {
                synchronized (this) {
                    failedCommands.add(bytes);
                }
            }
            return -1;
        }
        if (endpoint.getAddress() == EP_CMD_OUT) {
            byte[] reply = onCommand(bytes);
            if (reply == null) {
                replies.remove(Thread.currentThread());
            } else {
                replies.put(Thread.currentThread(), reply);
            }
        } else {
            onBulkData(bytes);
        }
        return length;
    }

    /** The host reads from an IN endpoint; waits for a frame that is not due yet. */
    int onHostRead(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeoutMs) {
        if (!plugged) {
            return -1;
        }
        if (endpoint.getAddress() == EP_REPLY_IN) {
            byte[] reply = replies.remove(Thread.currentThread());
            if (reply == null) {
                // Fails at once when this thread has no reply, unlike a bulk IN transfer on
                // Android, which waits up to its timeout for the device to send.
                return -1;
            }
            int n = Math.min(length, reply.length);
            System.arraycopy(reply, 0, buffer, offset, n);
            return n;
        }
        long waitNanos;
        synchronized (this) {
            if (inData == null || inPos >= inData.length) {
                // Returns -1 at once when no frame or upload chunk is waiting, where an Android
                // bulk read would wait up to the timeout for data.
                return -1;
            }
            waitNanos = inReadyNanos - System.nanoTime();
        }
        if (waitNanos > 0) {
            if (timeoutMs > 0 && waitNanos > timeoutMs * 1000000L) {
                sleepNanos(timeoutMs * 1000000L);
                return -1;
            }
            sleepNanos(waitNanos);
        }
        synchronized (this) {
            if (inData == null || inPos >= inData.length) {
                return -1;
            }
            int n = Math.min(length, inData.length - inPos);
            System.arraycopy(inData, inPos, buffer, offset, n);
            inPos += n;
            return n;
        }
    }

    /** A UsbRequest on the reply endpoint was queued: the reply of this thread's last command goes
     * into the buffer. False when there is none. */
    boolean onRequestQueued(ByteBuffer buffer) {
        byte[] reply = plugged ? replies.remove(Thread.currentThread()) : null;
        if (reply == null) {
            return false;
        }
        buffer.put(reply, 0, Math.min(reply.length, buffer.remaining()));
        return true;
    }

    private static void sleepNanos(long nanos) {
        try {
            Thread.sleep(nanos / 1000000L, (int) (nanos % 1000000L));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private synchronized void onBulkData(byte[] bytes) {
        if (firmwareBlock != null) {
            firmwareBlock.write(bytes, 0, bytes.length);
        }
    }

    private synchronized byte[] onCommand(byte[] c) {
        commands.add(c);
        int op = c[0] & 0xff;
        if (c.length == 1 && op == 0x81) {
            sendFrame();
            return null;
        }
        int sub = c.length > 1 ? c[1] & 0xff : 0;
        int value = c.length >= 7 ? be32(c, 3) : 0;
        switch (op) {
            case 0x05:
                return read(op, register(sub));
            case 0x0B:
                return read(op, sub == 0x03 && shutterClosed ? 1 : 0);
            case 0x04:
                if (sub == 0xF0) {
                    setMode(value);
                } else if (sub >= 0x11 && sub <= 0x24) {
                    calibration[sub - 0x11] = value;
                } else if (sub >= 0x31 && sub <= 0x38) {
                    coefficients[sub - 0x31] = value;
                }
                return echo(c);
            case 0x0A:
                if (sub == 0x03) {
                    shutterClosed = value == 1;
                } else if (sub == 0x04) {
                    nucCount++;
                } else if (sub == 0x09 && c.length >= 7) {
                    rangeRes = c[4] & 0xff;
                    rangeInt = c[5] & 0xff;
                    rangeGain = c[6] & 0xff;
                } else if (sub == 0x0A) {
                    mode = 0;
                }
                return echo(c);
            case 0x09:
                return packageCommand(c, sub, value);
            case 0x08:
                return firmwareCommand(c, sub, value);
            default:
                return echo(c);
        }
    }

    private int register(int sub) {
        if (sub == 0xF2) {
            statusPolls++;
            return neverReady || statusPolls <= readyAfterPolls ? 0 : 1;
        }
        if (sub == 0x03) {
            return version;
        }
        if (sub == 0x0C || sub == 0x0D) {
            return SensorFormat.PKG_BYTES;
        }
        if (sub >= 0x11 && sub <= 0x24) {
            return calibration[sub - 0x11];
        }
        if (sub >= 0x31 && sub <= 0x38) {
            return coefficients[sub - 0x31];
        }
        return 0;
    }

    private void setMode(int value) {
        mode = value;
        if (value == 1) {
            firmwareBlock = null;
            firmwareReceived = null;
        }
    }

    private byte[] packageCommand(byte[] c, int sub, int value) {
        if (sub == 0x00 && c.length >= 11 && mode == 3) {
            int type = value == ADDR_HIGH ? 1 : value == ADDR_LOW ? 0 : -1;
            if (type < 0) {
                return refuse(c);
            }
            byte[] pkg = calibrationPackage(type);
            int length = Math.min(be32(c, 7), pkg.length);
            upload = new byte[length];
            System.arraycopy(pkg, 0, upload, 0, length);
            uploadPos = 0;
            queueUploadChunk();
            return echo(c);
        }
        if (sub == 0x02 && c.length >= 11 && uploadChunk != null) {
            if (be32(c, 7) != uploadChunk.length || value != AppUtils.checksum(uploadChunk)) {
                return refuse(c);
            }
            uploadPos += uploadChunk.length;
            queueUploadChunk();
            return echo(c);
        }
        if (sub == 0x04 && upload != null) {
            byte[] sent = new byte[uploadPos];
            System.arraycopy(upload, 0, sent, 0, uploadPos);
            boolean whole = uploadPos == upload.length && value == AppUtils.checksum(sent);
            upload = null;
            uploadChunk = null;
            return whole ? echo(c) : refuse(c);
        }
        return refuse(c);
    }

    private void queueUploadChunk() {
        int n = Math.min(4096, upload.length - uploadPos);
        if (n <= 0) {
            uploadChunk = null;
            inData = null;
            return;
        }
        uploadChunk = new byte[n];
        System.arraycopy(upload, uploadPos, uploadChunk, 0, n);
        inData = uploadChunk;
        inPos = 0;
        inReadyNanos = System.nanoTime();
    }

    private byte[] firmwareCommand(byte[] c, int sub, int value) {
        if (sub == 0x00 && c.length >= 11 && mode == 1) {
            firmwareLength = be32(c, 7);
            firmwareBlock = new ByteArrayOutputStream();
            firmwareReceived = new ByteArrayOutputStream();
            firmwareBlockCount = 0;
            return echo(c);
        }
        if (sub == 0x02 && c.length >= 11 && firmwareBlock != null) {
            byte[] block = firmwareBlock.toByteArray();
            firmwareBlock.reset();
            if (be32(c, 7) != block.length || value != AppUtils.checksum(block)
                    || firmwareBlockCount == refuseBlock) {
                return refuse(c);
            }
            firmwareReceived.write(block, 0, block.length);
            firmwareBlockCount++;
            return echo(c);
        }
        if (sub == 0x04 && firmwareReceived != null) {
            byte[] image = firmwareReceived.toByteArray();
            firmwareBlock = null;
            firmwareReceived = null;
            if (image.length != firmwareLength || value != AppUtils.checksum(image)) {
                return refuse(c);
            }
            firmwareImage = image;
            return echo(c);
        }
        return refuse(c);
    }

    private int rangeIndex() {
        for (int i = 0; i < RANGE_BYTES.length; i++) {
            if (RANGE_BYTES[i][0] == rangeRes && RANGE_BYTES[i][1] == rangeInt && RANGE_BYTES[i][2] == rangeGain) {
                return i;
            }
        }
        return -1;
    }

    /** Makes the next frame and puts it on bulk IN, due one frame period after the last. */
    private void sendFrame() {
        if (mode != 2) {
            return;
        }
        long now = System.nanoTime();
        long period = 1000000000L / Math.max(1, fps);
        nextFrameNanos = Math.max(now, nextFrameNanos + period);
        inData = makeFrame();
        inPos = 0;
        inReadyNanos = nextFrameNanos;
        framesSent++;
    }

    private byte[] makeFrame() {
        frameId = (frameId + 1) & 0xffff;
        phase += drift;
        focalPlane += fpaDrift;
        double fpa = focalPlane;
        double shutterT = fpa - 1.0;
        int status = shutterClosed ? 1 : unstableFrames > 0 ? 2 : 0;
        if (!shutterClosed && unstableFrames > 0) {
            unstableFrames--;
        }
        double counts = responsivity(rangeInt, rangeGain);
        double fpaRadiance = SensorFormat.radiance(fpa);
        double shutterRadiance = SensorFormat.radiance(shutterT);
        double tau = SensorFormat.transmission(sceneDistance);
        double ambient = SensorFormat.radiance(sceneAmbient);
        byte[] f = new byte[SensorFormat.FRAME_BYTES];
        for (int y = 0; y < SensorFormat.HEIGHT; y++) {
            for (int x = 0; x < SensorFormat.WIDTH; x++) {
                int i = y * SensorFormat.WIDTH + x;
                double seen = shutterClosed ? shutterRadiance
                        : tau * (sceneEmissivity * SensorFormat.radiance(sceneTemperature(x, y))
                        + (1 - sceneEmissivity) * ambient) + (1 - tau) * ambient;
                double signal = pixelGain[i] * (seen - fpaRadiance) + pixelOffset[i]
                        + pixelDrift[i] * (fpa - FPA_REFERENCE);
                long raw = Math.round(BASE_COUNT + counts * signal + noise * noiseRandom.nextGaussian());
                SensorFormat.putU16(f, SensorFormat.pixelOffset(x, y), (int) Math.max(0, Math.min(65535, raw)));
            }
        }
        SensorFormat.putU16(f, SensorFormat.SYNC, SensorFormat.SYNC_WORD);
        SensorFormat.putU16(f, SensorFormat.FRAME_ID, frameId);
        SensorFormat.putU16(f, SensorFormat.STARTUP_SHUTTER_T, Math.round(startupShutter * 100));
        SensorFormat.putU16(f, SensorFormat.SHUTTER_T, (int) Math.round(shutterT * 100));
        SensorFormat.putU16(f, SensorFormat.LENS_T, (int) Math.round((fpa - 2.5) * 100));
        SensorFormat.putU16(f, SensorFormat.FOCAL_PLANE_T, (int) Math.round(fpa * 100));
        SensorFormat.putU16(f, SensorFormat.STATUS, status);
        SensorFormat.putU16(f, SensorFormat.RANGE, rangeIndex() & 0xffff);
        return f;
    }

    private static int be32(byte[] b, int pos) {
        return (b[pos] & 0xff) << 24 | (b[pos + 1] & 0xff) << 16 | (b[pos + 2] & 0xff) << 8 | (b[pos + 3] & 0xff);
    }

    private static byte[] echo(byte[] c) {
        return new byte[] {c[0], c.length > 1 ? c[1] : 0, c.length > 2 ? c[2] : 0};
    }

    /** A refusal: opcode and subcode, then 0xEE where an echo has the word count. */
    private static byte[] refuse(byte[] c) {
        return new byte[] {c[0], c.length > 1 ? c[1] : 0, (byte) 0xEE};
    }

    private static byte[] read(int op, int value) {
        return new byte[] {(byte) op, 4, (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }
}
