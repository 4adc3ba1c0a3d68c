package jp.co.cymera.openwnn;

/**
 * Part of speech of a word: the engine's left and right connection ids.
 */
public class WnnPOS {

    public int left;

    public int right;

    public WnnPOS() {
    }

    public WnnPOS(int left, int right) {
        this.left = left;
        this.right = right;
    }
}
