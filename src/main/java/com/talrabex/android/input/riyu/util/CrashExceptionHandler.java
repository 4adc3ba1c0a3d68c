/*
 * Installs itself as the process-wide handler for uncaught exceptions. On a crash it gathers app
 * version info and every static field of Build into a shared map. It writes those with the stack
 * traces to a timestamped text file under a log folder on external storage, then passes the
 * exception on to the handler it replaced. Static methods check whether saved files exist and send
 * each file, or a given string, as the body of an HTTP POST. Files are deleted once the server
 * answers 200.
 */
package com.talrabex.android.input.riyu.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import com.talrabex.android.input.riyu.App;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CrashExceptionHandler implements
        java.lang.Thread.UncaughtExceptionHandler {
    public static final String TAG = "CrashExceptionHandler";

    /**
     * START_FLAG opens every crash file, and SEP_FLAG separates its key=value lines from the stack
     * trace text.
     */
    public static final String START_FLAG = "--------\n";
    public static final String SEP_FLAG = "ErrorMsg=";

    private static final String OOM = "java.lang.OutOfMemoryError";

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private Context mContext;

    /**
     * Only collectDeviceInfo fills this map and nothing clears it, so repeated collections
     * overwrite keys and earlier entries stay.
     */
    private Map<String, String> mInfos = new HashMap<String, String>();

    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss",
            Locale.getDefault());

    /**
     * Computed once when the class loads, from the external storage root at that moment.
     */
    private static final String PATH = Environment
            .getExternalStorageDirectory().getPath() + "/Simeji/log/";

    /**
     * Eager singleton; the private constructor leaves getInstance as the only way to reach it.
     */
    private static CrashExceptionHandler INSTANCE = new CrashExceptionHandler();

    private CrashExceptionHandler() {
    }

    public static CrashExceptionHandler getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        mContext = app.getApplicationContext();
        // The previous default handler is stored before being replaced, so crashes can still be
        // forwarded to it.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    private static final String CRASH_URL = "http://dumplog.example/wsgi/dumplog.wsgi";
    private static final String RELEASE_URL = "http://dumplog.example/wsgi/dumplog.wsgi";
    private static final String DEBUG_URL = "http://10.252.28.30:8888" + "/wsgi/dump_test.wsgi";
    private static final String HPROF_FILE_PATH = Environment
            .getExternalStorageDirectory().getPath() + "/data.hprof";

    /**
     * Walks the cause chain recursively, logging each link's class name and message. Returns true
     * when some link's class name is exactly java.lang.OutOfMemoryError; subclasses do not match.
     */
    private boolean isOOM(Throwable e) {
        Logging.D(TAG, "getName:" + e.getClass().getName());

        Logging.D(TAG, "getMessage:" + e.getMessage());

        e.printStackTrace();


        if (e.getClass().getName().equals(OOM)) {
            return true;
        }

        Throwable tmpThrowable = e.getCause();

        if (tmpThrowable != null) {
            return isOOM(tmpThrowable);
        } else {
            return false;
        }
    }

    @Override
    public void uncaughtException(Thread thread, final Throwable ex) {
        // handleException returns true for every non-null throwable, so this fallback runs only
        // when ex is null.
        if (!handleException(thread, ex) && getmDefaultHandler() != null) {
            // 如果自定义错误处理收没有处理，则交给默认的错误处理器进行处理
            getmDefaultHandler().uncaughtException(thread, ex);
        }
    }

    private boolean handleException(final Thread thread, final Throwable ex) {
        if (ex == null) {
            return false;
        }
        // A new thread prepares a Looper, fills the map, writes the file and then calls the
        // previous handler. Looper.loop keeps that thread running afterwards.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                collectDeviceInfo(mContext);
                saveCrashInfo2File(ex);
                getmDefaultHandler().uncaughtException(thread, ex);
                Looper.loop();
            }
        }.start();

        return true;
    }

    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();

            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);

            // Missing versionName is stored as the text "null", versionCode as decimal text, and
            // isBe is always "0".
            if (pi != null) {
                String versionName = pi.versionName == null ? "null"
                        : pi.versionName;
                String versionCode = pi.versionCode + "";
                String uuid = SimejiPreference.getUserId(ctx);
                mInfos.put("versionName", versionName);
                mInfos.put("versionCode", versionCode);
                mInfos.put("uuid", uuid);
                mInfos.put("isBe", "0");

            }
        } catch (PackageManager.NameNotFoundException e) {
            Logging.E(TAG, "an error occured when collect package info", e);
        }
        // field.get(null) reads static values. A field that is not static, or whose value is null,
        // throws inside the try, and that field is logged and skipped.
        Field[] fields = Build.class.getDeclaredFields();

        for (Field field : fields) {
            try {
                field.setAccessible(true);
                mInfos.put(field.getName(), field.get(null).toString());
                Logging.D(TAG, field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Logging.E(TAG, "an error occured when collect crash info", e);
            }
        }
    }

    private String saveCrashInfo2File(Throwable ex) {

        // Layout: START_FLAG, then one key=value line per map entry in HashMap order, then
        // SEP_FLAG, then the traces.
        StringBuffer sb = new StringBuffer();
        sb.append(START_FLAG);
        for (Map.Entry<String, String> entry : mInfos.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }

        sb.append(SEP_FLAG);

        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // printStackTrace already prints the Caused by sections, so the loop below writes each
        // cause's trace again on its own.
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        // App.crashLogInfo is appended once and then cleared, so it goes into only one crash file.
        if (App.crashLogInfo != null) {
            result += App.crashLogInfo;
            App.crashLogInfo = null;
        }
        sb.append(result);

        FileOutputStream fos = null;
        try {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                long timestamp = System.currentTimeMillis();
                String time = formatter.format(new Date());
                // The name has the form crash-yyyy-MM-dd-HH-mm-ss-<milliseconds>.txt; the
                // millisecond stamp keeps two crashes within the same second in separate files.
                String fileName = "crash-" + time + "-" + timestamp + ".txt";
                String CrashPath = PATH;
                File dir = new File(CrashPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                fos = new FileOutputStream(CrashPath + fileName);
                // getBytes uses the platform default charset.
                fos.write(sb.toString().getBytes());
                // Returns the file name. Null comes back when storage is not mounted or the write
                // fails.
                return fileName;
            }
        } catch (Exception e) {
            Logging.E(TAG, "an error occured while writing file...", e);
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Falls back to reading the current default handler when init has not stored one.
     */
    public Thread.UncaughtExceptionHandler getmDefaultHandler() {
        if (this.mDefaultHandler == null) {
            this.mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        return this.mDefaultHandler;
    }

    /**
     * True only when storage is mounted and the log folder holds at least one entry; subfolders
     * count as entries too.
     */
    public static boolean checkCrashFileExist() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File logDir = new File(PATH);
            if (logDir.exists()) {
                File[] files = logDir.listFiles();
                if (files != null && files.length > 0) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Mount state is not checked here. listFiles gives null for a missing or unreadable folder,
     * and then nothing is sent. Files are posted one at a time on the calling thread, and only
     * those answered with 200 are deleted, so the rest stay for a later call.
     */
    public static void uploadCrashFile() {
        File logDir = new File(PATH);
        File[] files = logDir.listFiles();

        if (files == null)
            return;
        for (int i = 0; i < files.length; i++) {
            if (postCrashFile(files[i])) {
                files[i].delete();
            }
        }
    }

    private static boolean postCrashFile(File file) {
        return postCrashInfor(file.getAbsolutePath(), true);
    }
    public static boolean postCrashString(String tmpString){
        return postCrashInfor(tmpString,false);
    }



    /**
     * isPath decides whether tmpString is a file path whose contents are streamed, or the text
     * itself sent as UTF-8 bytes.
     */
    private static boolean postCrashInfor(String tmpString,boolean isPath) {
        File file=null;
        if(isPath){
            file= new File(tmpString);
        }

        boolean ret = false;
        String boundary = "*****";
        DataOutputStream ds = null;
        HttpURLConnection con = null;
        InputStream fStream =null;
        int isInputOpen=0;
        InputStream is = null;


        try {
            // Both the file and the string entry points post to CRASH_URL.
            URL httpUrl = new URL(CRASH_URL);
            con = (HttpURLConnection) httpUrl.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("enctype", "multipart/form-data;boundary="
                    + boundary);

            ds = new DataOutputStream(con.getOutputStream());

           if(isPath) {
               fStream = new FileInputStream(file);
           }else{
               fStream = new ByteArrayInputStream(tmpString.getBytes("UTF-8"));
           }

            // The body is the raw content copied in 1024-byte chunks, with no form fields or
            // boundary lines written around it.
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int length = -1;
            while ((length = fStream.read(buffer)) != -1) {
                ds.write(buffer, 0, length);
            }
            ds.flush();

            // Reading the response code completes the request; only 200 counts as success, so any
            // other status returns false.
            int code = con.getResponseCode();
            if (code == 200) {
                ret = true;
            }

        } catch (Exception e) {
            // Any exception leaves ret false, which keeps a crash file on disk for the next
            // upload.
            Logging.E(e.toString());
        } finally {
            // Runs on success and failure alike, closing the streams and the connection.
            if (ds != null) {
                try {
                    ds.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fStream != null) {
                try {
                    fStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (isInputOpen!=0) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (con != null) {
                try {
                    con.disconnect();
                } catch (Exception e) {

                }
            }
        }
        return ret;
    }



}
