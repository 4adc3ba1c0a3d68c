/*
 * Manages keyboard skin files on external storage. It finds locally made background skins,
 * downloads and unpacks skin archives, checks whether a skin's files are present, copies skin
 * images into app-private storage, and registers themes found in installed add-on packages. The
 * singleton holds the skin directory and the slot index for the next locally made skin; most other
 * work is done by static methods that each resolve the skin directory again. Downloads go through
 * downloadSkinZip, which fetches a temporary zip, unpacks it and fills the skin's paths through
 * addPath, after which callers confirm the result with downloaded. The copy and rename steps for
 * button skin files hold the shared lock object.
 */
package jp.obdanor.simeji.skin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.util.SparseIntArray;
import android.util.Xml;
import android.widget.Toast;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.APPInfo;
import com.talrabex.android.input.riyu.util.ExternalStrageUtil;
import com.talrabex.android.input.riyu.util.ImageUtil;
import com.talrabex.android.input.riyu.util.Logging;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import jp.obdanor.simeji.database.LocalSkinContent;
import jp.obdanor.simeji.database.LocalSkinOperator;
import jp.obdanor.simeji.database.SimejiExtAPKThemeDbHelper;
import jp.obdanor.simeji.media.cropper.CropActivity;
import jp.obdanor.simeji.skin.entity.Skin;
import jp.obdanor.simeji.skin.entity.SkinPath;
import jp.obdanor.simeji.theme.IResourcesManager;
import jp.obdanor.simeji.theme.Theme;
import jp.obdanor.simeji.theme.ThemeFromFileResManager;
import jp.obdanor.simeji.theme.ThemeFromInnerResManager;
import jp.obdanor.simeji.theme.ThemeManager;
import jp.obdanor.simeji.theme.WallpaperTheme;
import jp.obdanor.simeji.util.DensityUtil;
import jp.obdanor.simeji.util.FileUtil;
import jp.obdanor.simeji.util.IoUtils;
import jp.obdanor.simeji.util.SimejiThemeUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SkinManager {
    private static final String TAG = SkinManager.class.getSimpleName();

    /**
     * Request codes for cropping and picking. Only RESULT_CROP_PORT and RESULT_CROP_PORT_MODIFY
     * select the portrait target in getCropIntent and getTempFile; every other code, including the
     * pick codes, falls through to landscape.
     */
    public static final int RESULT_CROP_PORT = 0;
    public static final int RESULT_CROP_LAND = 1;
    public static final int RESULT_PICK_PORT = 2;
    public static final int RESULT_PICK_LAND = 3;
    public static final int RESULT_CROP_PORT_MODIFY = 4;
    public static final int RESULT_CROP_LAND_MODIFY = 5;
    public static final int RESULT_PICK_PORT_MODIFY = 6;
    public static final int RESULT_PICK_LAND_MODIFY = 7;

    public static final String LAND_CONTROLLER_BG = "controller_land_bg";
    public static final String PORT_CONTROLLER_BG = "controller_port_bg";

    /**
     * Crop output files inside mSkinPath. getTempFile creates them empty so the crop activity has
     * an existing file to write into.
     */
    private static final String TEMP_PORT_BG = "temp_port_bg.png";
    private static final String TEMP_LAND_BG = "temp_land_bg.png";

    /**
     * Suffixes that pair flat local skin files: getSkinFiles takes "<prefix>_port.png" and looks
     * for "<prefix>_land.png" beside it. PORTNAME and LANDNAME hold the same two values.
     */
    public static final String LAND = "land.png";
    public static final String PORT = "port.png";

    /**
     * Background file names used inside the NORMAL_OR_PINK skin folder and in app-private storage
     * by copyPort and copyLand.
     */
    public static final String LAND_BG = "land_bg.png";
    public static final String PORT_BG = "port_bg.png";

    public static final String PORTNAME = "port.png";
    public static final String LANDNAME = "land.png";

    /**
     * Cache image names in the skin directory, written by saveCachePic callers and returned as a
     * pair by setSkinPath().
     */
    public static final String TMP_PIC_LAND = "cache_pic_l.png";
    public static final String TMP_PIC_PORT = "cache_pic_p.png";

    private static SkinManager instance;

    public static String picPath;

    /**
     * Mutable pixel sizes for portrait and landscape skin images. They start at the small tier and
     * are overwritten as a group by setResolution.
     */
    public static int PORT_WIDTH = 320;
    public static int PORT_HEIGHT = 220;
    public static int LAND_WIDTH = 480;
    public static int LAND_HEIGHT = 192;
    private static final int LAND_HEIGHT_RATIO = 6;
    private static final int LAND_WIDTH_RATIO = 15;

    /**
     * Lock held by copyButtonSkinToInnerFile and coverSkinFile so that copying a button skin out
     * and replacing its directory do not overlap.
     */
    public static Object object = new Object();

    /**
     * Lowest free slot 0 to 3 for the next locally made skin, refreshed by
     * getButtonIndexForMySkinCamera through the constructor and getLocalSkinCount.
     */
    private int mButtonIndexForMakingLocalSkin = 0;
    /**
     * Number of complete flat skin pairs found by the last scan, capped at four by
     * getSkinFiles(4).
     */
    private int mLocalSkinCounter = 0;

    /**
     * Skin directory resolved once at construction; the temp crop and cache paths are built from
     * it, while the static methods resolve the directory again on each call.
     */
    private File mSkinPath;

    /**
     * Scans existing local skins first so getIndex is valid right after the instance is created.
     */
    private SkinManager() {
        mButtonIndexForMakingLocalSkin = getButtonIndexForMySkinCamera();
        mSkinPath = ExternalStrageUtil.createSkinDir();
    }

    /**
     * Creates the single instance on first call; later calls return the same object, whose skin
     * directory was fixed when it was created.
     */
    public static SkinManager getInstance() {
        if (instance == null) {
            instance = new SkinManager();
        }
        return instance;
    }

    /**
     * Finds the smallest slot number from 0 to 3 that no existing local skin uses, and as a side
     * effect stores how many skin pairs were found. The slot is the number between the last "/"
     * and the next "_" of each portrait path, so ".../2_sky_port.png" gives 2. Names that do not
     * parse are skipped, and so are numbers outside 0 to 3.
     */
    public int getButtonIndexForMySkinCamera() {
        LinkedList<SkinPath> skins = getSkinFiles(4);
        List<Integer> indexListOfExistedLocalSkins = new ArrayList<Integer>();
        // Used as a sorted set: keys come back in ascending order and a slot used by two skins is
        // kept once, which the gap search below depends on.
        SparseIntArray removeDup = new SparseIntArray();

        if (skins != null) {
            for (SkinPath sp : skins) {
                // If no "_" follows the last "/", end is -1 and substring throws; the catch then
                // skips that file.
                int start = sp.port.lastIndexOf("/");
                int end = sp.port.indexOf("_", start);
                try {
                    int _index = Integer.parseInt(sp.port.substring(start + 1, end));
                    if (_index < 0 || _index >= 4) {
                        continue;
                    }
                    removeDup.append(_index, _index);
                } catch (Exception ignored) {
                }
            }
        }

        int n = removeDup.size();
        int i;
        for (i = 0; i < n; ++i) {
            indexListOfExistedLocalSkins.add(removeDup.valueAt(i));
        }

        mLocalSkinCounter = 0;
        if (skins != null) {
            mLocalSkinCounter = skins.size();
        }

        // smallest index not yet taken by an existing local skin
        int minid = 0;
        for (i = 0; i < indexListOfExistedLocalSkins.size(); i++, minid = i) {
            if (minid != indexListOfExistedLocalSkins.get(i)) {
                break;
            }
        }
        return minid;
    }

    /**
     * @param max
     * @return up to max skins that have both a port and a land image, or null if the skin directory is empty
     */
    public LinkedList<SkinPath> getSkinFiles(int max) {
        File file = ExternalStrageUtil.createSkinDir();
        String dir = file.getPath();
        LinkedList<SkinPath> list = new LinkedList<SkinPath>();

        String[] names = file.list();
        if (names == null || names.length == 0) {
            return null;
        } else {
            Arrays.sort(names, 0, names.length);

            for (int i = 0; i < names.length; i++) {
                String filename = names[i];
                File port = new File(dir + "/" + filename);
                if (port == null || port.length() <= 0 || !filename.endsWith("_" + PORT)) {
                    continue;
                }

                // Removes "_port.png" from the end: "1_sky_port.png" leaves the prefix "1_sky", so
                // the landscape partner looked up is "1_sky_land.png".
                String prefix = filename.substring(0, filename.length() - PORT.length() - 1);
                if (prefix.startsWith(".")) {
                    continue;
                }
                File land = new File(dir + "/" + prefix + "_" + LAND);
                if (land == null || !land.exists() || land.length() <= 0) {
                    continue;
                }

                SkinPath sp = new SkinPath(dir + "/" + filename, dir + "/"
                        + land.getName());
                list.add(sp);
                // A max of 0 never equals the size after an add, so it returns every pair found.
                if (max == list.size()) {
                    break;
                }
            }
        }

        return list;
    }

    /**
     * Downloads a group archive for one skin and reports success only if the skin's files can then
     * be found on disk, because downloadSkinZip can return true even when unpacking failed.
     */
    public static boolean downloadSkinGroup(String urlStr, String id, Skin skin) throws IOException {
        List<Skin> skinList = new ArrayList<Skin>();
        skinList.add(skin);
        return downloadSkinZip(urlStr, id, skinList, true, false) ? SkinManager.downloaded(skinList) : false;
    }

    /**
     * Same as downloadSkinGroup but unpacks as a single skin; reDownload forces a fetch even when
     * the files already exist.
     */
    public static boolean downloadSkin(String urlStr, String id, Skin skin, boolean reDownload) throws IOException {
        List<Skin> list = new ArrayList<Skin>();
        list.add(skin);
        return downloadSkinZip(urlStr, id, list, false, reDownload) ? SkinManager.downloaded(list) : false;
    }

    /**
     * When every skin is already present and reDownload is false, this only fills their paths and
     * returns true. Otherwise it downloads to "<id>.zip" in the temp skin directory, unpacks it
     * with the group or single unzip routine, and fills paths only if the unzip reports success.
     * It returns true whenever unzip did not throw, so callers check the files again with
     * downloaded. A null list, a failed download or an IOException gives false.
     */
    public static boolean downloadSkinZip(String urlStr, String id, List<Skin> skins, boolean groupFlg, boolean reDownload) throws IOException {
        if (skins != null) {
            if (downloaded(skins) && !reDownload) {
                for (Skin skin : skins) {
                    addPath(skin);
                }
                return true;
            } else {
                boolean isDownload = false;
                String path = ExternalStrageUtil.createSkinTmpDir().getAbsolutePath() + File.separator + id + ".zip";
                isDownload = downloadZipFile(urlStr, path);
                if (isDownload) {
                    File skinFile = new File(path);
                    if (skinFile != null && skinFile.exists()) {
                        try {
                            if (groupFlg) {
                                if (FileUtil.unZipForSkinGroup(skinFile.getPath())) {
                                    for (Skin skin : skins) {
                                        addPath(skin);
                                    }
                                }
                            } else {
                                if (FileUtil.unZipForSkin(skinFile.getPath())) {
                                    for (Skin skin : skins) {
                                        addPath(skin);
                                    }
                                }
                            }
                            return true;
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // The zip is removed on every path after the download, whether
                            // unpacking succeeded or threw.
                            FileUtil.delete(path);
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * True only if isSkinExist holds for every skin; the first missing one returns false at once.
     * An empty list gives true and null gives false. Checking background skins also fills their
     * port and land paths.
     */
    public static boolean downloaded(List<Skin> skins) {
        if (skins != null) {
            boolean exist = true;
            for (Skin skin : skins) {
                if (exist && isSkinExist(skin)) {
                    exist = true;
                } else {
                    exist = false;
                }
                if (!exist) {
                    return false;
                }
            }
            return exist;
        }
        return false;
    }

    /**
     * For background skins (ptType other than 1), finds skin folders in the skin directory and
     * records the paths of the files inside them on the skin object. Both FileFilters always
     * return false: they are used only to visit entries, not to build a list. If several folders
     * match, whichever is visited last overwrites the earlier paths.
     */
    public static void addPath(final Skin skin) {
        if (skin.ptType != 1) {
            File mainFile = ExternalStrageUtil.createSkinDir();
            if (mainFile.exists()) {
                mainFile.listFiles(new FileFilter() {

                    @Override
                    public boolean accept(File pathname) {
                        if (pathname == null) {
                            return false;
                        }
                        // Evaluated as (customer skin and name matches) or (id matches), so a
                        // folder whose name contains the id is taken for any display type.
                        if (skin.displayType == Skin.DISPLAYTYPE_CUSTOMER && pathname.getName().contains(skin.name) || pathname.getName().contains(skin.id)) {
                            pathname.listFiles(new FileFilter() {

                                @Override
                                public boolean accept(File pathname) {
                                    if (pathname == null) {
                                        return false;
                                    }
                                    // The first matching test wins, so the controller names are
                                    // checked before the plainer "port" and "land" substrings.
                                    if (pathname.getName().contains("p_control")) {
                                        skin.portController = pathname.getAbsolutePath();
                                    } else if (pathname.getName().contains("l_control")) {
                                        skin.landController = pathname.getAbsolutePath();
                                    } else if (pathname.getName().contains("port")) {
                                        skin.port = pathname.getAbsolutePath();
                                    } else if (pathname.getName().contains("land")) {
                                        skin.land = pathname.getAbsolutePath();
                                    } else if (pathname.getName().contains("temp.properties")) {
                                        skin.tempProperties = pathname.getAbsolutePath();
                                    }
                                    return false;
                                }
                            });
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * set skin path
     *
     * @param id
     */
    @Deprecated
    public static SkinPath setSkinPath(final String id) {
        File mainFile = ExternalStrageUtil.createSkinDir();
        if (!mainFile.exists()) {
            return null;
        }
        // search for the id path
        File[] dirs = new File(mainFile.getPath()).listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                if (pathname == null) {
                    return false;
                }
                return pathname.getName().contains(id);
            }
        });
        // no skin
        if (dirs == null || dirs.length <= 0) {
            return null;
        }
        String dir = dirs[0].getPath();
        File[] destFiles = new File(dir).listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                return pathname != null;
            }
        });
        if (destFiles == null || destFiles.length <= 0) {
            return null;
        }
        String port_path = null;
        String land_path = null;
        for (File mf : destFiles) {
            if (mf.getName().contains("port")) {
                port_path = mf.getAbsolutePath();
            }
            if (mf.getName().contains("land")) {
                land_path = mf.getAbsolutePath();
            }
        }
        return new SkinPath(port_path, land_path);
    }

    /**
     * set skin path
     */
    public static SkinPath setSkinPath() {
        File mainFile = ExternalStrageUtil.createSkinDir();
        if (!mainFile.exists()) {
            return null;
        } else {
            String dir = mainFile.getPath() + File.separator;
            return new SkinPath(dir + TMP_PIC_PORT, dir + TMP_PIC_LAND);
        }
    }

    /**
     * Deletes the direct children of the named entry and then the entry itself. Nested folders are
     * not emptied first, so a non-empty subfolder fails to delete and the method returns false
     * straight away, leaving the rest in place. A missing entry gives false; if the skin root
     * itself does not exist the result stays true.
     */
    public static boolean deleteSkin(String idOrName) {
        boolean isSuccess = true;
        File mainFile = ExternalStrageUtil.createSkinDir();
        if (mainFile.exists()) {
            String dir = mainFile.getPath();
            File skinFile = new File(dir + File.separator + idOrName);
            if (skinFile.exists()) {
                if (skinFile.isDirectory()) {
                    File[] files = skinFile.listFiles();
                    for (File path : files) {
                        if (path.exists()) {
                            if (!path.delete()) {
                                isSuccess = false;
                                return isSuccess;
                            }
                        }
                    }
                }
                File file = new File(dir + File.separator + idOrName);
                isSuccess = file.delete();
            } else {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * Deletes a file or folder tree depth first, children before their parent. Individual delete
     * failures are ignored and nothing is reported back.
     */
    public static void deleteSkinFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            File[] childFiles = file.listFiles();
            if (childFiles != null) {
                for (int i = 0; i < childFiles.length; i++) {
                    if (childFiles[i].isDirectory()) {
                        deleteSkinFile(childFiles[i].getAbsolutePath());
                    } else {
                        childFiles[i].delete();
                    }
                }
            }
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Fetches urlStr and writes the body to _filePath through FileUtil. HTTPS connections get 10
     * second connect and read timeouts and a verifier that passes each check to the platform
     * default verifier; plain connections keep their defaults. The parent folder is created when
     * needed, and false is returned if that fails or any I/O error occurs. The input stream is
     * closed in every case.
     */
    public static boolean downloadFile(String urlStr, String _filePath) {
        boolean result = false;
        try {
            URL url = new URL(urlStr);
            URLConnection conn;
            if (urlStr.startsWith("https")) {
                HttpsURLConnection sslConn = (HttpsURLConnection) url.openConnection();

                sslConn.setConnectTimeout(10000);
                sslConn.setReadTimeout(10000);

                // hostnameVerifier
                HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                };

                sslConn.setHostnameVerifier(hostnameVerifier);
                conn = sslConn;
            } else {
                conn = url.openConnection();
            }
            conn.connect();
            InputStream in = conn.getInputStream();
            try {
                File file = new File(_filePath);
                if (file.exists()) {
                    result = true;
                } else {
                    File parent = file.getAbsoluteFile().getParentFile();
                    if (parent != null && (parent.isDirectory() || parent.mkdirs())) {
                        result = true;
                    } else {
                        result = false;
                    }
                }
                if (result) {
                    FileUtil.write2SDFromInput(file.getAbsolutePath(), in);
                    return true;
                } else {
                    return false;
                }
            } finally {
                IoUtils.closeStream(in);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Downloads urlStr into filePath, replacing any existing file. The response code is only
     * logged; for an error status HttpURLConnection.getInputStream throws, which reaches the
     * IOException branch. Any failure deletes the partial file and returns false, and both streams
     * are closed in every case.
     */
    public static boolean downloadZipFile(String urlStr, String filePath) {
        InputStream is = null;
        OutputStream os = null;
        try {
            URL url = new URL(urlStr);

            HttpURLConnection urlCon;
            if (urlStr.startsWith("https")) {
                // hostnameVerifier
                HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                };

                HttpsURLConnection sslConn = (HttpsURLConnection) url.openConnection();
                sslConn.setConnectTimeout(10000);
                sslConn.setReadTimeout(10000);
                sslConn.setHostnameVerifier(hostnameVerifier);
                urlCon = sslConn;
            } else {
                urlCon = (HttpURLConnection) url.openConnection();
            }

            int code = urlCon.getResponseCode();
            Logging.V(TAG, "downloadZipFile: retCode:" + code);

            // The length is read but not used, so the copy loop runs until end of stream whatever
            // size the server reports.
            urlCon.getContentLength();
            is = urlCon.getInputStream();
            File outputFile = new File(filePath);
            if (outputFile.exists()) {
                outputFile.delete();
            }
            if (!outputFile.createNewFile()) {
                outputFile.deleteOnExit();
            }
            os = new FileOutputStream(outputFile);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.flush();
            return true;
        } catch (MalformedURLException e) {
            FileUtil.delete(filePath);
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            FileUtil.delete(filePath);
            e.printStackTrace();
            return false;
        } finally {
            IoUtils.closeStream(is);
            IoUtils.closeStream(os);
        }
    }

    /**
     * Joins the skin directory and fileName with "/" without checking whether the file exists.
     */
    public String getSkinPath(String fileName) {
        File mainFile = ExternalStrageUtil.createSkinDir();
        String dir = mainFile.getPath();
        return dir + "/" + fileName;

    }

    /**
     * Constructs an intent for image cropping.
     */
    public Intent getCropIntent(Context context, int request, Uri imgURI) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imgURI, "image/*");
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        if (list.size() > 0) {
            ActivityInfo ai = list.get(0).activityInfo;
            ComponentName cn = new ComponentName(ai.applicationInfo.packageName, ai.name);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(cn);
        }
        if (request == RESULT_CROP_PORT || request == RESULT_CROP_PORT_MODIFY) {
            intent.putExtra("aspectX", DensityUtil.keyboardPortWidth);
            intent.putExtra("aspectY", DensityUtil.keyboardPortHeight);
            intent.putExtra("outputX", DensityUtil.keyboardPortWidth);
            intent.putExtra("outputY", DensityUtil.keyboardPortHeight);
        } else {
            intent.putExtra("aspectX", DensityUtil.keyboardLandWidth);
            intent.putExtra("aspectY", DensityUtil.keyboardLandHeight);
            intent.putExtra("outputX", DensityUtil.keyboardLandWidth);
            intent.putExtra("outputY", DensityUtil.keyboardLandHeight);
        }
        // getTempUri also creates the empty temp file, so the crop activity has a file to write
        // into.
        intent.putExtra("output", getTempUri(request));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        return intent;
    }

    /**
     * Constructs an intent for image cropping.
     * cropActivity of cropper
     */
    public Intent getCropIntent(Context context, int request, String path, Uri uri) {
        Intent intent = new Intent(context, CropActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("path", path);
        intent.putExtra("outpath", getTempFile(request).getAbsolutePath());
        intent.putExtra("imguri", uri);

        if (request == RESULT_CROP_PORT || request == RESULT_CROP_PORT_MODIFY) {
            intent.putExtra("aspect_x", 32);
            intent.putExtra("aspect_y", 22);
            intent.putExtra("scale_width", 1200);
        } else {
            intent.putExtra("aspect_x", 40);
            intent.putExtra("aspect_y", 16);
            intent.putExtra("scale_width", 800);
        }
        return intent;
    }

    /**
     * get temp uri.
     */
    protected Uri getTempUri(int request) {
        Uri uri = null;
        try {
            uri = Uri.fromFile(getTempFile(request));
        } catch (NullPointerException err) {
            // ignore
        }
        return uri;
    }

    /**
     * Returns the portrait or landscape temp crop file in mSkinPath, creating it empty if it is
     * absent. A failed create is only printed, and the File is still returned.
     */
    protected File getTempFile(int request) {
        File file;
        if (request == RESULT_CROP_PORT || request == RESULT_CROP_PORT_MODIFY) {
            file = new File(mSkinPath, TEMP_PORT_BG);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            file = new File(mSkinPath, TEMP_LAND_BG);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * Path of the portrait cache image in mSkinPath; the file is not created here.
     */
    public String getTempPortSkinPath() {
        File file = new File(mSkinPath, TMP_PIC_PORT);
        return file.getAbsolutePath();
    }

    public String getTempLandSkinPath() {
        File file = new File(mSkinPath, TMP_PIC_LAND);
        return file.getAbsolutePath();
    }

    /**
     * Picks one of three fixed size tiers from the screen width. Example: width 720 falls in the
     * middle tier, giving portrait 480x328 and landscape 800x204; 800 and above gives 800x440 and
     * 1280x304. The values are static, so they apply to every user of these fields.
     */
    public void setResolution(int width) {
        if (width < 480) {
            PORT_WIDTH = 320;
            PORT_HEIGHT = 220;
            LAND_WIDTH = 480;
            LAND_HEIGHT = 136;
        } else if (width < 800) {
            PORT_WIDTH = 480;
            PORT_HEIGHT = 328;
            LAND_WIDTH = 800;
            LAND_HEIGHT = 204;
        } else {
            PORT_WIDTH = 800;
            PORT_HEIGHT = 440;
            LAND_WIDTH = 1280;
            LAND_HEIGHT = 304;
        }
    }

    /**
     * Returns the slot cached by the last scan without scanning again; call getLocalSkinCount to
     * refresh it.
     */
    public int getIndex() {
        return mButtonIndexForMakingLocalSkin;
    }

    /**
     * Rescans the skin directory, which refreshes both the free slot and the count, then returns
     * the count, at most four.
     */
    public int getLocalSkinCount() {
        mButtonIndexForMakingLocalSkin = getButtonIndexForMySkinCamera();
        return mLocalSkinCounter;
    }

    /**
     * Saves one bitmap under both the portrait and the landscape name, then recycles it, so the
     * caller must not use photo after this call.
     */
    public void saveCachePic(Bitmap photo, String fileNamePort, String fileNameLand) {
        ImageUtil.savePhotoToSDCard(photo, mSkinPath.getAbsolutePath(), fileNamePort);
        ImageUtil.savePhotoToSDCard(photo, mSkinPath.getAbsolutePath(), fileNameLand);
        if (photo != null && !photo.isRecycled()) {
            photo.recycle();
        }
    }

    public static final String SHARE_URL_PREF = "https://play.google.com/store/apps/details?id=";
    /**
     * Package names of add-on theme apps are built from this prefix. THEME_NAME_PREF is prepended
     * to a theme name to form its preview drawable name.
     */
    public static final String EXTAPK_PACKAGE_PREFIX = "com.talrabex.android.input.riyu.theme.collection.";
    public static final String EXTAPK_PACKAGE_KANSAI = EXTAPK_PACKAGE_PREFIX + "kansai";
    public static final String EXTAPK_PACKAGE_COOKIES = EXTAPK_PACKAGE_PREFIX + "cookies";
    public static final String EXTAPK_PACKAGE_STAR = EXTAPK_PACKAGE_PREFIX + "star";
    public static final String EXTAPK_PACKAGE_CHOCO = EXTAPK_PACKAGE_PREFIX + "choco";
    public static final String THEME_NAME_PREF = "separatedkey_preview_";

    /**
     * Syncs theme records with the add-on packages currently installed. It reads each matching
     * package's meta-data "theme_name" and "theme_id" lists, sorts the packages newest install
     * first, and for each named theme stores it in the theme database if absent. It records it as
     * a local button skin when the package has its preview drawable. Stored button skins whose ids
     * were not seen in any package are then deleted.
     */
    public void initExtApkInfo(final Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packs = pm.getInstalledPackages(0);
        List<APPInfo> mThemeAppInfos = new ArrayList<>();
        LocalSkinOperator operator = new LocalSkinOperator(context);
        for (PackageInfo pack : packs) {
            final String pkgName = pack.packageName;
            if (pkgName.startsWith("com.talrabex.android.input.riyu.")) {
                APPInfo info = new APPInfo();
                info.setExtPackageName(pkgName);
                ApplicationInfo app_info = null;
                try {
                    app_info = pm.getApplicationInfo(pkgName,
                            PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String dir = app_info.publicSourceDir;
                // The install date is taken from the modification time of the package's APK file.
                Date date = new Date(new File(dir).lastModified());
                info.setInstall_date(date);
                Bundle bundle = app_info.metaData;
                if (bundle != null) {
                    String theme_names = bundle.getString("theme_name");
                    String theme_ids = bundle.getString("theme_id");
                    if ((theme_names != null && theme_ids != null)) {
                        info.setTheme_name(theme_names);
                        info.setTheme_id(theme_ids);
                        mThemeAppInfos.add(info);
                    }
                }
            }
        }

        // Orders later dates first: with compareTo giving 1 for a later lhs, compare returns -1,
        // so newer packages come earlier.
        Collections.sort(mThemeAppInfos, new Comparator<APPInfo>() {

            @Override
            public int compare(APPInfo lhs, APPInfo rhs) {
                Date date1 = lhs.getInstall_date();
                Date date2 = rhs.getInstall_date();
                return date1.compareTo(date2) != -1 ? (date1.compareTo(date2) == 1 ? -1 : 0) : 1;
            }
        });

        List<LocalSkinContent> extButtonSkins = operator
                .getExtButtonSkin();
        List<String> skinIds = new ArrayList<String>();
        for (APPInfo appInfo : mThemeAppInfos) {
            String pkgName = appInfo.getExtPackageName();
            Context ext_context = SimejiThemeUtils.getExtApkContext(
                    context, pkgName);
            if (ext_context != null) {
                // Names and ids are "|" separated and paired by position, so "a|b" with
                // "80FF0001|80FF0002" gives a and 80FF0001, then b and 80FF0002.
                String[] theme_names = appInfo.getTheme_name().split("\\|");
                String[] theme_ids = appInfo.getTheme_id().split("\\|");
                final int len = theme_names.length;
                for (int i = 0; i < len; i++) {
                    String name = theme_names[i].trim();
                    String id = theme_ids[i].trim();
                    // Every id is recorded here before it is validated, so an id that fails the
                    // checks below still protects a stored skin with that id from the deletion
                    // pass at the end.
                    skinIds.add(id);
                    Theme theme_info = new Theme();
                    theme_info.setTheme_package(pkgName);
                    theme_info.setTheme_name(name);
                    int themeId = 0;
                    // A theme id needs a run of eight hex digits somewhere in the string (find,
                    // not a full match). Ids of 0x80000000 and above are parsed as a long and
                    // kept as the same 32 bits: "80FF0000" becomes 0x80FF0000.
                    Pattern pattern = Pattern.compile("[A-Fa-f0-9]{8}");
                    if (pattern.matcher(id).find()) {
                        try {
                            themeId = (int) Long.parseLong(id, 16);
                        } catch (NumberFormatException e) {
                            continue;
                        }
                        theme_info.setId(themeId);
                        // All three bits groups 0x00FF0000 must be set: 0x80FF0012 passes,
                        // 0x80120000 is skipped.
                        int temp = 0x00FF0000;
                        if ((themeId & temp) != temp) {
                            continue;
                        }
                        // A separate database connection is opened and closed for each theme that
                        // passes the check.
                        SQLiteDatabase db = new SimejiExtAPKThemeDbHelper(
                                context).getWritableDatabase();
                        if (!SimejiExtAPKThemeDbHelper.find(db, themeId)) {
                            SimejiExtAPKThemeDbHelper.add(db, theme_info);
                        }
                        db.close();
                        Resources resources = ext_context.getResources();
                        int trueId = resources.getIdentifier(THEME_NAME_PREF
                                + name, "drawable", pkgName);
                        // getIdentifier returns 0 when the add-on has no
                        // "separatedkey_preview_<name>" drawable, and then no local skin record is
                        // added.
                        if (trueId != 0) {
                            operator.addExtSkin(id, pkgName, name);
                        }
                    }
                }
            }
        }

        // Removes button skins recorded earlier whose ids no installed add-on declares any more,
        // for example after an add-on is uninstalled.
        for (LocalSkinContent skin : extButtonSkins) {
            if (!skinIds.contains(skin.skinId)) {
                operator.deleteSkin(skin.skinId);
            }
        }
    }

    /**
     * @param extApkName the package whose shared preferences are read
     * @return the KEY_CONTRACT_DETAIL_OVER value stored there, false if it is missing
     */
    public static boolean checkHasContracted(String extApkName,
                                             Context themeContext) {
        boolean result = false;
        File shareProcessXml = new File("/data/data/" + extApkName
                + "/shared_prefs/" + "share_process_contracts.xml");
        FileInputStream in = null;
        try {
            in = new FileInputStream(shareProcessXml);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }

        if (in == null) {
            return result;
        }
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(in, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = null;
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if (name == null) {
                            break;
                        }
                        if (name.equals("map")) {
                            eventType = parser.next();
                            break;
                        }
                        if (name.equals("boolean")) {
                            name = parser.getAttributeValue(0);
                            if (name != null && name.equals("KEY_CONTRACT_DETAIL_OVER")) {
                                name = parser.getAttributeValue(1);
                                // Only the literal values "true" or "false" end the search; any
                                // other value leaves the parser moving on to later entries.
                                if (name != null && (name.equals("true") || name.equals("false"))) {
                                    result = Boolean.parseBoolean(name);
                                    return result;
                                }
                                break;
                            } else {
                                eventType = parser.next();
                                break;
                            }
                        } else {
                            break;
                        }
                    default:
                        break;
                }

                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Moves up to four flat local skin pairs into folders of their own and registers each one with
     * the local skin database. Splitting the portrait path on "_" gives the slot and folder name:
     * "/sd/skin/2_sunset_port.png" yields split[0] "/sd/skin/2", whose last character 2 is the
     * slot, and split[1] "sunset" as the folder. If the slot does not parse, the list position is
     * used.
     */
    public void sortSkinFile(Context context) {
        LinkedList<SkinPath> skins = getSkinFiles(4);
        if (skins != null) {
            LocalSkinOperator operator = new LocalSkinOperator(context);
            for (int i = 0; i < skins.size(); i++) {
                SkinPath sp = skins.get(i);
                String[] split = sp.port.split("_");
                String dirName = split[1];
                int index = i;
                try {
                    index = Integer.parseInt(split[0].substring(split[0].length() - 1, split[0].length()));
                } catch (Exception e) {
                    Logging.E(e.toString());
                }
                File skinDir = ExternalStrageUtil.createSkinDir();
                File dir = new File(skinDir, dirName);
                dir.mkdir();
                // The originals are copied, not moved, and a failed copy is not checked before the
                // skin is registered.
                SkinManager.copy(sp.port, dir.getAbsolutePath() + "/" + PORT);
                SkinManager.copy(sp.land, dir.getAbsolutePath() + "/" + LAND);
                operator.addSelfSkin(dir.getAbsolutePath(),
                        dir.getName(), index);
            }
        }
    }

    /**
     * Migrates the stored theme preference into local skin records. Preference type 0 with value 3
     * or 5 adds one of two fixed button skin records. If the type is unset (-1) or 0, the value
     * matches the default theme ordinal and no skins are recorded yet, the wallpaper backgrounds
     * are copied into NORMAL_OR_PINK and a "Simeji Normal" background skin is added.
     */
    public void addOldDefautSkin(Context context) {
        // MODE_MULTI_PROCESS makes these preferences reload values written by other processes.
        SharedPreferences mThemePreferences = context.getSharedPreferences("share_process_theme",
                Context.MODE_MULTI_PROCESS);
        LocalSkinOperator operator = new LocalSkinOperator(context);
        int currentThemePrefType = mThemePreferences.getInt("theme_from_type", -1);
        int currentThemePref = mThemePreferences.getInt("theme_preference", 0);
        if (currentThemePrefType == 0) {
            if (currentThemePref == 3) {
                LocalSkinContent skin = new LocalSkinContent("541ff05150f09f542e000007", "Simeji Default Button", 1, 0, System.currentTimeMillis(), null, null, 0);
                operator.addSkin(skin);
            } else if (currentThemePref == 5) {
                LocalSkinContent skin = new LocalSkinContent("53d9a92950f09fbb4b000061", "Simeji Default Button", 1, 0, System.currentTimeMillis(), null, null, 0);
                operator.addSkin(skin);
            }
        }

        if ((currentThemePrefType == -1 || currentThemePrefType == 0)) {
            if (currentThemePref == ThemeManager.THEME_TYPE_OLD.DEFAULT.ordinal()) {
                List<LocalSkinContent> listSkin = operator.getAllSkin();
                // An existing skin list means the migration already ran or the user has skins, so
                // the default is not added twice.
                if (!listSkin.isEmpty()) {
                    return;
                }
                File skinDir = new File(ExternalStrageUtil.createSkinDir(), "NORMAL_OR_PINK");
                if (!skinDir.isDirectory()) {
                    skinDir.mkdir();
                }
                String portPath = WallpaperTheme.getBgPath(context, PORT_BG);
                String landPath = WallpaperTheme.getBgPath(context, LAND_BG);
                String destPortPath = skinDir.getAbsolutePath() + File.separator + PORT_BG;
                String destLandPath = skinDir.getAbsolutePath() + File.separator + LAND_BG;
                SkinManager.copy(portPath, destPortPath);
                SkinManager.copy(landPath, destLandPath);
                LocalSkinContent skin = new LocalSkinContent("NORMAL_OR_PINK", "Simeji Normal", 0, 0, System.currentTimeMillis(), null, null, 0);
                operator.addSkin(skin);
            }
        }
    }

    /**
     * Makes sure the NORMAL_OR_PINK folder holds both background files. If both already exist it
     * just closes the resource and returns. Otherwise it deletes whichever one exists and writes
     * both again from the raw default background resource.
     */
    public static void checkOldDefaulSkin(Context context) {
        InputStream is = context.getResources().openRawResource(R.drawable.keybg_default_bg);
        FileOutputStream outputPort = null;
        FileOutputStream outputLand = null;

        File skinDir = new File(ExternalStrageUtil.createSkinDir(), "NORMAL_OR_PINK");
        if (!skinDir.isDirectory()) {
            skinDir.mkdir();
        }
        String destPortPath = skinDir.getAbsolutePath() + File.separator + PORT_BG;
        String destLandPath = skinDir.getAbsolutePath() + File.separator + LAND_BG;
        File destportFile = new File(destPortPath);
        File destlandFile = new File(destLandPath);
        if (destportFile.exists() && destlandFile.exists()) {
            IoUtils.closeStream(is);
            return;
        }
        try {
            if (destportFile.exists()) {
                destportFile.delete();
            }
            if (destlandFile.exists()) {
                destlandFile.delete();
            }
            outputPort = new FileOutputStream(destportFile);
            outputLand = new FileOutputStream(destlandFile);
            byte[] buffer = new byte[4096];
            int n;
            // Each chunk goes to both files, so the portrait and landscape backgrounds end up byte
            // for byte the same.
            while (-1 != (n = is.read(buffer))) {
                outputPort.write(buffer, 0, n);
                outputLand.write(buffer, 0, n);
            }
        } catch (FileNotFoundException e) {
            Logging.E(e.toString());
        } catch (IOException e) {
            Logging.E(e.toString());
        } finally {
            if (outputPort != null) {
                try {
                    outputPort.close();
                } catch (IOException e) {
                    Logging.E(e.toString());
                }
            }
            if (outputLand != null) {
                try {
                    outputLand.close();
                } catch (IOException e) {
                    Logging.E(e.toString());
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Logging.E(e.toString());
                }
            }
        }
    }


    /**
     * Copies sourceFile to destFile, truncating any existing destination. The source is opened
     * first, so a missing source leaves the destination untouched. Returns true only when the
     * whole copy finished; errors are logged and both streams are closed.
     */
    public static boolean copy(String sourceFile, String destFile) {
        FileInputStream input = null;
        FileOutputStream output = null;
        boolean flag = false;
        try {
            File file = new File(destFile);
            File f = new File(sourceFile);
            input = new FileInputStream(f);
            if (file != null && !file.exists()) {
                file.createNewFile();
            }
            output = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int n = 0;
            while (-1 != (n = input.read(buffer))) {
                output.write(buffer, 0, n);
            }
            flag = true;
        } catch (FileNotFoundException e) {
            Logging.E(e.toString());
        } catch (IOException e) {
            Logging.E(e.toString());
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    Logging.E(e.toString());
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Logging.E(e.toString());
                }
            }
        }
        return flag;
    }

    /**
     * Copies the stream into app-private storage as port_bg.png and returns that name, or null on
     * failure; the caller keeps ownership of the stream and must close it.
     */
    public static String copyPort(Context context, InputStream input) {
        return copy(context, input, PORT_BG);
    }

    public static String copyLand(Context context, InputStream input) {
        return copy(context, input, LAND_BG);
    }

    /**
     * Writes the whole stream to the app-private file named to and returns that name, or null on
     * any error. Only the output is closed here; input stays open for the caller to close.
     */
    public static String copy(Context context, InputStream input, String to) {
        FileOutputStream output = null;
        try {
            output = context.openFileOutput(to, Context.MODE_PRIVATE);
            byte[] buffer = new byte[4096];
            int n = 0;
            while (-1 != (n = input.read(buffer))) {
                output.write(buffer, 0, n);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return to;
    }

    /**
     * Copies one app-private file to another, both names relative to the app's files directory.
     * The destination is opened first, so if the source is missing, the destination is already
     * truncated and null is returned.
     */
    public static String copyTempFileToDestFile(Context context, String temp_path,
                                                String dest_path) {
        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            output = context.openFileOutput(dest_path, Context.MODE_PRIVATE);
            input = new FileInputStream(new File(context.getFilesDir(),
                    temp_path));
            byte[] buffer = new byte[4096];
            int n = 0;
            while (-1 != (n = input.read(buffer))) {
                output.write(buffer, 0, n);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return dest_path;
    }

    /**
     * Deletes the named app-private file if it exists; a failed delete is ignored.
     */
    public static void delete(Context context, String destPath) {
        File file = context.getFileStreamPath(destPath);
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Same as copyTempFileToDestFile, except temp_path is a full path, such as one on external
     * storage.
     */
    public static String copyTempFileFromSDToInnerFile(Context context,
                                                       String temp_path, String dest_path) {
        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            output = context.openFileOutput(dest_path, Context.MODE_PRIVATE);
            input = new FileInputStream(new File(temp_path));
            byte[] buffer = new byte[4096];
            int n = 0;
            while (-1 != (n = input.read(buffer))) {
                output.write(buffer, 0, n);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return dest_path;
    }


    /**
     * Copies temp_path into "/data/data/<package>/inner/<dest_path>" and returns dest_path, or
     * null on failure. createNewFile throws an IOException if the inner folder does not exist,
     * which also gives null. The two open flags make sure only streams that were actually opened
     * get closed.
     */
    public static String copySkinFileFromSDToInnerFile(Context context,
                                                       String temp_path, String dest_path) {
        FileInputStream input = null;
        FileOutputStream output = null;
        boolean isOutputOpen = false;
        boolean isInputOpen = false;
        try {
            File destFile = new File("/data/data/" + context.getPackageName()
                    + "/inner/" + dest_path);
            if (!destFile.exists() && !destFile.createNewFile()) {
                return null;
            }
            output = new FileOutputStream(destFile);
            isOutputOpen = true;
            byte[] buffer = new byte[4096];
            int n = 0;
            input = new FileInputStream(new File(temp_path));
            isInputOpen = true;
            while (-1 != (n = input.read(buffer))) {
                output.write(buffer, 0, n);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (isOutputOpen) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (isInputOpen) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return dest_path;
    }

    /**
     * Walks the src tree and copies every file into the inner folder.
     * copySkinFileFromSDToInnerFile receives only the file's own name, so nested files are
     * flattened into that folder and same-named files overwrite each other; des and name are only
     * passed down. Returns the result for the last entry visited, or null if src has no entries or
     * cannot be listed.
     */
    public static String copyWholeFileFromSDToInnerFile(Context context, String src, String des, String name) {
        File file = new File(src);
        String destFilePath = null;
        File[] listFiles = file.listFiles();
        if (listFiles != null) {
            for (int i = 0; i < listFiles.length; i++) {
                if (listFiles[i].isDirectory()) {
                    destFilePath = copyWholeFileFromSDToInnerFile(context, listFiles[i].getAbsolutePath(), new File(des, listFiles[i].getName()).getAbsolutePath(), name);
                } else {
                    destFilePath = copySkinFileFromSDToInnerFile(context, listFiles[i].getAbsolutePath(), listFiles[i].getName());
                }
            }
        }
        return destFilePath;
    }

    /**
     * Copies a downloaded button skin's xhdpi drawables and its temp.properties into the inner
     * folder, holding the shared lock so coverSkinFile cannot replace the skin folder partway
     * through.
     */
    public static void copyButtonSkinToInnerFile(Context context, Skin skin, String themeId) {
        File mSkinPath = ExternalStrageUtil.createSkinDir();
        synchronized (object) {
            SkinManager.copyWholeFileFromSDToInnerFile(context, mSkinPath + "/" + skin.id + "/resource/res/drawable-xhdpi/", "", themeId);
            SkinManager.copySkinFileFromSDToInnerFile(context, mSkinPath + "/" + skin.id + "/temp.properties", "temp.properties");
        }


    }

    /**
     * Replaces the skin folder skinID with the folder temp under the shared lock: the old folder
     * is deleted recursively and then temp is renamed into its place. Returns false if temp does
     * not exist or the rename fails, and in that case the old folder is already gone.
     */
    public static boolean coverSkinFile(String temp, String skinID) {
        boolean bRet = false;
        File mSkinPath = ExternalStrageUtil.createSkinDir();
        File tempFile = new File(mSkinPath + "/" + temp);
        File renameFile = new File(mSkinPath + "/" + skinID);
        synchronized (object) {
            if (renameFile.exists()) {
                SkinManager.deleteSkinFile(renameFile.getAbsolutePath());
            }
            if (tempFile.exists()) {
                bRet = tempFile.renameTo(renameFile);
            }

        }
        return bRet;
    }

    /**
     * Reads a hex string, with or without "0x", into an int by shifting each digit 4 bits per
     * place from the right. Example: "0x00FF0012" becomes "00ff0012", giving 0x00FF0012. A
     * character that is not a hex digit prints a stack trace and counts as 0.
     */
    public static int getHexIntFromStringByDecode(String str) {
        str = str.toLowerCase();
        if (str.startsWith("0x")) {
            str = str.substring(2, str.length());
        }
        int length = str.length();
        int num = 0;
        if (length > 8) {
            try {
                throw new Exception("wrong format");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < length; i++) {
            char charAt = str.charAt(i);
            int k = 0;
            if ('0' <= charAt && charAt <= '9') {
                k = charAt - '0';
            } else if ('a' <= charAt && charAt <= 'f') {
                k = charAt - 'a' + 10;
            } else if ('A' <= charAt && charAt <= 'F') {
                k = charAt - 'A' + 10;
            } else {
                try {
                    throw new Exception("not a integer ");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            byte toMove = (byte) ((length - i - 1) * 4);
            num |= (k << toMove);
        }
        return num;
    }

    /**
     * @param skin
     * @return true if skin exist false if not exist
     */
    public static boolean isSkinExist(Skin skin) {
        if (skin == null) return false;
        return skin.ptType == 1 ? skinCheckedForButton(skin) : skinCheckedForBg(skin);
    }

    /**
     * NORMAL_OR_PINK lives in a fixed folder with port_bg.png and land_bg.png; any other id is
     * resolved through addPath. Paths left on the skin by earlier calls are not cleared first.
     */
    private static boolean skinCheckedForBg(Skin skin) {
        if (skin.id.equals("NORMAL_OR_PINK")) {
            File skinDir = new File(ExternalStrageUtil.createSkinDir(), "NORMAL_OR_PINK");
            File skinport = new File(skinDir, PORT_BG);
            File skinland = new File(skinDir, LAND_BG);
            if (skinport.exists() && skinland.exists()) {
                skin.port = skinport.getAbsolutePath();
                skin.land = skinland.getAbsolutePath();
            }
        } else {
            SkinManager.addPath(skin);
        }
        return skin != null && skin.land != null && skin.port != null;
    }

    /**
     * Listing with BtnFileFilter deletes matching entries that are incomplete, so this check can
     * remove files. A fixed set of built-in ids counts as present even without files.
     */
    private static boolean skinCheckedForButton(Skin skin) {
        File mainFile = ExternalStrageUtil.createSkinDir();
        if (!mainFile.exists()) {
            return false;
        }
        File[] listFiles = new File(mainFile.getPath()).listFiles(new BtnFileFilter(skin));
        if (listFiles != null && listFiles.length > 0) {
            return true;
        } else if (skin.id.equals("skinid_default_toggle_material_black") || skin.id.equals("skinid_default_toggle_material_white")
                || skin.id.equals("skinid_default_toggle_normal") || skin.id.equals("skinid_default_toggle_white")
                || skin.id.equals("541ff05150f09f542e000007") || skin.id.equals("53d9a92950f09fbb4b000061")) {
            return true;
        }
        return false;
    }

    /**
     * Matches skin directory entries by the skin's id, or by its note when the note is not empty.
     * A match is accepted only if it is a folder that passes checkAllFile; any other match is
     * deleted.
     */
    private static class BtnFileFilter implements FileFilter {
        private Skin skin;

        public BtnFileFilter(Skin skin) {
            super();
            this.skin = skin;
        }

        @Override
        public boolean accept(File pathname) {
            String name = pathname.getName();
            if (name != null && (name.contains(skin.id) || (skin.note != null && !skin.note.equals("") && name.contains(skin.note)))) {
                if (pathname.isDirectory() && checkAllFile(pathname)) {
                    return true;
                }
                FileUtil.delete(pathname.getPath());
                return false;
            }
            return false;
        }

        /**
         * A complete button skin folder has exactly two entries, temp.properties and a "resource"
         * folder. The first theme name in temp.properties must have its preview image
         * "separatedkey_preview_<name>.png" or ".9.png" in resource/res/drawable-xhdpi.
         */
        private boolean checkAllFile(File pathname) {
            File[] listFiles = pathname.listFiles();
            if (listFiles == null || listFiles.length != 2) {
                return false;
            }
            File tempProperties = null;
            File resDir = null;
            for (File tempName : listFiles) {
                if (tempName.getName().equals("temp.properties")) {
                    tempProperties = tempName;
                } else if (tempName.isDirectory() && tempName.getName().equals("resource")) {
                    resDir = tempName;
                }
            }
            if (resDir == null) return false;
            if (tempProperties == null) return false;
            IResourcesManager.FileInfos info = ThemeFromFileResManager.getFileInfo(tempProperties);
            if (info == null) return false;
            String themeName = info.getThemeNames()[0];
            File file = new File(resDir, "res/drawable-xhdpi");
            if (!file.exists() || !file.isDirectory()) return false;
            String[] list = file.list();
            String[] theme = {THEME_NAME_PREF + themeName};
            ArrayList<String> fileNameInRes = new ArrayList<String>(Arrays.asList(theme));
            for (String fileName : list) {
                // Both image suffixes are stripped so the name can be compared with the preview
                // name alone.
                fileName = fileName.replace(".9.png", "");
                fileName = fileName.replace(".png", "");
                fileNameInRes.remove(fileName);
            }
            if (fileNameInRes.isEmpty()) return true;
            for (int i = 2; i < theme.length; i++) {
                fileNameInRes.remove(theme[i]);
            }
            if (fileNameInRes.isEmpty()) return true;
            return false;
        }
    }

    /**
     * @param fileName file name inside the skin directory
     */
    @Deprecated
    public static boolean isFileExist(String fileName) {
        File mainFile = ExternalStrageUtil.createSkinDir();
        final File file = new File(mainFile, fileName);
        return file.exists();
    }

    /**
     * Launches the first launcher activity of the installed package in a new task. If the package
     * is not installed it shows a short toast; if it has no launcher activity nothing happens.
     */
    public static void openExtApp(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(context, R.string.skin_notexist, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);
        List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0);
        ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
        if (ri != null) {
            String pkgName = ri.activityInfo.packageName;
            String className = ri.activityInfo.name;
            Intent intent2 = new Intent(Intent.ACTION_MAIN);
            intent2.addCategory(Intent.CATEGORY_LAUNCHER);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName cn = new ComponentName(pkgName, className);
            intent2.setComponent(cn);
            context.startActivity(intent2);
        }
    }

    /**
     * Name of the theme in the skin's file-based resources, or null if that skin has none.
     */
    public static String getSkinName(Skin skin) {
        return getSkinName(skin.id);
    }

    public static String getSkinName(String id) {
        Pair<Integer, String> pair = getThemeIdAndName(id);
        return pair != null ? pair.second : null;
    }

    /**
     * Takes the first theme name and the first theme id from the file-based resource manager and
     * decodes the id as hex, so "0x00FF0012" gives 0x00FF0012. The id part is 0 when the first id
     * is null. Returns null if either list is missing or empty.
     */
    public static Pair<Integer, String> getThemeIdAndName(String id) {
        IResourcesManager rm = ThemeFromFileResManager.getInstance();
        IResourcesManager.FileInfos fileInfo = rm.getFileInfo(id);
        int i = 0;
        if (fileInfo != null && fileInfo.getThemeNames() != null && fileInfo.getThemeNames().length > 0 && fileInfo.getThemeIds() != null && fileInfo.getThemeIds().length > 0) {
            String name = fileInfo.getThemeNames()[0];
            String sid = fileInfo.getThemeIds()[0];
            if (sid != null) {
                i = getHexIntFromStringByDecode(sid);
            }
            return new Pair<Integer, String>(i, name);
        }
        return null;
    }

    public static String getSkinNameFromInner(String id) {
        Pair<Integer, String> pair = getThemeIdAndNameFormInner(id);
        return pair != null ? pair.second : null;
    }

    /**
     * Same lookup as getThemeIdAndName, but reads from the resource manager for the inner folder.
     */
    public static Pair<Integer, String> getThemeIdAndNameFormInner(String id) {
        IResourcesManager rm = ThemeFromInnerResManager.getInstance();
        IResourcesManager.FileInfos fileInfo = rm.getFileInfo(id);
        int i = 0;
        if (fileInfo != null && fileInfo.getThemeNames() != null && fileInfo.getThemeNames().length > 0 && fileInfo.getThemeIds() != null && fileInfo.getThemeIds().length > 0) {
            String name = fileInfo.getThemeNames()[0];
            String sid = fileInfo.getThemeIds()[0];
            if (sid != null) {
                i = getHexIntFromStringByDecode(sid);
            }
            return new Pair<Integer, String>(i, name);
        }
        return null;
    }

    /**
     * Splits on "|" and trims each part: "a | b" gives ["a", "b"]. String.split drops trailing
     * empty parts, so "a|b|" also gives two parts.
     */
    public static String[] processStrBySplit(String str) {
        String[] temp = str.split("\\|");
        for (int i = 0; i < temp.length; i++) {
            temp[i] = temp[i].trim();
        }
        return temp;
    }
}
