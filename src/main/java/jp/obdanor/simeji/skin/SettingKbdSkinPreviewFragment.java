/*
 * Shows a store skin as portrait and landscape keyboard previews, lets the user pick a keytop
 * colour, and then either starts a purchase or applies the skin by writing theme preferences and
 * copying its files into app storage. Arguments kept at view creation are read later in loadData,
 * which resolves the skin and its group, either from the arguments or, when opened from the home
 * page, by a network fetch. init then picks a path by display type: custom image skins, older APK
 * skins, or downloadable themes. Downloads run off the main thread and report back through
 * onPostRun or AsyncTask callbacks, which end in refreshUI, setDefaultSkin or setKeyboardSkin to
 * size and draw the previews. The OK button's label and action depend on the group fields and
 * purchase flags, which setOkBtn, the billing callbacks and onResume keep in step; applying ends
 * with a share dialog and closing the screen.
 */
package jp.obdanor.simeji.skin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.kbd.KeyTopColorManager;
import com.talrabex.android.input.riyu.util.ExternalStrageUtil;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import jp.obdanor.simeji.ad.utils.SimejiAd;
import jp.obdanor.simeji.billing.util.IabHelper;
import jp.obdanor.simeji.billing.util.IabResult;
import jp.obdanor.simeji.billing.util.Inventory;
import jp.obdanor.simeji.billing.util.Purchase;
import jp.obdanor.simeji.database.LocalSkinContent;
import jp.obdanor.simeji.database.LocalSkinOperator;
import jp.obdanor.simeji.image.ImageManager;
import jp.obdanor.simeji.keyboard.SimejiKeyboard;
import jp.obdanor.simeji.skin.entity.Skin;
import jp.obdanor.simeji.skin.entity.SkinGroup;
import jp.obdanor.simeji.statistics.Statistics;
import jp.obdanor.simeji.theme.DefaultTheme;
import jp.obdanor.simeji.theme.IResourcesManager;
import jp.obdanor.simeji.theme.ITheme;
import jp.obdanor.simeji.theme.KeyboardPreviewView;
import jp.obdanor.simeji.theme.LocalThemeUtil;
import jp.obdanor.simeji.theme.MaterialDefaultTheme;
import jp.obdanor.simeji.theme.SelectedThemeFromExtFile;
import jp.obdanor.simeji.theme.SelectedThemeFromLocal;
import jp.obdanor.simeji.theme.ThemeFromFileResManager;
import jp.obdanor.simeji.theme.ThemeManager;
import jp.obdanor.simeji.theme.WallpaperTheme;
import jp.obdanor.simeji.util.DensityUtil;
import jp.obdanor.simeji.util.NetUtil;
import jp.obdanor.simeji.util.SimejiRunnable;
import jp.obdanor.simeji.util.ThreadManager;
import jp.obdanor.simeji.util.UserLogIntent;
import jp.obdanor.simeji.util.Util;

import org.json.JSONException;

/**
 * Acts as its own click listener and billing listener, and leans on inherited helpers such as
 * setProgressViewVisibility, setNetworkErrorViewVisibility, registerCallback, pickPicture,
 * cropPicture and buy.
 */
public class SettingKbdSkinPreviewFragment extends SkinStoreFragment implements View.OnClickListener,
        IabHelper.OnIabPurchaseFinishedListener, IabHelper.QueryInventoryFinishedListener {
    public static final String KEYBOARD_PREVIEW_SHARE_NAME = "keyboard_preview_share_name";
    public static final String KEYBOARD_PREVIEW_SHARE_SHARETEXT = "keyboard_preview_share_shareText";
    public static final String KEYBOARD_PREVIEW_TEMP_IMAGE_PORT_SELECTED = "temp_image_port_selected";
    public static final String ESCAPE_MODE = "keyboard_preview_escape_mode";
    public static final int FRAGMENT_ID = R.id.setting_keyboard_preview;
    public static final String FRAGMENT_TAG = "tag_setting_keyboard_preview";
    private static final String TAG = "SettingKeyboardPreviewFragment";
    /**
     * Key shared by the loadSkin runnable and the callback registration, so onPostRun can tell
     * this download's result apart from other keyed tasks.
     */
    private static final String LOAD_SKIN = "preview_load_skin";
    private Context mContext;

    private KeyboardPreviewView mKeyboardPreviewView;
    private KeyboardPreviewView mLandKeyboardPreviewView;

    private Button mOKOrPurchaseBtn;
    private ImageView mDeleteIconIv;
    private ImageView mPreviewIconIv;
    private ImageView mLandPreviewIconIv;
    private LinearLayout mProgressbarLayout;

    private SharedPreferences mThemePreferences;
    private String mSelectedThemeName;
    /**
     * Theme ordinal written to theme_preference for APK skins and compared with
     * LOCAL_NEW_UI_THEME_LEN when choosing the flick popup colour; it starts at the default theme
     * and is replaced by decoded ids in oldLogic, getSkinName or the theme id lookup in
     * applyByThemeId.
     */
    private int mSelectedThemeId = ThemeManager.THEME_TYPE.DEFAULT.ordinal();
    /**
     * ARGB keytop colour chosen in the picker; read from keyboard_preview_keytop_color at start
     * and written back there only when a skin is applied.
     */
    private int mSelectedColor = -1;

    /**
     * True when the custom skin already has stored port and land images, so apply can reuse
     * mPathPort and mPathLand instead of copying the crop cache.
     */
    private boolean mIsSelfExist;
    /**
     * Set after a picture has been picked and cropped; it sends apply down the copy branch even
     * for an existing custom skin, and apply clears it again.
     */
    private boolean isCroped = false;
    private Drawable mBgDrawable;
    private Drawable mLandBgDrawable;
    private File mSkinPath;
    /**
     * Image paths of whatever setDefaultSkin last drew successfully; apply, applyByThemeId, cancel
     * and deleteSkin read them as the files to copy or delete.
     */
    private String mPathPort;
    private String mPathLand;
    /**
     * Compared against EDIT_MODE values to add extra cleanup in cancel and an extra log broadcast
     * in delete.
     */
    private EDIT_MODE mEditMode;
    private LinearLayout mScrollViewPreView;
    private ImageButton[] mKeytopColorButtons;
    private SharedPreferences mColorPreferences;
    private boolean isReward = false;


    /**
     * Arguments kept from onCreateContentView so that loadData can run the preview logic later,
     * once the parent decides to load.
     */
    private Bundle mBundle;
    private Skin mSkin;
    private boolean fromHome;

    /**
     * Group fields, set either from the arguments or from a fetched SkinGroup; a non-null groupId
     * switches pricing, purchase and apply logic from the single skin to the whole group.
     */
    private String groupId;
    private String groupName;
    private ArrayList<Skin> groupSkinList;
    private boolean groupPurchased;
    private int groupType;
    private int groupPrice;
    private String groupGoogleId;
    /**
     * -1 means no group category, in which case every report falls back to the skin's own
     * categoryType.
     */
    private int groupCategory ;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and keytop colour buttons are looked up before the arguments are read, because
        // loadData and every drawing path rely on these fields being set.
        View view = inflater.inflate(R.layout.setting_skin_kbd_preview_f, container, false);
        mContext = getAppContext();
        // MODE_MULTI_PROCESS makes other processes reading the same preference file reload it, so
        // theme values written here are picked up outside this screen.
        mThemePreferences = getAppContext().getSharedPreferences("share_process_theme", Context.MODE_MULTI_PROCESS);
        initView(view);
        initColorKey(view);

        mBundle = getArguments();
        isReward = mBundle.getBoolean("is_reward");
        // Root skin directory on external storage; cancel, deleteSkin, apply and applyByThemeId
        // build cache and skin paths beneath it.
        mSkinPath = ExternalStrageUtil.createSkinDir();
        setTopbar(0, getResources().getString(R.string.skin_preview_topbar_title));
        UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.SKIN_PREVIEW_IN);

        return view;
    }

    /**
     * Fills mSkin and the group fields, then calls init. From the home page only the skin's resURL
     * is known, so the group is fetched and its first skin replaces mSkin; a failed fetch, with IO
     * and JSON errors both returning null, shows the network error view and init does not run.
     * Otherwise every group value comes from the arguments, with group_category_type defaulting to
     * -1.
     */
    private void previewLogicalProcess(Bundle bundle) {
        mSkin = (Skin) bundle.getParcelable("skin");
        if (mSkin == null) {
            finish();
        }

        fromHome = bundle.getBoolean("from_homepage");
        if (fromHome) {
            // The fetch runs in an AsyncTask whose onPostExecute runs on the main thread, so the
            // view work done by init happens there.
            new AsyncTask<Void, Void, SkinGroup>() {
                @Override
                protected SkinGroup doInBackground(Void... params) {
                    try {
                        return SkinStoreFacade.getSkinGroup(mSkin.resURL);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(SkinGroup skinGroup) {
                    if (skinGroup != null) {
                        groupId = skinGroup.id;
                        groupName = skinGroup.name;
                        groupPurchased = skinGroup.purchased;
                        groupType = skinGroup.type;
                        groupPrice = skinGroup.price;
                        groupGoogleId = skinGroup.googleplayid;
                        groupCategory = skinGroup.category;

                        groupSkinList = skinGroup.skins;
                        // Precondition: the fetched group holds at least one skin, since get(0) on
                        // an empty list throws.
                        mSkin = skinGroup.skins.get(0);
                        init();
                    } else {
                        setNetworkErrorViewVisibility(View.VISIBLE);
                    }
                }
            }.execute();
        } else {
            groupId = bundle.getString("group_id");
            groupName = bundle.getString("group_name");
            groupPurchased = bundle.getBoolean("group_purchesed");
            groupType = bundle.getInt("group_type");
            groupPrice = bundle.getInt("group_price");
            groupGoogleId = bundle.getString("group_googleId");
            groupCategory = bundle.getInt("group_category_type", -1);

            groupSkinList = bundle.getParcelableArrayList("group_skin_list");
            init();
        }

    }

    /**
     * Dispatches on displayType: 1 goes to the custom image path, 0 chooses between old APK
     * handling and downloadable themes, and any other value sets up no preview. The entry
     * statistic is reported whatever the value, using the group category when one is known.
     */
    private void init() {
        if (mSkin.displayType == 1) {
            initSkinForCustom();
        } else if (mSkin.displayType == 0) {
            if (mSkin.isApk()) {
                oldLogic();
            } else {
                loadTheme();
            }
        }
        Statistics.reportSkin(mSkin.id, groupId, mSkin.name, groupName, groupCategory == -1 ? mSkin.categoryType : groupCategory,
                mSkin.category_second, mSkin.isNew, groupType, 3, 1);
    }

    /**
     * A skin already on storage is drawn at once; otherwise loadSkin downloads it on a background
     * thread and onPostRun completes the drawing.
     */
    private void loadTheme() {
        if (!SkinManager.isSkinExist(mSkin)) {
            ThreadManager.runBg(loadSkin);
        } else {
            refreshUI();
        }
    }

    /**
     * Runs on a background thread under LOAD_SKIN and returns a Boolean for onPostRun. Without a
     * resURL it first asks the store for a theme whose id is the note; when found, the note is the
     * download id and the group download is used. When not, the skin is looked up by its own id
     * and downloaded as a single skin. An existing resURL goes straight to the group download
     * keyed by note, and IO or JSON errors yield false.
     */
    private SimejiRunnable loadSkin = new SimejiRunnable(LOAD_SKIN) {

        @Override
        public Object onRunning() {
            try {
                String id = mSkin.note;
                if (mSkin.resURL == null) {
                    Skin skin = SkinStoreFacade.getThemeById(mSkin.note);
                    Boolean isSkinGroup = true;
                    if (skin == null) {
                        id = mSkin.id;
                        skin = SkinStoreFacade.getSkinBySid(mSkin.id);
                        isSkinGroup = false;
                    }
                    if (skin != null) {
                        mSkin.resURL = skin.resURL;
                    }
                    if (!isSkinGroup) {
                        return SkinManager.downloadSkin(mSkin.resURL, id, mSkin, false);
                    }
                }
                return SkinManager.downloadSkinGroup(mSkin.resURL, id, mSkin);

            } catch (IOException e) {
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }
    };

    @Override
    public void onPostRun(String key, Object result) {
        super.onPostRun(key, result);
        if (key.equals(LOAD_SKIN)) {
            if (result != null && (Boolean) result) {
                refreshUI();
            } else {
                //加载数据失败
                setNetworkErrorViewVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Draws a downloaded or bundled skin and sets the button label. ptType 0 is an image skin
     * drawn by setDefaultSkin, and the NORMAL_OR_PINK id is drawn only when both its port_bg.png
     * and land_bg.png exist. Other ptTypes resolve a theme name by id, then by note, and build a
     * theme from the extracted files; with no name, a fixed set of bundled ids map to built-in
     * themes and any other id leaves the preview area hidden.
     */
    private void refreshUI() {
        setProgressViewVisibility(View.GONE);
        if (mSkin.ptType == 0) {
            if (mSkin.id.equals("NORMAL_OR_PINK")) {
                File file = new File(ExternalStrageUtil.createSkinDir(), "NORMAL_OR_PINK");
                File skinport = new File(file, "port_bg.png");
                File skinland = new File(file, "land_bg.png");
                if (skinport.exists() && skinland.exists()) {
                    setDefaultSkin(mSkin, true);
                }
            } else {
                SkinManager.addPath(mSkin);
                setDefaultSkin(mSkin, true);
            }
        } else {
            String id = mSkin.id;
            mSelectedThemeName = SkinManager.getSkinName(mSkin.id);
            if (mSelectedThemeName == null) {
                id = mSkin.note;
                mSelectedThemeName = SkinManager.getSkinName(mSkin.note);
            }
            if (mSelectedThemeName != null) {
                ITheme curSelectedTheme = new SelectedThemeFromExtFile(mContext, id,
                        mSelectedThemeName, false);
                // A theme whose extracted files are not usable falls back to the default theme, so
                // the preview still renders something.
                if (!((SelectedThemeFromExtFile) curSelectedTheme).mIsvaluable) {
                    curSelectedTheme = new DefaultTheme();
                }
                setPortAndLandSkinView(curSelectedTheme);
            } else if (mSkin.id.equals("skinid_default_toggle_white")) {
                // Each bundled id takes a fixed slot of LOCAL_NEW_UI_THEME_NAME: normal 0, white
                // 1, material black 2, material white 3; the theme needs init with a context
                // before it can be drawn.
                ITheme curSelectedTheme = new DefaultTheme(
                        LocalThemeUtil.LOCAL_NEW_UI_THEME_NAME[1]);
                curSelectedTheme.init(mContext);
                setPortAndLandSkinView(curSelectedTheme);
            } else if (mSkin.id.equals("skinid_default_toggle_material_white")) {
                ITheme curSelectedTheme = new MaterialDefaultTheme(
                        LocalThemeUtil.LOCAL_NEW_UI_THEME_NAME[3]);
                curSelectedTheme.init(mContext);
                setPortAndLandSkinView(curSelectedTheme);
            } else if (mSkin.id.equals("skinid_default_toggle_material_black")) {
                ITheme curSelectedTheme = new MaterialDefaultTheme(
                        LocalThemeUtil.LOCAL_NEW_UI_THEME_NAME[2]);
                curSelectedTheme.init(mContext);
                setPortAndLandSkinView(curSelectedTheme);
            } else if (mSkin.id.equals("skinid_default_toggle_normal")) {
                ITheme curSelectedTheme = new DefaultTheme(
                        LocalThemeUtil.LOCAL_NEW_UI_THEME_NAME[0]);
                curSelectedTheme.init(mContext);
                setPortAndLandSkinView(curSelectedTheme);
            } else if (mSkin.id.equals("541ff05150f09f542e000007")) {
                ITheme curSelectedTheme = new SelectedThemeFromLocal(mContext, LocalThemeUtil.LOCAL_THEME_NAME[3]);
                curSelectedTheme.init(mContext);
                setPortAndLandSkinView(curSelectedTheme);
            } else if (mSkin.id.equals("53d9a92950f09fbb4b000061")) {
                ITheme curSelectedTheme = new SelectedThemeFromLocal(mContext, LocalThemeUtil.LOCAL_THEME_NAME[5]);
                curSelectedTheme.init(mContext);
                setPortAndLandSkinView(curSelectedTheme);
            }
        }

        // setOkBtn runs first because it sets the purchased flags from the store inventory, so the
        // price label below is skipped for items already bought.
        setOkBtn();

        if (groupId != null) {
            if (!groupPurchased && groupType == 2) {
                mOKOrPurchaseBtn.setText(String.format(mContext.getResources().getString(R.string.skin_detail_btn_price), groupPrice));
            }
        } else {
            if (!mSkin.isLocal() && !mSkin.purchased && (mSkin.type == 2)) {
                mOKOrPurchaseBtn.setText(String.format(mContext.getResources().getString(R.string.skin_detail_btn_price), mSkin.price));
            }
        }
    }

    /**
     * Handles APK-packaged skins. Image skins (ptType 0) are drawn if on storage or downloaded
     * through loadDefaultTheme, and get a yen price label when unpaid and of type 2. Other skins
     * decode their theme id; paid ones either show the installed theme or fetch button resources,
     * unpaid ones are fetched and labelled with the price. Free type 0 skins pick the lookup key
     * by category, note for 4 and id otherwise.
     */
    @Deprecated
    private void oldLogic() {
        if (mSkin.ptType == 0) {
            if (!SkinManager.isSkinExist(mSkin)) {
                loadDefaultTheme();
            } else {
                SkinManager.addPath(mSkin);
                setDefaultSkin(mSkin, false);
                setProgressViewVisibility(View.GONE);
            }

            if (groupId != null) {
                if (!groupPurchased && groupType == 2) {
                    mOKOrPurchaseBtn.setSelected(false);
                    mOKOrPurchaseBtn.setText("￥" + groupPrice + " " + mContext.getResources().getString(R.string.skin_purchase));
                }
            } else {
                if (!mSkin.isLocal() && !mSkin.purchased && (mSkin.type == 2)) {
                    mOKOrPurchaseBtn.setSelected(false);
                    mOKOrPurchaseBtn.setText("￥" + mSkin.price + " " + mContext.getResources().getString(R.string.skin_purchase));
                }
            }
        } else {
            // The decoded id is kept in mSelectedThemeId, which applyByThemeId writes as
            // theme_preference for APK skins.
            mSelectedThemeId = SkinManager.getHexIntFromStringByDecode(mSkin.id);
            // && binds tighter than ||, so this reads as (group with a Google id and of type 2) or
            // (skin of type 2).
            if (groupGoogleId != null && groupType == 2 || mSkin.type == 2) {
                if (mSkin.purchased) {
                    getSkinName(mSkin.note, false);
                    ITheme curSelectedTheme = ThemeManager.getInstance().getThemeNotSearchDB(mContext, mSkin, mSelectedThemeName);
                    // A DefaultTheme from getThemeNotSearchDB is taken to mean the skin's files
                    // are not present yet, so they are downloaded.
                    if (curSelectedTheme instanceof DefaultTheme) {
                        loadButtonTheme();
                    } else {
                        setKeyboardSkin();
                    }
                } else {
                    loadButtonTheme();
                    mOKOrPurchaseBtn.setSelected(false);
                    if (groupId != null) {
                        mOKOrPurchaseBtn.setText("￥" + groupPrice + " " + mContext.getResources().getString(R.string.skin_purchase));
                    } else {
                        mOKOrPurchaseBtn.setText("￥" + mSkin.price + " " + mContext.getResources().getString(R.string.skin_purchase));
                    }
                }
            } else {
                if (mSkin.type == 0) {
                    if (mSkin.categoryType == 4) {
                        getSkinName(mSkin.note, false);
                    } else {
                        getSkinName(mSkin.id, false);
                    }
                    ITheme curSelectedTheme = ThemeManager.getInstance().getThemeNotSearchDB(mContext, mSkin, mSelectedThemeName);
                    if (curSelectedTheme instanceof DefaultTheme) {
                        loadButtonTheme();
                    } else if (mSkin.categoryType == 4 || mSkin.categoryType == 3 || mSkin.categoryType == 5) {
                        setKeyboardSkin();
                        setProgressViewVisibility(View.GONE);
                    } else {
                        loadButtonTheme();
                    }
                }
            }
        }
    }

    /**
     * Prepares the editable custom image skin. When both images are known the skin counts as saved
     * and the delete icon shows; otherwise each missing side points at the crop cache files
     * cache_pic_p.png and cache_pic_l.png in the skin directory. If that directory does not exist
     * nothing is drawn. The previews become clickable so each side can take a new picture.
     */
    private void initSkinForCustom() {
        SkinManager.addPath(mSkin);
        if (mSkin.port != null && mSkin.land != null) {
            mIsSelfExist = true;
            setIconVisible();
        } else {
            File dir = ExternalStrageUtil.createSkinDir();
            if (!dir.exists()) {
                return;
            }
            String dirPath = dir.getAbsolutePath()
                    + File.separator;
            if (mSkin.port == null) {
                mSkin.port = dirPath + "cache_pic_p.png";
            }
            if (mSkin.land == null) {
                mSkin.land = dirPath + "cache_pic_l.png";
            }
            mIsSelfExist = false;
        }
        setDefaultSkin(mSkin, false);
        mKeyboardPreviewView.setOnClickListener(this);
        mLandKeyboardPreviewView.setOnClickListener(this);
        mPreviewIconIv.setVisibility(View.VISIBLE);
        mLandPreviewIconIv.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the nine keytop colour buttons. The two arrays are parallel, so index i pairs a button
     * id with its colour, which is stored as that button's tag for the click handler; a new colour
     * must go into both arrays at the same position. The stored colour then preselects every
     * button whose colour equals it, and if none matches no button starts selected.
     */
    private void initColorKey(View view) {
        int keytopColorBtns[] = {
                R.id.setting_keytop_color_white,
                R.id.setting_keytop_color_gray,
                R.id.setting_keytop_color_black,
                R.id.setting_keytop_color_brown,
                R.id.setting_keytop_color_dark_blue,
                R.id.setting_keytop_color_light_red,
                R.id.setting_keytop_color_red,
                R.id.setting_keytop_color_blue,
                R.id.setting_keytop_color_orange
        };
        Resources resources = getResources();
        int keytopColors[] = {
                resources.getColor(R.color.keytop_color_white),
                resources.getColor(R.color.keytop_color_gray),
                resources.getColor(R.color.keytop_color_black),
                resources.getColor(R.color.keytop_color_brown),
                resources.getColor(R.color.keytop_color_dark_blue),
                resources.getColor(R.color.keytop_color_light_red),
                resources.getColor(R.color.keytop_color_red),
                resources.getColor(R.color.keytop_color_blue),
                resources.getColor(R.color.keytop_color_orange)
        };

        mKeytopColorButtons = new ImageButton[keytopColorBtns.length];

        int colorCount = keytopColorBtns.length;
        for (int i = 0; i < colorCount; i++) {
            mKeytopColorButtons[i] = (ImageButton) view.findViewById(keytopColorBtns[i]);
            mKeytopColorButtons[i].setOnClickListener(mClickChangeKeytopColor);
            mKeytopColorButtons[i].setTag(Integer.valueOf(keytopColors[i]));
        }

        mColorPreferences = getAppContext().getSharedPreferences("SHARED_PROCESS_PREFERENCE_KEYTOP_COLOR", Context.MODE_MULTI_PROCESS);
        mSelectedColor = mColorPreferences.getInt("keyboard_preview_keytop_color", -1); //白色为默认的颜色
        for (int i = 0; i < keytopColors.length; i++)
            if (mSelectedColor == keytopColors[i]) {
                mKeytopColorButtons[i].setSelected(true);
            }
    }


    /**
     * Downloads an APK-path image skin when the network is available, and shows the error view
     * straight away when not. Without a resURL the skin is looked up by id and downloaded singly;
     * with one the group download is used. The result is used only while the fragment is still
     * attached, because the task may end after the user has left.
     */
    private void loadDefaultTheme() {
        if (NetUtil.isAvailable()) {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... param) {
                    try {
                        if (mSkin.resURL == null) {
                            Skin skin = SkinStoreFacade.getSkinBySid(mSkin.id);
                            if (skin != null) {
                                mSkin.resURL = skin.resURL;
                            }
                            return SkinManager.downloadSkin(mSkin.resURL, mSkin.id, mSkin, false);
                        } else {
                            return SkinManager.downloadSkinGroup(mSkin.resURL, mSkin.id, mSkin);
                        }
                    } catch (IOException e) {
                        Logging.E(e.toString());
                    } catch (JSONException e) {
                        Logging.E(e.toString());
                    }
                    return false;
                }


                @Override
                protected void onPostExecute(Boolean result) {
                    if (isAdded()) {
                        setProgressViewVisibility(View.GONE);
                        // A false result shows both the error view and a download failure toast;
                        // either way setOkBtn refreshes the button afterwards.
                        if (result == false) {
                            setNetworkErrorViewVisibility(View.VISIBLE);
                            Toast.makeText(mContext,
                                    R.string.skin_downloadfail,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            setDefaultSkin(mSkin, false);
                        }
                        setOkBtn();
                    }
                }

            }.execute();
        } else {
            setNetworkErrorViewVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the preview area and button until a skin has been drawn; setVisibleOrNot shows them
     * again after a successful draw.
     */
    @Override
    protected void loadData() {
        super.loadData();
        mScrollViewPreView.setVisibility(View.GONE);
        mOKOrPurchaseBtn.setVisibility(View.GONE);
        previewLogicalProcess(mBundle);
    }

    /**
     * Downloads a button (theme) skin for the APK path. Without a resURL the store is queried by
     * note, and the returned id replaces mSkin.id so the download and later lookups use it. On
     * success the id is copied into note before getSkinName resolves the theme name from the
     * extracted files. Nothing happens when the fragment has no activity.
     */
    private void loadButtonTheme() {
        Activity activity = getActivity();
        if (activity != null) {
            if (NetUtil.isAvailable()) {
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... param) {
                        try {
                            if (mSkin.resURL == null) {
                                Skin skin = SkinStoreFacade.getSkinBySid(mSkin.note);
                                if (skin != null) {
                                    mSkin.resURL = skin.resURL;
                                    mSkin.id = skin.id;
                                }
                                return SkinManager.downloadSkin(mSkin.resURL, mSkin.id, mSkin, false);
                            } else {
                                return SkinManager.downloadSkinGroup(mSkin.resURL, mSkin.id, mSkin);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        if (isAdded()) {
                            setProgressViewVisibility(View.GONE);
                            if (result == false) {
                                setNetworkErrorViewVisibility(View.VISIBLE);
                            } else {
                                mSkin.note = mSkin.id;
                                getSkinName(mSkin.note, true);
                                Statistics.reportSkin(mSkin.id, mSkin.note, mSkin.name, mSkin.categoryType, 1);
                                setKeyboardSkin();
                            }
                        }
                    }

                }.execute();
            } else {
                setNetworkErrorViewVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Picks the portrait keyboard layout from the user's keyboard_ja_style setting by resolving it
     * as an xml resource name in the app package. An unknown name gives id 0 and falls back to the
     * flick layout, and flick with flick_simple_keytop turned off uses the complex flick keytops.
     * Landscape always uses the QWERTY preview layout; the whole step is skipped while detached,
     * since getResources needs an attached fragment.
     */
    private void initSkinView() {
        SharedPreferences sp = mContext.getSharedPreferences(mContext.getPackageName()
                + "_preferences", Context.MODE_MULTI_PROCESS);
        String def = mContext.getString(R.string.keyboard_simeji_ja_default_id);
        String mKeyboardJaStyle = sp.getString("keyboard_ja_style", def);
        if (isAdded()) {
            int ja = getResources().getIdentifier(mKeyboardJaStyle, "xml",
                    "com.talrabex.android.input.riyu");
            if (ja == 0) {
                ja = R.xml.keyboard_simeji_flick;
            }
            if (ja == R.xml.keyboard_simeji_flick) {
                if (!sp.getBoolean("flick_simple_keytop", true)) {
                    ja = R.xml.keyboard_simeji_flick_complex;
                }
            }
            mKeyboardPreviewView.setKeyboard(new SimejiKeyboard(mContext, ja, R.id.keyboard_preview));
            mLandKeyboardPreviewView.setKeyboard(new SimejiKeyboard(mContext,
                    R.xml.keyboard_land_qwerty_simeji_ja_preview,
                    R.id.keyboard_preview));
        }
    }

    /**
     * Loads the two background images of an image skin into mBgDrawable and mLandBgDrawable and
     * redraws the previews. For ptType 0 the skin's temp properties decide whether the background
     * is scaled: scaled images load as they are, others are resized to the portrait and landscape
     * keyboard ratios. The parameter hides the field of the same name, so the paths recorded come
     * from the argument.
     */
    private void setDefaultSkin(Skin mSkin, boolean isFromGallery) {
        if (mSkin != null) {
            Statistics.reportSkin(mSkin.id, null, mSkin.name, mSkin.categoryType, 1);
            boolean scale = false;
            try {
                if (mSkin.ptType == 0) {
                    WallpaperTheme wallpaperTheme = new WallpaperTheme();
                    wallpaperTheme.initFileInfos(mSkin.tempProperties);
                    scale = wallpaperTheme.isKeyboardBackgroundScaled();
                }
                if (scale) {
                    mBgDrawable = ImageManager.getDrawableOld(mSkin.port, isFromGallery);
                    mLandBgDrawable = ImageManager.getDrawableOld(mSkin.land, isFromGallery);
                } else {
                    mBgDrawable = ImageManager.getResizeBitmapDrawable(mSkin.port, DensityUtil.keyboardPortRatio);
                    mLandBgDrawable = ImageManager.getResizeBitmapDrawable(mSkin.land, DensityUtil.keyboardLandRatio);
                }
            } catch (OutOfMemoryError oom) {
                System.gc();
                Toast.makeText(getAppContext(), R.string.skin_oom_notify, Toast.LENGTH_LONG).show();
                return;
            }
            // Both sides must decode; if either is null the previews are not redrawn and mPathPort
            // and mPathLand keep their old values.
            if (mBgDrawable == null || mLandBgDrawable == null) {
                return;
            }
            mPathPort = mSkin.port;
            mPathLand = mSkin.land;
            updateUnButtonSkinPreview();
        }
    }

    /**
     * Shows an image skin: a fresh WallpaperTheme for each view, sizes taken from the screen
     * width, then the decoded images as view backgrounds. Width is the screen width minus the
     * skin_preview_width margin on each side; for example 1080 px with a 24 px margin gives 1032,
     * and a portrait ratio of 2.0 then gives a height of 516.
     */
    private void updateUnButtonSkinPreview() {
        mKeyboardPreviewView.setTheme(new WallpaperTheme());
        mLandKeyboardPreviewView.setTheme(new WallpaperTheme());

        Resources res = getAppContext().getResources();
        int width = (int) (DensityUtil.widthPixels - 2 * res.getDimension(R.dimen.skin_preview_width));
        int portHeight = (int) (width / DensityUtil.keyboardPortRatio);
        int landHeight = (int) (width / DensityUtil.keyboardLandRatio);
        mKeyboardPreviewView.setAbsoluteWidthAndHeight(width, portHeight);
        mLandKeyboardPreviewView.setAbsoluteWidthAndHeight(width, landHeight);
        setVisibleOrNot();
        initSkinView();

        modifyPreviewHegight(mBgDrawable, true, width, portHeight);
        modifyPreviewHegight(mLandBgDrawable, false, width, landHeight);
    }

    /**
     * Draws a theme skin once getSkinName has set mSelectedThemeName; without a name only the
     * button is updated, and with no skin at all the progress view is just hidden.
     */
    private void setKeyboardSkin() {
        if (mSkin == null) {
            mProgressbarLayout.setVisibility(View.GONE);
        } else {
            if (mSelectedThemeName != null) {
                Statistics.reportSkin(mSkin.id, mSkin.note, mSkin.name, mSkin.categoryType, 1);
                ITheme curSelectedTheme = ThemeManager.getInstance().getThemeNotSearchDB(mContext, mSkin, mSelectedThemeName);
                setPortAndLandSkinView(curSelectedTheme);
            }
            setOkBtn();
        }
    }

    /**
     * Marks the skin or group as bought when the inventory cached in SkinStoreActivity.INV holds
     * its product id, the group's Google id or else the skin's skuId, and relabels the button to
     * apply. While INV is null nothing changes. Both branches set mSkin.purchased and
     * groupPurchased, which onClick and the label checks read.
     */
    private void setOkBtn() {
        if (mSkin != null) {
            if (groupId != null) {
                if (SkinStoreActivity.INV != null && SkinStoreActivity.INV.hasPurchase(groupGoogleId)) {
                    mSkin.purchased = true;
                    groupPurchased = true;
                    mOKOrPurchaseBtn.setText(getAppContext().getText(R.string.skin_detail_btn_apply));
                }
            } else {
                if (SkinStoreActivity.INV != null && SkinStoreActivity.INV.hasPurchase(mSkin.skuId)) {
                    mSkin.purchased = true;
                    groupPurchased = true;
                    mOKOrPurchaseBtn.setText(getAppContext().getText(R.string.skin_detail_btn_apply));
                }
            }
        }
    }

    /**
     * Shows a theme skin: the same theme in both views, the same sizing rules as
     * updateUnButtonSkinPreview, and the theme's keyboard background behind each view.
     */
    private void setPortAndLandSkinView(ITheme theme) {
        mKeyboardPreviewView.setTheme(theme);
        mLandKeyboardPreviewView.setTheme(theme);

        Resources res = getAppContext().getResources();
        int width = (int) (DensityUtil.widthPixels - 2 * res.getDimension(R.dimen.skin_preview_width));
        int portHeight = (int) (width / DensityUtil.keyboardPortRatio);
        int landHeight = (int) (width / DensityUtil.keyboardLandRatio);
        mKeyboardPreviewView.setAbsoluteWidthAndHeight(width, portHeight);
        mLandKeyboardPreviewView.setAbsoluteWidthAndHeight(width, landHeight);

        Drawable landBackground = theme.getKeyboardBackground(getAppContext());
        if (landBackground != null) {
            modifyPreviewHegight(landBackground, false, width, landHeight);
        }
        // The portrait side gets its own Drawable from the constant state, because
        // modifyPreviewHegight sets bounds on the drawable and a single shared instance would
        // carry one size for both views.
        Drawable portBackground = theme.getKeyboardBackground(getAppContext()).getConstantState().newDrawable();
        if (portBackground != null) {
            modifyPreviewHegight(portBackground, true, width, portHeight);
        }
        initSkinView();
        setVisibleOrNot();
    }

    /**
     * Resolves mSelectedThemeName. APK skins use their display name; file skins read the first
     * theme name and id from the extracted file info for the given id or note. If no file info
     * exists the name keeps its old value, and when called after a download this is shown as a
     * failed download.
     */
    private void getSkinName(String idOrNote, boolean isDownload) {
        if (mSkin.isApk()) {
            mSelectedThemeName = mSkin.name;
        } else {
            IResourcesManager rm = ThemeFromFileResManager.getInstance();
            IResourcesManager.FileInfos fileInfo = rm.getFileInfo(idOrNote);
            if (fileInfo != null) {
                mSelectedThemeName = fileInfo.getThemeNames()[0];
                // mSkin.id is replaced by the id from the file info, so later reports, lookups and
                // the apply path all use the extracted theme's id.
                mSkin.id = fileInfo.getThemeIds()[0];
                if (mSkin.id != null) {
                    mSelectedThemeId = SkinManager.getHexIntFromStringByDecode(mSkin.id);
                }
            } else {
                if (isDownload) {
                    setNetworkErrorViewVisibility(View.VISIBLE);
                    Toast.makeText(mContext, "fail to down load the skin", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Sizes one preview view and its background to width by height. The view must already have
     * layout params from its parent layout, which are edited in place; requestLayout makes the new
     * size take effect.
     */
    private void modifyPreviewHegight(Drawable mDrawable, boolean isPort, int width, int height) {
        mDrawable.setBounds(0, 0, width, height);
        ViewGroup.LayoutParams mParams;
        if (isPort) {
            mParams = mKeyboardPreviewView.getLayoutParams();
            mParams.height = height;
            mParams.width = width;
            mKeyboardPreviewView.setLayoutParams(mParams);
            mKeyboardPreviewView.setBackgroundDrawable(mDrawable);
            mKeyboardPreviewView.requestLayout();
        } else {
            mParams = mLandKeyboardPreviewView.getLayoutParams();
            mParams.height = height;
            mParams.width = width;
            mLandKeyboardPreviewView.setLayoutParams(mParams);
            mLandKeyboardPreviewView.setBackgroundDrawable(mDrawable);
            mLandKeyboardPreviewView.requestLayout();
        }
    }

    /**
     * Called after each successful draw to reveal what loadData hid and drop the progress view.
     */
    private void setVisibleOrNot() {
        mScrollViewPreView.setVisibility(View.VISIBLE);
        mOKOrPurchaseBtn.setVisibility(View.VISIBLE);
        setProgressViewVisibility(View.GONE);
    }

    /**
     * The OK button starts selected; the APK paths that show a price unselect it.
     */
    private void initView(View view) {
        mScrollViewPreView = (LinearLayout) view.findViewById(R.id.scrollView_preview);
        mKeyboardPreviewView = (KeyboardPreviewView) view.findViewById(R.id.keyboard_preview);
        mLandKeyboardPreviewView = (KeyboardPreviewView) view.findViewById(R.id.keyboard_preview_land);
        mOKOrPurchaseBtn = (Button) view.findViewById(R.id.skin_ok_or_buy_btn);
        mOKOrPurchaseBtn.setSelected(true);
        mOKOrPurchaseBtn.setOnClickListener(this);
        mDeleteIconIv = (ImageView) view.findViewById(R.id.preview_delete_icon);
        mDeleteIconIv.setOnClickListener(this);
        mPreviewIconIv = (ImageView) view.findViewById(R.id.preview_icon);
        mLandPreviewIconIv = (ImageView) view.findViewById(R.id.land_preview_icon);
    }

    /**
     * Logs the colour choice, then recolours both previews. Six buttons send their own user log
     * code and segment key; brown, dark blue and light red fall to the default, logging the white
     * code and broadcasting without a segment key. The new colour comes from the tag set in
     * initColorKey, and clicking the already selected colour skips the redraw. The colour lives
     * only in mSelectedColor until a skin is applied.
     */
    private View.OnClickListener mClickChangeKeytopColor = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setAction("skin_userlog_broadcast");
            int code = UserLog.SKIN_PREVIEW_COLOR_WHITE;
            switch (view.getId()) {
                case R.id.setting_keytop_color_white:
                    code = UserLog.SKIN_PREVIEW_COLOR_WHITE;
                    intent.putExtra("skin_userlog_segment_key", 263);
                    break;
                case R.id.setting_keytop_color_gray:
                    code = UserLog.SKIN_PREVIEW_COLOR_GRAY;
                    intent.putExtra("skin_userlog_segment_key", 264);
                    break;
                case R.id.setting_keytop_color_black:
                    code = UserLog.SKIN_PREVIEW_COLOR_BLACK;
                    intent.putExtra("skin_userlog_segment_key", 265);
                    break;
                case R.id.setting_keytop_color_red:
                    code = UserLog.SKIN_PREVIEW_COLOR_RED;
                    intent.putExtra("skin_userlog_segment_key", 322);
                    break;
                case R.id.setting_keytop_color_orange:
                    code = UserLog.SKIN_PREVIEW_COLOR_ORANGE;
                    intent.putExtra("skin_userlog_segment_key", 323);
                    break;
                case R.id.setting_keytop_color_blue:
                    code = UserLog.SKIN_PREVIEW_COLOR_BLUE;
                    intent.putExtra("skin_userlog_segment_key", 324);
                    break;
                default:
                    break;
            }
            UserLogIntent.sendUserLogItentByBroadcast(App.instance, code);
            mContext.sendBroadcast(intent);
            try {
                int newColor = ((Integer) view.getTag()).intValue();
                if (mSelectedColor != newColor) {
                    mSelectedColor = newColor;
                    Logging.D(TAG, "color is :" + mSelectedColor);
                    resetKeytopColorButtons();
                    view.setSelected(true);
                    mKeyboardPreviewView.setTopColor(mSelectedColor);
                    mKeyboardPreviewView.invalidateKeysWithNewKeytopColor();

                    mLandKeyboardPreviewView.setTopColor(mSelectedColor);
                    mLandKeyboardPreviewView.invalidateKeysWithNewKeytopColor();
                }
            } catch (OutOfMemoryError oom) {
            }
        }
    };

    private void resetKeytopColorButtons() {
        for (ImageButton btn : mKeytopColorButtons) {
            btn.setSelected(false);
        }
    }

    /**
     * The callback is registered before super.onResume so a LOAD_SKIN result finished meanwhile
     * can reach onPostRun; setOkBtn rechecks purchases every time the screen comes back.
     */
    @Override
    public void onResume() {
        registerCallback(LOAD_SKIN, this);
        super.onResume();
        setOkBtn();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Unregisters the LOAD_SKIN callback first so a late download result no longer reaches this
     * fragment, then releases both preview views.
     */
    @Override
    public void onDestroyView() {
        unRegisterCallback(LOAD_SKIN);
        super.onDestroyView();
        if (mKeyboardPreviewView != null) {
            mKeyboardPreviewView.destory();
        }

        if (mLandKeyboardPreviewView != null) {
            mLandKeyboardPreviewView.destory();
        }
    }

    /**
     * Adds the dialog through the child fragment manager; commitAllowingStateLoss lets this run
     * even after state has been saved, at the cost of the dialog not being restored with that
     * state.
     */
    protected void showDialog(SimejiDialogFragment f) {
        FragmentTransaction ft = getChildFragmentManager()
                .beginTransaction();
        ft.add(f, "simeji_dialog_fragment");
        ft.commitAllowingStateLoss();
    }

    /**
     * Removes the two crop cache images; in ONLINE_CACHE_FROM_ONLINE_GALLERY mode it also removes
     * the image files currently shown in the previews.
     */
    public void cancel() {
        File file = new File(mSkinPath, "cache_pic_p.png");
        if (file.exists()) {
            file.delete();
        }
        file = new File(mSkinPath, "cache_pic_l.png");
        if (file.exists()) {
            file.delete();
        }
        if (mEditMode == EDIT_MODE.ONLINE_CACHE_FROM_ONLINE_GALLERY) {
            File temp = new File(mPathPort);
            if (temp.exists()) {
                temp.delete();
            }
            temp = new File(mPathLand);
            if (temp.exists()) {
                temp.delete();
            }
        }
    }

    /**
     * Asks for confirmation with a yes/no dialog; yes deletes the skin, sends one extra log
     * broadcast in LOCAL_IMAGE_EDIT mode, and closes the screen.
     */
    private void delete() {
        SettingMyskinPopupDialogFragment yesno = new SettingMyskinPopupDialogFragment();
        yesno.setStyle(DialogFragment.STYLE_NORMAL,
                R.style.dialogNoTitleDialogInstructionClose);
        Bundle args = new Bundle();
        args.putString("YESNO_DIALOG_FRAGMENT_TITLE",
                getString(R.string.preference_yesno_dialog_title_really_delete));
        args.putBoolean("YESNO_DIALOG_SHOW_YES_BUTTON", true);
        args.putBoolean("YESNO_DIALOG_SHOW_NO_BUTTON", true);
        yesno.setArguments(args);
        yesno.setOnClickYesButtonListener(new SettingMyskinPopupDialogFragment.OnClickYesButtonListener() {
            @Override
            public void onClick() {
                deleteSkin();
                if (mEditMode == EDIT_MODE.LOCAL_IMAGE_EDIT) {
                    Intent intent = new Intent();
                    intent.setAction("skin_userlog_broadcast");
                    intent.putExtra("skin_userlog_segment_key", 130);
                    getAppContext().sendBroadcast(intent);
                }
                finish();
            }
        });

        showDialog(yesno);
    }


    /**
     * Deletes the skin's database row first; only when the count is exactly 1 does it remove the
     * skin folder by name, the crop caches and the current image files. Any other count shows the
     * failure toast and leaves the files in place. The success toast appears only when the folder
     * removal returns true.
     */
    private void deleteSkin() {
        LocalSkinOperator operator = new LocalSkinOperator(getAppContext());
        boolean delete_db = operator.deleteSkin(mSkin.id) == 1 ? true
                : false;
        if (delete_db) {
            boolean delete_file = SkinManager.deleteSkin(mSkin.name);
            if (delete_file) {
                operator.deleteSkin(mSkin.id);
                Toast.makeText(getAppContext(),
                        R.string.skin_delete_success, Toast.LENGTH_LONG)
                        .show();
            }
            File file = new File(mSkinPath, "cache_pic_p.png");
            if (file.exists()) {
                file.delete();
            }
            file = new File(mSkinPath, "cache_pic_l.png");
            if (file.exists()) {
                file.delete();
            }
            if (mPathPort != null) {
                file = new File(mPathPort);
                if (file.exists()) {
                    file.delete();
                }
            }
            if (mPathLand != null) {
                file = new File(mPathLand);
                if (file.exists()) {
                    file.delete();
                }
            }
        } else {
            Toast.makeText(getAppContext(), R.string.skin_delete_fail,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies the portrait and landscape images into the keyboard's own storage through SkinManager
     * and flags the skin for refresh. The finally block closes any stream still open so a failed
     * copy still releases it; IO errors reach the caller, while other exceptions are swallowed.
     * Without an activity nothing is copied.
     */
    private void setSkin(File portrait, File landscape) throws IOException {
        FileInputStream fisPort = null;
        FileInputStream fisLand = null;
        try {
            Activity activity = getActivity();
            if (activity != null) {
                Context context = activity.getApplicationContext();

                fisPort = new FileInputStream(portrait);
                SkinManager.copyPort(context, fisPort);
                fisPort.close();
                fisLand = new FileInputStream(landscape);
                SkinManager.copyLand(context, fisLand);
                fisLand.close();
                if (getActivity() != null && getActivity().getApplicationContext() != null) {
                    SimejiPreference.setIsSkinRefresh(context, true);
                }
            }
        } catch (IOException e1) {
            throw e1;
        } catch (Exception e1) {
            // other failures are ignored; the streams are closed below
        } finally {
            try {
                if (fisPort != null) {
                    fisPort.close();
                }
                if (fisLand != null) {
                    fisLand.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Applies a custom image skin (categoryType 5). It saves the keytop colour and sets the theme
     * to TOGGLE_WALLPAPER with source type 3, then settles the two image files: an existing skin
     * that was not re-cropped keeps mPathPort and mPathLand, while a new or re-cropped skin is
     * renamed to the current time and its crop caches are copied. The skin is then stored in the
     * local database, its extra files are copied in or removed, setSkin installs the images, and a
     * share dialog opens before the screen closes.
     */
    private void apply() {
        UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.SKIN_PREVIEW_APPLY_FOR_CUSTOM);
        Statistics.reportSkin(mSkin.id, groupId, mSkin.name, groupName,
                groupCategory == -1 ? mSkin.categoryType : groupCategory,
                mSkin.category_second, mSkin.isNew, groupType, 3, 2);
        Activity activity = getActivity();
        if (activity != null) {
            SharedPreferences colorPreferences = activity
                    .getApplicationContext().getSharedPreferences(
                            "SHARED_PROCESS_PREFERENCE_KEYTOP_COLOR",
                            Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = colorPreferences.edit();

            editor.putInt("keyboard_preview_keytop_color", mSelectedColor);
            editor.commit();

            SharedPreferences themePref = activity.getApplicationContext().
                    getSharedPreferences("share_process_theme",
                            Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor themeEditor = themePref.edit();

            themeEditor.putInt("theme_preference",
                    ThemeManager.THEME_TYPE.TOGGLE_WALLPAPER.ordinal());
            themeEditor.putString("theme_preference_str", mSkin.name);
            themeEditor.putInt("theme_from_type", 3);
            themeEditor.putString("theme_name", null);
            themeEditor.putString("theme_extpackage", null);
            themeEditor.commit();

            File portrait = null;
            File landscape = null;

            // Reusing the current files needs both to exist; if not, a toast is shown and the
            // method returns, with the colour and theme preferences above already committed.
            if (mIsSelfExist && !isCroped) {
                portrait = new File(mPathPort);
                landscape = new File(mPathLand);
                if (portrait == null || !portrait.exists() || landscape == null || !landscape.exists()) {
                    Util.showToast(activity, R.string.skin_make_filenotexist);
                    return;
                }
            } else {
                // When mPathPort already names a different file, the cache is copied over that
                // file; when it is null or is the cache itself, a folder named after time is made,
                // so time 12345 gives <skinDir>/12345/port.png and, likewise, land.png.
                isCroped = false;
                long time = System.currentTimeMillis();
                mSkin.time = time;
                mSkin.name = String.valueOf(time);

                String pathport = "";
                String pathLand = "";
                File file = new File(mSkinPath, "cache_pic_p.png");
                if (file.exists() && file.length() > 0) {
                    if ((mPathPort != null) && (!file.getAbsolutePath().equals(mPathPort))) {
                        pathport = mPathPort;
                    } else {
                        pathport = mSkinPath + "/" + time + "/" + "port.png";
                        String dirname = mSkinPath + "/" + time;
                        File dir = new File(dirname);
                        if (dir != null && !dir.exists()) {
                            dir.mkdirs();
                        }
                    }
                    SkinManager.copy(file.getAbsolutePath(), pathport);
                    portrait = new File(pathport);
                }

                file = new File(mSkinPath, "cache_pic_l.png");
                if (file.exists() && file.length() > 0) {
                    if ((mPathLand != null) && (!file.getAbsolutePath().equals(mPathLand))) {
                        pathLand = mPathLand;
                    } else {
                        pathLand = mSkinPath + "/" + time + "/" + "land.png";
                        String dirname = mSkinPath + "/" + time;
                        File dir = new File(dirname);
                        if (dir != null && !dir.exists()) {
                            dir.mkdirs();
                        }
                    }

                    SkinManager.copy(file.getAbsolutePath(), pathLand);
                    landscape = new File(pathLand);
                }

                // The caches are deleted whether or not the copies worked, so the next edit starts
                // without stale pictures.
                file = new File(mSkinPath, "cache_pic_p.png");
                if (file.exists()) {
                    file.delete();
                }
                file = new File(mSkinPath, "cache_pic_l.png");
                if (file.exists()) {
                    file.delete();
                }


                if (portrait == null || !portrait.exists() || landscape == null || !landscape.exists()) {
                    Util.showToast(activity, R.string.skin_make_fail);
                    return;
                }

                // A re-made skin deletes the stored skin that its note names and clears the note,
                // so it is saved as a plain custom skin.
                if (mSkin.note != null) {
                    SkinManager.deleteSkin(mSkin.note);
                    mSkin.note = null;
                }
                mIsSelfExist = true;
                // From here the skin counts as saved with the time-based paths, which a later
                // apply without cropping reuses.
                mPathPort = mSkinPath + "/" + time + "/" + "port.png";
                mPathLand = mSkinPath + "/" + time + "/" + "land.png";
            }
            Context applicationContext = activity.getApplicationContext();
            LocalSkinOperator operator = new LocalSkinOperator(applicationContext);
            // The skin row is added on each successful apply, carrying the time-based name for new
            // or re-cropped skins.
            LocalSkinContent content = new LocalSkinContent(mSkin);
            operator.addSkin(content);
            // Controller backgrounds and properties are copied into inner files when the skin has
            // them and deleted otherwise, so the previous skin's copies do not carry over.
            if (mSkin.portController != null) {
                SkinManager.copyTempFileFromSDToInnerFile(getAppContext(), mSkin.portController, "controller_port_bg");
            } else {
                SkinManager.delete(getAppContext(), "controller_port_bg");
            }
            if (mSkin.landController != null) {
                SkinManager.copyTempFileFromSDToInnerFile(getAppContext(), mSkin.landController, "controller_land_bg");
            } else {
                SkinManager.delete(getAppContext(), "controller_land_bg");
            }

            if (mSkin.tempProperties != null) {
                SkinManager.copyTempFileFromSDToInnerFile(getAppContext(), mSkin.tempProperties, "temp.properties");
            } else {
                SkinManager.delete(getAppContext(), "temp.properties");
            }

            // mSkin.id must be skinid_selfskin_ followed by a decimal number: skinid_selfskin_7
            // gives 7, which lifts key_self_skin_max_id from its default of 4 to 7, while a
            // non-numeric suffix throws NumberFormatException.
            int id = Integer.parseInt(mSkin.id.substring("skinid_selfskin_".length(), mSkin.id.length()));
            int maxIndex = SimejiPreference
                    .getIntPreference(getAppContext(), "key_self_skin_max_id", 4);
            if (id > maxIndex) {
                SimejiPreference.save(getAppContext(), "key_self_skin_max_id", id);
            }

            try {
                setSkin(portrait, landscape);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // These flags ask readers of the shared preferences to reload the skin and keytop
            // colour across processes.
            SimejiPreference.setIsSkinRefresh(getAppContext(), true);
            KeyTopColorManager.getInstance().setNeedRefreshInterProcess(getAppContext(), true);
            setIconVisible();
            mKeyboardPreviewView.saveFrame();
            Bundle bundle = new Bundle();
            bundle.putParcelable("skin", mSkin);
            bundle.putString("group_id", groupId);
            bundle.putString("group_name", groupName);
            bundle.putInt("group_category_type", groupCategory);
            DialogFragment shareFragemtn = new ShareDialogFragment();
            shareFragemtn.setArguments(bundle);
            shareFragemtn.show(getFragmentManager(), "Share");
            // The share dialog is shown through the fragment manager holding this fragment, so it
            // stays up after finish closes this screen.
            finish();

            SimejiPreference.saveBooleanInMulti(getAppContext(), "key_applied_skin", true);
        }
    }

    /**
     * Applies a store or bundled skin. It records the skin in the local database, writes the theme
     * preference keys by kind, saves the keytop colour, works out the theme id and flick popup
     * colour, sets refresh flags, shows the share dialog and closes. isFromGroup is true only from
     * onIabPurchaseFinished, where every skin of groupSkinList is added with the group's type and
     * id.
     */
    private void applyByThemeId(boolean isFromGroup) {
        if (!isFromGroup) {
            UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.SKIN_PREVIEW_APPLY);
        }
        Statistics.reportSkin(mSkin.id, groupId, mSkin.name, groupName,
                groupCategory == -1 ? mSkin.categoryType : groupCategory,
                mSkin.category_second, mSkin.isNew, groupType, 3, 2);

        LocalSkinOperator operator = new LocalSkinOperator(getAppContext());
        if (isFromGroup) {
            for (Skin skin : groupSkinList) {
                LocalSkinContent content = new LocalSkinContent(skin.id, skin.name, skin.ptType,
                        groupType, System.currentTimeMillis(), skin.note, groupId, skin.version);
                operator.addSkin(content);
            }
        } else if (mSkin.isLocal()) {
            // Local skins of type 2 are skipped; other local skins are added with their own type
            // and skuId.
            if (mSkin.type != 2) {
                LocalSkinContent content = new LocalSkinContent(mSkin.id, mSkin.name,
                        mSkin.ptType, mSkin.type, System.currentTimeMillis(),
                        mSkin.note, mSkin.skuId, mSkin.version);
                operator.addSkin(content);
            }
        } else {
            // Store skins are added with the group type and, when there is a group, the group's
            // Google id instead of the skin's skuId.
            LocalSkinContent content = new LocalSkinContent(mSkin.id, mSkin.name,
                    mSkin.ptType, groupType, System.currentTimeMillis(),
                    mSkin.note, (groupId != null ? groupGoogleId : mSkin.skuId), mSkin.version);
            operator.addSkin(content);
        }

        SharedPreferences.Editor editor = mThemePreferences.edit();
        // APK skins are identified by their decoded theme id; theme_preference_str becomes
        // FROM_APK_ plus that id, so id 12 gives FROM_APK_12, with source type 1.
        if (mSkin.isApk()) {
            editor.putInt("theme_preference", mSelectedThemeId);
            editor.putInt("theme_from_type", 1);
            editor.putString("theme_preference_str", "FROM_APK_" + mSelectedThemeId);
            if (mSkin.portController != null) {
                SkinManager.copyTempFileFromSDToInnerFile(getAppContext(), mSkin.portController, "controller_port_bg");
            } else {
                SkinManager.delete(getAppContext(), "controller_port_bg");
            }
            if (mSkin.landController != null) {
                SkinManager.copyTempFileFromSDToInnerFile(getAppContext(), mSkin.landController, "controller_land_bg");
            } else {
                SkinManager.delete(getAppContext(), "controller_land_bg");
            }
            SimejiPreference.setIsSkinRefresh(getAppContext(), true);
        } else if (mSkin.ptType == 1) {
            // Bundled themes each map to a fixed THEME_TYPE ordinal; the two older ids use
            // THEME_TYPE_OLD ordinals with source type 0, the newer ones source type 3. These
            // branches commit early, and the commit after the chain adds theme_name and
            // theme_extpackage.
            if (mSkin.id.equals("skinid_default_toggle_material_white")) {
                editor.putString("theme_preference_str", mSkin.id);
                editor.putInt("theme_preference", ThemeManager.THEME_TYPE.TOGGLE_MATERIAL_WHITE.ordinal());
                editor.putInt("theme_from_type", 3);
                editor.commit();
                SimejiPreference.setIsSkinRefresh(getAppContext(), true);
            } else if (mSkin.id.equals("skinid_default_toggle_material_black")) {
                editor.putString("theme_preference_str", mSkin.id);
                editor.putInt("theme_preference", ThemeManager.THEME_TYPE.TOGGLE_MATERIAL_BLACK.ordinal());
                editor.putInt("theme_from_type", 3);
                editor.commit();
                SimejiPreference.setIsSkinRefresh(getAppContext(), true);
            } else if (mSkin.id.equals("skinid_default_toggle_white")) {
                editor.putString("theme_preference_str", mSkin.id);
                editor.putInt("theme_preference", ThemeManager.THEME_TYPE.TOGGLE_WHITE.ordinal());
                editor.putInt("theme_from_type", 3);
                editor.commit();
                SimejiPreference.setIsSkinRefresh(getAppContext(), true);
            } else if (mSkin.id.equals("skinid_default_toggle_normal")) {
                editor.putString("theme_preference_str",
                        mSkin.id);
                editor.putInt("theme_preference",
                        ThemeManager.THEME_TYPE.DEFAULT.ordinal());
                editor.putInt("theme_from_type",
                        3);
                editor.commit();
                SimejiPreference.setIsSkinRefresh(getAppContext(), true);
            } else if (mSkin.id.equals("541ff05150f09f542e000007")) {
                editor.putString("theme_preference_str", mSkin.id);
                editor.putInt("theme_preference", ThemeManager.THEME_TYPE_OLD.TOGGLE_PINK.ordinal());
                editor.putInt("theme_from_type", 0);
                editor.commit();
                SimejiPreference.setIsSkinRefresh(getAppContext(), true);
            } else if (mSkin.id.equals("53d9a92950f09fbb4b000061")) {
                editor.putString("theme_preference_str", mSkin.id);
                editor.putInt("theme_preference", ThemeManager.THEME_TYPE_OLD.TOGGLE_BLACK.ordinal());
                editor.putInt("theme_from_type", 0);
                editor.commit();
                SimejiPreference.setIsSkinRefresh(getAppContext(), true);
            } else {
                // Any other theme skin uses source type 2 and is installed by clearing the inner
                // folder under the app's /data/data directory and copying files into it: a folder
                // named by note supplies its xhdpi drawables and temp.properties, otherwise a
                // folder named by id is copied as a button skin.
                editor.putString("theme_preference_str", mSkin.id);
                editor.putInt("theme_from_type", 2);
                String innerPath = "/data/data/" + App.instance.getPackageName() + "/inner";
                SkinManager.deleteSkinFile(innerPath);
                File dir = new File(innerPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                if (new File(mSkinPath + "/" + mSkin.note).exists()) {
                    SkinManager.copyWholeFileFromSDToInnerFile(
                            getAppContext(), mSkinPath + "/" + mSkin.note + "/resource/res/drawable-xhdpi/", ""
                            , mSelectedThemeName);
                    SkinManager.copySkinFileFromSDToInnerFile(getAppContext(), mSkinPath + "/" + mSkin.note + "/temp.properties"
                            , "temp.properties");
                } else if (new File(mSkinPath + "/" + mSkin.id).exists()) {
                    SkinManager.copyButtonSkinToInnerFile(getAppContext(), mSkin, mSelectedThemeName);
                }

                SimejiPreference.setIsSkinRefresh(getAppContext(), true);
            }
        } else if (mSkin.ptType == 0) {
            // Image skins copy the two background files drawn by setDefaultSkin; if either failed
            // to decode, the existing inner images are left as they were.
            if (mBgDrawable != null && mLandBgDrawable != null) {
                SkinManager.copyTempFileFromSDToInnerFile(getAppContext(), mPathPort, "port_bg.png");
                SkinManager.copyTempFileFromSDToInnerFile(getAppContext(), mPathLand, "land_bg.png");
            }
            if (mSkin.portController != null) {
                SkinManager.copyTempFileFromSDToInnerFile(getAppContext(), mSkin.portController, "controller_port_bg");
            } else {
                SkinManager.delete(getAppContext(), "controller_port_bg");
            }
            if (mSkin.landController != null) {
                SkinManager.copyTempFileFromSDToInnerFile(getAppContext(), mSkin.landController, "controller_land_bg");
            } else {
                SkinManager.delete(getAppContext(), "controller_land_bg");
            }

            if (mSkin.tempProperties != null) {
                SkinManager.copyTempFileFromSDToInnerFile(getAppContext(), mSkin.tempProperties, "temp.properties");
            } else {
                SkinManager.delete(getAppContext(), "temp.properties");
            }

            editor.putString("theme_preference_str", mSkin.id);
            editor.putInt("theme_from_type", 3);
            editor.putInt("theme_preference", ThemeManager.THEME_TYPE.TOGGLE_WALLPAPER.ordinal());
            SimejiPreference.setIsSkinRefresh(getAppContext(), true);
        }

        // Both keys are written for every kind of skin, so the note serves as theme_extpackage,
        // and a null value removes the key from the preferences.
        editor.putString("theme_name", mSelectedThemeName);
        editor.putString("theme_extpackage", mSkin.note);
        editor.commit();

        editor = mColorPreferences.edit();
        editor.putInt("keyboard_preview_keytop_color", mSelectedColor);
        editor.commit();

        // theme id
        Pair<Integer, String> idAndName = SkinManager.getThemeIdAndName(mSkin.id);
        // The theme id is looked up by id, then by note; APK skins keep the id decoded earlier.
        if (idAndName == null) {
            idAndName = SkinManager.getThemeIdAndName(mSkin.note);
        }
        if (idAndName != null && !mSkin.isApk()) {
            mSelectedThemeId = idAndName.first;
        }

        // Built-in new-UI themes, with ids below LOCAL_NEW_UI_THEME_LEN, restore the flick popup
        // colour saved under the flick_prev_ keys with 5 as the default; any other theme writes
        // its own id as the popup colour index for both the plain and _en keys.
        if (mSelectedThemeId < LocalThemeUtil.LOCAL_NEW_UI_THEME_LEN) {
            Logging.D(TAG, "saveCurrentFlickPopupType " + mSelectedThemeId);
            SimejiPreference.saveIntAboutThemePreference(getAppContext(), "flick_pref_color_index",
                    SimejiPreference.getIntAboutThemePreference(getAppContext(), "flick_prev_pref_color_index", 5));
            SimejiPreference.saveIntAboutThemePreference(getAppContext(), "flick_pref_color_index_en",
                    SimejiPreference.getIntAboutThemePreference(getAppContext(), "flick_prev_pref_color_index_en", 5));
        } else {
            Logging.D(TAG, "saveCurrentFlickPopupType " + mSelectedThemeId);
            SimejiPreference.saveIntAboutThemePreference(getAppContext(), "flick_pref_color_index", mSelectedThemeId);
            SimejiPreference.saveIntAboutThemePreference(getAppContext(), "flick_pref_color_index_en", mSelectedThemeId);
        }

        KeyTopColorManager.getInstance().setNeedRefreshInterProcess(getAppContext(), true);

        if (mKeyboardPreviewView != null)
            mKeyboardPreviewView.saveFrame();

        Bundle bundle = new Bundle();
        bundle.putParcelable("skin", mSkin);
        bundle.putString("group_id", groupId);
        bundle.putString("group_name", groupName);
        bundle.putInt("group_category_type", groupCategory);
        DialogFragment shareFragemtn = new ShareDialogFragment();
        shareFragemtn.setArguments(bundle);
        shareFragemtn.show(getFragmentManager(), "Share");
        finish();

        SimejiPreference.saveBooleanInMulti(getAppContext(), "key_applied_skin", true);
    }

    private void setIconVisible() {
        mDeleteIconIv.setVisibility(View.VISIBLE);
    }

    /**
     * Both overrides turn on the inherited progress and network error views that the loading paths
     * show and hide.
     */
    @Override
    protected boolean useProgressView() {
        return true;
    }

    @Override
    protected boolean useNetErrorView() {
        return true;
    }

    /**
     * Billing inventory callback: a failure changes nothing; on success the skin is marked bought
     * and the button relabelled when the inventory holds the group's Google id, or without a group
     * the skin's skuId. Only mSkin.purchased is set here; groupPurchased is set by setOkBtn.
     */
    @Override
    public void onQueryInventoryFinished(IabResult result,
                                         Inventory inventory) {
        Logging.D(TAG, "Query inventory finished.");
        if (result.isFailure()) {
            return;
        }
        Logging.D(TAG, "Query inventory was successful.");
        if (groupId != null) {
            if (inventory.hasPurchase(groupGoogleId)) {
                mSkin.purchased = true;
                mOKOrPurchaseBtn.setText(getAppContext().getText(R.string.skin_detail_btn_apply));
            }
        } else {
            if (mSkin != null) {
                if (inventory.hasPurchase(mSkin.skuId)) {
                    mSkin.purchased = true;
                    mOKOrPurchaseBtn.setText(getAppContext().getText(R.string.skin_detail_btn_apply));
                }
            }
        }
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        Logging.D(TAG, "Purchase finished: " + result + ", purchase: "
                + info);
        if (mSkin == null) {
            return;
        }

        if (result.isFailure()) {
            Statistics.reportSkin(mSkin.id, groupId, mSkin.name, groupName,
                    groupCategory == -1 ? mSkin.categoryType : groupCategory,
                    mSkin.category_second, mSkin.isNew, groupType, 3, 6);
            return;
        }
        Statistics.reportSkin(mSkin.id, groupId, mSkin.name, groupName,
                groupCategory == -1 ? mSkin.categoryType : groupCategory,
                mSkin.category_second, mSkin.isNew, groupType, 3, 5);

        if (groupId != null) {
            mSkin.purchased = true;
            mOKOrPurchaseBtn.setText(getAppContext().getText(R.string.skin_detail_btn_apply));
            SimejiPreference.save(App.instance, "key_fee_skin_purchased_id", groupId);
        } else {
            mSkin.purchased = true;
            mOKOrPurchaseBtn.setText(getAppContext().getText(R.string.skin_detail_btn_apply));
            if (mSkin != null) {
                if (mSkin.ptType == 0) {
                    SimejiPreference.save(App.instance, "key_fee_skin_purchased_id", mSkin.id);
                    Logging.D(TAG, "id is " + mSkin.id);
                } else {
                    SimejiPreference.save(App.instance, "key_fee_skin_purchased_id", mSkin.note);
                    Logging.D(TAG, "id is " + mSkin.note);
                }
            }
        }

        if (mSkin.categoryType == 5) {
            apply();
        } else {
            applyByThemeId(true);
        }
        Logging.D(TAG, "Purchase successful.");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SkinManager.RESULT_CROP_PORT:
                case SkinManager.RESULT_CROP_LAND:
                    crop(requestCode, data);
                    mSkin.name = String.valueOf(System.currentTimeMillis());
                    mSkin.note = null;
                    break;
                case SkinManager.RESULT_PICK_PORT:
                    cropPicture(SkinManager.RESULT_CROP_PORT, data);
                    break;
                case SkinManager.RESULT_PICK_LAND:
                    cropPicture(SkinManager.RESULT_CROP_LAND, data);
                    break;
                case SkinManager.RESULT_CROP_PORT_MODIFY:
                    doPickPictureProcess(SkinManager.RESULT_CROP_PORT_MODIFY, true, data, mSkin);
                    break;
                case SkinManager.RESULT_CROP_LAND_MODIFY:
                    doPickPictureProcess(SkinManager.RESULT_CROP_LAND_MODIFY, false, data, mSkin);
                    break;
                case SkinManager.RESULT_PICK_PORT_MODIFY:
                    cropPicture(SkinManager.RESULT_CROP_PORT_MODIFY, data);
                    break;
                case SkinManager.RESULT_PICK_LAND_MODIFY:
                    cropPicture(SkinManager.RESULT_CROP_LAND_MODIFY, data);
                    break;
            }
        }
    }

    @Override
    public void buy(String sku, int requestCode, String price) {
        UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.SKIN_PREVIEW_BUY);
        super.buy(sku, requestCode, price);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.skin_ok_or_buy_btn: {
                if (groupId != null) {
                    if (!groupPurchased && groupType == 2) {
                        buy(groupGoogleId, 1001, String.valueOf(groupPrice));
                    } else {
                        if (isReward) {
                            UserLogIntent.sendUserLogItentByBroadcast(App.instance, 668);
                        }
                        applyByThemeId(false);
                    }
                } else {
                    if (mSkin != null) {
                        if (mSkin.isLocal() && mSkin.ptType == 1) {
                            Statistics.reportSkin(mSkin.id, mSkin.note, mSkin.name, mSkin.categoryType, 2);
                        } else {
                            Statistics.reportSkin(mSkin.id, null, mSkin.name, mSkin.categoryType, 2);
                        }
                    }
                    if (!mSkin.purchased && (mSkin.type == 2)) {
                        buy(mSkin.skuId, 1001, String.valueOf(mSkin.price));
                    } else {
                        if (mSkin.categoryType == 5) {
                            apply();
                        } else {
                            applyByThemeId(false);
                        }
                    }
                }
                break;
            }
            case R.id.preview_delete_icon:
                delete();
                break;
            case R.id.keyboard_preview:
                pickPicture(mSkin, SkinManager.RESULT_PICK_PORT_MODIFY);
                break;
            case R.id.keyboard_preview_land:
                pickPicture(mSkin, SkinManager.RESULT_PICK_LAND_MODIFY);
                break;
        }
    }

    @Override
    protected void doPickPictureProcess(int type, boolean isPort, Intent data, Skin skin) {
        if (skin == null) {
            skin = ((Skin) getArguments().getParcelable("skin"));
        }
        super.doPickPictureProcess(type, isPort, data, skin);

        if (skin.port == null || skin.land == null) {
            File dir = ExternalStrageUtil.createSkinDir();
            if (!dir.exists()) {
                return;
            }
            String dirPath = dir.getAbsolutePath()
                    + File.separator;
            if (skin.port == null) {
                skin.port = dirPath + "cache_pic_p.png";
            }
            if (skin.land == null) {
                skin.land = dirPath + "cache_pic_l.png";
            }
            mIsSelfExist = false;
        }
        isCroped = true;
        setDefaultSkin(skin, false);
        mKeyboardPreviewView.setOnClickListener(this);
        mLandKeyboardPreviewView.setOnClickListener(this);
        mPreviewIconIv.setVisibility(View.VISIBLE);
        mLandPreviewIconIv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.SKIN_PREVIEW_BACK);
        super.onBackPressed();
    }

    /**
     * The four ad callbacks do nothing on this screen.
     */
    @Override
    public void addAdIntoApp(SimejiAd simejiAd, int index) {

    }

    @Override
    public void deleteAdIntoApp(SimejiAd simejiAd, int index) {

    }

    @Override
    public void setUserLogIfExceptions(SimejiAd simejiAd, int index) {

    }

    @Override
    public void setUserLogAdRequest(SimejiAd simejiAd, int index) {

    }

    /**
     * Edit modes compared in cancel and delete; of these, only ONLINE_CACHE_FROM_ONLINE_GALLERY
     * and LOCAL_IMAGE_EDIT are tested in this class.
     */
    private enum EDIT_MODE {
        LOCAL_IMAGE_EDIT,
        LOCAL_ADD,
        ONLINE_CACHE_FROM_LOCAL,
        ONLINE_CACHE_FROM_ONLINE_GALLERY,
    }
}
