/*
 * Describes a group of skins offered together: its schedule, descriptive texts and links, price,
 * store id, banner, flags and member skins. It is Parcelable: writeToParcel and CREATOR write and
 * read the same fields in the same order. The skins list and category_second are not written, so
 * an unparcelled group has skins null and category_second 0.
 */
package jp.obdanor.simeji.skin.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SkinGroup implements Parcelable{

    public String begintime;
    public String closetime;
    public String closeDate;


    public String descText;
    public String descUrl;

    public String detailText;
    public String detailUrl;

    public boolean directshow;

    public int downloadCount;

    public String name;

    public String openCountry;

    public boolean isPublic;

    public int price;

    public String googleplayid;

    public int category;
    public String themeurl;
    public String banner;
    public String subtitle;
    public String id;
    public int type;
    public int[] usetypelist;
    public boolean valid;
    public String copyright;

    public boolean purchased;

    public int jumptype;

    public int category_second = 0;

    public ArrayList<Skin> skins;

    public int describeContents () {
        return 0;
    }

    /**
     * Booleans go out as 1 or 0, and usetypelist goes out as an int array that may be null. The
     * order here, including jumptype right after price, is what createFromParcel depends on.
     */
    public void writeToParcel (Parcel out, final int flag) {
        out.writeString(begintime);
        out.writeString(closetime);
        out.writeString(closeDate);
        out.writeString(descText);
        out.writeString(descUrl);
        out.writeString(detailText);
        out.writeString(detailUrl);
        out.writeInt(directshow ? 1 : 0);
        out.writeInt(downloadCount);
        out.writeString(name);
        out.writeString(openCountry);
        out.writeInt(isPublic ? 1 : 0);
        out.writeInt(price);
        out.writeInt(jumptype);

        out.writeString(googleplayid);
        out.writeInt(category);
        out.writeString(themeurl);
        out.writeString(banner);
        out.writeString(subtitle);
        out.writeIntArray(usetypelist);
        out.writeInt(valid ? 1 : 0);
        out.writeString(id);
        out.writeInt(purchased ? 1 : 0);
        out.writeString(copyright);
    }

    public static final Parcelable.Creator<SkinGroup> CREATOR = new Parcelable.Creator<SkinGroup>() {
        // Mirrors writeToParcel field by field. createIntArray returns null when a null array was
        // written, so a null usetypelist stays null.
        public SkinGroup createFromParcel(Parcel in) {
            SkinGroup sg = new SkinGroup();
            sg.begintime = in.readString();
            sg.closetime = in.readString();
            sg.closeDate = in.readString();
            sg.descText = in.readString();
            sg.descUrl = in.readString();
            sg.detailText = in.readString();
            sg.detailUrl = in.readString();
            sg.directshow = (in.readInt() == 1);
            sg.downloadCount = in.readInt();
            sg.name = (in.readString());
            sg.openCountry = (in.readString());
            sg.isPublic = (in.readInt() == 1);
            sg.price = (in.readInt());
            sg.jumptype = (in.readInt());

            sg.googleplayid = in.readString();
            sg.category = in.readInt();
            sg.themeurl = in.readString();
            sg.banner = in.readString();
            sg.subtitle = in.readString();
            sg.usetypelist = in.createIntArray();
            sg.valid = (in.readInt() == 1);
            sg.id = in.readString();
            sg.purchased = (in.readInt() == 1 ? true : false);
            sg.copyright = in.readString();

            return sg;
        }

        public SkinGroup[] newArray(int size) {
            return new SkinGroup[size];
        }
    };

}
