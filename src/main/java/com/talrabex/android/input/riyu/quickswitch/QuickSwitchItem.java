/*
 * Plain holder for one quick switch row, filled in through package-private fields by the manager
 * in the same package.
 */
package com.talrabex.android.input.riyu.quickswitch;

public class QuickSwitchItem {

    /**
     * ON, OFF and DISABLE describe checkbox rows, LEFT and RIGHT radio rows; NONE is passed to
     * info clicks.
     */
    public static final int FLAG_NONE = -1;
    public static final int FLAG_ON = 0;
    public static final int FLAG_OFF = 1;
    public static final int FLAG_DISABLE = 2;
    public static final int FLAG_LEFT = 3;
    public static final int FLAG_RIGHT = 4;
    public static final int TYPE_CHECKBOX = 0;
    public static final int TYPE_RADIO = 1;
    
    String title = null;
    String summary = null;
    String leftText = null;
    String rightText = null;
    int height = 48;
    String key = null;
    int flag = FLAG_ON;
    int type = TYPE_CHECKBOX;
    QuickSwitchItemOnClick infoClick = null;
    QuickSwitchItemOnClick itemClick = null;
    
    public interface QuickSwitchItemOnClick {
        void click(int flag);
    }
}
