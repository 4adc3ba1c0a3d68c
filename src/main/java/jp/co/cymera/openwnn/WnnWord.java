/*
 * A mutable record for one candidate word: its candidate text, its stroke, frequency, part of
 * speech and a packed prop bit field. The predicates decode that field into dictionary source
 * (learning, custom or contact) and word kind (segment-learned, corrected, kaomoji, emoji). Only
 * the prop-only constructor derives attribute from prop; the other constructors take attribute as
 * given, zero by default.
 */
package jp.co.cymera.openwnn;

import java.util.List;

public class WnnWord {
    public static final int PROP_LEARN        = 0x0001;

    public static final int PROP_PREPOSITION  = 0x0002;

    public static final int PROP_READPOSITION = 0x0004;

    public static final int PROP_EMOJI = 0x0008;

    public String candidate;

    public String stroke;

    public int    id;

    public int    index;

    public int    frequency;

    public int    prop;

    public int    attribute;

    public WnnPOS partOfSpeech;

    public String discription;

    public List<Integer> kanaWordSegments;

    public List<Integer> kanjiWordSegments;

    public int icon;

    public int cell;

    private static final int LEARNMASK = 0x00ff;

    private static final int LEARNDICT = 0x20000;

    private static final int CUSTOMDICT = 0x60000;

    private static final int CONTACT_DICT = 0x90000;

    /**
     * Bits 16–19 of prop hold the dictionary source, so a value such as 0x20007 masks to
     * LEARNDICT.
     */
    private static final int SOURCHMASK = 0xf0000;

    private static final int SEGMENTLEARN = 0x07;

    public static final int MATCHTYPE_EXACT      = 0x000000;

    /**
     * The match types occupy bits 20–21, above the source nibble, so they do not disturb the
     * source mask.
     */
    public static final int MATCHTYPE_PREDICTION = 0x100000;

    public static final int MATCHTYPE_PREFIX     = 0x200000;

    public boolean isOnScreenPredict = false;

    public boolean onlineime = false;

    public boolean isCloudCache = false;

    /**
     * Gives empty strings, a new WnnPOS and zero frequency, id and attribute.
     */
    public WnnWord() {
        this(0, "", "", new WnnPOS(), 0, 0);
    }

    /**
     * Candidate, stroke and partOfSpeech stay null here, so callers must fill them in before using
     * them.
     */
    public WnnWord(int prop) {
        this.prop = prop;
        this.attribute = this.getCandidateAttribute();
    }

    public WnnWord(String candidate, String stroke) {
        this(0, candidate, stroke, new WnnPOS(), 0, 0);
    }

    public WnnWord(String candidate, String stroke, WnnPOS posTag) {
        this(0, candidate, stroke, posTag, 0, 0);
    }

    public WnnWord(String candidate, String stroke, int frequency) {
        this(0, candidate, stroke, new WnnPOS(), frequency, 0);
    }

    public WnnWord(String candidate, String stroke, WnnPOS posTag, int frequency) {
        this(0, candidate, stroke, posTag, frequency, 0);
    }

    public WnnWord(int id, String candidate, String stroke, WnnPOS posTag, int frequency) {
        this(id, candidate, stroke, posTag, frequency, 0);
    }

    public WnnWord(int id, String candidate, String stroke, WnnPOS posTag, int frequency, int attribute) {
        this.id = id;
        this.candidate = candidate;
        this.stroke = stroke;
        this.frequency = frequency;
        this.partOfSpeech = posTag;
        this.attribute = attribute;
    }

    /**
     * Index is set after delegating because the delegated constructor never assigns it.
     */
    public WnnWord(String candidate, String stroke, int index, int attribute) {
        this(0, candidate, stroke, new WnnPOS(), 0, attribute);
        this.index = index;
    }

    @Override
    public String toString() {
        // A candidate "abc" with index 3 and attribute 5 that is predicted on screen prints as
        // abc'3'5+.
        return this.candidate + "'" + this.index + "'" + this.attribute + (isOnScreenPredict ? "+" : "");
    }

    /* Maps the dictionary source of the word to a candidate attribute value */
    private int getCandidateAttribute() {
        // For prop 0x20007 the source is LEARNDICT and the low byte is 7, giving LEARN_SEGMENT,
        // while 0x20001 gives LEARN_IME. A contact-dictionary word (0x90000) falls through to
        // WORD_BE.
        if ((this.prop & SOURCHMASK) == LEARNDICT) {
            if ((this.prop & LEARNMASK) == SEGMENTLEARN) {
                return TextCandidatesViewManager.LEARN_SEGMENT;
            } else {
                return TextCandidatesViewManager.LEARN_IME;
            }
        } else if ((this.prop & SOURCHMASK) == CUSTOMDICT) {
            return TextCandidatesViewManager.LEARN_USERDICT;
        } else {
            return TextCandidatesViewManager.WORD_BE;
        }
    }

    public boolean isContactDict() {
        return ((this.prop & SOURCHMASK) == CONTACT_DICT);
    }

    public boolean isCostomDict() {
        return ((this.prop & SOURCHMASK) == CUSTOMDICT);
    }

    public boolean isSubSection() {
        return ((this.prop & LEARNMASK) == SEGMENTLEARN);
    }

    public boolean isCorrected() {
        return ((this.prop & 0x400000) == 0x400000);
    }

    public boolean isKaomoji() {
        // Bits 24–27 equal to 8 mark a kaomoji by prop; otherwise any of the cloud kaomoji
        // attributes also qualifies.
        return ((this.prop & 0x0f000000) == 0x08000000) || attribute == TextCandidatesViewManager.CLOUD_KAOMOJI
                || attribute == TextCandidatesViewManager.CLOUD_FIRST_CMS_KAOMOJI
                || attribute == TextCandidatesViewManager.CLOUD_CMS_KAOMOJI
                || attribute == TextCandidatesViewManager.CLOUD_NEW_KAOMOJI_ICON
                || attribute == TextCandidatesViewManager.CLOUD_NEW_KAOMOJI_MARK;
    }

    public boolean isEmoji() {
        // Unlike isKaomoji, only prop is checked, with bits 24–27 equal to 0xc.
        return ((this.prop & 0x0f000000) == 0x0c000000);
    }
}
