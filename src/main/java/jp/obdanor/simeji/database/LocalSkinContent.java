/*
 * Maps one local skin row to fields and back. toContentValues gives the values for insert or
 * update, toSkin converts to the Skin entity, and the Skin constructor goes the other way. The
 * constants fix the table URI, the projection order that the COLUMN_ indexes depend on, the type
 * and pament codes, and reserved ids for default and self skins. LocalSkinOperator builds and
 * reads these objects through the content provider.
 */
package jp.obdanor.simeji.database;

import android.content.ContentValues;
import android.net.Uri;

import jp.obdanor.simeji.skin.entity.Skin;

public class LocalSkinContent extends SimejiContent {

    public static final String TABLE_NAME = "LocalSkin";
    
    public static final Uri CONTENT_URI =
        Uri.parse(SimejiContent.CONTENT_URI + "/localskin");
    
    /**
     * The order here must match the COLUMN_ indexes below, since cursor reads in LocalSkinOperator
     * use those indexes; inserting a column in the middle shifts every later index.
     */
    public static final String CONTENT_PROJECTION[] = {
        LocalSkinColumn.ID,
        LocalSkinColumn.SKINID,
        LocalSkinColumn.NAME,
        LocalSkinColumn.TYPE,
        LocalSkinColumn.PAMENT,
        LocalSkinColumn.TIME,
        LocalSkinColumn.NOTEDATA,
        LocalSkinColumn.GOOGLEID,
        LocalSkinColumn.VERSION
    };
    
    // Column indexes in CONTENT_PROJECTION
    public static final int COLUMN_ID      = 0;
    public static final int COLUMN_SKINID  = 1;
    public static final int COLUMN_NAME    = 2;
    public static final int COLUMN_TYPE    = 3;
    public static final int COLUMN_PAMENT  = 4;
    public static final int COLUMN_TIME    = 5;
    public static final int COLUMN_NOTEDATA= 6;
    public static final int COLUMN_GOOGLEID = 7;
    public static final int COLUMN_VERSION = 8;
    
    /**
     * TYPE_ values go in the type column and PAMENT_ values in the pament column;
     * LocalSkinOperator filters on these numbers, e.g. pament = 0 for free skins.
     */
    public static final int TYPE_NORMAL              =  0;
    public static final int TYPE_BUTTON              = 1;
    
    public static final int PAMENT_FREE              = 0;
    public static final int PAMENT_SPECIAL           = 1;
    public static final int PAMENT_COST              = 2;
    public static final int SKINID_MIN_COUNT         = 4;
    
    // SKINNAME && ID
    public static final String SKINID_DEFAULT_NORMAL = "518226af50f09fef6700005c";
    public static final String SKINID_DEFAULT_PINK   = "518226b050f09fef67000089";
    public static final String SKINID_DEFAULT_BUTTONPINK   = "541ff05150f09f542e000007";
    public static final String SKINID_DEFAULT_BUTTONBLACK   = "53d9a92950f09fbb4b000061";
    public static final String SKINNAME_DEFAULT       = "DEFAULT";
    public static final String SKINID_DEFAULT_NORMALORPINK = "NORMAL_OR_PINK";
    public static final String SKINID_DEFAULT_TOGGLE_NORMAL = "skinid_default_toggle_normal";
    public static final String SKINID_DEFAULT_TOGGLE_WHITE = "skinid_default_toggle_white";
    public static final String SKINID_DEFAULT_TOGGLE_MATERIAL_WHITE = "skinid_default_toggle_material_white";
    public static final String SKINID_DEFAULT_TOGGLE_MATERIAL_BLACK = "skinid_default_toggle_material_black";
    public static final String SKINNAME_SIMEJI_NORMAL = "Simeji Normal";
    public static final String SKINNAME_SIMEJI_DEFAULT_BUTTON = "Simeji Default Button";
    
    public static final String SKINID_SELFSKIN_1   = "skinid_selfskin_1";
    public static final String SKINID_SELFSKIN_2   = "skinid_selfskin_2";
    public static final String SKINID_SELFSKIN_3   = "skinid_selfskin_3";
    public static final String SKINID_SELFSKIN_4   = "skinid_selfskin_4";
    /**
     * Common prefix of the four self skin ids; LocalSkinOperator matches it with LIKE
     * 'skinid_selfskin_%' to find or exclude self skins.
     */
    public static final String SKINID_SELFSKIN_PREF = "skinid_selfskin_";
    /**
     * Builds the literal SQL list of the four self skin ids, each quoted and comma-separated
     * inside parentheses, ready to follow IN in a selection.
     */
    public static final String SKINID_SELFSKIN_SELECTION = " ( " + "'" + SKINID_SELFSKIN_1 + "', " + "'" + SKINID_SELFSKIN_2 + "', " + "'" + SKINID_SELFSKIN_3 + "', " + "'" + SKINID_SELFSKIN_4 + "' ) ";


    public String skinId;
    public String name;
    public int    type;
    public int    pament;
    public long   time;
    public String note;
    public String googleId;
    public int    version;
    
    public LocalSkinContent(String id, String name,
                       int type, int pament, long time, 
                       String note, String googleId, int version)
    {
        this.skinId = id;
        this.name = name;
        this.type = type;
        this.pament = pament;
        this.time = time;
        this.note = note;
        this.googleId = googleId;
        this.version = version;
    }
    
    public LocalSkinContent(String id, String name,
            int type, int pament,long time, String note)
    {
        // Fills googleId with null and version with 0; the five-argument form below also leaves
        // note null.
        this(id, name, type, pament, time, note, null, 0);
    }
    
    public LocalSkinContent(String id, String name,
            int type, int pament,long time)
    {
        this(id, name, type, pament, time, null);
    }
    
    /**
     * Copies only id, name, both type codes, time and sku id; note stays null and version 0.
     */
    public LocalSkinContent(Skin skin)
    {
    	this.skinId = skin.id;
    	this.name = skin.name;
    	this.type = skin.ptType;
    	this.pament = skin.type;
    	this.time = skin.time;
    	this.googleId = skin.skuId;
    }

    /**
     * The _id column is left out, so neither insert nor update sets it from here.
     */
    @Override
    public ContentValues toContentValues()
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put(LocalSkinColumn.SKINID,       skinId);
        contentValues.put(LocalSkinColumn.NAME,         name);
        contentValues.put(LocalSkinColumn.TYPE,         type);
        contentValues.put(LocalSkinColumn.PAMENT,       pament);
        contentValues.put(LocalSkinColumn.TIME,         time);
        contentValues.put(LocalSkinColumn.NOTEDATA,     note);
        contentValues.put(LocalSkinColumn.GOOGLEID,     googleId);
        contentValues.put(LocalSkinColumn.VERSION,      version);
        return contentValues;
    }
    
    /**
     * The type names cross between the classes: this type goes to Skin.ptType and pament goes to
     * Skin.type, mirroring the Skin constructor.
     */
    public Skin toSkin(){
    	Skin skin = new Skin();
    	skin.id = this.skinId;
    	skin.name = this.name;
    	skin.ptType = this.type;
    	skin.type = this.pament;
    	skin.time = this.time;
    	skin.skuId = this.googleId;
    	skin.note = this.note;
    	skin.version = this.version;
    	
    	return skin;
    }
}
