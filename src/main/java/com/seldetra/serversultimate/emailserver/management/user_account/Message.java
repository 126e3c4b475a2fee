/*
 * Represents one mail message of a user, kept in memory and as a text file at
 * user_data/<user>/messages/<id>.txt. The first constructor writes the text to disk at once,
 * creating the folders and an id on the way. The second constructor rebuilds a message from an
 * existing id and reloads its text from that file. The id is made lazily by getUniqueId, and the
 * deleted flag only marks the message.
 */
package com.seldetra.serversultimate.emailserver.management.user_account;

import com.seldetra.serversultimate.emailserver.TextInputOutput;
import com.seldetra.serversultimate.emailserver.management.FileManager;
import com.seldetra.serversultimate.emailserver.management.user_account.debug.DebugInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class Message {
	private static final boolean DEBUG = true;

	private String msg_text;
	private String unique_id;
	private String user_name;
	private String msg_path;
	private int msg_size;
	private boolean deleted;

	private static final TextInputOutput tio = new TextInputOutput();	
	private FileManager f_manager = new FileManager();
	
	// Constructor to create a message
	public Message(String user_name, String msg_text){
		unique_id = null;
		this.user_name = user_name;
		this.msg_text = msg_text;
		msg_path = "";
		// Size in octets of the stored text.
		msg_size = this.msg_text.length();
		deleted = false;
		// unique_id is still null here, so saving generates the id through getUniqueId and names
		// the file with it.
		saveMessageText();
		print("Message created");
	}
	
	
	// Constructor used by restoring the session
	// Does not need to recreate the msg save file
	public Message(String user_name, String unique_id, String msg_path, boolean deleted){
		this.unique_id = unique_id;
		this.user_name = user_name;
		this.msg_path = msg_path;
		// msg_text is still null at this point, so getMessageText reads the text back from the
		// file named by unique_id; the size below depends on this load.
		msg_text = getMessageText();
		msg_size = this.msg_text.length();
		this.deleted = deleted;
		print("Message restored");
	}
	
	
	private void createMessageFolder(){
		f_manager.createDir("./user_data/" + user_name, "messages");
	}
	
	
	private void createUserDataFolder(){
	    f_manager.createDir(".", "user_data");
	}
	
	private void createUserFolder(){
	    f_manager.createDir("./user_data", user_name);
	}
	
	
	private String generateUniqueId(){
		print("New unique id is generated");
		String temp = null;
		// Integer addition runs before the string joins, so each end is a number from 1 to 999,
		// e.g. 57.<current epoch millis>.812.
		temp = new Random().nextInt(999) + 1 + "." + new Date().getTime() + "." + (new Random().nextInt(999) + 1);
		print("Id generated: " + temp);
		return temp;
	}
	
	
	private String getMessageText(){
		if(msg_text == null){
			msg_text = tio.getText("user_data/" + user_name + "/messages/" + getUniqueId() + ".txt");
		}	
		return msg_text;
	}
	
	private boolean saveMessageText(){
		
		
		// Folders are made parent first: user_data, then the user's folder, then messages.
		createUserDataFolder();
		createUserFolder();
		createMessageFolder();
		tio.setText("user_data/" + user_name + "/messages/" + getUniqueId() +".txt", msg_text);
		
		
		return true;		
	}


	/**
	 * @return the msg_path
	 */
	public String getMessagePath() {
		return msg_path;
	}


	/**
	 * @return the msg_size
	 */
	public int getMsgSize() {
		return msg_size;
	}


	/**
	 * @return the msg_text
	 */
	public String getMsgText() {
		return msg_text;
	}
	
	/**
	 * @return the unique_id
	 */
	public String getUniqueId() {

		if(unique_id != null){
			print("Unique Id requested: " + unique_id);
			return unique_id;
		} else {
			unique_id = generateUniqueId();
			return unique_id;
		}		
	}


	/**
	 * @return the user_name
	 */
	public String getUserName() {
		return user_name;
	}


	/**
	 * @return the deleted
	 */
	public boolean isDeleted() {
		return deleted;
	}


	/**
	 * @param deleted the deleted to set
	 */
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}


	/**
	 * Returns the lines up to and including index lastLine, e.g. text a\nb\nc with lastLine 1
	 * gives [a, b]; a negative or too large lastLine returns every line.
	 */
	public List<String> getMsgText(int lastLine) {
		String[] text = msg_text.split("\n");
		List<String> temp = new ArrayList<String>();
		for(int i = 0; i < text.length; i++){
			temp.add(text[i]);
			if(i == lastLine){
				break;
			}
		}
		return temp;
	}
	
	private void print(String msg){
		if(DEBUG)
			DebugInfo.print(true, msg);		
	}
}
