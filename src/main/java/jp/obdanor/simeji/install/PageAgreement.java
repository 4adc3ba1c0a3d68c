/*
 * Shows the usage agreement with inline links and agree and disagree buttons. init strips '#'
 * marks from the agreement string, turns each marked stretch into a link, and wires both buttons
 * to one listener. Agreeing logs the choice, records first use through SimejiPreference and
 * advances one page. Disagreeing logs the choice and asks the host to close without the skin-store
 * jump. Links open through SimjiURLSpan in a view intent rather than the default span handling.
 */
package jp.obdanor.simeji.install;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import java.util.ArrayList;
import java.util.List;

public class PageAgreement extends Page {
    private Button mBtnAgree;
    private Button mBtnDisAgree;

    public PageAgreement(Context context, IPage iPage) {
        this(context, iPage, false);
    }

    public PageAgreement(Context context, IPage iPage, boolean isNotDefault) {
        super(context, iPage, isNotDefault);
    }

    @Override
    void init() {
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.instruction_agreement, null);
        TextView contentText = (TextView) view
                .findViewById(R.id.content_text);
        String content = getContext().getResources().getString(R.string.agreement);
        // each pair of '#' marks the start and end of a link, positions taken as if the marks were removed
        List<Integer> indexList = new ArrayList<Integer>();
        int index = 0;
        while (true) {
            index = content.indexOf("#", index);
            if (index == -1)
                break;
            // Subtracting the marks already found gives positions in the stripped text: for
            // "a#bc#d" the marks at 1 and 4 become 1 and 3, so the span covers "bc" in "abcd".
            indexList.add(index - indexList.size());
            index += 1;
        }
        content = content.replace("#", "");
        SpannableString sp = new SpannableString(content);
        String[] urls = { "http://terms.example/terms/#privacy", "http://terms.example/terms/#privacy",
                "http://links.example/STCL/STCL.html" };

        // Each pair of positions becomes one link taking urls[i] in order, so the string may hold
        // at most three pairs; an unmatched last mark is ignored.
        for (int i = 0; i < indexList.size() / 2; i++) {
            sp.setSpan(new SimjiURLSpan(urls[i]), indexList.get(i * 2), indexList.get(i * 2 + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        contentText.setText(sp);
        contentText.setMovementMethod(LinkMovementMethod.getInstance());

        OnClickListener click = new OnClickListener() {

            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.btnagree:

                    UserLog.addCount(UserLog.INDEX_INSTRUCTION_AGREE);
                    // Marks first use, whose isFirstUse check in InstructionActivity.setPage picks
                    // the opening page, before moving on.
                    SimejiPreference.setFirstUse(getContext());
                    nextPage();
                    break;
                case R.id.btndisagree:
                    UserLog.addCount(UserLog.INDEX_INSTRUCTION_DISAGREE);
                    if (iPage != null) {
                        // In not-default mode the host finishes at once; otherwise it shows its
                        // close dialog.
                        iPage.close(false);
                    }
                    break;
                }
            }
        };
        mBtnAgree = (Button) view.findViewById(R.id.btnagree);
        mBtnAgree.setOnClickListener(click);
        mBtnDisAgree = (Button) view.findViewById(R.id.btndisagree);
        mBtnDisAgree.setOnClickListener(click);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        this.addView(view, params);
    }

    public static class SimjiURLSpan extends URLSpan {

        public SimjiURLSpan(String url) {
            super(url);
        }

        public void onClick(View widget) {
            Uri uri = Uri.parse(getURL());
            Context context = widget.getContext();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The widget's context need not be an Activity, so the new-task flag is set; the extra
            // passes this package name to the browser under its application-id key.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("com.android.browser.application_id", context.getPackageName());
            context.startActivity(intent);
        }
    }

}
