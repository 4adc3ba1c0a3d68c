package jp.obdanor.simeji.rewardads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.talrabex.android.input.riyu.App;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import jp.obdanor.simeji.gcm.NotificationUtils;
import jp.obdanor.simeji.logsession.GlobalValueUtils;
import jp.obdanor.simeji.skin.entity.Skin;
import jp.obdanor.simeji.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the reward campaigns, on the host of the campaign pages that RewardAdActivity shows.
 * A campaign gives a theme for points earned by installing its advertised app.
 * GET info?uu=&app_version= answers {"campaigns": [{"id", "theme_url", "ad_url", "thumb",
 * "end_time" (seconds), "point" (needed), "user_point" (the user's), "notify" and "remind"
 * ({language: text})}]}, the campaigns now running. A theme URL answers the skin store's theme
 * JSON ({"data": {"identifier", "title", "banner"}}). Applying for a reward reports it (apply) and
 * keeps its theme URL among the received themes, the archive of older themes.
 */
public class RewardAdsUtils {

    private static final String HOST = "http://campaign.example/app_recommen/campaing/";
    private static final String CAMPAIGN_URL = HOST + "info";
    private static final String APPLY_URL = HOST + "apply";

    private static final String KEY_RUNNING = "key_reward_is_running";
    private static final String KEY_RECEIVED = "key_reward_received_themes";

    private static RewardAdsUtils sInstance;

    private volatile List<CampaignData> mCampaigns = new ArrayList<CampaignData>();
    private volatile List<Skin> mOlderThemes = new ArrayList<Skin>();
    private final Set<String> mReceived = new HashSet<String>();

    public static class CampaignData {
        String id;
        String themeUrl;
        String adUrl;
        String thumb;
        long endTime;
        int point;
        int userPoint;
        JSONObject notify;
        JSONObject remind;
        Drawable thumbDrawable;

        public String getCampaignId() {
            return id;
        }
    }

    /**
     * A campaign's theme: resURL is its theme URL.
     */
    public static class RWSkin extends Skin {
        public String campaignId;

        @Override
        public void writeToParcel(Parcel out, int flag) {
            super.writeToParcel(out, flag);
            out.writeString(campaignId);
        }

        public static final Parcelable.Creator<RWSkin> CREATOR = new Parcelable.Creator<RWSkin>() {
            public RWSkin createFromParcel(Parcel in) {
                // Skin's creator reads its own fields; they are copied into an RWSkin.
                Skin skin = Skin.CREATOR.createFromParcel(in);
                RWSkin rw = new RWSkin();
                try {
                    for (Field f : Skin.class.getDeclaredFields()) {
                        if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                            f.setAccessible(true);
                            f.set(rw, f.get(skin));
                        }
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                rw.campaignId = in.readString();
                return rw;
            }

            public RWSkin[] newArray(int size) {
                return new RWSkin[size];
            }
        };
    }

    public static synchronized RewardAdsUtils getInstance() {
        if (sInstance == null) {
            sInstance = new RewardAdsUtils();
        }
        return sInstance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NotificationUtils.REWARD_PREFERECE_NAME, Context.MODE_MULTI_PROCESS);
    }

    /**
     * Whether the last campaign check found a running campaign; def before any check.
     */
    public static boolean loadRewardIsRunning(Context context, boolean def) {
        return prefs(context).getBoolean(KEY_RUNNING, def);
    }

    public void parseCampaignInfo(Context context) throws IOException, JSONException {
        synchronized (mReceived) {
            mReceived.clear();
            mReceived.addAll(prefs(context).getStringSet(KEY_RECEIVED, new HashSet<String>()));
        }
        String reply = HttpUtil.doHttpGet(CAMPAIGN_URL + "?uu=" + URLEncoder.encode(GlobalValueUtils.gUU, "UTF-8")
                + "&app_version=" + URLEncoder.encode(App.sVersionName, "UTF-8"));
        if (reply == null) {
            throw new IOException("no campaign info");
        }
        JSONArray arr = new JSONObject(reply).optJSONArray("campaigns");
        List<CampaignData> list = new ArrayList<CampaignData>();
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            CampaignData data = new CampaignData();
            data.id = o.optString("id");
            data.themeUrl = o.optString("theme_url");
            data.adUrl = o.optString("ad_url");
            data.thumb = o.optString("thumb");
            data.endTime = o.optLong("end_time");
            data.point = o.optInt("point");
            data.userPoint = o.optInt("user_point");
            data.notify = o.optJSONObject("notify");
            data.remind = o.optJSONObject("remind");
            list.add(data);
        }
        mCampaigns = list;
        prefs(context).edit().putBoolean(KEY_RUNNING, !list.isEmpty()).commit();
    }

    public List<CampaignData> getCampaignDataList() {
        return mCampaigns;
    }

    public String getCampaignId(CampaignData data) {
        return data.id;
    }

    public String getCurrentThemeIdentityUrl(CampaignData data) {
        return data.themeUrl;
    }

    public String getLocaleNotify(CampaignData data) {
        return localeText(data.notify);
    }

    public String getLocaleRemind(CampaignData data) {
        return localeText(data.remind);
    }

    /**
     * The text in the device's language, else the English one, else "".
     */
    private static String localeText(JSONObject texts) {
        if (texts == null) {
            return "";
        }
        String text = texts.optString(Locale.getDefault().getLanguage());
        return text.length() > 0 ? text : texts.optString("en");
    }

    public String getEndTimeString(CampaignData data) {
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date(data.endTime * 1000L));
    }

    public boolean isNotEnoughPoint(CampaignData data) {
        return data.userPoint < data.point;
    }

    public boolean hasRecievedCurrentRewardTheme(CampaignData data) {
        synchronized (mReceived) {
            return mReceived.contains(data.themeUrl);
        }
    }

    /**
     * The theme at a theme URL, or null when the URL gives none.
     */
    public RWSkin parseThemeByIdentifyUrl(String url) throws IOException, JSONException {
        String reply = HttpUtil.doHttpGet(url);
        JSONObject data = reply == null ? null : new JSONObject(reply).optJSONObject("data");
        if (data == null) {
            return null;
        }
        RWSkin skin = new RWSkin();
        skin.id = data.optString("identifier");
        skin.name = data.optString("title");
        skin.iconURL = data.optString("banner");
        skin.resURL = url;
        return skin;
    }

    public RWSkin parseRewardTheme(CampaignData data) throws IOException, JSONException {
        if (data.themeUrl == null || data.themeUrl.length() == 0) {
            return null;
        }
        RWSkin skin = parseThemeByIdentifyUrl(data.themeUrl);
        if (skin != null) {
            skin.campaignId = data.id;
        }
        return skin;
    }

    /**
     * Loads the campaign's banner picture; it stays null when that fails.
     */
    public void parseBannerThumbnail(Context context, CampaignData data) {
        if (data.thumb == null || data.thumb.length() == 0) {
            return;
        }
        try {
            InputStream in = HttpUtil.getInputStream(new URL(data.thumb), data.thumb.startsWith("https"));
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    data.thumbDrawable = new BitmapDrawable(context.getResources(), bitmap);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            data.thumbDrawable = null;
        }
    }

    public Drawable getBannerThumDrawable(CampaignData data) {
        return data.thumbDrawable;
    }

    /**
     * Reads the received themes, the archive shown in the skin store.
     */
    public void parseOlderRewardSkins(Context context) {
        List<Skin> list = new ArrayList<Skin>();
        for (String url : prefs(context).getStringSet(KEY_RECEIVED, new HashSet<String>())) {
            try {
                RWSkin skin = parseThemeByIdentifyUrl(url);
                if (skin != null) {
                    list.add(skin);
                }
            } catch (IOException e) {
                // skipped: the theme is not reachable now
            } catch (JSONException e) {
                // skipped: not a theme
            }
        }
        mOlderThemes = list;
    }

    public List<Skin> getOlderThemesList() {
        return mOlderThemes;
    }

    public void sendApplyReward(Context context, CampaignData data) {
        sendApplyReward(context, data.id, data.themeUrl);
    }

    /**
     * Reports that the user takes the campaign's theme; once the server has the report the theme
     * counts as received.
     */
    public void sendApplyReward(Context context, String campaignId, String themeUrl) {
        try {
            String reply = HttpUtil.doHttpGet(APPLY_URL + "?campaign_id=" + URLEncoder.encode(campaignId, "UTF-8")
                    + "&uu=" + URLEncoder.encode(GlobalValueUtils.gUU, "UTF-8")
                    + "&theme_url=" + URLEncoder.encode(themeUrl, "UTF-8"));
            if (reply == null) {
                return;
            }
        } catch (IOException e) {
            return;
        }
        Set<String> received = new HashSet<String>(prefs(context).getStringSet(KEY_RECEIVED, new HashSet<String>()));
        received.add(themeUrl);
        prefs(context).edit().putStringSet(KEY_RECEIVED, received).commit();
        synchronized (mReceived) {
            mReceived.add(themeUrl);
        }
    }

    /**
     * Opens the advertised app's page of a campaign in the browser. The flag is not used by this
     * client.
     */
    public static void openADLink(Context context, boolean flag, String campaignId) {
        for (CampaignData data : getInstance().getCampaignDataList()) {
            if (data.id.equals(campaignId) && data.adUrl.length() > 0) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.adUrl));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            }
        }
    }
}
