package standin.ime;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.obdanor.ime.engine.CandidateInfo;
import jp.obdanor.ime.engine.CandidateList;
import jp.obdanor.ime.engine.ContactTerm;
import jp.obdanor.ime.engine.CustomTerm;
import jp.obdanor.ime.engine.Environment;
import jp.obdanor.ime.engine.LearnCandidate;

/**
 * Stands in for the native conversion engine libbaiduime.so: stubs/native/baiduime.c hands each
 * native method of BaiduImeEngineJni to the static method of the same name here.
 * <p>
 * Dictionaries, UTF-8 lines of tab-separated fields, best first, '#' lines skipped: in the data
 * directory dict.bin (reading, word), predict.bin (word, next reading, next word),
 * englishcost.dat (word, cost), rules.bin (romaji, kana); emoji.bin and the sub-dictionaries
 * (operator emoji, extension dictionaries) (reading, word). In the learning directory the user's
 * data: learn.dat (type, reading, word, description, previous word; newest first), contact.dat
 * (reading, word) and custom.dat (the user dictionary, see saveCustom). Type "1" is Japanese
 * (the native calls' type true), "0" English. "Kana mode" calls get kana readings, the others
 * romaji, made kana with rules.bin.
 */
public final class ImeShell {

    private static final String JA = "1";

    private static final String EN = "0";

    private static final int PROP_WORD = 0x1;

    private static final int PROP_LEARNED = 0x20001;

    private static final int PROP_CUSTOM = 0x60001;

    private static final int PROP_CONTACT = 0x90001;

    private static final int PROP_PREDICTION = 0x100000;

    private static final int PROP_EMOJI = 0x0c000001;

    private static File sDataDir;

    private static File sLearnDir;

    private static List<String[]> sDict = new ArrayList<String[]>();

    private static List<String[]> sPredict = new ArrayList<String[]>();

    private static List<String[]> sEnglish = new ArrayList<String[]>();

    private static Map<String, String> sRules = new HashMap<String, String>();

    private static List<String[]> sEmoji = new ArrayList<String[]>();

    private static final Map<Integer, List<String[]>> sSubDicts = new LinkedHashMap<Integer, List<String[]>>();

    private static int sNextSubId = 1;

    private static List<String[]> sLearned = new ArrayList<String[]>();

    /** sLearned before the last Learn, [0] English, [1] Japanese; for UndoLearn */
    @SuppressWarnings("unchecked")
    private static final List<String[]>[] sBeforeLearn = new List[2];

    private static List<String[]> sCustom = new ArrayList<String[]>();

    private static List<String[]> sContacts = new ArrayList<String[]>();

    private static int sSwitch = 1;

    private static boolean sPredictions = true;

    private static boolean sEnglishCandidates = true;

    private ImeShell() {
    }

    // ---- start and end

    /**
     * Sets the directories and reads the user's data.
     *
     * @return 0, or -1 when the data directory holds no dict.bin
     */
    public static int JpImeShellInitialize(String pathData, String pathLearn) {
        sDataDir = new File(pathData);
        sLearnDir = new File(pathLearn);
        sLearned = orEmpty(read(new File(sLearnDir, "learn.dat")));
        sContacts = orEmpty(read(new File(sLearnDir, "contact.dat")));
        sCustom = readCustom(new File(sLearnDir, "custom.dat"));
        sBeforeLearn[0] = sBeforeLearn[1] = null;
        sSubDicts.clear();
        sEmoji = new ArrayList<String[]>();
        return new File(sDataDir, "dict.bin").isFile() ? 0 : -1;
    }

    /**
     * Reads the dictionaries of the data directory into memory.
     */
    public static int PrefetchData() {
        List<String[]> dict = read(new File(sDataDir, "dict.bin"));
        if (dict == null) {
            return -1;
        }
        sDict = dict;
        sPredict = orEmpty(read(new File(sDataDir, "predict.bin")));
        sEnglish = orEmpty(read(new File(sDataDir, "englishcost.dat")));
        sRules = new HashMap<String, String>();
        for (String[] rule : orEmpty(read(new File(sDataDir, "rules.bin")))) {
            sRules.put(rule[0], rule[1]);
        }
        return 0;
    }

    /**
     * Drops the dictionaries; the user's data is saved on every change.
     */
    public static int JpImeShellFinalize() {
        sDict = new ArrayList<String[]>();
        sPredict = new ArrayList<String[]>();
        sEnglish = new ArrayList<String[]>();
        sSubDicts.clear();
        sEmoji = new ArrayList<String[]>();
        return 0;
    }

    public static int SetEnvironment(Environment environment) {
        sSwitch = environment.nswitch;
        return 1;
    }

    /**
     * The arguments as BaiduImeEngine.setProperties names them; predictions follow the suggestion
     * dictionary switch, English words among Japanese candidates the English switch.
     */
    public static int SetJpImeShellProperties(boolean correction, boolean suggestionDictionary,
            boolean suggestionLearn, boolean suggestionSentence, boolean firstBunsetsu,
            boolean englishCandidates, boolean kaomoji, int learning, int punctuation, int symbol,
            int number) {
        sPredictions = suggestionDictionary;
        sEnglishCandidates = englishCandidates;
        return 0;
    }

    // ---- candidates

    public static CandidateList GetImmediateCandidate(String reading, String converted,
            String prevReading, String prevConverted, int prevRid, int limit) {
        CandidateList list = lookup(romkan(reading), true, limit);
        if (sEnglishCandidates) {
            for (CandidateInfo c : english(reading).mCandidates) {
                add(list, c);
            }
        }
        return list;
    }

    public static CandidateList GetImmediateCandidateKanaMode(String reading, String converted,
            String prevReading, String prevConverted, int prevRid, int limit) {
        return lookup(reading, true, limit);
    }

    /**
     * The words that followed the word converted: learned pairs first, then predict.bin.
     */
    public static CandidateList GetPredictCandidate(String reading, String converted, int prevRid,
            int limit) {
        CandidateList list = new CandidateList();
        for (String[] e : sLearned) {
            if (e[0].equals(JA) && e[4].equals(converted)) {
                add(list, cand(e[1], e[2], PROP_LEARNED, e[3]));
            }
        }
        for (String[] e : sPredict) {
            if (e[0].equals(converted)) {
                add(list, cand(e[1], e[2], PROP_WORD, ""));
            }
        }
        return list;
    }

    public static CandidateList GetPredictCandidateKanaMode(String reading, String converted,
            int prevRid, int limit) {
        return GetPredictCandidate(reading, converted, prevRid, limit);
    }

    /**
     * Candidates of one clause: its exact matches and kana forms.
     */
    public static CandidateList GetBunsetsuCandidate(String reading, String prevContext, int options) {
        return lookup(romkan(reading), false, -1);
    }

    public static CandidateList GetBunsetsuCandidateKanaMode(String reading, String prevContext,
            int options) {
        return lookup(reading, false, -1);
    }

    /**
     * Emoji of the emoji dictionary for the reading.
     */
    public static CandidateList GetExtraCandidateKanaMode(String reading, String prevContext, int limit) {
        CandidateList list = new CandidateList();
        for (String[] e : sEmoji) {
            if (e[0].equals(reading)) {
                add(list, cand(e[0], e[1], PROP_EMOJI, ""));
            }
        }
        return list;
    }

    public static CandidateList GetExtraCandidate(String reading, String prevContext, int limit) {
        return GetExtraCandidateKanaMode(romkan(reading), prevContext, limit);
    }

    public static CandidateList Convert(int convType, String query, int options) {
        return convert(romkan(query), 0);
    }

    public static CandidateList ConvertKanaMode(int convType, String query, int options) {
        return convert(query, 0);
    }

    /**
     * The conversion again with the first clause segmentId characters long.
     */
    public static CandidateList GetChangeBunsetsuCandidate(int segmentId, String reading, int options) {
        return convert(romkan(reading), segmentId);
    }

    public static CandidateList GetChangeBunsetsuCandidateKanaMode(int segmentId, String reading,
            int options) {
        return convert(reading, segmentId);
    }

    /**
     * English words starting with the query (any case): learned, the user's, englishcost.dat's,
     * then the query as typed and in full width; capitalized when the query is.
     */
    public static CandidateList GetEngCandidateList(String query, int typoIndex, int options) {
        return english(query);
    }

    /**
     * The digits as typed, in full width, grouped by commas and in kanji.
     */
    public static CandidateList GetNumberKeyboardCandidate(String query, int options) {
        CandidateList list = new CandidateList();
        if (query.isEmpty()) {
            return list;
        }
        add(list, cand(query, query, PROP_WORD, ""));
        add(list, cand(query, fullWidth(query), PROP_WORD, ""));
        if (query.matches("[0-9]+")) {
            if (query.length() > 3 && query.charAt(0) != '0') {
                add(list, cand(query, String.format(Locale.US, "%,d", new BigInteger(query)), PROP_WORD, ""));
            }
            StringBuilder kanji = new StringBuilder();
            for (int i = 0; i < query.length(); i++) {
                kanji.append("〇一二三四五六七八九".charAt(query.charAt(i) - '0'));
            }
            add(list, cand(query, kanji.toString(), PROP_WORD, ""));
        }
        return list;
    }

    // ---- learning

    /**
     * Puts cand first among the learned words of its type, remembering preCand's word before it.
     * The caller (OpenWnnEngineJAJP.learn) passes the previous word first.
     */
    public static int Learn(LearnCandidate preCand, LearnCandidate cand, boolean type) {
        if (cand == null || s(cand.value).isEmpty()) {
            return -1;
        }
        final String t = type ? JA : EN;
        final String reading = s(cand.reading);
        final String word = cand.value;
        sBeforeLearn[type ? 1 : 0] = new ArrayList<String[]>(sLearned);
        sLearned.removeIf(e -> e[0].equals(t) && e[1].equals(reading) && e[2].equals(word));
        sLearned.add(0, new String[] {t, reading, word, s(cand.description),
                preCand == null ? "" : s(preCand.value)});
        write(new File(sLearnDir, "learn.dat"), sLearned);
        return 0;
    }

    /**
     * Takes back the last Learn of the type.
     */
    public static int UndoLearn(boolean type) {
        List<String[]> before = sBeforeLearn[type ? 1 : 0];
        if (before == null) {
            return -1;
        }
        String t = type ? JA : EN;
        List<String[]> learned = new ArrayList<String[]>();
        for (String[] e : sLearned) {
            if (!e[0].equals(t)) {
                learned.add(e);
            }
        }
        for (String[] e : before) {
            if (e[0].equals(t)) {
                learned.add(e);
            }
        }
        sLearned = learned;
        sBeforeLearn[type ? 1 : 0] = null;
        write(new File(sLearnDir, "learn.dat"), sLearned);
        return 0;
    }

    /**
     * Forgets that cand was learned for the reading key.
     */
    public static int DeleteCand(String key, String cand) {
        boolean removed = sLearned.removeIf(e -> e[1].equals(key) && e[2].equals(cand));
        write(new File(sLearnDir, "learn.dat"), sLearned);
        return removed ? 0 : -1;
    }

    public static int ClearUserHistory(String path) {
        sLearned = new ArrayList<String[]>();
        sBeforeLearn[0] = sBeforeLearn[1] = null;
        new File(path, "learn.dat").delete();
        return 0;
    }

    /**
     * Adds the words of the old learning dictionaries (type 0 Japanese) after the learned ones.
     */
    public static int ImportFromSqlite(LearnCandidate[] candidates, String path) {
        int count = 0;
        for (LearnCandidate c : candidates) {
            if (!s(c.value).isEmpty()) {
                sLearned.add(new String[] {c.type == 0 ? JA : EN, s(c.reading), c.value,
                        s(c.description), ""});
                count++;
            }
        }
        write(new File(path, "learn.dat"), sLearned);
        return count;
    }

    // ---- user dictionary and contacts

    /**
     * @return 0, or -1 for an empty reading or word or a word already there
     */
    public static int CustomDictAdd(CustomTerm ct, boolean type) {
        if (s(ct.reading).isEmpty() || s(ct.word).isEmpty() || indexOf(ct, type) >= 0) {
            return -1;
        }
        sCustom.add(new String[] {type ? JA : EN, ct.reading, ct.word});
        saveCustom();
        return 0;
    }

    /**
     * @return how many were added
     */
    public static int CustomDictAddArray(CustomTerm[] cts, boolean type) {
        int count = 0;
        for (CustomTerm ct : cts) {
            if (CustomDictAdd(ct, type) == 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * @return how many were deleted
     */
    public static int CustomDictDelete(CustomTerm[] cts, boolean type) {
        int count = 0;
        for (CustomTerm ct : cts) {
            int i = indexOf(ct, type);
            if (i >= 0) {
                sCustom.remove(i);
                count++;
            }
        }
        saveCustom();
        return count;
    }

    public static int CustomDictChange(CustomTerm oldCt, CustomTerm newCt, boolean type) {
        int i = indexOf(oldCt, type);
        if (i < 0 || s(newCt.reading).isEmpty() || s(newCt.word).isEmpty()) {
            return -1;
        }
        sCustom.set(i, new String[] {type ? JA : EN, newCt.reading, newCt.word});
        saveCustom();
        return 0;
    }

    /**
     * Reads the user dictionary again from custom.dat in the directory path (e.g. after a sync
     * replaced the file).
     */
    public static int CustomDictReload(String path) {
        File file = new File(path, "custom.dat");
        sCustom = readCustom(file);
        return file.isFile() ? 0 : -1;
    }

    public static CustomTerm[] GetAllCustomTerm(boolean type) {
        List<CustomTerm> terms = new ArrayList<CustomTerm>();
        for (String[] e : sCustom) {
            if (e[0].equals(type ? JA : EN)) {
                CustomTerm ct = new CustomTerm();
                ct.reading = e[1];
                ct.word = e[2];
                terms.add(ct);
            }
        }
        return terms.toArray(new CustomTerm[terms.size()]);
    }

    /**
     * Replaces the contact names: each contact's family name, given name and full name, read in
     * hiragana.
     */
    public static int ContactDictAddArray(ContactTerm[] cts) {
        List<String[]> contacts = new ArrayList<String[]>();
        for (ContactTerm ct : cts) {
            String family = hiragana(s(ct.family_name_reading));
            String given = hiragana(s(ct.given_name_reading));
            addName(contacts, family, s(ct.family_name_word));
            addName(contacts, given, s(ct.given_name_word));
            if (!family.isEmpty() && !given.isEmpty()) {
                addName(contacts, family + given, ct.family_name_word + ct.given_name_word);
            }
        }
        sContacts = contacts;
        write(new File(sLearnDir, "contact.dat"), sContacts);
        return cts.length;
    }

    // ---- sub and emoji dictionaries

    /**
     * @return the id for UnloadSubDictionary, or -1 when the file can't be read
     */
    public static int LoadSubDictionary(String path) {
        List<String[]> dict = read(new File(path));
        if (dict == null) {
            return -1;
        }
        sSubDicts.put(sNextSubId, dict);
        return sNextSubId++;
    }

    public static int UnloadSubDictionary(int id) {
        return (sSubDicts.remove(id) != null) ? 0 : -1;
    }

    public static int UnloadAllSubDictionary() {
        sSubDicts.clear();
        return 0;
    }

    public static int LoadEmojiDictionary(String path) {
        List<String[]> dict = read(new File(path));
        if (dict == null) {
            return -1;
        }
        sEmoji = dict;
        return 0;
    }

    public static int UnloadEmojiDictionary() {
        sEmoji = new ArrayList<String[]>();
        return 0;
    }

    // ---- helpers

    /**
     * All Japanese words, best first: learned, the user's, contacts (when switched on), dict.bin,
     * the sub-dictionaries.
     */
    private static List<CandidateInfo> words() {
        List<CandidateInfo> all = new ArrayList<CandidateInfo>();
        for (String[] e : sLearned) {
            if (e[0].equals(JA)) {
                all.add(cand(e[1], e[2], PROP_LEARNED, e[3]));
            }
        }
        for (String[] e : sCustom) {
            if (e[0].equals(JA)) {
                all.add(cand(e[1], e[2], PROP_CUSTOM, ""));
            }
        }
        if ((sSwitch & 1) != 0) {
            for (String[] e : sContacts) {
                all.add(cand(e[0], e[1], PROP_CONTACT, ""));
            }
        }
        for (String[] e : sDict) {
            all.add(cand(e[0], e[1], PROP_WORD, ""));
        }
        for (List<String[]> dict : sSubDicts.values()) {
            for (String[] e : dict) {
                all.add(cand(e[0], e[1], PROP_WORD, ""));
            }
        }
        return all;
    }

    /**
     * Exact matches, then (when predict) up to limit (if above 0) words whose reading starts with
     * the reading, then the reading in hiragana and katakana.
     */
    private static CandidateList lookup(String reading, boolean predict, int limit) {
        CandidateList list = new CandidateList();
        if (reading.isEmpty()) {
            return list;
        }
        List<CandidateInfo> all = words();
        for (CandidateInfo c : all) {
            if (c.mHiragana.equals(reading)) {
                add(list, c);
            }
        }
        if (predict && sPredictions) {
            for (CandidateInfo c : all) {
                if (limit > 0 && list.mCandidates.size() >= limit) {
                    break;
                }
                if (c.mHiragana.length() > reading.length() && c.mHiragana.startsWith(reading)) {
                    c.mProperty |= PROP_PREDICTION;
                    add(list, c);
                }
            }
        }
        add(list, cand(reading, hiragana(reading), PROP_WORD, ""));
        add(list, cand(reading, katakana(reading), PROP_WORD, ""));
        return list;
    }

    /**
     * Splits the reading into clauses, each the longest reading of a word there (or, where no
     * word starts, the characters up to where one does), and gives each its best word.
     * firstLen above 0 fixes the length of the first clause.
     */
    private static CandidateList convert(String reading, int firstLen) {
        CandidateList list = new CandidateList();
        List<CandidateInfo> all = words();
        StringBuilder sentence = new StringBuilder();
        int i = 0;
        while (i < reading.length()) {
            int end = (i == 0 && firstLen > 0) ? Math.min(firstLen, reading.length()) : longest(all, reading, i);
            if (end == i) {
                end++;
                while (end < reading.length() && longest(all, reading, end) == end) {
                    end++;
                }
            }
            String clause = reading.substring(i, end);
            String word = clause;
            for (CandidateInfo c : all) {
                if (c.mHiragana.equals(clause)) {
                    word = c.mWord;
                    break;
                }
            }
            sentence.append(word);
            list.mKanaBunsetuSegments.add(end);
            list.mKanjiBunsetuSegments.add(sentence.length());
            i = end;
        }
        CandidateInfo c = cand(reading, sentence.toString(), PROP_WORD, "");
        c.mNotaSegments = list.mKanaBunsetuSegments;
        c.mWordSegments = list.mKanjiBunsetuSegments;
        list.mCandidates.add(c);
        return list;
    }

    /**
     * @return the end of the longest word reading at from, or from when none starts there
     */
    private static int longest(List<CandidateInfo> all, String s, int from) {
        int end = from;
        for (CandidateInfo c : all) {
            if (s.startsWith(c.mHiragana, from)) {
                end = Math.max(end, from + c.mHiragana.length());
            }
        }
        return end;
    }

    private static CandidateList english(String query) {
        CandidateList list = new CandidateList();
        if (query.isEmpty()) {
            return list;
        }
        String q = query.toLowerCase(Locale.US);
        boolean capital = Character.isUpperCase(query.charAt(0));
        for (String[] e : sLearned) {
            if (e[0].equals(EN) && e[2].toLowerCase(Locale.US).startsWith(q)) {
                add(list, englishCand(e[2], 0, PROP_LEARNED, capital));
            }
        }
        for (String[] e : sCustom) {
            if (e[0].equals(EN) && e[1].toLowerCase(Locale.US).startsWith(q)) {
                add(list, englishCand(e[2], 0, PROP_CUSTOM, capital));
            }
        }
        for (String[] e : sEnglish) {
            if (e[0].startsWith(q)) {
                add(list, englishCand(e[0], Integer.parseInt(e[1]), PROP_WORD, capital));
            }
        }
        add(list, cand(query, query, PROP_WORD, ""));
        add(list, cand(query, fullWidth(query), PROP_WORD, "[全]"));
        return list;
    }

    private static CandidateInfo englishCand(String word, int cost, int prop, boolean capital) {
        if (capital) {
            word = Character.toUpperCase(word.charAt(0)) + word.substring(1);
        }
        CandidateInfo c = cand(word, word, prop, "");
        c.mCost = cost;
        return c;
    }

    private static CandidateInfo cand(String reading, String word, int prop, String description) {
        CandidateInfo c = new CandidateInfo();
        c.mWord = word;
        c.mHiragana = reading;
        c.mProperty = prop;
        c.mDescription = description;
        c.mNotaSegments.add(reading.length());
        c.mWordSegments.add(word.length());
        return c;
    }

    /**
     * Adds c unless a candidate with its word is there already.
     */
    private static void add(CandidateList list, CandidateInfo c) {
        for (CandidateInfo o : list.mCandidates) {
            if (o.mWord.equals(c.mWord)) {
                return;
            }
        }
        list.mCandidates.add(c);
    }

    private static void addName(List<String[]> contacts, String reading, String word) {
        if (!reading.isEmpty() && !word.isEmpty()) {
            contacts.add(new String[] {reading, word});
        }
    }

    /**
     * Romaji to hiragana by rules.bin (longest rule first); a doubled consonant is a small tsu, an
     * "n" before a consonant is "ん"; anything else stays as it is.
     */
    private static String romkan(String s) {
        String low = s.toLowerCase(Locale.US);
        StringBuilder kana = new StringBuilder();
        int i = 0;
        while (i < low.length()) {
            int len = Math.min(4, low.length() - i);
            while (len > 0 && !sRules.containsKey(low.substring(i, i + len))) {
                len--;
            }
            if (len > 0) {
                kana.append(sRules.get(low.substring(i, i + len)));
                i += len;
                continue;
            }
            char c = low.charAt(i);
            char next = (i + 1 < low.length()) ? low.charAt(i + 1) : 0;
            if (c == 'n' && next != 0 && "aiueoyn'".indexOf(next) < 0) {
                kana.append('ん');
            } else if (c != 'n' && c == next && "bcdfghjklmpqrstvwxyz".indexOf(c) >= 0) {
                kana.append('っ');
            } else {
                kana.append(s.charAt(i));
            }
            i++;
        }
        return kana.toString();
    }

    private static String hiragana(String s) {
        return shift(s, 0x30a1, 0x30f6, -0x60);
    }

    private static String katakana(String s) {
        return shift(s, 0x3041, 0x3096, 0x60);
    }

    private static String fullWidth(String s) {
        return shift(s, 0x21, 0x7e, 0xfee0).replace(' ', '\u3000');
    }

    /**
     * @return s with each character from first to last moved by offset
     */
    private static String shift(String s, int first, int last, int offset) {
        StringBuilder buf = new StringBuilder(s);
        for (int i = 0; i < buf.length(); i++) {
            char c = buf.charAt(i);
            if (first <= c && c <= last) {
                buf.setCharAt(i, (char) (c + offset));
            }
        }
        return buf.toString();
    }

    private static int indexOf(CustomTerm ct, boolean type) {
        for (int i = 0; i < sCustom.size(); i++) {
            String[] e = sCustom.get(i);
            if (e[0].equals(type ? JA : EN) && e[1].equals(ct.reading) && e[2].equals(ct.word)) {
                return i;
            }
        }
        return -1;
    }

    private static String s(String s) {
        return (s == null) ? "" : s;
    }

    private static List<String[]> orEmpty(List<String[]> rows) {
        return (rows == null) ? new ArrayList<String[]>() : rows;
    }

    /**
     * @return the file's lines split at tabs, or null when it can't be read
     */
    private static List<String[]> read(File file) {
        List<String[]> rows = new ArrayList<String[]>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file),
                StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    rows.add(line.split("\t", -1));
                }
            }
        } catch (IOException e) {
            return null;
        }
        return rows;
    }

    private static void write(File file, List<String[]> rows) {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            for (String[] row : rows) {
                out.write(String.join("\t", row));
                out.write('\n');
            }
        } catch (IOException e) {
            // kept in memory only
        }
    }

    /**
     * custom.dat, all big-endian ints: version 1, the number of terms, then per term its type
     * (1 Japanese, 0 English), the reading's length and UTF-16 units, the word's likewise.
     */
    private static void saveCustom() {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(sLearnDir, "custom.dat")))) {
            out.writeInt(1);
            out.writeInt(sCustom.size());
            for (String[] e : sCustom) {
                out.writeInt(e[0].equals(JA) ? 1 : 0);
                for (int f = 1; f <= 2; f++) {
                    out.writeInt(e[f].length());
                    for (int i = 0; i < e[f].length(); i++) {
                        out.writeInt(e[f].charAt(i));
                    }
                }
            }
        } catch (IOException e) {
            // kept in memory only
        }
    }

    private static List<String[]> readCustom(File file) {
        List<String[]> terms = new ArrayList<String[]>();
        if (!file.isFile()) {
            return terms;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readInt();
            for (int n = in.readInt(); n > 0; n--) {
                String[] e = new String[] {in.readInt() == 1 ? JA : EN, "", ""};
                for (int f = 1; f <= 2; f++) {
                    char[] chars = new char[in.readInt()];
                    for (int i = 0; i < chars.length; i++) {
                        chars[i] = (char) in.readInt();
                    }
                    e[f] = new String(chars);
                }
                terms.add(e);
            }
        } catch (IOException e) {
            // the terms read before a broken part
        }
        return terms;
    }
}
