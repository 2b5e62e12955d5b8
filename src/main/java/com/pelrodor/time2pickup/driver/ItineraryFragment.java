/*
 * Shows the logged-in driver's pickups for the current day and reloads them every 30 seconds.
 * onCreateView inflates the layout and starts a Timer whose task posts a refresh to handler. Each
 * refresh POSTs the username and today's date to the server address stored in shared preferences.
 * It parses the JSON "products" array into ite objects, stores them in myord and installs a new
 * myAdpt. The adapter reads myord for each row, colours the row from the pickup time and the
 * processed flag, and offers dial and expand actions; onDestroyView cancels the timer.
 */
package com.pelrodor.time2pickup.driver;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrodor.time2pickup.driver.services.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItineraryFragment extends Fragment {
	/**
	 * Replaced as a whole on each refresh just before a new adapter is created, so an adapter
	 * always reads the array built by the same refresh.
	 */
	ite[] myord;
	ListView lv;
	/**
	 * Holds the raw text of the last response body.
	 */
	private String msg = "";
	/**
	 * Set to 1 or 0 by whichever row's expand button was pressed last; one value shared by all
	 * rows.
	 */
	int stat = 0;
	View rl;
	Timer timer;
	TimerTask timerTask;
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * refresh work posted from the timer thread runs there instead.
	 */
	final Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
	    	rl = inflater.inflate(R.layout.ite_layout, container, false);
		     // permitAll relaxes StrictMode on this thread so network I/O is allowed on it; the
		     // refresh does its HTTP request inside a Runnable posted to handler, not on the timer
		     // thread.
		     if (Build.VERSION.SDK_INT > 9) {
		     StrictMode.ThreadPolicy policy =
		        new StrictMode.ThreadPolicy.Builder().permitAll().build();
		     StrictMode.setThreadPolicy(policy);
		  }
		     
		     // Started only after inflation because each refresh looks up listView1 inside rl; if
		     // inflation throws, the exception is swallowed and rl is returned as null.
		     startTimer();
			
			
         } catch  (Exception x) {}
		return rl;
	}

	@Override
	public void onDestroyView() {
		// Cancelling here stops the timer from scheduling further refreshes once the view is gone.
		stoptimertask(null);
		super.onDestroyView();
	}
	
	/**
	 * Overwrites timer and timerTask, so any earlier Timer keeps running unless stoptimertask
	 * cancelled it first.
	 */
	public void startTimer() {
        //set a new Timer
        timer = new Timer();

        //initialize the TimerTask's job
        initializeTimerTask();

        //schedule the timer: the TimerTask runs immediately and then every 30000ms
        timer.schedule(timerTask, 0, 30000);
    }

    /**
     * The View argument is not read; nulling timer makes a second call do nothing.
     */
    public void stoptimertask(@SuppressWarnings("unused") View v) {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    public void initializeTimerTask() {
        // The TimerTask itself only posts; all request, parse and list work happens in the posted
        // Runnable.
        timerTask = new TimerTask() {
            public void run() {
                //use a handler to reload today's itinerary on the UI thread
                handler.post(new Runnable() {
                    public void run() {
        	 			JSONObject json = new JSONObject();
        						 DefaultHttpClient httpclient = new DefaultHttpClient();
        						 // The host comes from the SERVER_IP preference; with no stored
        						 // value the URL has an empty host.
        						 HttpPost httppost = new HttpPost("http://" + getActivity().getSharedPreferences(Utils.PREF_NAME, Context.MODE_PRIVATE).getString(Utils.SERVER_IP, "") + "/dispatch/data/wsitin.php");
        						 ArrayList<NameValuePair> nameValuePairs;
        				    	String tdate;
        				    	ArrayList<ite> ord = new ArrayList<ite>();
        		    try {
        			    	nameValuePairs = new ArrayList<NameValuePair>();
        			    	// Builds today's date as yyyy-mm-dd with zero-padded month and day:
        			    	// Calendar months start at 0, so month index 2 gives "3", padded to
        			    	// "03".
        			    	Calendar c = Calendar.getInstance();
        					int yy = c.get(Calendar.YEAR);
        					String mm = String.valueOf((c.get(Calendar.MONTH)+1));
        					if (mm.length() < 2) {
        						mm = "0" + mm; 
        					}
                			String dd = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
                			if (dd.length() < 2) {
            					dd = "0" + dd; 
            				}
                			
                			tdate = String.valueOf(yy)+"-"+mm+"-"+dd; //yyyy-mm-dd
        							nameValuePairs.add(new BasicNameValuePair("username", global.unm));
        							nameValuePairs.add(new BasicNameValuePair("dd", tdate));
        							UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
        							httppost.setEntity(entity);
        							// Execute HTTP Post Request
        				            HttpResponse response = httpclient.execute(httppost);
        				            HttpEntity entity1 = response.getEntity();
        				            // With no body the refresh ends here and the list keeps what
        				            // the previous refresh showed.
        				            if(entity1 == null)
        				            return;

        				            InputStream instream = entity1.getContent();

        				            Header contentEncoding = response.getFirstHeader("Content-Encoding");
        				            // Only a gzip Content-Encoding is unwrapped; any other
        				            // encoding is read as is.
        				            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip"))
        				            instream = new GZIPInputStream(instream);

        				            String resultString = convertStreamToString(instream);
        				            instream.close();
        				  		 	msg = resultString;
        				  		 	JSONObject jparobj;
        				  		 	lv = (ListView) rl.findViewById(R.id.listView1);
        				  			try {
        				  				// If the body isn't valid JSON or lacks "products", the
        				  				// JSONException skips the loop and ord stays empty; a
        				  				// failure part way keeps the items already added, and the
        				  				// list below is still rebuilt from ord.
        				  				jparobj = new JSONObject(resultString);// Conver String into JsonObject
        				  				JSONArray pjar = jparobj.getJSONArray("products");// Array Name
        				  				if (pjar.length() > 0) { //if record is found
        				    				for (int i = 0; i < pjar.length(); i++) {
        				    					JSONObject pjobj = pjar.getJSONObject(i);
        				    					// Every field is read with getString, so a missing
        				    					// key throws and ends the loop at this item.
        				    					ite t1 = new ite();
        				    					t1.sClientName(pjobj.getString("ClientName"));
        				    					t1.sClientPhone(pjobj.getString("ClientPhone"));
        				    					t1.sDate(pjobj.getString("DATE"));
        				    					t1.sTime(pjobj.getString("TIME"));
        				    					t1.sPickupAddress(pjobj.getString("PickupAddress"));
        				    					t1.sDroppOffAddress(pjobj.getString("DroppOffAddress"));
        				    					t1.sNotes(pjobj.getString("Notes"));
        				    					t1.sIsPro(pjobj.getString("IsProcessed"));
        				    					ord.add(t1);
        				    				}
        				    				
        		        				}
        				  				
        				  			} catch (JSONException e) {
        				  				e.printStackTrace();
        				  			}
        				  			try {
        				  				// Runs even after a parse failure, so an empty or partial
        				  				// ord still replaces the shown list.
        				  				myord = ord.toArray(new ite[ord.size()]);
            				    		lv.setAdapter(new myAdpt(getActivity().getApplicationContext()));
        		        				// Shows either the list or the txt_no_record view, never
        		        				// both, depending on whether the new array has any items.
        		        				if (lv.getCount() > 0) {lv.setVisibility(View.VISIBLE);rl.findViewById(R.id.txt_no_record).setVisibility(View.GONE);}
        		        				else {lv.setVisibility(View.GONE);rl.findViewById(R.id.txt_no_record).setVisibility(View.VISIBLE);}
        		        			}catch(Exception e) {
        		        				
        		        			}
        		    					
        				   } catch (UnsupportedEncodingException e) {
        				   	// writing error to Log
        				   e.printStackTrace();
        				   } catch (ClientProtocolException e) {
        						// writing exception to log
        					   e.printStackTrace();
        				   } catch (IOException e) {
        						//writing exception to log
        					   e.printStackTrace();
        				   } catch (Exception e) {
        	        				   }
        				   

                    }
                });
            }
        };
    }

	/**
	 * Reads line by line with the platform default charset and appends "\n" after every line, so
	 * "a\nb" comes back as "a\nb\n". On an IOException the text read so far is returned, and the
	 * stream is closed in every case.
	 */
	private static String convertStreamToString(InputStream is) {

	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();

	    String line = null;
	    try {
	        while ((line = reader.readLine()) != null) {
	            sb.append(line + "\n");
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return sb.toString();
	}
	
	/**
	 * True when Double.parseDouble accepts str, so "1e3" and "NaN" count as numeric while "" does
	 * not; a null argument throws NullPointerException, which isn't caught here.
	 */
	public static boolean isNumeric(String str)
	{
	  try
	  {
	    Double.parseDouble(str);
	  }
	  catch(NumberFormatException nfe)
	  {
	    return false;
	  }
	  return true;
	}
	
	/**
	 * getItem and getItemId return placeholders, so rows are reached only through getView and the
	 * position index into myord.
	 */
	private class myAdpt extends BaseAdapter {
		LayoutInflater layoutInflater;
		
		public myAdpt(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}
		public int getCount() {
			// Reads the field at call time, which is why each refresh assigns myord before setting
			// a new adapter.
			return myord.length;
		}
		
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}
	        
		
		
		public View getView(final int pos, View child, ViewGroup parent) {
			View v;
			// A fresh row is inflated on every call and child is ignored; positions 0, 2, 4 use
			// ite_row_odd and odd positions use ite_row_even.
			if (pos % 2 == 0)
				v = layoutInflater.inflate(R.layout.ite_row_odd, null);
			else
				v = layoutInflater.inflate(R.layout.ite_row_even, null);
			
			TextView tvcnm = (TextView) v.findViewById(R.id.tvclientnm);
			tvcnm.setText(myord[pos].gClientName());
			
			TextView tvclph = (TextView) v.findViewById(R.id.tvclph);
			tvclph.setText(myord[pos].gClientPhone());
			// Captured as final so the click listener dials this row's number even after myord is
			// replaced.
			final String phn = myord[pos].gClientPhone();
			
			tvclph.setOnClickListener(new View.OnClickListener() {
				//@Override
				public void onClick(View v) {
					// Open the dialer with the client's phone number
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:"+phn));
					startActivity(intent);
				}
			});
			
			TextView tvpictim = (TextView) v.findViewById(R.id.tvpictim);
			String s = String.valueOf(myord[pos].gDate());
			tvpictim.setText(s + " " + myord[pos].gTime());
			
			TextView tvpicadd = (TextView) v.findViewById(R.id.tvpicadd);
			tvpicadd.setText(myord[pos].gPickupAddress());
			
			TextView tvpcz = (TextView) v.findViewById(R.id.tvpcz);
			tvpcz.setText(myord[pos].gNotes());
			
			TextView tvdoa = (TextView) v.findViewById(R.id.tvdoa);
			tvdoa.setText(myord[pos].gDroppOffAddress());
			
			final ImageButton bshow = (ImageButton) v.findViewById(R.id.btnshmor);
			bshow.setBackgroundResource(R.drawable.arrow);

			final LinearLayout llmore = (LinearLayout) v.findViewById(R.id.llmore);
			final LinearLayout llmore1 = (LinearLayout) v.findViewById(R.id.llmore1);
			final LinearLayout llmore2 = (LinearLayout) v.findViewById(R.id.llmore2);
			
			Calendar c = Calendar.getInstance();
			int yy = c.get(Calendar.YEAR);
			String mm = String.valueOf((c.get(Calendar.MONTH)+1));
			if (mm.length() < 2) {
				mm = "0" + mm; 
			}
			String dd = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
			if (dd.length() < 2) {
				dd = "0" + dd; 
			}
			// HOUR is the 12-hour field, and minutes and seconds are not padded; only the date
			// prefix of tdate is parsed below.
			String hh = String.valueOf(c.get(Calendar.HOUR));
			String min = String.valueOf(c.get(Calendar.MINUTE));
			String sec = String.valueOf(c.get(Calendar.SECOND));
			
			String tdate = String.valueOf(yy)+"-"+mm+"-"+dd+" "+hh+":"+min+":"+sec;

				// convert the pickup time ("8:00PM") to 24-hour "H:m:s"
				String rtm =myord[pos].gTime();
				// Strips the last two characters and rebuilds H:m:0 from the rest. For "8:15PM",
				// "8:15" gives hour 8+12=20, so rtm becomes "20:15:0"; for "9:05AM" the else
				// branch gives "9:5:0". If parsing fails, rtm keeps whatever was assigned before
				// the exception.
				if (rtm.endsWith("PM")) {
					try {
						rtm = rtm.substring(0,rtm.length()-2);
						rtm = rtm.trim();
						String a[] = rtm.split("[:]");
						int a1hh = Integer.parseInt(a[0]);
						int a1mm = Integer.parseInt(a[1]);
						int a1ss = 0;
						a1hh = a1hh + 12;
						rtm = String.valueOf(a1hh) +":" + String.valueOf(a1mm)+":"+String.valueOf(a1ss);
					} catch (Exception e) { }
				}else {
					try {
						rtm = rtm.substring(0,rtm.length()-2);
						rtm = rtm.trim();
						String a[] = rtm.split("[:]");
						int a1hh = Integer.parseInt(a[0]);
						int a1mm = Integer.parseInt(a[1]);
						int a1ss = 0;
						rtm = String.valueOf(a1hh) +":" + String.valueOf(a1mm)+":"+String.valueOf(a1ss);
					} catch (Exception e) { }	
				}
				String rdate = String.valueOf(myord[pos].gDate()) +" "+ rtm;
				Date d1 = null; //d1 is current date
				Date d2 = null; //d2 is pickup date
				try {
					// DateFormat.parse reads from the start of the string and ignores trailing
					// text, so only the leading date part of tdate and rdate is used.
					d1 = new SimpleDateFormat("yyyy-mm-dd").parse(tdate); //tdate current date
					d2 = new SimpleDateFormat("yyyy-mm-dd").parse(rdate); //rdate pickup date
			
				    Calendar c1 = Calendar.getInstance();
					Calendar c2 = Calendar.getInstance();
					SimpleDateFormat pt1 = new SimpleDateFormat("HH:mm", Locale.US);
					int hau = c1.get(Calendar.HOUR_OF_DAY);
					int minu = c1.get(Calendar.MINUTE);
					Date dt0 = null;
					try {
						// The current time and the pickup time are parsed with the same HH:mm
						// pattern, so after() compares times of day only and the seconds in rtm
						// are ignored. With the time now 14:30 and rtm "20:15:0", the pickup is
						// later and the row turns green.
						dt0 = pt1.parse(String.valueOf(hau)+":"+minu);
						Date dt1 = pt1.parse(rtm);
						// getDate compares only the day-of-month fields; when they differ, the
						// layout's default colours stay.
						if (d1.getDate() == d2.getDate()) { //Change color only if date matches
							if (dt1.after(dt0)) {
								tvcnm.setTextColor(Color.parseColor("#006400"));//Green
								tvclph.setTextColor(Color.parseColor("#0000FF"));
								tvpictim.setTextColor(Color.parseColor("#006400"));//Green   
								tvpicadd.setTextColor(Color.parseColor("#006400"));//Green
								tvpcz.setTextColor(Color.parseColor("#006400"));//Green
								tvdoa.setTextColor(Color.parseColor("#006400"));//Green
							}else {
								tvcnm.setTextColor(Color.parseColor("#000000"));
								tvclph.setTextColor(Color.parseColor("#000000"));
								tvpictim.setTextColor(Color.parseColor("#000000")); //Black
								tvpicadd.setTextColor(Color.parseColor("#000000"));//Black
								tvpcz.setTextColor(Color.parseColor("#000000"));//Black
								tvdoa.setTextColor(Color.parseColor("#000000"));//Black
							}
						}
					}catch (ParseException e) {e.printStackTrace();}
				}catch (ParseException e) {e.printStackTrace();}
			// Applied after the time colours, so a processed row shows red whatever its time; a
			// value that isn't an integer throws NumberFormatException out of getView.
			int ipr = Integer.parseInt(myord[pos].gIsPro());
			if (ipr == 1) { //is processed
				tvcnm.setTextColor(Color.parseColor("#FF0000"));
				tvclph.setTextColor(Color.parseColor("#FF0000"));
				tvpictim.setTextColor(Color.parseColor("#FF0000"));   
				tvpicadd.setTextColor(Color.parseColor("#FF0000"));
				tvpcz.setTextColor(Color.parseColor("#FF0000"));
				tvdoa.setTextColor(Color.parseColor("#FF0000"));
			}
			// Set last so the phone number is blue in every case, overriding the red and black
			// above.
			tvclph.setTextColor(Color.parseColor("#0000FF"));
			bshow.setOnClickListener(new View.OnClickListener() {
				//@Override
				public void onClick(View v) {
					// toggle the extra detail rows
					if (llmore.getVisibility() != View.VISIBLE) {
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)llmore.getLayoutParams();
					llmore.setVisibility(View.VISIBLE);
					llmore1.setVisibility(View.VISIBLE);
					llmore2.setVisibility(View.VISIBLE);
					stat = 1;
					bshow.setBackgroundResource(R.drawable.arrowu);
					}else {
						
						llmore.setVisibility(View.GONE);
						llmore1.setVisibility(View.GONE);
						llmore2.setVisibility(View.GONE);
						stat = 0;
						bshow.setBackgroundResource(R.drawable.arrow);
					}
				}
			});
			return v;
		}
		
	}
	
}
