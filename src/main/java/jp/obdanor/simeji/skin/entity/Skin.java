/*
 * Holds one skin theme's catalog data, price and purchase state, and image locations, and can be
 * passed between components as a Parcelable. isLocal and isApk classify the skin from
 * categoryType, ptType and note. getIconUrl uses that classification to pick a thumbnail source: a
 * file under the skin directory, a resource id from an installed theme package, or the remote
 * iconURL. equals and hashCode go by id alone.
 */
package jp.obdanor.simeji.skin.entity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.util.ExternalStrageUtil;
import com.talrabex.android.input.riyu.util.Logging;

import java.io.File;

import jp.obdanor.simeji.skin.SkinManager;
import jp.obdanor.simeji.util.SimejiThemeUtils;

public class Skin implements Parcelable {
    private static final String TAG = Skin.class.getSimpleName();

    public static final int DISPLAYTYPE_GENERAL = 0;
    public static final int DISPLAYTYPE_CUSTOMER = 1;

    public static final int PTTYPE_FOR_FREE = 0;
    public static final int PTTYPE_FOR_POINT = 1; // buy with point
    public static final int PTTYPE_FOR_FEE = 2; // buy with charge service
    public static final int PTTYPE_FOR_PRESENT = 3;

    public static final int SECOND_CATEGORY_DEFAULT = 0;
    public static final int SECOND_CATEGORY_BANNER = 1;

    /**
     * theme id
     */
    public String id;

    /**
     * theme name
     */
    public String name = "unknow";

    /**
     * theme type
     */
    public int type;

    public String tempProperties;

    public int categoryType = 0;

    /**
     * price information
     */
    public int price = -1;

    public int downloadCount;

    /**
     * property of Theme.
     */
    public int ptType;

    /**
     * display type is to know where this theme should be displayed.
     */
    public int displayType = DISPLAYTYPE_GENERAL;

    /**
     * share id
     */
    public long shareId;

    public String note;

    /**
     * point information
     */
    public int point;

    /**
     * purchased
     */
    public boolean purchased = false;

    public String createTime;

    public String closeTime;

    public int order = 0;
    public String skuId;
    public long time;

    public int jumptype = 1;

    public boolean isNew = false;

    public int version = 0;

    public int category_second = SECOND_CATEGORY_DEFAULT;

    public String iconURL;
    public String resURL;
    /*
    * portrait image path
    */
    public String port;
    /*
    * landscape image path
    */
    public String land;
    public String portController;
    public String landController;

    public String[] childIds;

    /**
     * is local info
     */
    public boolean isLocal() {
        // Matches exactly the three Category LOCAL_TYPE_* values; getIconUrl repeats the same test
        // inline.
        return categoryType == Category.LOCAL_TYPE_HISTORY
                || categoryType == Category.LOCAL_TYPE_PURCHASED
                || categoryType == Category.LOCAL_TYPE_SELF;
    }

    /**
     * is apk theme
     */
    public boolean isApk() {
        // Only point-priced skins whose note contains the theme collection package prefix count as
        // apk themes; getIconUrl then uses note as that theme package's name.
        return ptType == PTTYPE_FOR_POINT && note != null
                && (note.contains("com.talrabex.android.input.riyu.theme.collection."));
    }

    private boolean isSelfSkin () {
        // id must be non-null here, since startsWith is called on it directly.
        return id.startsWith("skinid_selfskin_");
    }

    /**
     * Returns a file path, a resource id as text, or a URL depending on the branch. It can return
     * null when a self skin's folder is missing, when a point skin's name is not found through
     * SkinManager, or when iconURL is unset.
     */
    public String getIconUrl() {
        String thumbUrl = null;

        if (categoryType == Category.LOCAL_TYPE_HISTORY
                || categoryType == Category.LOCAL_TYPE_PURCHASED
                || categoryType == Category.LOCAL_TYPE_SELF) {
            // A self-made skin lives in a folder named after name under the skin directory, and
            // port.png there is its thumbnail; if the folder doesn't exist, thumbUrl stays null.
            if (isSelfSkin()) {
                File file = ExternalStrageUtil.createSkinDir();
                File desDir = new File(file, name);
                if (desDir != null && desDir.exists()) {
                    thumbUrl = desDir.getAbsolutePath() + "/port.png";
                }
            } else if (isApk()) {
                Context ext_context = SimejiThemeUtils.getExtApkContext(App.instance, note);
                if (ext_context != null) {
                    Resources resource = ext_context.getResources();
                    // getIdentifier returns 0 when no such drawable exists, so the result can be
                    // the string "0" rather than null.
                    int resID = resource.getIdentifier("separatedkey_preview_" + name, "drawable", note);
                    thumbUrl = String.valueOf(resID);
                }
            } else {
                if (ptType != PTTYPE_FOR_POINT) {
                    // This built-in id gets fixed port_bg.png and land_bg.png paths inside a
                    // NORMAL_OR_PINK folder, and both are stored on the skin, not only returned.
                    if(id.equals("NORMAL_OR_PINK")){
                        File file = new File(ExternalStrageUtil.createSkinDir(), "NORMAL_OR_PINK");
                        File destPortFile  = new File(file.getAbsolutePath() + File.separator + "port_bg.png");
                        File destLandFile = new File(file.getAbsolutePath() + File.separator + "land_bg.png");

                        port = destPortFile.getAbsolutePath();
                        land = destLandFile.getAbsolutePath();
                        thumbUrl = port;

                    }else{
                        // The thumbnail is whatever port holds after SkinManager.addPath(this) has
                        // run.
                        SkinManager.addPath(this);
                        thumbUrl = port;
                    }
                } else {
                    // The name is looked up first by id, then by note, and tmpId follows whichever
                    // key found it so the folder matches. For example, if id "a1" has no name but
                    // note "b2" maps to "blue", the result is
                    // <skinDir>/b2/resource/res/drawable-xhdpi/separatedkey_preview_blue.png.
                    String tmpId = id;
                    String skinName = SkinManager.getSkinName(id);
                    if (skinName == null) {
                        skinName = SkinManager.getSkinName(note);
                        tmpId = note;
                    }
                    if (skinName != null) {
                        String drawablePath = "/" + tmpId + "/resource/res/drawable-xhdpi/separatedkey_preview_" + skinName;
                        File file = ExternalStrageUtil.createSkinDir();
                        thumbUrl = new File(file.getPath(), drawablePath + ".png").getAbsolutePath();
                    }
                }
            }
        } else {
            // Non-local skins use the remote icon URL as is.
            thumbUrl = iconURL;
        }

        Logging.V(TAG, "getIconUrl() thumbUrl:" + thumbUrl);

        return thumbUrl;
    }

    /**
     * Equal only when this id is non-null and matches the other Skin's id; all other fields are
     * ignored.
     */
    public boolean equals(Object o) {
        boolean result = false;
        if (id != null && o != null && o instanceof Skin) {
            Skin other = ((Skin) o);
            result = id.equals(other.id);
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Falls back to the identity hash when id is null, which fits equals, since equals never
        // reports such a skin equal to anything.
        return id != null ? id.hashCode() : super.hashCode();
    }

    ///////////////////////// parcelable interface /////////////////////////

    public static final Parcelable.Creator<Skin> CREATOR = new Parcelable.Creator<Skin>() {
        // Reads fields in exactly the order writeToParcel writes them, so any change to one side
        // must be made on the other too. port, land, the controllers, childIds, version, isNew,
        // category_second and tempProperties are not carried, so they come back with their
        // defaults.
        public Skin createFromParcel(Parcel in) {
            Skin skin = new Skin();
            skin.id = in.readString();
            skin.name = in.readString();
            skin.categoryType = in.readInt();
            skin.downloadCount = in.readInt();
            skin.shareId = in.readLong();
            skin.type = in.readInt();
            skin.ptType = in.readInt();
            skin.price = in.readInt();
            skin.iconURL = in.readString();
            skin.resURL = in.readString();
            skin.displayType = in.readInt();
            skin.note = in.readString();
            skin.point = in.readInt();
            // purchased travels as 1 or 0, and only 1 reads back as true.
            skin.purchased = in.readInt() == 1 ? true : false;
            skin.createTime = in.readString();
            skin.closeTime = in.readString();
            skin.order = in.readInt();
            skin.skuId = in.readString();
            skin.time = in.readLong();
            skin.jumptype = in.readInt();
            return skin;
        }

        public Skin[] newArray(int size) {
            return new Skin[size];
        }
    };

    public int describeContents () {
        return 0;
    }

    public void writeToParcel (Parcel out, final int flag) {
        out.writeString(id);
        out.writeString(name);
        out.writeInt(categoryType);
        out.writeInt(downloadCount);
        out.writeLong(shareId);
        out.writeInt(type);
        out.writeInt(ptType);
        out.writeInt(price);
        out.writeString(iconURL);
        out.writeString(resURL);
        out.writeInt(displayType);
        out.writeString(note);
        out.writeInt(point);
        out.writeInt(purchased ? 1 : 0);
        out.writeString(createTime);
        out.writeString(closeTime);
        out.writeInt(order);
        out.writeString(skuId);
        out.writeLong(time);
        out.writeInt(jumptype);
    }
}
