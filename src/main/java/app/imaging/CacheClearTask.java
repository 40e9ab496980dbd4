package app.imaging;

import android.content.Context;

public class CacheClearTask implements Runnable {
    public final Context context;

    /**
     * Clears Glide's disk cache on whichever thread runs this task.
     */
    public CacheClearTask(DiskCacheManager diskCacheManager, Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        com.bumptech.glide.Glide.get(context).clearDiskCache();
    }

}
