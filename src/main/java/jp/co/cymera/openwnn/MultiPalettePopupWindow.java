/*
 * Shows a popup palette over the IME in which each button inserts its own text as a stamp word.
 * The constructor sizes the window from the keyboard, loads the open and close animations and
 * inflates the layout. It wires every Button in the layout to mClick, and the close ImageButton to
 * mClickToClose. Tapping a palette button sends the shared SELECT_TEXT_STAMP event to OpenWnn and
 * dismisses the popup at once. Tapping close plays the close animation, and when it ends a delayed
 * message is posted that mHandler turns into dismiss().
 */
package jp.co.cymera.openwnn;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.talrabex.android.input.riyu.OpenWnnSimejiEvent;
import com.talrabex.android.input.riyu.R;

public class MultiPalettePopupWindow extends PopupWindow {

    /**
     * One event instance is reused for every selection; selectCandidate overwrites its word field
     * before each dispatch, so the field holds whichever word was sent last.
     */
    private static final OpenWnnEvent SELECT_TEXT_STAMP_EVENT = new OpenWnnEvent(OpenWnnSimejiEvent.SELECT_TEXT_STAMP);

    private static final int MARGIN = 10;
    private final OpenWnn mWnn;
    private FrameLayout mBase;
    private Animation mOpenAnim, mCloseAnim;

    /**
     * Any message it receives dismisses the popup; within this class it is sent only the delayed
     * message posted when the close animation ends.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            dismiss();
        }


    };


    public MultiPalettePopupWindow(OpenWnn wnn) {
        super(wnn.getApplicationContext());

        mWnn = wnn;

        // For example, a 300 px keyboard height gives a window height of 420, and a 480 px
        // keyboard width gives a window width of 460.
        int height = mWnn.getKeyboardHeight() + 140 - 20;
        int width = mWnn.getKeyboardWidth() - 20;

        setHeight(height);
        setWidth(width);
        Bitmap bit = BitmapFactory.decodeResource(mWnn.getResources(), R.drawable.conpane_bg);

        BitmapDrawable d = new BitmapDrawable(bit);
        setBackgroundDrawable(d);
        mOpenAnim = AnimationUtils.loadAnimation(mWnn.getApplicationContext(), R.anim.conpane_open);
        mCloseAnim = AnimationUtils.loadAnimation(mWnn.getApplicationContext(), R.anim.conpane_close);
        // Dismiss the window shortly after the close animation has finished
        mCloseAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mHandler.sendEmptyMessageDelayed(1, 200);
            }
        });
        mBase = (FrameLayout) wnn.getLayoutInflater().inflate(R.layout.activity_main, null);

        setAction(mBase);

        ImageButton btn = (ImageButton) mBase.findViewById(R.id.conpane_close_btn);
        btn.setOnClickListener(mClickToClose);

        setContentView(mBase);
    }

    private View.OnClickListener mClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Button btn = (Button) v;

            WnnWord word = new WnnWord(btn.getText().toString(), "");
            selectCandidate(word);
            dismiss();
        }
    };

    private View.OnClickListener mClickToClose = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mBase.startAnimation(mCloseAnim);
        }
    };

    private void selectCandidate(WnnWord word) {
        SELECT_TEXT_STAMP_EVENT.word = word;
        mWnn.onEvent(SELECT_TEXT_STAMP_EVENT);
    }

    public void show(View parent) {
        // Centred on the parent and shifted 100 px up, after which the open animation plays on the
        // content.
        super.showAtLocation(parent, Gravity.CENTER, 0, -100);
        mBase.startAnimation(mOpenAnim);
    }

    /**
     * Recurses into nested ViewGroups, so Buttons at any depth get mClick.
     */
    private void setAction(ViewGroup vg) {
        int count = vg.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = vg.getChildAt(i);
            if (v instanceof ViewGroup) {
                setAction((ViewGroup) v);
            } else if (v instanceof Button) {
                Button btn = (Button) v;
                btn.setOnClickListener(mClick);
            }
        }


    }

}
