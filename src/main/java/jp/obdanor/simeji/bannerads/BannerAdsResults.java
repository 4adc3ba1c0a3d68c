/*
 * Holds one banner ad as read from the service reply, including its downloaded icon bitmap, plus
 * the callback type that receives the list of ads.
 */
package jp.obdanor.simeji.bannerads;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class BannerAdsResults {
    
    public static interface ResultCallback{
        public void onResult(ArrayList<BannerAdsResults> results);
    }
    
    public String mInput;
    public String mWord;
    public String mPackage;
    public String mId;
    public String mType;
    public String mTitle;
    public String mDescription;
    public String mIcon;
    public Bitmap mBitmap;
    public String mURL;
    public String mScore;
    public String mDownload;

}
