/*
 * Builds a popup layout that shows one of three inflated panels at a time: a cloud-engine offer,
 * an extension-dictionary offer, and a paged new-feature guide. The constructor chooses whether
 * the guide or the cloud offer is shown first. Clicks in mClick do one of three things: save
 * preferences and log counters, swap the cloud panel for the dictionary panel when isNeedExtDict
 * allows, or finish through close(). close() notifies the registered IPopupWindowClose callback
 * first, then empties and nulls the pager, dots and panels.
 */
package jp.obdanor.simeji.popupsetting;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import java.util.ArrayList;
import java.util.List;

import jp.obdanor.ime.engine.BaiduImeEngine;
import jp.obdanor.simeji.extdic.ExtDictUpdateAsyncTask;
import jp.obdanor.simeji.extdic.ExtendDictUtils;
import jp.obdanor.simeji.extdic.ExtendDictionary;
import jp.co.cymera.openwnn.TextCandidatesViewManager;

public class PopupSettingIntroduction extends LinearLayout {
	
	/**
	 * Used for preference calls and for checking whether the hosting context is the input method
	 * service in the cloud branch.
	 */
	private Context mContext;
	
	
	/**
	 * Each panel is inflated once in init and attached as the only child of this layout while it
	 * is the visible step.
	 */
	private View cloudIntro;
	private View extDictIntro;
	private View newIntro;
	
	//关闭弹窗通知设置成功
	public interface IPopupWindowClose{
		/**
		 * Called from close() before the views are torn down, so the host can dismiss its window.
		 */
		public void close();
	}
	
	private Button enbleCloud;
	private Button skipCloud;
	private Button enbleExtdict;
	private Button skipExtdict;

	private LinearLayout pointGroup;
    private ViewPager newIntroPager;
    /**
     * Holds one ImageView per entry of imageIds, and the page adapter reads its size, so clearing
     * or nulling it leaves the pager with zero pages.
     */
    private List<View> imageViews = null;
    
    private TextView tvTitle;
    private TextView tvSummary;
    
    /**
     * imageIds, titleIds and summaryIds are all indexed by the same page position in
     * onPageSelected, so they must keep the same length.
     */
    private final int[] imageIds = { 
    		R.drawable.img_new_feature_01,
    		R.drawable.img_new_feature_02
    };
    private final int[] titleIds = {
    		R.string.new_guide_popup_text1,
    		R.string.new_guide_popup_text2
    };
    private final int[] summaryIds = {
    		R.string.new_guide_popup_summary1,
    		R.string.new_guide_popup_summary2
    };
    
    private Button btnNext;
    private ImageView btnClose;
    
    /**
     * Optional; when it is unset, close() only tears down the views.
     */
    private IPopupWindowClose iClose=null;
    
    public void setPopupWindowClose(IPopupWindowClose iClose){
    	this.iClose=iClose;
    }
    
    public PopupSettingIntroduction(Context context){
    	this(context,false);
    }
    
    public PopupSettingIntroduction(Context context,boolean showNew){
		super(context);
		mContext=context;
		init(context, showNew);
	}

    /**
     * Builds one indicator dot, grey by default; the margins are raw pixels, since LayoutParams
     * takes pixel sizes.
     */
    private ImageView getPointView(Context context){
    	ImageView ivpoint=new ImageView(context);
    	ivpoint.setImageResource(R.drawable.img_new_feature_greypoint);
		LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 10;
		lp.rightMargin = 10;
    	ivpoint.setLayoutParams(lp);
    	return ivpoint;
    }
    
	/**
	 * Runs once from the constructor: inflates all panels, wires every button to the shared mClick
	 * listener, builds one page and one dot per image, then attaches the starting panel.
	 */
	private void init(final Context context,final boolean showNew) {
		LayoutInflater inflater = LayoutInflater.from(context);
		cloudIntro=inflater.inflate(R.layout.popupsetting_cloud_introduction, null);
		extDictIntro=inflater.inflate(R.layout.popupsetting_extdict_introduction, null);
		newIntro=inflater.inflate(R.layout.popupsetting_new_introduction, null);
		
		enbleCloud=(Button) cloudIntro.findViewById(R.id.btnusecloud);
		enbleCloud.setOnClickListener(mClick);
		skipCloud=(Button) cloudIntro.findViewById(R.id.btnskipcloud);
		skipCloud.setOnClickListener(mClick);
		
		enbleExtdict=(Button) extDictIntro.findViewById(R.id.btnuseextdict);
		enbleExtdict.setOnClickListener(mClick);
		skipExtdict=(Button) extDictIntro.findViewById(R.id.btnskipextdict);
		skipExtdict.setOnClickListener(mClick);
		
		
        btnNext = (Button) newIntro.findViewById(R.id.nextbtn);
        btnNext.setOnClickListener(mClick);
        btnClose = (ImageView) newIntro.findViewById(R.id.closebtn);
        btnClose.setOnClickListener(mClick);

        newIntroPager = (ViewPager) newIntro.findViewById(R.id.slideImages);
        pointGroup = (LinearLayout) newIntro.findViewById(R.id.llpagepoint);
        tvTitle = (TextView) newIntro.findViewById(R.id.tvTitle);
        tvSummary = (TextView) newIntro.findViewById(R.id.tvSummary);

        imageViews = new ArrayList<View>();
        for(int i=0; i<imageIds.length; i++){
        	ImageView iv = new ImageView(context);
        	iv.setImageResource(imageIds[i]);
        	imageViews.add(iv);
        	
        	pointGroup.addView(getPointView(context));
        }
        
        ((ImageView)pointGroup.getChildAt(0)).setImageResource(R.drawable.img_new_feature_bluepoint);

        // With two images the first page shows the next label; with a single image, the only page
        // is also the last, so the button reads close.
        if(imageIds.length > 1){
        	btnNext.setText(R.string.new_guide_popup_next);
        }
        else{
        	btnNext.setText(R.string.popupsetting_close);
        }
        
        newIntroPager.setAdapter(new IntroductionPageAdapter());
        // Page numbers for logging are one-based, and onPageSelected does not fire for the page
        // shown at start, so page 1 is recorded here.
        UserLog.setNewIntroductionPageNum(1);
        
        newIntroPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				UserLog.setNewIntroductionPageNum(pos + 1);
				tvTitle.setText(titleIds[pos]);
				tvSummary.setText(summaryIds[pos]);
				
				// Example with two dots: pos 0 is below 1, so the button reads next; pos 1 is the
				// last page, so it reads close.
				if(pos < pointGroup.getChildCount() - 1){
					btnNext.setText(R.string.new_guide_popup_next);
				}
				else{
					btnNext.setText(R.string.popupsetting_close);
				}
				
				for(int i=0; i<pointGroup.getChildCount(); i++){
					if(i==pos){
						((ImageView)pointGroup.getChildAt(i)).setImageResource(R.drawable.img_new_feature_bluepoint);
					}
					else{
						((ImageView)pointGroup.getChildAt(i)).setImageResource(R.drawable.img_new_feature_greypoint);
					}
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
        	
        });
        
        removeAllViews();
		if(showNew){
	        addView(newIntro);			
		}
		else{
			addView(cloudIntro);
		}
        
	}
	
    private View.OnClickListener mClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
        	switch (v.getId()){
        	// Turning the cloud engine on stores the preference and sets the static flag in
        	// TextCandidatesViewManager. It reconfigures the engine for the editor's package only
        	// when the context is OpenWnnSimeji with a non-null editor info.
        	case R.id.btnusecloud:
		        UserLog.addCount(401);
        		SimejiPreference.save(mContext,"opt_cloud_engine",true);
        		TextCandidatesViewManager.mCloudEngine=true;
        		if(mContext instanceof OpenWnnSimeji && ((OpenWnnSimeji)mContext).getCurrentInputEditorInfo() != null){
        			boolean openlog = false;

        			String packagename = ((OpenWnnSimeji)mContext).getCurrentInputEditorInfo().packageName;
        			// Word logging is passed as enabled only when both the log-session setting and
        			// the server word-log preference are on.
        			if (SimejiPreference.getLogSessionSetting(mContext)
							&& SimejiPreference.getBooleanPreference(mContext, "key_wordlog_server", false)) {
						openlog = true;
					}

        			BaiduImeEngine.setEnvironment(packagename, true,openlog);
        		}
        		close();
        		break;
        	// Skipping the cloud offer moves to the dictionary offer inside the same popup instead
        	// of closing, unless isNeedExtDict returns false.
        	case R.id.btnskipcloud:
        		removeAllViews();
        		if(isNeedExtDict()){
        			addView(extDictIntro);
        		}
        		else{
        			close();
        		}
        		break;
        	case R.id.btnuseextdict:
		        UserLog.addCount(402);
			
        		SimejiPreference.save(mContext,"key_use_extdict_on", true);
        		//扩展词库自动下载
        		List<ExtendDictionary> cloudDict=ExtendDictUtils.getDefaultDicts(mContext,true);
        		ExtendDictUtils.setNeedDown(mContext, cloudDict, true);
        		
				ExtendDictUtils.autoUpdate(mContext, new ExtDictUpdateAsyncTask.ICloudDictFinish() {
					@Override
					public void finish() {

					}
				}, new ExtDictUpdateAsyncTask.IExtDictFilter() {
					@Override
					public boolean isAdd(ExtendDictionary extedict) {
						return extedict.isNeedDown();
					}

				});

        		close();
        		break;
        	case R.id.btnskipextdict:
		        UserLog.addCount(403);
			
        		// isNeedExtDict reads this key with false as its default, so the stored false and
        		// an unset key give the same result there.
        		SimejiPreference.save(mContext,"key_use_extdict_on", false);
        		close();
        		break;
        		
        	case R.id.closebtn:
        		// Logs a different counter for closing on the first page, the second page, and any
        		// later page.
        		if(newIntroPager != null && newIntroPager.getCurrentItem() == 0){
        			UserLog.addCount(416);
        		}
        		else if(newIntroPager != null && newIntroPager.getCurrentItem() == 1){
        			UserLog.addCount(417);
        		}
        		else{
        			UserLog.addCount(418);
        		}
        		close();
        		break;
        	case R.id.nextbtn:
        		if(newIntroPager != null && imageViews != null){
        			// On the last page the next button acts as close, logging the same counter as
        			// the closebtn branch for pages after the second.
        			if(newIntroPager.getCurrentItem() >= imageViews.size()-1){
        				UserLog.addCount(418);
        				close();
        				return;
        			}
        			if(newIntroPager.getCurrentItem() == 0){
        				UserLog.addCount(419);
        			}
        			else if(newIntroPager.getCurrentItem() == 1){
        				UserLog.addCount(420);
        			}
        			// Moving to a new item fires onPageSelected, which updates the texts, the dots
        			// and the button label.
        			newIntroPager.setCurrentItem(newIntroPager.getCurrentItem() + 1);
        		}
        		break;
        	}
        }
    };
    
    /**
     * 是否需要进行扩展词库询问
     */
    private boolean isNeedExtDict(){
    	//没有点击过按钮并且没有下载。
    	boolean needExtDict=!SimejiPreference.getBooleanPreference(mContext, "key_use_extdict_on",false);
    	// The question is needed only while the key is not true and no listed dictionary is both
    	// downloaded and selected; finding one such dictionary returns false. The list check is
    	// skipped when mContext is null.
    	if(needExtDict){
    		if(mContext!=null){
    			List<ExtendDictionary> list = ExtendDictUtils.getExtDictList(mContext);
    			for (ExtendDictionary ed : list) {
    				if(ed.isDownload()&&ed.isSelected()){
    					needExtDict=false;
    					break;
    				}
    			}
    		}
    		
    	}
    	return needExtDict;
    }
    
    /**
     * 关闭设置通知窗口
     */
    public void close(){
    	// The callback runs before the teardown below, while the panels still exist.
    	if(iClose!=null){
    		iClose.close();
    	}
		
		if(pointGroup != null){
			pointGroup.removeAllViews();
		}
		pointGroup=null;
		
		if(newIntroPager != null){
			newIntroPager.removeAllViews();
		}
		
		// The list is cleared before notifyDataSetChanged, so getCount reports zero and the
		// adapter agrees with the emptied pager.
		if(imageViews != null){
			imageViews.clear();
			if(newIntroPager != null && newIntroPager.getAdapter() != null){
				newIntroPager.getAdapter().notifyDataSetChanged();
			}
		}
		newIntroPager=null;
		imageViews=null;
		
		cloudIntro=null;
		extDictIntro=null;
		newIntro=null;
    }
	
    /**
     * Serves the prebuilt imageViews directly, so each page's key object is the view itself; this
     * is why isViewFromObject compares by identity.
     */
    private class IntroductionPageAdapter extends PagerAdapter { 
        @Override 
        public void destroyItem(View v, int position, Object arg2) {
        	((ViewPager) v).removeView((View)arg2);
        } 

        @Override 
        public int getCount() {
        	// Returns zero once close() has nulled the list.
        	return imageViews==null?0:imageViews.size();
        } 

        @Override 
        public Object instantiateItem(View v, int position) {
        	// The view is inserted at index 0 of the pager, and destroyItem later removes that
        	// same object.
        	View contentView=imageViews.get(position);
            ((ViewPager) v).addView(contentView,0);
            return imageViews.get(position);
        } 

        @Override 
        public boolean isViewFromObject(View v, Object arg1) {
        	return v == arg1;
        } 

        @Override 
        public void startUpdate(View v) {
        } 
        
        @Override
        public int getItemPosition(Object object)   
        {   
        	return super.getItemPosition(object);
        }          
    } 
	
}
