/*
 * Sends GET and form POST requests over HttpURLConnection with 10-second connect and read timeouts
 * and returns the body as UTF-8 text, or streams a response into a file, either on the caller's
 * thread or on a new one. Text requests pass through open for the timeouts and through readBody
 * for the 200 check, the read and the disconnect. Downloads pass through download, which writes
 * the file and reports progress to an optional DownloadCallback.
 */
package jp.obdanor.simeji.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Plain HTTP(S) requests over HttpURLConnection.
 */
public class HttpUtil {

    /**
     * Milliseconds, applied both to connecting and to each read.
     */
    private static final int TIMEOUT = 10000;

    /**
     * Receives the progress and outcome of asyncDownloadFile; every method is called on the
     * download thread, not on the thread that started the download.
     */
    public interface DownloadCallback {
        void onPercentUpdate(String url, int percent);

        void onDownloadSuccess(String url, String path);

        void onDownloadFailed(String url, String path);
    }

    private static HttpURLConnection open(URL url) throws IOException {
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setConnectTimeout(TIMEOUT);
        con.setReadTimeout(TIMEOUT);
        return con;
    }

    /**
     * The body as UTF-8 text when the server answers 200, otherwise null.
     */
    private static String readBody(HttpURLConnection con) throws IOException {
        // The connection is disconnected on both outcomes, so a connection passed here can't be
        // used again; IoUtils.copy closes the input stream once the body is read.
        try {
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = con.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IoUtils.copy(in, out, true);
            return out.toString("UTF-8");
        } finally {
            con.disconnect();
        }
    }

    /**
     * GET; the body on 200, otherwise null.
     */
    public static String doHttpGet(String url) throws IOException {
        return readBody(open(new URL(url)));
    }

    /**
     * GET with the given User-Agent; the body on 200, otherwise null.
     */
    public static String doHttpUserAgentGet(String url, String userAgent) throws IOException {
        HttpURLConnection con = open(new URL(url));
        con.setRequestProperty("User-Agent", userAgent);
        return readBody(con);
    }

    /**
     * POST of the pairs as a UTF-8 form; the body on 200, otherwise null.
     */
    public static String doHttpPost(String url, List<NameValuePair> params) throws IOException {
        HttpURLConnection con = open(new URL(url));
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // Encodes the pairs as name=value joined by '&' in UTF-8; the body is fully written and
        // the stream closed before readBody asks for the response code.
        byte[] body = URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8");
        OutputStream out = con.getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }
        return readBody(con);
    }

    /**
     * The response stream of a GET; https says the URL is an HTTPS one.
     */
    public static InputStream getInputStream(URL url, boolean https) throws IOException {
        HttpURLConnection con = https ? (HttpsURLConnection) open(url) : open(url);
        // On success the connection stays open, and the caller owns the returned stream and must
        // close it.
        if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
            con.disconnect();
            throw new IOException("HTTP " + con.getResponseCode() + " for " + url);
        }
        return con.getInputStream();
    }

    /**
     * Downloads url into path; without overwrite an existing non-empty file is kept as it is.
     * False on any failure, when no partial file is left behind.
     */
    public static boolean downloadFile(String url, String path, boolean overwrite) {
        File file = new File(path);
        // Any non-empty file already at path counts as downloaded, whatever its content, and no
        // request is made.
        if (!overwrite && file.isFile() && file.length() > 0) {
            return true;
        }
        return download(url, path, null);
    }

    /**
     * Downloads url into path on a new thread, reporting progress and the result to callback.
     */
    public static void asyncDownloadFile(final String url, final String path, final DownloadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Exactly one of success or failure is reported, after the last percent update.
                if (download(url, path, callback)) {
                    callback.onDownloadSuccess(url, path);
                } else {
                    callback.onDownloadFailed(url, path);
                }
            }
        }).start();
    }

    private static boolean download(String url, String path, DownloadCallback callback) {
        File file = new File(path);
        HttpURLConnection con = null;
        InputStream in = null;
        OutputStream out = null;
        boolean ok = false;
        try {
            con = open(new URL(url));
            // A non-200 answer returns before the file is opened, so an existing file at path is
            // left untouched; the finally block still disconnects.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // The length is -1 when the server sends none, and then no progress is reported.
            long total = con.getContentLength();
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                // Parent directories are created so the FileOutputStream can open a path in a new
                // folder; if they can't be made, the stream constructor fails with an IOException.
                dir.mkdirs();
            }
            in = con.getInputStream();
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                done += n;
                if (callback != null && total > 0) {
                    // Percent counts bytes written so far: with a total of 2,000,000, the first
                    // 8192-byte chunk gives 819,200 / 2,000,000 = 0, and each change of the whole
                    // number is reported once.
                    int percent = (int) (done * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        callback.onPercentUpdate(url, percent);
                    }
                }
            }
            // Set only after the whole body is written; a malformed URL is an IOException too, so
            // any I/O failure leaves ok false.
            ok = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeStream(in);
            IoUtils.closeStream(out);
            if (con != null) {
                con.disconnect();
            }
            // A non-null out means the file was created or truncated, so a failed transfer deletes
            // it; failures before that point leave path alone.
            if (!ok && out != null) {
                file.delete();
            }
        }
        return ok;
    }
}
