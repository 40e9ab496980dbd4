/*
 * Writes test files into FileUtils.imageDir the way the app saves them, so FileListActy's scan
 * treats them as gallery files. at turns a local date and time into the epoch milliseconds that
 * photo puts in the name img_thermal_<ms>.jpg. photo writes a red JPEG and then appends the
 * Bmp_ExtInf JSON between two marker lines, while file writes fixed bytes under any given name.
 * clean must run before each test, since the folder is shared.
 */
package com.mitezo.uti120_mob.folder;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.imaging.FileUtils;

import com.google.gson.Gson;
import com.mitezo.uti120_mob.beans.BmpInfo;
import com.mitezo.uti120_mob.beans.Bmp_ExtInf;
import com.serenegiant.usb.common.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneId;

/**
 * Test files in the image folder, written the way the app saves them.
 */
final class GalleryFiles {

    private GalleryFiles() {
    }

    /** Empties the image folder (a static path fixed by the first MyApp of the JVM). */
    static void clean() {
        // The folder is created first because listFiles returns null for a missing folder, and the
        // loop would throw.
        FileUtil.createDir(FileUtils.imageDir);
        for (File f : new File(FileUtils.imageDir).listFiles()) {
            f.delete();
        }
    }

    /** Epoch ms of a local date and time. */
    static long at(int year, int month, int day, int hour, int minute) {
        return LocalDateTime.of(year, month, day, hour, minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** A 120x160 JPEG plus the Bmp_ExtInf trailer; with visible, a 30x40 green visible-light picture. */
    static File photo(long time, boolean visible) {
        // Two photos with the same time get the same name, so the later call overwrites the
        // earlier file.
        File file = new File(FileUtils.imageDir, "img_thermal_" + time + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        // The JPEG is red and the visible picture green, so a pixel tells which one a thumbnail
        // was made from.
        bitmap.eraseColor(Color.RED);
        Bmp_ExtInf extInf = new Bmp_ExtInf();
        if (visible) {
            BmpInfo info = new BmpInfo();
            info.width = 30;
            info.height = 40;
            info.pixes_rgb = new int[30 * 40];
            java.util.Arrays.fill(info.pixes_rgb, Color.GREEN);
            extInf.setVisibleData(info);
        }
        FileUtil.saveBitmap(bitmap, file.getPath());
        // The trailer goes after the JPEG's own bytes, in three appends: start marker, JSON, end
        // marker.
        FileUtil.AppendFile(file.getPath(), "=========Bmp_ExtInf_Start========\n");
        FileUtil.AppendFile(file.getPath(), new Gson().toJson(extInf) + "\n");
        FileUtil.AppendFile(file.getPath(), "=========Bmp_ExtInf_End========\n");
        return file;
    }

    /** Any file the app names as a video. */
    static File file(String name) throws IOException {
        File file = new File(FileUtils.imageDir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Every file made here gets the same eight bytes, whatever its name.
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        return file;
    }
}
