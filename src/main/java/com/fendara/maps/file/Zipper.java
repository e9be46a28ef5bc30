/*
 * Packs the direct children of a directory, either all of them or those a filter accepts, into a
 * zip file as flat entries named after each file. The output file is overwritten, and on any
 * IOException it is deleted before the exception is passed on.
 */
package com.fendara.maps.file;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Zipper
{
	private File _directory;
	private File _outputFile;
	
	public Zipper(File directory, File outputFile)
	{
		_directory = directory;
		_outputFile = outputFile;
	}
	
	public void zipAllFiles() throws IOException
	{
		File[] files = _directory.listFiles();
		zipFiles(files);
	}
	
	public void zipFiles(FileFilter filter) throws IOException
	{
		File[] files = _directory.listFiles(filter);
		zipFiles(files);
	}
	
	private void zipFiles(File[] files) throws IOException
	{
		try (ZipOutputStream zout = new  ZipOutputStream(new BufferedOutputStream(
                new FileOutputStream(_outputFile))))
		{
			// Subdirectories are not walked; opening one as a FileInputStream throws, and the zip
			// is then removed.
			for(File f : files)
			{
				ZipEntry ze = new ZipEntry(f.getName());
		        zout.putNextEntry(ze);
		        
		        try (FileInputStream stream = new FileInputStream(f))
		        {
			        byte[] buffer = new byte[1024];
					
					int count = -1;
					
					while((count = stream.read(buffer)) != -1)
					{
						zout.write(buffer, 0, count);
					}
		        }
		        zout.closeEntry();
			}
		}
		catch (IOException e)
		{
			// an incomplete zip must not replace the map data
			_outputFile.delete();
			throw e;
		}
	}
}
