package jp.obdanor.simeji.redmark;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特殊マーク定義
 *
 */
public class Mark {
    /* 普通タイプ */
    public static final int TYPE_NORMAL = 0;

    /* 有効:ステータス */
    public static final int STATUS_ON = 1;

    /* 無効:ステータス */
    public static final int STATUS_OFF = 0;

    /* 自動保留マーク */
    public static final int TYPE_AUTO = 1;

    /* マークID*/
    private int id = -1;
    private String idString = null;
    /* マークタイプ */
    private int type = -1;
    /* マークステータス */
    private int status = -1;
    /* 特殊属性 */
    private int special = -1;
    /* タイム */
    private int time = -1;

    public Mark(Context context, JSONObject jo) {
        Resources res = context.getResources();
        try {
            idString = jo.getString("id");
            id = res.getIdentifier(idString, "id", "com.talrabex.android.input.riyu");
            type = jo.getInt("type");
            status = jo.getInt("status");
            special = jo.getInt("time");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final String toString() {
        return "{id:" + id + ",type:" + type + ",status:" + status + ",time:" + special + "}";
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * @return the status
     */
    public int getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * @return the special
     */
    public int getSpecial() {
        return special;
    }

    /**
     * @param special the special to set
     */
    public void setSpecial(int special) {
        this.special = special;
    }

    /**
     * @return the time
     */
    public int getTime() {
        return time;
    }

    /**
     * @param time the time to set
     */
    public void setTime(int time) {
        this.time = time;
    }

    public String getIdString() {
        return idString;
    }
}
