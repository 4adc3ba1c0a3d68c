/*
 * Shows or hides the hot-news icon in the candidate panel and sends its clicks to the ranking
 * screen. canShowNewsIn gates the feature, initView inflates the panel, and showView decides
 * whether the icon appears, using the static mSceneRealy flag that setSceneRealy sets. The icon
 * animates on at most MAX_TIMES_SHOW_ANIMATION showings, counted in preferences, and then falls
 * back to a still drawable. A click turns the animation off for good.
 */
package jp.obdanor.simeji.ad.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.simeji.ad.AdFilterHelper;
import jp.obdanor.simeji.ranking.RankingActivity;
import jp.obdanor.simeji.util.Util;

public class HotNewsFacade {
	/**
	 * Upper bound on animated showings; once the stored count reaches it, showView saves the
	 * animation flag as false, so later calls skip the counter entirely.
	 */
	public static final int MAX_TIMES_SHOW_ANIMATION = 3;
    public static Handler mHandler = new Handler();
    /**
     * Stays false until setSceneRealy(true) is called, and while it is false showView hides the
     * entry.
     */
    private static boolean mSceneRealy = false;
	
	public static boolean canShowNewsIn(Context context) {
		return (AdFilterHelper.getInstance().canShow())
				&& SimejiPreference.load(context,
						"key_candidate_hot_news_in", true, false);
	}
	
	public static void setSceneRealy(boolean sceneRealy) {
		mSceneRealy = sceneRealy;
	}
	
	public static View initView(Context context) {
		return LayoutInflater.from(context)
				.inflate(R.layout.hot_news_control_panel, null);
	}
	
	public static void showView(final View entry) {
		// All four conditions must hold: a RelativeLayout entry, the keyboard not in symbol mode,
		// portrait orientation and the scene flag; otherwise a non-null entry is set to GONE.
		if (entry != null && entry instanceof RelativeLayout
				&& !OpenWnnSimeji.getInstance(entry.getContext()).isSymbolMode() 
				&& !Util.isLand(entry.getContext()) && mSceneRealy) {
			UserLog.addCount(UserLog.INDEX_HOT_NEWS_CANDIDATE_ICON_SHOW);
			final ImageView iv = ((ImageView) entry.findViewById(R.id.light_image));
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UserLog.addCount(UserLog.INDEX_HOT_NEWS_CANDIDATE_ICON_CLICK);
					SimejiPreference.save(
							v.getContext(),
							"key_candidate_hot_news_show_animation",
							false, false);
					Intent intent = new Intent(v.getContext(), RankingActivity.class);
					intent.putExtra("currentPage", 1);
					// NEW_TASK lets the start succeed when the view's context is not an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					v.getContext().startActivity(intent);
				}
			});
			
			final Drawable drawable = entry.getContext().getResources()
					.getDrawable(R.drawable.n0038);
			boolean showAnimation = SimejiPreference.load(entry.getContext(),
					"key_candidate_hot_news_show_animation", true,
					false);
			if (!showAnimation) {
				iv.setImageDrawable(drawable);
			} else {
				int times = SimejiPreference.load(entry.getContext(),
						"key_candidate_hot_news_animation_times",
						0, false);
				// Example: with a stored count of 2 the else branch saves 3 and animates; on the
				// next call the count is 3, so the still image is shown and the flag is cleared.
				if (times >= MAX_TIMES_SHOW_ANIMATION) {
					iv.setImageDrawable(drawable);
					SimejiPreference.save(
							entry.getContext(),
							"key_candidate_hot_news_show_animation",
							false, false);
				} else {
					times = SimejiPreference.load(entry.getContext(),
							"key_candidate_hot_news_animation_times",
							0, false);
					SimejiPreference.save(
							entry.getContext(),
							"key_candidate_hot_news_animation_times",
							times + 1, false);

					iv.setImageResource(R.anim.news_animation);

					AnimationDrawable ad = (AnimationDrawable) iv.getDrawable();
					ad.start();
					// The delay is the sum of all frame durations, e.g. three 100 ms frames give
					// 300 ms, so the still drawable replaces the animation right after one pass.
					int duration = 0;
					for (int i = 0; i < ad.getNumberOfFrames(); i++) {
						duration += ad.getDuration(i);
					}
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							iv.setImageDrawable(drawable);
						}
					}, duration);

				}
			}

		} else if (entry != null) {
			entry.setVisibility(View.GONE);
		}

	}
}
