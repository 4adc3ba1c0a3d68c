/*
 * Keeps an in-memory index from trigger word to egg entry and answers lookups for typed words.
 * initFileMap rebuilds the index on a background thread from the list the request task saved in
 * preferences, admitting an entry only when every one of its icons can be fetched or is already
 * cached. getEggsResource applies the on/off flag, starts a rebuild when the index is empty, and
 * returns the entry whose word matches exactly. loadServerIcons and loadIcon wrap the image cache,
 * so the request task and the rebuild fetch icons the same way.
 */
package jp.obdanor.simeji.egg;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.obdanor.simeji.util.ImageUtils;

public class EggsData {
    /**
     * Volatile so that a map created on the rebuild thread is seen by lookup callers; wrapped as a
     * synchronized map because it is filled and read on different threads.
     */
    private volatile Map<String, Object> resFileMap = null;

    private static EggsData eggs;

    private EggsData() {
    }

    /**
     * The instance is created on the first call.
     */
    public static EggsData getInstance() {
        if (eggs == null) {
            eggs = new EggsData();
        }

        return eggs;
    }

    public void initFileMap() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object obj = SimejiPreference.getObject(App.instance, EggsRequestTask.KEY_EGG_SERVER_DATA);
                if (resFileMap == null) {
                    resFileMap = Collections.synchronizedMap(new HashMap<String, Object>());
                } else {
                    // The map is cleared before the saved list is checked, so a missing or empty
                    // list leaves no entries at all.
                    resFileMap.clear();
                }

                if (!(obj instanceof List)) {
                    return;
                }
                // The elements are assumed to be EggServerData, as written by the request task
                // under this key.
                List<EggServerData> eslist = (List<EggServerData>) obj;
                if (eslist == null || eslist.size() <= 0) {
                    return;
                }

                try {
                    for (EggServerData esdata : eslist) {
                        if (esdata == null || esdata.icon == null || esdata.icon.size() <= 0) {
                            continue;
                        }

                        boolean allIconsLoaded = true;
                        // Each icon is decoded only to prove it is available and is recycled at
                        // once; one failure drops the whole entry, so three URLs with the second
                        // missing skip that word.
                        for (String imgurl : esdata.icon) {
                            Bitmap bit = loadIcon(imgurl);
                            if (bit == null) {
                                allIconsLoaded = false;
                                break;
                            } else if (!bit.isRecycled()) {
                                bit.recycle();
                            }
                        }
                        if (allIconsLoaded) {
                            // Keyed by word, so a later entry with the same word replaces an
                            // earlier one.
                            resFileMap.put(esdata.word, esdata);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 0 means the flag has not been read yet, 1 means on and 2 means off; after the first read it
     * changes only when updateFlag is called again.
     */
    private int onflag = 0;
    public void updateFlag() {
        boolean flagserver = SimejiPreference.getBooleanPreference(App.instance, "key_server_input_eggs", true);
        boolean tmpflag = SimejiPreference.getBooleanPreference(App.instance, "opt_input_eggs", true);
        Logging.D("Eggs","updateFlag:"+flagserver+"|"+tmpflag);
        // Eggs are on only when both the server switch and the user option are true; each defaults
        // to true when unset.
        tmpflag = tmpflag && flagserver ? true : false;
        onflag = tmpflag ? 1 : 2;
    }

    public Object getEggsResource(String input) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        if (onflag == 0) {
            updateFlag();
        }
        if (onflag == 2) {
            return null;
        }
        // An empty map starts a rebuild, but the rebuild is asynchronous, so this lookup still
        // misses and only later calls see the new entries.
        if (resFileMap == null || resFileMap.size() <= 0) {
            if (resFileMap == null) {
                resFileMap = Collections.synchronizedMap(new HashMap<String, Object>());
            }
            initFileMap();
        }

        Object o = resFileMap.get(input);
        // Only EggServerData values count as a hit.
        if (o == null || !(o instanceof EggServerData)) {
            return null;
        }

        return o;
    }

    public boolean loadServerIcons(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Downloads only when the image is not already cached; a cached image counts as success.
        if (!ImageUtils.isCacheImage(path)) {
            return ImageUtils.downloadImage(path);
        } else {
            return true;
        }
    }

    /**
     * Returns null when the image could not be made available in the cache.
     */
    public Bitmap loadIcon(String path) {
        Bitmap bit = null;
        if (loadServerIcons(path)) {
            bit = ImageUtils.getCacheImage(path);
        }
        return bit;
    }
}
