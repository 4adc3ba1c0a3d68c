package jp.obdanor.simeji.cloudinput;

import android.os.Handler;
import android.os.Looper;

import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.OpenWnnSimejiEvent;
import com.talrabex.android.input.riyu.symbol.data.FaceSymbolDataManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.cymera.openwnn.TextCandidatesViewManager;
import jp.co.cymera.openwnn.WnnWord;
import jp.obdanor.simeji.util.WebTools;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Asks the cloud conversion engine for candidates of a reading, off the main thread, and hands
 * them to the IME as event ADD_CANDIDATES_IF_SAME_STROKE (candidates and the reading they answer).
 * Reply: [[[reading, [candidates], [props], [icons], [cells]]]]; props carry the WnnWord prop
 * bits (0x02 preposed), icon 1 marks a new kaomoji, a positive cell a paid cloud word; the last
 * two arrays may be missing. Candidates rank from id 1.
 */
public class CloudInputParser {

    private static final String DOMAIN = "https://cloud.ime.example/py?web=1&ol=1&fmt=JSON";

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Opens the connection to the engine ahead of the first request; the reply is not used.
     */
    public static void punchCloudInput() {
        WebTools.getHttpsStringWithDefaultVerification(DOMAIN + "&py=");
    }

    public static void accessCloudInputAsync(final String stroke, final OpenWnnSimeji wnn) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<WnnWord> candidates;
                try {
                    candidates = parse(stroke, WebTools.getHttpsStringWithDefaultVerification(
                            DOMAIN + "&py=" + URLEncoder.encode(stroke, "UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    return;
                }
                if (candidates == null || candidates.isEmpty()) {
                    return;
                }
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenWnnSimejiEvent ev = new OpenWnnSimejiEvent(OpenWnnSimejiEvent.ADD_CANDIDATES_IF_SAME_STROKE);
                        ev.candidates = candidates;
                        ev.stroke = stroke;
                        wnn.onEvent(ev);
                    }
                });
            }
        });
    }

    /**
     * Null when there is no reply or it is not of the form above.
     */
    static ArrayList<WnnWord> parse(String stroke, String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONArray entry = new JSONArray(json).getJSONArray(0).getJSONArray(0);
            JSONArray cands = entry.getJSONArray(1);
            JSONArray props = entry.getJSONArray(2);
            JSONArray icons = entry.optJSONArray(3);
            JSONArray cells = entry.optJSONArray(4);
            ArrayList<WnnWord> words = new ArrayList<WnnWord>();
            for (int i = 0; i < cands.length(); i++) {
                WnnWord word = new WnnWord(cands.getString(i), stroke);
                word.id = i + 1;
                word.prop = props.optInt(i);
                word.icon = icons == null ? 0 : icons.optInt(i);
                word.cell = cells == null ? 0 : cells.optInt(i);
                word.attribute = FaceSymbolDataManager.isKaomoji(word.candidate)
                        ? TextCandidatesViewManager.CLOUD_KAOMOJI : TextCandidatesViewManager.CLOUD_IME;
                word.isCloudCache = true;
                words.add(word);
            }
            return words;
        } catch (JSONException e) {
            return null;
        }
    }
}
