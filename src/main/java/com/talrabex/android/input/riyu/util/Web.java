package com.talrabex.android.input.riyu.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import jp.obdanor.simeji.util.HttpUtil;
import jp.obdanor.simeji.util.IoUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * HTTP GETs and an HTTPS form POST.
 */
public class Web {

    private static final int TIMEOUT = 10000;

    /**
     * The body stream of a GET, or null when the status is not 200.
     */
    public static InputStream getHttpInputStream(String url) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(TIMEOUT);
        con.setReadTimeout(TIMEOUT);
        if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
            con.disconnect();
            return null;
        }
        return con.getInputStream();
    }

    /**
     * The whole body of a GET, read into memory; an IOException when the status is not 200.
     */
    public static HttpEntity getHttpEntity(String url) throws IOException {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
        HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
        try {
            HttpResponse response = client.execute(new HttpGet(url));
            int code = response.getStatusLine().getStatusCode();
            if (code != 200 || response.getEntity() == null) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            return new BufferedHttpEntity(response.getEntity());
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * The body of a GET as UTF-8 text, or null when the status is not 200.
     */
    public static String getHttpString(String url) throws IOException {
        return HttpUtil.doHttpGet(url);
    }

    /**
     * Writes body (UTF-8) to a connection prepared for POST and returns the answer, or null
     * when the status is not 200.
     */
    public static String getHttpsStringByPost(HttpsURLConnection con, String body) throws IOException {
        try {
            con.setConnectTimeout(TIMEOUT);
            con.setReadTimeout(TIMEOUT);
            OutputStream out = con.getOutputStream();
            try {
                out.write(body.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return read(con.getInputStream());
        } finally {
            con.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IoUtils.copy(in, out, true);
        return out.toString("UTF-8");
    }
}
