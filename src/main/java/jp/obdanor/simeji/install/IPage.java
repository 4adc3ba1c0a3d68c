/*
 * Callbacks for moving forward, back, to an index, or closing with a result.
 */
package jp.obdanor.simeji.install;

public interface IPage {
	public void nextPage();
	public void prevPage();
	public void setPage(int index);
	public void close(boolean ok);
}
