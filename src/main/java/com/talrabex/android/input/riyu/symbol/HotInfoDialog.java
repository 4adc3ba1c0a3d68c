/*
 * Dialog that shows the hot info popup layout and closes when its button is tapped. The
 * one-argument constructor applies a fixed no-title style. Both constructors build the content
 * right away, so the view exists before show is called.
 */
package com.talrabex.android.input.riyu.symbol;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talrabex.android.input.riyu.R;

public class HotInfoDialog extends Dialog {
    private Context     mContext;

    public HotInfoDialog(Context context) {
        this(context, R.style.dialogNoTitleDialogInstructionClose);
    }
    public HotInfoDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popupwindow_hot_info, null);

		Button button = (Button)view.findViewById(R.id.mina_info_button);
		button.setOnClickListener(mClick);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT in both directions makes the inflated layout fill the dialog window.
        addContentView(view, params);
    }
    
    private View.OnClickListener mClick = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            
            Context context = getContext();
            // Returns early if the dialog has no context. Only the info button dismisses; other
            // views routed here are ignored.
            if (context == null) {
                return;
            }
            
            int id = v.getId();
            if (id == R.id.mina_info_button) {
                dismiss();
            }
        }
    };
    

    
}
