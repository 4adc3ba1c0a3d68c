/*
 * Fills a caller-supplied ad layout from an AdObject and wires its clicks. The layout holds a
 * text-style panel and a banner-style panel, and buildWithAdObject shows one of them according to
 * displayType. A missing thumbnail or banner falls back to a bundled drawable. Tapping the content
 * either opens the ad's tracking URI or shows a detail dialog, and the jump buttons always open
 * the URI. Close and skin buttons forward to the single listener given at construction.
 */
package jp.obdanor.simeji.instruction.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.ImageUtil;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.simeji.instruction.ad.InstructionAd.AdObject;

public class InstructionAdController {

    private ViewGroup mAdLayout;
    private View.OnClickListener mClick;

    /**
     * Edge length in pixels of the square bounds given to the text ad's thumbnail drawable.
     */
    private static final int THUMB_SIZE = 160;

    public InstructionAdController(ViewGroup adLayout, View.OnClickListener click) {
        mAdLayout = adLayout;
        mClick = click;
    }

    /**
     * Both buttons forward to the same mClick. The caller tells them apart by the View passed in,
     * and a null listener makes both taps do nothing.
     */
    public void buildCloseButton() {
        Button closeButton = (Button) mAdLayout.findViewById(R.id.instruction_ad_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mClick != null) {
                    mClick.onClick(view);
                }
            }
        });
        Button goSkinButton = (Button) mAdLayout.findViewById(R.id.instruction_ad_skin_button);
        goSkinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mClick != null) {
                    mClick.onClick(view);
                }
            }
        });
    }

    /**
     * Only the exact string "1" selects the text layout; any other value, including "", gets the
     * banner layout.
     */
    public void buildWithAdObject(final Activity context, final AdObject adObject) {
        if (adObject.displayType.equals("1")) {
            buildTextTypeAd(context, adObject);
        } else {
            buildBannerTypeAd(context, adObject);
        }
    }

    public void buildWithDummy() {
    }

    /**
     * Title and description are rendered as HTML, with the thumbnail drawn to the left of the
     * description. The lead copy line is removed when empty.
     */
    public void buildTextTypeAd(final Activity context, final AdObject adObject) {
        LinearLayout bannerTypeAdWrapper = (LinearLayout) mAdLayout.findViewById(R.id.banner_type_ad_wrapper);
        // INVISIBLE keeps the hidden panel's space in the layout, unlike the GONE used for the
        // lead copy below.
        bannerTypeAdWrapper.setVisibility(View.INVISIBLE);
        LinearLayout textTypeAdWrapper = (LinearLayout) mAdLayout.findViewById(R.id.text_type_ad_wrapper);
        textTypeAdWrapper.setVisibility(View.VISIBLE);

        TextView title = (TextView) mAdLayout.findViewById(R.id.instruction_ad_title);
        TextView detail = (TextView) mAdLayout.findViewById(R.id.instruction_ad_detail);
        TextView leadCopy = (TextView) mAdLayout.findViewById(R.id.instruction_ad_leadcopy);
        setHtmlTaggedString(title, adObject.commonAppNameTitle);
        setHtmlTaggedString(detail, adObject.commonAppDescription);

        Drawable thumb;
        if (adObject.appThumbImage != null) {
            thumb = ImageUtil.bitmapToDrawable(adObject.appThumbImage);
        } else {
            thumb = context.getResources().getDrawable(R.drawable.instruction_ad_recomend_local);
        }
        // A Drawable used with setCompoundDrawables needs explicit bounds, so this fixes it at 160
        // by 160 px whatever the source bitmap's size.
        thumb.setBounds(0, 0, THUMB_SIZE, THUMB_SIZE);
        detail.setCompoundDrawablePadding(20);
        detail.setCompoundDrawables(thumb, null, null, null);

        // An empty lead copy uses GONE so the line takes no space in the text panel.
        if (adObject.commonAppLeadCopy.length() > 0) {
            setHtmlTaggedString(leadCopy, adObject.commonAppLeadCopy);
        } else {
            leadCopy.setVisibility(View.GONE);
        }

        setClickListeners(context, adObject);
    }

    /**
     * Picks the banner by priority: animated gifMovie first, then the downloaded bannerImage, then
     * a bundled drawable. The GIF and still views are toggled so exactly one is visible.
     */
    public void buildBannerTypeAd(final Activity context, final AdObject adObject) {
        LinearLayout bannerTypeAdWrapper = (LinearLayout) mAdLayout.findViewById(R.id.banner_type_ad_wrapper);
        bannerTypeAdWrapper.setVisibility(View.VISIBLE);
        LinearLayout textTypeAdWrapper = (LinearLayout) mAdLayout.findViewById(R.id.text_type_ad_wrapper);
        textTypeAdWrapper.setVisibility(View.INVISIBLE);

        BannerImageView banner = (BannerImageView) mAdLayout.findViewById(R.id.banner_instrction_ad);
        GifView gifView = (GifView) mAdLayout.findViewById(R.id.banner_gif_instruction_ad);

        if (adObject.gifMovie != null) {
            setGifBannerVisible();
            gifView.setGifAnimationWithMovie(adObject.gifMovie);
        } else if (adObject.bannerImage != null) {
            setNonGifBannerVisible();
            banner.setImageBitmap(adObject.bannerImage);
        } else {
            setNonGifBannerVisible();
            banner.setImageResource(R.drawable.instruction_ad_gpbanner_local);
        }


        setClickListeners(context, adObject);
    }

    /**
     * The GIF view and the still image share one spot, so showing one hides the other.
     */
    private void setGifBannerVisible() {
        ImageView banner = (ImageView) mAdLayout.findViewById(R.id.banner_instrction_ad);
        GifView gifView = (GifView) mAdLayout.findViewById(R.id.banner_gif_instruction_ad);
        banner.setVisibility(View.INVISIBLE);
        gifView.setVisibility(View.VISIBLE);
    }

    private void setNonGifBannerVisible() {
        ImageView banner = (ImageView) mAdLayout.findViewById(R.id.banner_instrction_ad);
        GifView gifView = (GifView) mAdLayout.findViewById(R.id.banner_gif_instruction_ad);
        banner.setVisibility(View.VISIBLE);
        gifView.setVisibility(View.INVISIBLE);
    }

    /**
     * Leaves the header view's current image in place when no intro image was downloaded.
     */
    private void setHeadImage(AdObject adObject) {
        ImageView headerImgView = (ImageView) mAdLayout.findViewById(R.id.instruction_ad_header_image);
        if (adObject.popIntroductionImg != null) {
            headerImgView.setImageBitmap(adObject.popIntroductionImg);
        }
    }

    /**
     * Tapping the content area opens the URI when popUpString is "1" and otherwise opens the
     * detail dialog. The jump button always opens the URI. Both taps bump their own UserLog
     * counter after acting.
     */
    private void setClickListeners(final Activity activity, final AdObject adObject) {
        FrameLayout clickDetail = (FrameLayout) mAdLayout.findViewById(R.id.instruction_ad_content);
        clickDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adObject.popUpString.equals("1")) {
                    jumpToGP(activity, adObject);
                } else {
                    showDetailAD(activity, adObject);
                }
                UserLog.addCount(UserLog.INDEX_INTRODUCTION_AD_CONTENT_CLICK);
            }
        });

        ImageButton jumpButton = (ImageButton) mAdLayout.findViewById(R.id.instruction_ad_jump_button);
        jumpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpToGP(activity, adObject);
                UserLog.addCount(UserLog.INDEX_INTRODUCTION_GP_BUTTON_CLICK);
            }
        });
    }

    /**
     * Builds a fresh untitled dialog on each tap, showing the entity-decoded detail text as HTML
     * and a button that opens the ad URI.
     */
    private void showDetailAD(final Activity activity, final AdObject adObject) {
        if (activity == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        View mainView = inflater.inflate(R.layout.instruction_ad_detail_layout, null);
        TextView detail = (TextView) mainView.findViewById(R.id.instruction_ad_detail_content);
        setHtmlTaggedString(detail, adObject.detailAppDescription);

        if (adObject.appThumbImage != null) {
        }

        ImageButton jumpButton = (ImageButton) mainView.findViewById(R.id.instruction_ad_detail_jump_button);
        jumpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpToGP(activity, adObject);
            }
        });

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(mainView);
        // Height is 400 dp converted to pixels; on a density 2.0 screen that is 800 px, at full
        // screen width.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) (400 * activity.getResources().getDisplayMetrics().density));
        dialog.show();

    }

    /**
     * Opens paramAdTracking, already entity-decoded by parse, with an ACTION_VIEW intent. Any
     * exception, such as no app handling the URI, is turned into a short toast instead of a crash.
     */
    private void jumpToGP(Context context, AdObject adObject) {
        try {
            Uri uri = Uri.parse(adObject.paramAdTracking);
            Logging.D("ad jump to : ", uri.toString());

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets startActivity work when the passed Context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "Cannot Open Browser", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Html.fromHtml interprets tags and entities, so an ad field "&lt;b&gt;Hi&lt;/b&gt;" decoded
     * by parse to "<b>Hi</b>" shows as bold "Hi".
     */
    private void setHtmlTaggedString(TextView tv, String taggedString) {
        tv.setText(Html.fromHtml(taggedString));
    }

}
