/*
 * Builds a share chooser limited to a few messaging apps. It asks the PackageManager which
 * activities accept an image/jpeg ACTION_SEND and keeps those whose package name contains one of
 * the constants below. It then wraps one targeted intent per match in a chooser. Callers get a
 * ready-to-start Intent or null, and must handle the null case themselves.
 */
package jp.obdanor.simeji.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import com.talrabex.android.input.riyu.R;

import java.util.ArrayList;
import java.util.List;

public class SharedPlatformUtil {

	public static final String FACEBOOK_PLATEFORM = "com.facebook.katana";
	public static final String FACEBOOK_MASSENGER = "com.facebook.orca";
	public static final String TWEET_PLATEFORM = "com.twitter.android";
	public static final String LINE_PLATEFORM = "jp.naver.line.android";

	/**
	 * Builds a chooser limited to Twitter, LINE and Facebook Messenger.
	 * @param context
	 * @param streamImageTitle
	 * @param bmpUri
	 * @return the chooser intent, or null when none of these apps is installed
	 */
	public static Intent doSharedToTargetTools(Context context,
			String streamImageTitle, Uri bmpUri){ 
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
         
		Intent shareIntent = null;
		// Only the resolved package names are used from this query; the intents actually offered
		// are built fresh below with their own type and extras.
		List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
		if ((resInfo != null ) && !(resInfo.isEmpty())) {
			List<Intent> targetedShareIntents = new ArrayList<Intent>();
			for (ResolveInfo info : resInfo) {
				Intent targetedShare = new Intent(Intent.ACTION_SEND);
				targetedShare.setType("text/plain");
				// Matching uses contains, not equals, and one intent is added per resolved
				// activity, so an app exposing two share activities appears twice in the chooser.
				if (info.activityInfo.packageName.contains(SharedPlatformUtil.TWEET_PLATEFORM)) {
					targetedShare.setPackage(info.activityInfo.packageName);
					targetedShare.putExtra(Intent.EXTRA_SUBJECT, "Tweet");
					targetedShare.putExtra(Intent.EXTRA_TEXT, streamImageTitle);
					targetedShare.putExtra(Intent.EXTRA_STREAM, bmpUri);
					targetedShareIntents.add(targetedShare);
				}else if (info.activityInfo.packageName.contains(SharedPlatformUtil.LINE_PLATEFORM)) {
					targetedShare.setPackage(info.activityInfo.packageName);
					targetedShare.putExtra(Intent.EXTRA_SUBJECT, "Line");
					targetedShare.putExtra(Intent.EXTRA_TEXT, streamImageTitle);
					targetedShare.putExtra(Intent.EXTRA_STREAM, bmpUri);
					targetedShareIntents.add(targetedShare);
				}else if (info.activityInfo.packageName.contains(SharedPlatformUtil.FACEBOOK_MASSENGER)) {
					targetedShare.setPackage(info.activityInfo.packageName);
					targetedShare.putExtra(Intent.EXTRA_SUBJECT, "Facebook");
					targetedShare.putExtra(Intent.EXTRA_TEXT, streamImageTitle);
					targetedShare.putExtra(Intent.EXTRA_STREAM, bmpUri);
					targetedShareIntents.add(targetedShare);
				}
			}
			String mTitle = context.getResources().getString(R.string.shared_to_special_tools);
			if(targetedShareIntents != null && targetedShareIntents.size() > 0){
				// The first match becomes the chooser's base intent and the rest go in
				// EXTRA_INITIAL_INTENTS. For example, with matches [TWEET, LINE], TWEET is the
				// base and LINE is an extra choice. remove(0) runs before toArray so the base is
				// not listed twice.
				shareIntent = Intent.createChooser(targetedShareIntents.remove(0), mTitle );
				shareIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
			}
		}
		return shareIntent;
	}
}
