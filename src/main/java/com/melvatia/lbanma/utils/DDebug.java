/*
 * Static logging helpers that, while debug is true, write each message to logcat under one fixed
 * tag and also append it with timestamps to a text file in the application's internal files
 * directory. Every level method follows the same path and differs only in the logcat priority it
 * uses.
 */
package com.melvatia.lbanma.utils;

import android.os.Environment;
import android.util.Log;

import com.melvatia.lbanma.BaseApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DDebug {
	/**
	 * Public and mutable, defaulting to true; setting it false stops both logcat output and file
	 * writes.
	 */
	public static boolean debug = true;
	public static final String logFileTag = "AndroidFramework";

	public static void logi(String info){
		if(debug){
			// Concatenating with an empty string turns a null message into the text "null" instead
			// of passing null on.
			Log.i(logFileTag, ""+info);
			writeToFile(info);
		}
	}
	public static void logd(String info){
		if(debug){
			Log.d(logFileTag, ""+info);
			writeToFile(info);
		}
	}
	public static void loge(String info){
		if(debug){
			Log.e(logFileTag, ""+info);
			writeToFile(info);
		}
	}
	public static void logw(String info){
		if(debug){
			Log.w(logFileTag, ""+info);
			writeToFile(info);
		}
	}

	public static void writeToFile(String info) {
		String status = Environment.getExternalStorageState();
		// The file is written only when external storage reports mounted; in any other state the
		// message is dropped without notice.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			try {
				String tmpString = formatter.format(new Date()) + ": " + info + "\n";
				// The path resolves to "AndroidFrameworklog.txt" under getFilesDir, so
				// BaseApplication.mInstance must already be set before the first call.
				String path = new File(BaseApplication.mInstance.getFilesDir(), logFileTag + "log.txt").getPath();
				File f = new File(path);
				if (!f.exists()) {
					f.createNewFile();
				}
				Date curDate = new Date();
				// Each entry carries two timestamps, a locale-formatted one and the formatter's
				// yyyy-MM-dd HH:mm:ss one, and ends in two newlines because both strings append
				// "\n".
				String TempString = curDate.toLocaleString() + ":  " + tmpString +"\n";
				// Passing true to FileOutputStream opens the file in append mode, so earlier
				// entries are kept.
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(path, true)));
				bw.write(TempString.toCharArray());
				bw.flush();
				bw.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private static DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
}
