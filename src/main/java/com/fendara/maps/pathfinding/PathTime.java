/*
 * Search label stored on each node: the trip and time at which the node was reached, the node it
 * came from, and the transfers used so far. Both orderings add 30 per transfer on top of the
 * minute difference, so partial routes rank by a single number.
 */
package com.fendara.maps.pathfinding;

import com.fendara.mta.alerts.TransitTime;

public class PathTime implements Comparable<PathTime> {

	private short _tripId;
	private TransitTime _time;
	private SubwayPathNode _previousNode;
	private byte _penalties;
	private static final int _penalty = 30;
	
	public PathTime(short tripId, TransitTime tripTime, SubwayPathNode previousNode) {
		_tripId = tripId;
		_time = tripTime;
		_previousNode = previousNode;
		_penalties = 0;
	}
	
	public short getTripId() {
		return _tripId;
	}
	
	public void setTripId(short id) {
		_tripId = id;
	}
	
	public TransitTime getTripTime() {
		return _time;
	}
	
	/**
	 * Writes into the existing time object instead of replacing it, so the label never holds the
	 * caller's object.
	 */
	public void setTripTime(int hour, int minute) {
		_time.hour = hour;
		_time.minute = minute;
	}
	
	public SubwayPathNode previousNode() {
		return _previousNode;
	}
	
	public void setPreviousNode(SubwayPathNode node) {
		_previousNode = node;
	}
	
	public void setPenalties(byte penalties) {
		_penalties = penalties;
	}
	
	public void addPenalty() {
		++_penalties;
	}
	
	public byte getPenalties() {
		return _penalties;
	}
	
	public void reset() {
		_tripId = -1;
		_previousNode = null;
		_time.hour = 0;
		_time.minute = 0;
		_penalties = 0;
	}
	
	/**
	 * Negative when arriving at the given time with the given transfer count beats this label. For
	 * example, arriving 5 earlier but with one more transfer gives -5 + 30 = 25, so that arrival
	 * does not beat it.
	 */
	public int compareReversed(TransitTime time, byte penalties, short tripId) {
		int minDif = time.compare(_time);
		
		// 30 minutes is how much we increase the penalty each time you have to transfer
		int penalty = (penalties - _penalties) * _penalty;
		return (minDif + penalty);
	}

	@Override
	public int compareTo(PathTime another) {
		
		// take time into account
		int minDif = _time.compare(another._time);
		
		// take penalties into account
		int penalty = (_penalties - another._penalties) * _penalty;
		
		return minDif + penalty;
		
	}
	
}
