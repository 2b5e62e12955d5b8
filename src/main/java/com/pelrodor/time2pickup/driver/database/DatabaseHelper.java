/*
 * Opens the app's SQLite database through one shared helper and creates its only table, the chat
 * table, when the database is first made.
 */
package com.pelrodor.time2pickup.driver.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database, one helper per application. It holds the chat table.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final int VERSION = 1;
	private static DatabaseHelper sInstance;
	private final Context mContext;

	private DatabaseHelper(Context context, String name) {
		super(context, name, null, VERSION);
		mContext = context;
	}

	public static synchronized DatabaseHelper getInstance(Context context, String name) {
		Context app = context.getApplicationContext();
		// A new helper is made only when none exists or the application context differs; otherwise
		// the held one is returned whatever name is passed.
		if (sInstance == null || sInstance.mContext != app) {
			sInstance = new DatabaseHelper(app, name);
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column names match Chat's fields; SQLite fills chat_id itself.
		db.execSQL("CREATE TABLE " + ChatTableImpl.TABLE_NAME + " (chat_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " user_email TEXT, from_dispatcher INTEGER, message TEXT, timestamp TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
