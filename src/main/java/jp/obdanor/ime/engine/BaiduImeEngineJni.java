package jp.obdanor.ime.engine;

public class BaiduImeEngineJni {

    /**
     * Convert engine
     *
     * @param conv_type
     * @param query
     * @param options
     * @return CandidateList
     */
    public static native CandidateList Convert(int conv_type, String query, int options);

    public static native CandidateList ConvertKanaMode(int conv_type, String query, int options);

    /**
     * GetImmediateCandidate
     *
     * @param reading
     * @param converted
     * @param prev_reading
     * @param prev_converted
     * @param prev_rid
     * @param prev_correspondence
     * @return CandidateList
     */
    public static native CandidateList GetImmediateCandidate(String reading, String converted,
                                                             String prev_reading, String prev_converted, int prev_rid, int prev_correspondence);

    /**
     * GetImmediateCandidateKanaMode
     *
     * @param reading
     * @param converted
     * @param prev_reading
     * @param prev_converted
     * @param prev_rid
     * @param prev_correspondence
     * @return CandidateList
     */
    public static native CandidateList GetImmediateCandidateKanaMode(String reading, String converted,
                                                                     String prev_reading, String prev_converted, int prev_rid, int prev_correspondence);

    /**
     * GetPredictCandidate
     *
     * @param reading
     * @param converted
     * @param prev_rid
     * @param prev_correspondence
     * @return CandidateList
     */
    public static native CandidateList GetPredictCandidate(String reading, String converted, int prev_rid, int prev_correspondence);

    /**
     * GetPredictCandidateKanaMode
     *
     * @param reading
     * @param converted
     * @param prev_rid
     * @param prev_correspondence
     * @return CandidateList
     */
    public static native CandidateList GetPredictCandidateKanaMode(String reading, String converted, int prev_rid, int prev_correspondence);

    /**
     * GetEngCandidateList
     *
     * @param query
     * @param typo_index
     * @param options
     * @return CandidateList
     */
    public static native CandidateList GetEngCandidateList(String query, int typo_index, int options);

    /**
     * GetNumberKeyboardCandidate
     *
     * @param query
     * @param options
     * @return CandidateList
     */
    public static native CandidateList GetNumberKeyboardCandidate(String query, int options);

    /**
     * GetChangeBunsetsuCandidate
     *
     * @param segment_id
     * @param target_candidate
     * @param options
     * @return CandidateList
     */
    public static native CandidateList GetChangeBunsetsuCandidate(
            int segment_id, String target_candidate, int options);

    /**
     * GetChangeBunsetsuCandidateKanaMode
     *
     * @param segment_id
     * @param target_candidate
     * @param options
     * @return CandidateList
     */
    public static native CandidateList GetChangeBunsetsuCandidateKanaMode(
            int segment_id, String target_candidate, int options);


    /**
     * GetBunsetsuCandidate
     *
     * @param selected_candidate
     * @param prev_context
     * @param options
     * @return CandidateList
     */
    public static native CandidateList GetBunsetsuCandidate(
            String selected_candidate, String prev_context, int options);

    /**
     * GetBunsetsuCandidateKanaMode
     *
     * @param selected_candidate
     * @param prev_context
     * @param options
     * @return CandidateList
     */
    public static native CandidateList GetBunsetsuCandidateKanaMode(
            String selected_candidate, String prev_context, int options);


    public static native CandidateList GetExtraCandidate(
            String candidate, String prev_context, int option);

    public static native CandidateList GetExtraCandidateKanaMode(
            String candidate, String prev_context, int option);

    /**
     * Learn
     *
     * @param cand
     * @param preCand
     * @param type
     * @return int
     */
    public static native int Learn(LearnCandidate cand, LearnCandidate preCand, boolean type);

    /**
     * UndoLearn
     *
     * @param type
     * @return int
     */
    public static native int UndoLearn(boolean type);

    /**
     * DeleteCand
     *
     * @param key
     * @param cand
     * @return int
     */
    public static native int DeleteCand(String key, String cand);

    /**
     * PrefetchData
     *
     * @return int
     */
    public static native int PrefetchData();

    /**
     * JpImeShellInitialize
     *
     * @param path_data
     * @param path_learn
     * @return int
     */
    public static native int JpImeShellInitialize(String path_data, String path_learn);

    /**
     * JpImeShellFinalize
     *
     * @return int
     */
    public static native int JpImeShellFinalize();

    /**
     * CustomDictAdd
     *
     * @param ct
     * @param type
     * @return int
     */
    public static native int CustomDictAdd(CustomTerm ct, boolean type);

    /**
     * CustomDictAddArray
     *
     * @param cts
     * @param type
     * @return int
     */
    public static native int CustomDictAddArray(CustomTerm[] cts, boolean type);

    /**
     * CustomDictDelete
     *
     * @param cts
     * @param type
     * @return int
     */
    public static native int CustomDictDelete(CustomTerm[] cts, boolean type);

    /**
     * CustomDictChange
     *
     * @param old_ct
     * @param new_ct
     * @param type
     * @return int
     */
    public static native int CustomDictChange(CustomTerm old_ct, CustomTerm new_ct, boolean type);

    /**
     * CustomDictReload
     *
     * @param path_custom_dict
     * @return int
     */
    public static native int CustomDictReload(String path_custom_dict);

    /**
     * ContactDictAddArray
     *
     * @param cts
     * @return int
     */
    public static native int ContactDictAddArray(ContactTerm[] cts);

    /**
     * LoadSubDictionary
     *
     * @param res_path
     * @return int
     */
    public static native int LoadSubDictionary(String res_path);

    /**
     * LoadEmojiDictionary
     *
     * @param res_path
     * @return int
     */
    public static native int LoadEmojiDictionary(String res_path);

    /**
     * UnloadEmojiDictionary
     *
     * @return int
     */
    public static native int UnloadEmojiDictionary();

    /**
     * UnloadSubDictionary
     *
     * @param type
     * @return int
     */
    public static native int UnloadSubDictionary(int type);

    /**
     * UnloadAllSubDictionary
     *
     * @return int
     */
    public static native int UnloadAllSubDictionary();

    /**
     * ClearUserHistory
     *
     * @param path_capacity_bin
     * @return int
     */
    public static native int ClearUserHistory(String path_capacity_bin);

    /**
     * GetAllCustomTerm
     *
     * @param type
     * @return CustomTerm[]
     */
    public static native CustomTerm[] GetAllCustomTerm(boolean type);

    /**
     * GetPublicKey
     *
     * @return String
     */
    public static native String GetPublicKey();

    /**
     * SetEnvironment
     *
     * @param environment
     * @return int
     */
    public static native int SetEnvironment(Environment environment);

    /**
     * SetJpImeShellProperties
     *
     * @param prediction_enabled
     * @param symbol_enabled
     * @param emoji_enabled
     * @param number_enabled
     * @param english_enabled
     * @param kana_enabled
     * @param suggest_enabled
     * @param suggest_max_size
     * @param word_max_size
     * @param prediction_mode
     * @param qwerty_layout
     * @return int
     */
    public static native int SetJpImeShellProperties(
            boolean prediction_enabled,
            boolean symbol_enabled,
            boolean emoji_enabled,
            boolean number_enabled,
            boolean english_enabled,
            boolean kana_enabled,
            boolean suggest_enabled,
            int suggest_max_size,
            int word_max_size,
            int prediction_mode,
            int qwerty_layout);

    public static native int ImportFromSqlite(LearnCandidate[] candidates, String db_path);
}
