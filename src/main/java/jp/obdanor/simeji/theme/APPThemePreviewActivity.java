/*
 * Shows a preview of a keyboard skin named in the launching intent, with portrait and landscape
 * keyboards drawn over the theme's keyboard background. The user can pick one of six key top
 * colors, and that color is returned to the caller. onCreate wires the buttons, loads the stored
 * key top color through initColor, and reads the package and theme name. It then runs showPreview,
 * which resolves the theme, sizes both previews from the screen width and loads their layouts
 * through initView. Sharing draws the portrait preview over the background into a PNG on external
 * storage and offers it, with a text message, through a chooser.
 */
package jp.obdanor.simeji.theme;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.kbd.KeyTopColorManager;
import com.talrabex.android.input.riyu.util.ExternalStrageUtil;
import com.talrabex.android.input.riyu.util.Logging;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.obdanor.simeji.keyboard.SimejiKeyboard;
import jp.obdanor.simeji.util.DensityUtil;

public class APPThemePreviewActivity extends Activity {

	private static final String TAG = "APPThemePreviewActivity";
	private String pkgName;
	private String themeName;
	private Drawable mBgDrawable;
	/**
	 * Key top color as an ARGB int. It starts at -1 and is replaced by the stored value in
	 * initColor. It is sent back as the result extra and picked as the share image color.
	 */
	private int mSelectedColor = -1;
	private LinearLayout mColorIbLayout;
	private ITheme mCurSelectedTheme;
	private KeyboardPreviewView mKeyboardPreviewView;
	private KeyboardPreviewView mLandKeyboardPreviewView;
	/**
	 * Tracks whether the color row is visible; only the dropdown button toggles it.
	 */
	private boolean mColorFlag = false;

	private View mView;
	private ImageButton mColorBtn;
	private FrameLayout mKeyboardBG;
	private FrameLayout mLandKeyboardBG;
	private ImageButton[] mKeytopColorButtons;
	private SharedPreferences mColorPreferences;
	private SharedPreferences mThemePreferences;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		setContentView(R.layout.app_theme_preview);
		mView = this.findViewById(R.id.setting_keyboard_preview);
		mKeyboardPreviewView = (KeyboardPreviewView) mView.findViewById(R.id.keyboard_preview);
		mLandKeyboardPreviewView = (KeyboardPreviewView) mView.findViewById(R.id.keyboard_preview_land);	
		Button btn = (Button) mView.findViewById(R.id.skin_ok_or_buy_btn);
		btn.setSelected(true);
		btn.setOnClickListener(mClickToDecide);
		Button shareBtn = (Button) mView.findViewById(R.id.setting_skin_share);
		shareBtn.setOnClickListener(mClickToDecide);
		mColorBtn = (ImageButton) mView.findViewById(R.id.setting_color_dropdown_menu);
		mColorBtn.setOnClickListener(mClickToDecide);
		mColorIbLayout = (LinearLayout) mView.findViewById(R.id.colors_layout);
		// Loads the saved key top color into mSelectedColor and marks its button, so the result
		// and the share image start from the stored choice.
		initColor(mView.findViewById(R.id.colors_layout));	
		mKeyboardBG = (FrameLayout) mView.findViewById(R.id.keyboard_background);
		mLandKeyboardBG = (FrameLayout) mView.findViewById(R.id.keyboard_background_land);
		//解包处理			
		Intent intent = getIntent();				
		//fetch the bundler data
		Bundle mBundler = intent.getBundleExtra("bundle");
		// Requires the launching intent to carry a "bundle" extra. theme_extpackage and theme_name
		// select the theme, and both also feed the share text.
		pkgName = mBundler.getString("theme_extpackage");
		themeName = mBundler.getString("theme_name");			
		Logging.D(TAG, pkgName);
		Logging.D(TAG, "theme name is " + themeName);
		//handle the preview.
		showPreview();
	}
	
	/**
	 * Resolves the theme from pkgName and themeName, so it can only run after onCreate has read
	 * them. Both previews get the same theme, and each gets a height derived from one shared
	 * width.
	 */
	private void showPreview() {
		mKeyboardBG.destroyDrawingCache();
		//查找使用了哪一个皮肤
		mCurSelectedTheme = ThemeManager.getInstance().getThemeByType(this, pkgName, themeName);
		mKeyboardPreviewView.setTheme(mCurSelectedTheme);
		mLandKeyboardPreviewView.setTheme(mCurSelectedTheme);
		
		// The screen width in pixels must be current before previewWidth is derived from it.
		DensityUtil.initDensityConstants(this);
		Resources res = mContext.getResources();
		// Screen width minus twice skin_preview_width (already in pixels), one margin for each
		// side.
		int previewWidth = (int)(DensityUtil.widthPixels - 2 * res.getDimension(R.dimen.skin_preview_width));
		// Integer division happens before the multiply. A 1000 px width gives 1000/16 = 62, times
		// 11 = 682 px high, and 1000/15 = 66, times 6 = 396 px for the landscape preview.
		int previewHeight = previewWidth / 16 * 11;
		int previewLandHeight = previewWidth / 15 * 6;
		mKeyboardPreviewView.setAbsoluteWidthAndHeight(previewWidth, previewHeight);
		mLandKeyboardPreviewView.setAbsoluteWidthAndHeight(previewWidth, previewLandHeight);		
		// Handle different style kbf files.
		initView();
		//背景键盘
		mBgDrawable = mCurSelectedTheme.getKeyboardBackground(APPThemePreviewActivity.this);
		//两套横屏一套竖屏
		Drawable landBgDrawable = mCurSelectedTheme.getKeyboardBackground(APPThemePreviewActivity.this).getConstantState().newDrawable();
		if (mBgDrawable != null) {
			//先初始化视图,将键盘宽高算好设置进去
			LinearLayout.LayoutParams mParams = null;
			// The frame's layout params change only for a positive height, while the drawable
			// bounds always use the computed size.
			if(previewHeight > 0){
				mParams = (LinearLayout.LayoutParams) mKeyboardBG.getLayoutParams();	
				mParams.height = previewHeight;
				mParams.width = previewWidth;
				mParams.gravity = Gravity.CENTER;
				mKeyboardBG.setLayoutParams(mParams);
			}
			mBgDrawable.setBounds(0, 0, previewWidth, previewHeight);
			mKeyboardBG.setBackgroundDrawable(mBgDrawable);
			//两套横屏一套竖屏,重新生成一份
			if(previewLandHeight > 0){
				mParams = (LinearLayout.LayoutParams) mLandKeyboardBG.getLayoutParams();	
				mParams.height = previewLandHeight;
				mParams.width = previewWidth;
				mParams.gravity = Gravity.CENTER;
				mLandKeyboardBG.setLayoutParams(mParams);
			}
			landBgDrawable.setBounds(0, 0, previewWidth, previewLandHeight);
			mLandKeyboardBG.setBackgroundDrawable(landBgDrawable);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}


	/**
	 * Picks the portrait layout from the keyboard_ja_style preference. The name is looked up as an
	 * xml resource in the app package, and an unknown name (identifier 0) falls back to the flick
	 * layout. Flick switches to its complex variant when flick_simple_keytop is false, and the
	 * landscape preview always uses the fixed landscape qwerty layout.
	 */
	private void initView() {
		SharedPreferences sp = mContext.getSharedPreferences(mContext.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
		String def = mContext.getString(R.string.keyboard_simeji_ja_default_id);
		
		String mKeyboardJaStyle = sp.getString("keyboard_ja_style", def);

		int jaId = getResources().getIdentifier(mKeyboardJaStyle, "xml", "com.talrabex.android.input.riyu");
		if(jaId == 0){
			jaId = R.xml.keyboard_simeji_flick;
		}
		if (jaId == R.xml.keyboard_simeji_flick) {
			if (!sp.getBoolean("flick_simple_keytop", true)) {
				jaId = R.xml.keyboard_simeji_flick_complex;
			}
		}
		mKeyboardPreviewView.setKeyboard(new SimejiKeyboard(mContext, jaId, R.id.keyboard_preview));
		//横屏固定为日语键盘
		mLandKeyboardPreviewView.setKeyboard(new SimejiKeyboard(mContext, R.xml.keyboard_land_qwerty_simeji_ja, R.id.keyboard_preview));
	}

	/**
	 * The decide button flags a cross-process key top color refresh, then finishes with RESULT_OK
	 * carrying mSelectedColor. The dropdown shows or hides the color row and mirrors that in its
	 * own selected state. Share hands off to processShare.
	 */
	private final View.OnClickListener mClickToDecide = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Context context = getApplicationContext();
			if(context == null){
				return;
			}
			switch(v.getId()) {
			case R.id.skin_ok_or_buy_btn:
				//Handle key top color.
				KeyTopColorManager.getInstance().setNeedRefreshInterProcess(mContext,true);				
				//返回selected color.
				Intent intent = new Intent();
				//设置颜色
				intent.putExtra("jp.com.baidu.simeji.preview.COLORID", mSelectedColor);	
				setResult(RESULT_OK,intent);
				finish();
				break;
			case R.id.setting_color_dropdown_menu:
				if(mColorFlag == false){
					mColorFlag = true;
					mColorIbLayout.setVisibility(View.VISIBLE);
					mColorBtn.setSelected(true);
				}else{
					mColorFlag = false;
					mColorIbLayout.setVisibility(View.GONE);
					mColorBtn.setSelected(false);
				}
				break;
			case R.id.setting_skin_share:
				processShare();
				break;
			}
		}
	};

	
	/**
	 * The image stream is attached only when storeShareImageToSDCard returns true. An exception
	 * there is only printed, so the share still goes out with text alone. The text is the
	 * theme-name string followed by a store page address built from pkgName.
	 */
	private void processShare(){
		//分享皮肤
		Intent intent = new Intent();		  
		intent.setAction(Intent.ACTION_SEND);	
		//引起新的Activity在新的Task启动
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setType("image/*");
		try{
			if(storeShareImageToSDCard(mSelectedColor)){
				File shareFilePath = new File(ExternalStrageUtil.createSimejiDir(),"shareimage.png");
				//文件目录
				Uri uri = Uri.fromFile(shareFilePath);
				intent.putExtra(Intent.EXTRA_STREAM,uri);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		String changeSkin = mContext.getResources().getString(R.string.preference_keyboard_preview_share_change_skin_text);
		changeSkin = String.format(changeSkin, themeName);
		String shareWebSite = "https://play.google.com/store/apps/details?id="+ pkgName;
		changeSkin += " " + shareWebSite;
		intent.putExtra(Intent.EXTRA_TEXT, changeSkin);
		try{
			// If no app can take the chooser intent, the exception is dropped and nothing is
			// shown.
			startActivity(Intent.createChooser(intent, "Share your skin"));
		}
		catch (ActivityNotFoundException e){
		}		
	}

	/**
	 * Writes shareimage.png into the app directory on external storage, deleting any old file
	 * first. It draws the keyboard background, then the portrait preview snapshot, both scaled to
	 * the snapshot's w by h, and compresses the result as PNG. Returns false when resources, the
	 * snapshot or the background bitmap is missing, or the file can't be opened. A failing close
	 * throws IOException to the caller.
	 */
	private boolean storeShareImageToSDCard(final int pColor) throws OutOfMemoryError,IOException{
		boolean bRet = false;

		FileOutputStream fos = null;
		File dstDir = ExternalStrageUtil.createSimejiDir();
		File dstImageFile = new File(dstDir, "shareimage.png");
		if(dstImageFile.exists()){
			dstImageFile.delete();
		}
		
		Resources res = getResources();
		if(res == null)
			return bRet;

		getColorArray(pColor);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setAntiAlias(true);// 设置抗锯齿
		Bitmap fg = loadBitmapFromView(mKeyboardPreviewView,false);
		
		if(fg == null){
			return bRet;
		}
		
		try{
			fos = new FileOutputStream(dstImageFile);
			//建立一个ARGB_8888的画布
			int w = fg.getWidth();
			int h = fg.getHeight();
			Bitmap dstBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(dstBitmap);
			//底部背景图
			Bitmap kb_bg_image = convertDrawable2BitmapByCanvas(mBgDrawable);			
			if(kb_bg_image == null)
				return bRet;
			Rect rect = new Rect(0, 0, w, h);
			canvas.drawBitmap(kb_bg_image, null, rect, paint);
			//清理内存
			if(kb_bg_image.isRecycled() == false){
				kb_bg_image.recycle();
			}
			kb_bg_image = null;
			//前景图片
			canvas.drawBitmap(fg, null, rect, paint);
			//清理内存
			if(fg.isRecycled() == false){
				fg.recycle();
			}
			fg = null;			
			dstBitmap.compress(Bitmap.CompressFormat.PNG, 100,fos);
			//清理内存
			if(dstBitmap.isRecycled() == false){
				dstBitmap.recycle();
			}
			dstBitmap = null;
			bRet = true;
		}catch(FileNotFoundException e) {
			e.printStackTrace();
		}finally{
			if(fos!=null){
				fos.close();
			}
		}
		return bRet;
	}

	/**
	 * Draws the drawable into a new bitmap at mKeyboardBG's current size, which also resets the
	 * drawable's bounds to that size. Before layout the size is 0 and createBitmap throws
	 * IllegalArgumentException.
	 */
	public Bitmap convertDrawable2BitmapByCanvas(Drawable drawable) {
	    int width = mKeyboardBG.getWidth();
	    int height = mKeyboardBG.getHeight();
	    Bitmap bitmap = Bitmap.createBitmap(
	        width,
	        height,
	        Bitmap.Config.ARGB_8888
	    );
	    Canvas canvas = new Canvas(bitmap);
	    drawable.setBounds(0, 0, width, height);
	    drawable.draw(canvas);
	    return bitmap;
	}
	/**
	 * Snapshots the view by drawing it into a bitmap of its current size. A zero-size view makes
	 * createBitmap throw, which processShare catches.
	 */
	public Bitmap loadBitmapFromView(View v,boolean isParemt) {
		if (v == null) {
			return null;
		}
		Bitmap screenshot;
		screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(screenshot);
		v.draw(c);
		return screenshot;
	}
	
	/**
	 * Pairs each color button with the resource color at the same index and stores that color as
	 * the button tag, so ImageButtonsId and colors must stay in the same order. The saved color
	 * comes from a multi-process preferences file. If it equals none of the six colors, no button
	 * starts selected.
	 */
	private void initColor(View v) {
			int ImageButtonsId[] = new int[]{ //default color
					R.id.setting_keytop_color_white, 
					R.id.setting_keytop_color_gray,
					R.id.setting_keytop_color_black,
					R.id.setting_keytop_color_red,
					R.id.setting_keytop_color_blue,
					R.id.setting_keytop_color_orange,
			};
			
			final Resources res = getResources();
			int colors[] = new int[]{
					res.getColor(R.color.keytop_color_white), 
					res.getColor(R.color.keytop_color_gray),
					res.getColor(R.color.keytop_color_black),
					res.getColor(R.color.keytop_color_red),	
					res.getColor(R.color.keytop_color_blue),
					res.getColor(R.color.keytop_color_orange),
			};
			
			final int count = ImageButtonsId.length;
			
			mKeytopColorButtons = new ImageButton[count];
	
			for (int i = 0; i < count; i++) {
				mKeytopColorButtons[i] = (ImageButton) v.findViewById(ImageButtonsId[i]);
				mKeytopColorButtons[i].setOnClickListener(mClickChangeKeytopColor);
				mKeytopColorButtons[i].setTag(Integer.valueOf(colors[i]));
			}
		
			mColorPreferences = getSharedPreferences("SHARED_PROCESS_PREFERENCE_KEYTOP_COLOR", Context.MODE_MULTI_PROCESS);		
			mSelectedColor = mColorPreferences.getInt("keyboard_preview_keytop_color", -1);
			
			for(int i = 0; i < colors.length; i++){
				if(mSelectedColor == colors[i]){
					mKeytopColorButtons[i].setSelected(true);
				}
			}
	}
	
	/**
	 * Builds a matrix that replaces each pixel's red, green and blue with the given color's
	 * channels and keeps alpha, since only the offset column carries color. For 0xFF3366CC this
	 * gives R = 0x33 (51), G = 0x66 (102) and B = 0xCC (204), and the top byte is ignored.
	 */
	private ColorMatrix getColorArray(final int pColor) {

		float R = (pColor&0x00FF0000)>>16;
		float G = (pColor&0x0000FF00)>>8;
		float B = pColor&0x000000FF;
		
		ColorMatrix cm = new ColorMatrix();
		float carray[] = new float[] {
				0, 0, 0, 0, R, 
				0, 0, 0, 0, G, 
				0, 0, 0, 0, B, 
				0, 0, 0, 1, 0 
		}; 
		
		cm.set(carray);
		return cm;
	}

	/**
	 * Sends a statistics broadcast with a segment key chosen by the button id, then applies the
	 * color from the button's tag.
	 */
	private View.OnClickListener mClickChangeKeytopColor = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Context context = getApplicationContext();
			if(context == null){
				return;
			}
			
			Intent intentUserStatics = new Intent();
			intentUserStatics.setAction("skin_userlog_broadcast");
			// for key_top_color change
			switch(v.getId()) {
				case R.id.setting_keytop_color_white:	
					intentUserStatics.putExtra("skin_userlog_segment_key", 263);			
					break;
				case R.id.setting_keytop_color_gray:
					intentUserStatics.putExtra("skin_userlog_segment_key", 264);
					break;
				case R.id.setting_keytop_color_black:			
					intentUserStatics.putExtra("skin_userlog_segment_key", 265);
					break;
				case R.id.setting_keytop_color_red:			
					intentUserStatics.putExtra("skin_userlog_segment_key", 322);
					break;
				case R.id.setting_keytop_color_orange:			
					intentUserStatics.putExtra("skin_userlog_segment_key", 323);
					break;
				case R.id.setting_keytop_color_blue:			
					intentUserStatics.putExtra("skin_userlog_segment_key", 324);
					break;
			}
			context.sendBroadcast(intentUserStatics);
			try {
				int color = (Integer) v.getTag();
				// Clicking the color already selected, or clicking before mColorPreferences is
				// set, changes nothing. Otherwise every button is cleared before the clicked one
				// is marked, and both previews repaint their keys. The choice is not saved here;
				// it leaves only through the decide button's result.
				if (mSelectedColor != color && mColorPreferences != null) {
					mSelectedColor = color;
					Logging.D(TAG, "color is :" + mSelectedColor);						
					resetKeytopColorButtons();
					v.setSelected(true);
					mKeyboardPreviewView.setTopColor(mSelectedColor);
					mKeyboardPreviewView.invalidateKeysWithNewKeytopColor();
					//两套
					mLandKeyboardPreviewView.setTopColor(mSelectedColor);
					mLandKeyboardPreviewView.invalidateKeysWithNewKeytopColor();
				}
			} catch (OutOfMemoryError e) {
				
			}
			
		}
	};
	
	/**
	 * Clears every color button so that only the one marked afterwards shows as chosen.
	 */
	private void resetKeytopColorButtons() {
		
		for (ImageButton button : mKeytopColorButtons) {
			button.setSelected(false);
		}
	}
}
