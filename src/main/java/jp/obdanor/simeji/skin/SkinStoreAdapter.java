/*
 * Turns a mixed list of rows into list rows for a skin store page: each entry is a Category (a
 * header with an optional more button), a View (an ad placed in a margin wrapper), or a Skin array
 * laid out as one row of cells. getItemType picks the row kind from the entry's class and, for
 * arrays, from the first skin's categoryType. getView dispatches on that kind to a builder that
 * reuses convertView only when its tag holds a holder array of the same length. Each cell keeps
 * its own click listener, which is re-pointed at the current skin on every bind and forwards to
 * the OnAdapterViewClickLisister copied when the cell was created, so setOnLisister must be called
 * before rows are first built.
 */
package jp.obdanor.simeji.skin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.Logging;

import java.util.List;

import jp.obdanor.simeji.image.ImageManager;
import jp.obdanor.simeji.skin.entity.Category;
import jp.obdanor.simeji.skin.entity.Skin;
import jp.obdanor.simeji.util.AnimUtil;
import jp.obdanor.simeji.util.DensityUtil;
import jp.obdanor.simeji.util.SimejiThemeUtils;
import jp.obdanor.simeji.widget.SimejiSkinItemView;
import jp.obdanor.simeji.widget.SimejiSkinListLayout;

public class SkinStoreAdapter extends BaseAdapter {
    private final static String TAG = SkinStoreAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Rows in display order, each a Category, a View or a Skin[]; any other non-null class fails
     * the Skin[] cast in getItemType.
     */
    private List<Object> data;

    /**
     * Both drawables are loaded once in the constructor and passed to ImageManager for every row:
     * the small one for top-row cells, the SS one for grid cells with http URLs.
     */
    private Drawable loadingDrawableSmall;
    private Drawable loadingDrawableSS;

    /**
     * Cell listeners copy this value when their cell is created, so a later change reaches only
     * cells built afterwards and header rows, which get a new listener on every bind.
     */
    public OnAdapterViewClickLisister onAdapterViewClickLisister;

    /**
     * ListView needs every getItemViewType result to be below this count; the types used here run
     * from 0 to 5, so the count must stay above 5.
     */
    private int viewTypeCount = 10;


    public static final int INDEX_FB_AD_POSITION_3 = 3;
    public static final int INDEX_FB_AD_POSITION_5 = 5;
    public static final int ITEM_VIEW_TYPE_FB_AD = 4; //facebook 广告位
    public static final int ITEM_VIEW_TYPE_CATEGORY = 0;
    public static final int ITEM_VIEW_TYPE_CUSTOM = 1;
    public static final int ITEM_VIEW_TYPE_SKIN = 2;
    public static final int ITEM_VIEW_TYPE_TOP_SKIN = 3;
    public static final int ITEM_VIEW_TYPE_CLOUD_SERVICE = 5;

    /**
     * onClickSkin fires from tapping any skin cell, onClickMore from a header's more button, and
     * onClickApply only from the price label of top-row cells.
     */
    public interface OnAdapterViewClickLisister {
        public void onClickSkin(Skin skin);

        public void onClickMore(Category category);

        public void onClickApply(Skin skin, SimejiSkinItemView simejiSkinItemView);
    }

    public void setOnLisister(OnAdapterViewClickLisister onLisister) {
        this.onAdapterViewClickLisister = onLisister;
    }

    /**
     * The placeholder drawables are fetched here once, so rows share the same instances instead of
     * loading them on each bind.
     */
    public SkinStoreAdapter(Context context, LayoutInflater inflater) {
        super();
        this.context = context;
        this.inflater = inflater;
        loadingDrawableSmall = context.getResources().getDrawable(R.drawable.skinsotre_image_load_small);
        loadingDrawableSS = context.getResources().getDrawable(R.drawable.skinsotre_image_load_ss);
    }

    /**
     * Keeps the caller's list itself rather than a copy; neither this method nor addData notifies
     * observers, so the caller must call notifyDataSetChanged.
     */
    public void setData(List<Object> data) {
        this.data = data;
    }

    /**
     * With no list yet, the given list is adopted as is, so later calls append into it; that list
     * must support addAll, and a fixed-size list throws UnsupportedOperationException.
     */
    public void addData(List<Object> data) {
        if (this.data == null) {
            this.data = data;
        } else {
            this.data.addAll(data);
        }
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null only when no list is set; with a list, an out-of-range position throws
        // IndexOutOfBoundsException.
        return data != null ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Uses the same classification as getView, so ListView hands each builder only convertViews it
     * produced; with no data, getItemType(null) yields ITEM_VIEW_TYPE_SKIN.
     */
    @Override
    public int getItemViewType(int position) {
        Object data = getItem(position);
        return getItemType(data);
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object data = getItem(position);
        View retView = null;
        // A null entry yields a null row view; the builders are never reached for it.
        if (data == null) {
            return retView;
        }
        int type = getItemType(data);
        switch (type) {
            case ITEM_VIEW_TYPE_CATEGORY:
                retView = getViewForCateger((Category) data, convertView, parent);
                break;
            case ITEM_VIEW_TYPE_CUSTOM:
                retView = getViewForCustom((Skin[]) data, convertView, parent);
                break;
            case ITEM_VIEW_TYPE_TOP_SKIN:
                retView = getHorizontalView((Skin[]) data, convertView, parent);
                break;
            case ITEM_VIEW_TYPE_CLOUD_SERVICE:
                retView = getViewForSkin((Skin[]) data, convertView, parent, SimejiSkinItemView.VIEWTYPE_FOR_CLOUDSERVICE);
            case ITEM_VIEW_TYPE_FB_AD:
                if (data instanceof View) {
                    retView = getAdView((View) data, convertView);
                }
                break;
            // ITEM_VIEW_TYPE_SKIN has no case of its own and arrives here, building normal grid
            // cells.
            default:
                retView = getViewForSkin((Skin[]) data, convertView, parent, SimejiSkinItemView.VIEWTYPE_NORMAL);
                break;
        }
        // Bound rows may have changed cell contents and visibility while keeping the same view, so
        // a new layout pass is requested.
        if (retView != null) {
            retView.requestLayout();
        }

        return retView;
    }





    /**
     * The same ad View object comes back every time its row is shown, and a View may have only one
     * parent, so it is detached from its previous RelativeLayout wrapper before being added to a
     * fresh one; convertView is not reused.
     */
    private View getAdView(View adView, View convertView) {
        if(adView!=null && adView.getParent() instanceof RelativeLayout){
            RelativeLayout rl = (RelativeLayout) adView.getParent();
            rl.removeAllViews();
        }

        RelativeLayout rootView = new RelativeLayout(context);
        // AbsListView.LayoutParams is used because the wrapper is a direct child of the list,
        // while the ad inside it gets 12dp side margins and 4dp top and bottom margins.
        AbsListView.LayoutParams layoutPara = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(layoutPara);

        RelativeLayout.LayoutParams adViewLayoutPara = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        adViewLayoutPara.setMargins(
                DensityUtil.dp2px(context, 12),
                DensityUtil.dp2px(context, 4),
                DensityUtil.dp2px(context, 12),
                DensityUtil.dp2px(context, 4)
        );

        rootView.addView(adView, adViewLayoutPara);

        return rootView;
    }

    /**
     * Builds a row of top-ranked skins, each cell two thirds of the screen wide, and is the only
     * builder that wires the price label to the apply callback.
     */
    private View getHorizontalView(Skin[] data, View convertView, ViewGroup parent) {
        if (data == null) {
            return null;
        }
        SkinHolder[] sholder = null;
        // Cells are fixed when the row is created, so a reused view with no holder tag or a
        // different cell count is discarded; reusing a three-cell row for four skins would
        // otherwise index past the holder array.
        if (convertView != null) {
            sholder = (SkinHolder[]) convertView.getTag();
            if (sholder == null || data.length != sholder.length) {
                convertView = null;
            }
        }

        if (convertView == null) {
            convertView = (LayoutInflater.from(context).inflate(R.layout.skinstore_horizontal_views, null));
            LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.rootView);

            int pad = DensityUtil.dp2px(context, 10);
            int screenWidth = (int) DensityUtil.widthPixels;
            // One LayoutParams instance is shared by all cells: on a 1080px screen each cell is
            // 720px wide, with 10dp margins on the left, top and bottom and none on the right.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth * 2 / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(pad, pad, 0, pad);
            sholder = new SkinHolder[data.length];
            for (int i = 0; i < sholder.length; i++) {
                sholder[i] = new SkinHolder();
                SimejiSkinItemView rl = new SimejiSkinItemView(context, SimejiSkinItemView.VIEWTYPE_TOP);
                rl.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                rl.setImageHWScale(SimejiSkinItemView.BIGIMGSCALE);
                sholder[i].rootView = rl;
                sholder[i].prePic = (ImageView) rl.findViewById(R.id.skin_img);
                sholder[i].name = (TextView) rl.findViewById(R.id.skin_name);
                sholder[i].price = (TextView) rl.findViewById(R.id.skin_price);
                sholder[i].onApplyClickListener = new ItemApplyOnClickListener(this.onAdapterViewClickLisister);
                sholder[i].price.setOnClickListener(sholder[i].onApplyClickListener);
                sholder[i].onClickListener = new ItemOnClickListener(this.onAdapterViewClickLisister);
                sholder[i].rootView.setOnClickListener(sholder[i].onClickListener);
                rl.setLayoutParams(lp);
                ll.addView(rl);

            }
            convertView.setTag(sholder);
        }
        // The tag is read again so that newly built and reused views go through the same binding
        // loop.
        sholder = (SkinHolder[]) convertView.getTag();
        for (int i = 0; i < data.length; i++) {
            SkinHolder holder = sholder[i];
            Skin skin = data[i];
            holder.onClickListener.setSkin(skin);
            // The apply listener also receives the cell view, so onClickApply learns which cell
            // was tapped.
            holder.onApplyClickListener.setSkin(skin, holder.rootView);
            // A null entry pads the row: the cell is cleared and set INVISIBLE, so it keeps its
            // space in the layout.
            if (skin == null) {
                holder.prePic.setImageDrawable(null);
                holder.name.setText(null);
                holder.price.setText(null);
                holder.setVisibility(View.INVISIBLE);
            } else {
                holder.setVisibility(View.VISIBLE);
                // The image is cleared before loading so a recycled cell never keeps the previous
                // skin's picture when no new image is set; the rank badge flag is reset for the
                // same reason.
                holder.prePic.setImageDrawable(null);
                holder.showTopIcon(false);
                if (skin.isApk()) {
                    // For APK skins, note selects the external package and iconURL holds a numeric
                    // drawable id inside it. A non-numeric id or a missing resource is caught and
                    // leaves the image empty.
                    Context apkContext = SimejiThemeUtils.getExtApkContext(context, skin.note);
                    if (apkContext != null) {
                        try {
                            int resId = Integer.parseInt(skin.iconURL);
                            holder.prePic.setImageDrawable(apkContext.getResources().getDrawable(resId));
                        } catch (OutOfMemoryError e) {
                            Logging.E(TAG, "oom", e);
                        } catch (Exception e) {
                        }
                    }
                } else if (skin.iconURL != null) {
                    // The requested size follows the cell size: a 1080px screen gives 720px width
                    // and 720 × 0.7 = 504px height.
                    int screenWidth = (int) DensityUtil.widthPixels;
                    int width = screenWidth * 2 / 3;
                    int height = (int) (width * 0.7f);
                    holder.prePic.setImageDrawable(ImageManager.getDrawable(skin.iconURL, width, height, true, skin.id, loadingDrawableSmall));
                }

                holder.name.setText(skin.name);
                // Non-local skins get their label from setSkinPrice, while local skins always show
                // the free label.
                if (!skin.isLocal()) {
                    holder.price.setVisibility(View.VISIBLE);
                    Resources res = context.getResources();
                    setSkinPrice(res, skin, holder.price);
                } else {
                    holder.price.setText(R.string.skin_type_free);
                }
                holder.price.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Builds a grid row with one column per array element; viewType is passed to each cell view
     * when the row is created and is not checked on reuse.
     */
    private View getViewForSkin(Skin[] data, View convertView, ViewGroup parent, int viewType) {
        if (data == null) {
            return null;
        }
        SkinHolder[] sholder = null;
        SimejiSkinListLayout rl;
        if (convertView != null) {
            sholder = (SkinHolder[]) convertView.getTag();
            if (sholder == null || data.length != sholder.length) {
                convertView = null;
            }
        }

        if (convertView == null) {
            rl = new SimejiSkinListLayout(context);
            // The column count comes from the array length, for example three skins give three
            // columns.
            rl.setNumOfColumn(data.length);
            rl.paddingLeft = rl.paddingRight = DensityUtil.dp2px(context, 8);
            sholder = new SkinHolder[data.length];
            for (int i = 0; i < data.length; i++) {
                sholder[i] = new SkinHolder();
                SimejiSkinItemView rootView = new SimejiSkinItemView(context, viewType);
                rootView.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                sholder[i].rootView = rootView;
                sholder[i].prePic = (ImageView) rootView.findViewById(R.id.skin_img);
                sholder[i].name = (TextView) rootView.findViewById(R.id.skin_name);
                sholder[i].price = (TextView) rootView.findViewById(R.id.skin_price);
                sholder[i].onClickListener = new ItemOnClickListener(this.onAdapterViewClickLisister);
                sholder[i].rootView.setOnClickListener(sholder[i].onClickListener);
                int pad = DensityUtil.dp2px(context, 4);
                // Each cell gets 4dp padding on the left, right and bottom and 8dp on the top.
                rootView.setPadding(pad, pad * 2, pad, pad);
                rl.addView(rootView);

            }
            convertView = rl;
            convertView.setTag(sholder);
        }
        sholder = (SkinHolder[]) convertView.getTag();
        for (int i = 0; i < data.length; i++) {
            SkinHolder holder = sholder[i];
            Skin skin = data[i];
            holder.onClickListener.setSkin(skin);
            if (skin == null) {
                holder.prePic.setImageDrawable(null);
                holder.name.setText(null);
                holder.price.setText(null);
                holder.setVisibility(View.INVISIBLE);
            } else {
                holder.setVisibility(View.VISIBLE);
                holder.prePic.setImageDrawable(null);
                holder.showTopIcon(false);
                if (skin.isApk()) {
                    Context apkContext = SimejiThemeUtils.getExtApkContext(context, skin.note);
                    if (apkContext != null) {
                        try {
                            int resId = Integer.parseInt(skin.iconURL);
                            holder.prePic.setImageDrawable(apkContext.getResources().getDrawable(resId));
                        } catch (OutOfMemoryError e) {
                            Logging.E(TAG, "oom", e);
                        } catch (Exception e) {
                        }
                    }
                } else if (skin.iconURL != null) {
                    int screenWidth = (int) DensityUtil.widthPixels;
                    // The image width is an equal share of the screen width: 1080px over three
                    // columns gives 360px, and 360 × 0.61 truncates to 219px height.
                    int width = screenWidth / data.length;
                    int height = (int) (width * 0.61f);
                    // URLs starting with http go through the sized loader with the SS placeholder;
                    // any other value is handed to getDrawableOld.
                    if (skin.iconURL.startsWith("http")) {
                        holder.prePic.setImageDrawable(ImageManager.getDrawable(skin.iconURL, width, height, false, null, loadingDrawableSS));
                    } else {
                        // skin.id must be non-null once this point is reached, since equals is
                        // called on it here and in the fixed-id checks below.
                        if (skin.id.equals("NORMAL_OR_PINK")) {
                            SkinManager.checkOldDefaulSkin(context);
                        }
                        holder.prePic.setImageDrawable(ImageManager.getDrawableOld(skin.iconURL, true));
                    }
                } else if (skin.id.equals("skinid_default_toggle_material_white")) {
                    holder.prePic.setImageDrawable(context.getResources().getDrawable(R.drawable.stepping_img_skin_mwhite_s));
                } else if (skin.id.equals("skinid_default_toggle_material_black")) {
                    holder.prePic.setImageDrawable(context.getResources().getDrawable(R.drawable.stepping_img_skin_mblack_s));
                } else if (skin.id.equals("skinid_default_toggle_white")) {
                    holder.prePic.setImageDrawable(context.getResources().getDrawable(R.drawable.stepping_img_skin_white_s));
                } else if (skin.id.equals("skinid_default_toggle_normal")) {
                    holder.prePic.setImageDrawable(context.getResources().getDrawable(R.drawable.stepping_img_skin_black_s));
                } else if (skin.id.equals("541ff05150f09f542e000007")) {
                    holder.prePic.setImageDrawable(context.getResources().getDrawable(R.drawable.separatedkey_preview_pink));
                } else if (skin.id.equals("53d9a92950f09fbb4b000061")) {
                    holder.prePic.setImageDrawable(context.getResources().getDrawable(R.drawable.separatedkey_preview_black));
                }

                holder.name.setText(skin.name);
                // Unlike the top row, local skins here hide the label with INVISIBLE, which keeps
                // its space.
                if (!skin.isLocal()) {
                    holder.price.setVisibility(View.VISIBLE);
                    Resources res = context.getResources();
                    setSkinPrice(res, skin, holder.price);
                } else {
                    holder.price.setVisibility(View.INVISIBLE);
                }
                // ranking category: the first three get a rank badge
                if (skin.categoryType == Category.TYPE_CATEGORY_RANK) {
                    // order is zero-based: order 0 gets skin_rank_1, 1 gets skin_rank_2 and 2 gets
                    // skin_rank_3; other orders keep showTopIcon false from the reset above, so a
                    // recycled cell does not keep an old badge.
                    if (skin.order == 0) {
                        holder.showTopIcon(true);
                        Drawable topIcon = context.getResources().getDrawable(R.drawable.skin_rank_1);
                        holder.rootView.setTopIconDrawable(topIcon);
                    } else if (skin.order == 1) {
                        holder.showTopIcon(true);
                        Drawable topIcon = context.getResources().getDrawable(R.drawable.skin_rank_2);
                        holder.rootView.setTopIconDrawable(topIcon);
                    } else if (skin.order == 2) {
                        holder.showTopIcon(true);
                        Drawable topIcon = context.getResources().getDrawable(R.drawable.skin_rank_3);
                        holder.rootView.setTopIconDrawable(topIcon);
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * Builds the row of the user's own skins with exactly three cells; reuse relies on ListView
     * passing back only views of the same type, since the tag is not checked here.
     */
    private View getViewForCustom(Skin[] data, View convertView, ViewGroup parent) {
        SkinHolder[] sholder = null;
        SimejiSkinListLayout rl;

        if (convertView == null) {
            rl = new SimejiSkinListLayout(context);
            rl.setNumOfColumn(3);
            rl.paddingLeft = rl.paddingRight = DensityUtil.dp2px(context, 8);
            sholder = new SkinHolder[3];
            for (int i = 0; i < sholder.length; i++) {
                sholder[i] = new SkinHolder();
                SimejiSkinItemView rootView = new SimejiSkinItemView(context);
                sholder[i].rootView = rootView;
                sholder[i].prePic = (ImageView) rootView.findViewById(R.id.skin_img);
                // New cells start with a gray image background until a bind sets their own look.
                sholder[i].prePic.setBackgroundColor(Color.GRAY);
                sholder[i].name = (TextView) rootView.findViewById(R.id.skin_name);
                sholder[i].price = (TextView) rootView.findViewById(R.id.skin_price);
                sholder[i].onClickListener = new ItemOnClickListener(this.onAdapterViewClickLisister);
                sholder[i].rootView.setOnClickListener(sholder[i].onClickListener);
                int pad = DensityUtil.dp2px(context, 4);
                rootView.setPadding(pad, pad, pad, pad);
                rl.addView(rootView);
            }
            convertView = rl;
            convertView.setTag(sholder);
        }
        sholder = (SkinHolder[]) convertView.getTag();
        // At most three cells are bound: extra skins are ignored, and with two skins the loop
        // stops after the second cell.
        for (int i = 0; i < 3; i++) {
            SkinHolder holder = sholder[i];
            if (data.length <= i || holder == null) {
                break;
            }
            Skin skin = data[i];
            holder.onClickListener.setSkin(skin);
            if (skin == null) {
                holder.setVisibility(View.INVISIBLE);
            } else {
                holder.showTopIcon(false);
                // The shadow background is set on every bind rather than once at creation.
                holder.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.skinstore_item_bg_shadow1));
                holder.setVisibility(View.VISIBLE);
                // Only DISPLAYTYPE_CUSTOMER skins change the image; with an iconURL it is
                // stretched over a transparent background, and without one a centered photo icon
                // sits on light gray (205, 205, 205).
                if (skin.displayType == Skin.DISPLAYTYPE_CUSTOMER) {
                    ImageView img = sholder[i].prePic;
                    if (skin.iconURL != null) {
                        img.setBackgroundColor(0);
                        Drawable drawable = ImageManager.getDrawableOld(skin.iconURL, true);
                        img.setImageDrawable(drawable);
                        img.setScaleType(ImageView.ScaleType.FIT_XY);
                    } else {
                        img.setBackgroundColor(Color.rgb(205, 205, 205));
                        img.setImageResource(R.drawable.kisekae_photo_icon1);
                        img.setScaleType(ImageView.ScaleType.CENTER);
                    }
                }
                // Names and prices are hidden with GONE, so they take no space in these cells.
                holder.name.setVisibility(View.GONE);
                holder.price.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private View getViewForCateger(Category category, View convertView, ViewGroup parent) {
        CategeryHolder cholder;
        boolean newView = convertView == null || true;
        if (newView) {
            convertView = inflater.inflate(R.layout.skinstore_homepage_item_category_more, null);
            cholder = new CategeryHolder();
            cholder.text = (TextView) convertView.findViewById(R.id.name);
            cholder.button = (Button) convertView.findViewById(R.id.more_btn);
            cholder.onClickListener = new MoreOnClickListener(this.onAdapterViewClickLisister);
            cholder.button.setOnClickListener(cholder.onClickListener);
            // Returning false lets the touch continue to the click listener after the touch
            // animation starts.
            cholder.button.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    AnimUtil.startTouchlAnim(v, event);
                    return false;
                }
            });

            convertView.setTag(cholder);
        }
        cholder = (CategeryHolder) convertView.getTag();
        // When there is no more link, the button is hidden and the listener's category is cleared,
        // so a stray click does nothing.
        if (category.more == true) {
            cholder.button.setVisibility(View.VISIBLE);
            cholder.onClickListener.setCategory(category);
        } else {
            cholder.button.setVisibility(View.INVISIBLE);
            cholder.onClickListener.setCategory(null);
        }
        cholder.text.setText(String.valueOf(category.name));
        return convertView;
    }

    /**
     * Maps skin.type to the label: 0 is free with the label hidden, 1 shows the points label, 2
     * shows the purchased label or a yen price, 3 shows the present label, and any other type sets
     * null text.
     */
    private void setSkinPrice(Resources res, Skin skin, TextView price) {
        String strPirce = null;
        switch (skin.type) {
            case 0:
                price.setVisibility(View.INVISIBLE);
                strPirce = res.getString(R.string.skin_type_free);
                break;
            case 1:
                strPirce = res.getString(R.string.skin_type_point);
                break;
            case 2:
                boolean purchase = skin.purchased;
                if (SkinStoreActivity.INV != null & purchase && SkinStoreActivity.INV.hasPurchase(skin.skuId)) {
                    strPirce = res.getString(R.string.skin_purchased);
                } else {
                    // For example, a price of 300 shows "¥300"; a price of zero or less hides the
                    // label.
                    strPirce = "¥" + String.valueOf(skin.price);
                    if (skin.price <= 0) {
                        price.setVisibility(View.INVISIBLE);
                    } else {
                        price.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 3:
                strPirce = res.getString(R.string.skin_type_present);
                break;
            default:
                break;
        }
        price.setText(strPirce);
    }

    /**
     * Category and View are tested before the cast, so only other entries are treated as Skin[];
     * only the first skin's categoryType is read, so it must be non-null, and a null or empty
     * array falls back to ITEM_VIEW_TYPE_SKIN.
     */
    private int getItemType(Object data) {
        int type = ITEM_VIEW_TYPE_SKIN;
        if (data instanceof Category) {
            type = ITEM_VIEW_TYPE_CATEGORY;
        } else if (data instanceof View) {
            type = ITEM_VIEW_TYPE_FB_AD;
        } else {
            Skin[] skins = (Skin[]) data;
            if (skins != null && skins.length > 0) {
                if (skins[0].categoryType == Category.LOCAL_TYPE_SELF) {
                    type = ITEM_VIEW_TYPE_CUSTOM;
                } else if (skins[0].categoryType == Category.TYPE_TOP_SKIN) {
                    type = ITEM_VIEW_TYPE_TOP_SKIN;
                } else if (skins[0].categoryType == Category.TYPE_CATEGORY_CLOUDSERVICE) {
                    type = ITEM_VIEW_TYPE_CLOUD_SERVICE;
                } else {
                    type = ITEM_VIEW_TYPE_SKIN;
                }
            }
        }
        return type;
    }


    static class CategeryHolder {
        public TextView text;
        public Button button;
        public MoreOnClickListener onClickListener;
    }

    static class RewardMyskinCategoryHolder {
        public TextView text;
    }

    static class BannerHolder {
        public TextView text;
        public ImageView image;
        public Button button;
    }

    /**
     * Holds one cell's views and listeners; a row's tag is an array of these whose length equals
     * the cell count and is compared on reuse.
     */
    static class SkinHolder {
        public SimejiSkinItemView rootView;
        public ImageView prePic;
        public TextView name;
        public TextView price;
        public ItemOnClickListener onClickListener;
        public ItemApplyOnClickListener onApplyClickListener;

        /**
         * Any running animation is cleared first so that it does not override the new visibility.
         */
        public void setVisibility(int visible) {
            rootView.clearAnimation();
            rootView.setVisibility(visible);
        }

        public void setBackgroundDrawable(Drawable d) {
            rootView.setBackgroundDrawable(d);
        }

        /**
         * Only sets the flag on the cell view; the badge drawable is set separately by the caller.
         */
        public void showTopIcon(boolean show) {
            rootView.showTopIcon = show;
        }
    }

    /**
     * The header builder sets the category on each bind; a null category makes the click do
     * nothing.
     */
    static class MoreOnClickListener implements View.OnClickListener {
        private Category category;
        private OnAdapterViewClickLisister onLisister;

        public MoreOnClickListener(OnAdapterViewClickLisister onLisister) {
            this.onLisister = onLisister;
        }

        public void setCategory(Category category) {
            this.category = category;
        }

        @Override
        public void onClick(View v) {
            if (this.onLisister != null) {
                if (this.category != null) {
                    this.onLisister.onClickMore(this.category);
                }
            }
        }
    }

    /**
     * One instance per cell, re-pointed by setSkin on every bind; a null skin or a null callback
     * makes the click do nothing.
     */
    static class ItemOnClickListener implements View.OnClickListener {
        private OnAdapterViewClickLisister onLisister;

        public ItemOnClickListener(OnAdapterViewClickLisister onLisister) {
            this.onLisister = onLisister;
        }

        private Skin skin;

        public void setSkin(Skin skin) {
            this.skin = skin;
        }

        @Override
        public void onClick(View v) {
            if (this.onLisister != null && this.skin != null) {
                this.onLisister.onClickSkin(this.skin);
            }
        }
    }

    /**
     * Forwards both the skin and its cell view so the callback can act on the exact cell that was
     * tapped.
     */
    static class ItemApplyOnClickListener implements View.OnClickListener {
        private Skin skin;
        private OnAdapterViewClickLisister onLisister;
        private SimejiSkinItemView itemView;

        public ItemApplyOnClickListener(OnAdapterViewClickLisister onLisister) {
            this.onLisister = onLisister;
        }

        public void setSkin(Skin skin, SimejiSkinItemView itemView) {
            this.skin = skin;
            this.itemView = itemView;
        }

        @Override
        public void onClick(View v) {
            if (this.onLisister != null && this.skin != null) {
                this.onLisister.onClickApply(this.skin, this.itemView);
            }
        }
    }
}
