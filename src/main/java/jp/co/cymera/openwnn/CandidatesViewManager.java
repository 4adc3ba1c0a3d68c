package jp.co.cymera.openwnn;

import android.content.SharedPreferences;
import android.view.View;

import com.talrabex.android.input.riyu.controlpanel.ControlPanelView;

/**
 * The candidates view as the input method service drives it.
 */
public interface CandidatesViewManager {
    View initView(OpenWnn parent, int width, int height);

    View getCurrentView();

    /** 0: the normal view (one or two lines); 1: the full list over the keyboard. */
    void setViewType(int type);

    int getViewType();

    void displayCandidates(WnnEngine converter);

    void clearCandidates();

    void setPreferences(SharedPreferences pref);

    /** Returns true when the back key was consumed. */
    boolean processBackKey();

    void resizeCandidatesView();

    void refreshCandidateLine(int lineNum);

    void refreshControlPanelHotmark();

    void setContorlPanelOn(boolean controlPanelOn, boolean needReset);

    ControlPanelView getControlView();

    View getPlusProviderLaucher();

    int getStufferHeight();
}
