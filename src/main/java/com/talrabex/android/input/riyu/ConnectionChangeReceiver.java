/*
 * On each broadcast it refreshes network state through GlobalValueUtils.initNet. If non-empty
 * feedback content is stored under key_feedback_content, it then sends that content with the
 * stored contact, the app version, the user id and a session id through DialogFeedback.sendMsg.
 */
package com.talrabex.android.input.riyu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrabex.android.input.riyu.util.BaiduSimeji;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.baidu.passport.SessionManager;

import jp.obdanor.simeji.logsession.GlobalValueUtils;
import jp.obdanor.simeji.newsetting.DialogFeedback;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent's action is not checked, so any broadcast delivered here does the same work.
		GlobalValueUtils.initNet(context);
		String tmpContent = SimejiPreference.getPreference(context, "key_feedback_content");//内容
		String tmpContact = SimejiPreference.getPreference(context, "key_feedback_contact");//联系方式
		String version = BaiduSimeji.version(context, "");
		String uuid = SimejiPreference.getUserId(context);
		String sessid = SessionManager.getSessionIDWithoutLogin();
		// The literal is the receiver of equals, so a null content is evaluated safely, and then
		// the null test skips sending.
		if(!"".equals(tmpContent) && tmpContent != null){
			DialogFeedback.sendMsg(context,tmpContent,tmpContact,version,uuid,sessid);
		}

	}

}
