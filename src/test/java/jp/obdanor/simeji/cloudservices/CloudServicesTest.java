/*
 * Opens the cloud-service screens with Robolectric, against StandInServer and PassportApi, to
 * check the hub when signed out and signed in, the refresh and logout, the sign-in buttons'
 * failures, the purchase path, the cloud dictionary list and the translation settings. signIn
 * writes a session token and user through PreferencesHelper and registers the same token in
 * PassportApi.SESSIONS, plus a VIP end time in PassportApi.VIP for a paid user, so the screen's
 * refresh from the server matches what is stored. Screens are built through open, and await polls
 * until the server's replies change the views. setUp starts the server and clears the static
 * sign-in caches, and tearDown restores the PassportApi fields that tests change.
 */
package jp.obdanor.simeji.cloudservices;

import static com.talrabex.android.input.riyu.Launch.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.passport.SessionManager;
import com.baidu.passport.entity.User;
import com.baidu.passport.entity.VipInfo;
import com.baidu.passport.utils.PreferencesHelper;
import com.talrabex.android.input.riyu.Launch;
import com.talrabex.android.input.riyu.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.obdanor.simeji.aidl.IUpdateConfig;
import jp.obdanor.simeji.heartservice.HeartService;
import jp.obdanor.simeji.widget.AutoPlayViewPager;

import standin.server.PassportApi;
import standin.server.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The cloud services: the hub, sign-in, the subscription, cloud dictionaries, translation settings. */
@RunWith(RobolectricTestRunner.class)
public class CloudServicesTest {
    private final Launch launch = new Launch();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The server is started here because a test in another class may have left it stopped.
        StandInServer.start();
        // the sign-in caches keep the first context they are given: each test starts with its own app's
        ReflectionHelpers.setStaticField(UserInfoHelper.class, "preferencesHelper", null);
        ReflectionHelpers.setStaticField(SessionManager.class, "INSTANCE", null);
    }

    @After
    public void tearDown() {
        // The hub test changes these static server fields, so they are put back for the tests that
        // follow.
        PassportApi.loginText = "クラウドサービスに登録する";
        PassportApi.freeTrial = false;
    }


    /**
     * The idle after each click lets the dialogs and activity starts that the click posts happen
     * before the next assertion.
     */
    private static void click(View v) {
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The view with the id must be a TextView; its text is returned as a plain String for
     * assertEquals.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Signed in by test code alone: a session token, the stored user, and the server's record of both */
    private void signIn(String token, boolean paid) throws Exception {
        // This helper is bound to the test's own app context, the same store that the screens
        // read.
        PreferencesHelper account = new PreferencesHelper(app);
        account.saveToken(token);
        User user = new User();
        user.userName = "花子";
        if (paid) {
            user.vip = new VipInfo();
            // The stored end is 0; the real end date arrives with the server's refresh, as the
            // refresh test checks.
            user.vip.expire = 0;
            // current_vip_end is in seconds: now / 1000 + 86400 × 30, which puts the end 2,592,000
            // s (30 days) ahead.
            PassportApi.VIP.put("test:" + token, new JSONObject().put("current_vip_end", System.currentTimeMillis() / 1000 + 86400 * 30));
        }
        account.saveUserInfo(user);
        // The server maps the token to the id "test:" + token; VIP and ON are keyed by that id,
        // SESSIONS by the token.
        PassportApi.SESSIONS.put(token, "test:" + token);
    }

    private <T extends Activity> T open(Class<T> screen) {
        // Each screen gets key_isfromsetting, and setup runs the activity through create, start
        // and resume before it is returned.
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("key_isfromsetting", true)).setup().get();
    }

    @Test
    public void hubOpensSignedOutWithTheServersButtonTextAndFreeTrial() throws Exception {
        // The server supplies the hub's sign-in button text, so the assertion below checks that
        // the server's text is shown.
        PassportApi.loginText = "1か月無料で始める";
        SimejiCloudServicesActivity hub = open(SimejiCloudServicesActivity.class);
        await(() -> hub.findViewById(R.id.btnopencloudservices).getVisibility() == View.VISIBLE);
        assertEquals("1か月無料で始める", text(hub, R.id.btnopencloudservices));
        // Signed out, the signed-in user area stays hidden.
        assertEquals(View.GONE, hub.findViewById(R.id.loginlayout).getVisibility());
        // The banner pager holds four pages.
        assertEquals(4, ((AutoPlayViewPager) hub.findViewById(R.id.bannerpager)).getAdapter().getCount());
        // five rows and the cancellation link
        assertEquals(6, ((ListView) hub.findViewById(R.id.activity_cloudservices_list)).getCount());
        click(hub.findViewById(R.id.btnopencloudservices));
        // Without a free trial, the button starts the sign-in screen.
        assertEquals(CloudServicesLoginActivity.class.getName(), Shadows.shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

        // a free trial offered: the button opens the trial's dialog instead
        PassportApi.freeTrial = true;
        SimejiCloudServicesActivity trial = open(SimejiCloudServicesActivity.class);
        await(() -> trial.findViewById(R.id.btnopencloudservices).getVisibility() == View.VISIBLE);
        click(trial.findViewById(R.id.btnopencloudservices));
        // No activity is started; the dialog with an ok button is the trial's offer.
        assertNull(Shadows.shadowOf(trial).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null);
    }

    @Test
    public void signedInMemberIsRefreshedThroughTheServerThenLogsOut() throws Exception {
        signIn("token-16a", true);
        // The end is read back from the server's record to build the expected text.
        long end = PassportApi.VIP.get("test:token-16a").getLong("current_vip_end");
        SimejiCloudServicesActivity hub = open(SimejiCloudServicesActivity.class);
        // the stored state shows at once; the end date arrives with the server's refresh
        assertEquals("花子", text(hub, R.id.csusername));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.openstatus).getVisibility());
        // The end in seconds is multiplied by 1000 for Date, formatted dd/MM/yyyy and followed by
        // まで.
        String until = new SimpleDateFormat("dd/MM/yyyy").format(new Date(end * 1000)) + "まで";
        await(() -> until.equals(text(hub, R.id.csusertext)));

        // The user image opens a confirm dialog, and confirming it logs out.
        click(hub.findViewById(R.id.csuserimage));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.csbtnconfirm));
        await(() -> hub.findViewById(R.id.logoutlayout).getVisibility() == View.VISIBLE);
        assertFalse(UserInfoHelper.isSessionOpened(app));
        // The server drops the session asynchronously, so its removal from SESSIONS is polled too.
        await(() -> !PassportApi.SESSIONS.containsKey("token-16a"));
    }

    @Test
    public void memberTheServerNoLongerKnowsIsSignedOut() throws Exception {
        signIn("token-16b", true);
        // The session stays, but the server no longer has a VIP record for the user.
        PassportApi.VIP.remove("test:token-16b");
        SimejiCloudServicesActivity hub = open(SimejiCloudServicesActivity.class);
        // The refresh that finds no membership sends the hub back to its signed-out layout.
        await(() -> hub.findViewById(R.id.logoutlayout).getVisibility() == View.VISIBLE);
        // The stored pay state is cleared along with the layout change.
        assertFalse(UserInfoHelper.isPayed(app));
    }

    @Test
    public void eachSignInButtonEndsInTheCodesFailureMessage() throws Exception {
        // Only requests made after this baseline are searched at the end.
        int received = StandInServer.RECEIVED.size();
        CloudServicesLoginActivity fb = open(CloudServicesLoginActivity.class);
        click(fb.findViewById(R.id.fb_btn));
        await(fb::isFinishing);
        assertEquals(app.getString(R.string.login_failure), ShadowToast.getTextOfLatestToast());
        // The activity finishes with result code 27 on this failure.
        assertEquals(27, Shadows.shadowOf(fb).getResultCode());

        CloudServicesLoginActivity tw = open(CloudServicesLoginActivity.class);
        click(tw.findViewById(R.id.twitter_btn));
        await(tw::isFinishing);
        // The second button's failure shows a different message, login_error, from the first
        // button's login_failure.
        assertEquals(app.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());

        // Google: the user picks an account in the system's picker, then the token is refused
        CloudServicesLoginActivity google = open(CloudServicesLoginActivity.class);
        click(google.findViewById(R.id.google_btn));
        // The sign-in starts a picker for a result, and the account name is fed back as its
        // RESULT_OK result.
        Intent picker = Shadows.shadowOf(google).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(google).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "hanako@example.com"));
        await(google::isFinishing);
        assertEquals(app.getString(R.string.login_failure), ShadowToast.getTextOfLatestToast());

        assertFalse(UserInfoHelper.isSessionOpened(app));
        // No request since the baseline went to a path ending /sectbind: none of the three failed
        // sign-ins bound an account.
        assertFalse(StandInServer.RECEIVED.subList(received, StandInServer.RECEIVED.size()).stream()
                .anyMatch(r -> r.path.endsWith("/sectbind")));
    }

    @Test
    public void buyingEndsUnpaid() throws Exception {
        signIn("token-16c", false);
        // This baseline limits the purchase search to requests made from here on.
        int received = StandInServer.RECEIVED.size();
        SimejiCloudServicesActivity hub = open(SimejiCloudServicesActivity.class);
        // signed in, not paid: the offer opens by itself
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // The hint text replaces the membership end date for a user who has not paid.
        assertEquals(app.getString(R.string.setting_cloud_openhint), text(hub, R.id.csusertext));
        click(offer.findViewById(R.id.ok));
        // The offer's ok button ends in the no_google_service toast.
        assertEquals(app.getString(R.string.no_google_service), ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();
        assertEquals(UserInfoHelper.NO_PAYED, UserInfoHelper.getPayStatus(app));
        // The pay status stays NO_PAYED and no request carried action=purchase.
        assertFalse(StandInServer.RECEIVED.subList(received, StandInServer.RECEIVED.size()).stream()
                .anyMatch(r -> "purchase".equals(r.param("action"))));
    }

    @Test
    public void cloudDictionariesListedWithTogglesOnlyForAPaidUser() throws Exception {
        DictDetailActivity list = open(DictDetailActivity.class);
        ListView rows = list.findViewById(R.id.list);
        // The server's list has three dictionaries, and rows.getCount waits for them to load.
        await(() -> rows.getCount() == 3);
        // findViewById returns the first matching view, so these checks read the first row.
        assertEquals("流行語辞書", text(list, R.id.tvDicName));
        // A free user sees no toggle, only the status and the buy button text.
        assertEquals(View.GONE, list.findViewById(R.id.dictionary_item_checkbox).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.dictopenstatus).getVisibility());
        assertEquals(app.getString(R.string.cs_detail_dict_status1), text(list, R.id.cs_buybtn));

        signIn("token-16d", true);
        DictDetailActivity paid = open(DictDetailActivity.class);
        ListView paidRows = paid.findViewById(R.id.list);
        // The wait covers both the rows and the checkbox, which is bound only after the paid list
        // loads.
        await(() -> paidRows.getCount() == 3 && paid.findViewById(R.id.dictionary_item_checkbox) != null);
        View check = paid.findViewById(R.id.dictionary_item_checkbox);
        assertEquals(View.VISIBLE, check.getVisibility());
        click(check);
        // PassportApi.ON maps a user id to the set of dictionary ids switched on; the tap must add
        // id "1".
        await(() -> PassportApi.ON.getOrDefault("test:token-16d", java.util.Set.of()).contains("1"));
        // The row at position 1 then shows status 1, the state as the server returns it.
        await(() -> ((CloudDataListItem) paidRows.getItemAtPosition(1)).status == 1);
    }

    @Test
    public void translationSwitchForAPaidUserBuyButtonOtherwise() throws Exception {
        TranslateActivity unpaid = open(TranslateActivity.class);
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.cs_buybtn).getVisibility());
        assertEquals(View.GONE, unpaid.findViewById(R.id.cs_purchase).getVisibility());
        // Without payment the checkbox is shown but does not take taps.
        assertFalse(unpaid.findViewById(R.id.translate_checkbox).isClickable());
        click(unpaid.findViewById(R.id.cs_buybtn));
        // For a free user, the buy button leads to the sign-in screen.
        assertEquals(CloudServicesLoginActivity.class.getName(), Shadows.shadowOf(unpaid).getNextStartedActivity().getComponent().getClassName());

        signIn("token-16e", true);
        // the settings service, bound as the system binds it
        launch.bind();
        // The controller is kept, not only the activity, so that the screen can be paused at the
        // end.
        org.robolectric.android.controller.ActivityController<TranslateActivity> screen = Robolectric.buildActivity(TranslateActivity.class,
                new Intent(app, TranslateActivity.class).putExtra("key_isfromsetting", true)).setup();
        TranslateActivity paid = screen.get();
        // The idle lets the service connection and the paid layout settle.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, paid.findViewById(R.id.cs_buybtn).getVisibility());
        assertEquals(View.VISIBLE, paid.findViewById(R.id.cs_purchase).getVisibility());
        // the first tap: the translation notice
        View cover = paid.findViewById(R.id.translate_checkview);
        // A cover view over the checkbox catches the first tap.
        assertEquals(View.VISIBLE, cover.getVisibility());
        click(cover);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.csbtnconfirm));
        // Once the notice is confirmed, the checkbox itself takes taps.
        assertTrue(paid.findViewById(R.id.translate_checkbox).isClickable());
        click(paid.findViewById(R.id.translate_checkbox));
        ListView languages = paid.findViewById(R.id.translate_list);
        // Four languages are listed once translation is on, and the second one is checked.
        assertEquals(4, languages.getCount());
        assertTrue(((CloudTranslateListAdapter.LanguageItem) languages.getItemAtPosition(1)).showCheck);
        // The switch is read back through IUpdateConfig from HeartService's binder, so the value
        // reached the service and is not only shown on the screen.
        assertTrue(IUpdateConfig.Stub.asInterface(launch.service(HeartService.class).onBind(new Intent(IUpdateConfig.class.getName()))).getBoolean("key_cloud_service_translation_switch", false));
        // leaving the screen releases its binding
        screen.pause();
        // Pausing must unbind the connection that the screen keeps in mConnection, which
        // Robolectric records among the unbound connections.
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(ReflectionHelpers.getField(paid, "mConnection")));
    }
}
