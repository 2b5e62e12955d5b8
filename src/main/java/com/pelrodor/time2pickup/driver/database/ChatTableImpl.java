/*
 * Reads and writes rows of the "chat" table in the SQLite database opened through DatabaseHelper.
 * getAll maps each row for one user email into a Chat object. insert turns a Chat into column
 * values with getContentValues and adds it as a new row.
 */
package com.pelrodor.time2pickup.driver.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelrodor.time2pickup.driver.logger.Log;
import com.pelrodor.time2pickup.driver.model.Chat;

import java.util.ArrayList;
import java.util.List;

public class ChatTableImpl {

	private String TAG = "ChatTableImpl";
	private SQLiteDatabase database;
	public static String TABLE_NAME = "chat";
	private String[] allColumns = { "chat_id", "user_email", "from_dispatcher","message","timestamp" };

	public ChatTableImpl(Context cont) {
		// Every instance opens the same database file by name, and the writable handle serves both
		// queries and inserts.
		DatabaseHelper databasehelper = DatabaseHelper.getInstance(cont, "mydatabase.sqlite");
		database = databasehelper.getWritableDatabase();

	}

	/**
	 * Returns an empty list when no row matches, and the cursor is closed on both branches.
	 */
	public List getAll(String email) {
		List<Chat> chatList = new ArrayList<Chat>();

		// Matches user_email against the argument as a bound parameter; with no ORDER BY, the row
		// order is not fixed.
		Cursor cursor = database.query(TABLE_NAME, allColumns, "user_email=?", new String[] {email}, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) { // loops through cursors
				Chat chat = new Chat();
				chat.setChat_id(cursor.getString(cursor.getColumnIndex("chat_id")));
				chat.setMessage(cursor.getString(cursor.getColumnIndex("message")));
				chat.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));
				chat.setUser_email(cursor.getString(cursor.getColumnIndex("user_email")));
				chat.setFrom_dispatcher(cursor.getInt(cursor.getColumnIndex("from_dispatcher")));
				// adding cursor content to a POJO object
				chatList.add(chat);
				Log.e(TAG,"chatList "+chatList.size());
				cursor.moveToNext();
			}
			cursor.close();
		}
		else
		{
			Log.e(TAG,"getAll - No value found");
			cursor.close();
		}

		return chatList;

	}

	public long insert(Object obj) {
		Chat input = (Chat) obj;
		// SQLiteDatabase.insert returns the new row ID, or -1 when the insert fails.
		long insertedid = database.insert(TABLE_NAME, null, getContentValues(input));
		Log.d("CHAT", "inserted.." + insertedid);
		return insertedid;
	}


	/**
	 * chat_id is not put here, so an insert never supplies it.
	 */
	public ContentValues getContentValues(Chat chat) {
		ContentValues contentValues = new ContentValues();

		contentValues.put("message", chat.getMessage());
		contentValues.put("timestamp", chat.getTimestamp());
		contentValues.put("user_email", chat.getUser_email());
		contentValues.put("from_dispatcher", chat.isFrom_dispatcher());
		return contentValues;
	}
}
