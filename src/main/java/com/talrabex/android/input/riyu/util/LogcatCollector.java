/*
 * Captures the output of a logcat process on a background thread into an in-memory buffer, and
 * writes that buffer, with app and device details, to a file on external storage. The constructor
 * empties the buffer and clears the system logcat buffer. start checks for the logcat binary and
 * runs the given command on LogcatThread, whose update appends each output line until the stream
 * ends or the run flag drops. stop clears the flag and destroys the process, and save drains the
 * buffer into a timestamped file. runFlag and mLogcat are guarded by the instance monitor, and
 * mLog by mLock.
 */
package com.talrabex.android.input.riyu.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class LogcatCollector {

    private final static String TAG = "LogcatCollector"; 

    private Process mLogcat;
    /**
     * Replaced by the argument to start before any process runs.
     */
    private String[] mCommandLine = {"logcat", "-s" ,"DEBUG"};
    /**
     * Set by start from logcatExists. stop does nothing while it is false.
     */
    private boolean mEnable = false;

    private LogcatThread mThread;
    private StringBuilder mLog;

    private boolean runFlag = true;

    /**
     * Guards only mLog. It is separate from the instance monitor, so appending lines never waits
     * on process start or stop.
     */
    private Object mLock = new Object();

    /**
     * Static, yet reassigned by each constructor, so every instance writes to the same directory
     * under external storage.
     */
    private static String BACKUP_LOGCATINFO_DIR = null;

    private String mName;

    /**
     * save replaces each occurrence of PRE_TAG in the captured log with REPLACE_TAG. The header
     * that save writes before the log is not passed through this replacement.
     */
    private static final String PRE_TAG = "---------";
    private static final String REPLACE_TAG = "-.-.-.-.-.-.-.-.-";

    public LogcatCollector(String name) {
        mLog = new StringBuilder();
        mName = name;
        BACKUP_LOGCATINFO_DIR = Environment.getExternalStorageDirectory()
                                           .getPath()
                          + "/Simeji/log/";

        clearLog();

        // Clearing the logcat buffer means only entries written after construction are read. The
        // clearing process is waited for and then destroyed.
        Process clear = null;
        try {
            // Clear the logcat buffer
            clear = Runtime.getRuntime().exec(new String[] {"logcat", "-c"});
            clear.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            // Restores the interrupt status so callers can still see it. The clearing process is
            // still destroyed in finally.
            Thread.currentThread().interrupt();
        } finally {
            if (clear != null) {
                clear.destroy();
            }
        }
    }

    /**
     * If /system/bin/logcat is absent, no thread starts, mEnable stays false, and a later stop is
     * a no-op.
     */
    public void start(String[] commandLine) {
        mCommandLine = commandLine;

        mEnable = logcatExists();
        if (mEnable) {
            clearLog();

            synchronized (this) {
                // Reset under the monitor because an earlier stop may have cleared it. update
                // reads the flag under the same lock before launching the process.
                runFlag = true;
            }

            mThread = new LogcatThread();
            mThread.setName("LogcatThread");
            mThread.start();
        }
    }

    public void stop() {
        if (mEnable) {
            // The flag is cleared first, so update either skips launching the process or leaves
            // its loop at the next line. Destroying the process then ends its output stream.
            stopThread();
            synchronized (this) {
                if (mLogcat != null) {
                    //  Stop Process

                    mLogcat.destroy();
                    mLogcat = null;
                }
            }
            mThread = null;
        }
    }

    private void update() {
        BufferedReader input = null;

        try {
            // Because the flag check and the launch share a lock with stop, either stop sees
            // mLogcat and destroys it, or update sees the cleared flag and never launches.
            synchronized (this) {
                if (!runFlag) {
                    return;
                }
                mLogcat = Runtime.getRuntime().exec(mCommandLine);

                input = new BufferedReader(new InputStreamReader(mLogcat.getInputStream()));
            }

            String line;
            // The flag is checked only after readLine returns, so a line read just after stop is
            // dropped rather than appended.
            while (((line = input.readLine()) != null) && getRunFlag()) {
                getLog(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @return true if the logcat binary exists
     */
    private boolean logcatExists() {
        File f = new File("/system/bin/logcat");
        return f.exists();
    }

    /**
     * Equipment information is collected
     * 
     * @param ctx
     */
    private Map<String, String> collectDeviceInfo(Context ctx) {
        // Package fields are added only when package info is found. Build fields are then added by
        // reflection, keyed by field name, and a field whose value throws, for example a null
        // value on toString, is skipped.
        Map<String, String> infos = new HashMap<String, String>();
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                                               PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A null versionName is stored as the text null, and versionCode is stored as its
                // decimal string.
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                String uuid = SimejiPreference.getUserId(ctx);
                infos.put("versionName", versionName);
                infos.put("versionCode", versionCode);
                infos.put("uuid", uuid);
                infos.put("isBe", "1");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logging.E(TAG, "an error occured when collect package info", e);
        }
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                infos.put(field.getName(), field.get(null).toString());
                Logging.D(TAG, field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Logging.E(TAG, "an error occured when collect crash info", e);
            }
        }
        return infos;
    }

    /**
     * Returns -2 when the directory cannot be created, and otherwise 0, even when the file write
     * throws.
     */
    public int save(Context context) {
        StringBuffer sb = new StringBuffer();
        sb.append("--------\n");
        Map<String, String> infos = collectDeviceInfo(context);
        if (infos != null) {
            for (Map.Entry<String, String> entry : infos.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                sb.append(key + "=" + value + "\n");
            }
        }
        // The header ends with ErrorMsg= and no newline, so the first captured log line follows
        // directly on the same line.
        sb.append("ErrorMsg=");
        FileOutputStream fos = null;

        File dir = new File(BACKUP_LOGCATINFO_DIR);
        if (!dir.exists()) {

            boolean ret = dir.mkdirs();
            if (!ret)
                return -2;
        }

        // The log is taken and cleared before the write, whether or not the write succeeds.
        String log;
        synchronized (mLock) {
            log = mLog.toString();
            mLog = new StringBuilder();
        }

        try {
            long date = System.currentTimeMillis();
            // Example: with mName set to crash and a clock reading of 12345 ms, the file is
            // 12345.crash inside the backup directory.
            String fileName = BACKUP_LOGCATINFO_DIR
                              + String.valueOf(date + "." + mName);

            fos = new FileOutputStream(fileName);
            fos.write(sb.toString().getBytes());

            fos.write(log.replace(PRE_TAG, REPLACE_TAG)
                          .toString()
                          .getBytes());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return 0;
    }

    /**
     * Log clear
     */
    public void clearLog() {
        synchronized (mLock) {
            mLog = new StringBuilder();
        }
    }

    /**
     * Each line gets a trailing newline. Sharing mLock with save means a line goes either into the
     * text save takes or into the fresh buffer, never in between.
     */
    private void getLog(String line) {
        synchronized (mLock) {
            mLog.append(line);
            mLog.append("\n");
        }
    }

    public String getLog() {
        synchronized (mLock) {
            return mLog.toString();
        }
    }

    private class LogcatThread extends Thread {
        @Override
        public void run() {
            update();
        }
    }

    /**
     * Synchronized, like getRunFlag below, so the write here is visible to update's loop on the
     * other thread.
     */
    private synchronized void stopThread() {
        runFlag = false;
    }

    private synchronized boolean getRunFlag() {
        return runFlag;
    }
}
