/*
 * Loads the route table from a file: a byte count, then per route an id byte, color int, UTF name
 * and the int offset of its shape.
 */
package com.fendara.maps;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubwayRoutes {

	private List<SubwayRoute> _routes;
	private HashMap<Byte, SubwayRoute> _routeMap;
	
	public void initialize(File routesFile) throws IOException{
		RandomAccessFile input = new RandomAccessFile(routesFile, "r");
		try {
			_routes = new ArrayList<SubwayRoute>();
			_routeMap = new HashMap<Byte, SubwayRoute>();
			// Signed byte, so a count above 127 reads negative and no routes load.
			byte noRoutes = input.readByte();
			System.out.println("Routes: " + noRoutes);
			for(int i=0;i<noRoutes;i++){
				byte id = input.readByte();
				int color = input.readInt();
				String name = input.readUTF();
				int dataPointer = input.readInt();
				// Saves the position after this entry because loading the shape seeks elsewhere.
				long current = input.getFilePointer();
				SubwayRoute route = SubwayRoute.loadFromFile(input, dataPointer, id, color, name);
				input.seek(current);
				_routes.add(route);
				// With a repeated id the list keeps both routes but the map keeps the last.
				_routeMap.put(route.getId(), route);
			}
		} finally {
			input.close();
		}
	}
	
	public List<SubwayRoute> getRoutes(){
		return _routes;
	}
	
	public SubwayRoute getRoute(byte id){
		return _routeMap.get(id);
	}
	
	
}
