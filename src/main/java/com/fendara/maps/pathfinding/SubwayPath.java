/*
 * One scheduled hop from a stop to the next stop on a given trip, with its departure and arrival
 * times; nodes keep these sorted by departure.
 */
package com.fendara.maps.pathfinding;

import com.fendara.mta.alerts.TransitTime;

public class SubwayPath {

	public SubwayPathNode nextNode;
	public TransitTime startTime;
	public TransitTime arrivalTime;
	public short tripId;
	
	public SubwayPath(SubwayPathNode next, TransitTime start, TransitTime arrival, short trip) {
		nextNode = next;
		startTime = start;
		arrivalTime = arrival;
		tripId = trip;
	}
	
}
