package jp.obdanor.simeji.logsession;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jp.obdanor.simeji.util.IoUtils;

/**
 * Encryption, files and upload for the logs: records are AES-256 encrypted with a fresh key,
 * which is itself RSA encrypted with the public key the engine gives.
 */
public class LogUtil {

    /** A new random AES-256 key. */
    public static SecretKeySpec getAES256key() {
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        return new SecretKeySpec(key, "AES");
    }

    /** AES/ECB/PKCS5Padding. */
    public static byte[] aesEncrypt(SecretKeySpec key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    /** RSA/ECB/PKCS1Padding. */
    public static byte[] rsaEncrypt(PublicKey key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    /** Base64 without line breaks. */
    public static byte[] base64Encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    /** An RSA public key from its Base64 X.509 (PEM body) form. */
    public static PublicKey loadPublicKey(String key) throws GeneralSecurityException {
        String body = key.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        byte[] der = Base64.decode(body, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
    }

    public static byte[] loadFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IoUtils.copy(in, out, true);
        return out.toByteArray();
    }

    /**
     * POSTs data to the log's upload URL; the trimmed answer, or null when the status is not 200.
     */
    public static String postData(byte[] data, ILog log) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(log.getUploadUrl()).openConnection();
        try {
            con.setConnectTimeout(30000);
            con.setReadTimeout(30000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = con.getOutputStream();
            try {
                out.write(data);
            } finally {
                out.close();
            }
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            IoUtils.copy(con.getInputStream(), body, true);
            return body.toString("UTF-8").trim();
        } finally {
            con.disconnect();
        }
    }

    /**
     * The file name in dir under the app's files folder; dir is created when missing.
     */
    public static File getFile(Context context, String dir, String name) {
        File folder = new File(context.getFilesDir(), dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, name);
    }

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
