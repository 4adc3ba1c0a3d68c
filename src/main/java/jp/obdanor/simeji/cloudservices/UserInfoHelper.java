/*
 * Derives the user's login and subscription state from the passport library's stored session.
 * getPayStatus returns NO_LOGIN when no token is stored, then maps the stored user's vip.expire: 0
 * gives PAYED, 1 gives EXPIRE, and any other value or a missing vip gives NO_PAYED. isPayed is
 * true only for PAYED. The PreferencesHelper is created from the first context passed in and
 * reused for every later call.
 */
package jp.obdanor.simeji.cloudservices;

import android.content.Context;

import com.baidu.passport.SessionManager;
import com.baidu.passport.entity.User;
import com.baidu.passport.utils.PreferencesHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UserInfoHelper {

    public static final int NO_PAYED = -1;
    public static final int PAYED = 0;
    public static final int EXPIRE = 1;
    public static final int NO_LOGIN = -2;
    public static PreferencesHelper preferencesHelper;

    private UserInfoHelper() {
    }

    public static boolean isPayed(Context context) {
        return getPayStatus(context) == PAYED;
    }

    public static int getPayStatus(Context context) {
        if (!isSessionOpened(context)) {
            return NO_LOGIN;
        }
        final User user = getUserInfo(context);
        if (user.vip != null) {
            if (user.vip.expire == 0) {
                return PAYED;
            } else if (user.vip.expire == 1) {
                return EXPIRE;
            }
        }
        return NO_PAYED;
    }

    public static boolean isSessionOpened(Context context) {
        return ((getPreferencesHelper(context)).getToken() != null);
    }

    public static User getUserInfo(Context context) {
        return getPreferencesHelper(context).getUserInfo();
    }

    public static PreferencesHelper getPreferencesHelper(Context context) {
        if (preferencesHelper == null) {
            preferencesHelper = new PreferencesHelper(context);
        }
        return preferencesHelper;
    }

    /**
     * Formats the session's VIP end time as day/month/year followed by まで. The time is stored in
     * seconds and multiplied by 1000 for Date, so 86400 becomes 86400000 ms. An empty string is
     * returned if any link in the session chain is null.
     */
    public static String getVipEndTime(Context context) {
        String result = "";
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        long mils = 0;
        try {
            mils = SessionManager.getSession(context).getUserInfo().vip.endTime;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return result;
        }
        Date date = new Date(mils * 1000);
        result = sdf.format(date) + "まで";
        return result;
    }
}
