/*
 * Syncs the user's custom dictionary file dict/custom.dat with a remote service and with the
 * native input engine. autoUpdate runs only for a signed-in, paid user. It uploads the local file
 * through DicSyncHttpTask, and when the reply succeeds it writes the returned data over the file
 * with extractDict and then tells the engine to reload. getUserWords turns the engine's custom
 * terms into WnnWord objects. deleteExtractDict removes the file and reloads the engine.
 */
package jp.obdanor.simeji.newsetting.dictionary;

import android.content.Context;

import android.util.Base64;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;
import com.baidu.passport.SessionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.obdanor.ime.engine.BaiduImeEngineJni;
import jp.obdanor.ime.engine.CustomTerm;
import jp.obdanor.simeji.cloudservices.UserInfoHelper;
import jp.co.cymera.openwnn.WnnWord;

import org.json.JSONObject;

public class UserDicSyncUtils {
    public static final void autoUpdate(final Context context, String curDate){
        String bdUss = SessionManager.getSession(context).getSessionId();
        boolean isPurchased = UserInfoHelper.isPayed(context);
        // Without a session id or a purchase it returns quietly and records no date.
        if(bdUss == null || !isPurchased){
            return;
        }
        // The date is stored only after both checks pass.
        SimejiPreference.save(context, "opt_dictsync_actionupdate", curDate);

        File dir = new File(context.getFilesDir(), "dict");
        final String dictDir = dir.getPath();
        // extractDict and deleteExtractDict build this same path, so all three must agree.
        final String dictPath = dictDir + File.separator + "custom.dat";
        DicSyncHttpTask.upload(context, dictPath, new DicSyncHttpTask.IDicUploadManager() {
            @Override
            public void onProgress(int p) {
            }

            @Override
            public void onResult(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    int errno = object.getInt("errno");
                    // A nonzero errno leaves the local file and the engine as they are.
                    if(errno != 0){
                        return;
                    }

                    byte[] dicData = Base64.decode(object.getString("data"), Base64.DEFAULT);
                    // Decoded data must be at least 8 bytes and a multiple of 4 bytes long; for
                    // example 12 bytes pass and 10 bytes are dropped.
                    if (dicData.length < 8 || dicData.length % 4 != 0) {
                        return;
                    }

                    extractDict(context, dicData);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // Reload happens only after a successful write of the new file.
                BaiduImeEngineJni.CustomDictReload(dictDir);
            }

            @Override
            public void onComplete(int status) {
                if (status == -1) {
                    // A completion status of -1 adds one to UserLog counter 765.
                    UserLog.addCount(context, 765);
                }
            }
        }, bdUss);
    };

    /**
     * Replaces the whole file with dicData; FileOutputStream does not create the dict directory,
     * so it must already exist. A write error is thrown to the caller, and an error on close is
     * ignored.
     */
    public static void extractDict(Context context, byte[] dicData) throws IOException {
        File dir = new File(context.getFilesDir(), "dict");
        final String dictDir = dir.getPath();
        final String dictPath = dictDir + File.separator + "custom.dat";

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(dictPath);
            fos.write(dicData);
        } catch (IOException e) {
            throw e;
        }finally{
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static List<WnnWord> getUserWords(){
        List<WnnWord> words;

        CustomTerm[] wordsArr = BaiduImeEngineJni.GetAllCustomTerm(true);

        if(wordsArr == null || wordsArr.length == 0){
            // The empty case returns a growable ArrayList.
            words = new ArrayList<WnnWord>();
        }else{
            WnnWord arr[] = new WnnWord[wordsArr.length];
            CustomTerm t = null;
            for(int i = 0; i< arr.length; i++){
                t = wordsArr[i];
                arr[i] = new WnnWord();
                // A null term still gets an empty WnnWord so positions stay aligned with the
                // engine's array.
                if(t != null){
                    arr[i].stroke = t.reading;
                    arr[i].candidate = t.word;
                }
            }
            // Arrays.asList gives a fixed-size list over the array, so callers cannot add to or
            // remove from a non-empty result.
            words = Arrays.asList(arr);
        }

        return words;
    }

    public static void deleteExtractDict(Context context) throws IOException {
        File dir = new File(context.getFilesDir(), "dict");
        String dictDir = dir.getPath();
        String dictPath = dictDir + File.separator + "custom.dat";
        File file = new File(dictPath);
        if(file != null && file.exists()){
            file.delete();
        }

        // The engine is reloaded even when there was no file to delete.
        BaiduImeEngineJni.CustomDictReload(dictDir);
    }
}
