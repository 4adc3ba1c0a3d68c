/*
 * Holds a contact's given and family names and their phonetic readings, and moves them across
 * process and storage boundaries as a Parcel, through Java serialization or as JSON. writeToParcel
 * and the Parcel constructor must keep the same field order, because Parcel strings are read back
 * by position. In JSON, null fields are written as empty strings. When reading JSON, an object
 * missing any of the four keys yields no item, and fromJsonArray drops it from the result.
 */
package com.talrabex.android.input.riyu.mashup;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactItem implements Parcelable, Serializable {
    /**
     * Fixed so that serialized forms stay readable while the class keeps compatible fields.
     */
    private static final long serialVersionUID = 5329650326581815247L;
    private String givenName;
    private String familyName;
    private String phoneticGivenName;
    private String phoneticFamilyName;
    
    public ContactItem(String givenName, String familyName,
            String phoneticGivenName, String phoneticFamilyName) {
        super();
        this.givenName = givenName;
        this.familyName = familyName;
        this.phoneticGivenName = phoneticGivenName;
        this.phoneticFamilyName = phoneticFamilyName;
    }
    
    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing either side alone
     * would mix the names up.
     */
    public ContactItem(Parcel source) {
        this.givenName = source.readString();
        this.familyName = source.readString();
        this.phoneticGivenName = source.readString();
        this.phoneticFamilyName = source.readString();
    }
    public String toString() {
        return "ContactItem [givenName=" + givenName + ", familyName="
                + familyName + ", phoneticGivenName=" + phoneticGivenName
                + ", phoneticFamilyName=" + phoneticFamilyName + "]";
    }
    public String getGivenName() {
        return givenName;
    }
    public String getFamilyName() {
        return familyName;
    }
    public String getPhoneticGivenName() {
        return phoneticGivenName;
    }
    public String getPhoneticFamilyName() {
        return phoneticFamilyName;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.givenName);
        dest.writeString(this.familyName);
        dest.writeString(this.phoneticGivenName);
        dest.writeString(this.phoneticFamilyName);
        
    }
    
    /**
     * The Parcelable contract requires this static field; the system uses it to rebuild instances
     * from a Parcel.
     */
    public static final Parcelable.Creator<ContactItem> CREATOR = new Parcelable.Creator<ContactItem>() {
        
        @Override
        public ContactItem[] newArray(int size) {
            return new ContactItem[size];
        }
        
        @Override
        public ContactItem createFromParcel(Parcel source) {
            return new ContactItem(source);
        }
    };
    
    /**
     * Returns null only if put throws a JSONException.
     */
    public JSONObject toJsonObject() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("givenName", this.givenName != null ? this.givenName : "");
            jsonObject.put("familyName", this.familyName != null ? this.familyName : "");
            jsonObject.put("phoneticGivenName", this.phoneticGivenName != null ? this.phoneticGivenName : "");
            jsonObject.put("phoneticFamilyName", this.phoneticFamilyName != null ? this.phoneticFamilyName : "");
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public static ContactItem fromJsonObject(JSONObject jsonObject) {
        ContactItem item = null;
        try {
            // getString throws if a key is absent, so the catch below leaves item null for objects
            // missing any of the four names.
            String givenName = jsonObject.getString("givenName");
            String familyName = jsonObject.getString("familyName");
            String phoneticGivenName = jsonObject.getString("phoneticGivenName");
            String phoneticFamilyName = jsonObject.getString("phoneticFamilyName");
            if (givenName != null || familyName != null || phoneticFamilyName != null || phoneticGivenName != null) {
                item = new ContactItem(givenName, familyName, phoneticGivenName, phoneticFamilyName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }
    
    public static List<ContactItem> fromJsonArray(JSONArray jsonArray) {
        List<ContactItem> list = new ArrayList<ContactItem>();
        // A null array gives an empty list rather than null.
        if (jsonArray == null)
            return list;
        int length = jsonArray.length();
        try {
            for (int i = 0; i < length; i++) {
                // An element that is not a JSON object throws here, which ends the loop; the items
                // parsed before it are still returned.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject != null) {
                    ContactItem item = ContactItem.fromJsonObject(jsonObject);
                    if (item != null)
                        list.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
