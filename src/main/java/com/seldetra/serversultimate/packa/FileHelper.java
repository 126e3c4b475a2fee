/*
 * Static file system helpers that share no state. They check mounted storage and file existence,
 * escape a path shell-style, read and write whole text files, delete and copy trees, and run chmod
 * as a child process. deleteRecursively and deleteTree call each other to walk a directory tree.
 */
package com.seldetra.serversultimate.packa;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

public class FileHelper {
    
    /**
     * True only for the fully mounted state; read-only or absent storage returns false.
     */
    public static boolean isExternalStorageMounted() {
        String _state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(_state)) {
            return true;
        }
        return false;
    }
    
    /**
     * A null name or a security exception is caught and reported as false.
     */
    public static boolean fileExists(String fn) {
	    try {
			File f = new File(fn);
			if(f.exists())
				return true;
	 	} catch (Exception e) { }
    	return false;
    }
    
    public static String escapePath(String fPath) {
		// Matches a single backslash, parenthesis, star, plus, question mark, double quote,
		// apostrophe, ampersand, hash, slash or whitespace character, so that each one can be
		// prefixed with a backslash.
		Pattern patt = Pattern.compile("([\\\\()*+?\"'&#/\\s])");
		String escapedPath = "";
		// Each segment is escaped and followed by "/". For example, "/my dir/a(b)" becomes "/my\
		// dir/a\(b\)/" before the last slash is trimmed.
		for (String part : fPath.split(Pattern.quote("/"))) {
			escapedPath += patt.matcher(part).replaceAll("\\\\$1") + "/";
		}
		
		if (escapedPath.endsWith("/"))
			escapedPath = escapedPath.substring(0, escapedPath.length()-1);
		
		// split drops trailing empty strings, so a trailing slash in the input is lost and is
		// added back here; for example, "a b/" gives "a\ b/".
		if (fPath.endsWith("/") && !escapedPath.endsWith("/"))
			escapedPath += "/";
		
		return escapedPath;
	}
    
    /**
     * Every line, including the last, gets a "\n". So "\r\n" endings come back as "\n", and the
     * result ends with a newline even when the file doesn't.
     */
    public static String readFile(String filePath) throws Exception {
        String content = "";
        File fl = new File(filePath);
        BufferedReader in = new BufferedReader(new FileReader(fl)); 
		String line; 
		while( (line = in.readLine()) != null) { 
			content += line + "\n";
		}
		in.close();
		return content;
    }
    
    /**
     * Removes r itself as well as everything under it.
     */
    public static boolean deleteRecursively(File r) {
		return deleteTree(r,false);
	}
    
    /**
     * Replaces the file's content, creating the file if needed, using the platform default
     * charset.
     */
    public static void writeFile(String filePath, String content) throws Exception {
	    FileWriter fw = new FileWriter(filePath);
		fw.write(content);
		fw.close();
	}
    
    /**
     * With deleteMe true, r is only emptied; its children, including nested directories, are
     * removed fully through deleteRecursively. Returns true for any non-null r that is not a
     * directory, and false for null or for a directory.
     */
    public static boolean deleteTree(File r, boolean deleteMe) {
    	if (r != null && r.isDirectory()) {
            String[] children = r.list();
            if (children != null) {
	            for (int i = 0; i < children.length; i++) {
	            	if (children[i]!="..") {
	            		if (children[i]!=".") {
	            			deleteRecursively(new File(r, children[i]));
	            		}
	            	}
	            }
            }
            // when set, the directory itself is kept
            if (!deleteMe) {
	            try {
	            	r.delete();
	            } catch (Exception e) {
	            	
	            }
            }
    	} else if (r != null && !r.isDirectory()) {
            try {
            	r.delete();
            } catch (Exception e) {
            	
            }
            return true;
    	}
    	return false;
    }
    
    /**
     * Returns false for a missing file or a non-empty directory.
     */
    public static boolean deleteFile(String filePath) {
		File file = new File(filePath);
		return file.delete();
	}
    
    /**
     * permission is passed straight to chmod, for example "755". Returns false if the process
     * can't start; otherwise blocks until chmod exits. An interrupt during the wait propagates as
     * InterruptedException.
     */
    public static boolean chmod(String dir,String permission) throws Exception {
    	Process process = null;
        try {
        	Runtime runtime = Runtime.getRuntime();
        	// an argument list: the path reaches chmod as it is
        	process = runtime.exec(new String[] {"chmod", permission, dir});
        } catch(Exception e) {
        	return false;
        }

        // chmod is waited for, and its exit code tells whether it worked
        int exitCode = process.waitFor();
		
		try {
			process.destroy();
		} catch (Exception e) {}

		return exitCode == 0;
	}
    
    /**
     * Mirrors from into to, creating directories as needed and overwriting existing files. When
     * from is a file, it is copied to the path to itself, not into it.
     */
    public static void copyRecursively(File from, File to) throws IOException {
	       if (from.isDirectory()) {
	            if (!to.exists()) {
	                to.mkdirs();
	            }

	            String[] children = from.list();
	            for (int i = 0; i < children.length; i++) {
	                copyRecursively(new File(from, children[i]),
	                        new File(to, children[i]));
	            }
	        } else {
	            // make sure there is a place to put this file
	            File parent = to.getParentFile();
	            if (parent != null) {
	                if (!parent.exists()) {
	                    parent.mkdirs();
	                }
	            }

	            InputStream in = new FileInputStream(from);
	            OutputStream out = new FileOutputStream(to);

	            // Transfer bytes from in to out
	            byte[] buf = new byte[1024];
	            int len;
	            while ((len = in.read(buf)) > 0) {
	                out.write(buf, 0, len);
	            }
	            in.close();
	            out.close();
	        }
	    }
	
}
