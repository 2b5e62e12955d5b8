/*
 * Builds the History screen once, when its view is created, from MyApplication.mResponseArray.
 * Each recorded line is split into a numbered telord holding time, event and extra text, and the
 * array myord feeds the inner adapter. The list shows only when there is at least one entry;
 * otherwise txt_no_record shows. Lines recorded after the view is made appear only when it is made
 * again.
 */
package com.pelrodor.time2pickup.driver;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The History screen: one row per event this run has recorded in MyApplication.mResponseArray,
 * each line "yyyy-MM-dd HH:mm:ss event->more".
 */
public class HistFragment extends Fragment {
	/**
	 * Filled in onCreateView before the adapter is set, because the adapter reads it directly.
	 */
	telord[] myord;
	View rl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rl = inflater.inflate(R.layout.hist_layout, container, false);
		ArrayList<telord> ord = new ArrayList<telord>();
		for (String line : MyApplication.mResponseArray) {
			telord t1 = new telord();
			// Numbers start at 1 and follow the recorded order.
			t1.sid(String.valueOf(ord.size() + 1));
			// The first 19 characters are the "yyyy-MM-dd HH:mm:ss" stamp and index 19 is the
			// space, so the event text starts at 20; a stamp followed by " Login->ok" gives event
			// "Login" and extra "ok".
			t1.stime(line.length() > 19 ? line.substring(0, 19) : line);
			String rest = line.length() > 20 ? line.substring(20) : "";
			int arrow = rest.indexOf("->");
			// Without "->", the whole rest is the event and the extra text is empty; only the text
			// after the arrow is trimmed.
			t1.sevent(arrow < 0 ? rest : rest.substring(0, arrow));
			t1.sadditional(arrow < 0 ? "" : rest.substring(arrow + 2).trim());
			ord.add(t1);
		}
		myord = ord.toArray(new telord[ord.size()]);
		ListView lv = (ListView) rl.findViewById(R.id.listView1);
		lv.setAdapter(new myAdpt(getActivity().getApplicationContext()));
		lv.setVisibility(myord.length > 0 ? View.VISIBLE : View.GONE);
		rl.findViewById(R.id.txt_no_record).setVisibility(myord.length > 0 ? View.GONE : View.VISIBLE);
		return rl;
	}

	private class myAdpt extends BaseAdapter {
		LayoutInflater layoutInflater;

		public myAdpt(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return myord.length;
		}

		public Object getItem(int position) {
			return myord[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int pos, View child, ViewGroup parent) {
			// The row layout alternates by index, hist_row_odd at even positions; child is not
			// reused, so each call inflates a new row.
			View v = layoutInflater.inflate(pos % 2 == 0 ? R.layout.hist_row_odd : R.layout.hist_row_even, null);
			((TextView) v.findViewById(R.id.tvpictim)).setText(myord[pos].gtime());
			((TextView) v.findViewById(R.id.tvevent)).setText(myord[pos].gid() + ". " + myord[pos].gevent());
			((TextView) v.findViewById(R.id.tvadit)).setText(myord[pos].gadditional());
			return v;
		}
	}
}
