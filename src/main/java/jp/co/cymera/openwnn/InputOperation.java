/*
 * Immutable record of one key press: its label and its touch-down and touch-up coordinates.
 */
package jp.co.cymera.openwnn;

class InputOperation {
    public final String mLabel;
    public final int mDownX;
    public final int mDownY;
    public final int mUpX;
    public final int mUpY;

    public InputOperation(String mLabel, int mDownX, int mDownY, int mUpX, int mUpY) {
        this.mLabel = mLabel;
        this.mDownX = mDownX;
        this.mDownY = mDownY;
        this.mUpX = mUpX;
        this.mUpY = mUpY;
    }

    @Override
    public String toString() {
        // For example, label "a" with down (1,2) and up (3,4) yields keya/dX1/dY2/uX3/uY4.
        return "key" + mLabel + "/dX" + mDownX + "/dY" + mDownY + "/uX" + mUpX + "/uY" + mUpY;
    }
}
