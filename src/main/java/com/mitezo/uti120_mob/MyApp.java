/*
 * Serves as the process-wide Application. onCreate publishes the instance in a static field,
 * installs a crash handler, relaxes the VM StrictMode policy and preloads palettes and two sounds.
 * Configuration is a ConfigBean kept as Gson JSON in shared preferences; getConfig reads and
 * caches it, and saveConfig writes it. Activities register through pushActivity on a stack, and
 * the finish, current-activity and exit methods all work from that stack.
 */
package com.mitezo.uti120_mob;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.os.Build;
import android.os.StrictMode;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import app.main.CrashHandler;
import app.imaging.PaletteLoader;
import app.imaging.SoundLoadListener;
import app.imaging.SoundPlayer;

import com.google.gson.Gson;
import com.mitezo.uti120_mob.beans.ConfigBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class MyApp extends Application {

    /**
     * Set in onCreate. saveConfig and getConfig reach shared preferences through it, so they only
     * work after onCreate has run.
     */
    public static MyApp instance;
    public Stack<Activity> activityStack;
    /**
     * Cache filled on the first getConfig call. saveConfig writes preferences but does not replace
     * this object.
     */
    public ConfigBean configBean;

    /**
     * Serializes the bean to JSON and stores it under k_config in the private sp_file_config file;
     * commit writes synchronously. Returns true whenever no exception was thrown.
     */
    public boolean saveConfig(ConfigBean cfg) {
        boolean isOk = false;
        try {
            String json = new Gson().toJson(cfg);

            SharedPreferences sp = instance.getSharedPreferences("sp_file_config", 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("k_config", json);
            editor.commit();
            isOk = true;
        } catch (Exception e) {
            e.printStackTrace();
        }


        return isOk;
    }

    public ConfigBean getConfig() {
        // When nothing has been saved, getString gives null and Gson turns null JSON into null, so
        // a fresh ConfigBean is used. JSON that cannot be parsed also falls back to defaults.
        if (configBean == null) {
            try {

                SharedPreferences sp = instance.getSharedPreferences("sp_file_config", 0);

                String json = sp.getString("k_config", null);

                configBean = new Gson().fromJson(json, ConfigBean.class);
                if (configBean == null)
                    configBean = new ConfigBean();
            } catch (Exception e) {
                e.printStackTrace();
                configBean = new ConfigBean();
            }
        }

        return configBean;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;



        try {
            CrashHandler crashHandler = CrashHandler.getInstance();
            // The handler receives the old default handler, which must be read before
            // setDefaultUncaughtExceptionHandler replaces it.
            crashHandler.context = this;

            // 获取系统默认的UncaughtException处理器
            crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

            // 设置该CrashHandler为程序的默认处理器
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);

            // Installs a VM policy built with no detections or penalties, replacing the one in
            // force.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        PaletteLoader.loadPalettes(this, true);

        // 加载拍照音效
        SoundPlayer soundPlayer = SoundPlayer.getInstance();
        soundPlayer.context = this;
        // Old ids are cleared and the listener is attached before any load call, so no completion
        // of these loads is missed. If the first asset fails, the second is not loaded and the
        // error text is shown as a toast.
        soundPlayer.soundIds.clear();
        soundPlayer.soundPool.setOnLoadCompleteListener(new SoundLoadListener(soundPlayer));
        try {
            AssetFileDescriptor shutterFd = soundPlayer.context.getAssets().openFd("sound/shutter.mp3");
            soundPlayer.soundIds.put(SoundPlayer.idFirst, soundPlayer.soundPool.load(shutterFd, 1));
            shutterFd.close();
            AssetFileDescriptor captureFd = soundPlayer.context.getAssets().openFd("sound/capture.mp3");
            soundPlayer.soundIds.put(SoundPlayer.idSecond, soundPlayer.soundPool.load(captureFd, 1));
            captureFd.close();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(soundPlayer.context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * A status bar color only takes effect when the window draws system bar backgrounds and is not
     * translucent, so the flags are changed first.
     */
    public static void setStatusBarColor(Activity activity, int statusColor) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusColor);
    }

    public static MyApp getInstance() {
        return instance;
    }

    public void exitApp() {
        try {

            finishAllActivities();

            System.exit(0);

        } catch (Exception e) {

        }
    }

    public synchronized void pushActivity(Activity activity) {
        try {
            if (activityStack == null) {
                activityStack = new Stack<>();
            }
            activityStack.add(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void finishAllActivities() {
        try {
            // finishActivity removes from the stack, so walk over a copy
            List<Activity> activities = new ArrayList<>(activityStack);
            int s = activities.size();
            for (int i = 0; i < s; i++) {
                Activity a = activities.get(i);
                if (a != null) {
                    finishActivity(a);
                }
            }
            activityStack.clear();
        } catch (Exception xx) {
            xx.printStackTrace();
        }
    }

    /**
     * Removes the activity from the stack before finishing it, and skips finish if it is already
     * finishing. A null activity is ignored.
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            try {

                activityStack.remove(activity);

                if (!activity.isFinishing())
                    activity.finish();


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns the most recently pushed activity. An empty stack makes lastElement throw, which is
     * caught and yields null.
     */
    public Activity currentActivity() {
        try {
            return activityStack.lastElement();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
