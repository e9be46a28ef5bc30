package com.fendara.maps.file;

import com.fendara.mta.schedule.GTFSItem;

import java.io.File;

/**
 * Interface for processing a GTFS file.
 * 
 */
public abstract class GTFSDataResponder {

	/**
	 * Prefixes of the file names this responder receives through dataRead. The default is empty,
	 * so such a responder gets no items. The dataFinished runnable runs on its own thread.
	 */
	public String[] filesToMonitor() {
		return new String[] {};
	}

	/**
	 * Data was read, this is the overwrite class.
	 * 
	 * @param filename
	 *            name of the file being read
	 * @param item
	 *            the item loaded
	 * @param processor
	 *            the data processor
	 */
	public abstract void dataRead( String filename, GTFSItem item, GTFSDataProcessor processor );

	/**
	 * Initialize the this , this is called before the data is read.
	 * 
	 * @param gtfsCacheDirectory
	 *            the cache directory for the gtfs data
	 * @param outputDirectory
	 *            the final output directory
	 */
	public abstract void initialize( File gtfsCacheDirectory, File outputDirectory );

	/**
	 * Data was finished, this is the over write clas
	 * 
	 * @param processor
	 *            the data processor
	 * @return a runnable for completing the processing.
	 */
	public abstract Runnable dataFinished( GTFSDataProcessor processor );
}
