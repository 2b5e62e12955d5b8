/*
 * Builds the app's side menu and switches the main content frame to the fragment for the tapped
 * entry. onCreateView makes every menu child except the first a click target. onClick resets the
 * item backgrounds, highlights the tapped item, replaces the content fragment under a tag and
 * records the tab index and tag in static fields of global, then toggles the sliding menu. The
 * exit entry hands off to the hosting MainHomeActivity instead.
 */
package com.pelrodor.time2pickup.driver;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlidingMenuFragment extends Fragment implements View.OnClickListener {

    private TextView mMyLocationTextView;
    private LinearLayout mMenuLayout;
    public static int iij=0;
    /**
     * Index of the chosen tab: 0 home, 1 itinerary, 2 history, 3 chat; it stays -1 until a tab is
     * chosen.
     */
    static int ACTIVE_TAB = -1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRoot is kept because setiticou and setchatcou look up menu items in it after creation.
        mRoot = inflater.inflate(R.layout.list, null);
        mMenuLayout = (LinearLayout)mRoot.findViewById(R.id.menuLayout);
        // Starting at 1 leaves the first child without a listener, and onClick skips that child
        // too when it resets backgrounds.
        for(int i=1; i<mMenuLayout.getChildCount(); i++) {
            mMenuLayout.getChildAt(i).setOnClickListener(this);
        }

        TextView tv1 = (TextView) mRoot.findViewById(R.id.version);
        tv1.setClickable(false);
        return mRoot;    
    }
    public ItineraryFragment itf=null;
    public HistFragment hf=null;
    @Override
    public void onClick(View view) {

    	// Any failure, such as a failed cast when the host is not MainHomeActivity, is printed,
    	// and the menu is then not toggled.
    	try{
        // Every item is reset to white first, so only the tapped one shows the active background;
        // the cast expects each child from index 1 onward to be a TextView.
        for(int i=1; i<mMenuLayout.getChildCount(); i++) {
            ((TextView)mMenuLayout.getChildAt(i)).setBackgroundColor(0xffffffff);

        }
        ((TextView)view).setBackgroundResource(R.drawable.menuitem_active);
        switch(view.getId()) {
        case R.id.homeMenu:
        	ACTIVE_TAB = 0;
        	global.ACT_TAB = ACTIVE_TAB;
        	
        	// The tag given to replace is the same string stored in global.fmid, next to the tab
        	// index.
        	getActivity()
            .getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.content_frame, new SlidingDetailsFragment(),"Home").commit();
        	global.fmid = "Home";
        	
            break;
        case R.id.itineraryMenu:
        	ACTIVE_TAB=1;
        	global.ACT_TAB = ACTIVE_TAB;
        	
			
		
        	 getActivity()
            .getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.content_frame, new ItineraryFragment(),"ite").commit();
             // Opening the itinerary or the chat resets that item's label to its plain string.
             setiticou(0);
             global.fmid = "ite";
             
            break;
            
        case R.id.histmenu:
        	ACTIVE_TAB = 2;
        	global.ACT_TAB = ACTIVE_TAB;
        	
        	getActivity()
            .getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.content_frame, new HistFragment(),"Hist").commit();
        	global.fmid = "Hist";
        	            break;
            
        case R.id.chatMenu:
        	ACTIVE_TAB=3;
        	global.ACT_TAB = ACTIVE_TAB; 
        	
        	getActivity()
            .getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.content_frame, new ChatFragment(),"chat").commit();
             global.fmid = "chat";
             setchatcou(0);
             
            break;
             
        // Exit changes neither the active tab nor the content, and the menu is still toggled
        // afterwards.
        case R.id.exitMenu:
            ((MainHomeActivity)getActivity()).onOffButtonClick();
            break;
        }
        ((MainHomeActivity)getActivity()).getSlidingMenu().toggle();
    	}catch(Exception e){e.printStackTrace();}
    }
    
    public View mRoot;
    public void setiticou(int no){
    	TextView iti=(TextView) mRoot.findViewById(R.id.itineraryMenu);
    	iti.setText(getResources().getString(R.string.itinerary));
    	
    }
    
    public void setchatcou(int no){
    	TextView chat=(TextView) mRoot.findViewById(R.id.chatMenu);
    	chat.setText(getResources().getString(R.string.chat_menu));
    }
    
    public void setMyLocation(String my_location_content) {
        if (mMyLocationTextView != null) // the menu has no view for it
            mMyLocationTextView.setText(getResources().getString(R.string.my_location) + " " + my_location_content);
    }
}
