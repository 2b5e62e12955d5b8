/*
 * Holds four string fields: event, id, additional and time. Each is set by an s-prefixed method
 * and read by a g-prefixed one, and unset fields return null.
 */
package com.pelrodor.time2pickup.driver;

public class telord {
	private String event;
	private String id;
	private String additional;
	private String time;
	
	public void sevent(String _a) {
		event=_a;
	}
	public void sid(String _a){
		id=_a;
	}
	public void sadditional(String _a){
		additional=_a;
	}
	public void stime(String _a){
		time=_a;
	}
	
	
	public String gevent(){
		return event;
	}
	public String gid(){
		return id;
	}
	public String gadditional(){
		return additional;
	}
	public String gtime(){
		return time;
	}
}
