/*
 * Plain holder for one chat row: its id, the user it belongs to, the sender flag, the text and the
 * timestamp, each with a getter and a setter.
 */
package com.pelrodor.time2pickup.driver.model;

/**
 * One chat message as ChatTableImpl stores it. from_dispatcher is 1 for the dispatcher's messages
 * and 0 for the driver's.
 */
public class Chat {
	private String chat_id;
	private String user_email;
	private int from_dispatcher;
	private String message;
	private String timestamp;

	public String getChat_id() {
		return chat_id;
	}

	public void setChat_id(String chat_id) {
		this.chat_id = chat_id;
	}

	public String getUser_email() {
		return user_email;
	}

	public void setUser_email(String user_email) {
		this.user_email = user_email;
	}

	/**
	 * Returns the int flag itself, not a boolean; callers compare it with 1.
	 */
	public int isFrom_dispatcher() {
		return from_dispatcher;
	}

	public void setFrom_dispatcher(int from_dispatcher) {
		this.from_dispatcher = from_dispatcher;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Epoch milliseconds as text; ChatListAdapter parses it with Long.parseLong.
	 */
	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
