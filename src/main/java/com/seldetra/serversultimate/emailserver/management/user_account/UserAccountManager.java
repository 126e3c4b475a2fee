package com.seldetra.serversultimate.emailserver.management.user_account;

import com.seldetra.serversultimate.emailserver.management.FileManager;
import com.seldetra.serversultimate.emailserver.management.user_account.debug.DebugInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps user accounts in a list with names kept unique by addUser; lookups compare names exactly
 * and are case sensitive.
 */
public class UserAccountManager {
	private static final boolean DEBUG = true;
	private ArrayList<UserAccount> users;
	private FileManager file_man;

	public UserAccountManager(){
		users = new ArrayList<UserAccount>();
		file_man = new FileManager();
		print("UserAccountManager created");
	}
	
	// create new user for admin
	public boolean addUser(String userName, String password){
		
		for(UserAccount user : users){
			if(user.getUserName().equals(userName)){
				print("ERROR User name: " + userName + " already added.");
				return false;
			}
		}
		
		// add user name
		users.add(new UserAccount(userName, password));
		print("User name: " + userName + " added.");
		return true;
	}

	// change user password for admin
	public boolean changeUserPass(String userName, String password){

		for(UserAccount user : users){
			if(user.getUserName().equals(userName)){
				print("User name: " + userName + " password changed.");
				user.setPassword(password);
				return true;
			}
		}
		
		print("ERROR User name: " + userName + " not in the list.");
		return false;
	}

	public void disableAllUsers() {
		for(UserAccount user : users){
			user.disable();;
		}
		print("All users disabled");
	}

	public void enableAllUsers() {
		for(UserAccount user : users){
			user.enable();
		}
		print("All users enabled");
	}

	/**
	 * Returns the user account with the given name
	 * @param userName
	 * @return the user account, or null if not found
	 */
	public UserAccount getUserAccount(String userName){
		
		print("UserAccount name: " + userName + " requested.");		
		print("No. of users listed: " + users.size());

		for(UserAccount user : users){
			if(user.getUserName().equals(userName)){
				print("User " + userName + " is found");
				return user;
			}
		}
		
		print("User " + userName + " is not found");
		return null;
	}

	/**
	 * Returns the live list, so callers can bypass the duplicate-name check.
	 */
	public List<UserAccount> getUsers() {
		return users;
	}

	public void removeAllUsers() {
		users.clear();
		print("All users deleted");
	}

	/**
	 * Remove user from the UserAccountManager
	 * @param userName
	 * @return true if user is removed
	 */
	public boolean removeUser(String userName){

		for(UserAccount user : users){
			if(user.getUserName().equals(userName)){
				users.remove(user);
				print("name: " + userName + " removed.");
				return true;
			}
		}

		print("name: " + userName + " NOT removed.");
		return false;
	}


	/**
	 * add user to  the UserAccountManager
	 * @param temp_user
	 * @return true if user is added
	 */
	public boolean addUser(UserAccount temp_user){
		for(UserAccount user : users){
			if(user.getUserName().equals(temp_user.getUserName())){
				print("ERROR User name: " + temp_user.getUserName() + " already added.");
				return false;
			}
		}
		
		// add user name
		users.add(temp_user);
		print("User name: " + temp_user.getUserName() + " added.");
		return true;
	}

	private void print(String msg){
		if(DEBUG)
			DebugInfo.print(true, msg);
	}
}
