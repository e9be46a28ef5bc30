/*
 * A stop id and its time within a trip read by TripReader.
 */
package com.fendara.maps.file;

import com.fendara.mta.alerts.TransitTime;

public class TripFileStop
{
	public TransitTime time;
	public short stop;
	
	public TripFileStop(TransitTime time, short stop)
	{
		this.time = time;
		this.stop = stop;
	}
	
}
