/*
 * Static helpers that produce bitmaps: resampling one to a new size, centring one bitmap under
 * another, snapshotting a view through its drawing cache, and decoding an image file at full
 * resolution. readBmpExtInf reads a text file, collects the lines between two marker lines and
 * parses them with Gson into a Bmp_ExtInf. The methods share no state. Most failures are caught
 * and printed, so callers should expect a null result instead of an exception.
 */
package app.imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.Gson;

import com.mitezo.uti120_mob.beans.Bmp_ExtInf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;

public class BitmapUtils {

    public static Bitmap scaleBitmap(Bitmap bitmap, float newWidth, float newHeight) {
        Bitmap scaled = null;
        Matrix m = new Matrix();
        // The factors are target over source per axis, with float division because the targets are
        // floats. For example, 320x240 scaled to 640x480 gives factors 2.0 and 2.0.
        m.postScale(newWidth / bitmap.getWidth(), newHeight / bitmap.getHeight());
        try {
            // The last argument turns on filtering for smoother resampling. If the allocation runs
            // out of memory, a collection is requested and null is returned.
            scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        return scaled;
    }

    public static Bitmap overlayBitmap(Bitmap bmpA, Bitmap bmpB, WindowManager wm) {
        if (bmpA == null || bmpB == null) {
            return null;
        }
        // The result always takes bmpB's size, so bmpB acts as the frame.
        Bitmap bmpOverlay = Bitmap.createBitmap(bmpB.getWidth(), bmpB.getHeight(), Bitmap.Config.ARGB_8888);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        Canvas canvas = new Canvas(bmpOverlay);
        // Integer division centres bmpA. For example, bmpB at 640x480 and bmpA at 320x240 gives an
        // offset of (160,120). If bmpA is larger, the offsets go negative and its edges are
        // cropped.
        canvas.drawBitmap(bmpA, (bmpB.getWidth() - bmpA.getWidth()) / 2, (bmpB.getHeight() - bmpA.getHeight()) / 2, new Paint());
        // bmpB is drawn second, so its opaque pixels cover bmpA and only its transparent areas
        // show bmpA through.
        canvas.drawBitmap(bmpB, 0, 0, new Paint());
        canvas.save();
        canvas.restore();
        return bmpOverlay;
    }

    public static Bitmap captureView(View view) {
        if (view == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            if (Build.VERSION.SDK_INT >= 11) {
                // Re-measures the view at exactly its current width and height, so the measured
                // size used below matches what is on screen.
                view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(
                        view.getHeight(), View.MeasureSpec.EXACTLY));
            }
            // Lays the view out again at its current position with the measured size before the
            // cache is read.
            view.layout((int) view.getX(), (int) view.getY(), (int) view.getX() + view.getMeasuredWidth(),
                    (int) view.getY() + view.getMeasuredHeight());
            // Copies the measured area out of the cache before the cache is disabled and destroyed
            // on the next lines. Any exception on the way leaves the result null.
            bitmap = Bitmap.createBitmap(view.getDrawingCache(), 0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.setDrawingCacheEnabled(false);
            view.destroyDrawingCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap decodeFile(String imageURI) {
        Bitmap bitmap = null;
        try {
            File file = new File(imageURI);
            FileInputStream fileStream = new FileInputStream(file);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 1 means no downsampling, so the whole image is decoded at full
            // size.
            options.inSampleSize = 1;
            bitmap = BitmapFactory.decodeStream(fileStream, null, options);
            fileStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Joins the lines between the start and end markers, without line breaks, and hands the text
     * to Gson. With no start marker an empty string is passed.
     */
    public static Bmp_ExtInf readBmpExtInf(String filePath) {
        File file = new File(filePath);
        BufferedReader reader = null;
        Bmp_ExtInf bmpExtInf = null;
        try {
            System.out.println("以行为单位读取文件内容，一次读一整行：");
            reader = new BufferedReader(new FileReader(file));
            String tempString = null;
            int line = 1;
            boolean findHead = false;
            int skipLine = 0;
            StringBuilder bmp_extInf = new StringBuilder();
            // 一次读入一行，直到读入null为文件结束
            while ((tempString = reader.readLine()) != null) {
                // A start marker also resets skipLine, so a later start marker begins collecting
                // again from the line after it.
                if (tempString.contains("=========Bmp_ExtInf_Start========")) {
                    skipLine = line;
                    findHead = true;
                    System.out.println("startLine " + line + "\n");
                } else if (tempString.contains("=========Bmp_ExtInf_End========")) {
                    System.out.println("endLine " + line + "\n");
                    findHead = false;
                }

                if (findHead && line > skipLine) {
                    bmp_extInf.append(tempString);
                }

                line++;
            }
            reader.close();
            Gson gson = new Gson();
            bmpExtInf = gson.fromJson(bmp_extInf.toString(), Bmp_ExtInf.class);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
        return bmpExtInf;
    }
}
