/*
 * Builds the app's storage paths once, when the class is first loaded, from the external files
 * directory of MyApp.instance, so that instance must exist before any member here is touched. It
 * also provides small read and write helpers. These catch their own exceptions and fall back to a
 * default: an empty string, an empty array or false.
 */
package app.imaging;

import android.content.Context;
import android.util.Log;

import com.mitezo.uti120_mob.MyApp;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {

	/**
	 * Ends with a separator, so rootDir can append a folder name directly.
	 */
	public static final String externalDir = new StringBuilder().append(MyApp.instance.getExternalFilesDir(null)).append(File.separator)
			.toString();
	public static final String rootDir = externalDir + "UTi120Mob";
	public static final String imageDir = new StringBuilder().append(rootDir).append(File.separator).append("IMG").toString();
	public static final String logDir = new StringBuilder().append(rootDir).append(File.separator).append("LOG").toString();
	public static final String pkgHeightFile = new StringBuilder().append(rootDir).append(File.separator).append("cfg_pkg_height.raw").toString();
	public static final String pkgLowFile = new StringBuilder().append(rootDir).append(File.separator).append("cfg_pkg_low.raw").toString();

	/**
	 * Returns the asset's lines joined with no separators, because readLine strips the line
	 * breaks. For example, "{1,\n2}" becomes "{1,2}". If the asset is missing or unreadable, the
	 * result is an empty string.
	 */
	public static String readAssetText(Context context, String assetFile) {
		String text = "";
		InputStream input = null;
		InputStreamReader inputReader = null;
		BufferedReader bufReader = null;
		try {
			input = context.getAssets().open(assetFile);
			inputReader = new InputStreamReader(input);
			bufReader = new BufferedReader(inputReader);
			// 分行读取
			String line = "";
			StringBuffer buffer = new StringBuffer();
			while ((line = bufReader.readLine()) != null) {
				buffer.append(line);
			}
			text = buffer.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bufReader != null)
					bufReader.close();
				if (inputReader != null)
					inputReader.close();
				if (input != null)
					input.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return text;
	}

	public static void writeBytesToFile(byte[] data, String filePath) {
		FileOutputStream out = null;
		try {
			// Opening without append mode truncates an existing file, so the data replaces its
			// contents.
			out = new FileOutputStream(filePath);
			out.write(data);
			out.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns true only for an existing regular file. Both a missing path and a directory give
	 * false and a debug log entry.
	 */
	public static boolean checkFileExists(String path) {
		File file = new File(path);
		if (!file.exists()) {
			Log.d("checkFileExit", "文件不存在：" + path);
			return false;
		}
		if (file.isDirectory()) {
			Log.d("checkFileExit", "文件是目录：" + path);
			return false;
		}
		return true;
	}

	/**
	 * Deletes any existing file and then creates an empty one. It returns true only when
	 * createNewFile succeeds, and false when creation fails or throws, for example when the parent
	 * directory is missing.
	 */
	public static boolean recreateFile(String path) {
		boolean created = false;
		try {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
			created = file.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return created;
	}

	public static byte[] readFileBytes(String path) {
		byte[] buf = new byte[0];
		int len;
		ByteArrayOutputStream bos = null;
		FileInputStream fis = null;
		try {
			File f = null;
			// A missing path or a directory returns the empty array without opening a stream.
			if(!checkFileExists(path)){
				return buf;
			}
	        f = new File( path );
			fis = new FileInputStream( f );
			bos = new ByteArrayOutputStream();
	        // Reads in 4096-byte chunks and writes only len bytes of each, so a short final chunk
	        // adds no stale bytes.
	        byte[] temp = new byte[4096];
	        while ((len = fis.read(temp)) != -1) {
	            bos.write(temp, 0, len);
	        }
	        // buf is set only after the whole file has been read, so a read error part way still
	        // returns the empty array.
	        buf = bos.toByteArray();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		} catch (Exception e3) {
			e3.printStackTrace();
		} finally {
			try {
				if (bos != null) {
					bos.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return buf;
	}

}
