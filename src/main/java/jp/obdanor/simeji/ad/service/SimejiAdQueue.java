/*
 * Throttles ad requests with two time maps: adsReqQueue enforces a 10 second gap between requests
 * for the same key, and adsQueue marks placement ids that have a load in flight, treating marks
 * older than 30 minutes as expired. Every method is synchronized on the single instance, so each
 * check and update of a map happens together.
 */
package jp.obdanor.simeji.ad.service;

import android.text.TextUtils;

import com.talrabex.android.input.riyu.util.Logging;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SimejiAdQueue {

    private static SimejiAdQueue _instance = null;

    public static synchronized SimejiAdQueue getInstance() {
        if (_instance == null) {
            _instance = new SimejiAdQueue();
        }
        return _instance;
    }

    private Map<String, Long> adsQueue = new HashMap<>();

    private Map<String, Long> adsReqQueue = new HashMap<>();

    private SimejiAdQueue() {
    }

    public static final long DELTA_TIME = 10 * 1000;//10s

    /**
     * Ids at or below 1000 always pass. This overload only reads the map, so setRequestTime must
     * be called to start the window; for example, with a time recorded at 0 ms, a check at 9999 ms
     * fails and one at 10000 ms passes.
     */
    public synchronized boolean requestTimeFilter(int mid) {
        if (mid <= 1000) {
            return true;
        }

        long curTime = new Date().getTime();
        String midStr = mid + "";
        if (adsReqQueue.containsKey(midStr)) {
            long oldTime = adsReqQueue.get(midStr);
            if (curTime - oldTime < DELTA_TIME) {
                return false;
            }
        }
        return true;
    }

    public synchronized void setRequestTime(int mid) {
        long curTime = new Date().getTime();
        String midStr = mid + "";
        adsReqQueue.put(midStr, curTime);
    }

    /**
     * Unlike the int overload, a passing check records the current time itself, so two calls in a
     * row for one id return true and then false. Both overloads share one map keyed by text.
     */
    public synchronized boolean requestTimeFilter(String placId) {
        if (TextUtils.isEmpty(placId)) {
            return true;
        }
        long curTime = new Date().getTime();
        if (adsReqQueue.containsKey(placId)) {
            long oldTime = adsReqQueue.get(placId);
            if (curTime - oldTime < DELTA_TIME) {
                return false;
            }
        }

        adsReqQueue.put(placId, curTime);
        return true;
    }

    /**
     * Returns false while a fresh entry exists; for example, with an entry added at minute 0, a
     * call at minute 29 fails and a call at minute 31 succeeds and restarts the mark.
     */
    public synchronized boolean addQueue(String plc_id) {
        if (TextUtils.isEmpty(plc_id)) {
            return false;
        }
        long curTime = new Date().getTime();

        // a queued entry older than 30 minutes is treated as stale and replaced
        if (adsQueue.containsKey(plc_id)) {
            long oldTime = adsQueue.get(plc_id);
            if (curTime - oldTime > 30 * 60 * 1000) {
                adsQueue.put(plc_id, curTime);
                Logging.D("AD", "addQueue oldTime timeout,  placeId=" + plc_id);
                return true;
            }
            return false;
        } else {
            adsQueue.put(plc_id, curTime);
        }
        return true;
    }

    public synchronized void removeQueue(String plc_id) {
        if (TextUtils.isEmpty(plc_id)) {
            return;
        }
        try {
            // Removing an absent id returns null, and unboxing that to long throws, which the
            // catch logs as empty.
            long oldTime = adsQueue.remove(plc_id);
            Logging.D("AD", "removeQueue ok, placeId=" + plc_id);
        } catch (Exception e) {
            Logging.D("AD", "removeQueue empty, placeId=" + plc_id);
        }
    }
}
