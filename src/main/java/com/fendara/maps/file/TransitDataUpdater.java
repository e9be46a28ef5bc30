/*
 * Builds the packaged map data from a downloaded GTFS zip. The processor passes the zip's rows to
 * the trips, stops, routes and shapes responders, which write into map_data under tempDir. The
 * transfers data is then added from a raw resource, and map_data is zipped into outputDir as
 * map_data.zip. Each step uses the output of the step before it, so the order is fixed. tempDir is
 * deleted only after the zip is written; an IOException is printed and leaves tempDir in place.
 */
package com.fendara.maps.file;

import android.content.Context;

import com.fendara.androidcore.file.FileHelper;
import com.fendara.androidcore.net.NetworkHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TransitDataUpdater
{
	private Context _context;

	public TransitDataUpdater(Context context)
	{
		// Holds the application context, which lives as long as the process, rather than the
		// context that was passed in.
		_context = context.getApplicationContext();
	}
	
	public void updateData(File tempDir, File outputDir)
	{
		GTFSDataProcessor processor = new GTFSDataProcessor();
		processor.initialize();
		
		File gtfsDirectory = new File(tempDir, "gtfs");
		gtfsDirectory.mkdir();
		
		File outputDirectory = new File(tempDir, "map_data");
		
		try
        {
            InputStream stream = NetworkHelper.downloadURL("http://www.mta.info/developers/data/nyct/subway/google_transit.zip");
            // 500 sets how many trips TripFileResponder sorts and writes to each run file.
            processor.addResponder(new TripFileResponder(500));
            processor.addResponder(new StopsFileResponder(5000));
            processor.addResponder(new RoutesFileResponder());
            processor.addResponder(new ShapesFileResponder());
            processor.processGTFSFile(stream, gtfsDirectory, outputDirectory);
            
            // Runs after processing so the transfers file lands in map_data beside the generated
            // files and is included in the zip.
            copyTransfersData(outputDirectory);
            
            Zipper zipper = new Zipper(outputDirectory, new File(outputDir, "map_data.zip"));
            zipper.zipAllFiles();
            
            System.out.println("Output: " + outputDir.getPath());
            System.out.println("Zip : " + new File(outputDir, "map_data.zip").getPath());
            System.out.println("Zip : " + new File(outputDir, "map_data.zip").exists());
            
            FileHelper.deleteRecursively(tempDir);
        }
        catch (FileNotFoundException e)
        {
	        e.printStackTrace();
        }
        catch (IOException e)
        {
	        e.printStackTrace();
        }
		
	}
	
	private void copyTransfersData(File outputDirectory)
	{
		// The resource is looked up by name at run time. If none exists the id is 0, and
		// openRawResource throws Resources.NotFoundException, which these catches do not handle.
		int transfersId = _context.getResources().getIdentifier("raw/transfers", null, _context.getPackageName());
		InputStream rawStream =  _context.getResources().openRawResource(transfersId);
		
		try (InputStream input = rawStream; FileOutputStream output = new FileOutputStream(new File(outputDirectory, "transfers")))
        {
			byte[] buffer = new byte[1024];
	        int size;
	        
			while ((size = rawStream.read(buffer)) > 0)
			{
				output.write(buffer, 0, size);
			}
        }
        catch (FileNotFoundException e)
        {
	        e.printStackTrace();
        }
        catch (IOException e)
        {
	        e.printStackTrace();
        }
	}
}
