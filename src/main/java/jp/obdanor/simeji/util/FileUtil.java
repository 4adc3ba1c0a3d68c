/*
 * Copies streams to files, extracts skin archives into the directories returned by
 * ExternalStrageUtil, deletes files and folders recursively, sniffs GIF headers, measures folder
 * sizes and reads or writes small text files. The extraction methods nest: unZipForSkinGroup
 * copies each inner .zip of an outer archive into the skin temp folder and hands it to
 * unZip(String, String), while unZipForSkin hands its archive straight to that method. Every entry
 * target passes through checkEntryPath first. Each extraction path deletes the archive it was
 * given once it finishes, whether it succeeded or not.
 */
package jp.obdanor.simeji.util;

import com.talrabex.android.input.riyu.util.ExternalStrageUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtil {

    /**
     * 1024 * 1024 = 1,048,576 bytes.
     */
    public static long THRESHOLD_VALUE = 1024 * 1024;
    /**
     * 100 * 1,048,576 = 104,857,600 bytes.
     */
    public static long MIN_THRESHOLD_VALUE = 100 * THRESHOLD_VALUE;
    public static int BLOCK_SIZE = 10;

    /**
     * 保存Input流到SD
     */
    public static File write2SDFromInput(String path, InputStream input) throws IOException {
        // Any existing file at path is deleted and a fresh one created, so the result holds only
        // the stream's bytes. Returns null if createNewFile fails or if closing either stream
        // throws. A copy error is rethrown. The caller's input stream is closed here in every
        // case.
        OutputStream output = null;
        File file = null;
        try {
            file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            if (file.createNewFile()) {
                output = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                BufferedInputStream bif = new BufferedInputStream(input);
                int length;
                while ((length = bif.read(buffer)) != -1) {
                    output.write(buffer, 0, length);
                }
                output.flush();
            } else {
                file = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                output.close();
            } catch (Exception e) {
                file = null;
                e.printStackTrace();
            }
            try {
                input.close();
            } catch (Exception e) {
                file = null;
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * 解压一个皮肤组的压缩包
     * 
     * @param srcFilePath
     * @throws IOException
     */
    public static boolean unZipForSkinGroup(final String srcFilePath) throws IOException {
        // Only entries ending in ".zip" are handled. For an entry "blue.zip", its bytes go to
        // tmpDir/blue.zip and are then extracted into skinDir/blue.
        boolean isSuccess = true;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(srcFilePath);
            Enumeration<? extends ZipEntry> emu = zipFile.entries();
            while (emu.hasMoreElements()) {
                ZipEntry zipEntry = emu.nextElement();
                String fileName = new String(zipEntry.getName());
                if (!fileName.endsWith(".zip")) {
                    continue;
                }
                String tmpDir = ExternalStrageUtil.createSkinTmpDir().getAbsolutePath();
                String targetPath = tmpDir + File.separator
                        + fileName;
                checkEntryPath(tmpDir, targetPath, false);
                // isSuccess takes the result of the stream copy. The two-argument unZip then
                // deletes the temporary inner archive itself.
                if (!(isSuccess = unZip(zipFile.getInputStream(zipEntry), targetPath))) {
                    break;
                } else {
                    String destDir = ExternalStrageUtil.createSkinDir() + File.separator
                            + fileName.substring(0, fileName.lastIndexOf("."));
                    checkEntryPath(ExternalStrageUtil.createSkinDir().getPath(), destDir, false);
                    unZip(targetPath, destDir);
                }
            }
        } catch (IOException e) {
            isSuccess = false;
        } finally {
            if (zipFile != null) {
                zipFile.close();
            }
            // The source archive and the whole temp folder are removed even on failure, so neither
            // can be reused by the caller.
            delete(srcFilePath);
            delete(ExternalStrageUtil.createSkinTmpDir().getAbsolutePath());
        }
        return isSuccess;
    }

    /**
     * 解压文件
     * 
     * @param is
     * @param destpath
     * @throws IOException
     */
    private static boolean unZip(InputStream is, final String destpath) throws IOException, FileNotFoundException {
        // Returns true or throws. On failure the partly written file is removed. Both streams are
        // closed here, including the caller's input stream.
        OutputStream os = null;
        File destFile = null;
        boolean isException = false;
        try {
            destFile = new File(destpath);
            if (!destFile.exists()) {
                destFile.createNewFile();
            }
            os = new FileOutputStream(destFile);
            // Copies in 8192-byte chunks until read returns -1.
            byte[] buff = new byte[8192];
            int count;
            while ((count = is.read(buff, 0, 8192)) != -1) {
                os.write(buff, 0, count);
            }
            os.flush();
        } catch (FileNotFoundException e) {
            delete(destpath);
            isException = true;
            throw e;
        } catch (IOException e) {
            delete(destpath);
            isException = true;
            throw e;
        } finally {
            IoUtils.closeStream(is);
            IoUtils.closeStream(os);
            if (isException && destFile != null) { // 解压失败
                delete(destpath);
            }
        }
        return true;
    }

    /**
     * 解压一个级别的压缩包
     * 
     * @param srcFilePath
     * @throws IOException
     */
    public static boolean unZipForSkin(final String srcFilePath) throws IOException {
        // The archive is opened here only to fail fast with an IOException, which yields false,
        // when the file is not a readable zip.
        ZipFile zipFile = null;
        String destPath;
        try {
            zipFile = new ZipFile(srcFilePath);
            String fileName = new String(zipFile.getName());
            // The folder name is the text between the last '/' and the last '.' of the path,
            // keeping the slash. For "/sd/dl/red.zip" this gives "/red". srcFilePath must contain
            // a '/' before a '.'. Otherwise substring throws StringIndexOutOfBoundsException,
            // which is not caught here.
            destPath = ExternalStrageUtil.createSkinDir() + File.separator
                    + fileName.substring(fileName.lastIndexOf("/"), fileName.lastIndexOf("."));
            File destDir = new File(destPath);
            // Clears any earlier copy of the same skin. unZip also wipes destdir itself.
            if (destDir.exists()) {
                delete(destPath);
            }
            unZip(srcFilePath, destPath);
        } catch (IOException e) {
            return false;
        } finally {
            if (zipFile != null) {
                zipFile.close();
            }
            delete(srcFilePath);
        }
        return true;
    }

    /**
     * 解压压缩包
     * 
     * @param srcFilePath
     * @param destdir
     * @throws IOException
     */
    public static void unZip(final String srcFilePath, final String destdir) throws IOException {
        // destdir is emptied and recreated before extraction, so earlier contents never survive.
        // Each directory entry and each file's parent folder is created after passing
        // checkEntryPath. On any IOException the partial destdir is removed and the error
        // rethrown.
        Enumeration<?> entries = null;
        ZipFile zipFile = null;
        DataOutputStream out = null;
        FileOutputStream fout = null;
        boolean isException = false;
        try {
            File file = new File(destdir);
            if (file.exists()) {
                delete(destdir);
            }
            file.mkdirs();
            zipFile = new ZipFile(srcFilePath);
            entries = zipFile.entries();
            destdir.replace('/', '/');
            if (destdir.startsWith("//")) {
                destdir.replaceFirst("//", "//");
            }
            InputStream in = null;
            ZipEntry entry = null;
            while (entries.hasMoreElements()) {
                entry = (ZipEntry) entries.nextElement();
                if (entry.isDirectory()) {
                    checkEntryPath(destdir, destdir + "/" + entry.getName(), true);
                    new File(destdir + "/" + entry.getName()).mkdirs();
                    continue;
                }
                String zipentryPath = entry.getName();
                zipentryPath = zipentryPath.replace('/', '/');
                if (zipentryPath.startsWith("//")) {
                    zipentryPath = zipentryPath.replaceFirst("//", "//");
                }
                int index = zipentryPath.lastIndexOf('/');
                if (index != -1) {
                    // For an entry "a/b/c.png", index is 3 and newEntryPath is "a/b/", whose
                    // folders are created before the file is written.
                    String newEntryPath = zipentryPath.substring(0, index + 1);
                    checkEntryPath(destdir, destdir + "/" + newEntryPath, true);
                    File newFile = new File(destdir + "/" + newEntryPath);
                    if (!newFile.exists()) {
                        newFile.mkdirs();
                    }
                }
                try {
                    File files = new File(entry.getName());
                    File f = new File(destdir + "/" + files.getPath());
                    // Checked with allowBase false, since a file entry must lie strictly inside
                    // destdir.
                    checkEntryPath(destdir, f.getPath(), false);
                    if (f.exists()) {
                        f.delete();
                    }
                    f.createNewFile();
                    fout = new FileOutputStream(f);
                    out = new DataOutputStream(fout);
                    in = zipFile.getInputStream(entry);
                    // Copies the entry in 4096-byte chunks. Streams are closed per entry in the
                    // inner finally so that each file is released before the next one is opened.
                    byte[] buff = new byte[4096];
                    int count;
                    while ((count = in.read(buff)) != -1) {
                        out.write(buff, 0, count);
                    }
                } catch (IOException e) {
                    isException = true;
                    throw e;
                } finally {
                    IoUtils.closeStream(fout);
                    IoUtils.closeStream(out);
                    IoUtils.closeStream(in);
                }
            }
        } catch (IOException cause) {
            isException = true;
            throw cause;
        } finally {
            if (zipFile != null) {
                zipFile.close();
            }
            IoUtils.closeStream(fout);
            IoUtils.closeStream(out);
            // The source archive is deleted whether or not extraction succeeded.
            delete(srcFilePath);
            if (isException) {
                delete(destdir);
                delete(srcFilePath);
            }
        }
    }

    /**
     * 确认解压目标路径位于指定目录之内
     */
    private static void checkEntryPath(String baseDir, String path, boolean allowBase) throws IOException {
        // Both paths are canonicalised first, so "..", "." and symbolic links are resolved before
        // comparing. With base /sd/skin, an entry "../x" resolves to /sd/x and is rejected. Adding
        // File.separator to the prefix keeps /sd/skin2/x from matching /sd/skin. allowBase lets
        // directory entries resolve to the base itself.
        String basePath = new File(baseDir).getCanonicalPath();
        String targetPath = new File(path).getCanonicalPath();
        if (allowBase && targetPath.equals(basePath)) {
            return;
        }
        if (!targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("Zip entry is outside of the target dir: " + path);
        }
    }

    /**
     * 删除文件
     * 
     * @param delpath
     * @return
     */
    public static boolean delete(String delpath) {
        File file = new File(delpath);
        return delete(file);
    }

    /**
     * 删除文件或文件夹
     * 
     * @param file
     * @return
     */
    public static boolean delete(File file) {
        boolean result = false;
        // A null or missing target counts as already deleted and returns true.
        if (file == null || !file.exists()) {
            result = true;
        } else if (file.isDirectory()) {
            // Children are deleted first so the folder is empty when its own delete runs.
            for (File child : file.listFiles()) {
                delete(child);
            }
            // The entry is renamed to its path plus the current millisecond count, and the renamed
            // entry is deleted. If renameTo fails, newFile does not exist, so delete returns
            // false.
            File newFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
            file.renameTo(newFile);
            result = newFile.delete();
        } else {
            File newFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
            file.renameTo(newFile);
            result = newFile.delete();
        }
        return result;
    }

    /**
     * 分析是否是gif
     * 
     * @param in
     * @return
     */
    public static boolean isGif(InputStream in) {
        // Reads at most six bytes and succeeds as soon as the accumulated prefix, upper-cased,
        // starts with "GIF". For bytes 'G','I','F' it returns true after three reads. Lower-case
        // "gif" also matches. The bytes read are consumed from the stream.
        boolean isGif = false;
        if (in != null) {
            String ext = "";
            for (int i = 0; i < 6; i++) {
                try {
                    ext += (char) in.read();
                    if (ext.toUpperCase().startsWith("GIF")) {
                        isGif = true;
                        break;
                    }
                } catch (IOException e) {
                    break;
                }
            }
        }
        return isGif;
    }

    /**
     * 分析是否是gif
     * 
     * @param filepath
     * @return
     */
    public static boolean isGif(String filepath) {
        boolean isGif = false;
        // A file that cannot be opened or read is reported as not a GIF.
        try (InputStream in = new FileInputStream(filepath)) {
            isGif = isGif(in);
        } catch (IOException e) {
        }
        return isGif;
    }

    /**
     * Returns -1 when the path does not exist and 0 for an empty folder. Otherwise it adds up the
     * lengths of all files, recursing into subfolders.
     */
    public static long getFileSize(String filepath) {
        long result = 0;
        File f = new File(filepath);
        if (!f.exists()) {
            result = -1;
        } else {
            File flist[] = f.listFiles();
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    result = result + getFileSize(flist[i].getAbsolutePath());
                } else {
                    result = result + flist[i].length();
                }
            }
        }
        return result;
    }

    /**
     * 获取子文件夹名称列表，按修改时间排序
     * 
     * @param srcFilePath
     * @return
     */
    public static List<String> getFileName(final String srcFilePath) {
        // Returns null when the path does not exist. Otherwise it returns only the names of its
        // immediate subfolders.
        File f = new File(srcFilePath);
        List<String> result = null;
        if (!f.exists()) {
            result = null;
        } else {
            File flist[] = f.listFiles();
            result = new ArrayList<String>();
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    result.add(flist[i].getName());
                }
            }

            Collections.sort(result, new Comparator<String>() {

                // Names are looked up under the folder returned by
                // ExternalStrageUtil.createSkinDir(), not under srcFilePath. The ascending,
                // oldest-first order therefore follows the modification times of same-named
                // folders there.
                File file = ExternalStrageUtil.createSkinDir();

                public int compare(String lhs, String rhs) {
                    File f1 = new File(file, lhs);
                    File f2 = new File(file, rhs);
                    return f1.lastModified() < f2.lastModified() ? -1 : (f1.lastModified() > f2.lastModified() ? 1
                            : 0);
                }
            });
        }
        return result;
    }

    /**
     * Lines are joined with no separator, so "a\nb" yields "ab". Returns null if reading fails.
     * The reader, and with it isr, is closed in every case.
     */
    public static String readFileContent(InputStreamReader isr) {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(isr);
            StringBuilder buffer = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                buffer.append(line);
            }
            return buffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Creates missing parent folders before the file itself. An existing file is left untouched.
     */
    public static void ensureFileExist(String path) throws IOException {
        File file = new File(path);
        if (!file.exists() && !file.isFile()) {
            String parent = file.getParent();
            ensurePathExist(parent);
            file.createNewFile();
        }
    }

    /**
     * Creates the folder and any missing parents. The result of mkdirs is not checked.
     */
    public static void ensurePathExist(String path) {
        File file = new File(path);
        if (!file.exists() && !file.isDirectory()) {
            file.mkdirs();
        }
    }

    /**
     * Moves the file into the folder at path under its own name. The result of renameTo is
     * ignored, so a failed move is silent.
     */
    public static void moveFileToPath(File file, String path) {
        file.renameTo(new File(path, file.getName()));
    }

    /**
     * FileWriter replaces any existing content. Errors are printed and swallowed, so the caller
     * cannot tell whether the text was saved.
     */
    public static void saveText(String text, String path) {
        FileWriter writer = null;
        try {
            ensureFileExist(path);
            writer = new FileWriter(path);
            writer.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Lines are joined without separators, as in readFileContent. A missing or unreadable file
     * yields null.
     */
    public static String read(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            StringWriter sw = new StringWriter();
            String line;
            while ((line = reader.readLine()) != null) {
                sw.write(line);
            }
            return sw.toString();
        } catch (IOException e) {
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
        return null;
    }
}
