/*
 * Information dialog: tapping the help text opens a help page in the app's web view activity and
 * leaves the dialog open. A click on the button dismisses it.
 */
package jp.obdanor.simeji.newsetting.dictionary;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;

import jp.obdanor.simeji.skin.SimejiWebViewActivity;

public class DialogMinaInfo extends Dialog {
    public DialogMinaInfo(Context context) {
        this(context, R.style.setting_dialog);
    }

    public DialogMinaInfo(Context context, int theme) {
        super(context, theme);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.setting_mina_info_df, null);
        Button b = (Button) view.findViewById(R.id.mina_info_button);
        b.setOnClickListener(mClick);
        TextView t = (TextView) view.findViewById(R.id.mina_info_usehelp);
        t.setOnClickListener(mClick);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                           ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(view, lp);
    }

    /**
     * Clicks on the help text open the page; every other registered view, here only the button,
     * falls to default and closes the dialog. A null context ignores the click.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        public void onClick(View v) {
            Context context = getContext();
            if (context == null) {
                return;
            }
            int id = v.getId();
            switch (id) {
                case R.id.mina_info_usehelp:
                    Uri uri = Uri.parse("http://docs.example/blog/manuals/advance/use_dictionary/");
                    Intent intent = new Intent();
                    intent.setData(uri);
                    // NEW_TASK lets the activity start even when the dialog's context is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(context, SimejiWebViewActivity.class);
                    context.startActivity(intent);
                    break;
                default:
                    dismiss();
                    break;
            }
        }
    };
}
