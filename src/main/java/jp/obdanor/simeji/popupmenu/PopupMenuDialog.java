/*
 * Shows a small untitled popup menu with three choices: the system input-method picker, the
 * settings screen opened on its feedback page, and the mushroom selector, which is sent as an
 * event to the owning input method service. The constructor sets this dialog as the click handler
 * for all three buttons. show records a usage count before displaying the menu, and onClick
 * records a count for the choice, performs its action and then dismisses.
 */
package jp.obdanor.simeji.popupmenu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.OpenWnnSimejiEvent;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.simeji.newsetting.SettingMainActivity;
import jp.co.cymera.openwnn.OpenWnnEvent;

public class PopupMenuDialog extends Dialog implements View.OnClickListener {

    /**
     * The owning input method service, used both as the dialog's context and as the target for
     * events and activity launches.
     */
    private OpenWnnSimeji openWnn;

    public PopupMenuDialog(OpenWnnSimeji context) {
        super(context, R.style.popupSettingdialogNoTitleDialog);
        openWnn = context;

        setContentView(R.layout.popup_menu);
        findViewById(R.id.select_input_method).setOnClickListener(this);
        findViewById(R.id.feedback).setOnClickListener(this);
        findViewById(R.id.mushroom).setOnClickListener(this);
    }

    public void show() {
        UserLog.addCount(UserLog.INDEX_TOGGLE_MENU_SHOW);
        super.show();
    }

    @Override
    public void onClick(View v) {
        // An id that matches no case skips every action, but the dialog is still dismissed below.
        switch (v.getId()) {
        case R.id.mushroom: {
            UserLog.addCount(UserLog.INDEX_TOGGLE_MENU_CLICK_MUSHROOM);
            openWnn.onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.SHOW_MUSHROOM_SELECTOR));
            break;
        }
        case R.id.select_input_method: {
            UserLog.addCount(UserLog.INDEX_TOGGLE_MENU_CLICK_METHOD);
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            imm.showInputMethodPicker();
            break;
        }
        case R.id.feedback: {
            UserLog.addCount(UserLog.INDEX_TOGGLE_MENU_CLICK_FEEDBACK);

            Intent intent = new Intent(openWnn,
                    SettingMainActivity.class);
            intent.putExtra("extra_open_feedback", true);
            // The activity is started from a service context rather than an activity, and Android
            // requires a new task in that case.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            openWnn.startActivity(intent);
            break;
        }
        }
        // Every click closes the menu, whichever branch ran.
        dismiss();
    }
}
