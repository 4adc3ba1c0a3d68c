/*
 * Lets the user pick one of four keyboard skins: a tap maps the tapped layout's id to a skin
 * index, highlights that layout, shows its preview image and writes the matching theme through
 * setSkin into preferences shared across processes. The last picked index is kept in the static
 * mSkinIndex, so DownloadSkinTask can reapply it after its downloads. That task picks a key set by
 * screen size, and for each key loadImage fetches a portrait and a landscape image, which copy
 * streams into the skin directory. An optional OnSkinClickListener hears each pick.
 */
package jp.obdanor.simeji.install;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.ExternalStrageUtil;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;
import com.talrabex.android.input.riyu.util.Web;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.obdanor.simeji.theme.ThemeManager;

import org.apache.http.HttpEntity;

public class InstallSkinView extends LinearLayout {
	
	/**
	 * Preview images indexed by the SKIN_ constants, so their order must match them.
	 */
	private static final int[] IMAGEPAGE5 = {
		R.drawable.stepping_img_skin_mwhite,
		R.drawable.stepping_img_skin_mblack,
		R.drawable.stepping_img_skin_white,
		R.drawable.stepping_img_skin_black
	};

	private static final String[] mFileNames = {
		"material_white",
		"material_black",
		"white",
		"black"
	};
	
	private static final String KEY_ISDOWNLOADEDSKIN = "key_isdownloaded";

	public static final int FROM_INSTRUCTION = 0;
	public static final int FROM_NOTDEFAULT = 1;
	
	private static final String END_LAND = "_l.png";
	private static final String END_PORT = "_p.png";

	/**
	 * Set only while DownloadSkinTask.doInBackground runs its downloads.
	 */
	private static boolean gIsSkinDownloading = false;
	
	private int mFrom = FROM_INSTRUCTION;
	/**
	 * Static, so the last pick outlives this view and is what DownloadSkinTask reapplies; 3 is
	 * SKIN_NORMAL.
	 */
	private static int mSkinIndex = 3;
	
	/**
	 * Indexed by the SKIN_ constants; a slot stays null when its id is not found in the inflated
	 * layout, and every loop here skips null slots.
	 */
	private LinearLayout[] mSkinLayouts;

	public static final int SKIN_MATERIAL_WHITE = 0;
	public static final int SKIN_MATERIAL_BLACK = 1;
	public static final int SKIN_WHITE = 2;
	public static final int SKIN_NORMAL = 3;
	
	/**
	 * Each array holds one key per skinName entry, in the same order; getSkinkey chooses one array
	 * by the screen's longer side.
	 */
	private static String[] skinHVGAKey = {"518226b050f09fef670000b0:518226b050f09fef670000b3:hvga", "518226af50f09fef67000083:518226af50f09fef67000086:hvga"};
	private static String[] skinWVGAKey = {"517798dc50f09fde5600013c:517798dc50f09fde56000139:wvga", "517798dc50f09fde56000136:517798dc50f09fde56000133:wvga"};
	private static String[] skinFWVGAKey = {"518226af50f09fef6700004a:518226af50f09fef6700004d:fwvga", "518226af50f09fef67000077:518226af50f09fef6700007a:fwvga"};
	private static String[] skinXWGAKey = {"518226b050f09fef67000092:518226b050f09fef67000095:xwga", "518226af50f09fef67000065:518226af50f09fef67000068:xwga"};
	private static String[] skinFHDKey = {"518226b050f09fef6700008c:518226b050f09fef6700008f:fhd", "518226af50f09fef6700005f:518226af50f09fef67000062:fhd"};

	private static String[] skinName = {"pink","normal"};
	
	private ImageView mImvPreview;
	
	public InstallSkinView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Every construction resets the highlight to SKIN_NORMAL and also writes that theme through
	 * setSkin, replacing any stored theme.
	 */
	private void init(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.instruction_page5, null);
		addView(view);
		mImvPreview = (ImageView) view.findViewById(R.id.instImageViewPage5);
		mSkinLayouts = new LinearLayout[4];
		mSkinLayouts[SKIN_WHITE] = (LinearLayout) view.findViewById(R.id.skin_pink);
		mSkinLayouts[SKIN_MATERIAL_BLACK] = (LinearLayout) view.findViewById(R.id.skin_blue);
		mSkinLayouts[SKIN_MATERIAL_WHITE] = (LinearLayout) view.findViewById(R.id.skin_green);
		mSkinLayouts[SKIN_NORMAL] = (LinearLayout) view.findViewById(R.id.skin_normal);
		for (LinearLayout ll : mSkinLayouts) {
			if (ll != null) {
				ll.setOnClickListener(mSkinChecked);
			}
		}
		switchSkinCheck(SKIN_NORMAL);
		setSkin(getContext(), SKIN_NORMAL);
	}
	
	private View.OnClickListener mSkinChecked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int id = v.getId();
			// Ids not in the switch fall back to SKIN_NORMAL. The mapping is: skin_green gives
			// SKIN_MATERIAL_WHITE, skin_blue gives SKIN_MATERIAL_BLACK, skin_pink gives
			// SKIN_WHITE.
			int index = SKIN_NORMAL;
			switch (id) {
				case R.id.skin_green:
					index = SKIN_MATERIAL_WHITE;
					break;
				case R.id.skin_blue:
					index = SKIN_MATERIAL_BLACK;
					break;
				case R.id.skin_pink:
					index = SKIN_WHITE;
					break;
				case R.id.skin_normal:
					index = SKIN_NORMAL;
					break;
			}
			// Stored before setSkin so a later DownloadSkinTask can reapply this choice.
			mSkinIndex = index;
			switchSkinCheck(index);
			setSkin(getContext(), index);
			if (mOnSkinClick != null) {
				mOnSkinClick.onSkinClick(index);
			}
			if (mFrom == FROM_INSTRUCTION)
				UserLog.setUU(UserLog.INDEX_INSTRUCTIONSKINUU);
		}
	};

	public void runSkinDownload(Context ctx) {
	}
	
	/**
	 * Gives the chosen slot the selected background and its preview image, and every other slot
	 * the plain background; a position outside 0 to 3 leaves none selected and the preview
	 * unchanged.
	 */
	private void switchSkinCheck(int position) {
		for (int i = 0; i < mSkinLayouts.length; i++) {
			if (mSkinLayouts[i] != null) {
				if (i != position) {
					mSkinLayouts[i].setBackgroundResource(R.color.instruction_image_bg);
				} else {
					mSkinLayouts[i].setBackgroundResource(R.drawable.instruction_imageview_bg);
					mImvPreview.setImageResource(IMAGEPAGE5[i]);
				}
			}
		}
	}

	/**
	 * Writes the theme for a SKIN_ index: the theme type ordinal, as int and as string, and a
	 * keytop preview colour, black for the two white skins and white otherwise. Any index not
	 * listed, SKIN_NORMAL included, maps to THEME_TYPE.DEFAULT.
	 */
	public static void setSkin(Context ctx, int position) {
		final SharedPreferences preference;
		// MODE_MULTI_PROCESS is used above API 11 so other processes reading this file see the new
		// values.
		if (Build.VERSION.SDK_INT > 11) {
			preference = ctx.getApplicationContext().getSharedPreferences("share_process_theme", Context.MODE_MULTI_PROCESS);
		} else {
			preference = ctx.getApplicationContext().getSharedPreferences("share_process_theme", Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor edit = preference.edit();
		SharedPreferences.Editor colorEdit = ctx.getApplicationContext().getSharedPreferences(
				"SHARED_PROCESS_PREFERENCE_KEYTOP_COLOR", Context.MODE_MULTI_PROCESS).edit();
		edit.putInt("theme_from_type", ThemeManager.THEME_FROM_NEW_UI_DEFAULT);
		int cacheId = -1;
		switch(position) {
		case SKIN_WHITE:
			cacheId = ThemeManager.THEME_TYPE.TOGGLE_WHITE.ordinal();
			colorEdit.putInt("keyboard_preview_keytop_color", 0xFF000000);
			break;
		case SKIN_MATERIAL_WHITE:
			cacheId = ThemeManager.THEME_TYPE.TOGGLE_MATERIAL_WHITE.ordinal();
			colorEdit.putInt("keyboard_preview_keytop_color", 0xFF000000);
			break;
		case SKIN_MATERIAL_BLACK:
			cacheId = ThemeManager.THEME_TYPE.TOGGLE_MATERIAL_BLACK.ordinal();
			colorEdit.putInt("keyboard_preview_keytop_color", 0xFFFFFFFF);
			break;
		default:
			cacheId = ThemeManager.THEME_TYPE.DEFAULT.ordinal();
			colorEdit.putInt("keyboard_preview_keytop_color", 0xFFFFFFFF);
			break;
		}
		edit.putInt("theme_preference", cacheId);
		edit.putString("theme_preference_str", String.valueOf(cacheId));
		// The colour is committed before the theme, then the skin-refresh flag is raised.
		colorEdit.commit();
		edit.commit();
		SimejiPreference.setIsSkinRefresh(ctx, true);
	}

	/**
	 * Picks the key set by the longer screen side, so orientation does not matter: 720x1280 gives
	 * 1280, which is over 854 but not over 1280, so skinXWGAKey; 1080x1920 falls through to
	 * skinFHDKey.
	 */
	private String[] getSkinkey(WindowManager wm) {
		// get dm
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// Pixels
		int h = dm.heightPixels;
		int w = dm.widthPixels;
		int longSide = h > w ? h : w;
		if (longSide <= 480) {
			return skinHVGAKey;
		} else if (longSide <= 800) {
			return skinWVGAKey;
		} else if (longSide <= 854) {
			return skinFWVGAKey;
		} else if (longSide <= 1280) {
			return skinXWGAKey;
		} else {
			return skinFHDKey;
		}
	}

	 private class DownloadSkinTask extends AsyncTask<Void, Void, Boolean> {
		 
		 
		 private String[] skin;
		 private Context mContext;
		
		 public DownloadSkinTask(Context ctx) {
			 // Without a WindowManager, skin stays null and doInBackground returns false without
			 // downloading.
			 final WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
				if (wm != null) {
					skin = getSkinkey(wm);
				}
				mContext = ctx;
		 }
		 
		 @Override
		 protected Boolean doInBackground(Void... params) {
			 if (skin == null) {
				 return false;
			 }
			 gIsSkinDownloading = true;
			 boolean ret = true;
			 // loadImage sits left of && so each key is still fetched after an earlier one failed.
			 for (int i = 0; i < skin.length; i++) {
				 // ret stays true only if every skin loads.
				 ret = loadImage(mContext, skin[i], skinName[i]) && ret;
			 }
			 gIsSkinDownloading = false;
			 return ret;
		 }

		 @Override
		 protected void onPostExecute(Boolean result) {
			 super.onPostExecute(result);
			 // On full success the downloaded flag is saved; the stored theme is rewritten from
			 // mSkinIndex only when the instruction-skin flag is set and the stored theme is still
			 // DEFAULT, so any other stored theme is left alone.
			 if (result) {
				 Logging.D("默认皮肤下载完毕");
				 SimejiPreference.save(mContext, KEY_ISDOWNLOADEDSKIN, true);
				 if (SimejiPreference.isSetInstructionSkin(mContext)) {
					final SharedPreferences preference;
					if (Build.VERSION.SDK_INT > 11) {
						preference = mContext.getApplicationContext().getSharedPreferences("share_process_theme", Context.MODE_MULTI_PROCESS);
					} else {
						preference = mContext.getApplicationContext().getSharedPreferences("share_process_theme", Context.MODE_PRIVATE);
					}
					int cacheId = preference.getInt("theme_preference", ThemeManager.THEME_TYPE.DEFAULT.ordinal());
					if (cacheId == ThemeManager.THEME_TYPE.DEFAULT.ordinal()) {
						setSkin(mContext, mSkinIndex);
					}
				 }
			 }
		 }
	 }

	/**
	 * Fetches the portrait image, then the landscape image, for one key, saved as fileName plus
	 * "_p.png" and "_l.png". Any exception or failed copy returns false.
	 */
	public static boolean loadImage(Context context, String key, String fileName) {
		String url = "http://skins.example/skins/imgport.php?key=" + key;
		InputStream input = null;
		// Names start as plain file names and are replaced by copy's result, which is null on
		// failure.
		String portName = fileName + END_PORT;
		String landName = fileName + END_LAND;
		try {
			 HttpEntity entity = Web.getHttpEntity(url);
			 input = entity.getContent();
			 // A null from copy ends the fetch before the landscape request is made.
			 portName = copy(context, input, portName, entity.getContentLength());
			 if (portName == null) {
				 return false;
			 }

			 // The portrait stream is closed here; finally closes only the stream fetched last.
			 input.close();
			 input = null;

			 url = "http://skins.example/skins/imgland.php?key=" + key;
			 entity = Web.getHttpEntity(url);
			 input = entity.getContent();
			 landName = copy(context, input, landName, entity.getContentLength());
			 if (landName == null) {
				 return false;
			 }
		 } catch (Exception e) {
			 e.printStackTrace();
			 return false;
		 } finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		 }
		 return true;
	}

	/**
	 * Streams input into the skin directory under fileName in 4 KB chunks until read returns -1,
	 * and returns fileName, or null when opening or writing the file fails; the output stream is
	 * closed in every case, while the input is left for the caller to close.
	 */
	public static String copy(Context context, InputStream input, String fileName, long goal) {
		int n;
		int DEFAULT_BUFFER_SIZE = 1024 * 4;
		FileOutputStream output = null;
		boolean notEOF = true;
		try {
			File file = null;
			File skinPath = ExternalStrageUtil.createSkinDir();
			file = new File(skinPath.getAbsoluteFile() + "/" + fileName);
			output = new FileOutputStream(file);
			byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];

			while (notEOF) {
				n = input.read(buffer);
				if (-1 == n) {
					notEOF = false;
					break;
				}
				output.write(buffer, 0, n);
			}
		} catch (final FileNotFoundException fe) {
			fe.printStackTrace();
			fileName = null;
		} catch (final IOException ioe) {
			ioe.printStackTrace();
			fileName = null;
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return fileName;
	}
	
	/**
	 * Lets the host react to a pick; type is the SKIN_ index that was picked.
	 */
	public interface OnSkinClickListener {
		public void onSkinClick(int type);
	}
	
	public OnSkinClickListener mOnSkinClick;
	
	/**
	 * FROM_INSTRUCTION, the default, makes each pick also record UserLog.INDEX_INSTRUCTIONSKINUU.
	 */
	public void setFrom(int from) {
		mFrom = from;
	}
	
	public void setOnSkinClickListener(OnSkinClickListener l) {
		mOnSkinClick = l;
	}

}
