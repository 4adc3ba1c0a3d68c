package jp.co.cymera.openwnn;

import java.util.ArrayList;

/**
 * The text being composed, in three layers of segments, each with its own cursor: LAYER0 the
 * keys as typed (romaji letters or kana), LAYER1 the reading, one character a segment, LAYER2
 * the clauses of a conversion. A LAYER1 segment's from/to are the LAYER0 keys it was made from,
 * a LAYER2 clause's from/to the LAYER1 characters it reads. Until a conversion sets clauses,
 * LAYER2 mirrors LAYER1 one character a segment. Editing goes through the LAYER1 cursor.
 */
public class ComposingText {

    public static final int LAYER0 = 0;

    public static final int LAYER1 = 1;

    public static final int LAYER2 = 2;

    @SuppressWarnings("unchecked")
    private final ArrayList<StrSegment>[] mLayer = new ArrayList[] {
            new ArrayList<StrSegment>(), new ArrayList<StrSegment>(), new ArrayList<StrSegment>()};

    private final int[] mCursor = new int[3];

    private boolean mConverted;

    public void clear() {
        for (int i = LAYER0; i <= LAYER2; i++) {
            mLayer[i].clear();
            mCursor[i] = 0;
        }
        mConverted = false;
    }

    public int size(int layer) {
        return mLayer[layer].size();
    }

    public int getCursor(int layer) {
        return mCursor[layer];
    }

    /**
     * @return the cursor, kept within 0..size(layer)
     */
    public int setCursor(int layer, int pos) {
        pos = Math.max(0, Math.min(pos, size(layer)));
        mCursor[layer] = pos;
        if (layer == LAYER1) {
            // the LAYER0 cursor follows: after the keys of the character left of it
            mCursor[LAYER0] = (pos == 0) ? 0 : mLayer[LAYER1].get(pos - 1).to + 1;
            if (!mConverted) {
                mCursor[LAYER2] = pos;
            }
        }
        return mCursor[layer];
    }

    public int moveCursor(int layer, int diff) {
        return setCursor(layer, mCursor[layer] + diff);
    }

    public StrSegment getStrSegment(int layer, int pos) {
        return (pos >= 0 && pos < size(layer)) ? mLayer[layer].get(pos) : null;
    }

    public String toString(int layer) {
        return toString(layer, 0, size(layer) - 1);
    }

    /**
     * @return the strings of segments from..to (both included) joined
     */
    public String toString(int layer, int from, int to) {
        StringBuilder buf = new StringBuilder();
        for (int i = Math.max(from, 0); i <= to && i < size(layer); i++) {
            buf.append(mLayer[layer].get(i).string);
        }
        return buf.toString();
    }

    /**
     * A typed key: seg goes into LAYER0 and its characters into LAYER1, at the LAYER1 cursor.
     */
    public void insertStrSegment(StrSegment seg) {
        int c1 = mCursor[LAYER1];
        int key = mCursor[LAYER0];
        for (int i = c1; i < size(LAYER1); i++) {
            StrSegment s = mLayer[LAYER1].get(i);
            if (s.from >= key) {
                s.from++;
                s.to++;
            }
        }
        mLayer[LAYER0].add(key, new StrSegment(seg.string, seg.inputOperations, key, key));
        for (int i = 0; i < seg.string.length(); i++) {
            mLayer[LAYER1].add(c1 + i, new StrSegment(seg.string.substring(i, i + 1), key, key));
        }
        layer1Changed(c1 + seg.string.length());
    }

    /**
     * Replaces the num LAYER1 characters left of the cursor with the characters of str (e.g.
     * romaji with kana); the new characters are made from all the keys of the replaced ones.
     */
    public void replaceStrSegment(int num, String str) {
        int start = mCursor[LAYER1] - num;
        ArrayList<StrSegment> layer1 = mLayer[LAYER1];
        int from = layer1.get(start).from;
        int to = layer1.get(start + num - 1).to;
        layer1.subList(start, start + num).clear();
        for (int i = 0; i < str.length(); i++) {
            layer1.add(start + i, new StrSegment(str.substring(i, i + 1), from, to));
        }
        // characters that shared keys with the replaced ones now share all of them
        for (StrSegment s : layer1) {
            if (s.from <= to && s.to >= from) {
                s.from = from;
                s.to = to;
            }
        }
        layer1Changed(start + str.length());
    }

    /**
     * Deletes the LAYER1 character left of the cursor (right of it when rightside) with the keys
     * it was made from; keys it shared with other characters are replaced by those characters.
     *
     * @return the LAYER1 size after
     */
    public int delete(boolean rightside) {
        int pos = rightside ? mCursor[LAYER1] : mCursor[LAYER1] - 1;
        if (pos < 0 || pos >= size(LAYER1)) {
            return size(LAYER1);
        }
        StrSegment del = mLayer[LAYER1].remove(pos);
        ArrayList<StrSegment> sharing = new ArrayList<StrSegment>();
        for (StrSegment s : mLayer[LAYER1]) {
            if (s.from == del.from) {
                sharing.add(s);
            }
        }
        mLayer[LAYER0].subList(del.from, del.to + 1).clear();
        for (int i = 0; i < sharing.size(); i++) {
            StrSegment s = sharing.get(i);
            mLayer[LAYER0].add(del.from + i, new StrSegment(s.string, del.from + i, del.from + i));
            s.from = del.from + i;
            s.to = del.from + i;
        }
        int diff = sharing.size() - (del.to - del.from + 1);
        for (StrSegment s : mLayer[LAYER1]) {
            if (s.from > del.to) {
                s.from += diff;
                s.to += diff;
            }
        }
        layer1Changed(pos);
        return size(LAYER1);
    }

    /**
     * Shows a conversion: LAYER2 becomes the sentence's clauses, each over the LAYER1 characters
     * of its reading, with the cursor on the first clause.
     */
    public void setClauses(WnnSentence sentence) {
        mLayer[LAYER2].clear();
        int from = 0;
        for (WnnClause clause : sentence.elements) {
            int to = from + clause.stroke.length() - 1;
            mLayer[LAYER2].add(new StrSegment(clause.candidate, from, to));
            from = to + 1;
        }
        mCursor[LAYER2] = 0;
        mConverted = true;
    }

    public boolean isConverted() {
        return mConverted;
    }

    /**
     * Turns the hiragana of the reading (and of the keys) into katakana.
     */
    public void convKanaKatakana() {
        for (StrSegment s : mLayer[LAYER0]) {
            s.convKatakana();
        }
        for (StrSegment s : mLayer[LAYER1]) {
            s.convKatakana();
        }
        layer1Changed(mCursor[LAYER1]);
    }

    /**
     * @return the romaji letters left of the LAYER1 cursor not yet made kana, or null if none
     */
    public StringBuilder getNonConvertedAlphabets() {
        StringBuilder alph = new StringBuilder();
        for (int i = mCursor[LAYER1] - 1; i >= 0; i--) {
            char c = mLayer[LAYER1].get(i).string.charAt(0);
            if (!(('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z'))) {
                break;
            }
            alph.insert(0, c);
        }
        return (alph.length() == 0) ? null : alph;
    }

    /**
     * @return the labels of the input operations of all keys, in order
     */
    public String getInputOperationLabel() {
        StringBuilder label = new StringBuilder();
        for (StrSegment s : mLayer[LAYER0]) {
            label.append(s.getAllInputOperationLabel());
        }
        return label.toString();
    }

    private void layer1Changed(int cursor) {
        mConverted = false;
        mLayer[LAYER2].clear();
        for (int i = 0; i < size(LAYER1); i++) {
            mLayer[LAYER2].add(new StrSegment(mLayer[LAYER1].get(i).string, i, i));
        }
        setCursor(LAYER1, cursor);
    }
}
