/*
 * Holds one mail user's name, password, enabled state and messages in memory. Adding a message
 * creates a Message, which saves its text to disk at once. Deleting takes two steps: messages are
 * first marked through Message.setDeleted, then dropped with removeDeleteMessages. The message
 * count and total size are worked out only over messages not marked deleted.
 */
package com.seldetra.serversultimate.emailserver.management.user_account;

import com.seldetra.serversultimate.emailserver.management.user_account.debug.DebugInfo;

import java.util.ArrayList;
import java.util.List;

public class UserAccount {
	private static final boolean DEBUG = true;

	private String userName;
	private String password;
	private boolean enabled;
	private List<Message> messages;


	public UserAccount(String userName, String password){
		// New accounts start enabled.
		this(userName, password, true);
	}

	
	public UserAccount(String userName, String password, boolean enabled){
		this.userName = userName;
		this.password = password;
		this.enabled = enabled;
		messages = new ArrayList<Message>();
		print("UserAccount name: " + this.userName + " created.");
	}

	// Add message to user account
	public void addMessage(String message){
		print("Message: " + message + " is added");
		messages.add(new Message(userName, message));
	}

	// Count of messages not marked as deleted
	public int countNoOfMessages(){
		return getMessagesNotDeleted().size();
	}

	public void disable(){
		enabled = false;
		print("UserAccount name: " + this.userName + " disabled.");
	}

	public void enable(){
		enabled = true;
		print("UserAccount name: " + this.userName + " enabled.");
	}
	
	public int getAllMessageSize(){
		int size = 0;
		for(Message message : getMessagesNotDeleted()){
			// Adds up each message's text length, e.g. sizes 10 and 25 give 35.
			size += message.getMsgSize();
		}
		return size;
	}

	/**
	 * Returns all messages, including those marked as deleted
	 * @return the messages
	 */
	public List<Message> getMessages() {
		print("List of messages are requested");
		// Returns the live list, so callers can change it; removeDeleteMessages later replaces it
		// with a new list.
		return messages;
	}
	
	/**
	 * Returns all messages that are not deleted
	 * @return the messages
	 */
	public List<Message> getMessagesNotDeleted() {
		
		// A fresh list is built on each call, so changing it leaves the account's own list
		// untouched.
		List<Message> list = new ArrayList<Message>();
		
		for(Message message : messages){
			if(!message.isDeleted()){
				list.add(message);
			}
		}
		
		print("List of not deleted marked messages are requested");
		return list;
	}

	public String getPassword() {
		print("Password requested");
		return password;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		print("User Name requested: " + userName);
		return userName;
	}

	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		print("User " + userName + " is enabled: " + enabled);
		return enabled;
	}

	// Drops the messages marked as deleted
	public void removeDeleteMessages(){
		print("Delete marked messages removed");
		messages = getMessagesNotDeleted();
	}
	
	public void reset(){
		// Messages are kept; only the name, password and enabled state are cleared.
		userName = "";
		password = "";
		enabled = false;
		// Printed after clearing, so the logged name is empty.
		print("UserAccount name: " + this.userName + " resetted.");
	}

	public void setPassword(String password) {
		this.password = password;
		print("UserAccount id: name: " + this.userName + "' password changed.");
	}
	
	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		// Logged before the change so that both the old and the new name appear.
		print("UserAccount id: name: " + this.userName + "'s name changed to: " + userName);
		this.userName = userName;
	};

	private void print(String msg){
		if(DEBUG)
			DebugInfo.print(true, msg);
	}
}
