/*
 * Uploads a multimedia file, or a byte array held in memory, as a multipart POST to the URL built
 * by buildUrl, using the HTTP path of the base class. getOutput() builds the body at send time
 * from two parts. The first part holds the content. The second holds a 24-byte key made from the
 * content length, its first and last eight bytes and the clock. The server's JSON reply goes to
 * the NetResultListener passed in.
 */
package com.baidu.input.network;

import com.baidu.input.pub.FileSys;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/** @Des 多媒体资源上传 */
public final class UploadMMRes extends AbsLinkHandler {
  /**
   * Content given to the second constructor, copied so later changes to the caller's array do not
   * alter the upload.
   */
  private byte[]  data;
  private String  filepath;
  private boolean isData;
  private boolean hasPic;

  public static final byte ERR_DECODE        = 0x01;
  public static final byte ERR_BDUSS         = 0x02;
  public static final byte ERR_PCS_OUTOFROOM = 0x03;
  public static final byte ERR_PCS_SHARE     = 0x04;
  /**
   * 上传文件内容
   */
  public UploadMMRes(byte code, String imgpath, boolean compress,
      NetResultListener rl) {
    // No INetListener is passed, so run() never calls toUI; results arrive only through rl.
    super(null);
    netCode = code;
    hasPic = compress;
    filepath = imgpath;
    isUpload = true;
    isData = false;
    mListener = rl;
    // buildUrl(null) leaves the base upload URL with no item parameter.
    buildUrl(null);
  }

  /**
   * 上传内存中的数据
   */
  public UploadMMRes(byte code, byte[] dt, NetResultListener rl) {
    super(null);
    netCode = code;
    hasPic = false;
    buildUrl(null);
    // dt must not be null, since its length is read here.
    data = new byte[dt.length];
    System.arraycopy(dt, 0, data, 0, dt.length);
    isUpload = true;
    isData = true;
    mListener = rl;
  }

  @Override
  protected final byte[] getOutput() {
    byte[] data;
    if (isData) {
      data = this.data;
    } else {
      // The file is read when the request is sent, not at construction.
      data = FileSys.open(filepath, false);
    }
    ByteArrayOutputStream bos = null;
    // At least 16 bytes are needed so the key's head and tail windows fit; shorter or unreadable
    // content gives null, which link sends as a GET with no body.
    if (data == null || data.length < 16) {
      return null;
    }
    try {
      String fileName = String.valueOf(System.currentTimeMillis());
      // The file name is the current milliseconds plus an extension chosen from netCode: .map for
      // NET_MM_LOCAL, .amr for NET_MM_VOICE, .jpg for any other code.
      fileName += netCode == NET_MM_LOCAL ? ".map"
          : (netCode == NET_MM_VOICE ? ".amr" : ".jpg");
      bos = new ByteArrayOutputStream();
      String value = "--" + BOUNDARY + "\r\n"
          + "Content-Disposition: form-data;name=\"mm\";filename=\"" + fileName
          + "\"\r\n" + "Content-Type: application/octet-stream\r\n\r\n";
      bos.write(value.getBytes());
      bos.write(data);

      StringBuilder sb = new StringBuilder();
      sb.append("\r\n");
      bos.write(sb.toString().getBytes());

      // key: 数据长度、头8字节、尾8字节、时间戳
      byte[] key = new byte[24];
      int len = data.length;
      // The length is stored little-endian; for example, 300 bytes gives key[0..3] = 44, 1, 0, 0.
      key[0] = (byte) (len & 0xff);
      key[1] = (byte) ((len >> 8) & 0xff);
      key[2] = (byte) ((len >> 16) & 0xff);
      key[3] = (byte) ((len >> 24) & 0xff);
      // len now marks the start of the last eight bytes: for 20 bytes of content the loop copies
      // data[12..19] into key[12..19].
      len -= 8;
      for (int i = 0; i < 8; ++i) {
        key[i + 4] = data[i];
        key[i + 12] = data[len + i];
      }
      // Only the low 32 bits of the millisecond clock are kept, again little-endian.
      int now = (int) System.currentTimeMillis();
      key[20] = (byte) (now & 0xff);
      key[21] = (byte) ((now >> 8) & 0xff);
      key[22] = (byte) ((now >> 16) & 0xff);
      key[23] = (byte) ((now >> 24) & 0xff);

      data = key;
      value = "--" + BOUNDARY + "\r\n"
          + "Content-Disposition: form-data;name=\"key\";" + "filename=\""
          + fileName + "\"\r\n" + "Content-Type: application/octet-stream"
          + "\r\n\r\n";
      bos.write(value.getBytes());
      bos.write(data);

      sb = new StringBuilder();
      sb.append("\r\n");
      // The closing boundary ends the body after the key part.
      sb.append("--").append(BOUNDARY).append("--").append("\r\n");
      bos.write(sb.toString().getBytes());
      return bos.toByteArray();

    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } finally {
      if (null != bos) {
        try {
          bos.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * 服务端返回结果
   */
  protected final void analyseResults(byte[] result) {
    if (result == null || result.length <= 6) {
      return;
    }
    try {
      /** json数据格式 */
      JSONObject jObj = new JSONObject(new String(result));
      if (jObj.has("error")) {
        jObj.getInt("error");
      }
      if (jObj.has("info")) {
        jObj.getString("info");
      }
      jObj.getString("dwz");
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }
  }

  /**
   * 构建上传url地址
   * @param dest
   *          非空时作为item参数附加
   */
  public final void buildUrl(String dest) {
    // Each call resets strUrl to the base address first, so a second call replaces the item
    // parameter instead of adding another.
    strUrl = "https://stat.ime.example/mmi/index.php?mmt=3";
    if (dest == null || dest.length() == 0) {
      return;
    }
    final StringBuilder sUrl = new StringBuilder(strUrl);
    // dest is appended exactly as given, without URL encoding.
    sUrl.append ( "&item=" ).append ( dest );
    strUrl = sUrl.toString ();
  }

  @Override
  protected String linkUrl() {
    return "http://203.0.113.156:82/ac.php";
  }
}
