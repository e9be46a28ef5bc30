/*
 * Reads a GTFS text file row by row: the first line gives the column names, and each
 * getNextGTFSItem call maps the next line's fields onto them, returning null at end of file.
 */
package com.fendara.maps.file;

import com.fendara.mta.schedule.GTFSItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class GTFSReader {

	private BufferedReader _reader;
	private String[] _headers;

	public GTFSReader( File gtfsFile ) throws IOException {
		_reader = new BufferedReader( new FileReader( gtfsFile ) );
		_headers = _reader.readLine().split( "," );
	}

	public GTFSItem getNextGTFSItem() throws IOException {
		String line = _reader.readLine();
		if ( line != null ) {
			GTFSItem item = new GTFSItem();
			// split on commas that are outside of double quotes
			final String regex = ",(?=(?:(?:[^\"]*+\"){2})*+[^\"]*+$)";

			// Limit -1 keeps trailing empty fields and quotes stay in values, so 1,"A, B", gives
			// 1, "A, B" and an empty third field.
			String[] values = line.split( regex, -1 );
			for ( int i = 0; i < values.length; i++ ) {
				item.setValue( _headers[ i ], values[ i ] );
			}
			return item;
		}
		else {
			return null;
		}
	}

	public void close() throws IOException {
		_reader.close();
	}

}
