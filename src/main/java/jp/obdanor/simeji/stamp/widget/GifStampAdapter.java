/*
 * Adds a press-and-hold preview to the PNG stamp grid for animated stamp sets. After the parent
 * binds a row, each filled cell gets a long-click listener and a touch listener. The long click
 * opens a PopupWindow over the keyboard showing that stamp's file from the stamp directory. The
 * touch listener closes the popup when the finger lifts or the gesture is cancelled. At most one
 * popup exists at a time, held in popupwin; releasePopup dismisses it and drops the cached image
 * for the position stored in the popup view's tag.
 */
package jp.obdanor.simeji.stamp.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.ExternalStrageUtil;

import java.util.Locale;

import jp.obdanor.simeji.image.ImageManager;
import jp.obdanor.simeji.stamp.data.StampDataManager;

import org.json.JSONObject;

public class GifStampAdapter extends PngStampAdapter {
    private PopupWindow popupwin;

    public GifStampAdapter(Context context, JSONObject object, StampDataManager manager) {
        super(context, object, manager);
    }

    @Override
    protected void bindView(PngViewHolder holder, int position) {
        super.bindView(holder, position);
        // The parent has already hidden cells past stamp_count, so they get no preview listeners.
        int count = mData.optInt("stamp_count", 0);
        for (int i = 0; i < STAMP_COLUMN; i++) {
            final int realPosition = position * STAMP_COLUMN + i;
            ImageView stamp = holder.mStamps[i];
            if (realPosition >= count) {
                continue;
            }
            stamp.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    showGifPopup(v, realPosition);
                    return true;
                }
            });
            stamp.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean handled = false;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // When a preview was open, true is returned so the view does not also
                            // treat the lift as a click; otherwise the event passes on and a
                            // normal tap still fires.
                            handled = releasePopup();
                            break;
                    }
                    return handled;
                }
            });
        }
    }

    private boolean releasePopup() {
        boolean result = false;
        if (popupwin != null && popupwin.isShowing()) {
            popupwin.dismiss();
            View popgif = popupwin.getContentView();
            if (popgif.getTag() instanceof Integer) {
                final int position = (Integer) popgif.getTag();
                // Rebuilds the path that showGifPopup loaded, so that image's cache entry can be
                // cleared; for example stamp id 12, position 4 and format gif give <stamp
                // dir>/12/005.gif.
                final String path = String.format(Locale.ROOT, "%s/%d/%03d.%s", ExternalStrageUtil.createStampDir().getAbsoluteFile(), mData.optInt("id"), position + 1, mData.optString("format"));
                ImageManager.clearCache(path);
            }
            if (popgif != null) {
                popgif.destroyDrawingCache();
            }
            // Nulling the field makes the next call return false, so only one touch event is
            // consumed per preview.
            popupwin = null;
            result = true;
        }
        return result;
    }

    private void showGifPopup(View parent, final int position) {
        final String path = String.format(Locale.ROOT, "%s/%d/%03d.%s", ExternalStrageUtil.createStampDir().getAbsoluteFile(), mData.optInt("id"), position + 1, mData.optString("format"));
        Drawable draw = ImageManager.getDrawable(path);
        int srcW = -1;
        int srcH = -1;
        if (parent instanceof ImageView) {
            ImageView iv = (ImageView) parent;
            Drawable td = iv.getDrawable();
            // A cell whose image is not loaded yet shows no preview; its intrinsic size supplies
            // the aspect ratio, with 0 turned into -1.
            if (td == null) {
                return;
            }
            srcW = td.getIntrinsicWidth() == 0 ? -1 : td.getIntrinsicWidth();
            srcH = td.getIntrinsicHeight() == 0 ? -1 : td.getIntrinsicHeight();
        }
        if (draw != null) {
            View gifpop = View.inflate(mContext, R.layout.gif_popup, null);
            ImageView gifview = (ImageView) gifpop.findViewById(R.id.image);
            int height = mContext.getResources().getDimensionPixelSize(R.dimen.gif_width);
            // Height is fixed at gif_width and width follows the source ratio: a 200 x 100 image
            // with gif_width 150 gives 300 x 150. If that is narrower than gif_minwidth, width is
            // raised to the minimum and height is rescaled to keep the ratio.
            int width = height * srcW / srcH;
            int minsize = mContext.getResources().getDimensionPixelSize(R.dimen.gif_minwidth);
            if (width < minsize) {
                width = minsize;
                height = width * srcH / srcW;
            }
            gifview.setBackgroundDrawable(draw);
            gifpop.setTag(position);
            // Closes any preview still open before the new one replaces popupwin.
            releasePopup();
            popupwin = new PopupWindow(gifpop, width, height, false);
            int[] location = new int[2];
            int[] plocation = new int[2];
            parent.getLocationOnScreen(location);
            OpenWnnSimeji.getInstance().getKeyboardView().getLocationOnScreen(plocation);
            int deltaH = parent.getHeight() - height;
            int x = location[0] + (parent.getWidth() - width) / 2;
            // x centers the popup over the cell. y takes the cell's top relative to the keyboard
            // view, lifts it by the padding and adds the difference between cell and popup
            // heights, so the popup's bottom lines up with the cell's bottom minus the padding.
            int y = location[1] - plocation[1] - mContext.getResources().getDimensionPixelSize(R.dimen.setup_window_padding_inst) + deltaH;
            popupwin.showAtLocation(OpenWnnSimeji.getInstance().getKeyboardView(), Gravity.NO_GRAVITY, x, y);
        }
    }
}
