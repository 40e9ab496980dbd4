/*
 * Binds Java to the native library guide_sdk_mitezo. Every method here is declared native, so all
 * of its work happens in that library, and the Java class holds no state of its own. Callers pass
 * bitmaps, arrays and plain setting values in, and read results back through those arrays, bitmaps
 * and return values.
 */
package com.mitezo.guidelib;

import android.graphics.Bitmap;

public class GuideSdkMitezo {

    static {
        // Runs once, when the class is initialized. If the library cannot be found, loadLibrary
        // throws UnsatisfiedLinkError and none of the native methods can be called.
        System.loadLibrary("guide_sdk_mitezo");
    }
    public native void guideCoreInit(float zoom);
    public native void guideCoreGetImage(Bitmap pseudo, int[] paletteInfo);
    public native void guideCoreGetCurrentY16(short[] dataY);
    public native byte guideCoreGetGain(int mode);
    public native byte guideCoreGetInt(int mode);
    public native byte guideCoreGetRes(int mode);
    public native long guideCoreConvertXToImage(byte[] cacheBuffer, Bitmap mBitmap, int[] paletteInfo,
                                                boolean isVertical, boolean isFlip, int paletteId);
    public native float guideCoreMeasureTempByY16(int y16);
    public native void guideCoreSetMeasureMode(int mode);

    public native void guideCoreSetContrast(int contrast);
    public native void guideCoreSetBright(int bright);
    public native void guideCoreSetDistance(float ref_distant);
    public native void guideCoreSetEnvironmentTemp(float environment_temp);
    public native void guideCoreSetEmissivity(float emissivity);
    public native void guideCoreDestory();
    public native int guideCoreGetMeasureMode();
    //设置细节参数
    public native void guideCoreSetTffParam(int param);
    //设置校准
    public native void guideCoreUpdateB(byte[] data);
    // 解码
    public native void guideCoreParsePackage(int cmdCode, byte[] buffer);
}
