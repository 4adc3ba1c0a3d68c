/*
 * Shows a dialog with four share targets and sends a share message, plus an image file path, to
 * the chosen app. onCreate reads the skin from the fragment arguments. onCreateView builds the
 * image path in `url` and wires the four items to onClick. onClick hands that path to findClient,
 * which builds a chooser limited to activities of one package, and shows a toast when none match.
 * The Twitter item opens a browser page instead. getFmt builds the message text from resources and
 * the current skin, and findClient turns the image into a square copy first for Instagram.
 */
package jp.obdanor.simeji.skin;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.ExternalStrageUtil;
import com.talrabex.android.input.riyu.util.ImageUtil;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.obdanor.simeji.skin.entity.Skin;

public class ShareDialogFragment extends DialogFragment  implements View.OnClickListener{
    private static final String PACKAGE_TWITTER = "com.twitter.android";
    private static final String PACKAGE_FACEBOOK = "com.facebook.katana";
    private static final String PACKAGE_INSTAGRAM = "com.instagram.android";
    private static final String PACKAGE_LINE = "naver.line.android";

    private static final String BROWSER_URL = "https://twitter.com/intent/tweet?related=Simeji&tw_p=tweetbutton";

    private View twitterItem;
    private View facebookItem;
    private View instagramItem;
    private View lineItem;

    private Skin mSkin;
    private String mGroupId;
    private String mGroupName;
    private int category;

    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null and hold "skin", because getFmt dereferences mSkin on
        // every share.
        mSkin = getArguments().getParcelable("skin");
        mGroupId = getArguments().getString("group_id");
        mGroupName = getArguments().getString("group_name");
        category = getArguments().getInt("group_category_type");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The saved counter picks the file name; for example, 3 gives "shareimage3.png" in the
        // external app directory. Only the path is built here, so the file may not exist, and
        // findClient checks that before attaching it.
        int shareImageNum = SimejiPreference.getIntPreference(getActivity(), "key_sd_share_skin_num", 0);
        url = new String(ExternalStrageUtil.createSimejiDir().getAbsolutePath() + File.separator + "shareimage" + shareImageNum + ".png");

        // Done here, before the dialog's content view is attached, so that the title bar is
        // dropped; the transparent background lets the layout's own background show.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        View view = inflater.inflate(R.layout.fragment_share_skin_dialog, container,false);
        twitterItem = view.findViewById(R.id.share_twitter);
        facebookItem = view.findViewById(R.id.share_facebook);
        instagramItem = view.findViewById(R.id.share_instagram);
        lineItem = view.findViewById(R.id.share_line);

        twitterItem.setOnClickListener(this);
        facebookItem.setOnClickListener(this);
        instagramItem.setOnClickListener(this);
        lineItem.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onResume() {
        super.onResume();

    }
    @Override
    public void onClick(View v) {
        Intent intent = null;

        switch (v.getId()){
            case R.id.share_twitter:
                // Each branch records the tap through UserLog before it tries to share, so a tap
                // is counted even when no app is found.
                UserLog.addCount(getActivity(), UserLog.INDEX_MY_BOX_SHARE_TWITTER);
                shareTwitter(url);
                break;
            case R.id.share_facebook:
                UserLog.addCount(getActivity(), UserLog.INDEX_MY_BOX_SHARE_FACEBOOK);
                // A null result means no installed activity that accepts image sends belongs to
                // that package.
                intent = findClient(PACKAGE_FACEBOOK, url, "");
                if (intent != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), R.string.share_no_app, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.share_instagram:
                UserLog.addCount(getActivity(), UserLog.INDEX_MY_BOX_SHARE_INSTAGRAM);
                intent = findClient(PACKAGE_INSTAGRAM, url, "");
                if (intent != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), R.string.share_no_app, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.share_line:
                UserLog.addCount(getActivity(), UserLog.INDEX_MY_BOX_SHARE_LINE);
                intent = findClient(PACKAGE_LINE, url, "");
                if (intent != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), R.string.share_no_app, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private void shareTwitter(String imgUrl) {
        Intent share = findClient(PACKAGE_TWITTER, imgUrl, "");
        // if no twitter app, just open browser to share
        if(share==null){
            // The message is percent-encoded because getFmt can return a plain "&", which would
            // otherwise split the query string.
            Uri uri = Uri.parse(BROWSER_URL+"&text="+Uri.encode(getFmt()+" Simeji skin to share"));
            share= new Intent(Intent.ACTION_VIEW, uri);
            // A new task flag is added only to this browser intent; chooser intents from
            // findClient are started without it.
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(share);
    }

    /**
     *
     * twitter, facebook, line are the same
     */
    private Intent findClient(String packageName , String imgPath, String text) {
        // Matching intents are collected here; the first becomes the chooser's main target and the
        // rest are passed as EXTRA_INITIAL_INTENTS, so every matching activity of the package is
        // offered.
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("image/jpeg");
        // The query lists every activity that accepts ACTION_SEND for "image/jpeg", and the match
        // below narrows that list to one package.
        List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(share, 0);
        String img = "";
        if (!resInfo.isEmpty()){
            for (ResolveInfo info : resInfo) {
                img = imgPath;
                Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
                targetedShare.setType("image/jpeg"); // put here your mime
                // Names are lowercased and checked with contains, so the package constants must
                // stay lowercase; a match on either the package name or the activity class name is
                // enough.
                if (info.activityInfo.packageName.toLowerCase().contains(packageName)
                        || info.activityInfo.name.toLowerCase().contains(packageName)) {
                    // Callers pass an empty text, so the extra is getFmt() followed by a trailing
                    // space.
                    targetedShare.putExtra(Intent.EXTRA_TEXT, getFmt()+" "+text);
                    // An empty path turns this into a text-only share.
                    if (img == null || img.equals("")) {
                        targetedShare.setType("text/plain");
                    } else {
                        if(PACKAGE_INSTAGRAM.equals(packageName)){
                            img = processInstagram(img);
                        }
                        File f = new File(img);
                        // If the file is missing, the intent keeps its image type but carries no
                        // stream, so only the text is sent.
                        if (f != null && f.exists() && f.isFile()) {
                            targetedShare.setType("image/jpg");
                            Uri u = Uri.fromFile(f);
                            targetedShare.putExtra(Intent.EXTRA_STREAM, u);
                        }

                    }
                    // Setting the package makes each intent open that app directly instead of
                    // showing a resolver.
                    targetedShare.setPackage(info.activityInfo.packageName);
                    targetedShareIntents.add(targetedShare);
                }
            }
            if(targetedShareIntents!=null && targetedShareIntents.size()>0){
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select twitter client to share");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                return chooserIntent;
            }
        }
        return null;
    }

    /**
     *
     * make image as a square to fit instagram
     */
    private String processInstagram(String img) {
        // The result of decodeFile is used without a check, so the file at img must decode to a
        // bitmap.
        Bitmap photoBitmap =  BitmapFactory.decodeFile(img);
        //create a square bitmap as large as the photo's longer side, filled white
        int edge = Math.max(photoBitmap.getWidth(), photoBitmap.getHeight());
        Bitmap targetBitmap = Bitmap.createBitmap(edge, edge, Bitmap.Config.ARGB_8888 );
        Canvas canvas = new Canvas(targetBitmap);
        canvas.drawARGB(255, 255, 255, 255);
        // The photo is centred vertically and drawn at x = 0. For example, a 300×200 photo gives
        // edge 300 and is drawn at y = 50.
        canvas.drawBitmap(photoBitmap, 0, (edge - photoBitmap.getHeight()) / 2, new Paint());
        // Every "." in the path gets the suffix, so "shareimage0.png" becomes
        // "shareimage0_instagram.png". The square copy is saved next to the original, and its path
        // replaces the one that is shared.
        String path = img.replace(".", "_instagram.");
        ImageUtil.savePhotoToSDCard(targetBitmap, path);
        return path;
    }

    private String getFmt(){
        Resources res = getActivity().getResources();
        // The resource text holds "&amp;", which is turned back into a plain "&" for the message.
        String fmt = res.getString(R.string.preference_keyboard_preview_share_change_skin_text).replace("&amp;", "&");
        // This default link is kept unless the skin branch below swaps it for a store link.
        String urlStr = res.getString(R.string.simeji_download_url);
        //for these skins, add the skin name and, for apk skins, the store link
        if(mSkin.displayType != 1 && mSkin.ptType != 0){
            // format simeji share text
            if (fmt != null && fmt.length() > 0 && mSkin.name != null && !mSkin.name.equals("")) {
                fmt += " " + mSkin.name;
            }
            if (mSkin.isApk()) {
                // if the skin is apk, share the google play link.
                urlStr = "https://play.google.com/store/apps/details?id=" + mSkin.note;
            }
        }
        // For example, an APK skin named "Blue" whose note is "x.y" yields the text, " Blue", then
        // a space and the store details link ending in "id=x.y".
        return fmt+" "+urlStr;
    }

}
