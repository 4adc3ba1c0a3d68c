/*
 * Holds the service endpoints and the numeric data-type ids used by the ranking code. URL bases
 * ending in '?' take query parameters appended directly, as the hot news manager does with uid,
 * news_id and os. RankingAsyncTask switches on the TYPE_ values in both doInBackground and
 * onPostExecute, so each must stay distinct.
 */
package jp.obdanor.simeji.ranking;

public class RankingConstants {
    public static final String MARKDOMAIN = "https://api.service.example/castword";

    public static final String RANKDOMAIN = "https://api.service.example/viewrank";

    public static final String LISTDOMAIN = "https://api.service.example/viewcast";

    /**
     * HotNewsRankingManager builds list and impression requests from the URL_ values and click
     * reports from REALSE_URL_HOT_NEWS_CLICK; the TEST_ values point to a different host and port.
     */
    public static final String URL_HOT_NEWS = "https://api.service.example/getNews?";
    public static final String RELASE_URL_HOT_NEWS = "https://api.service.example/getNews?";

    public static final String TEST_URL_HOT_NEWS = "http://test-b.service.example:8787/getNews?";
    
    public static final String URL_HOT_NEWS_IMP = "https://api.service.example/showNews?";

    public static final String RELEASE_URL_HOT_NEWS_IMP = "https://api.service.example/showNews?";

    public static final String TEST_URL_HOT_NEWS_IMP = "http://test-b.service.example:8787/showNews?";

    public static final String URL_HOT_NEWS_CLICK = "https://api.service.example/news?";
    public static final String REALSE_URL_HOT_NEWS_CLICK = "https://api.service.example/news?";

    public static final String TEST_URL_HOT_NEWS_CLICK = "http://test-b.service.example:8787/news?";

    /**
     * Report tasks finish with a null result, so this id never reaches a listener's success path.
     */
    public static final int TYPE_REPORT_DATA = 6;

    /**
     * Selects the hot news list fetch, whose parsed result goes to loadDataComplete with version
     * -1.
     */
    public static final int TYPE_HOT_NEWS_DATA = 1;

    public static final int TYPE_DIC_KAOMIJI_DATA = 2;

    public static final int TYPE_DIC_EMOJI_DATA = 3;

    public static final int TYPE_CHECKOUT_DATA = 4;

    public static final int TYPE_MARK = 5;

    private static final String RELEASE_LIST_DOMAIN = "https://api.service.example/viewcast";

    private static final String RELEASE_MARK_DOMAIN = "https://api.service.example/castword";

    private static final String RELEASE_RANKL_DOMAIN = "https://api.service.example/viewrank";

    private static final String TEST_LIST_DOMAIN = "https://test-a.service.example:8995/ranking/wordRanking/getWordList";

    private static final String TEST_MARK_DOMAIN = "https://test-a.service.example:8995/ranking/wordRanking/voteWord";

    private static final String TEST_RANK_DOMAIN = "https://test-a.service.example:8995/ranking/wordRanking/getWordRank";
}
