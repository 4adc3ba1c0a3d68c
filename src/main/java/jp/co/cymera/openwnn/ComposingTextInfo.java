/*
 * Copies snapshots of a ComposingText into a plain value object through two factories. The
 * prediction factory takes all three layers and the input operation label. The conversion factory
 * takes only layer 1 and its cursor.
 */
package jp.co.cymera.openwnn;

public class ComposingTextInfo {
    public String composingTextLayer0;
    public String composingTextLayer1;
    public String composingTextLayer2;
    public int cousor1;
    public String inputOperation;
    public int arg1 = 0;
    public int arg2 = 0;
    public int arg3 = 0;

    /**
     * Private, so instances come only from the two factories; any field a factory does not set
     * keeps its default of null or 0.
     */
    private ComposingTextInfo() {
    }

    public static ComposingTextInfo getPredictComposingTextInfo(ComposingText composingText) {
        ComposingTextInfo composingTextInfo = new ComposingTextInfo();
        composingTextInfo.composingTextLayer0 = composingText.toString(0);
        composingTextInfo.composingTextLayer1 = composingText.toString(1);
        composingTextInfo.composingTextLayer2 = composingText.toString(2);
        composingTextInfo.inputOperation = composingText.getInputOperationLabel();
        return composingTextInfo;
    }

    public static ComposingTextInfo getConvertComposingTextInfo(ComposingText composingText) {
        ComposingTextInfo composingTextInfo = new ComposingTextInfo();
        composingTextInfo.composingTextLayer1 = composingText.toString(1);
        composingTextInfo.cousor1 = composingText.getCursor(1);
        return composingTextInfo;
    }
}
