/*
 * Turns one YUY2 frame into a false-colour YUY2 frame, either directly through exe or on its own
 * thread through run. exe keeps the luma byte of each pixel as a gray level and, in temperature
 * mode, reads a block of 16-bit values placed after the image. It then rotates, mirrors and
 * smooths the gray array and writes chroma looked up in the colormap. exe rewrites w_y8, h_y8,
 * arry_Y8 and the temperature and position fields, so these describe the output only after it has
 * run, and a second call on the same instance starts from dimensions that have already been
 * changed.
 */
package com.serenegiant.usb.common;

import android.os.Environment;
import android.util.Log;


import java.io.File;

/**
 * 画面温度分析线程
 */
public class Yuy2FrameAnalyzer extends Thread {

    public String TAG = Yuy2FrameAnalyzer.class.getSimpleName();

    /**
     * When true, exe dumps every gray value of the frame to tmpData.txt on external storage.
     */
    public boolean logCount = false;

    public boolean useGaussianFilter = true;

    /**
     * When set, the image fills the first half of the input rows, and getTampData reads 20 bytes
     * starting right after it.
     */
    public boolean isTmpMode;
    public boolean isRot90 = true;
    public int rot90_Time = 1;//90度顺时针旋转次数

    public boolean isL2R;
    public byte[] arry_Yuy2;
    public int h_y8;
    public int w_y8;

    /**
     * Holds one gray level from 0 to 255 per pixel in row-major order, w_y8 * h_y8 entries, and
     * each transform step in exe replaces it.
     */
    public int[] arry_Y8;

    /**
     * w_y8 and h_y8 give the pixel size of arry_Yuy2, at two bytes per pixel. In temperature mode
     * h_y8 includes the extra rows. colormap is kept as the same array that is passed in.
     */
    public Yuy2FrameAnalyzer(boolean isTmpMode, byte[] arry_Yuy2, int w_y8, int h_y8, int... colormap) {
        super();
        this.isTmpMode = isTmpMode;
        this.arry_Yuy2 = arry_Yuy2;
        this.w_y8 = w_y8;
        this.h_y8 = h_y8;
        this.mColormap = colormap;
    }


    public int[] getArry_Y8() {
        return arry_Y8;
    }

    public int getH_y8() {
        return h_y8;
    }

    public int getW_y8() {
        return w_y8;
    }

    /*--------------------- 帧温 ---------------------*/
    // 工程色杯 [0最低最暗] - [255最高最亮]
    public int[] mColormap;

    // 最高温
    public double MaxTemper = 0;
    // 最低温
    public double MinTemper = 65535;
    // 中心温
    public double CenterTemper = 100;


    /**
     * These are the pixel coordinates of the minimum, maximum and centre readings. getTampData
     * fills them and maps them into the rotated and mirrored output frame.
     */
    public int PostYMax;
    public int PostXMax;
    public int PostXMin;
    public int PostYMin;

    public int PostXCenter;
    public int PostYCenter;


    /**
     * 处理YUY2
     *
     * @return 彩色 YUY2 数据
     */
    public byte[] exe() {
        byte[] srcYuy2 = arry_Yuy2;

        long timesa = System.currentTimeMillis();
        // yuy2 -> y8


        if (isTmpMode) {
            // Halving must come before getTampData, because its read offset w_y8 * h_y8 * 2 then
            // points just past the image. For example, a 256 x 384 input gives a 256 x 192 image
            // and a data block starting at byte 98304.
            h_y8 = h_y8 / 2;
            getTampData();
        }


        arry_Y8 = new int[w_y8 * h_y8];

        // y8 -> 彩色图
        byte[] colorYuy2;
        colorYuy2 = new byte[w_y8 * h_y8 * 2];

        // 提取 Y 分量
        StringBuilder logStr = new StringBuilder("\n>>>>>>>>>>logStr begin" + ">>>>>>>>>>>>>>>>>\n");
        int count = -1;

        // YUY2 stores pixel pairs as Y0 U Y1 V, so bytes i and i + 2 of each 4-byte group are the
        // two luma values and the chroma bytes are skipped. A buffer of 2N bytes yields N gray
        // values; with N = 4, i takes the values 0 and 4.
        for (int i = 0; i < w_y8 * h_y8 * 2 - 3; i += 4) {
            int grayA = srcYuy2[i] & 0xFF;
            int grayB = srcYuy2[i + 2] & 0xFF;
            //设置灰度范围 0 - 255之间

            grayA = checkGrayValue(grayA);
            grayB = checkGrayValue(grayB);

            // count starts at -1 and is compared before it is incremented, so the stored index
            // runs 0, 1, 2 and so on. A line break is logged whenever the index is a nonzero
            // multiple of 89.
            if (count++ < w_y8 * h_y8) {
                arry_Y8[count] = grayA;
                // log
                logStr.append("_").append(grayA);
                if (count % 89 == 0 && count != 0) {
                    logStr.append("##\n");
                }
            }

            if (count++ < w_y8 * h_y8) {
                arry_Y8[count] = grayB;
                //log
                logStr.append("_").append(grayB);
                if (count % 89 == 0 && count != 0) {
                    logStr.append("##\n");
                }
            }
        }

        logStr.append("\n>>>>>>logStr end>>>>>>>>>>>>>>>>>>>>>>>>>\n");
        logStr.append(count);
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "tmpData" + ".txt";
        if (logCount) {
            try {
                FileUtil.delFile(new File(filePath));
                FileUtil.AppendFile(filePath, logStr.toString());
                Log.d(TAG, "srcYuy2 length: >>" + srcYuy2.length);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }


        // Each quarter turn swaps w_y8 and h_y8, so later steps and the getters see the rotated
        // size; with rot90_Time = 1, a 256 x 192 image becomes 192 x 256.
        if (isRot90) {
            for (int i = 0; i < rot90_Time; i++) {
                arry_Y8 = ColorUtil.rot90_F(arry_Y8, w_y8, h_y8);
                int temp = w_y8;
                w_y8 = h_y8;
                h_y8 = temp;
            }
        }
        if (isL2R) {
            arry_Y8 = ColorUtil.rotL2R(arry_Y8, w_y8, h_y8);
        }
        if (useGaussianFilter) {
            for (int i = 0; i < 1; i++) {
                ColorUtil.gaussianFilter(arry_Y8, w_y8, h_y8);
            }

        }

        // Rebuilds YUY2 at two bytes per pixel: each gray value becomes its pixel's Y byte. Each
        // even pixel also writes the shared U byte at p + 1 and V byte at p + 3 from the colormap,
        // so both pixels of a pair take the chroma of the first. For example, pixel 4 writes bytes
        // 8, 9 and 11, and pixel 5 writes byte 10.
        int count2 = 0;
        for (int gray : arry_Y8) {
            int p = count2 * 2;
            byte y = (byte) (gray & 0xFF);
            colorYuy2[p] = y;
            if (count2 % 2 == 0) {
                int u = arry_Y8[count2 + 1];
                colorYuy2[p + 1] = ColorUtil.getYUVColorByGray(y, 2, mColormap);
                colorYuy2[p + 3] = ColorUtil.getYUVColorByGray(y, 3, mColormap);
            }
            count2++;
        }
        return colorYuy2;
    }

    /**
     * Limits the value to 0 to 255. Callers have already masked it with 0xFF, so values pass
     * through unchanged.
     */
    private int checkGrayValue(int grayValue) {
        int tempA = grayValue > 255 ? 255 : grayValue;
        grayValue = tempA < 0 ? 0 : tempA;
        return grayValue;
    }

    /**
     * 获取Tamp 数据。（2w * h 开始的20个字节）
     */
    private void getTampData() {
        int width = w_y8;
        int index1 = w_y8 * h_y8 * 2;
        index1 += 20 - 1;
        int wordIndex = 0;
        // Reads ten big-endian 16-bit words from 20 bytes. Word 0 is skipped, words 1 to 3 give
        // the minimum, maximum and centre readings in tenths, and words 4 to 9 give x and y of the
        // minimum, maximum and centre points.
        for (int i = w_y8 * h_y8 * 2; i < index1; i = i + 2) {
            int high = arry_Yuy2[i] & 0xFF;
            int low = arry_Yuy2[i + 1] & 0xFF;
            int word = (high & 0xFF) << 8 | (low & 0xFF);
            if (wordIndex == 1) {
                // word / 10 is integer division done before widening to double, so a word of 365
                // gives 36.0, not 36.5.
                MinTemper = word / 10;
            } else if (wordIndex == 2) {
                MaxTemper = word / 10;
            } else if (wordIndex == 3) {
                CenterTemper = word / 10;
            } else if (wordIndex == 4) {
                PostXMin = word;
            } else if (wordIndex == 5) {
                PostYMin = word;
            } else if (wordIndex == 6) {
                PostXMax = word;
            } else if (wordIndex == 7) {
                PostYMax = word;
            } else if (wordIndex == 8) {
                PostXCenter = word;
            } else if (wordIndex == 9) {
                PostYCenter = word;
            }
            wordIndex++;
        }
        // A quarter turn maps (x, y) to (y, w_y8 - 1 - x), using the width before rotation. With
        // w_y8 = 256, (10, 40) becomes (40, 245).
        if (isRot90) {
            int temp = PostXMin;
            PostXMin = PostYMin;
            PostYMin = w_y8 - 1 - temp;
            temp = PostXMax;
            PostXMax = PostYMax;
            PostYMax = w_y8 - 1 - temp;

            temp = PostXCenter;
            PostXCenter = PostYCenter;
            PostYCenter = w_y8 - 1 - temp;
            // 旋转后的宽度，仅用于下面的坐标翻转
            width = h_y8;
        }
        // Mirroring reflects x across the width after rotation; with a width of 192, x = 40
        // becomes 151.
        if (isL2R) {
            PostXMin = width - PostXMin - 1;
            PostXMax = width - PostXMax - 1;
            PostXCenter = width - PostXCenter - 1;
        }
    }


    /**
     * byte数组转int（前两个字节，高位在前）
     *
     * @param bRefArr 需要转换的byte数组
     * @return 转换后的整数
     */
    public static int byteArrToInt(byte[] bRefArr) {
        System.out.print("需要转换的字节数组是:");
        for (byte bt : bRefArr) {
            System.out.print(bt + " ");
        }
        System.out.println("");

        int iOutcome = 0;
        byte bLoop;

        // Only the first two bytes count, high byte first, so {0x01, 0x2C} gives 300. The input
        // bytes and the result are also printed to standard output.
        bLoop = bRefArr[0];
        iOutcome += (bLoop & 0xFF) << 8;

        bLoop = bRefArr[1];
        iOutcome += (bLoop & 0xFF);

        System.out.println("转换后的整数是:" + iOutcome);

        return iOutcome;
    }

    @Override
    public void run() {
        // exe runs only for a non-null buffer of at least w_y8 * h_y8 bytes. Its colour output is
        // not stored here, so a thread caller reads the results through arry_Y8, the size getters
        // and the temperature fields.
        if (null != arry_Yuy2 && arry_Yuy2.length >= w_y8 * h_y8) {
            this.exe();
        }
    }


}
