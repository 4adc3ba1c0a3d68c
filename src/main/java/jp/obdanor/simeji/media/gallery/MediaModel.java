package jp.obdanor.simeji.media.gallery;

import android.net.Uri;

public class MediaModel {

    public String url = null;
    public boolean status = false;
    public  int mediaID = 0;
	public MediaModel(String url, boolean status) {
		super();
		this.url = url;
		this.status = status;
	}

    /**
     * This gives the media store image URI for mediaID. The default 0 yields ".../media/0".
     */
    public Uri getUri(){
        Uri mUri =  Uri.parse("content://media/external/images/media");
        return Uri.withAppendedPath(mUri,  "" + mediaID);
    }
}
