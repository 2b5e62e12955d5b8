/*
 * Holds app-wide state in public static fields that any class can read or change; cont stays null
 * until something assigns it.
 */
package com.pelrodor.time2pickup.driver;

import android.content.Context;
import android.support.v4.app.FragmentManager;

public class global {
	public static FragmentManager fm;
	public static Context cont=null;
	public static String unm="";
	public static String pws="";
	public static String fmid="";
	
	public static int ACT_TAB=0;	
	
	
	public static boolean isseron=false;
	public static int stat=0;
	public static int ititcou=0;
	public static int chatcou=0;
	
}
