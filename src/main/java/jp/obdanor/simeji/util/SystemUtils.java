/*
 * Reads the device's total RAM from /proc/meminfo. On old platform versions or one device model,
 * it also kills other apps' background processes to free memory.
 */
package jp.obdanor.simeji.util;

import android.app.ActivityManager;
import android.content.Context;

import com.talrabex.android.input.riyu.util.Logging;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class SystemUtils {
	public static long getTotalMemory() {
	    String infoFile = "/proc/meminfo";
	    long totalMemorySize = 0;
	    BufferedReader reader = null;
	    try {
	        reader = new BufferedReader(new FileReader(infoFile), 8192);
	        String firstLine = reader.readLine();
	        
	        String[] fields = firstLine.split("\\s+");
	        
	        // The first line has the form "MemTotal: <n> kB", so fields[1] is the size in kB. For
	        // example, 2048000 kB becomes 2048000 × 1024 = 2097152000 bytes, multiplied in long so
	        // it does not overflow. Any read or parse failure returns 0.
	        totalMemorySize = Integer.valueOf(fields[1]);
	        totalMemorySize *= 1024;
	    } catch (Exception e) { 
	        e.printStackTrace();
	    } finally {
	        if (reader != null) {
	        	try {
	        		reader.close();
	        	} catch (IOException e) {
	        		e.printStackTrace();
	        	}
	        }
	    }
	    return totalMemorySize;
    }
	
	public static void trimMem(Context context, int forceImportance) {
		// Runs only on API level 10 or lower or on the model named walkman; elsewhere it does
		// nothing.
		if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1 
				|| android.os.Build.MODEL.equalsIgnoreCase("walkman")) {
			ActivityManager actvityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> procList = actvityManager
					.getRunningAppProcesses();

			String curProcessName = context.getApplicationInfo().processName;

			for (ActivityManager.RunningAppProcessInfo appProcess : procList) {
				String procName = appProcess.processName;
				if (procName.equals(curProcessName)) {
					continue;
				}
				
				// Higher importance values mean less important processes, so only those ranked
				// below forceImportance are killed; the app's own process and names containing
				// launcher are spared.
				if (appProcess.importance > forceImportance) {
					if(procName.contains("launcher"))
						continue;
					
					Logging.D("kill", "Name=" + procName);
					actvityManager.killBackgroundProcesses(procName);
				}
			}

		}
	}
}
