/*
 * Holds one trip as TripReader parses it from the trips file: its trip id, route id, headsign and
 * its ordered stops with their times.
 */
package com.fendara.maps.file;

import java.util.List;

public class TripFileEntry
{
	private List<TripFileStop> _stops;
	private short _tripId;
	private byte _routeId;
	private String _headsign;
	
	public TripFileEntry(List<TripFileStop> stops, short tripId, byte routeId, String headsign)
	{
		_stops = stops;
		_tripId = tripId;
		_routeId = routeId;
		_headsign = headsign;
	}
	
	public List<TripFileStop> getStops() 
	{
		return _stops;
	}

	public short getTripId() 
	{
		return _tripId;
	}

	public byte getRouteId() 
	{
		return _routeId;
	}

	public String getHeadsign() 
	{
		return _headsign;
	}
}
