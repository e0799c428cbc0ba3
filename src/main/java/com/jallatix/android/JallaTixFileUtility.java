/*
 * Whole-file text read and write helpers that swallow every exception: readStringFromFile returns
 * null on failure such as a missing file, and writeStringToFile replaces the file and does nothing
 * visible on error.
 */
package com.jallatix.android;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class JallaTixFileUtility {

	public static String readStringFromFile(File file) {
    	String str = null;
    	
    	try {
    		FileReader reader = new FileReader(file);
    		StringBuffer buffer = new StringBuffer();
    		char[] cbuffer = new char[1024];
    		int n = -1;
    		
    		// Reads in 1024-char chunks, appending only the n chars actually read.
    		while ((n = reader.read(cbuffer)) != -1) {
    			buffer.append(cbuffer, 0, n);
    		}
    		
    		reader.close();
    		str = buffer.toString();
    	} catch (Exception e) {
    	}
    	
    	return str;
    }
    
    public static void writeStringToFile(File file, String str) {
    	try {
    		if (file.exists()) {
    			file.delete();
    		}
    		file.createNewFile();
    		
			FileWriter writer = new FileWriter(file);
			writer.write(str);
			writer.close();
    	} catch (Exception e) {
    	}
    }
}
