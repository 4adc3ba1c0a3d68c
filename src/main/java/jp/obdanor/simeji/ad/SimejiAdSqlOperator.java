/*
 * Reads and writes ad records through the content provider at SimejiAdContent.CONTENT_URI,
 * matching rows by their placement column. Failures are caught and logged inside the methods
 * rather than thrown, and any cursor opened is closed in finally.
 */
package jp.obdanor.simeji.ad;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.talrabex.android.input.riyu.util.Logging;

import java.util.ArrayList;
import java.util.List;

import jp.obdanor.simeji.ad.utils.SimejiAdContent;

@Deprecated
public class SimejiAdSqlOperator {
	private Context context;

	public SimejiAdSqlOperator(Context context){
		this.context = context;
	}

	/**
	 * Returns the first row for the placement, or null when none matches or the query fails.
	 */
	public SimejiAdContent getSimejiAdById(String placement){
		String selection = "placement = ?";
		List<SimejiAdContent> list = getAd(selection, new String[]{placement}, null);
		return list.size() > 0 ? list.get(0) : null;
	}
	
	/**
	* 返回符合条件的广告列表
	*/
	public List<SimejiAdContent> getAd(String selection, String[] whereParams, String sortOrder){
		// Each row becomes one SimejiAdContent, read by the column indexes SimejiAdContent
		// defines, so those indexes must follow the order of CONTENT_PROJECTION.
		List<SimejiAdContent> list = new ArrayList<SimejiAdContent>();
		SimejiAdContent o = null;
		
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		
		try{
			cursor = resolver.query(SimejiAdContent.CONTENT_URI, SimejiAdContent.CONTENT_PROJECTION, selection,whereParams, sortOrder);
			
			if(cursor != null && cursor.moveToFirst())
			{
				do {
					o = new SimejiAdContent(cursor.getString(SimejiAdContent.COLUMN_ID), 
							cursor.getString(SimejiAdContent.COLUMN_TITLE),
							cursor.getString(SimejiAdContent.COLUMN_BODY),
							cursor.getString(SimejiAdContent.COLUMN_SOCIAL),
							cursor.getString(SimejiAdContent.COLUMN_CALLTO),
							cursor.getString(SimejiAdContent.COLUMN_ICONURL),
							cursor.getString(SimejiAdContent.COLUMN_COVERURL),
							cursor.getDouble(SimejiAdContent.COLUMN_RATINGSCALE),
							cursor.getDouble(SimejiAdContent.COLUMN_RATINGVAKUE),
							cursor.getLong(SimejiAdContent.COLUMN_TIME),
							cursor.getString(SimejiAdContent.COLUMN_NOTE));
					
					list.add(o);
				} while(cursor.moveToNext());
			}
		} 
		catch(Exception e){
			// An exception mid-read keeps the rows already added, so callers may get a partial
			// list.
			Logging.E(e.toString());
		} finally{
			if(cursor != null){
				cursor.close();
			}
			cursor = null;
		}
		
		return list;
	}
	
	/**
	 * Inserts or updates by placement: if a row with that placement exists, the first one is
	 * updated through its id URI; otherwise a new row is inserted.
	 */
	public void addSkin(SimejiAdContent obj){
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		try{
			cursor = resolver.query(SimejiAdContent.CONTENT_URI, 
					SimejiAdContent.CONTENT_PROJECTION, 
					"placement=?", 
					new String[]{obj.mPlacementId}, 
					null);
			ContentValues cv = obj.toContentValues();
			if(cursor != null && cursor.moveToFirst()){
				// The id column is read as an int and appended to the content URI to address that
				// single row.
				int id = cursor.getInt(SimejiAdContent.COLUMN_ID);
				Uri uri = ContentUris.withAppendedId(SimejiAdContent.CONTENT_URI, id);
				resolver.update(uri, cv, null, null);
			} else {
				resolver.insert(SimejiAdContent.CONTENT_URI, cv);
			}
		}catch (Exception e) {
			Logging.E(e.toString());
		} finally {
			if(cursor != null){
				cursor.close();
			}
			cursor = null;
		}
	}
	
	/**
	 * Returns the number of rows deleted, or 0 if the delete throws.
	 */
	public int deleteAd(String placement){
		int count = 0;
		ContentResolver resolver = context.getContentResolver();
		try{
			count = resolver.delete(SimejiAdContent.CONTENT_URI, 
					"placement=?", 
					new String[]{placement});
		}catch (Exception e) {
			Logging.E(e.toString());
		}
		return count;
	}
	
	/**
	 * True only when the query returns at least one row; a null cursor or an exception gives
	 * false.
	 */
	public boolean hasAd(String placement){
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		try{
			cursor = resolver.query(SimejiAdContent.CONTENT_URI, 
					SimejiAdContent.CONTENT_PROJECTION, 
					"placement = ? " , 
					new String[]{placement}, 
					null);
			if(cursor == null){
				return false;
			}
			return cursor.moveToFirst() ? true : false;
		}catch(Exception e){
			Logging.E(e.toString());
		} finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return false;
	}
}
