package app.imaging;

import android.content.Context;

public class CacheClearTask implements Runnable {
    public final Context context;

    /**
     * Calls c_2.b(context).a() on whichever thread runs this task.
     */
    public CacheClearTask(DiskCacheManager diskCacheManager, Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        c.b.a.c_2.b(context).a();
    }

}
