/*
 * Static helpers that write camera output and diagnostics to storage: a YUY2 frame compressed to
 * JPEG, a Bitmap saved as JPEG, text appended to a file, and timestamped log files. Each method
 * catches its own exceptions and prints the stack trace, so failure shows only through a boolean
 * result or not at all. saveLog builds on createDir and delFile, clearing the files under the
 * USBCamera folder in FileUtils.rootDir before it writes, so that folder keeps only the newest
 * log.
 */
package com.serenegiant.usb.common;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import app.imaging.FileUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class FileUtil {

    //sd卡下面的文件夹名称
    public static final String DIRECTORY_NAME = "UTi120Mob";

    /**
     * @param yuv      原始的Yuv数据格式
     * @param filePath 保存的Jpeg图片的路劲
     * @param width    图片宽
     * @param height   图片高
     * @return 是否保存成功
     */
    public static boolean saveYuv2Jpeg(String filePath, byte[] yuv, int width, int height) {
        //YuvImage( byte[] yuv, int format, int width, int height, int[] strides)
        YuvImage image = new YuvImage(yuv, ImageFormat.YUY2, width, height, null);
        //image.compressToJpeg参数:输入参数rect的(嗯,关键)是一个合法数值的集合在产生jpeg图片前应该正确的设置。
        ByteArrayOutputStream baos = new ByteArrayOutputStream(yuv.length);

        // The whole frame is compressed at quality 100, and the rect must lie inside width by
        // height. YUY2 packs two bytes per pixel, so yuv needs width * height * 2 bytes; for
        // example, 256 x 192 needs 98304 bytes, which is also the starting capacity of baos.
        if (image.compressToJpeg(new Rect(0, 0, width, height), 100, baos)) {
            byte[] jdata = baos.toByteArray();
            // 以下部分是输出为文件使用
            // 完整的图片路径
            File file = new File(filePath);
            // Returns true only after the bytes are written. A failure to open or write falls
            // through to return false.
            // 文件输出流，用完即释放资源
            try (FileOutputStream outStream = new FileOutputStream(file)) {
                // 写入文件
                outStream.write(jdata);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This is reached only when compression or the file write fails, and the byte stream is
        // closed before false is reported.
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 创建目录
     */
    public static void createDir(String dirPath) {
        try {

            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除文件，或删除目录下的文件
     *
     * @param file 文件或目录
     */
    public static boolean delFile(File file) {
        // A missing path gives false. Any other path gives true, whatever the individual deletes
        // returned.
        if (!file.exists()) {
            return false;
        }
        // For a directory only its contents are walked: files at every depth are deleted, while
        // the directory itself and its subdirectories are kept.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files) {
                delFile(f);
            }
        } else {
            file.delete();
        }
        return true;
    }


    /**
     * 追加文件
     */
    public static void AppendFile(String filename, String s) {
        BufferedWriter out = null;
        try {
            // Append mode adds s after any existing content and creates the file if it is absent.
            // Characters are encoded with the platform default charset.
            out = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(filename, true)));
            out.write(s);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // out stays null when opening fails, so close runs only on a writer that was created.
            // Closing also flushes the buffered text to the file.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 保存位图到本地
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(path));
            // compress reports a failed write (a full disk, for example) by returning false
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return false;
            }
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // This covers the early false return and the exception path, which both skip the
            // explicit close above.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    // 保存日志
    public static void saveLog(String logStr) {
        // The folder is created if it is missing and then every file under it is deleted, so after
        // the call it holds only the log written below.
        FileUtil.createDir(FileUtils.rootDir + File.separator + "USBCamera");
        FileUtil.delFile(new File(FileUtils.rootDir + File.separator + "USBCamera"));
        String path = FileUtils.rootDir + File.separator + "USBCamera/" + System.currentTimeMillis() + "_log.txt";

        FileOutputStream fos = null;
        File f = null;
        try {

            f = new File(path);
            fos = new FileOutputStream(f);
            // getBytes uses the platform default charset. The stream is opened without append, so
            // an existing file with the same millisecond name would be overwritten.
            fos.write(logStr.getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
