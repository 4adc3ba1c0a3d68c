/*
 * Wipes the engine's learned history by passing it the path of the app-private "dict" directory,
 * which getLearnAndUserDir creates when missing.
 */
package jp.obdanor.ime.engine;

import android.content.Context;

import java.io.File;

public class LearningDictionaryOperation {
    /**
     * Clears the learning results
     */
    public static void clearLearn(Context context) {
        File dir = getLearnAndUserDir(context);
        // The trailing separator makes the argument a directory prefix.
        String path_capacity_bin = dir.getPath() + File.separator;
        BaiduImeEngineJni.ClearUserHistory(path_capacity_bin);
    }

    private static File getLearnAndUserDir(Context context) {
        File file = new File(context.getFilesDir(), "dict");
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }
}
