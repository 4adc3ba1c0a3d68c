/*
 * Runs one network request on its own background thread: connect() starts a thread whose run()
 * either sends an HTTP request to strUrl or exchanges a single UDP datagram, depending on isUdp.
 * Subclasses supply the request body through getOutput() and override the UDP hooks. An HTTP 200
 * reply is parsed as JSON by handleResult and reported through mListener, while failures reach the
 * INetListener through toUI. setContext must be called first, because link() returns at once while
 * the shared static context is null. The cancel flag is shared between the caller's thread and the
 * worker thread.
 */
package com.baidu.input.network;

import android.content.Context;

import com.talrabex.android.input.riyu.R;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/** @Des 在后台线程中实现网络访问的基类 */
public abstract class AbsLinkHandler implements Runnable {
  public static final byte        REQ_CK_CELL           = 7;
  /** 下载上传包 */
  public static final byte        REQ_DN_UPCELL         = 8;
  public static final byte        REQ_DN_WORD           = 4;
  protected static final byte     NETFILE_CH            = 0;
  protected static final byte     NETFILE_SP            = 3;
  public static final byte        TYPE_GET_CODE         = 1;
  protected static final byte     NETFILE_MAN           = 2;
  public static final byte        NET_CK_WORD           = 3;
  public static final byte        REQ_DN_BCD            = 66;
  public static final byte        REPORT_LENGTH         = 39;
  protected static final byte     NETFILE_EN            = 1;
  public static final byte        REQ_DN_RECCELL        = 9;
  /** 皮肤下载 */
  public static final byte        NET_DL_SKIN           = 10;
  /** 百度登录 */
  public static final byte        NET_BAIDULOGIN        = 13;
  public static final byte        NET_MM_MAPQRY         = 14;
  /** 上传本地map */
  public static final byte        NET_MM_LOCAL          = 15;
  /** 上传本地图片 */
  public static final byte        NET_MM_IMAGE          = 16;
  /** 上传本地录音 */
  public static final byte        NET_MM_VOICE          = 17;
  /** 上传手写 */
  public static final byte        NET_MM_WRITE          = 18;
  /** 上传画板 */
  public static final byte        NET_MM_PAINT          = 19;
  public static final byte        NET_MM_LOCPARAM       = 20;
  public static final byte        NET_DN_VOICEREC       = 37;
  /** 删除词条 */
  public static final byte        NET_DELCH             = 21;
  public static final byte        NET_DELEN             = 22;
  /** 下载繁体词条 */
  public static final byte        NET_DNCH              = 23;
  /** 下载英文词条 */
  public static final byte        NET_DNEN              = 24;
  /** 上传繁体词条 */
  public static final byte        NET_UPCH              = 25;
  /** 上传英文词条 */
  public static final byte        NET_UPEN              = 26;
  /** 网产检查 */
  public static final byte        REQ_SYNC_CK           = 31;
  /** 网产下载 */
  public static final byte        REQ_SYNC_DN           = 32;
  /** 网产检查 */
  public static final byte        NET_CK_STORE          = 33;
  /** 网产下载 */
  public static final byte        NET_DN_STORE          = 34;
  /** 图片列表下载 */
  public static final byte        NET_DN_IMAGE          = 35;

  /** 快捷键界面下载表情包 */
  public static final byte        NET_DN_WARE           = 6;
  /** 快捷键界面检查商品 */
  public static final byte        NET_CK_WARE           = 5;
  /** 上云 */
  public static final byte        NET_YUN               = 36;
  /** 控制导航 */
  public static final byte        NET_CONTROL           = 12;
  /** 刷新下载进度 */
  public static final byte        REFRESH_PROGRESS      = 40;
  /** 注册激活码 */
  public static final byte        NET_REGISTER_ACTIVECODE = 41;

  /**
   * 用户注册
   */
  public static final byte NET_REGISTER_USER = 42;
  /**
   * 退出登录
   */
  public static final byte NET_EXIT_ACCOUNT = 43;
  /**
   * 检测账号是否绑定
   */
  public static final byte NET_CHECK_ACCOUNT = 44;
  /**
   * 检测PC账号是否绑定
   */
  public static final byte NET_CHECK_PC_ACCOUNT = 45;
  /**
   * app下载其他应用或者皮肤
   */
  public static final byte NET_DOWNLOAD_IMAGE = 0x2E;

  /**
   * pc助手导入数据
   */
  public static final byte NET_IMPORT_PCWORDS = 48;

  /**
   * 主题分享
   */
  public static final byte NET_THEME_SHARE = 50;

  public static final byte  NETCODE_FC_REPORT     = 'A';

  /**
   * Separator for multipart bodies; link() puts it in the content type when isUpload is set, and
   * subclasses write it between parts, so both sides must use this same value.
   */
  protected static final String BOUNDARY            = "6261696475696D65";

  /**
   * Receive timeout for the UDP exchange, in milliseconds.
   */
  public static final int       NET_UDP_TIMEOUT     = 5000;
  /**
   * Size of the buffer a UDP reply is read into; a longer datagram is cut to this many bytes.
   */
  public static final int       NET_UDP_MAXLENS     = 1024;

  /** 链接地址 */
  protected String              strUrl;
  /** 需要先sleep一阵再联网的 */
  protected boolean             needSleep           = true;
  /** 标记网络 */
  public byte                   netCode;
  private boolean               checkHtml           = true;
  private boolean               lengthOnly          = false;
  /**
   * 监听接口
   */
  protected INetListener        listener;
  protected boolean             isUpload;
  protected boolean             isUdp;

  /**
   * Written by cancelRunnable from another thread and read by the worker after the HTTP call
   * returns and again in handleResult, hence volatile.
   */
  private volatile boolean      cancel;
  private volatile boolean      sLinked             = false;
  private boolean               showDeterminate;

  /**
   * Shared by all handlers and set once through setContext; while it is null, link() returns at
   * once asking for a tip and no request goes out.
   */
  private static Context        sContext;
  protected NetResultListener   mListener;
  protected String              filePath;
  private HttpURLConnection mConnection;

  /**
   * ln may be null; run() then reports nothing through toUI.
   */
  public AbsLinkHandler(INetListener ln) {
    listener = ln;
    isUpload = false;
    isUdp = false;
  }

  /** 启线程发起联网 */
  public final void connect() {
    (new Thread(this)).start();
  }

  /**
   * showTip starts true and only a normal return from link or linkThoughUdp changes it, so any
   * swallowed exception ends in listener.toUI(netCode, null) when a listener is set.
   */
  @Override
  public final void run() {
    boolean showTip = true;
    // Clearing the flag here means a cancel made before the thread starts is forgotten.
    cancel = false;
    if (!isUdp) {
      try {
        if (needSleep) {
          // Delay before an HTTP request when needSleep is set; needSleep also doubles the
          // connection timeout inside link.
          Thread.sleep(511);
        }
        if (!sLinked) {
          sLinked = true;
        }
        showTip = link(strUrl, false);
      } catch (SocketTimeoutException e) {
        // 超时后再试一次
        try {
          // A second timeout or any other failure here is only printed, which leaves showTip true.
          showTip = link(strUrl, false);
        } catch (Exception retryError) {
          retryError.printStackTrace();
        }
      } catch (Exception e) {
        e.printStackTrace();
      } catch (OutOfMemoryError er) {
        er.printStackTrace();
      } 
    } else {
      showTip = linkThoughUdp();
    }

    showDeterminate = false;
    if ((showTip) && (listener != null)) {
      listener.toUI(netCode, null);
    }
    // A handler whose netCode equals NETCODE_FC_REPORT ('A', 65) ends the whole process once its
    // request has finished, whatever the result.
    if (netCode == NETCODE_FC_REPORT) {
      System.exit(0);
    }
  }

  /** @return 请求body内容 */
  protected abstract byte[] getOutput();

  /** @return 联网地址 */
  protected abstract String linkUrl();

  /**
   * UDP hooks: with these default returns linkThoughUdp skips the exchange; a subclass that sets
   * isUdp overrides getUdpData for the payload, getDatagramPacket for the addressed packet and
   * analyzeUdpData for the reply.
   */
  protected byte[] getUdpData() {
    return null;
  }

  protected DatagramPacket getDatagramPacket(byte[] sendBuf) {
    return null;
  }

  protected void analyzeUdpData(byte[] recv_packet) {

  }

  /**
   * 使用系统默认证书校验方式的ssl socket factory
   */
  public static SSLSocketFactory getSSLSocketFactory() {
    // Returns null if any setup step throws, so callers must check the result.
    SSLSocketFactory sf = null;
    try {
      KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
      // Loading with a null stream creates an empty key store of the default type.
      trustStore.load(null, null);


      sf = new TrustAllSSLSocketFactory(trustStore);
      sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return sf;
  }

  /**
   * ssl connector
   *
   */
  public static class TrustAllSSLSocketFactory extends SSLSocketFactory {
    /**
     * Set up in the constructor; both createSocket overrides draw their sockets from this context
     * rather than from the parent's.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public TrustAllSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
      super(truststore);

      // Null key managers, trust managers and random source make JSSE use the platform defaults
      // for each.
      sslContext.init(null, null, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
      SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
      // Checks the peer's host name on the layered socket with the factory's verifier before
      // handing the socket back.
      getHostnameVerifier().verify(host, sslSocket);
      return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
      return sslContext.getSocketFactory().createSocket();
    }
  }

  /**
   * 建立联接并处理返回结果，linkOnly为true时只建立连接。
   * @return 是否需要提示出错
   */
  private final boolean link(String url, boolean linkOnly) throws Exception {
    if (sContext == null) {
      return true;
    }

      DefaultHttpClient httpclient = new DefaultHttpClient();
      try {
      StringBuilder linkUrl = new StringBuilder(url);
      // Connection timeout in milliseconds: 10000 on the sleep path, 5000 otherwise; only the
      // connect phase is limited here.
      int timeout = needSleep ? 10000 : 5000;
      // linkOnly sends a bare GET; otherwise a null body from getOutput also falls back to GET,
      // and any body is POSTed. For example, UploadMMRes returns null for content under 16 bytes,
      // so that request goes out as a GET.
      byte[] con = linkOnly ? null : getOutput();
      HttpUriRequest httpUriRequest;
      if (con == null) {
          httpUriRequest = new HttpGet(linkUrl.toString());
      } else {
          httpUriRequest = new HttpPost(linkUrl.toString());
          ByteArrayEntity bae = new ByteArrayEntity(con);
          if (isUpload) {
              bae.setContentType("multipart/form-data; boundary="
                      + BOUNDARY);
          } else {
              bae.setContentType("application/x-www-form-urlencoded");
          }
          ((HttpPost) httpUriRequest).setEntity(bae);
      }
      HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), timeout);
      HttpResponse httpResponse = httpclient.execute(httpUriRequest);
      // A non-200 status returns true, so run() shows the tip. A cancelled request, linkOnly, or
      // a 200 body, which handleResult reports, returns false.
      if (!linkOnly && !cancel) {
          if (httpResponse.getStatusLine().getStatusCode() == 200) {
              HttpEntity resEntity = httpResponse.getEntity();
              String res = EntityUtils.toString(resEntity);
              handleResult(res);
          } else {
              return true;
          }
      } else {
          return false;
      }
      return false;
      } finally {
          // Releases the client's connections whether execute and handleResult succeed or throw.
          httpclient.getConnectionManager().shutdown();
      }
  }
  /**
   * A parse failure propagates through link to run, which prints it and shows the tip.
   */
  private void handleResult(String result) throws JSONException {
    JSONObject mJsonObject = new JSONObject(result);

    // The -1 default means a reply without "error" counts as a failure even if it carries "dwz".
    int error = -1;
    String dwz = null;

    // validation results
    if (mJsonObject.has("error")){
        error = mJsonObject.getInt("error");
    }

    if (mJsonObject.has("dwz")) {
        dwz = mJsonObject.getString("dwz");
    }

    if (!cancel) {
        // Success needs both error 0 and a dwz value; for example, {"error":0} alone gives
        // result(1, message).
        if (error == 0 && dwz != null){
            mListener.result(error, dwz);
        } else {
            // The failure text comes from the shared context's string resources instead of
            // anything the server sent.
            String failMsg = sContext.getString(R.string.multi_media_server_error);
            mListener.result(1, failMsg);
        }

    }
  }

  /**
   * Returns true (show tip) when getDatagramPacket yields null or any send or receive step fails,
   * including a receive timeout after NET_UDP_TIMEOUT ms; returns false when there is no payload
   * or the reply arrived.
   */
  private final boolean linkThoughUdp() {
    boolean showTip = true;
    byte[] sendBuf = getUdpData();
    if (sendBuf != null) {
      try {
        DatagramPacket send_packet = getDatagramPacket(sendBuf);
        if (send_packet == null)
          return showTip;
        DatagramSocket packet_socket;
        packet_socket = new DatagramSocket();
        try {
        packet_socket.setSoTimeout(NET_UDP_TIMEOUT);
        packet_socket.send(send_packet);
        byte[] receivedata = new byte[NET_UDP_MAXLENS];
        DatagramPacket recv_packet = new DatagramPacket(
                receivedata, receivedata.length);
        packet_socket.receive(recv_packet);
        // Passes the whole buffer, not only recv_packet.getLength() bytes; bytes past the reply
        // stay zero.
        analyzeUdpData(receivedata);
        } finally {
          // Closed in finally so a timeout in receive does not leave the socket open.
          packet_socket.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
        return showTip;
      } catch (OutOfMemoryError e) {
        e.printStackTrace();
        return showTip;
      }
    }
    return false;
  }

  /**
   * 取消线程执行
   */
  public final void cancelRunnable(boolean toCancel) {
    cancel = toCancel;
  }

  /**
   * 显示进度条
   */
  public final void showDeterminate(boolean deter) {
    showDeterminate = deter;
  }

  public final void checkHtml(boolean isCheck) {
    checkHtml = isCheck;
  }

  /**
   * 只做校验字节处理
   */
  public final void checkLength(boolean isOnly) {
    lengthOnly = isOnly;
  }

  public void stopConnection(){
    if (mConnection != null)
      mConnection.disconnect();
  }

  public static final void setContext(Context context) {
    // Only the first non-null context is kept; later calls are ignored.
    if (null != context && sContext == null) {
      sContext = context;
    }
  }
}
