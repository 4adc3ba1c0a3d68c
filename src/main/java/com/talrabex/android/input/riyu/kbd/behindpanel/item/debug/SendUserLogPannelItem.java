/*
 * A debug panel item whose click uploads the user log on a new background thread. It registers
 * itself as its own click listener and reports a launch count of zero.
 */
package com.talrabex.android.input.riyu.kbd.behindpanel.item.debug;

import android.content.Context;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.kbd.behindpanel.item.BasePannelItem;
import com.talrabex.android.input.riyu.util.BaiduSimeji;

public class SendUserLogPannelItem extends BasePannelItem implements BasePannelItem.OnBasePanneItemClickListener
{

	public SendUserLogPannelItem(Context ctx)
	{
		super(ctx, ctx.getResources().getDrawable(R.drawable.logo_simeji_new), "上传日志");
		setOnBasePanneItemClickListener(this);
	}

	@Override
	public int getLauchCount()
	{
		return 0;
	}

	@Override
	public void onClicked(BasePannelItem item)
	{
		final Context context = getContext();
		// The upload runs off the calling thread, and each click starts a separate thread, so
		// repeated taps can run several uploads at once.
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				BaiduSimeji.sendUserLog(context);
			}
		}).start();

	}
}
