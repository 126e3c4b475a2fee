/*
 * Restores a bundled zip archive into the app's data directory, and supplies the file helpers that
 * step uses. restoreBackup clears a named directory, copies a raw resource to a temporary zip
 * beside it, extracts that zip in place, deletes the zip and, on success, writes a marker file.
 * The recursive delete, unzip and resource copy are public, so other callers can use them too.
 * They report failure through a boolean result rather than a checked exception.
 */
package com.seldetra.serversultimate.packa;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ArchiveUtils {
    
    
    
    /*****************************************
     *               RESTORE
     *****************************************/
   
	public static boolean restoreBackup(Context c, int r_id, String tmpdir_name, String lock_name) {
        // The parent of getFilesDir() is the app's own data directory, and the trailing slash lets
        // the names below be appended directly.
        String paPath = c.getFilesDir().getParent()+"/";
        
        // The target directory is wiped first, so files left from an earlier restore don't mix
        // with the newly extracted ones.
        deleteRecursive(new File(paPath+"/"+tmpdir_name+"/"));

        // The && short-circuits, so unzip runs only when the whole resource was copied. It
        // extracts into paPath, so the archive itself must contain tmpdir_name for the marker
        // below to be written.
        boolean restored = copyRawResource(c, r_id , paPath+"datatemp.zip") && unzip(paPath, "datatemp.zip");
        try {
        	new File(paPath+"datatemp.zip").delete();
        } catch (Exception e) { }
        
        // only a whole restore is marked, so a failed one is tried again at the next start
        if (restored) try {
			// createNewFile throws if tmpdir_name doesn't exist, which is the case after the wipe
			// unless the archive recreated it. That failure is swallowed and the method still
			// returns true.
			new File(paPath+tmpdir_name+"/"+lock_name).createNewFile();
		} catch (Exception e) { }
        
		return restored;
	}
	
	
	
	
	
	
    
    /*****************************************
     *              generic
     *****************************************/
    
    public static boolean deleteRecursive(File r) {
		// An empty pattern excludes nothing, so everything under r is deleted, and then r itself.
		return deleteRecursiveExcept(r, "");
	}
    
    /**
     * Deletes r and its contents, skipping direct children whose names contain except. The filter
     * applies only at the top level, because children are deleted through deleteRecursive. A
     * skipped child leaves r non-empty, so r.delete() then fails silently. For example, except
     * "lock" keeps r/app.lock and r itself. Returns true for any non-null r that is not a
     * directory, including a path that doesn't exist. Returns false for null or for a directory,
     * even one that was fully removed.
     */
    public static boolean deleteRecursiveExcept(File r, String except) {
    	if (r != null && r.isDirectory()) {
            String[] children = r.list();
            for (int i = 0; i < children.length; i++) {
            	if (except.equals("") || !children[i].contains(except)) {
	            	if (children[i]!="..") {
	            		if (children[i]!=".") {
	            			deleteRecursive(new File(r, children[i]));
	            		}
	            	}
            	}
            }
            try {r.delete(); } catch (Exception e) {}
    	} else if (r != null && !r.isDirectory()) {
            try {r.delete(); } catch (Exception e) {}
            return true;
    	}
    	return false;
    }

    /**
     * Extracts every entry of location+zipFile into location, with no exclusion.
     */
    public static boolean unzip(String location, String zipFile) {
		return unzipExcept(location, zipFile, "");
	}
    
    /**
     * Entry names are appended to location as they are, so location needs a trailing separator. An
     * entry is skipped when its full target path contains except; for example, except "cache"
     * skips "files/cache/a.txt". Directory entries only create folders. File entries create any
     * missing parents and overwrite an existing file. Returns false on the first IOException,
     * leaving the entries already written in place.
     */
    public static boolean unzipExcept(String location, String zipFile, String except) {
    	//A buffer for read and write data to file
    	byte[] buffer = new byte[1024];
    	
    	try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(location + zipFile)))) {
    		ZipEntry ze = null;
    		
    		while ((ze = zis.getNextEntry()) != null) {
    			String fileName = ze.getName();
    			
    			if (!except.equals("") && (location + fileName).contains(except)) {
    				continue;
    			}

                if (ze.isDirectory()) {
                    File fmd = new File(location + fileName);
                    fmd.mkdirs();
                    continue;
                }
    			
                File file_temp_parent = new File(location + fileName);
                if (!file_temp_parent.getParentFile().exists())
                	file_temp_parent.getParentFile().mkdirs();
                
                try (FileOutputStream fout = new FileOutputStream(location + fileName)) {
    			
    			//Read	of	the	zip	file
	            int len=0;
	            // read on a ZipInputStream returns -1 at the end of the current entry, not of the
	            // archive, so each loop copies exactly one entry.
	            while ((len = zis.read(buffer)) != -1) {
	            	fout.write(buffer, 0, len);
	            }
                }
    			// closeEntry skips the rest of the entry before getNextEntry reads the next
    			// header.
    			zis.closeEntry();
    		}
		}
          
    	catch(IOException e) {
    		e.printStackTrace();
    		return false;
    	}
    	return true;
    }
    
    /**
     * Streams raw resource id to fileName in 1 KB chunks, creating or truncating the file. Returns
     * true only if the whole copy finished. Exceptions and errors are swallowed, which leaves
     * false and possibly a partial file.
     */
    public static boolean copyRawResource(Context context, int id, String fileName) {
    	boolean ret=false;
		try (OutputStream myOutput = new FileOutputStream(fileName);
			 InputStream myInput = context.getResources().openRawResource(id)) {

			//transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer))>0){
				myOutput.write(buffer, 0, length);
			}

			//The streams close at the end of the block
			myOutput.flush();
			
			ret=true;
			
		}catch(Exception generallye){
			
		}catch(Error generallye){
			String tempstring = "error 2, "+generallye.getMessage();
		}
		return ret;
    }
    
}
