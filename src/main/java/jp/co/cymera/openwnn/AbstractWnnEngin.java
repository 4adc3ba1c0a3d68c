/*
 * Wraps engine learning so that each learn reported as successful by doLearn is passed on to the
 * PlusManager singleton; subclasses supply the actual learning.
 */
package jp.co.cymera.openwnn;

import com.talrabex.android.input.riyu.framework.core.PlusManager;

public abstract class AbstractWnnEngin implements WnnEngine {

    @Override
    public final boolean learn(WnnWord word, boolean isStroke) {
        boolean isLearn = doLearn(word, isStroke);
        if(isLearn) {
            PlusManager.getInstance().onLearnedCandidateWord(this, word);
        }
        return isLearn;
    }

    public abstract boolean doLearn(WnnWord word, boolean isStroke);
}
