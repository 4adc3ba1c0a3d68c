/*
 * Holds, as a RelativeLayout, the parts of one ad: references to its frame, title, social text,
 * icon, cover, ad image, action, rating, remove and close views, plus the resource ids, text sizes
 * and cover size used to style them, and one flag per part saying whether it should be shown. The
 * class itself inflates, binds and draws nothing. Every value arrives through a setter and is read
 * back through the matching getter, so other code fills the holder in and then acts on it. Until
 * set, the view references are null and the ints are 0.
 */
package jp.obdanor.simeji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.obdanor.simeji.ad.CloseAdView;
import jp.obdanor.simeji.ad.RemoveAdView;
import jp.obdanor.simeji.ad.utils.SimejiAd;

/**
 * ad view
 *
 */
public class SimejiAdView extends RelativeLayout{
	
	//ad frame
	private View mView;
	//action 
	private int mActionId;
	
	//hasshow
	private boolean mHasShowIcon = true;
	private boolean mHasShowCover = true;
	private boolean mHasShowSocial = true;
	private boolean mHasShowAction = true;
	private boolean mHasShowTitle = true;
	private boolean mHasShowRemove = true;
	private boolean mHasShowRating = true;
	/**
	 * Every part is marked as shown by default except the close view, whose flag starts false and
	 * stays false until setHasShowClose turns it on.
	 */
	private boolean mHasShowClose = false;
	
	//textview social and title
	private TextView mTitle;
	private TextView mSocial;
	
	//imageview ad,cover and icon
	private ImageView mAd;
	private ImageView mIcon;
	private ImageView mCover;
	
	//action view
	private View mAction;
	
	//remove
	private View mRemoveAd;
	
	//close
	private CloseAdView mCloseAdView;
	
	//rating
	private RatingBar mRating;
	
	//textview id for social and title
	private int mTitleId;
	/**
	 * Resource ids for the title and social text views. They stay 0 until set, and nothing here
	 * checks them against real resources.
	 */
	private int mSocialId;
	//background for action
	private int mActionBgId;
	//text sizes for title, social and action
	private int mTitleSize;
	private int mSocialSize;
	/**
	 * Sizes are kept as plain ints with no unit attached, so whoever applies them to the TextViews
	 * decides how they are read.
	 */
	private int mActionSize;
	
	//width and height for cover
	private int mAdCoverWidth;
	/**
	 * Width and height are stored separately and never checked against AD_COVER_RATIO. At that
	 * ratio, a 1000px wide cover would be 1000 / 1.9134616 ≈ 522.6px high.
	 */
	private int mAdCoverHeight;
	
	//simeji ad
	private SimejiAd mSimejiAd;
	
	//ad with fixed cover ratio default to 1.91:1
	public static final float AD_COVER_RATIO = 1.9134616f;
	
	/**
	 * Each constructor only forwards to RelativeLayout, so a view created from code or from XML
	 * starts with every reference null until its setters run.
	 */
	public SimejiAdView(Context context) {
		super(context);
	}
	
	public SimejiAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimejiAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SimejiAd getmSimejiAd() {
		return mSimejiAd;
	}

	/**
	 * Keeps the ad data next to its views, so code holding only this view can get the ad back
	 * through getmSimejiAd.
	 */
	public void setmSimejiAd(SimejiAd mSimejiAd) {
		this.mSimejiAd = mSimejiAd;
	}

	public View getmView() {
		return mView;
	}

	/**
	 * The frame is only stored; it is not added as a child of this layout here.
	 */
	public void setmView(View view) {
		this.mView = view;
	}

	public int getmTitleId() {
		return mTitleId;
	}

	public void setmTitleId(int mTitleId) {
		this.mTitleId = mTitleId;
	}

	public int getmSocialId() {
		return mSocialId;
	}

	public void setmSocialId(int mSocialId) {
		this.mSocialId = mSocialId;
	}

	public int getmTitleSize() {
		return mTitleSize;
	}

	public void setmTitleSize(int mTitleSize) {
		this.mTitleSize = mTitleSize;
	}

	public int getmSocialSize() {
		return mSocialSize;
	}

	public void setmSocialSize(int mSocialSize) {
		this.mSocialSize = mSocialSize;
	}

	public int getmActionId() {
		return mActionId;
	}

	public void setmActionId(int mActionId) {
		this.mActionId = mActionId;
	}

	public int getmActionSize() {
		return mActionSize;
	}

	public void setmActionSize(int mActionSize) {
		this.mActionSize = mActionSize;
	}

	public int getmActionBgId() {
		return mActionBgId;
	}

	public void setmActionBgId(int mActionBgId) {
		this.mActionBgId = mActionBgId;
	}

	public int getmAdCoverWidth() {
		return mAdCoverWidth;
	}

	public void setmAdCoverWidth(int mAdCoverWidth) {
		this.mAdCoverWidth = mAdCoverWidth;
	}

	public int getmAdCoverHeight() {
		return mAdCoverHeight;
	}

	public void setmAdCoverHeight(int mAdCoverHeight) {
		this.mAdCoverHeight = mAdCoverHeight;
	}

	public boolean ismHasShowIcon() {
		return mHasShowIcon;
	}

	/**
	 * The show flags only record intent. Setting one does not change any view's visibility.
	 */
	public void setmHasShowIcon(boolean mHasShowIcon) {
		this.mHasShowIcon = mHasShowIcon;
	}

	public boolean ismHasShowCover() {
		return mHasShowCover;
	}

	public void setmHasShowCover(boolean mHasShowCover) {
		this.mHasShowCover = mHasShowCover;
	}

	public boolean ismHasShowSocial() {
		return mHasShowSocial;
	}

	public void setmHasShowSocial(boolean mHasShowSocial) {
		this.mHasShowSocial = mHasShowSocial;
	}

	public boolean ismHasShowAction() {
		return mHasShowAction;
	}

	public void setmHasShowAction(boolean mHasShowAction) {
		this.mHasShowAction = mHasShowAction;
	}

	public boolean ismHasShowTitle() {
		return mHasShowTitle;
	}
	
	public void setmHasShowTitle(boolean mHasShowTitle) {
		this.mHasShowTitle = mHasShowTitle;
	}
	
	public TextView getmTitle() {
		return mTitle;
	}

	public void setmTitle(TextView mTitle) {
		this.mTitle = mTitle;
	}

	public TextView getmSocial() {
		return mSocial;
	}

	public void setmSocial(TextView mSocial) {
		this.mSocial = mSocial;
	}

	public ImageView getmIcon() {
		return mIcon;
	}

	/**
	 * View setters keep the reference only; none of them attaches the view to this layout or
	 * changes its content.
	 */
	public void setmIcon(ImageView iconView) {
		this.mIcon = iconView;
	}

	public ImageView getmAd() {
		return mAd;
	}

	public void setmAd(ImageView ad) {
		this.mAd = ad;
	}

	public ImageView getmCover() {
		return mCover;
	}

	public void setmCover(ImageView coverView) {
		this.mCover = coverView;
	}

	public View getmAction() {
		return mAction;
	}

	public void setmAction(View actionView) {
		this.mAction = actionView;
	}
	
	public View getRemoveAdView() {
		return mRemoveAd;
	}
	
	/**
	 * Accepts only a RemoveAdView but stores it in a plain View field, so getRemoveAdView returns
	 * the wider type and callers that need RemoveAdView methods must cast.
	 */
	public void setRemoveAdView(RemoveAdView remove){
		this.mRemoveAd = remove;
	}

	public boolean isHasShowRemove() {
		return mHasShowRemove;
	}

	public void setHasShowRemove(boolean mHasShowRemove) {
		this.mHasShowRemove = mHasShowRemove;
	}

	public RatingBar getRatingBar() {
		return mRating;
	}

	public void setRatingBar(RatingBar mRating) {
		this.mRating = mRating;
	}

	public boolean isHasShowRating() {
		return mHasShowRating;
	}

	public void setHasShowRating(boolean mHasShowRating) {
		this.mHasShowRating = mHasShowRating;
	}

	public CloseAdView getCloseAdView() {
		return mCloseAdView;
	}

	/**
	 * Stored as given; its visibility flag is kept apart in mHasShowClose and is not changed here.
	 */
	public void setCloseAdView(CloseAdView mCloseAdView) {
		this.mCloseAdView = mCloseAdView;
	}

	public boolean isHasShowClose() {
		return mHasShowClose;
	}

	public void setHasShowClose(boolean mHasShowClose) {
		this.mHasShowClose = mHasShowClose;
	}
}
