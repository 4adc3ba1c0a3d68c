/*
 * Holds only constants that name analytics events: a tracking id, category values, action values
 * and label values, grouped by the prefixes CATEGORY_, ACTION_, LABEL_ and LABER_, plus one long
 * value. Nothing here computes or sends anything. Any code that reads these gets the string value,
 * not the constant name, so changing a value changes the event text, while renaming a constant
 * only changes Java references.
 */
package com.talrabex.android.input.riyu.util;

/**
 *   Google Analytics tracking constants
 */
public class GoogleAnalyticsUtil {

    // Google Analytics tracking id
    public final static String TRACKINGID = "UA-00000000-0";

    // Categories
    public static final String CATEGORY_DUMP = "Category_Dump";

    /**
     * Category values carry a Category_ prefix, except CATEGORY_INSTRUCTION further down.
     */
    public static final String CATEGORY_BECRASH = "Category_BeCrash";
    /**
	 * Uu upload count
	 */
    public static final String CATEGORY_UUUPLOADCOUNT = "Category_UuUploadCount";

    public static final String CATEGORY_UU = "Category_Uu";

    /**
     * The value is Category_UuUpload, without Count, so it stays a distinct string from
     * CATEGORY_UUUPLOADCOUNT above even though this constant's name ends in COUNT.
     */
    public static final String CATEGORY_UUCOUNT = "Category_UuUpload";

    /**
     * Uu Success Proportion
     */
    public static final String CATEGORY_UUSUCCESSPROPORTION = "Category_UuSuccessProportion";

    /**
     * SessionLogNetwork on the Internet
     * 
     */
    public static final String CATEGORY_LOGSESSIONNETWORK = "Category_LogSessionNetWork";

    /**
     * UserLogNetwork on the Internet
     * 
     */
    public static final String CATEGORY_USERLOGNETWORK = "Category_UserLogNetWork";
    
    /**
     * CopyAndPaste
     * 
     */
    public static final String CATEGORY_COPY_PASTE = "Category_CopyAndPaste";

    /**
     * ControlPanel
     * 
     */
    public static final String CATEGORY_CONTROL_PANEL = "Category_ControlPanel";
    
    /**
     * Unlike the other category values, this one has no Category_ prefix and is just Instruction.
     */
    public static final String CATEGORY_INSTRUCTION = "Instruction";
    /**
     * SlideMenu
     * 
     */
    public static final String CATEGORY_SLIDE_MENU = "Category_SlideMenu";

    // Actions

    public final static String ACTION_FAIL = "Action_Connect_Fail";

    /**
     * ACTION_FAIL, ACTION_SUCCESS and ACTION_EXCEPTION all share the Action_Connect_ prefix, so
     * they are three outcomes of one connect step; the actions below drop the Connect segment.
     */
    public final static String ACTION_SUCCESS = "Action_Connect_Success";

    public final static String ACTION_EXCEPTION = "Action_Connect_Exception";

    public final static String ACTION_CLOSE_KEYBOARD = "Action_Close_Keyboard";

    public final static String ACTION_UUUPLOADSUCCESSCOUNT = "Action_UuUploadSuccessCount";

    /**
     * The LABER_ constants at the end of the class list four layout variants for each of the JA
     * and EN keyboards named by these two actions.
     */
    public final static String ACTION_JA_KEYBOARD = "Action_Ja_Keyboard";

    public final static String ACTION_EN_KEYBOARD = "Action_En_Keyboard";
    
    public final static String ACTION_SETTINGS = "Action_Settings";
    
    public final static String ACTION_SKINS = "Action_Skins";
    
    public final static String ACTION_COPY="Action_Copy";
    
    public final static String ACTION_CUT="Action_Cut";
    
    public final static String ACTION_PASTE="Action_Paste";
    
    public final static String ACTION_COPYANDPASTE="Action_CopyAndPaste";
    
    public final static String ACTION_SELECTALL="Action_SelecteAll";
    
    public final static String ACTION_CLOSE_CONTROLPANEL="Action_Close_ControlPanel";
    
    public final static String ACTION_VOICE="Action_VOICE";
    
    public final static String ACTION_AA="Action_AA";
    
    /**
     * Instruction actions follow a PageN_Show, PageN_Button and PageN_Close pattern for pages 1 to
     * 5. Pages 3, 4 and 5 add a PageN_Select value, and page 5 also adds Page5_Finish.
     */
    public final static String ACTION_INSTRUCTION_PAGE1="Page1_Show";
    
    public final static String ACTION_INSTRUCTION_PAGE1_BUTTON="Page1_Button";
    
    public final static String ACTION_INSTRUCTION_PAGE1_CLOSE="Page1_Close";
    
    public final static String ACTION_INSTRUCTION_PAGE2_CLOSE="Page2_Close";
    
    public final static String ACTION_INSTRUCTION_PAGE2="Page2_Show";
    
    public final static String ACTION_INSTRUCTION_PAGE2_BUTTON="Page2_Button";
    
    public final static String ACTION_INSTRUCTION_PAGE3="Page3_Show";

    public final static String ACTION_INSTRUCTION_PAGE3_BUTTON="Page3_Button";
    
    public final static String ACTION_INSTRUCTION_PAGE3_SELECT="Page3_Select";
    
    public final static String ACTION_INSTRUCTION_PAGE3_CLOSE="Page3_Close";
    
    /**
     * The page 3 and page 4 label sets share the values qwerty, flick and toggle, so one of these
     * strings alone cannot tell which page it came from. Page 3 adds flick_simple, and page 4 adds
     * ex_qwerty instead.
     */
    public final static String LABEL_INSTRUCTION_PAGE3_QWERTY="qwerty";
    
    public final static String LABEL_INSTRUCTION_PAGE3_FLICK="flick";
    
    public final static String LABEL_INSTRUCTION_PAGE3_TOGGLE="toggle";
    
    public final static String LABEL_INSTRUCTION_PAGE3_FLICKSIMPLE="flick_simple";

    public final static String ACTION_INSTRUCTION_PAGE4="Page4_Show";

    public final static String ACTION_INSTRUCTION_PAGE4_BUTTON="Page4_Button";
    
    public final static String ACTION_INSTRUCTION_PAGE4_CLOSE="Page4_Close";
        
    public final static String ACTION_INSTRUCTION_PAGE4_SELECT="Page4_Select";
    
    public final static String LABEL_INSTRUCTION_PAGE4_QWERTY="qwerty";
    
    public final static String LABEL_INSTRUCTION_PAGE4_FLICK="flick";
    
    public final static String LABEL_INSTRUCTION_PAGE4_TOGGLE="toggle";
    
    public final static String LABEL_INSTRUCTION_PAGE4_EXQWERTY="ex_qwerty";
    
    /**
     * The value is Page1 with no suffix, unlike the Page1_ action values above.
     */
    public final static String LABEL_PAGE1="Page1";
    
    
    
    public final static String ACTION_INSTRUCTION_PAGE5="Page5_Show";
    
    public final static String ACTION_INSTRUCTION_PAGE5_SELECT="Page5_Select";
    
    public final static String ACTION_INSTRUCTION_PAGE5_BUTTON="Page5_Button";
    
    public final static String ACTION_INSTRUCTION_PAGE5_FINISH="Page5_Finish";
    
    public final static String ACTION_INSTRUCTION_PAGE5_CLOSE="Page5_Close";
  
    /**
     * Page 5 labels are four colour names, and none of them overlaps with a page 3 or page 4 label
     * value.
     */
    public final static String LABEL_INSTRUCTION_PAGE5_PINK="pink";

    public final static String LABEL_INSTRUCTION_PAGE5_GREEN="green";
    
    public final static String LABEL_INSTRUCTION_PAGE5_BLUE="blue";

    public final static String LABEL_INSTRUCTION_PAGE5_BLACK="black";
    

    /**
     * The LABER_ spelling carries into the values as Laber_, so any code that matches on these
     * strings must use them exactly as written.
     */
    public final static String LABER_CLOSE_CONTROLPANEL_NO = "Laber_Close_ControlPanel_No";
    
    public final static String LABER_CLOSE_CONTROLPANEL_YES = "Laber_Close_ControlPanel_Yes";
    
    /**
     * The EN and JA keyboard labels list the same four variants: Flick, Toggle, Qwerty and
     * Beginner. The values differ only in the EN or Ja segment, which are cased differently.
     */
    public final static String LABER_EN_KEYBOARD_FLICK = "Laber_EN_Keyboard_Flick";
    
    public final static String LABER_EN_KEYBOARD_TOGGLE = "Laber_EN_Keyboard_Toggle";
    
    public final static String LABER_EN_KEYBOARD_QWERTY = "Laber_EN_Keyboard_Qwerty";
    
    public final static String LABER_EN_KEYBOARD_BEGINNER = "Laber_EN_Keyboard_Beginner";
    
    public final static String LABER_JA_KEYBOARD_FLICK = "Laber_Ja_Keyboard_Flick";
    
    public final static String LABER_JA_KEYBOARD_TOGGLE = "Laber_Ja_Keyboard_Toggle";
    
    public final static String LABER_JA_KEYBOARD_QWERTY = "Laber_Ja_Keyboard_Qwerty";
    
    public final static String LABER_JA_KEYBOARD_BEGINNER = "Laber_Ja_Keyboard_Beginner";

    /**
	 * Normal times
	 */
    public final static long VALUE_NORMAL = 1;

}
