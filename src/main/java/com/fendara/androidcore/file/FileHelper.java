/*
 * Deletes a file or a folder tree children-first, and returns false if any deletion failed while
 * still attempting every other one.
 */
package com.fendara.androidcore.file;

import java.io.File;

public class FileHelper {
	public static boolean deleteRecursively(File fileOrFolder) {
		boolean success = true;
		if (fileOrFolder.isDirectory()) {
			// Delete the folder's contents
			for (File f : fileOrFolder.listFiles()) {
				success = deleteRecursively(f) && success;
			}
		}
		
		return fileOrFolder.delete() && success;
	    
	}	
}
