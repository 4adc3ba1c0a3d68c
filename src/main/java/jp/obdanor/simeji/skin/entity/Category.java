/*
 * Groups skins under a numeric category type, with an id, a display name, paging data (more,
 * moreUrl) and a column count. Skins are added one at a time to a list that is created on first
 * use. getName resolves a localized title for fixed category types and stores it back into name.
 */
package jp.obdanor.simeji.skin.entity;

import android.content.res.Resources;

import com.talrabex.android.input.riyu.R;

import java.util.ArrayList;
import java.util.List;

public class Category {
    public static final int TYPE_SEE_MORE_SKIN = 0;
    public static final int TYPE_RECOMMENDATION = 1;
    public static final int TYPE_CATEGORY_COLLABORATION = 2;
    public static final int LOCAL_TYPE_PURCHASED = 3;
    public static final int LOCAL_TYPE_HISTORY = 4;
    public static final int LOCAL_TYPE_SELF = 5;
    public static final int TYPE_REWARD_ARCHIVE = 6;
    public static final int TYPE_TOP_SKIN = 7;
    public static final int TYPE_CATEGORY_SKIN = 8;
    public static final int TYPE_CATEGORY_RANK = 9;
    public static final int TYPE_CATEGORY_CLOUDSERVICE = 10;

    public int categoryType;

    public int id;

    public String name = "unknow";

    /**
     * Stays null until the first addSkin call, and getSkinSize reports 0 while it is null.
     */
    public List<Skin> skinData;
    public boolean more = false;
    public String moreUrl = "";

    public int column = 3;


    public Category() {
    }

    public Category(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public void addSkin(Skin skin) {
        if(skinData == null) {
            skinData = new ArrayList<Skin>();
        }

        skinData.add(skin);
    }

    public int getSkinSize() {
        return skinData != null ? skinData.size() : 0;
    }

    /**
     * Overwrites name with the resource string for the recommendation, collaboration, purchased,
     * history, self, see-more and reward-archive types. For any other type, such as TYPE_TOP_SKIN
     * or TYPE_CATEGORY_RANK, it returns the name already held, which stays "unknow" unless the
     * constructor or a caller set it.
     */
    public String getName(Resources res) {
        switch (categoryType) {
            case TYPE_RECOMMENDATION:
                name = res.getString(R.string.skin_category_recommendation);
                break;
            case TYPE_CATEGORY_COLLABORATION:
                name = res.getString(R.string.skin_category_collaboration_skin);
                break;
            case LOCAL_TYPE_PURCHASED:
                name = res.getString(R.string.skin_purchased);
                break;
            case LOCAL_TYPE_HISTORY:
                name = res.getString(R.string.skin_history);
                break;
            case LOCAL_TYPE_SELF:
                name = res.getString(R.string.skin_self);
                break;
            case TYPE_SEE_MORE_SKIN:
                name = res.getString(R.string.skin_category_see_more_skin);
                break;
            case TYPE_REWARD_ARCHIVE:
                name = res.getString(R.string.reward_archive);
                break;
            default:
                break;
        }

        return name;
    }

}
