/*
 * Base view for every wizard page. The constructor stores the host IPage and the not-default flag,
 * then calls init(), which each subclass implements to inflate and add its content. Navigation
 * calls forward to the host and do nothing when it is null.
 */
package jp.obdanor.simeji.install;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;

public abstract class Page extends LinearLayout {
    IPage iPage;
    boolean mIsNotDefault;
    Dialog mDialog;

    public Page(Context context, IPage iPage) {
        this(context, iPage, false);
    }

    public Page(Context context, IPage iPage, boolean isNotDefault) {
        super(context);
        this.iPage = iPage;
        this.mIsNotDefault = isNotDefault;
        // init() runs inside this constructor, before subclass field initializers and constructor
        // bodies, so subclass fields still hold defaults during init().
        init();
    }

    public void nextPage() {
        if (iPage != null) {
            iPage.nextPage();
        }
    }

    public void prevPage() {
        if (iPage != null) {
            iPage.prevPage();
        }
    }

    public void setPage(int index) {
        if (iPage != null) {
            iPage.setPage(index);
        }
    }

    abstract void init();
}
