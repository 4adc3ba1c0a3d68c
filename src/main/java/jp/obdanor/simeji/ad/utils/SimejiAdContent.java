/*
 * Describes one cached ad row. AdColumn names the columns, CONTENT_PROJECTION lists them in a
 * fixed order, and each COLUMN_ constant gives a column's position in that projection. An instance
 * holds one row's values, and toContentValues turns them into a ContentValues keyed by column
 * name. The class is marked deprecated, and CONTENT_URI extends the parent content URI with an
 * adcache path segment.
 */
package jp.obdanor.simeji.ad.utils;

import android.content.ContentValues;
import android.net.Uri;

import jp.obdanor.simeji.database.SimejiContent;

@Deprecated
public class SimejiAdContent extends SimejiContent {
    
    public static class AdColumn {
        public static final String ID                = "_id";
        public static final String PLACEMENT_ID      = "placement";
        public static final String ADTITLE_TEXT      = "title";
        public static final String ADBODY_TEXT       = "body";
        public static final String ADICONIMAGE_URL   = "iconimage";
        public static final String ADCOVERIMAGE_URL  = "coverimage";
        public static final String ADRATING_SCALE    = "ratingscale";
        public static final String ADRATING_VAULE    = "ratingvalue";
        public static final String ADSOCIAL_TEXT     = "social";
        public static final String ADCALLTOACITION_TEXT = "callto";
        public static final String TIME   = "time";
        public static final String NOTE   = "note";
        
 
    }
    public static final String TABLE_NAME               = "AdContent";
    public static final Uri CONTENT_URI                 = Uri.parse(SimejiContent.CONTENT_URI + "/adcache");
    
    /**
     * Each index must equal its column's position in CONTENT_PROJECTION. If the array is reordered
     * without updating these, a cursor built with that projection is read at the wrong columns.
     */
    public static final int COLUMN_ID                   = 0;
    public static final int COLUMN_PLACEMENT            = 1;
    public static final int COLUMN_TITLE                = 2;
    public static final int COLUMN_BODY                 = 3;
    public static final int COLUMN_SOCIAL               = 4;
    public static final int COLUMN_CALLTO               = 5;
    public static final int COLUMN_ICONURL              = 6;
    public static final int COLUMN_COVERURL             = 7;
    public static final int COLUMN_RATINGSCALE          = 8;
    public static final int COLUMN_RATINGVAKUE          = 9;
    public static final int COLUMN_TIME                 = 10;
    public static final int COLUMN_NOTE                 = 11;
    
    /**
     * This order differs from AdColumn's declaration order: social and callto come before the two
     * image URLs, which matches COLUMN_SOCIAL 4 and COLUMN_CALLTO 5.
     */
    public static final String[] CONTENT_PROJECTION  = new String[] {
        AdColumn.ID,
        AdColumn.PLACEMENT_ID,
        AdColumn.ADTITLE_TEXT,
        AdColumn.ADBODY_TEXT,
        AdColumn.ADSOCIAL_TEXT,
        AdColumn.ADCALLTOACITION_TEXT,
        AdColumn.ADICONIMAGE_URL,
        AdColumn.ADCOVERIMAGE_URL,
        AdColumn.ADRATING_SCALE,
        AdColumn.ADRATING_VAULE,
        AdColumn.TIME,
        AdColumn.NOTE,
    };
    /**
     * There is one field per AdColumn column except _id, and each is filled from the constructor
     * argument of the same position.
     */
    public String mPlacementId;
    public String mTitle;
    public String mBody;
    public String mSocial;
    public String mCallto;
    public String mIconUrl;
    public String mCoverUrl;
    public double mRatingScale;
    public double mRatingValue;
    public long mTimestamp;
    public String mNote;
    
    /**
     * Copies every argument into its field without checks, so null strings and zero ratings pass
     * through unchanged.
     */
    public SimejiAdContent(String placementId,
    	String title,
    	String body,
    	String social,
		String calltoaction,
		String iconurl,
		String coverurl,
		double ratingscale,
		double ratingvalue,
    	long timestamp,
    	String note) {
    	mPlacementId = placementId;
    	mTitle = title;
    	mBody = body;
    	mSocial = social;
    	mCallto = calltoaction;
    	mIconUrl = iconurl;
    	mCoverUrl = coverurl;
    	mRatingScale = ratingscale;
    	mRatingValue = ratingvalue;
    	mTimestamp = timestamp;
    	mNote = note;
	}
	
    @Override
    public ContentValues toContentValues() {
        // The _id column is never put. Only the eleven data fields go in, with the two ratings as
        // doubles and the timestamp as a long.
        ContentValues value = new ContentValues();
        
        value.put(AdColumn.PLACEMENT_ID,mPlacementId);
        value.put(AdColumn.ADTITLE_TEXT,mTitle);
        value.put(AdColumn.ADBODY_TEXT,mBody);
        value.put(AdColumn.ADSOCIAL_TEXT,mSocial);
        value.put(AdColumn.ADCALLTOACITION_TEXT,mCallto);
        value.put(AdColumn.ADICONIMAGE_URL,mIconUrl);
        value.put(AdColumn.ADCOVERIMAGE_URL,mCoverUrl);
        value.put(AdColumn.ADRATING_SCALE,mRatingScale);
        value.put(AdColumn.ADRATING_VAULE,mRatingValue);
        value.put(AdColumn.TIME,mTimestamp);
        value.put(AdColumn.NOTE,mNote);
        
        return value;
    }
    
}
