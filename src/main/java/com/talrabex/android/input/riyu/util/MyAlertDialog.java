package com.talrabex.android.input.riyu.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;

import com.talrabex.android.input.riyu.R;

import java.lang.reflect.Field;

public class MyAlertDialog extends AlertDialog {
    /**
     * Instances built with this constructor always use Theme_CustomDialog.
     */
    protected MyAlertDialog(Context context) {
        super(context, R.style.Theme_CustomDialog);
    }

    public static class MyBuilder extends AlertDialog.Builder {
        public MyBuilder(Context context) {
            super(context);
        }

        /**
         * Reads the "mContext" field of the built dialog by reflection and sets
         * Theme_CustomDialog on it. If the lookup or access fails, the failure is only printed and
         * the dialog is returned without the theme.
         */
        @Override
        public AlertDialog create() {
            AlertDialog dialog = super.create();
            try {
                Field mContetxtField = Dialog.class.getDeclaredField("mContext");
                mContetxtField.setAccessible(true);
                ContextThemeWrapper mContext = (ContextThemeWrapper) mContetxtField.get(dialog);
                mContext.setTheme(R.style.Theme_CustomDialog);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return dialog;
        }
    }
}
