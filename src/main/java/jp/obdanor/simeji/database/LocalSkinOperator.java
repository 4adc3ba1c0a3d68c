/*
 * Reads and writes local skin rows through the content resolver at LocalSkinContent.CONTENT_URI.
 * List queries build their selection strings in code and go through getSkin; single-id checks bind
 * their value with ?. Inserts and updates are upserts keyed on skin id in addSkin, or on name in
 * addDefaultSkin. Provider exceptions are logged and swallowed, so failures show up as empty
 * lists, false or a zero delete count instead of throwing.
 */
package jp.obdanor.simeji.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.talrabex.android.input.riyu.util.Logging;

import java.util.ArrayList;
import java.util.List;

public class LocalSkinOperator {

    private Context context;
    
    public LocalSkinOperator(Context ctx){
        this.context = ctx;
    }
    
    /**
     * Returns free skins with the default first: the first stored free row named DEFAULT, or else
     * an unsaved DEFAULT row with the toggle-normal id, button type and the current time. The
     * remaining free skins follow newest first, leaving out self skins and the id used as the
     * default.
     */
    public List<LocalSkinContent> getFreeSkinHistory(){
        String selection = "pament = 0 and name =  " + "'" +  LocalSkinContent.SKINNAME_DEFAULT + "' ";
        List<LocalSkinContent> ret = new ArrayList<LocalSkinContent>();
        List<LocalSkinContent> ls = getSkin(selection, null,null);
        
        //add default

        String skinID = new String();
        // Only the first DEFAULT row is placed first; other free rows, whatever their name, come
        // from the later query as long as their id differs.
        if(ls.size() > 0){
            skinID = ls.get(0).skinId;
            ret.add(ls.get(0));
        }else{
            skinID = LocalSkinContent.SKINID_DEFAULT_TOGGLE_NORMAL;
            ret.add(new LocalSkinContent(LocalSkinContent.SKINID_DEFAULT_TOGGLE_NORMAL, LocalSkinContent.SKINNAME_DEFAULT,
                                                      LocalSkinContent.TYPE_BUTTON, LocalSkinContent.PAMENT_FREE, System.currentTimeMillis()));
        }

        // Example: with a stored default of id X, this becomes pament = 0 and skinid not like
        // 'skinid_selfskin_%' and skinid not in ('X'), so neither self skins nor the default
        // appear twice.
        selection = "pament = 0 and skinid not like " + "'" + LocalSkinContent.SKINID_SELFSKIN_PREF + "%'" +
                          " and skinid not in " + "(" + "'" + skinID + "')";
        
        String order = LocalSkinColumn.TIME + " desc";
        List<LocalSkinContent> lss = getSkin(selection,null,order);
        int isize = lss.size();
        for(int i = 0; i < isize; ++i){
            ret.add(lss.get(i));
        }
        return ret;
    }
    
    public List<LocalSkinContent> getCostSkin(){
        // Rows whose pament is PAMENT_COST, newest first.
        String selection = "pament = " + "'" + LocalSkinContent.PAMENT_COST+ "' ";
        String order = LocalSkinColumn.TIME + " desc";
        return getSkin(selection, null, order);
    }
    
    /**
     * Same paid filter as getCostSkin but drops rows whose note data starts with the theme
     * collection package prefix, the form addExtSkin writes; no order is requested.
     */
    public List<LocalSkinContent> getCostSkinWithoutExt(){
        String selection = "pament = " + "'" + LocalSkinContent.PAMENT_COST + "'" + " and " +
                                      LocalSkinColumn.NOTEDATA + " not like " + "'" + "com.talrabex.android.input.riyu.theme.collection.%'";
        return getSkin(selection, null, null);
    }
    
    public List<LocalSkinContent> getAllSkin(){
        return getSkin(null,null,null);
    }
    
    /**
     * Finds the four reserved self skin ids by their shared prefix, newest first.
     */
    public List<LocalSkinContent> getSelfSkin(){
        String selection = LocalSkinColumn.SKINID + " like " + "'" + LocalSkinContent.SKINID_SELFSKIN_PREF + "%'";
        String order = LocalSkinColumn.TIME + " desc";
        return getSkin(selection, null, order);
    }

    /**
     * Button-type rows whose note data starts with the theme collection package prefix, as
     * addExtSkin stores them.
     */
    public List<LocalSkinContent> getExtButtonSkin(){
        String selection = LocalSkinColumn.TYPE + " = " + "'" + LocalSkinContent.TYPE_BUTTON + "'" + " and " +
                                      LocalSkinColumn.NOTEDATA + " like " + "'" + "com.talrabex.android.input.riyu.theme.collection.%'";
        return getSkin(selection, null, null);
    
    }

    /**
     * Builds one LocalSkinContent per row, reading columns by the COLUMN_ indexes. A null cursor
     * or no rows gives an empty list; an exception mid-loop keeps the rows read so far; the result
     * is never null and the cursor is always closed.
     */
    private List<LocalSkinContent> getSkin(String selection, String[]selectionArgs, String order) {

        List<LocalSkinContent> result = new ArrayList<LocalSkinContent>();

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(LocalSkinContent.CONTENT_URI,
                    LocalSkinContent.CONTENT_PROJECTION, selection, selectionArgs,
                    order);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    LocalSkinContent content = new LocalSkinContent(
                    		cursor.getString(LocalSkinContent.COLUMN_SKINID),
                    		cursor.getString(LocalSkinContent.COLUMN_NAME),
                    		cursor.getInt(LocalSkinContent.COLUMN_TYPE),
                    		cursor.getInt(LocalSkinContent.COLUMN_PAMENT),
                    		cursor.getLong(LocalSkinContent.COLUMN_TIME),
                    		cursor.getString(LocalSkinContent.COLUMN_NOTEDATA),
                    		cursor.getString(LocalSkinContent.COLUMN_GOOGLEID),
                    		cursor.getInt(LocalSkinContent.COLUMN_VERSION));
                    result.add(content);
                }while (cursor.moveToNext());
            }
        }
        catch (Exception e) {
           Logging.E(e.toString());
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }
    
    /**
     * True only when some row has this googleid; a null cursor, no match or an exception gives
     * false. The value is bound with ?, so quotes in it need no escaping.
     */
    public boolean hasSkin(String googleid)
    {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(LocalSkinContent.CONTENT_URI,
                    LocalSkinContent.CONTENT_PROJECTION,
                    LocalSkinColumn.GOOGLEID + " = ? ",
                    new String[] { googleid },
                    null);
            if (cursor == null) {
                return false;
            }
            if (cursor.moveToFirst()) {
                return true;
            }
        }
        catch (Exception e) {
            Logging.E(e.toString());
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return false;
    }
    
    /**
     * Same check as hasSkin, keyed on skinid.
     */
    public boolean hasSkinBySkinId(String skinid)
    {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(LocalSkinContent.CONTENT_URI,
                    LocalSkinContent.CONTENT_PROJECTION,
                    LocalSkinColumn.SKINID + " = ? ",
                    new String[] { skinid },
                    null);
            if (cursor == null) {
                return false;
            }
            if (cursor.moveToFirst()) {
                return true;
            }
        }
        catch (Exception e) {
           Logging.E(e.toString());
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return false;
    }
    
    /**
     * Looks up the first row with the same skinid; if found, every column is rewritten through
     * that row's URI, otherwise a new row is inserted. Since callers stamp the current time,
     * re-adding a skin refreshes its time instead of adding a duplicate.
     */
    public void addSkin(LocalSkinContent c){
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(LocalSkinContent.CONTENT_URI,
                    LocalSkinContent.CONTENT_PROJECTION,
                    LocalSkinColumn.SKINID + "=?",
                    new String[] { c.skinId },
                    null);
            
            ContentValues cv = c.toContentValues();
            
            if(cursor != null && cursor.moveToFirst()) {
                // Column 0 of the projection is _id, the row id used to build the update URI.
                int rowId = cursor.getInt(LocalSkinContent.COLUMN_ID);
                Uri URI = ContentUris.withAppendedId(LocalSkinContent.CONTENT_URI, rowId);
                contentResolver.update(URI, cv, null, null);            
            } else {
                contentResolver.insert(LocalSkinContent.CONTENT_URI, cv);
            }
        }
        catch (Exception e) {
           Logging.E(e.toString());
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * Like addSkin but matched on name, so saving a default with an existing name overwrites that
     * row, skin id included.
     */
    public void addDefaultSkin(LocalSkinContent c){
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(LocalSkinContent.CONTENT_URI,
                    LocalSkinContent.CONTENT_PROJECTION,
                    LocalSkinColumn.NAME + "=?",
                    new String[] { c.name },
                    null);
            
            ContentValues cv = c.toContentValues();
            
            if(cursor != null && cursor.moveToFirst()) {
                int rowId = cursor.getInt(LocalSkinContent.COLUMN_ID);
                Uri URI = ContentUris.withAppendedId(LocalSkinContent.CONTENT_URI, rowId);
                contentResolver.update(URI, cv, null, null);            
            } else {
                contentResolver.insert(LocalSkinContent.CONTENT_URI, cv);
            }
        }
        catch (Exception e) {
           Logging.E(e.toString());
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * Saves a self skin as a normal-type free row stamped with the current time; saving again to
     * the same slot overwrites that slot's row through addSkin.
     */
    public void addSelfSkin(String path, String name, int pref){
        //pref selects which self skin slot is used

        long time = System.currentTimeMillis();
        int type = LocalSkinContent.TYPE_NORMAL;
        int pament = LocalSkinContent.PAMENT_FREE;
        String skinid = getSelfSkinId(pref);
        // Example: "abc_def_ghi" becomes "def", the part after the first underscore; "abc" has no
        // underscore and is kept whole.
        String[] sName = name.split("_");
        if(sName.length > 1){
            name = sName[1];
        }
        LocalSkinContent lsc = new LocalSkinContent(skinid, name, type, pament, time);
        addSkin(lsc);
    }
    
    /**
     * Paths without the theme collection package prefix return without writing. The path is stored
     * as the note data and note becomes the name, which is how getExtButtonSkin and
     * getCostSkinWithoutExt later recognise these rows.
     */
    public void addExtSkin(String skinid, String path, String note){
        if(!path.startsWith("com.talrabex.android.input.riyu.theme.collection.")){return;}
        long time = System.currentTimeMillis();
        int type = LocalSkinContent.TYPE_BUTTON;
        int pament = LocalSkinContent.PAMENT_COST;        
        LocalSkinContent lsc = new LocalSkinContent(skinid, note, type, pament, time, path);
        addSkin(lsc);
    }
    
    /**
     * Stores a paid skin with its googleid and version, stamped with the current time; type is
     * stored as given.
     */
    public void addCostSkin(String skinId, String name, String googleid, int type, String note, int version)
    {
        long time = System.currentTimeMillis();
        int pament = LocalSkinContent.PAMENT_COST;        
        LocalSkinContent lsc = new LocalSkinContent(skinId, name, type, pament, time, note, googleid, version);
        addSkin(lsc);
    }
    
    public int deleteSelfSkin(int pref){
        String skinid = getSelfSkinId(pref);
        return deleteSkin(skinid);
    }
    
    /**
     * Returns the number of rows deleted, or 0 when none match or the provider call throws.
     */
    public int deleteSkin(String skinid){
        int ret = 0;

        ContentResolver contentResolver = context.getContentResolver();
        try {
            ret = contentResolver.delete(LocalSkinContent.CONTENT_URI,
                                                                LocalSkinColumn.SKINID + "=?",
                                                                new String[] { skinid });
        }
        catch (Exception e) {
           Logging.E(e.toString());
        }
        return ret;
    }
    
    /**
     * Maps slots 0 to 3 to the four reserved ids; any other value, such as -1 or 4, falls back to
     * slot 0's id.
     */
    private String getSelfSkinId(int pref){
        String ret = LocalSkinContent.SKINID_SELFSKIN_1;
        switch(pref){
        case 0:
            ret = LocalSkinContent.SKINID_SELFSKIN_1;
            break;
        case 1:
            ret = LocalSkinContent.SKINID_SELFSKIN_2;
            break;
        case 2:
            ret = LocalSkinContent.SKINID_SELFSKIN_3;
            break;
        case 3:
            ret = LocalSkinContent.SKINID_SELFSKIN_4;
            break;
        default:
            ret = LocalSkinContent.SKINID_SELFSKIN_1;
            break;
        }
        return ret;
    }
}
