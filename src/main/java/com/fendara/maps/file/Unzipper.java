/*
 * Extracts a zip stream into a directory and returns that directory, or null if reading or writing
 * fails. Entries keep their relative paths, and parent directories are created as needed. The
 * target itself is made with mkdir, so its parent must already exist.
 */
package com.fendara.maps.file;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unzipper
{
	private InputStream _stream;
	
	public Unzipper(InputStream stream)
	{
		_stream = stream;
	}
	
	public File unZip(File outputDir, String newFolderName)
	{
		return unZip(new File(outputDir, newFolderName));
	}
	
	public File unZip(File outputDir)
	{
		// Closing the ZipInputStream also closes the stream given to the constructor.
		try (ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(_stream)))
		{
			outputDir.mkdir();
		
			ZipEntry zipEntry = null;
		
			while((zipEntry = zipInputStream.getNextEntry()) != null)
			{
				String filename = zipEntry.getName();
				File output = new File(outputDir, filename);
				
				// Skip entries whose path would leave the target directory
				if(!output.getCanonicalPath().startsWith(outputDir.getCanonicalPath() + File.separator))
				{
					continue;
				}
				
				if(zipEntry.isDirectory())
				{
					output.mkdirs();
					continue;
				}
				// Parents are created because a file entry can come before its directory entry, or
				// without one.
				output.getParentFile().mkdirs();
				
				try (FileOutputStream outputStream = new FileOutputStream(output))
				{
					byte[] buffer = new byte[1024];
					
					int count = -1;
					
					while((count = zipInputStream.read(buffer)) != -1)
					{
						outputStream.write(buffer, 0, count);
					}
				}
			}
			
			return outputDir;
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		return null;
	}
}
