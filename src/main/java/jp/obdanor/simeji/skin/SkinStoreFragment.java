/*
 * Base fragment for the skin store screens. onCreateView wraps a subclass's content view in one of
 * four layouts, chosen by the useTopBar, useProgressView and useNetErrorView hooks. onResume then
 * calls loadData once per created view, and again whenever the static isMoreFragment flag is set.
 * Clicks on skins and categories are routed to preview, group, more and share fragments through
 * SkinStoreActivity. A self-made skin's picture goes through several steps: pickPicture gets an
 * image, cropPicture resolves it to a file and starts a crop, and getPhoto reads the result back,
 * handing over through the static SkinManager.picPath.
 */
package jp.obdanor.simeji.skin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.ExternalStrageUtil;
import com.talrabex.android.input.riyu.util.ImageUtil;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLDecoder;

import jp.obdanor.simeji.ad.AbstractAdManager;
import jp.obdanor.simeji.ad.provider.IAdProvider;
import jp.obdanor.simeji.media.gallery.SimejiGalleryActivity;
import jp.obdanor.simeji.newsetting.SettingTopView;
import jp.obdanor.simeji.skin.entity.Category;
import jp.obdanor.simeji.skin.entity.Skin;
import jp.obdanor.simeji.util.IntentUtils;
import jp.obdanor.simeji.util.SimejiRunnable;
import jp.obdanor.simeji.util.SimejiThemeUtils;
import jp.obdanor.simeji.util.UserLogIntent;
import jp.obdanor.simeji.widget.SimejiSkinItemView;

/**
 * Subclasses supply their content by overriding onCreateContentView and switch the loading
 * overlays on through the hook methods. With the defaults, the content sits under a top bar with
 * no progress or error view.
 */
public abstract class SkinStoreFragment extends Fragment implements AbstractAdManager.LoadedAdCompleteListener, SkinStoreAdapter.OnAdapterViewClickLisister, SimejiRunnable.Listener {

	private static final String TAG = "SimejiFragment";
	/**
	 * Shared by all instances. Any instance that has already loaded reloads on its next onResume
	 * while the flag is set, and clears it first, so only the first such resume reloads.
	 */
	static boolean isMoreFragment = false;
	private View progressView;
	private ViewStub networkErrorStub;
	protected IAdProvider mSkinAdProvider;
	/**
	 * Reset in onCreateView, so a view rebuilt after being destroyed loads its data again on the
	 * next onResume.
	 */
	protected boolean hadLoadData = false;
	// 判断是否已经有数据了
	protected boolean mHasData = false;
	private SettingTopView topbar;
	/**
	 * The content view is inserted at index 0 of this container, so it comes before, and is drawn
	 * beneath, the children the layout already holds.
	 */
	private ViewGroup contaner;
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		hadLoadData = false;
		Logging.D(TAG,getClass().getName() + " onCreateView");
		View view = getView(inflater,container,savedInstanceState);
		onCreateViewFinished(view);
		// The root consumes every touch, so taps on empty areas of this screen do not reach views
		// lying behind it.
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		return view;
	}
	public SettingTopView getTopbar() {
		return topbar;
	}
	/**
	 * Four cases. Top bar only: a RelativeLayout with the content placed below the bar. Top bar
	 * with overlays: the progress/error layout, with the content added to its container. Overlays
	 * only: a FrameLayout holding the content. Neither: the bare content view.
	 */
	private View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view;
		if(useTopBar()){
			if(!useNetErrorView() && !useProgressView()){
				RelativeLayout relativeView = (RelativeLayout) inflater.inflate(R.layout.skinstore_topbar, null);
				initTopBar(relativeView);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
		                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
		                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
				// Without the BELOW rule, a MATCH_PARENT content view would start at the top and
				// lie under the bar.
				layoutParams.addRule(RelativeLayout.BELOW, R.id.topbar);
				relativeView.addView(onCreateContentView(inflater, container, savedInstanceState),layoutParams);
				view = relativeView;
			}else{
				view = inflater.inflate(R.layout.skinstore_progress_networkerror, null);
				initTopBar(view);
				initNetProgressView(view);
				contaner = (ViewGroup)view.findViewById(R.id.container) ;
				contaner.addView(onCreateContentView(inflater, container, savedInstanceState),0);
			}
		}else{
			if(!useNetErrorView() && !useProgressView()){
				view = onCreateContentView(inflater, container, savedInstanceState);
			}else{
				// In the layouts without a bar, topbar stays null, so setTopBarBg, setTopbar and
				// setTopbarClick do nothing.
				FrameLayout frameView = (FrameLayout) inflater.inflate(R.layout.skinstore_progress_networkerror_notopbar, null);
				initNetProgressView(frameView);
				frameView.addView(onCreateContentView(inflater, container, savedInstanceState),0);
				view = frameView;
			}
		}
		return view;
	}
	/**
	 * Tapping the left icon calls onTopbarClick, which by default goes back through the activity.
	 */
	private void initTopBar(View view){
		topbar = (SettingTopView) view.findViewById(R.id.topbar);
		topbar.setVisibility(View.VISIBLE);
		topbar.setBg(R.color.skinstore_topbar_bg);
		topbar.setTitleColor(getResources().getColor(R.color.skinstore_topbar_title));
		topbar.setCategotyLineBg(R.color.skinstore_topbar_line);
		topbar.setLeftIconClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onTopbarClick();
			}
		});
	}
	public void setTopBarBg(int id){
		if(topbar != null){
			topbar.setBg(id);
		}
	}
	/**
	 * A non-clickable progress view does not claim taps for itself.
	 */
	private void initNetProgressView(View view){
		networkErrorStub = (ViewStub) view.findViewById(R.id.network_error_vs) ;
		progressView = view.findViewById(R.id.progressview) ;
		progressView.setClickable(false);
	}
	@Override
	public void onResume() {
		super.onResume();
		if(!hadLoadData){
			hadLoadData = true;
			loadData();
		}else{
			if(isMoreFragment){
				isMoreFragment = false;
				loadData();
			}

		}

	}

	/**
	 * Called after the wrapper is built, so topbar and the overlays already exist when a subclass
	 * configures them here.
	 */
	protected void onCreateViewFinished(View view){

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logging.D(TAG,getClass().getName() + " onCreate");

	}
    @Override
    public void onDetach() {
        super.onDetach();
		setProgressViewVisibility(View.GONE);
		setNetworkErrorViewVisibility(View.GONE);
        Logging.D(TAG,getClass().getName() + " onDetach");
    }
	
	@Override
	public void onDestroy() {
		setProgressViewVisibility(View.GONE);
		setNetworkErrorViewVisibility(View.GONE);
		super.onDestroy();
		Logging.D(TAG,getClass().getName() + " onDestroy");
	}

	/**
	 * Falls back to the application instance while the fragment is detached, so callers still get
	 * a context then.
	 */
	protected Context getAppContext() {
        Activity activity = getActivity();
        Context context;
        if (activity != null) {
            context = activity.getApplicationContext();
        } else {
            context = App.instance.getApplicationContext();
        }
		return context;
	}

	/**
	 * Showing progress hides the error view. The two setters call each other only with GONE, and
	 * the GONE branches call nothing back, so they cannot recurse.
	 */
	public void setProgressViewVisibility(int visibility){
		if(useProgressView() && progressView!=null){
			Logging.V(TAG,getClass().getName() + "  setProgressViewVisibility " + visibility);
			if(visibility == View.VISIBLE){
				progressView.setVisibility(View.VISIBLE);
				setNetworkErrorViewVisibility(View.GONE);
			}else{
				progressView.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * The first VISIBLE call inflates the stub. The refresh button is then looked up from the
	 * fragment's root view, and tapping it calls loadData again. The listener is set again each
	 * time the view is shown.
	 */
	public void setNetworkErrorViewVisibility(int visibility){
		if(useNetErrorView() && networkErrorStub!=null){
			if(visibility == View.VISIBLE){
				setProgressViewVisibility(View.GONE);
				networkErrorStub.setVisibility(View.VISIBLE);
				Button refrehBtn = (Button)getView().findViewById(R.id.refresh);
				refrehBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						loadData();
					}
				});
			}else{
				networkErrorStub.setVisibility(visibility);
			}
		}
	}
	
	/**
	 * Subclasses override this to supply the screen's content; getView places whatever it returns
	 * into the chosen wrapper.
	 */
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Shows progress only while the screen has no data yet, so a refresh over existing content
	 * does not cover it. Both onResume and the refresh button come through here.
	 */
	protected void loadData() {
		if(useProgressView() && !mHasData)
			setProgressViewVisibility(View.VISIBLE);
	}
	protected boolean useProgressView(){
		return false;
	}
	protected boolean useNetErrorView(){
		return false;
	}
	protected boolean useTopBar() {
		return true;
	}

	/**
	 * Sets the bar's icon and title. Does nothing in layouts built without a bar, or before
	 * onCreateView.
	 */
	protected void setTopbar(int resId,String title) {
		if(useTopBar() && topbar != null){
			topbar.setIcon(resId);
			topbar.setTitle(title);
		}
	}

    protected void setTopbarClick(View.OnClickListener click){
    	if(useTopBar() && topbar != null){
			topbar.setOnClickListener(click);
    	}
    }
    /**
     * Keyed pass-through to SimejiRunnable's static registry. Unregister with the same key.
     */
    public void registerCallback(String key,SimejiRunnable.Listener callback){
    	SimejiRunnable.registerCallback(key, callback);
    }
    public void unRegisterCallback(String key){
    	SimejiRunnable.unRegisterCallback(key);
    }
    @Override
    public void onPreRun(String key) {
    }
    @Override
    public void onPostRun(String key, Object result){
    }
	@Override
	public void onClickSkin(Skin skin){
		if(skin == null)return;
		if(isInvalidApkSkin(skin)){
			return;
		}
		isInvalidApkSkin(skin);
		Bundle bundle = new Bundle();
		bundle.putParcelable("skin", skin);
		// display type 1 without an icon is the self-made skin template
		if(skin.displayType == Skin.DISPLAYTYPE_CUSTOMER){
			if(skin.iconURL == null){
				Intent intent = getActivity().getIntent();
				
		    	// The stored maximum defaults to 4 and is only read here. Example: a stored 4
		    	// gives the new template the id "skinid_selfskin_5".
		    	int maxIndex = SimejiPreference.getIntPreference(getActivity(),"key_self_skin_max_id" ,4);
		    	
		    	skin.id = "skinid_selfskin_" + (maxIndex + 1);
		    	skin.categoryType = Category.LOCAL_TYPE_SELF;
		    	skin.displayType = Skin.DISPLAYTYPE_CUSTOMER;
				intent.putExtra("skin", skin);
				// Starts a portrait picture pick, and the click ends there; the rest of the flow
				// continues in the picture result.
				pickPicture(skin,SkinManager.RESULT_PICK_PORT);
				UserLog.addCount(getActivity(), UserLog.INDEX_MY_BOX_ADD_BUTTON);
				return;
			}
		}
		if(skin.jumptype == 1){
			if(!skin.isLocal()){
				// A remote skin that has children is previewed under its first child's id.
				if(skin.childIds != null && skin.childIds.length > 0){
					skin.id = skin.childIds[0];
				}
			}
			translate2SkinPreview(bundle);
		}else if(skin.jumptype == 0){
			translate2SkinGroup(bundle);
		}
	}
	
	/**
	 * Returns true when the caller should stop. For an APK skin, note names the external package:
	 * its context is used to check the contract, and when there is none the external app is opened
	 * instead.
	 */
	protected boolean isInvalidApkSkin(Skin skin){
		
		
		if(skin.isApk()){
			Context mContext = SimejiThemeUtils.getExtApkContext(getAppContext(),skin.note);
			boolean hasContract = SkinManager.checkHasContracted(skin.note,mContext);
			Logging.D(TAG,"has contracted " + Boolean.toString(hasContract));
			if(!hasContract){
				SkinManager.openExtApp(getAppContext(), skin.note);
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onClickMore(Category category) {
		if(category.categoryType == Category.LOCAL_TYPE_SELF){
			UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.SKIN_MORE_SELF_SKIN);
		}
		Bundle bundle = new Bundle();
		bundle.putString("key_theme_url", category.moreUrl);
		bundle.putInt("key_theme_category", category.categoryType);
		bundle.putString("key_more_type", category.name);
		SkinStoreMoreFragment fragment = new SkinStoreMoreFragment();
		fragment.setArguments(bundle);
		openFragemnt(fragment);
	}
	@Override
	public void onClickApply(Skin skin, SimejiSkinItemView itemView) {
	}
	public void onTopbarClick() {
		finish();
	}
	/**
	 * Going back goes through the activity, so the host decides whether to pop a fragment or
	 * close; nothing happens while detached.
	 */
	public void finish(){
		if(getActivity() != null){
			getActivity().onBackPressed();
		}
	}
	public void onNewIntent(Bundle arguments) {

	}
	public void openFragemnt(Fragment fragment) {
		openFragemnt(fragment, true);
	}
	/**
	 * Works only inside SkinStoreActivity; under any other host, or while detached, the call is
	 * dropped. singleTop is passed on unchanged.
	 */
	public void openFragemnt(Fragment fragment, boolean singleTop) {
		FragmentActivity activity = getActivity();
		if (activity != null && activity instanceof SkinStoreActivity) {
			SkinStoreActivity ssa = (SkinStoreActivity) activity;
			ssa.openFragemnt(fragment, singleTop);
		}
	}
	public void translate2SkinGroup(Bundle bundle) {
		SkinStoreDetailFragment fragment = new SkinStoreDetailFragment();
		fragment.setArguments(bundle);
		openFragemnt(fragment);		
	}
	public void translate2Share(Bundle bundle) {
		SkinStoreShareFragment fragment = new SkinStoreShareFragment();
		fragment.setArguments(bundle);
		openFragemnt(fragment);
	}
	/**
	 * Purchase goes through SkinStoreActivity under the same rule: under any other host it does
	 * nothing.
	 */
	public void buy(String sku, int requestCode, String price) {
		FragmentActivity activity = getActivity();
		if (activity != null && activity instanceof SkinStoreActivity) {
			((SkinStoreActivity)activity).buy(sku, requestCode, price);
		}
	}
	public void translate2SkinPreview(Bundle bundle) {
		SettingKbdSkinPreviewFragment fragment = new SettingKbdSkinPreviewFragment();
		fragment.setArguments(bundle);
		openFragemnt(fragment);
	}

	/**
	 * The request code id comes back with the result. When no activity handles ACTION_PICK, or the
	 * start fails for another reason, the in-app gallery is opened instead.
	 */
	public void pickPicture(Skin skin,int id){
		
		// a tab's page leaves the result to the store's main fragment, which crops it
		Fragment target = getParentFragment() != null ? getParentFragment() : this;
		try {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	        intent.setType("image/*");
	        target.startActivityForResult(intent, id);
        } catch (Exception e) {
            //has exception, which is "have no activity to handle the image" or other.
            //show default photo picker
            Intent intent = SimejiGalleryActivity.newIntent();
            target.startActivityForResult(intent, id);
        }
	}
	/**
	 * Returns false when no picture could be read. Otherwise the bitmap is passed to SkinManager
	 * together with both the portrait and landscape cache file names.
	 */
	protected boolean crop(int id, Intent data){
		Bitmap bitmap = getPhoto(id,data);
		if(bitmap == null){
			return false;
		}
		SkinManager.getInstance().saveCachePic(bitmap,"cache_pic_p.png","cache_pic_l.png");
		return true;
	}
	
	/**
	 * Looks in three places in turn. With a result intent, it uses the "data" extra bitmap, then
	 * the temp file SkinManager keeps for id. Without one, it decodes the file at
	 * SkinManager.picPath. picPath is cleared on both paths, so a later call never reuses an old
	 * path.
	 */
	private Bitmap getPhoto(int id, Intent data) {
		Bitmap bitmap = null;
		if (data != null) {
			Bundle bundle = data.getExtras();
			if(bundle != null){
				bitmap = (Bitmap) bundle.get("data");
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				if (bitmap != null){
					bitmap.compress( Bitmap.CompressFormat.PNG, 100, baos);
				}
			}
			if (bitmap == null) {
				Uri uri = SkinManager.getInstance().getTempUri(id);
				if (uri != null) {
					bitmap = BitmapFactory.decodeFile(uri.getPath());
				}
			}
			SkinManager.picPath = null;
		} else {
			if(SkinManager.picPath != null){
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// 2: portrait picture, 3: landscape picture
				if(id == 2){
					opt.outWidth = SkinManager.PORT_WIDTH;
					opt.outHeight = SkinManager.PORT_HEIGHT;
				}else if(id == 3){
					opt.outWidth = SkinManager.LAND_WIDTH;
					opt.outHeight = SkinManager.LAND_HEIGHT;
				}
				bitmap = BitmapFactory.decodeFile(SkinManager.picPath, opt);
			}
			SkinManager.picPath = null;
		}
		return bitmap;
	}

	/**
	 * Saves the photo under the cache name for its orientation and recycles it, then makes sure
	 * the other orientation has a cache file. Example with isPort true and a skin "abc" that has
	 * abc/land.png: that file is copied to cache_pic_l.png and note becomes "abc". If the skin has
	 * no such file and cache_pic_l.png is missing, the new photo is copied there. Finally the skin
	 * is renamed to the current time and its land and port cleared.
	 */
	protected void doPickPictureProcess(int id, boolean isPort, Intent data,
			Skin mSkin) {
		Bitmap photo = getPhoto(id, data);
		
		if(photo == null){
			return;
		}
		if(mSkin != null){
			String note = null;
			File mSkinPath = ExternalStrageUtil.createSkinDir();
			ImageUtil.savePhotoToSDCard(photo,mSkinPath.getAbsolutePath(),isPort?"cache_pic_p.png":"cache_pic_l.png");
			if (photo != null && !photo.isRecycled()) {  
				photo.recycle();  
	        } 
			if(SkinManager.isFileExist(mSkin.name + File.separator + (isPort?"land.png":"port.png"))){
				SkinManager.copy(mSkinPath.getAbsolutePath() + File.separator + mSkin.name + File.separator + (isPort?"land.png":"port.png"),mSkinPath.getAbsolutePath() + File.separator + (isPort?"cache_pic_l.png":"cache_pic_p.png"));
				note = mSkin.name;
			}else if(!SkinManager.isFileExist((isPort?"cache_pic_l.png":"cache_pic_p.png"))){
				SkinManager.copy(mSkinPath.getAbsolutePath() + File.separator + (isPort?"cache_pic_p.png":"cache_pic_l.png"),mSkinPath.getAbsolutePath() + File.separator + (isPort?"cache_pic_l.png":"cache_pic_p.png"));
			}
			
			mSkin.name = String.valueOf(System.currentTimeMillis());
			mSkin.note = note;
			mSkin.land = null;
			mSkin.port = null;
		}

	}

	/**
	 * Resolves the picked URI to a file path through MediaStore, then starts the crop. A URI the
	 * resolver cannot query goes to processOtherImage, and a failed query shows the not-found
	 * notice.
	 */
	protected void cropPicture(int id, Intent data) {


		int columnIndex = -1;
		String picData = data.getDataString();
		
		if(picData != null){
			Uri uri = Uri.parse(picData);
			
			String imgPath = null;
			
			boolean isGooglePhotosUri = isGooglePhotosUri(uri);
			// Google Photos URIs embed an encoded content URI. The code keeps the text from the
			// last "content" on and URL-decodes it. If the outer URI's last segment is not all
			// digits, it drops the last path segment, then cuts at "/ACTUAL" when found past index
			// 0, leaving a URI the resolver can query.
			if(isGooglePhotosUri){
				String types = "content";
				int index = picData.lastIndexOf(types);
				String subPath = picData.substring(index);
				subPath = URLDecoder.decode(subPath);
				types = "/ACTUAL";
				String lastPathSegment = uri.getLastPathSegment();
				if( !lastPathSegment.matches( "[0-9]*" )){
					index = subPath.lastIndexOf("/");
					subPath = subPath.substring(0,index);
				}
				index = subPath.lastIndexOf(types);
				if(index > 0){
					subPath = subPath.substring(0,index);
				}
				uri = Uri.parse(subPath);
			}
			ContentResolver cr = getActivity().getContentResolver();  
			String[] proj = { MediaStore.Images.Media.DATA, 
					MediaStore.Images.Media._ID };  
			Cursor cursor = null;
			try {
				cursor = cr.query(uri,proj, null, null, null);
			}catch(Exception e){
				
				showDialog(getString(R.string.preference_my_skin_no_selected_image_found));
				return;
			}
			if(cursor == null){
				processOtherImage(id, picData);
			}else{
				columnIndex = cursor  
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
				int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
				
				// With an empty cursor, imgPath stays null and the crop is started with the URI
				// alone.
				if(cursor.moveToFirst()){
					
					imgPath = cursor  
							.getString(columnIndex); 
					if(imgPath != null){

						long imageId = cursor.getLong(idIndex);
						cursor.close();
						File f = new File(imgPath);
						// If the recorded file is gone, the code looks up the image's thumbnail by
						// image id. If no thumbnail row exists, the old path is still passed on to
						// the crop.
						if(!f.exists()){
							// fall back to the thumbnail of the selected image
							cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,new String[]{MediaStore.Images.Thumbnails.IMAGE_ID,MediaStore.Images.Thumbnails.DATA},MediaStore.Images.Thumbnails.IMAGE_ID + " = ?",new String[]{String.valueOf(imageId)}, null);
							
							if(cursor.moveToFirst()){
								int index = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
								imgPath = cursor.getString(index);
								f = new File(imgPath);
								cursor.close();
								if(!f.exists()){
									showDialog(getString(R.string.preference_my_skin_no_selected_image_found));
									return;
								}else{
									uri = Uri.fromFile(f);
								}
							}
						}
					}else{
						processOtherImage(id, picData);
						cursor.close();
						return;
					}
				}
				startCropTools(id,imgPath,uri);
			}


		}
	}
	/**
	 * Returns false for a null URI or a missing authority; otherwise it checks the authority's
	 * prefix.
	 */
	private boolean isGooglePhotosUri(Uri uri) {		
		if (null != uri) {
			String uriAuthority = uri.getAuthority();
 
			if (!TextUtils.isEmpty(uriAuthority)) {
				return uriAuthority.startsWith("com.google.android.apps.photos.content");
			}
		}
		return false;
	}
	/**
	 * picPath is recorded before the launch, so getPhoto can read the file when the crop returns
	 * without an intent. If the intent with the path cannot be started, the one with only the URI
	 * is tried; if that fails too, nothing is shown.
	 */
	private void startCropTools(int id,String imgPath,Uri uri) {
		Intent intent = SkinManager.getInstance().getCropIntent(getAppContext(), id, imgPath, uri);
		SkinManager.picPath = imgPath;
		try {
			startActivityForResult(intent, id);
		} catch (Exception e) {
			intent = SkinManager.getInstance().getCropIntent(getAppContext(), id, uri);
			try {
				startActivityForResult(intent, id);
			} catch (Exception e2) {
			}
		}
	}
	/**
	 * Only gallery3d content URIs are copied; for any other URI the user is told that no image was
	 * found. The copy runs off the UI thread, and the dialog and crop launch are posted back to it.
	 */
	private void processOtherImage(final int id, final String picData) {
		if(picData != null && picData.startsWith("content://com.google.android.gallery3d")){
			final ProgressDialog mDialog = new ProgressDialog(getActivity());
			mDialog.setIndeterminate(true);
			mDialog.setCancelable(true);
			mDialog.setOwnerActivity(getActivity());
			mDialog.show();
			mDialog.setMessage(getString(R.string.skin_crop_loading_img));
			// Kept for the worker, as the fragment may be detached once the user leaves; the crop
			// or the notice follows only while it is still added.
			final Activity activity = getActivity();
			new Thread(new Runnable() {
				public void run() {
					// A null file means the copy failed, and the user gets the not-found notice
					// instead of a crop.
					final File picasaFile = IntentUtils.savePicasaImage(activity, picData);
					if (picasaFile != null) {
						final Uri uri = Uri.fromFile(picasaFile);
						final String imgPath = picasaFile
								.getAbsolutePath();
						// Set on the worker before the crop is posted, so getPhoto finds the
						// copied file when the crop result arrives.
						SkinManager.picPath = imgPath;
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								mDialog.dismiss();
								if (isAdded()) {
									startCropTools(id,imgPath,uri);
								}
							}
						});
						
					}else{
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								mDialog.dismiss();
								if (isAdded()) {
									showDialog(getString(R.string.preference_my_skin_no_selected_image_found));
								}
								return;
							}
						});
					}
				}
			}).start();


		}else{
			showDialog(getString(R.string.preference_my_skin_no_selected_image_found));
		}
	
	}

	/**
	 * Does nothing by default.
	 */
	public void onBackPressed() {
    }
	
	/**
	 * Shows a dialog with only a yes button, labelled "ok", and the message as its title. It is
	 * added through the child fragment manager. commitAllowingStateLoss lets it be shown after the
	 * state has been saved, but the dialog can then be lost when the state is restored.
	 */
	protected void showDialog(String msg){
		SettingMyskinPopupDialogFragment mPopupDialogFragment = new SettingMyskinPopupDialogFragment();
		mPopupDialogFragment.setStyle(
				DialogFragment.STYLE_NORMAL,
				R.style.dialogNoTitleDialogInstructionClose);

		Bundle args = new Bundle();
		args.putString("YESNO_DIALOG_FRAGMENT_TITLE",  msg);
		args.putBoolean("YESNO_DIALOG_SHOW_YES_BUTTON", true);
		args.putBoolean("YESNO_DIALOG_SHOW_NO_BUTTON", false);
		args.putString("YESNO_DIALOG_YES_BUTTON_TITLE", "ok");
		mPopupDialogFragment.setArguments(args);

		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.add(mPopupDialogFragment, "simeji_dialog_fragment");
		ft.commitAllowingStateLoss();
	}

}
