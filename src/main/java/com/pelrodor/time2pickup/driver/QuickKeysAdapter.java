/*
 * Feeds the quick_keys_array1 string array, loaded once in the constructor, to a list or spinner,
 * one row per string, with each item's position used as its id.
 */
package com.pelrodor.time2pickup.driver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

	public class QuickKeysAdapter extends BaseAdapter{

		private Context mContext;
		private String[] mQuickKeysArray;
		public QuickKeysAdapter(Context mcontext) {
			mContext = mcontext;
			mQuickKeysArray = mcontext.getResources().getStringArray(R.array.quick_keys_array1);
		}

		public int getCount() {
			return mQuickKeysArray.length;
		}

		public Object getItem(int position) {
			return mQuickKeysArray[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;

			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A recycled row is reused as is; only a missing one is inflated from row_spinner
			// without a parent, and the text is always reset for the new position.
			if (row == null) {
				row = inflater.inflate(R.layout.row_spinner, null);
			}
			TextView textview = (TextView) row.findViewById(R.id.textview);
			textview.setText(mQuickKeysArray[position]);
			return row;
		}
		
	}
