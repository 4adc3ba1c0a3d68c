/*
 * Callbacks for ranking version checks, finished checks, and loaded or failed data.
 */
package jp.obdanor.simeji.ranking;

public interface RankingDataListener {
	public boolean versionChanged();

	public void checkDataComplete();

	public void loadDataComplete(Object data, int version);

	public void loadDataFail();

}
