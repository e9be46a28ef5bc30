/*
 * Graph node for one stop: it holds the trip edges leaving the stop sorted by departure, walking
 * transfers to other stops, the search label and a visit counter. A query by time skips edges that
 * leave earlier. The remaining edges of this stop and of every transfer partner are then chained
 * into one iterator.
 */
package com.fendara.maps.pathfinding;

import com.fendara.mta.alerts.TransitTime;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class SubwayPathNode {

	private short _id;
	private List<SubwayPath> _nextStops;
	private List<Transfer> _transfers;
	private List<SubwayPath> _transferPaths;
	
	private PathTime _pathTime;
	
	/**
	 * Number of times the node was queued or popped in a search; the finder clears it before each
	 * search.
	 */
	private byte _count;
	
	public SubwayPathNode(short id) {
		_id = id;
		_nextStops = new ArrayList<SubwayPath>();
		_transfers = new ArrayList<Transfer>();
		_transferPaths = new ArrayList<SubwayPath>();
		_pathTime = new PathTime((short)-1, new TransitTime(0,0), null);
	}
	
	public short getId() {
		return _id;
	}
	
	public ListIterator<SubwayPath> getNextStops(TransitTime start) {
		
		int i;
		// Finds the first edge that does not depart before start; because the list is sorted, this
		// skips all earlier departures. i can equal the size, giving an empty iterator.
		for (i = 0; i < _nextStops.size() && _nextStops.get(i).startTime.compare(start) < 0; i++);
		
		// i could be the length for some reason
		
		return _nextStops.listIterator(i);
	}
	
	public NodeIterator getNextStopsWithTransfers(TransitTime start) {
		ListIterator<SubwayPath> iterator = getNextStops(start);
		List<ListIterator<SubwayPath>> iterators = new ArrayList<ListIterator<SubwayPath>>();
		iterators.add(iterator);
		
		for (Transfer transfer : _transfers) {
			// A transfer partner's departures count only after the walk; for example, a node
			// reached at 8:00 with a 0:04 transfer offers the partner's trains from 8:04.
			iterator = transfer.other.getNextStops(start.add(transfer.transferTime));
			iterators.add(iterator);
			
			if (_id == 23 || _id == 197)
			System.out.println("transfer " + _id + " " + transfer.other._id);
		}
		
		return new NodeIterator(iterators);
	}
	
	public void addSubwayPath(SubwayPath path) {
		int i;
		// Inserts before the first edge departing at the same time or later, keeping the list
		// sorted for getNextStops.
		for (i = 0; i < _nextStops.size() && _nextStops.get(i).startTime.compare(path.startTime) < 0; i++);
		_nextStops.add(i,path);
	}
	
	public void addTransfer(SubwayPathNode node, TransitTime transferTime) {
		_transfers.add(new Transfer(node, transferTime));
	}
	
	/**
	 * Drops trip edges only; transfers and the label stay.
	 */
	public void clearPaths() {
		_nextStops.clear();
	}
	
	public PathTime getPathTime() {
		return _pathTime;
	}
	
	public void setPathTime(PathTime time) {
		_pathTime = time;
	}
	
	public byte getCount() {
		return _count;
	}
	
	public void incrementCount() {
		++_count;
	}
	
	public void clearCount() {
		_count = 0;
	}
		
	class Transfer {
		public SubwayPathNode other;
		public TransitTime transferTime;
		
		public Transfer(SubwayPathNode o, TransitTime t) {
			other = o;
			transferTime = t;
		}
	}
	
	/**
	 * Drains each iterator in list order, this node's departures first and then each transfer
	 * partner's. next returns null once all are exhausted. remove acts on the iterator that
	 * produced the last edge, which changes that node's edge list.
	 */
	public class NodeIterator implements Iterator<SubwayPath> {

		private List<ListIterator<SubwayPath>> _iterators;
		
		private int _iterator;
		public NodeIterator(List<ListIterator<SubwayPath>> iterators) {
			_iterator = 0;
			_iterators = iterators;
		}
		
		@Override
		public boolean hasNext() {
			
			for (ListIterator<SubwayPath> iterator : _iterators) {
				if (iterator.hasNext())
					return true;
			}
			
			return false;
		}

		@Override
		public SubwayPath next() {
			
			for (ListIterator<SubwayPath> iterator : _iterators) {
				if (iterator.hasNext()) {
					_iterator = _iterators.indexOf(iterator);
					return iterator.next();
				}
			}
			
			return null;
		}

		@Override
		public void remove() {
			
			_iterators.get(_iterator).remove();
			
		}
		
	};
	
}
