/*
 * Lets the user undo the engine's latest learned word with a key from undoSet pressed right after
 * a candidate is learned. onLearnedCandidateWord arms justLearned, keeps the word for logging and
 * notes whether the engine was OpenWnnEngineJAJP. The next key up or long press disarms it and
 * calls UndoLearn when the key matches. Config changes, finished input and plus clicks disarm it
 * too.
 */
package com.talrabex.android.input.riyu.framework.imp.plus;

import android.content.res.Configuration;

import com.talrabex.android.input.riyu.framework.AbstractPlus;
import com.talrabex.android.input.riyu.framework.ILauchable;
import com.talrabex.android.input.riyu.framework.IPlusManager;
import com.talrabex.android.input.riyu.util.Logging;

import jp.obdanor.ime.engine.BaiduImeEngineJni;
import jp.obdanor.simeji.keyboard.Keyboard;
import jp.obdanor.simeji.keyboard.SimejiKeyboardView;
import jp.co.cymera.openwnn.JAJP.OpenWnnEngineJAJP;
import jp.co.cymera.openwnn.TextCandidatesViewManager;
import jp.co.cymera.openwnn.WnnEngine;
import jp.co.cymera.openwnn.WnnWord;

public class UndoLearnPlus extends AbstractPlus {
	public static final String KEY = "com.talrabex.android.input.riyu.plus.undolearn";

	public UndoLearnPlus(IPlusManager manager) {
		super(manager, KEY);
	}
	
	private String word;
	private boolean isKana = false;
	
	private boolean justLearned = false;
	
	/**
	 * Only the first code of a pressed key is compared with these values.
	 */
	private int[] undoSet = new int[] {-214, -100};

	@Override
	public void onLearnedCandidateWord(WnnEngine engine, WnnWord word) {
		super.onLearnedCandidateWord(engine, word);
		justLearned = true;
		this.word = word.candidate;
		// Passed unchanged to UndoLearn.
		isKana = (engine instanceof OpenWnnEngineJAJP);
	}

	@Override
	public void onKeyboardKeyLongPress(SimejiKeyboardView vkbd, Keyboard.Key key) {
		super.onKeyboardKeyLongPress(vkbd, key);
		// A long press undoes at once, without the candidate-layout check that key up makes; any
		// long-pressed key disarms.
		if(justLearned && key != null) {
			int keyId = key.codes[0];
			for(int i : undoSet) {
				if(i == keyId) {
					int ret = BaiduImeEngineJni.UndoLearn(isKana);
					Logging.I(UndoLearnPlus.class, "取消上一次学习:" + word + "   [Result]:" + ret);
					break;
				}
			}
			justLearned = false;
		}
	}

	@Override
	public void onKeyboardKeyUp(SimejiKeyboardView vkbd, Keyboard.Key key) {
		super.onKeyboardKeyUp(vkbd, key);
		if(justLearned && key != null) {
			int keyId = key.codes[0];
			for(int i : undoSet) {
				if(i == keyId) {
					TextCandidatesViewManager manager = (TextCandidatesViewManager) getPlusManager().getPlusConnector().getOpenWnn().getCandidatesViewManager();
					// while the candidate layout is shown, keep the learned state for a later undo
					if(!manager.isCandidateLayoutShow()) {
						int ret = BaiduImeEngineJni.UndoLearn(isKana);
						Logging.I(UndoLearnPlus.class, "取消上一次学习:" + word + "   [Result]:" + ret);
						justLearned = false;
					}
					return;
				}
			}
			// Any key outside undoSet disarms, so a later undo key does nothing until another word
			// is learned.
			justLearned = false;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		justLearned = false;
	}

	@Override
	public void onFinishInput() {
		justLearned = false;
	}

	@Override
	public void onPlusClicked(ILauchable lauchable) {
		justLearned = false;
	}
	
	
}
