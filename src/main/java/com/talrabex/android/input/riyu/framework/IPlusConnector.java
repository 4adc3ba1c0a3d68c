/*
 * Editing operations a plus can use: commit a string, delete text or move the cursor by a given
 * length, and reach OpenWnn and its input and candidates view managers.
 */
package com.talrabex.android.input.riyu.framework;

import jp.co.cymera.openwnn.CandidatesViewManager;
import jp.co.cymera.openwnn.InputViewManager;
import jp.co.cymera.openwnn.OpenWnn;

public interface IPlusConnector {

    void commit(CharSequence str);

    CandidatesViewManager getCandidatesManager();

    OpenWnn getOpenWnn();

    InputViewManager getInputViewManager();
    
    void delete(int length);
    
    void moveCursorLeft(int length);
    
    void moveCursorRight(int length);
}
