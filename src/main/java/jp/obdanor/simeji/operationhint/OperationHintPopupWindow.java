/*
 * Shows an OperationHintView in a popup over a keyboard, looking up the key to highlight by its
 * key code and handing both to the view. The constructor resolves the key and then calls onInit,
 * which registers this window as the view's animation and skip listener and initializes the view.
 * The window is dismissed either when the animation finishes or when the skip button is tapped.
 */
package jp.obdanor.simeji.operationhint;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.lang.reflect.Method;
import java.util.List;

import jp.obdanor.simeji.keyboard.Keyboard;

/**
 * 操作説明用のPopupWindow(Dialog)
 * @see PopupWindow
 * @see OperationHintView.AnimationListener
 */
public class OperationHintPopupWindow extends PopupWindow implements //
		OperationHintView.AnimationListener, //
		OperationHintView.OnSkipClickListenner {

	private static final String TAG = OperationHintPopupWindow.class.getSimpleName();

	// PopupWindowのコンテキスト
	protected Context mContext;
	// ハイライト表示するキー
	protected final Keyboard.Key mKey;
	// キーボード
	protected final Keyboard mKeyboard;
	// 操作説明用のView
	protected OperationHintView mContent;

	/**
	 * コンストラクタ
	 * @param context PopupWindowのコンテキスト
	 * @param keyboard キーボード
	 * @param code ハイライト表示するキーのコード
	 */
	public OperationHintPopupWindow(Context context, Keyboard keyboard, int code) {
		super(context);
		mContext = context;
		mKeyboard = keyboard;
		if (mKeyboard == null) {
			throw new IllegalArgumentException("Keyboard is null!");
		}
		Keyboard.Key key = null;
		List<Keyboard.Key> keys = mKeyboard.getKeys();
		// Keys are matched on their first code only; null keys are skipped and the first match
		// wins, so with no match mKey stays null and onInit throws.
		for (int i = 0; i < keys.size(); i++) {
			Keyboard.Key k = keys.get(i);
			if (k != null && k.codes[0] == code) {
				key = k;
				break;
			}
		}
		mKey = key;

		onInit();
	}

	protected void onInit() {
		// mContent is not set in this constructor, so it must already be non-null when onInit runs
		// or construction fails.
		if (mKey == null) {
			throw new IllegalArgumentException("Not find key!");
		}
		if (mContent == null) {
			throw new IllegalArgumentException("Content is null!");
		}
		setContentView(mContent);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		mContent.setAnimationListener(this);
		mContent.setSkipListener(this);
		mContent.init(mKeyboard, mKey);

		// The window layout type is set through reflection on PopupWindow's declared method; if
		// the lookup or the call fails, the exception is printed and the window keeps its default
		// type.
		try {
			Method m = PopupWindow.class.getDeclaredMethod("setWindowLayoutType", new Class[] { int.class });
			m.setAccessible(true);
			m.invoke(this, WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAnimationStart() {

	}

	@Override
	public void onAnimationEnd() {
		// The isShowing check means an end or skip callback does nothing once the window is
		// already gone.
		if (isShowing()) {
			dismiss();
		}
	}

	@Override
	public void onSkip() {
		if (isShowing()) {
			dismiss();
		}
	}

}
