/*
 * Builds the routes output file from a GTFS feed. As rows arrive it keeps each route in memory,
 * streams each shape's points to a temporary binary file while noting where each shape's block
 * starts, and links each route to the block of the first of its trips whose shape is known. The
 * Runnable returned at the end writes the route records, then copies each linked shape's points
 * after them and patches each record's pointer to the copy.
 */
package com.fendara.maps.file;

import android.graphics.PointF;

import com.fendara.mta.schedule.GTFSItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RoutesFileResponder extends GTFSDataResponder {

	/**
	 * Created on first call and shared by all instances.
	 */
	private static String[] _filesToMonitor;

	private File _directory;
	private short _currentShape;
	private int _currentShapePointer;
	private List<PointF> _points;
	private List<Route> _routes;
	private HashMap<Short, Integer> _shapePointers;

	private File _shapeOut;
	private File _routeOut;
	private RandomAccessFile _shapeOutFile;

	@Override
	public String[] filesToMonitor() {
		if ( _filesToMonitor == null ) {
			_filesToMonitor = new String[] { "trips", "routes", "shapes" };
		}
		return _filesToMonitor;
	}

	@Override
	public void initialize( File gtfsCacheDirectory, File outputDirectory ) {
		_directory = new File( gtfsCacheDirectory, "routes" );
		_directory.mkdir();

		// Shape ids from the processor start at 1, so -1 makes the first shapes row open a new
		// block.
		_currentShape = -1;
		_points = new ArrayList<PointF>();
		_shapePointers = new HashMap<>();
		_currentShapePointer = -1;

		_routes = new ArrayList<>();

		// The temporary shape file lives in a folder inside the unpacked feed, so it is deleted
		// with that folder once all finishers have run.
		_shapeOut = new File( _directory, "shape_temp" );
		_routeOut = new File( outputDirectory, "routes" );

		try {
			_shapeOutFile = new RandomAccessFile( _shapeOut, "rw" );
		}
		catch ( FileNotFoundException e ) {
			e.printStackTrace();
		}
	}

	@Override
	public void dataRead( String filename, GTFSItem item, GTFSDataProcessor processor ) {
		if ( filename.startsWith( "routes" ) ) {

			String routeName = item.getValue( "route_id" );

			// Route ids must come out 1, 2, 3 in routes-file order, because the trips branch finds
			// a route at list index routeId - 1.
			byte routeId = processor.getRouteId( routeName );
			String colorString = item.getValue( "route_color" );
			int color = 0;
			// route_color is read as hex, so FF0000 gives 16711680; an empty value leaves 0.
			if ( colorString.length() > 0 ) {
				color = Integer.parseInt( colorString, 16 );
			}
			_routes.add( new Route( routeId, color, routeName ) );
		}
		else if ( filename.startsWith( "shapes" ) ) {

			short shapeId = processor.getShapeId( item.getValue( "shape_id" ) );
			// Rows of one shape must be contiguous: a change of id closes the open block by
			// writing its point count and points, then opens a new one. A block is shape id
			// (short), count (short), then a lon and lat float per point; a shape id that
			// reappears later starts another block and replaces its stored offset.
			if ( _currentShape != shapeId ) {

				if ( _points.size() > 0 ) {
					try {
						_shapeOutFile.writeShort( _points.size() );
						for ( PointF p : _points ) {
							_shapeOutFile.writeFloat( p.x );
							_shapeOutFile.writeFloat( p.y );
						}
					}
					catch ( IOException e ) {
						e.printStackTrace();
					}

					_points.clear();

				}

				_currentShape = shapeId;
				try {
					// The offset is taken before the shape id is written, so it points at the
					// block's first byte.
					_currentShapePointer = (int) _shapeOutFile.getFilePointer();
					_shapePointers.put( _currentShape, _currentShapePointer );
					System.out.println( _currentShape );
					_shapeOutFile.writeShort( _currentShape );
				}
				catch ( IOException e ) {
					e.printStackTrace();
				}
			}
			// x holds longitude and y latitude.
			float x = Float.parseFloat( item.getValue( "shape_pt_lon" ) );
			float y = Float.parseFloat( item.getValue( "shape_pt_lat" ) );
			_points.add( new PointF( x, y ) );
		}
		else if ( filename.startsWith( "trips" ) ) {
			byte routeId = processor.getRouteId( item.getValue( "route_id" ) );
			Route r = _routes.get( routeId - 1 );
			// Only the first trip whose shape block is known sets a route's pointer; later trips
			// of that route change nothing.
			if ( r.shapePointer == -1 ) {
				short shapeId = processor.getShapeId( item.getValue( "shape_id" ) );
				if ( _shapePointers.containsKey( shapeId ) ) {
					int pointer = _shapePointers.get( shapeId );
					r.shapePointer = pointer;
				}
			}
		}
	}

	@Override
	public Runnable dataFinished( GTFSDataProcessor processor ) {
		// Only a change of shape id closes a block, so the last shape's points are flushed here.
		if ( _points.size() > 0 ) {

			try {

				_shapeOutFile.writeShort( _points.size() );
				for ( PointF p : _points ) {
					_shapeOutFile.writeFloat( p.x );
					_shapeOutFile.writeFloat( p.y );
				}
				_shapeOutFile.close();
			}
			catch ( IOException e ) {
				e.printStackTrace();
			}
		}
		return new RouteFinisher();
	}

	class Route {
		public byte routeId;
		public int color;
		public String routeName;
		/**
		 * -1 means no shape is linked, and the finisher leaves -1 in the output for such routes.
		 */
		public int shapePointer = -1;

		public Route( byte rId, int c, String r ) {
			routeId = rId;
			color = c;
			routeName = r;
		}
	}

	class RouteFinisher implements Runnable {

		@Override
		public void run() {
			try {
				// The processor recreates the output folder empty, so writing starts at offset 0.
				// Layout: a byte route count, then per route a byte id, int color, UTF name and
				// int shape offset.
				RandomAccessFile routes = new RandomAccessFile( _routeOut, "rw" );
				RandomAccessFile shapes = new RandomAccessFile( _shapeOut, "r" );
				long beginning = routes.getFilePointer();

				routes.writeByte( _routes.size() );
				List<Long> pointers = new ArrayList<Long>();
				for ( Route route : _routes ) {

					routes.writeByte( route.routeId );
					routes.writeInt( route.color );
					routes.writeUTF( route.routeName );
					// Each pointer slot's position is kept for patching; for one route named A the
					// count is at 0, id at 1, color at 2 to 5, name length at 6 to 7 and A at 8,
					// so the slot is at 9.
					pointers.add( routes.getFilePointer() );
					routes.writeInt( route.shapePointer );

				}
				int usedRoute = 0;
				for ( Route route : _routes ) {
					long pointer = pointers.get( usedRoute );
					usedRoute++;
					if ( route.shapePointer != -1 ) {
						// Skips the shape id, reads the count, appends count and points at the end
						// of the output, then writes that append offset into the route's slot; in
						// the one-route example the block lands at 13 and slot 9 gets 13. Routes
						// sharing a shape each get their own copy.
						shapes.seek( route.shapePointer );
						shapes.readShort();
						short count = shapes.readShort();
						long currentPointer = routes.getFilePointer();
						routes.seek( pointer );
						routes.writeInt( (int) currentPointer );
						routes.seek( currentPointer );
						routes.writeShort( count );
						for ( int i = 0; i < count; i++ ) {
							float x = shapes.readFloat();
							float y = shapes.readFloat();
							routes.writeFloat( x );
							routes.writeFloat( y );

						}

					}
				}

				routes.seek( beginning );
				routes.close();
				shapes.close();
			}
			catch ( FileNotFoundException e ) {
				e.printStackTrace();
			}
			catch ( IOException e ) {
				e.printStackTrace();
			}

		}
	}

}
