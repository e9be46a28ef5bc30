/*
 * A route built one stop at a time for the multi-path search. Each constructor call copies a prior
 * path and appends one stop, carrying forward the real travel time and a separate trip-change
 * penalty. compareTo orders paths by the sum of the two, so a priority queue pops the cheapest
 * path first.
 */
package com.fendara.maps.pathfinding;

import com.fendara.mta.alerts.TransitTime;

import java.util.ArrayList;
import java.util.List;

public class FullPath implements Comparable<FullPath> {

	private List<PathEntry> _path;
	private TransitTime _realCost;
	private TransitTime _penalties;
	
	public FullPath(FullPath path, SubwayPathNode newNode, TransitTime arrivalTime, short tripId) {
		PathEntry newEntry = new PathEntry(newNode, arrivalTime, tripId);
		// A null or empty prior path starts a fresh route whose costs are both zero.
		if (path == null || path.getPath().size() == 0) {
			_path = new ArrayList<PathEntry>();
			_path.add(newEntry);
			_realCost = new TransitTime(0,0);
			_penalties = new TransitTime(0,0);
		} else {
			// clone the current path
			_path = new ArrayList<PathEntry>(path.getPath());
			PathEntry last = path.getEndNode();
			_path.add(newEntry);
			// calculate the real cost of the path
			_realCost = path._realCost.add(arrivalTime.subtract(last.arrivalTime));
			_penalties = path._penalties;
			// Changing trip adds the finder's fixed 0:15 penalty, so that same 0:04 step taken on
			// a new trip raises the penalized cost by 0:19.
			if (last.tripId != tripId) {
				_penalties = _penalties.add(SubwayPathFinder.getInstance().getPenalty());
			}
		}
	}
	
	public TransitTime getPenalizedCost() {
		return _realCost.add(_penalties);
	}
	
	public TransitTime getRealCost() {
		return _realCost;
	}
	
	public List<PathEntry> getPath() {
		return _path;
	}
	
	public PathEntry getEndNode() {
		return _path.size() > 0 ? _path.get(_path.size() - 1) : null; 
	}
	
	@Override
	public int compareTo(FullPath another) {
		return getPenalizedCost().compare(another.getPenalizedCost());
	}
	
	public class PathEntry {
		public SubwayPathNode node;
		public TransitTime arrivalTime;
		public short tripId;
		
		public PathEntry(SubwayPathNode n, TransitTime arrival, short trip) {
			node = n;
			arrivalTime = arrival;
			tripId = trip;
		}
		
	}
	
}
