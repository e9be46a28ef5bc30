/*
 * Plain holder tying a stop time to a short trip id and a byte route id.
 */
package com.fendara.maps;

import com.fendara.mta.alerts.TransitTime;

public class StopTimeEntry {

	public short tripId;
	public TransitTime time;
	public byte routeId;
	
	public StopTimeEntry(short trip, TransitTime t, byte route){
		tripId = trip;
		time = t;
		routeId = route;
	}
}
