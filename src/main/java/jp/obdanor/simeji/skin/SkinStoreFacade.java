/*
 * Turns skin-store JSON fetched by HTTP GET into the entity objects and row-shaped lists that the
 * store screens display, and reads the local skin database to list owned skins or mark them as
 * owned. Most fetch methods add a device query (screen pixels, density, app version) from
 * getCommitProperty, send the URL through getJSONDataFromServer, map each skin object with
 * getSkin, and set purchased by matching Google Play SKU ids against getPurchasedSkinListNoWrap.
 * wrap and wrapSkins flatten Category objects into a List<Object> in which a Category header can
 * be followed by Skin[] rows as wide as that category's column count. Some methods build two-slot
 * rows themselves instead. The banner helpers download images into a banner directory after
 * checking that each target path stays inside it.
 */
package jp.obdanor.simeji.skin;

import android.content.Context;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.util.ExternalStrageUtil;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.obdanor.simeji.database.LocalSkinContent;
import jp.obdanor.simeji.database.LocalSkinOperator;
import jp.obdanor.simeji.rewardads.RewardAdsUtils;
import jp.obdanor.simeji.skin.entity.Banner;
import jp.obdanor.simeji.skin.entity.Category;
import jp.obdanor.simeji.skin.entity.Skin;
import jp.obdanor.simeji.skin.entity.SkinCategory;
import jp.obdanor.simeji.skin.entity.SkinGroup;
import jp.obdanor.simeji.util.DensityUtil;
import jp.obdanor.simeji.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * view层中对于服务器端拿到的数据，根据请求的类型将其转换成能够对应的格式
 * 并且将一些缓存从此层统一管理起来
 *
 */
public class SkinStoreFacade {

    /**
     * Log tag for the Logging calls in this class, taken from the class's simple name.
     */
    private static final String TAG = SkinStoreFacade.class.getSimpleName();

    /**
     * 获取首页的热门主题
     *
     * @return wrap 包装过的数据
     * @throws IOException
     * @throws JSONException
     */
    public static List<Object> getSkinHomepageData(Context context)
            throws IOException, JSONException {
        // The request is the fixed homepage endpoint plus the device query. getCommitProperty adds
        // no leading separator, so the endpoint string itself must end in '?'.
        StringBuffer sb;
        sb = new StringBuffer();
        sb.append("http://store.example/newer_skin/api/homepage.php?");
        sb.append(getCommitProperty());
        String url = sb.toString();
        String jsonStr = getJSONDataFromServer(url);
        // A null body gives a null return rather than an empty list, so callers must treat null as
        // no data.
        if (jsonStr == null) {
            Logging.V(TAG, "jsonStr is null");
            return null;
        }
        // The homepage response is a top-level JSON array with one object per category section. A
        // malformed body throws JSONException to the caller.
        JSONArray jsonArray = new JSONArray(jsonStr);
        List<Category> categories = new ArrayList<Category>();
        // The purchased list is loaded once before the loop, so every skin is compared with the
        // same snapshot of the local paid-skin table instead of querying the database once per
        // skin.
        List<Skin> purchasedSkinList = getPurchasedSkinListNoWrap(context);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonCategory = (JSONObject) jsonArray.get(i);
            if (jsonCategory != null) {
                Category category = new Category();
                // The category id is the array position, so sections get ids 0, 1, 2 in the order
                // the server returns them.
                category.id = i;
                // categoryType must be set before getName on the next line, because the localized
                // section name is looked up from it.
                category.categoryType = jsonCategory.optInt("category");
                category.name = category.getName(context.getResources());
                category.moreUrl = jsonCategory.optString("moreurl");
                category.more = jsonCategory.optBoolean("more");
                // rownum becomes the column count that wrap later uses to cut this section into
                // rows. For example, rownum 3 with 7 skins gives rows of 3, 3 and 1, and the last
                // row is padded with nulls.
                category.column = jsonCategory.optInt("rownum");
                JSONArray jsonSkinList = jsonCategory.optJSONArray("skinlist");
                int len = jsonSkinList.length();
                for (int j = 0; j < len; j++) {
                    JSONObject jsonSkin = jsonSkinList.optJSONObject(j);
                    Skin skin = getSkin(jsonSkin);
                    // Each skin takes the section's categoryType, replacing the 0 that getSkin
                    // sets.
                    skin.categoryType = category.categoryType;
                    // Ownership is decided by matching SKU ids, not skin ids.
                    skin.purchased = containsInDBData(purchasedSkinList, skin);
                    category.addSkin(skin);
                }
                categories.add(category);
            }
        }
        // needCate true puts each Category object in front of its Skin[] rows, so the list can
        // draw a section header before the skins.
        return wrap(categories, true);
    }

    /**
     * Result holder for getAllSkinData. skinList holds Skin[] rows: at most one row containing
     * every top skin, followed by two-slot rows.
     */
    public static class ListHolder {
        public List<Banner> banners;
        public List<SkinCategory> skinCategories;
        public List<Object> skinList;
    }

    /**
     * Fetches the full store page from the caller's skinUrl with the device query added, so
     * skinUrl must already end in '?' or '&'. The response object's data field holds categorylist,
     * bannerlist and skinlist. A null body returns null, and a missing data object returns a
     * holder of empty lists.
     */
    public static ListHolder getAllSkinData(Context context, String skinUrl)
            throws IOException, JSONException {
        StringBuffer sb;
        sb = new StringBuffer();
        sb.append(skinUrl);
        sb.append(getCommitProperty());
        String url = sb.toString();
        String jsonStr = getJSONDataFromServer(url);
        if (jsonStr == null) {
            Logging.V(TAG, "jsonStr is null");
            return null;
        }
        List<Skin> purchasedSkinList = getPurchasedSkinListNoWrap(context);
        List<Banner> banners = new ArrayList<>();
        List<SkinCategory> skinCategories = new ArrayList<>();
        List<Object> skins = new ArrayList<>();

        ListHolder result = new ListHolder();

        JSONObject jsonRoot = new JSONObject(jsonStr);

        if (jsonRoot == null) {
            result.banners = banners;
            result.skinCategories = skinCategories;
            result.skinList = skins;
            return result;
        }
        // Without a data object the method returns empty lists rather than null, so callers can
        // tell a missing response (null) from an empty payload.
        JSONObject jsonCategory = jsonRoot.optJSONObject("data");
        if (jsonCategory == null) {
            result.banners = banners;
            result.skinCategories = skinCategories;
            result.skinList = skins;
            return result;
        }
        JSONArray jsonList = jsonCategory.optJSONArray("categorylist");
        int len = jsonList.length();
        for (int i = 0; i < len; i++) {
            JSONObject jsonObject = jsonList.optJSONObject(i);
            SkinCategory skinCategory = new SkinCategory();
            // The category tile id is taken from the thumbnail field, not from an identifier
            // field.
            skinCategory.id = jsonObject.optString("thumbnail");
            skinCategory.name = jsonObject.optString("name");
            skinCategory.image = jsonObject.optString("imageurl");
            skinCategory.url = jsonObject.optString("moreurl");
            skinCategories.add(skinCategory);
        }

        // 拿到banner
        JSONObject jsonObjects = jsonCategory.optJSONObject("bannerlist");
        // getJSONArray throws JSONException when toplist is missing, unlike the opt lookups around
        // it.
        jsonList = jsonObjects.getJSONArray("toplist");
        len = jsonList.length();
        for (int i = 0; i < len; i++) {
            JSONObject jsonObject = jsonList.optJSONObject(i);
            int type = jsonObject.optInt("type");
            // Top banners whose type falls outside 0..4 are dropped, so type 5 or -1 is skipped. A
            // missing type reads as 0 and is kept.
            if (type < 0 || type >= 5) {
                continue;
            }
            Banner banner = new Banner();
            // Height-to-width ratio used for layout. Top banners use 160/255 (about 0.63) and
            // common banners use 80/255 (about 0.31), so fallback banners are drawn half as tall.
            banner.hwRatio = 160f / 255;
            banner.id = jsonObject.optString("thumbnail");
            banner.banner = jsonObject.optString("banner");
            banner.type = jsonObject.optInt("type");
            banner.url = jsonObject.optString("url");
            banner.title = jsonObject.optString("title");
            banner.simejiCampaignId = jsonObject.optString("campaign_id");
            banners.add(banner);
        }

        // Common banners are a fallback, read only when no top banner passed the type filter. They
        // are not filtered by type.
        if (banners.size() == 0) {
            jsonList = jsonObjects.getJSONArray("commonlist");
            len = jsonList.length();
            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = jsonList.optJSONObject(i);
                Banner banner = new Banner();
                banner.hwRatio = 80f / 255;
                banner.id = jsonObject.optString("thumbnail");
                banner.banner = jsonObject.optString("banner");
                banner.url = jsonObject.optString("url");
                banner.type = jsonObject.optInt("type");
                banner.title = jsonObject.optString("title");
                banner.simejiCampaignId = jsonObject.optString("campaign_id");
                banners.add(banner);
            }
        }

        // 拿到skinlist
        jsonObjects = jsonCategory.optJSONObject("skinlist");
        jsonList = jsonObjects.optJSONArray("toplist");
        len = jsonList.length();
        // Every top skin goes into one array, so the first skinList row can be wider than two.
        // That row is added only when it is not empty.
        Skin[] skinArray = new Skin[len];
        for (int i = 0; i < len; i++) {
            JSONObject jsonObject = jsonList.optJSONObject(i);
            Skin skin = getSkin(jsonObject);
            // Top skins are tagged TYPE_TOP_SKIN. Common-list skins keep the categoryType of 0
            // that getSkin gives them.
            skin.categoryType = Category.TYPE_TOP_SKIN;
            skin.purchased = containsInDBData(purchasedSkinList, skin);
            skinArray[i] = skin;
        }
        if (skinArray.length > 0) {
            skins.add(skinArray);
        }

        jsonList = jsonObjects.optJSONArray("commonlist");
        len = jsonList.length();
        // Pairs the common skins into two-slot rows. With an odd count the last row's second slot
        // stays null; for example, 5 skins give [0,1], [2,3], [4,null].
        for (int i = 0; i < len; i += 2) {
            skinArray = new Skin[2];
            for (int j = 0; j < 2 && i + j < len; j++) {
                JSONObject jsonObject = jsonList.optJSONObject(i + j);
                Skin skin = getSkin(jsonObject);
                skin.purchased = containsInDBData(purchasedSkinList, skin);
                skinArray[j] = skin;
            }
            skins.add(skinArray);
        }

        result.banners = banners;
        result.skinCategories = skinCategories;
        result.skinList = skins;
        return result;
    }

    /**
     * 更多页面的具体主题的列表 或者 每个主题组的具体列表
     *
     * @param context
     * @param moreUrl 访问的地址
     * @return
     * @throws IOException
     * @throws JSONException
     */
    public static List<Object> getSkinCategoryList(Context context,
                                                   String moreUrl) throws IOException, JSONException {
        // Returns null when there is no URL or no body. This method does not add the device query,
        // so moreUrl is requested exactly as given.
        List<Object> skins = null;
        String url = moreUrl;
        if (url != null) {
            String jsonStr = getJSONDataFromServer(url);
            if (jsonStr != null) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (jsonObject != null) {
                    // Reads the data array and lays its skins out two per row, the same way
                    // getAllSkinData handles its common list.
                    JSONArray jsonArr = jsonObject.optJSONArray("data");
                    jsonArr.length();
                    int len = jsonArr.length();
                    skins = new ArrayList<Object>();
                    List<Skin> purchasedSkinList = getPurchasedSkinListNoWrap(context);
                    // For example, 3 skins give rows [0,1] and [2,null]. An empty data array
                    // yields an empty list, not null.
                    for (int i = 0; i < len; i += 2) {
                        Skin[] skinArray = new Skin[2];
                        for (int j = 0; j < 2 && i + j < len; j++) {
                            Skin skin = getSkin(jsonArr.optJSONObject(i + j));
                            skin.purchased = containsInDBData(purchasedSkinList, skin);
                            skinArray[j] = skin;
                        }
                        skins.add(skinArray);
                    }
                }
            }
        }
        return skins;
    }

    /**
     * Adds the device query to moreUrl and delegates to getSkinCategoryList. IOException and
     * JSONException are printed and become a null return, so callers see only null on failure.
     */
    public static List<Object> getMorePageSkinCategoryList(Context context,
                                                           String moreUrl) {
        StringBuffer sb = new StringBuffer();
        sb.append(moreUrl);
        sb.append(getCommitProperty());
        Logging.D(TAG, sb.toString());
        try {
            return getSkinCategoryList(context, sb.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same two-per-row layout as getSkinCategoryList. Each skin is also stamped with the given
     * category type and with order, its zero-based index in the data array; for example, the right
     * slot of the second row gets order 3.
     */
    public static List<Object> getSkinTwoColumnList(Context context,
                                                    String moreUrl, int category_type) throws IOException, JSONException {
        List<Object> skins = null;
        String url = moreUrl;
        if (url != null) {
            String jsonStr = getJSONDataFromServer(url);
            if (jsonStr != null) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (jsonObject != null) {
                    JSONArray jsonArr = jsonObject.optJSONArray("data");
                    jsonArr.length();
                    int len = jsonArr.length();
                    skins = new ArrayList<Object>();
                    List<Skin> purchasedSkinList = getPurchasedSkinListNoWrap(context);
                    for (int i = 0; i < len; i += 2) {
                        Skin[] skinArray = new Skin[2];
                        for (int j = 0; j < 2 && i + j < len; j++) {
                            Skin skin = getSkin(jsonArr.optJSONObject(i + j));
                            skin.order = i + j;
                            skin.categoryType = category_type;
                            skin.purchased = containsInDBData(purchasedSkinList, skin);
                            skinArray[j] = skin;
                        }
                        skins.add(skinArray);
                    }
                }
            }
        }
        return skins;
    }

    /**
     * Returns the fragment pixel=WxH&density=D&version=V with no leading separator. Callers supply
     * the '?' or '&' around it. The DensityUtil and App static values are read at call time, so
     * the query reflects whatever those fields hold at that moment.
     */
    private static String getCommitProperty() {
        StringBuffer sb = new StringBuffer();
        sb.append("pixel").append("=").append(DensityUtil.widthPixels)
                .append("X").append(DensityUtil.heightPixels);
        sb.append("&").append("density").append("=").append(DensityUtil.density);
        sb.append("&").append("version").append("=").append(App.sVersionName);
        return sb.toString();
    }

    /**
     * Fetches a skin group from url exactly as given, with no device query added. The data object
     * fills the group's metadata. checkSkinGroupPurchased sets purchased by identifier, and each
     * skinlist entry becomes a Skin carrying the group id in note and the group's SKU.
     */
    public static SkinGroup getSkinGroup(String url) throws IOException,
            JSONException {
        String jsonStr = getJSONDataFromServer(url);
        if (jsonStr == null) {
            Logging.V(TAG, "jsonStr is null");
            return null;
        }
        JSONObject jsonRoot = new JSONObject(jsonStr);
        SkinGroup sg = null;
        if (jsonRoot != null) {
            JSONObject jsonObject = jsonRoot.optJSONObject("data");
            sg = new SkinGroup();
            sg.begintime = jsonObject.optString("public_begtime");
            // The top-level category is fixed at 0 for groups.
            sg.category = 0;
            sg.category_second = jsonObject.optInt("category_sencond");
            sg.closeDate = jsonObject.optString("public_endtime");
            sg.detailText = jsonObject.optString("description");
            sg.detailUrl = jsonObject.optString("link");
            sg.googleplayid = jsonObject.optString("google_play_id");
            sg.name = jsonObject.optString("title");
            sg.price = jsonObject.optInt("price");
            sg.themeurl = jsonObject.optString("themeurl");
            sg.banner = jsonObject.optString("banner");
            sg.subtitle = jsonObject.optString("subtitle");
            sg.id = jsonObject.optString("identifier");
            sg.type = jsonObject.optInt("payment");
            sg.copyright = jsonObject.optString("copyright");
            sg.purchased = checkSkinGroupPurchased(sg);
            JSONArray jsonArray = jsonObject.optJSONArray("skinlist");
            // When skinlist is absent or empty, skins is left unassigned, so consumers must handle
            // a group without a skin list.
            if (null != jsonArray && jsonArray.length() > 0) {
                sg.skins = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    Skin skin = getSkin(jsonArray.getJSONObject(i));
                    skin.note = sg.id;
                    // The child's own google_play_id is overwritten with the group SKU, so
                    // SKU-based checks such as containsInDBData compare children against the
                    // group's SKU.
                    skin.skuId = sg.googleplayid;
                    sg.skins.add(skin);
                }
            }
        }
        return sg;
    }

    /**
     * Matches the group identifier against the skinId of each paid-skin row, unlike
     * containsInDBData, which matches SKUs. It opens the database through App.instance rather than
     * a passed Context.
     */
    private static boolean checkSkinGroupPurchased(SkinGroup sg) {
        boolean purchase = false;
        LocalSkinOperator localSkinOperator = new LocalSkinOperator(App.instance);
        List<LocalSkinContent> localSkinContentList = localSkinOperator.getCostSkin();
        for (LocalSkinContent lsc : localSkinContentList) {
            if (lsc.skinId != null && sg.id != null && lsc.skinId.equals(sg.id)) {
                purchase = true;
                break;
            }
        }
        return purchase;
    }

    /**
     * Maps one store skin object to a Skin and returns null for a null object. Absent fields fall
     * back to the org.json opt defaults: an empty string for strings and 0 for ints. categoryType
     * and jumptype start at 0, and callers overwrite categoryType as they need.
     */
    public static Skin getSkin(JSONObject jsonSkin) {
        if (jsonSkin == null) {
            return null;
        }
        Skin skin = new Skin();
        skin.id = jsonSkin.optString("identifier");
        skin.name = jsonSkin.optString("title");
        skin.categoryType = 0;
        skin.category_second = jsonSkin.optInt("category_second");
        // ptType holds the JSON type value, while type on the next line holds payment.
        skin.ptType = jsonSkin.optInt("type");
        skin.type = jsonSkin.optInt("payment");
        skin.price = jsonSkin.optInt("price");
        skin.skuId = jsonSkin.optString("google_play_id");
        skin.jumptype = 0;
        skin.closeTime = jsonSkin.optString("public_endtime");
        skin.iconURL = jsonSkin.optString("thumb");
        skin.resURL = jsonSkin.optString("url");
        skin.version = jsonSkin.optInt("pkg_ver");
        // A nested skinlist of strings becomes childIds in order. When that list is absent or
        // empty, childIds is left unassigned.
        JSONArray jsonArray = jsonSkin.optJSONArray("skinlist");
        if (null != jsonArray && jsonArray.length() > 0) {
            skin.childIds = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                skin.childIds[i] = jsonArray.optString(i);
            }
        }
        return skin;
    }

    /**
     * True when any local purchased skin has a non-null SKU equal to this skin's SKU. An owned row
     * whose SKU is null never matches. A null list, an empty list or a null skin gives false.
     */
    private static boolean containsInDBData(List<Skin> dbData, Skin skin) {
        if (dbData == null || dbData.isEmpty() || skin == null) {
            return false;
        }
        for (Skin mSkin : dbData) {
            if (mSkin.skuId != null && mSkin.skuId.equals(skin.skuId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取看看最新主题
     *
     * @param context
     * @param lastThemeUrl
     * @return 经过 getLastSkin 包装过的最新主题数据
     */
    public static List<Object> getFourSkinFromServer(Context context,
                                                     String lastThemeUrl) {
        // Fetches the latest-themes list with the device query and caches the raw two-slot rows in
        // SkinStoreActivity.FOURT_SKINS. It then rewraps them as one recommendation section
        // through getLastSkin. IOException and JSONException are printed and give null.
        StringBuffer sb = new StringBuffer();
        sb.append(lastThemeUrl);
        sb.append(getCommitProperty());
        Logging.D(TAG, sb.toString());
        try {
            List<Object> list = getSkinCategoryList(context, sb.toString());
            if (null != list) {
                // A null fetch leaves the previous FOURT_SKINS cache in place instead of clearing
                // it.
                SkinStoreActivity.FOURT_SKINS = list;
            }
            return getLastSkin(context, list);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取最新的主题
     *
     * @param context
     * @return
     */
    public static List<Object> getLastSkin(Context context, List<Object> list) {
        // Flattens Skin[] rows, such as getSkinCategoryList output, back into one category and
        // rewraps it with a header. Every element must be a Skin[], or the cast throws
        // ClassCastException.
        if (list == null)
            return null;
        List<Category> categories = new ArrayList<Category>();

        // 缓存的数据
        Category category1 = new Category();
        category1.id = 1;
        category1.categoryType = Category.TYPE_RECOMMENDATION;
        category1.more = false;
        category1.name = category1.getName(context.getResources());
        // Two columns, so wrap rebuilds rows of two from the flattened skins.
        category1.column = 2;
        for (int i = 0; i < list.size(); i++) {
            Skin[] skins = (Skin[]) list.get(i);
            for (int j = 0; j < skins.length; j++) {
                category1.addSkin(skins[j]);
            }
        }
        categories.add(category1);

        return wrap(categories, true);
    }

    /**
     * 获取我的主题 store本地部分 无网络 需要注意的是 此处没有网络下载的主题组
     *
     * @param context
     * @return
     */
    public static List<Object> getSkinMySkinsData(Context context) {
        // Builds the offline "my skins" screen from the local database in four sections:
        // self-made, paid, free history and reward themes. The self section is wrapped first and
        // its list becomes the result. categories is then cleared and reused, and the other three
        // sections are wrapped and appended.
        List<Category> categories = new ArrayList<Category>();

        /*
         * 个人主题组 包括了底栏添加+ 以及 个人主题组 共计当前显示6个主题
         */
        Category category1 = new Category();
        category1.id = 1;
        category1.categoryType = Category.LOCAL_TYPE_SELF;
        category1.name = category1.getName(context.getResources());
        category1.column = 3;
        LocalSkinOperator localSkinOperator = new LocalSkinOperator(context);
        List<LocalSkinContent> selfSkinContentList = localSkinOperator
                .getSelfSkin();
        Skin skin = new Skin();
        // The add tile's id is one past the stored max self-skin id. With no stored value the
        // default of 4 gives skinid_selfskin_5.
        int maxid = SimejiPreference.getIntPreference(context,
                "key_self_skin_max_id", 4);
        List<Skin> selfSkinList = new ArrayList<>();
        // 此处添加+号显示
        skin.id = "skinid_selfskin_" + (maxid + 1);
        skin.categoryType = Category.LOCAL_TYPE_SELF;
        skin.displayType = Skin.DISPLAYTYPE_CUSTOMER;
        // The add tile is always the first entry, ahead of every real self skin.
        selfSkinList.add(skin);
        skin = new Skin();
        Skin skin1;
        // i walks the stored rows while j counts entries kept, starting at 1 for the add tile. The
        // loop stops after six real skins, so a seven-entry list shows that more exist than fit in
        // the six visible tiles.
        for (int j = 1, i = 0; i < selfSkinContentList.size() && j < 7; i++) {
            skin1 = selfSkinContentList.get(i).toSkin();
            skin1.categoryType = Category.LOCAL_TYPE_SELF;
            skin1.displayType = Skin.DISPLAYTYPE_CUSTOMER;
            // A row whose skin files no longer exist is deleted from the database, and its folder,
            // named after the skin under the skin root, is removed. Reading this screen therefore
            // also prunes stale records.
            if (!SkinManager.isSkinExist(skin1)) {
                String skinId = skin1.id;
                localSkinOperator.deleteSkin(skinId);
                File rootDir = ExternalStrageUtil.createSkinDir();
                File skinDir = new File(rootDir, skin1.name);
                if (skinDir != null && skinDir.exists()) {
                    SkinManager.deleteSkinFile(skinDir.getAbsolutePath());
                }
            } else {
                j++;
                skin1.iconURL = skin1.getIconUrl();
                selfSkinList.add(skin1);
            }
        }
        // For example, the add tile plus 6 kept skins is 7 entries, so more is true and only the
        // add tile and the first five skins are shown.
        if (selfSkinList.size() > 6) {
            category1.more = true;
        } else {
            category1.more = false;
        }
        int j = selfSkinList.size();
        int max = Math.min(j, 6);
        for (int i = 0; i < max; i++) {
            skin = selfSkinList.get(i);
            skin.categoryType = Category.LOCAL_TYPE_SELF;
            skin.displayType = Skin.DISPLAYTYPE_CUSTOMER;
            category1.addSkin(skin);
        }
        categories.add(category1);
        // The self section is wrapped on its own before categories is cleared, so its header and
        // rows stay first in the result.
        List<Object> result = wrap(categories, true);
        categories.clear();

        // 获取本地的所有付费主题
        Category category2 = new Category();
        category2.id = 2;
        // The paid section uses the literal type 3, the same value this class gives purchased
        // skins elsewhere.
        category2.categoryType = 3;
        category2.name = category2.getName(context.getResources());
        category2.column = 3;
        List<LocalSkinContent> costSkinContentList = localSkinOperator
                .getCostSkin();
	    int len = costSkinContentList.size();
        // more is set when there are over six paid skins, and only the first six are added.
        if (len > 6) {
            category2.more = true;
        } else {
            category2.more = false;
        }
        for (int i = 0; i < len && i < 6; i++) {
            skin1 = costSkinContentList.get(i).toSkin();
            skin1.purchased = true;
            skin1.categoryType = 3;
            skin1.iconURL = skin1.getIconUrl();
            category2.addSkin(skin1);
        }
        categories.add(category2);

        // 获取本地的所有免费主题
        Category category3 = new Category();
        category3.id = 3;
        category3.categoryType = Category.LOCAL_TYPE_HISTORY;
        category3.name = category3.getName(context.getResources());
        category3.column = 3;
        List<LocalSkinContent> freeSkinHistoryList = localSkinOperator
                .getFreeSkinHistory();
	    j = freeSkinHistoryList.size();
        // Free history skins follow the same rule: a six-item preview, with more set when there
        // are over six.
        if (j > 6) {
            category3.more = true;
        } else {
            category3.more = false;
        }
        for (int i = 0; i < j && i < 6; i++) {
            skin1 = freeSkinHistoryList.get(i).toSkin();
            skin1.categoryType = Category.LOCAL_TYPE_HISTORY;
            skin1.iconURL = skin1.getIconUrl();
            category3.addSkin(skin1);
        }
        categories.add(category3);

        //获取所有能展示的reward主题
        Category category4 = new Category();
        category4.id = 4;
        category4.categoryType = Category.TYPE_REWARD_ARCHIVE;
        category4.name = category4.getName(context.getResources());
        category4.column = 3;
        // Reward themes are listed in full, with no preview limit and no more flag. Null entries
        // are skipped.
        category4.more = false;
        List<Skin> rewardskins = RewardAdsUtils.getInstance().getOlderThemesList();
        if (rewardskins != null) {
            for (Skin _skin : rewardskins) {
                if (_skin != null) {
                    category4.addSkin(_skin);
                }
            }
        }
        categories.add(category4);
        // The three remaining sections all get headers. wrap drops any section whose skinData is
        // null.
        result.addAll(wrap(categories, true));
        return result;
    }

    /**
     * 获取自己购买的主题 ，有多少显示多少
     *
     * @param context
     * @return
     */
    public static List<Object> getPurchasedSkinList(Context context) {
        // Lists every paid skin from the database, marked purchased, and wraps them without a
        // header. No column is set here, so the row width is whatever a new Category holds;
        // wrapSkins adds nothing when that is below 1.
        Category category = new Category();
        category.categoryType = 3;
        LocalSkinOperator localSkinOperator = new LocalSkinOperator(context);
        List<LocalSkinContent> selfSkinContentList = localSkinOperator
                .getCostSkin();
        if (selfSkinContentList != null) {
            Skin skin;
            skin = new Skin();
            for (int i = 0; i < selfSkinContentList.size(); i++) {
                skin = selfSkinContentList.get(i).toSkin();
                skin.purchased = true;
                skin.categoryType = 3;
                skin.iconURL = skin.getIconUrl();
                category.addSkin(skin);
            }
        }
        List<Category> categories = new ArrayList<Category>();
        categories.add(category);
        return wrap(categories, false);
    }

    /**
     * Builds the purchased snapshot that the store fetch methods compare against. It returns an
     * empty list, not null, when the table is empty or the query returns null.
     */
    public static List<Skin> getPurchasedSkinListNoWrap(Context context) {
        LocalSkinOperator localSkinOperator = new LocalSkinOperator(context);
        List<LocalSkinContent> selfSkinContentList = localSkinOperator.getCostSkin();
        List<Skin> skinList = new ArrayList<>();
        if (selfSkinContentList != null) {
            Skin skin;
            skin = new Skin();
            for (int i = 0; i < selfSkinContentList.size(); i++) {
                skin = selfSkinContentList.get(i).toSkin();
                skin.purchased = true;
                skin.categoryType = 3;
                skin.iconURL = skin.getIconUrl();
                skinList.add(skin);
            }
        }
        return skinList;
    }

    /**
     * 获取我的主题历史主题
     *
     * @param context
     * @return 包装过的历史主题列表
     */
    public static List<Object> getHistorySkinList(Context context) {
        // Wraps every free history skin without a header. The column count is left at the new
        // Category's value.
        Category category = new Category();
        category.categoryType = Category.LOCAL_TYPE_HISTORY;
        LocalSkinOperator localSkinOperator = new LocalSkinOperator(context);
        List<LocalSkinContent> historySkinContentList = localSkinOperator
                .getFreeSkinHistory();
        if (historySkinContentList != null) {
            Skin skin;
            skin = new Skin();
            for (int i = 0; i < historySkinContentList.size(); i++) {
                skin = historySkinContentList.get(i).toSkin();
                skin.categoryType = Category.LOCAL_TYPE_HISTORY;
                skin.iconURL = skin.getIconUrl();
                category.addSkin(skin);
            }
        }
        List<Category> categories = new ArrayList<Category>();
        categories.add(category);
        return wrap(categories, false);
    }

    /**
     * 获取我的本地主题
     *
     * @param context
     * @return 包装过的本地主题列表
     */
    public static List<Object> getLocalSelfSkinList(Context context) {
        // Lists all self-made skins in three columns. Like getSkinMySkinsData, it deletes the
        // database rows and folders of skins whose files are gone, so only skins that still exist
        // are shown.
        Category category = new Category();
        category.categoryType = Category.LOCAL_TYPE_SELF;
        category.column = 3;
        LocalSkinOperator localSkinOperator = new LocalSkinOperator(context);
        List<LocalSkinContent> historySkinContentList = localSkinOperator
                .getSelfSkin();
        if (historySkinContentList != null) {
            Skin skin;
            skin = new Skin();
            for (int i = 0; i < historySkinContentList.size(); i++) {
                skin = historySkinContentList.get(i).toSkin();
                skin.categoryType = Category.LOCAL_TYPE_SELF;
                skin.displayType = Skin.DISPLAYTYPE_CUSTOMER;
                skin.iconURL = skin.getIconUrl();
                if (!SkinManager.isSkinExist(skin)) {
                    String skinId = skin.id;
                    localSkinOperator.deleteSkin(skinId);
                    File rootDir = ExternalStrageUtil.createSkinDir();
                    File skinDir = new File(rootDir, skin.name);
                    if (skinDir != null && skinDir.exists()) {
                        SkinManager.deleteSkinFile(skinDir.getAbsolutePath());
                    }
                } else {
                    category.addSkin(skin);
                }
            }
        }
        List<Category> categories = new ArrayList<Category>();
        categories.add(category);
        return wrap(categories, false);
    }

    /**
     * 获取我的主题 所有主题
     *
     * @param context
     * @return
     */
    public static List<Skin> getAllSkins(Context context) {
        // Converts every local skin row to a Skin without setting category, purchase or icon
        // fields.
        LocalSkinOperator localSkinOperator = new LocalSkinOperator(context);
        List<LocalSkinContent> skinsList = localSkinOperator.getAllSkin();
        List<Skin> skins = new ArrayList<>();
        for (LocalSkinContent skinContent : skinsList) {
            skins.add(skinContent.toSkin());
        }
        return skins;
    }

    /** 查看更多 时，获取的是某一个主题列表
     * @param context
     * @param categoryName
     * @param originUrl
     * @return
     * @throws IOException
     * @throws JSONException
     */
    public static List<Object> getSkinListByCategory(Context context,
                                                     String categoryName, String originUrl, int categoryType)
            throws IOException, JSONException {
        // Expects a top-level JSON array of skins at originUrl, requested as given. Every skin
        // goes into one category, tagged with categoryType and checked against the purchased
        // snapshot, and is wrapped without a header. Returns null when the URL or the body is
        // null.
        List<Object> list = null;
        String url = originUrl;
        if (url != null) {
            String jsonStr = getJSONDataFromServer(url);
            if (jsonStr != null) {
                JSONArray jsonArr = new JSONArray(jsonStr);
                int len = jsonArr.length();
                Category category = new Category();
                category.name = category.getName(context.getResources());
                JSONObject jsonSkin;
                Skin skin;
                List<Skin> purchasedSkinList = getPurchasedSkinListNoWrap(context);
                for (int i = 0; i < len; i++) {
                    jsonSkin = jsonArr.getJSONObject(i);
                    if (jsonSkin != null) {
                        skin = new Skin();
                        skin = getSkin(jsonSkin);
                        skin.categoryType = categoryType;
                        skin.purchased = containsInDBData(purchasedSkinList, skin);
                        category.addSkin(skin);
                    }
                }
                List<Category> categories = new ArrayList<Category>();
                categories.add(category);
                list = wrap(categories, false);
            }
        }
        return list;
    }

    /**
     * Get SkinInfo From Server
     *
     * @param id
     * @return
     * @throws IOException
     * @throws JSONException
     */
    public static Skin getSkinInfoFromServer(String id) throws IOException,
            JSONException {
        // Queries the thumbnail-info endpoint with the device query, a fixed category of hot and
        // the given id, then maps the response object directly with getSkin.
        StringBuffer sb;
        sb = new StringBuffer();
        sb.append("http://store.example/newer_skin/api/getThumbInfo.php?");
        sb.append(getCommitProperty());
        sb.append("&").append("category").append("=").append("hot");
        sb.append("&").append("id").append("=").append(id);
        String url = sb.toString();
        String jsonStr = getJSONDataFromServer(url);
        if (jsonStr == null) {
            return null;
        }
        JSONObject jsonSkin = new JSONObject(jsonStr);
        return getSkin(jsonSkin);
    }

    /**
     * 获取大分类的数据 （精品主题）response是平行的字符串 获取每个主题组的列表主题
     *
     * @param page
     * @param num
     * @return
     * @throws IOException
     * @throws JSONException
     */
    @Deprecated
    public static Category getSpecialSkinList(int page, int num)
            throws IOException, JSONException {
        // page and num are the paging parameters. Skins here are read from themeid and themename
        // rather than the fields getSkin uses, and each one is tagged categoryType 2 inside a
        // category of type 3.
        StringBuffer sb;
        sb = new StringBuffer();
        sb.append("http://store.example/newer_skin/api/getSpecialThemeList.php?");
        sb.append("page").append("=").append(page);
        sb.append("&").append("num").append("=").append(num);
        String url = sb.toString();
        String jsonStr = getJSONDataFromServer(url);
        if (jsonStr == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(jsonStr);
        Category category;
        String categoryName = jsonObject.optString("category");
        category = new Category(3, categoryName);
        JSONArray jsonArr = jsonObject.getJSONArray("skinlist");
        int len = jsonArr.length();
        for (int i = 0; i < len; i++) {
            JSONObject jsonResult = jsonArr.getJSONObject(i);
            if (jsonResult != null) {
                Skin skin = new Skin();
                skin.id = jsonResult.optString("themeid");
                skin.name = jsonResult.optString("themename");
                skin.iconURL = jsonResult.optString("thumb");
                skin.resURL = jsonResult.optString("url");
                skin.categoryType = 2;
                category.addSkin(skin);
            }
        }
        return category;
    }

    /**
     * 获取banner并下载到本地
     *
     * @param context
     * @return
     * @throws IOException
     * @throws JSONException
     */
    public static List<Banner> getBanners(Context context) throws IOException,
            JSONException {
        // Fetches the banner list, then downloads each banner image into the banner directory
        // under a file named by its id. Only banners that download are returned, with banner
        // rewritten to the local path. Returns null when the body is null or the directory does
        // not exist after createBannerDir.
        List<Banner> newBanners = null;
        String url = "http://store.example/newer_skin/api/getPageBanner.php?";
        String jsonStr = getJSONDataFromServer(url);
        if (jsonStr != null) {
            JSONArray jsonArray = new JSONArray(jsonStr);
            JSONObject jsonObject;
            Banner banner;
            List<Banner> banners = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = (JSONObject) jsonArray.get(i);
                banner = new Banner();
                banner.id = jsonObject.optString("id");
                banner.banner = jsonObject.optString("banner");
                banner.url = jsonObject.optString("url");
                banners.add(banner);
            }
            File bannerDir = ExternalStrageUtil.createBannerDir();
            if (!bannerDir.exists()) {
                return null;
            }
            newBanners = new ArrayList<>();
            String fileName, path;
            boolean d;
            for (Banner b : banners) {
                if (b != null) {
                    fileName = b.id;
                    // getBannerPath returns null for an id that resolves outside the banner
                    // directory, such as one with '..' segments, and that banner is skipped.
                    path = getBannerPath(bannerDir, fileName);
                    if (path == null) {
                        continue;
                    }
                    d = HttpUtil.downloadFile(b.banner, path, false);
                    if (d) {
                        b.banner = path;
                        newBanners.add(b);
                    }
                }
            }
        }
        return newBanners;
    }

    /**
     * Downloads banners the caller has already parsed into the banner directory. It returns those
     * that succeeded, with banner set to the local file path, or null when the directory is
     * unavailable. A null list throws NullPointerException in the loop.
     */
    public static List<Banner> downLoadBanners(List<Banner> banners)
            throws IOException {
        List<Banner> newBanners = null;
        File bannerDir = ExternalStrageUtil.createBannerDir();
        if (!bannerDir.exists()) {
            return newBanners;
        }
        newBanners = new ArrayList<>();
        String fileName, path;
        boolean d;
        for (Banner b : banners) {
            if (b != null) {
                Logging.V(TAG, "start download banner" + b.id);
                fileName = b.id;
                path = getBannerPath(bannerDir, fileName);
                if (path == null) {
                    continue;
                }
                d = HttpUtil.downloadFile(b.banner, path, true);
                if (d) {
                    b.banner = path;
                    newBanners.add(b);
                    Logging.V(TAG, "success download banner" + b.id);
                }
            }
        }
        return newBanners;
    }

    /**
     * Joins the directory and name, then compares canonical paths: the target must start with the
     * canonical directory plus a separator. For example, with dir /a/banners, id b1 gives
     * /a/banners/b1 and is accepted, while id ../x resolves to /a/x and returns null. The returned
     * path is the joined form, not the canonical one.
     */
    private static String getBannerPath(File bannerDir, String fileName) throws IOException {
        String path = bannerDir + File.separator + fileName;
        String base = bannerDir.getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        if (!target.startsWith(base + File.separator)) {
            return null;
        }
        return path;
    }

    /**
     * Every fetch in this class goes through here. The callers treat a null result as no data.
     */
    private static String getJSONDataFromServer(String url) throws IOException {
        return HttpUtil.doHttpGet(url);
    }

    /**
     * 众多数据最终需要包装成ListView所显示的形式 包装显示类型的多行数据
     *
     * @return
     */
    public static List<Object> wrap(List<Category> categories, boolean needCate) {
        // Flattens categories into display rows. For each category with skinData, it adds an
        // optional Category header, then that category's Skin[] rows at its column width. Null
        // categories and categories with null skinData are skipped. A null input list returns
        // null.
        if (categories == null) {
            return null;
        }
        List<Object> result = new ArrayList<Object>();
        List<Skin> skinData;
        int column;
        for (Category cate : categories) {
            if (null != cate && null != cate.skinData) {
                skinData = cate.skinData;
                column = cate.column;
                if (needCate) {
                    result.add(cate);
                }
                wrapSkins(skinData, column, result);
            }
        }
        return result;
    }

    /**
     * 包装显示列表中的某一个 主题列表
     *
     * @param skinData
     * @param column
     * @param result
     */
    public static void wrapSkins(List<Skin> skinData, int column,
                                 List<Object> result) {
        // Cuts skinData into arrays of column slots and pads the last one with nulls. For example,
        // 7 skins with column 3 give [0,1,2], [3,4,5], [6,null,null]. A column below 1, or a null
        // list or result, adds nothing.
        if (skinData == null || result == null || column < 1) {
            return;
        }
        Skin[] skinArray;
        int j = 0, len = skinData.size();
        for (int i = 0; i < len; i += column) {
            skinArray = new Skin[column];
            for (j = 0; j < column && i + j < len; j++) {
                skinArray[j] = skinData.get(i + j);
            }
            result.add(skinArray);
        }
    }

    /**
     * Looks up one skin by identifier and maps the data object with getSkin. Returns null when the
     * body is null or data is missing.
     */
    @Deprecated
    public static Skin getSkinBySid(String SkinId) throws IOException,
            JSONException {
        StringBuffer sb;
        sb = new StringBuffer();
        sb.append("http://store.example/skins/android/getSkinById?");
        sb.append("identifier").append("=").append(SkinId);
        sb.append("&").append(getCommitProperty());
        String urlString = sb.toString();
        String jsonStr = getJSONDataFromServer(urlString);
        if (jsonStr == null) {
            return null;
        }
        JSONObject jsonData = new JSONObject(jsonStr);
        Skin skin = null;
        if (jsonData != null) {
            JSONObject jsonSkin = jsonData.optJSONObject("data");
            skin = getSkin(jsonSkin);
        }
        return skin;
    }

    /**
     * Returns only a partial Skin, with resURL from themeurl and id from identifier. Returns null
     * when the body or the data object is absent. It requests the same URL form that
     * getThemeUrlById builds.
     */
    public static Skin getThemeById(String groupId) throws IOException, JSONException {
        StringBuffer sb = new StringBuffer();
        sb.append("http://store.example/skins/android/theme?");
        sb.append("identifier").append("=").append(groupId);
        sb.append("&").append(getCommitProperty());
        String urlString = sb.toString();
        String jsonStr = getJSONDataFromServer(urlString);
        if (jsonStr == null) {
            return null;
        }
        JSONObject jsonData = new JSONObject(jsonStr);
        Skin skin = null;
        if (jsonData != null) {
            JSONObject jsonSkin = jsonData.optJSONObject("data");
            if (jsonSkin != null) {
                skin = new Skin();
                skin.resURL = jsonSkin.optString("themeurl");
                skin.id = jsonSkin.optString("identifier");
            }
        }
        return skin;
    }

    /**
     * 通过google id skuId来获取主题
     *
     * @param googleId
     * @return
     * @throws IOException
     * @throws JSONException
     */
    public static Skin getSkinByGid(String googleId) throws IOException,
            JSONException {
        // Same pattern as getSkinBySid, but keyed on the Play SKU through the gid parameter.
        StringBuffer sb;
        sb = new StringBuffer();
        sb.append("http://store.example/skins/android/getThemeByGId?");
        sb.append("gid").append("=").append(googleId);
        sb.append("&").append(getCommitProperty());
        String urlString = sb.toString();
        String jsonStr = getJSONDataFromServer(urlString);
        if (jsonStr == null) {
            return null;
        }
        JSONObject jsonData = new JSONObject(jsonStr);
        Skin skin = null;
        if (jsonData != null) {
            JSONObject jsonSkin = jsonData.optJSONObject("data");
            skin = getSkin(jsonSkin);
        }
        return skin;
    }

    /**
     * 获取全局banner
     *
     * @return
     * @throws IOException
     * @throws JSONException
     */
    public static Skin getPresent() throws IOException, JSONException {
        // Reads the first element of the response array as the present skin, using its own field
        // names (skinid, skinname, skinurl) rather than getSkin's. An empty array makes
        // getJSONObject(0) throw JSONException.
        StringBuffer sb;
        sb = new StringBuffer();
        sb.append("http://store.example/newer_skin/api/getPresentBanner.php?");
        sb.append(getCommitProperty());
        sb.append("&");
        String jsonStr = getJSONDataFromServer(sb.toString());

        JSONArray objArray = new JSONArray(jsonStr);

        JSONObject jsonObject = objArray.getJSONObject(0);

        Skin skin = new Skin();

        skin.id = jsonObject.optString("skinid");
        skin.name = jsonObject.optString("skinname");
        skin.ptType = jsonObject.optInt("skinusetype");
        skin.createTime = jsonObject.optString("begintime");
        skin.closeTime = jsonObject.optString("closetime");
        skin.resURL = jsonObject.optString("skinurl");
        skin.iconURL = jsonObject.optString("thumb");

        return skin;
    }

    /**
     * Parses jsonStr into an object. It returns null for null input or malformed JSON instead of
     * throwing.
     */
    public static JSONObject getJsonData(String jsonStr) {
        JSONObject jsonObject = null;
        try {
            jsonObject = jsonStr == null ? null : new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 获取更新的离线主题 !!! 只有id、resURL以及version 不可使用在其它地方
     *
     * @return
     * @throws IOException
     * @throws JSONException
     */
    public static List<Skin> getUpdateSkinList() throws IOException,
            JSONException {
        // Because getJsonData absorbs a null body and parse errors, this method returns an empty
        // list in those cases. Each Skin carries only id, resURL and version, read from
        // identifier, url and pkg_ver.
        StringBuffer sb = new StringBuffer();
        sb.append("http://store.example/skins/android/getSkinUpdateList?");
        sb.append(getCommitProperty());
        sb.append("&");
        String jsonStr = getJSONDataFromServer(sb.toString());
        JSONObject jsonDataJsonObject = getJsonData(jsonStr);
        List<Skin> skinList = new ArrayList<Skin>();
        if (jsonDataJsonObject != null) {
            JSONArray jsonArray = jsonDataJsonObject.optJSONArray("data");
            if (jsonArray != null) {
                int len = jsonArray.length();
                JSONObject jsonObject;
                Skin skin;
                for (int i = 0; i < len; i++) {
                    jsonObject = jsonArray.optJSONObject(i);
                    skin = new Skin();
                    skin.id = jsonObject.optString("identifier");
                    skin.resURL = jsonObject.optString("url");
                    skin.version = jsonObject.optInt("pkg_ver");
                    skinList.add(skin);
                }
            }
        }
        return skinList;
    }

    /**
     * Builds the theme URL for id without fetching it. getThemeById requests this same form.
     */
    public static String getThemeUrlById(String id) {
        StringBuffer sb = new StringBuffer();
        sb.append("http://store.example/skins/android/theme?");
        sb.append("identifier").append("=").append(id);
        sb.append("&").append(getCommitProperty());
        return sb.toString();
    }

    /**
     * Builds the VIP theme list URL with the device query. Fetching and parsing are left to the
     * caller.
     */
    public static String getCloudSkinUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append("http://store.example/skins/android/getVipThemeList?");
        sb.append(getCommitProperty());
        return sb.toString();
    }
}
