/*
 * Turns a list of Chat messages into ListView rows, one row_chatlist per message. Both senders
 * share the same two left_* text views, and only colour, gravity and the label tell them apart.
 * The time label is the sender's name followed by the message's clock time.
 */
package com.pelrodor.time2pickup.driver;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrodor.time2pickup.driver.model.Chat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * One row_chatlist row per message: the dispatcher's on the left in blue, the driver's on the
 * right, labelled with the given name ("Me" when it is empty).
 */
public class ChatListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Chat> mChats;
	private String mName;

	public ChatListAdapter(Context context, ArrayList<Chat> chats, String name) {
		mContext = context;
		mChats = chats;
		// An empty name becomes "Me", so the driver's rows still carry a sender label.
		mName = name.length() == 0 ? "Me" : name;
	}

	public int getCount() {
		return mChats.size();
	}

	public Object getItem(int position) {
		return mChats.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its previous colour and gravity, which is why both are set on every
		// call for either sender.
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(mContext).inflate(R.layout.row_chatlist, parent, false);
		}
		Chat chat = mChats.get(position);
		// Only a from_dispatcher value of exactly 1 counts as the dispatcher; any other number is
		// shown as the driver's.
		boolean fromDispatcher = chat.isFrom_dispatcher() == 1;
		TextView message = (TextView) row.findViewById(R.id.left_textMsg);
		TextView time = (TextView) row.findViewById(R.id.left_time);
		message.setText(chat.getMessage());
		message.setTextColor(fromDispatcher ? Color.BLUE : Color.BLACK);
		message.setGravity(fromDispatcher ? Gravity.LEFT : Gravity.RIGHT);
		time.setGravity(fromDispatcher ? Gravity.LEFT : Gravity.RIGHT);
		// The timestamp is epoch milliseconds held as text; if it does not parse, the time stays
		// blank and the label is just the sender and a space, e.g. "Me ".
		String when = "";
		try {
			when = new SimpleDateFormat("HH:mm").format(new Date(Long.parseLong(chat.getTimestamp())));
		} catch (NumberFormatException e) {
		}
		time.setText((fromDispatcher ? "Dispatcher" : mName) + " " + when);
		return row;
	}
}
