package app.imaging;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;

public class DiskCacheManager {

	public static DiskCacheManager instance = null;

	/**
	 * The disk cache is cleared off the main thread; the memory cache is cleared only on the main thread. The
	 * folder below is deleted on the calling thread, possibly while the task runs.
	 */
	public void clearCaches(Context context) {
		// 在主线程时放到子线程中执行
		try {
			if(Looper.myLooper()== Looper.getMainLooper()){
				new Thread(new CacheClearTask(this, context)).start();
			}else{
				com.bumptech.glide.Glide.get(context).clearDiskCache();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 仅在主线程中执行
		try {
			if(Looper.myLooper()== Looper.getMainLooper()){
				com.bumptech.glide.Glide.get(context).clearMemory();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 彻底删除磁盘缓存
		String glideDiskCacheFolder = context.getExternalCacheDir() + File.separator + "image_manager_disk_cache";
		deleteRecursive(glideDiskCacheFolder, true);
	}

	/**
	 * Recursively delete everything in {@code dirPath}.
	 */
	public final void deleteRecursive(String dirPath, boolean includeRoot) {
		if (TextUtils.isEmpty(dirPath))
			return;

		try {
			File dir = new File(dirPath);
			// first delete subdirectories recursively
			if (dir.isDirectory()) {
				// listFiles returns null on I/O error; the loop then throws and is caught.
				File[] files = dir.listFiles();
				for (File file : files) {
					deleteRecursive(file.getAbsolutePath(), true);
				}
			}

			// then delete the dir itself
			if (includeRoot && (!dir.isDirectory() || dir.listFiles().length == 0)) {
				dir.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
