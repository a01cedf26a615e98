/*
 * Static helpers that store MMTheme news items and OldTopAD entries in the newslist and topAD
 * tables of the database from LPDataBaseHelper, read them back by category position, and empty
 * each table. Each insert, query and clear gets the database from the helper and closes it when
 * finished, so no open handle is shared between calls, and the list adders open and close it once
 * per item. Reads copy columns into new beans filtered by category_pos, while the clear methods
 * delete rows of every category.
 */
package com.lannovik.trafficbank.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lannovik.trafficbank.bean.MMTheme;
import com.lannovik.trafficbank.bean.OldTopAD;

import java.util.ArrayList;
import java.util.List;

public class DBNewsListManage {
	
	
	/**
	 * An empty list inserts nothing; each item is written by its own addNews call.
	 */
	public static void addNewsList(List<MMTheme> newss, Context context){
		@SuppressWarnings("unused")
		int size = newss.size();
		for(MMTheme news : newss){
			addNews(news, context);
		}	
	}
	
	public static void addTopADList(List<OldTopAD> topADList, Context context){
		@SuppressWarnings("unused")
		int size = topADList.size();
		for(OldTopAD topAD : topADList){
			addTopAD(topAD, context);
		}	
	}
	
	/**
	 * Column names here must match those getNewss reads; the row id that insert returns is not
	 * used.
	 */
	public static void addNews(MMTheme news, Context context) {
		SQLiteDatabase sqLiteDatabase = LPDataBaseHelper.getInstance(context).getWritableDatabase();	
		ContentValues values = new ContentValues();
			
		values.put("news_id", news.getId());
		values.put("title", news.getTitle());
		values.put("wap_thumb", news.getWapThumb());
		values.put("description", news.getDescription());
		values.put("source", news.getSource());
		values.put("create_time", news.getCreate_time());
		values.put("commentCount", news.getCommentCount());
		values.put("category_pos", news.getCategory_pos());
		values.put("detail_link", news.getDetail_Link());
		
		if(sqLiteDatabase != null){
			sqLiteDatabase.insert("newslist", null, values);
			sqLiteDatabase.close();
		}
	}
	
	/**
	 * content is written, but getTopADs does not read it back, so loaded entries have no content
	 * set.
	 */
	public static void addTopAD(OldTopAD topAD, Context context) {
		SQLiteDatabase sqLiteDatabase = LPDataBaseHelper.getInstance(context).getWritableDatabase();	
		ContentValues values = new ContentValues();
			
		values.put("topAD_id", topAD.getId());
		values.put("title", topAD.getTitle());
		values.put("image_s", topAD.getImage_s());
		values.put("link", topAD.getLink());
		values.put("content", topAD.getContent());
		values.put("category_pos", topAD.getCategory_pos());
		values.put("link", topAD.getLink());
		
		if(sqLiteDatabase != null){
			sqLiteDatabase.insert("topAD", null, values);
			sqLiteDatabase.close();
		}
	}
	
	
	/**
	 * The int is placed straight into the where clause, e.g. 2 gives "select * from newslist where
	 * category_pos=2"; with no ORDER BY, rows come in the database's order, and no match yields an
	 * empty list.
	 */
	public static List<MMTheme> getNewss(Context context, int categoryPos) {
		List<MMTheme> newss = new ArrayList<MMTheme>();
		
		SQLiteDatabase sqLiteDatabase = LPDataBaseHelper.getInstance(context).getReadableDatabase();
		
		if(sqLiteDatabase != null){
			String sql = "select * from newslist where category_pos=" + categoryPos;
			Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
			while(cursor.moveToNext()){
				MMTheme news = new MMTheme();
				news.setId(cursor.getInt(cursor.getColumnIndex("news_id")));
				news.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				news.setWap_thumb(cursor.getString(cursor.getColumnIndex("wap_thumb")));
				news.setDescription(cursor.getString(cursor.getColumnIndex("description")));
				news.setSource(cursor.getString(cursor.getColumnIndex("source")));
				news.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
				news.setCommentCount(cursor.getInt(cursor.getColumnIndex("commentCount")));
				news.setCategory_pos(cursor.getInt(cursor.getColumnIndex("category_pos")));
				news.setDetail_Link(cursor.getString(cursor.getColumnIndex("detail_link")));
				newss.add(news);
			}
			cursor.close();
			sqLiteDatabase.close();
		}
		return newss;
	}
	
	
	
	/**
	 * Same pattern for topAD; only id, title, image_s, category_pos and link are restored into
	 * each OldTopAD.
	 */
	public static List<OldTopAD> getTopADs(Context context, int categoryPos) {
		List<OldTopAD> topADs = new ArrayList<OldTopAD>();
		
		SQLiteDatabase sqLiteDatabase = LPDataBaseHelper.getInstance(context).getReadableDatabase();
		
		if(sqLiteDatabase != null){
			String sql = "select * from topAD where category_pos=" + categoryPos;
			Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
			while(cursor.moveToNext()){
				OldTopAD topAD = new OldTopAD();
				topAD.setId(cursor.getInt(cursor.getColumnIndex("topAD_id")));
				topAD.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				topAD.setImage_s(cursor.getString(cursor.getColumnIndex("image_s")));
				topAD.setCategory_pos(cursor.getInt(cursor.getColumnIndex("category_pos")));
				topAD.setLink(cursor.getString(cursor.getColumnIndex("link")));
				topADs.add(topAD);
			}
			cursor.close();
			sqLiteDatabase.close();
		}
		return topADs;
	}
	
	/**
	 * A null where clause makes delete remove every row of newslist, whatever its category.
	 */
	public static void clearNewsList(Context context) {
		SQLiteDatabase sqLiteDatabase = LPDataBaseHelper.getInstance(context).getWritableDatabase();	
		
		if(sqLiteDatabase != null){
			sqLiteDatabase.delete("newslist", null, null);
		}
		
		sqLiteDatabase.close();
	}
	
	/**
	 * Likewise empties the whole topAD table across all categories.
	 */
	public static void clearTopADList(Context context) {
		SQLiteDatabase sqLiteDatabase = LPDataBaseHelper.getInstance(context).getWritableDatabase();	
		
		if(sqLiteDatabase != null){
			sqLiteDatabase.delete("topAD", null, null);
		}
		
		sqLiteDatabase.close();
	}
}
