/*
 * Process-wide handler for uncaught exceptions. It gathers the package version and each readable
 * field of Build into deviceInfo, shows a toast from a separate thread, and writes these details
 * plus the cause chain to a timestamped log file under FileUtils.logDir. It then exits the app.
 * getInstance returns one shared object. context is a public field that must be set before a
 * crash, because the version lookup and the toast both use it.
 */
package app.main;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import app.imaging.FileUtils;

import com.mitezo.uti120_mob.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 程序异常捕获类。
 * 通过该类在异常发生时，在指定位置生成.log文件，记录程序的关键信息。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * 异常处理器对象
     */
    public static CrashHandler instance;
    /**
     * Receives the exception only when ex is null; for any non-null exception the app exits
     * without calling it.
     */
    public Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * 上下文引用
     */
    public Context context;
    /**
     * 手机信息
     */
    public Map<String, String> deviceInfo = new HashMap<String, String>();

    /**
     * Produces the readable time part of the log file name; the millisecond timestamp is appended
     * as well, so two crashes within one second still get distinct names.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    public String tag = "TEST";

    /**
     * 获取异常处理器的单例。
     */
    public synchronized static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }


    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(tag, "uncaughtException...", ex);
        // Stays false only when ex is null, which is the one path that falls back to
        // defaultHandler.
        boolean isuCaughtException = false;
        if (ex != null) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    String versionName = packageInfo.versionName == null ? "null" : packageInfo.versionName;
                    String versionCode = packageInfo.versionCode + "";
                    deviceInfo.put("versionName", versionName);
                    deviceInfo.put("versionCode", versionCode);
                }
            } catch (PackageManager.NameNotFoundException ne) {
                Log.e(tag, "an error occured when collect package info", ne);
            }
            // Reads Build's declared fields by reflection with a null receiver; any field whose
            // read or toString fails is logged and skipped, and the rest are still collected.
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    deviceInfo.put(field.getName(), field.get(null).toString());
                } catch (Exception e) {
                    Log.e(tag, "an error occured when collect cash info", e);
                }
            }
            // The toast is shown from a new thread that prepares its own Looper, while this thread
            // goes on building and writing the report.
            new ToastThread(this).start();

            StringBuffer sb = new StringBuffer();
            for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                sb.append("&&" + key + "=" + value + "\n");
            }
            Throwable cause = ex;
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            // Walks down getCause so the trace of each nested throwable is written.
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            printWriter.close();
            String tmpStr = writer.toString();
            sb.append(tmpStr);
            FileOutputStream fos = null;
            try {
                long timeStamp = System.currentTimeMillis();
                String time = dateFormat.format(new Date());
                String fileName = "cash-" + time + "-" + timeStamp + ".log";
                // The file is written only when external storage is mounted; otherwise the report
                // is built but not saved.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String path = FileUtils.logDir + "/cash/";
                    Log.i("TEST", path);
                    File dir = new File(path);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    fos = new FileOutputStream(path + fileName);
                    fos.write(sb.toString().getBytes());
                    fos.close();
                }
            } catch (Exception e) {
                Log.e(tag, "an error occured while writing file...", e);
            } finally {
                try {
                    if(fos!=null){
                        fos.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            isuCaughtException = true;
        }
        if (!isuCaughtException && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // A non-null exception always reaches this branch: it waits 3 seconds, which gives
                // the toast time to appear, then calls exitApp.
                Thread.sleep(3000l);
            } catch (InterruptedException e) {
                Log.e(tag, "error : ", e);
            }
            MyApp.instance.exitApp();
        }
    }
}
