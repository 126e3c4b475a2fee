/*
 * Creates, deletes and renames file-system entries named by a parent path and a name joined with
 * "/". Each method returns false when its check fails or when the file-system call does.
 */
package com.seldetra.serversultimate.emailserver.management;

import com.seldetra.serversultimate.emailserver.management.debug.DebugInfo;

import java.io.File;

public class FileManager {
	/**
	 * Holds the last path built; every method sets it before use, so no value carries over between
	 * calls.
	 */
	private File dir;
	private static final boolean DEBUG = true;

	public FileManager() {
		DebugInfo.print(DEBUG, "FileManager created");
	}

	public boolean createDir(String path, String directory_name) {
		dir = new File(path + "/" + directory_name);
		if(!dir.exists()) {
			DebugInfo.print(DEBUG, "Directory path: " + path + " name: " + directory_name + " created.");
			// mkdir creates only the last level, so a missing parent makes it return false.
			return dir.mkdir();
		}
		DebugInfo.print(DEBUG, "Directory path: " + path + " name: " + directory_name + " NOT created.");
		return false;
	}

	public boolean deleteDir(String path, String directory_name) {
		dir = new File(path + "/" + directory_name);
		if(dir.exists()) {
			DebugInfo.print(DEBUG, "Directory path: " + path + " name: " + directory_name + " deleted.");
			// File.delete removes a directory only when it is empty, and it also removes plain
			// files, which is why deleteFile reuses this method.
			return dir.delete();
		}
		DebugInfo.print(DEBUG, "Directory path: " + path + " name: " + directory_name + " NOT deleted.");
		return false;
	}
	
	public boolean deleteFile(String path, String file_name) {
		DebugInfo.print(DEBUG, "deletedFile() created.");
		return deleteDir(path, file_name);
	}

	public boolean renameDir(String path, String old_name, String new_name) {
		dir = new File(path + "/" + old_name);
		File new_dir = new File(path + "/" + new_name);
		// Refuses when the source is absent or the target already exists, so an existing entry is
		// never overwritten.
		if(dir.exists() && !new_dir.exists()) {
			DebugInfo.print(DEBUG, "Directory path: " + path + " old name: " + old_name + " new name: " + new_name + " renamed.");
			return dir.renameTo(new_dir);
		}
		DebugInfo.print(DEBUG, "Directory path: " + path + " old name: " + old_name + " new name: " + new_name + " NOT renamed.");
		return false;
	}
}
