/*
 * Drives the conversion of a zipped GTFS feed. It unpacks the feed into a cache folder, hands each
 * row of each text file to the registered responders that watch that file, then runs each
 * responder's finishing work on its own thread and waits for all of them before removing the
 * unpacked files. It also hands out small numeric ids for trip, stop, service, route and shape
 * strings, so responders share one mapping through the processor they are passed. Files are read
 * in a fixed order, so responders can rely on routes and shapes being seen before trips.
 */
package com.fendara.maps.file;

import com.fendara.androidcore.file.FileHelper;
import com.fendara.mta.schedule.GTFSItem;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GTFSDataProcessor {
 
	/**
	 * Sorts ascending by a rank taken from the name prefix: stop_times 20, trips 15, shapes 10,
	 * anything else 0. So routes.txt (0) comes before shapes.txt (10), then trips.txt (15), and
	 * stop_times.txt (20) is read last.
	 */
	private Comparator<File> _gtfsFileComparator = new Comparator<File>() {

		@Override
		public int compare( File lhs, File rhs ) {
			return value( lhs ) - value( rhs );
		}

		private int value( File f ) {
			return f.getName().startsWith( "stop_times" ) ? 20 : ( f.getName().startsWith( "trips" ) ? 15 : ( f.getName().startsWith( "shapes" ) ? 10 : 0 ) );
		}
	};

	private List<GTFSDataResponder> _responders = new ArrayList<GTFSDataResponder>();
	/**
	 * Each map pairs a feed id string with the number handed out for it; the matching _next
	 * counter holds the number the next unseen string will get.
	 */
	private HashMap<String, Short> _tripIds = new HashMap<>();
	private HashMap<String, Short> _stopIds = new HashMap<>();
	private short _nextTripId;
	private short _nextStopId;

	private HashMap<String, Short> _serviceIds = new HashMap<>();
	private HashMap<String, Byte> _routeIds = new HashMap<>();
	private HashMap<String, Short> _shapeIds = new HashMap<>();
	private byte _nextRouteId;
	private short _nextServiceId;
	private short _nextShapeId;
	
	/**
	 * Must run before any lookup: the counters default to 0, and this makes the first new string
	 * of each kind get 1. The maps are not cleared.
	 */
	public void initialize() {
		_nextServiceId = 1;
		_nextStopId = 1;
		_nextTripId = 1;
		_nextRouteId = 1;
		_nextShapeId = 1;
	}

	/**
	 * A known string returns its stored id; a new one takes the counter value and advances it, so
	 * ids come out 1, 2, 3 in order of first request. The stop, service, route and shape lookups
	 * follow the same pattern.
	 */
	public short getTripId( String idString ) {
		if ( !_tripIds.containsKey( idString ) ) {
			short id = _nextTripId;
			_tripIds.put( idString, _nextTripId );
			_nextTripId++;
			return id;
		}
		else {
			return _tripIds.get( idString );
		}
	}

	public short getStopId( String idString ) {
		if ( !_stopIds.containsKey( idString ) ) {
			System.out.println( idString + " " + _nextStopId );
			short id = _nextStopId;
			_stopIds.put( idString, _nextStopId );
			_nextStopId++;
			return id;
		}
		else {
			return _stopIds.get( idString );
		}
	}

	public short getServiceId( String idString ) {
		if ( !_serviceIds.containsKey( idString ) ) {
			short id = _nextServiceId;
			_serviceIds.put( idString, _nextServiceId );
			_nextServiceId++;
			return id;
		}
		else {
			return _serviceIds.get( idString );
		}
	}

	/**
	 * The route counter is a byte, so past 127 routes it wraps to negative values under Java's
	 * narrowing arithmetic.
	 */
	public byte getRouteId( String idString ) {
		if ( !_routeIds.containsKey( idString ) ) {
			byte id = _nextRouteId;
			_routeIds.put( idString, _nextRouteId );
			_nextRouteId++;
			return id;
		}
		else {
			return _routeIds.get( idString );
		}
	}

	public short getShapeId( String idString ) {
		if ( !_shapeIds.containsKey( idString ) ) {
			short id = _nextShapeId;
			_shapeIds.put( idString, _nextShapeId );
			_nextShapeId++;
			return id;
		}
		else {
			return _shapeIds.get( idString );
		}
	}

	/**
	 * Reverse lookup by scanning every shape entry; returns an empty string when no string maps to
	 * id.
	 */
	public String getShapeName(short id) {
		for ( Map.Entry<String, Short> entry : _shapeIds.entrySet() ) {
			if ( id == entry.getValue() ) {
				return entry.getKey();
			}
		}
		return "";	
	}

	/**
	 * Set the trip id, load from old files.
	 * 
	 * @param idString
	 *            the string id
	 * @param id
	 *            the short id
	 */
	public void setTripId( String idString, short id ) {
		_tripIds.put( idString, id );
	}

	/**
	 * Set the stop id, load from old files.
	 * 
	 * @param idString
	 *            the string id
	 * @param id
	 *            the short id
	 */
	public void setStopId( String idString, short id ) {
		_stopIds.put( idString, id );
	}

	/**
	 * Set the service id, load from old files.
	 * 
	 * @param idString
	 *            the string id
	 * @param id
	 *            the short id
	 */
	public void setServiceId( String idString, short id ) {
		_serviceIds.put( idString, id );
	}

	/**
	 * Set the route id, load from old files.
	 * 
	 * @param idString
	 *            the string id
	 * @param id
	 *            the short id
	 */
	public void setRouteId( String idString, byte id ) {
		_routeIds.put( idString, id );
	}

	/**
	 * Add a data responder.
	 * 
	 * @param responder
	 *            the data responder.
	 */
	public void addResponder( GTFSDataResponder responder ) {
		_responders.add( responder );
	}

	/**
	 * Process a gtfs file.
	 * 
	 * @param gtfsStream
	 *            input stream of the file
	 * @param cacheDirectory
	 *            internal cache directory
	 * @param outputDirectory
	 *            the output directory
	 */
	public void processGTFSFile( InputStream gtfsStream, File cacheDirectory, File outputDirectory ) {
		Unzipper unzipper = new Unzipper( gtfsStream );

		// Any earlier gtfsData folder is removed and recreated so files from a previous run are
		// not processed.
		File dir = new File( cacheDirectory, "gtfsData" );
		if ( dir.exists() ) {
			FileHelper.deleteRecursively( dir );
		}
		dir.mkdir();
		System.out.println( dir.getPath() + " : " + dir.exists() );
		// The output folder is emptied the same way, so responders write into a fresh folder.
		if ( outputDirectory.exists() ) {
			FileHelper.deleteRecursively( outputDirectory );
		}
		outputDirectory.mkdir();
		dir = unzipper.unZip( cacheDirectory, "gtfsData" );
		// A null result from unZip ends processing before any responder is initialized.
		if ( dir == null ) {
			return;
		}

		// Responders are initialized before the folder is listed, so a subfolder they create
		// there, like the one RoutesFileResponder makes, already exists when listing.
		for ( GTFSDataResponder responder : _responders ) {
			responder.initialize( dir, outputDirectory );
		}

		// Only plain files are kept, which leaves out such responder subfolders.
		List<File> files = Arrays.asList( dir.listFiles( new FileFilter() {
			@Override
			public boolean accept( File pathname ) {
				return pathname.isFile();
			}
		} ) );

		Collections.sort( files, _gtfsFileComparator );
		for ( File file : files ) {
			try {
				System.out.println( "Processing " + file );

				// Files no responder watches are skipped without being opened.
				List<GTFSDataResponder> responders = getRespondersForFile( file );
				if ( responders.size() > 0 ) {
					GTFSReader reader = new GTFSReader( file );
					while ( true ) {
						GTFSItem item = reader.getNextGTFSItem();
						if ( item == null ) {
							break;
						}
						for ( GTFSDataResponder responder : responders ) {
							responder.dataRead( file.getName(), item, this );
						}
					}
				}
			}
			catch ( IOException e ) {
				// A read failure is logged and the loop moves on; rows already delivered from that
				// file stay delivered.
				e.printStackTrace();
			}
		}

		List<Thread> runnerThreads = new ArrayList<>();
		for ( GTFSDataResponder responder : _responders ) {
			// dataFinished itself runs on the calling thread, one responder after another; only
			// the returned Runnables run in parallel.
			Runnable respondRunnable = responder.dataFinished( this );
			Thread newThread = new Thread( respondRunnable );
			newThread.start();
			runnerThreads.add( newThread );
		}

		// Every thread is joined before the unpacked folder is deleted, because finishing work may
		// still read files inside it, such as the temporary shape file.
		for ( Thread thread : runnerThreads ) {
			try {
				thread.join();
			}
			catch ( InterruptedException e ) {
				e.printStackTrace();
			}
		}

		if ( dir.exists() ) {
			FileHelper.deleteRecursively( dir );
		}

	}

	/**
	 * Find the responders for a given filename.
	 * 
	 * @param file
	 *            the file name
	 * @return a list of responders
	 */
	private List<GTFSDataResponder> getRespondersForFile( File file ) {
		// Matching is by name prefix, so with prefixes trips, routes and shapes the file
		// shapes.txt matches; the break adds a responder once even when several prefixes match,
		// and responders keep the order they were added in.
		List<GTFSDataResponder> responders = new ArrayList<>();
		for ( GTFSDataResponder responder : _responders ) {
			for ( String fileToMonitor : responder.filesToMonitor() ){
				if ( file.getName().startsWith( fileToMonitor ) ) {
					responders.add( responder );
					break;
				}
			}
		}
		return responders;
	}
}
