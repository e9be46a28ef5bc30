/*
 * Process-wide lazily created holder of transit map data kept in the app's private mapData
 * directory. initializeIfNeeded must run first: it stores the application context and fills the
 * directory, unpacking either a waiting map_data.zip or, when expected files are missing, the
 * bundled raw zip, and copying the bundled land map. The getters then build stops, routes, trips,
 * shapes and the background from files there, caching all but the transfers and shapes readers,
 * which are opened anew per call. Failures are printed, leaving null or partly loaded results.
 */
package com.fendara.maps;

import android.content.Context;

import com.fendara.androidcore.file.FileHelper;
import com.fendara.maps.file.ShapesReader;
import com.fendara.maps.file.SubwayStopReader;
import com.fendara.maps.file.TransitDataUpdater;
import com.fendara.maps.file.TripReader;
import com.fendara.maps.file.Unzipper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class MapData {

	private static MapData _instance;

	public static MapData getInstance() {
		if (_instance == null) {
			_instance = new MapData();
		}
		return _instance;
	}
	
	private Context _appContext;
	private SubwayStops _stops;
	private SubwayRoutes _routes;
	private TripReader _tripReader;
	private List<MapShape> _shapes;
	private ShapesReader _shapesReader;
	private MapBackground _background;
	private File _mapDataDir;
	
	private MapData() {
	}
	
	/**
	 * Resolves the data directory itself instead of using the cached field, so it does not depend
	 * on initializeIfNeeded; the cache subfolder is wiped and recreated as scratch space for the
	 * updater.
	 */
	public void updateData(Context context) {
		File mapData = context.getApplicationContext().getDir("mapData", Context.MODE_PRIVATE);
		
		File tempMapData = new File(context.getCacheDir(), "temp");
		
		if (tempMapData.exists()) {
			FileHelper.deleteRecursively(tempMapData);
		}
		
		tempMapData.mkdir();
		System.out.println(tempMapData.getPath() + " : " + tempMapData.exists());
		
		TransitDataUpdater updater = new TransitDataUpdater(context);
		
		updater.updateData(tempMapData, mapData);
	}
	
	/**
	 * The null context check makes the body run once per process, and synchronized keeps
	 * concurrent first calls from unpacking twice.
	 */
	public synchronized void initializeIfNeeded(Context c) {
		if (this._appContext == null) {
			this._appContext = c.getApplicationContext();
			
			_mapDataDir = _appContext.getDir("mapData", Context.MODE_PRIVATE);
			
			File mapDataZip = new File(_mapDataDir, "map_data.zip");
			System.out.println("Temp folder : " + mapDataZip.getPath());
			
			// A zip in the data directory is unpacked over the existing files and then deleted, so
			// later starts fall through to the file check; if opening it fails, the deletion is
			// skipped.
			if (mapDataZip.exists()) {
				try {
					InputStream data = new FileInputStream(mapDataZip);
					Unzipper unzipper = new Unzipper(data);
					unzipper.unZip(_mapDataDir);
					mapDataZip.delete();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				
				// The land map is copied again from its raw resource whenever a zip is unpacked.
				int id = _appContext.getResources().getIdentifier("raw/land_map", null, _appContext.getPackageName());
	    		
				InputStream toCopy = _appContext.getResources().openRawResource(id);
				
				try (InputStream input = toCopy; FileOutputStream output = new FileOutputStream(new File(_mapDataDir, "land_map"))) {
					byte[] buffer = new byte[1024];
	  
					// read returns -1 at end of stream, which the len <= 0 test catches; each
					// chunk is at most 1024 bytes.
					while (true) {
						int len = toCopy.read(buffer);
						if (len <= 0) { break; }
						output.write(buffer, 0, len);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else if (!checkMapDirectory(_mapDataDir)) {
				// Reached when no zip is waiting and any of the five expected files is missing;
				// everything is restored from bundled resources.
				int id = _appContext.getResources().getIdentifier("raw/map_data", null, _appContext.getPackageName());
	    		
				InputStream toStream = _appContext.getResources().openRawResource(id);
				
				Unzipper unzipper = new Unzipper(toStream);
				
				unzipper.unZip(_mapDataDir);
				
				id = _appContext.getResources().getIdentifier("raw/land_map", null, _appContext.getPackageName());
	    		
				toStream = _appContext.getResources().openRawResource(id);
				
				try (InputStream input = toStream; FileOutputStream output = new FileOutputStream(new File(_mapDataDir, "land_map"))) {
					byte[] buffer = new byte[1024];
	  
					while (true) {
						int len = toStream.read(buffer);
						if (len <= 0) { break; }
						output.write(buffer, 0, len);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				System.out.println("loaded!");
			}
			
			System.out.println("done");
		}
	}
	
	public SubwayStops getSubwayStops() {
		if (_stops == null) {
			_stops = new SubwayStops();
			try {
				// An IOException still leaves the object cached, so later calls never retry the
				// load.
				_stops.initialize(new File(_mapDataDir, "stops"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return _stops;
	}
	
	public SubwayRoutes getSubwayRoutes() {
		if (_routes == null) {
			_routes = new SubwayRoutes();
			try {
				_routes.initialize(new File(_mapDataDir, "routes"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return _routes;
	}
	
	public TripReader getTripReader() {
		if (_tripReader == null) {
			File trips = new File(_mapDataDir, "trips");
			
			_tripReader = new TripReader();
			_tripReader.initialize(trips);
		}
    	return _tripReader;
	}
	
	public SubwayStopReader getTransfersReader() {
		// Returns null when the file cannot be opened; each call opens a new reader.
		File transfers = new File(_mapDataDir, "transfers");

		SubwayStopReader reader = null;

		try {
			reader = new SubwayStopReader(transfers);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return reader;
	}
	
	public ShapesReader getShapesReader() {
		File shapes = new File(_mapDataDir, "shapes");

		ShapesReader reader = null;

		try {
			// The file handle passes to the reader and is not closed here.
			RandomAccessFile access = new RandomAccessFile(shapes, "r");
			reader = new ShapesReader(access);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return reader;
	}

    public List<MapShape> getShapes() {
    	if (_shapes == null) {
    		_shapes = new ArrayList<MapShape>();
    		ShapesReader reader = getShapesReader();
    		// A null reader leaves an empty list cached; otherwise shapes are read until getNext
    		// returns null.
    		while(reader != null) {
    			MapShape next = reader.getNext();
    			
    			if (next == null) {
    				break;
    			}
    			_shapes.add(next);
    		}
    	}
    	
    	return _shapes;
    }
    
    public MapBackground getBackground() {
    	if (_background == null) {
    		_background = new MapBackground(new File(_mapDataDir, "land_map"));
    		try {
				_background.load();
			} catch (IOException e) {
				e.printStackTrace();
				// Clearing the field makes the next call retry the load, while this call returns
				// null.
				_background = null;
			}
    	}
    	
    	return _background;
    }
    
    private static boolean checkMapDirectory(File dir) {
    	int validFound = 0;
    	
		// Directory entry names are unique, so a count of five means all required files exist.
		for (String search : dir.list()) {
			if (search.equals("stops")) {
				validFound++;
			}
			else if (search.equals("trips")) {
				validFound++;
			}
			else if (search.equals("transfers")) {
				validFound++;
			}
			else if (search.equals("routes")) {
				validFound++;
			}
			else if(search.equals("shapes")) {
				validFound++;
			}
		}
		
		return validFound == 5;
    }
}
