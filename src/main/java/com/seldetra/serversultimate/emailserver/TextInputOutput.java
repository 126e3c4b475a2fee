/*
 * Static helpers that read and write text files under an "emailserver" folder. The folder sits in
 * external storage when FileHelper reports it mounted, otherwise in the download cache directory.
 * getText returns the file as one string joined with "\n", and getTextAsList returns its lines.
 * Both setText overloads create the folder and file, overwrite the content and return 0, or -1 if
 * the write fails. Read failures never throw: getText returns an error message instead of file
 * content, and getTextAsList returns whatever lines it read.
 */
package com.seldetra.serversultimate.emailserver;

import android.os.Environment;

import com.seldetra.serversultimate.packa.FileHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/*
 * Provides an API for Input Output streams for a text file.
 */
public class TextInputOutput {

	public static String getText(String filename) {
		String returned = "";
		BufferedReader  br;
		String line;
		
		if (FileHelper.isExternalStorageMounted())
			filename = Environment.getExternalStorageDirectory() + "/emailserver/" + filename;
		else
			filename = Environment.getDownloadCacheDirectory() + "/emailserver/" + filename;
		
		try {
			br =
				new BufferedReader(new InputStreamReader(new FileInputStream(filename)));
			while ((line = br.readLine()) != null) {
				// A newline is added only once the result is non-empty. Lines "a", "b" give
				// "a\nb", but lines "", "b" give just "b", and the final line break of the file is
				// never kept.
				if (!returned.equals("")) {
					returned += "\n" + line;
				} else {
					returned += line;
				}
			}
			br.close();
		} catch (IOException e) {
			// On failure the returned string is this message, not file content, so callers cannot
			// tell the two apart by type.
			returned = "IO Error 1:" + e.getMessage();
		}
		return returned;
	}
	
	public static List<String> getTextAsList(String filename) {
		List<String> str = new ArrayList<String>();
		String line;
		
		if (FileHelper.isExternalStorageMounted())
			filename = Environment.getExternalStorageDirectory() + "/emailserver/" + filename;
		else
			filename = Environment.getDownloadCacheDirectory() + "/emailserver/" + filename;
		
		try {
			BufferedReader br =
				new BufferedReader(new InputStreamReader(new FileInputStream(filename)));
			while ((line = br.readLine()) != null) {
				str.add(line);
			}
			br.close();
		} catch (IOException e) {
			// A missing file gives an empty list, and a failure partway through returns the lines
			// read up to that point.
			System.out.println("IO Error 2:" + e.getMessage());
		}
		return str;
	}
	
	public static int setText(String filename, String textToSave) {
		final String fileName;
		int error = 0;
		
		if (FileHelper.isExternalStorageMounted())
			fileName = Environment.getExternalStorageDirectory() + "/emailserver/" + filename;
		else
			fileName = Environment.getDownloadCacheDirectory() + "/emailserver/" + filename;
		
		
		File f=new File(fileName);
		// Creates the emailserver folder if needed, so a first write also works on a fresh device.
		f.getParentFile().mkdirs();
		
		if (!f.exists()) {			
			try {
				f.createNewFile();
			} catch (IOException e) {
				System.out.println("IO Error 6:" + e.getMessage());
			}
		}
		
		PrintWriter out;
		try {
			// FileWriter is opened without append, so any existing content is replaced, using the
			// platform default charset.
			out = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
			out.write(textToSave);
			out.close();
		} catch (IOException e) {
			// Only a failure while opening or writing sets -1; a failed createNewFile above is
			// printed, and the write is still attempted.
			error = -1;
			System.out.println("IO Error 3:" + e.getMessage());
		}
		return error;
	}
	
	public static int setText(String filename, List<String> textToSave) {
		final String fileName;
		int error = 0;
		
		if (FileHelper.isExternalStorageMounted())
			fileName = Environment.getExternalStorageDirectory() + "/emailserver/" + filename;
		else
			fileName = Environment.getDownloadCacheDirectory() + "/emailserver/" + filename;
		
		File f=new File(fileName);
		f.getParentFile().mkdirs();
		
		if (!f.exists()) {			
			try {
				f.createNewFile();
			} catch (IOException e) {
				System.out.println("IO Error 5:" + e.getMessage());
			}
		}
		
		PrintWriter out;
		try {
			out = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
			if (textToSave.size() > 0) {
				for (String str : textToSave) {
					// Every line gets a trailing "\n", so ["a", "b"] writes "a\nb\n"; an empty
					// list leaves an empty file.
					out.write(str + "\n");
				}
			}
			out.close();
		} catch (IOException e) {
			error = -1;
			System.out.println("IO Error 4:" + e.getMessage());
		}
		return error;
	}
}
