/*
 * Single SQLite helper that creates the newslist and topAD cache tables, where each row carries a
 * category_pos that defaults to 0.
 */
package com.lannovik.trafficbank.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：新闻列表与顶部广告缓存
 */
public class LPDataBaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "trafficbank.db";
	private static final int DB_VERSION = 1;
	/**
	 * The shared instance is created lazily; the synchronized getInstance ensures two threads
	 * never build two helpers.
	 */
	private static LPDataBaseHelper instance;

	private LPDataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized LPDataBaseHelper getInstance(Context context) {
		if (instance == null) {
			// The application context is kept so the singleton does not hold on to an Activity.
			instance = new LPDataBaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE newslist (_id INTEGER PRIMARY KEY AUTOINCREMENT, news_id INTEGER, "
				+ "title TEXT, wap_thumb TEXT, description TEXT, source TEXT, create_time TEXT, "
				+ "commentCount INTEGER, category_pos INTEGER DEFAULT 0, detail_link TEXT)");
		db.execSQL("CREATE TABLE topAD (_id INTEGER PRIMARY KEY AUTOINCREMENT, topAD_id INTEGER, "
				+ "title TEXT, image_s TEXT, link TEXT, content TEXT, category_pos INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS newslist");
		db.execSQL("DROP TABLE IF EXISTS topAD");
		onCreate(db);
	}
}
