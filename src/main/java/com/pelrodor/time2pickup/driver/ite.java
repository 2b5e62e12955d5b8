/*
 * Holds eight string fields: ClientName, ClientPhone, Date, Time, PickupAddress, DroppOffAddress,
 * Notes and IsPro. Each s-prefixed method sets one field and the matching g-prefixed method
 * returns it. Fields that were never set return null, and no value is checked or converted.
 */
package com.pelrodor.time2pickup.driver;

public class ite {
	private String ClientName;
	private String ClientPhone;
	private String Date;
	private String Time;
	private String PickupAddress;
	private String DroppOffAddress;
	private String Notes;
	private String IsPro;
	
	public void sClientName(String _a){
		ClientName=_a;
	}
	public void sClientPhone(String _a){
		ClientPhone=_a;
	}
	public void sDate(String _a){
		Date=_a;
	}
	public void sTime(String _a){
		Time=_a;
	}
	public void sPickupAddress(String _a){
		PickupAddress=_a;
	}
	public void sDroppOffAddress(String _a){
		DroppOffAddress=_a;
	}
	public void sNotes(String _a){
		Notes=_a;
	}
	public void sIsPro(String _a){
		IsPro=_a;
	}
	
	
	public String gClientName(){
		return ClientName;
	}
	public String gClientPhone(){
		return ClientPhone;
	}
	public String gDate(){
		return Date;
	}
	public String gTime(){
		return Time;
	}
	public String gPickupAddress(){
		return PickupAddress;
	}
	public String gDroppOffAddress(){
		return DroppOffAddress;
	}
	public String gNotes(){
		return Notes;
	}
	public String gIsPro(){
		return IsPro;
	}
	
}
