/*
 * Holds one displayed route step: the stop, the trip and route taken from it, the headsign and a
 * time, all set once by the constructor.
 */
package com.fendara.maps.pathfinding;

import com.fendara.mta.alerts.TransitTime;

public class DisplaySubwayEntry extends DisplayPathEntry {
	public short stopId;
	public String stopName;
	public short tripId;
	public byte routeId;
	public String routeName;
	public String headsign;
	public TransitTime time;
	
	public DisplaySubwayEntry(short sId, String sName, short tId, byte rId, String rName, String hSign, TransitTime t) {
		stopId = sId;
		stopName = sName;
		tripId = tId;
		routeId = rId;
		routeName = rName;
		headsign = hSign;
		time = t;
	}
	
	/**
	 * Every entry reports 0 as its identifier.
	 */
	@Override
	public long getId() {
		return 0L;
	}
	
}
