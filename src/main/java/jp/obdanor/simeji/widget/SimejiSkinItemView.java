/*
 * Shows one skin store tile: an image with a name and a price, plus an optional badge drawn over
 * the top-left corner. The view type passed at construction picks how the children are built,
 * either by inflating one of two XML layouts or, for the default type, in code with RelativeLayout
 * rules. On every measure pass the image is stretched to the content width and given a height of
 * that width times hwScale. onLayout then sizes the badge from the resulting tile height, and
 * dispatchDraw paints it over the children when showTopIcon is set. A progress overlay is added
 * lazily on first request, and touches start an animation before normal handling.
 */
package jp.obdanor.simeji.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;

import jp.obdanor.simeji.image.ImageManager;
import jp.obdanor.simeji.image.URLImageView;
import jp.obdanor.simeji.util.AnimUtil;
import jp.obdanor.simeji.util.DensityUtil;

public class SimejiSkinItemView extends RelativeLayout implements View.OnClickListener{

	/**
	 * Height-to-width factors for the image. DEFAULTIMGSCALE is the starting value of hwScale, and
	 * BIGIMGSCALE is another value a caller can pass to setImageHWScale.
	 */
	public static final float BIGIMGSCALE = 0.7f;
	public static final float DEFAULTIMGSCALE = 0.61f;
	/**
	 * View types accepted by the constructor; any other value is built the same way as
	 * VIEWTYPE_PRICE_UNDER_NAME.
	 */
	public static final int VIEWTYPE_PRICE_UNDER_NAME = 0;
	public static final int VIEWTYPE_NORMAL = 1;
	public static final int VIEWTYPE_TOP = 2;
	public static final int VIEWTYPE_FOR_CLOUDSERVICE = 3;
	private float hwScale = DEFAULTIMGSCALE;
	public URLImageView imageView;
	public TextView priceTv;
	public TextView nameTv;
	public int viewStyle = VIEWTYPE_PRICE_UNDER_NAME;
	public RelativeLayout progressLayout = null;
	private Context mContext;
	private OnClickListener imageOnClickListener;
	
	/**
	 * Placeholder shown on the price and name of the code-built layout until setPrice or setName
	 * is called.
	 */
	private static final String DEFAULTTEXT = "unknow";
	private Drawable newDrawable;
	/**
	 * The badge is drawn only while this is true. It starts false, so even the code-built layout,
	 * which loads a badge, shows nothing until a caller sets it.
	 */
	public boolean showTopIcon;

	/**
	 * Builds the item with the layout selected by the given view type.
	 */
	public SimejiSkinItemView(Context context, AttributeSet attrs, int defStyle, int model) {
		super(context, attrs, defStyle);
		mContext = context;
		viewStyle = model;
		// viewStyle is assigned before the switch because initView reads it to choose its layout
		// rules.
		switch(viewStyle) {
		case VIEWTYPE_PRICE_UNDER_NAME:
			initView(context);
			break;
		case VIEWTYPE_NORMAL:
			initViewForNormal(context);
			break;
		case VIEWTYPE_TOP:
			initViewForTop(context);
			break;
		case VIEWTYPE_FOR_CLOUDSERVICE:
			initViewForCloudService(context);
			break;
		default:
			initView(context);
			break;
		}
	}

	/**
	 * Each shorter constructor ends in the four-argument one, with null attributes, style 0 and
	 * VIEWTYPE_PRICE_UNDER_NAME unless given.
	 */
	public SimejiSkinItemView(Context context) {
		this(context, VIEWTYPE_PRICE_UNDER_NAME);
	}
	
	public SimejiSkinItemView(Context context, int viewType) {
		this(context, null, viewType);
	}
	
	public SimejiSkinItemView(Context context, AttributeSet attrs, int viewType) {
		this(context, attrs, 0, viewType);
	}
	
	/**
	 * Inflated layouts attach to this view and start with no badge; newDrawable stays null unless
	 * setTopIconDrawable supplies one.
	 */
	private void initViewForNormal(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.skinstore_item_view, this, true);
		imageView = (URLImageView) view.findViewById(R.id.skin_img);
		priceTv = (TextView) view.findViewById(R.id.skin_price);
		nameTv = (TextView) view.findViewById(R.id.skin_name);
		newDrawable = null;
	}
	
	private void initViewForTop(Context context) {
		// With attachToRoot true the inflated children belong to this view, so lookups on this
		// find the same ids as lookups on the returned root.
		LayoutInflater.from(context).inflate(R.layout.skinstore_item_top, this, true);
		imageView = (URLImageView) findViewById(R.id.skin_img);
		priceTv = (TextView) findViewById(R.id.skin_price);
		nameTv = (TextView) findViewById(R.id.skin_name);
		newDrawable = null;
	}
	
	private void initViewForCloudService(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.skinstore_item_view, this, true);
		imageView = (URLImageView) view.findViewById(R.id.skin_img);
		priceTv = (TextView) view.findViewById(R.id.skin_price);
		// ORing in the strike-through flag keeps the paint's existing flags and crosses out the
		// price text.
		priceTv.getPaint().setFlags(priceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		nameTv = (TextView) view.findViewById(R.id.skin_name);
		newDrawable = null;
	}
	
	private void initView(Context context) {
		imageView = new URLImageView(context);
		// Ids are set on the code-built children so the RelativeLayout rules below, and the id
		// checks in onClick and showProgressLayout, can refer to them.
		imageView.setId(R.id.skin_img);
		LayoutParams imgParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		addView(imageView, imgParams);
		
		priceTv = new TextView(context);
		priceTv.setId(R.id.skin_price);
		priceTv.setText(DEFAULTTEXT);
		priceTv.setTextColor(0xffa7abb4);
		priceTv.setSingleLine();
		priceTv.setGravity(Gravity.BOTTOM);
		// setTextSize with a bare number is read in scaled pixels, so sizes 11 and 12 follow the
		// user's font scale.
		priceTv.setTextSize(11);
		priceTv.setMinWidth(DensityUtil.dp2px(context, 15f));
		nameTv = new TextView(context);
		nameTv.setId(R.id.skin_name);
		nameTv.setText(DEFAULTTEXT);
		nameTv.setTextColor(Color.BLACK);
		nameTv.setSingleLine();
		nameTv.setEllipsize(TextUtils.TruncateAt.END);
		nameTv.setTextSize(12);
		nameTv.setGravity(Gravity.LEFT);
		final LayoutParams priceParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		final LayoutParams nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		
		// The name always sits 4dp below the image. The branches below add its horizontal rules
		// and place the price; for a type matching neither branch, the price gets no rules and
		// sits at the top-left.
		nameParams.addRule(RelativeLayout.BELOW, R.id.skin_img);
		nameParams.topMargin = DensityUtil.dp2px(context, 4f);
        if (viewStyle == VIEWTYPE_PRICE_UNDER_NAME) {
			// The name spans the image width, and the price goes under the name; both are
			// left-aligned with the image.
			nameParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.skin_img);
			nameParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.skin_img);
			priceParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.skin_img);
			priceParams.addRule(RelativeLayout.BELOW, R.id.skin_name);
			priceTv.setGravity(Gravity.LEFT);
        }else if (viewStyle == VIEWTYPE_NORMAL) {
			// The price is right-aligned under the image and bottom-aligned with the name. The
			// name fills the space to its left, with a 10dp gap.
			priceTv.setGravity(Gravity.RIGHT);
			priceParams.topMargin = DensityUtil.dp2px(context, 4f);
			priceParams.addRule(RelativeLayout.BELOW, R.id.skin_img);
			priceParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.skin_img);
			priceParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.skin_name);
			nameParams.addRule(RelativeLayout.BELOW, R.id.skin_img);
			nameParams.addRule(RelativeLayout.LEFT_OF, R.id.skin_price);
			nameParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.skin_img);
			nameParams.rightMargin = DensityUtil.dp2px(context, 10f);
		}
		// The price is added before the name; RelativeLayout resolves its rules by id, so sibling
		// order does not matter here.
		addView(priceTv, priceParams);
		addView(nameTv, nameParams);
		
		// "new" badge drawable, shared through the image cache
		final Resources res = context.getResources();
		final String key = "R.drawable.skinstore_item_new";
		// The badge's ConstantState is cached under a fixed string key, so only the first tile
		// decodes the bitmap. Later tiles get their own Drawable from the shared state, which lets
		// each one keep its own bounds.
		final Drawable.ConstantState state = ImageManager.getStateFromCache(key);
		if (state == null) {
	        final Bitmap bitMap = BitmapFactory.decodeResource(res, R.drawable.skinstore_item_new);
	        newDrawable = new BitmapDrawable(res, bitMap);
	        ImageManager.addCache(key, newDrawable.getConstantState());
		}else {
			newDrawable = state.newDrawable();
		}
	}
	
	public void showProgressLayout(int visibility) {
		// Created on the first call only; later calls just change visibility. It fills this view,
		// with its bottom aligned to the name, so it covers the tile down to the name row.
		if (progressLayout == null) {
			progressLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.skinstore_item_progress, null);
			LayoutParams progressParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			progressParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.skin_name);
			addView(progressLayout , progressParams);
		}
		progressLayout.setVisibility(visibility);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (newDrawable != null) {
			// The badge is a square a quarter of the tile height, inset 4dp from the left and 8dp
			// from the top. For example, with a height of 200px and 4dp = 8px, the bounds are (8,
			// 16, 58, 66).
			newHeight = (int) (getHeight() / 4f);
			int space = DensityUtil.dp2px(mContext, 4f);
			newDrawable.setBounds(space, 2 * space, newHeight + space, newHeight + 2 * space);
		}
	}
	
	/**
	 * Side length of the badge in pixels, as last set by onLayout.
	 */
	int newHeight;
	public void dispatchDraw(Canvas canvas) {
		// Drawn after the children, so the badge sits on top of the image.
		super.dispatchDraw(canvas);
		if (newDrawable != null && showTopIcon) {
			newDrawable.draw(canvas);
		}
	}
	
	public void setImage(String url) {
	}
	
	public void setName(String name) {
		nameTv.setText(name);
	}
	
	public void setPrice(String price) {
		priceTv.setText(price);
	}
	
    
    @Override
    public void onClick(View v) {
    	// Only clicks on the image are forwarded, and only when a listener is present.
    	if (v.getId() == R.id.skin_img) {
			if (imageOnClickListener != null) {
				imageOnClickListener.onClick(v);
			}
		}
    }
    
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// The image's layout params are changed before super.onMeasure so RelativeLayout measures
    	// it at the new size. For example, a 300px spec with 10px padding on each side gives width
    	// 280 and height (int)(280 * 0.61) = 170. The spec size is used whatever its mode.
    	int width = MeasureSpec.getSize(widthMeasureSpec);
		imageView.getLayoutParams().width = width - getPaddingLeft() - getPaddingRight();
		imageView.getLayoutParams().height = (int) (imageView.getLayoutParams().width * hwScale);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setImageHWScale(float hwScale) {
		// The new factor is used at the next measure pass. No layout is requested here, so an
		// already measured tile keeps its old height until something triggers one.
		this.hwScale = hwScale;
	}
	
	public void setTopIconDrawable(Drawable drawable) {
		// Bounds are set only in onLayout, so a drawable supplied after layout keeps whatever
		// bounds it already has until the next layout pass.
		this.newDrawable = drawable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent motion) {
		// The animation starts first, then the event is passed on, so click handling still
		// happens.
		AnimUtil.startTouchlAnim(this, motion);
		return super.onTouchEvent(motion);
	}
}
