/*
 * Builds a time-dependent stop graph and searches it for routes. initialize adds transfers between
 * stops, and addTripTimes loads trips around a start time and turns each pair of consecutive trip
 * stops into a timed edge; only after both can a search run. findSinglePath labels each node with
 * its best arrival and transfer count and follows the links back from the finish. findPath instead
 * expands whole copied paths from a priority queue. collapsePath turns a found path into display
 * rows, one per trip change plus the destination.
 */
package com.fendara.maps.pathfinding;

import com.fendara.maps.MapData;
import com.fendara.maps.SubwayRoute;
import com.fendara.maps.SubwayRoutes;
import com.fendara.maps.SubwayStop;
import com.fendara.maps.SubwayStops;
import com.fendara.maps.file.SubwayStopReader;
import com.fendara.maps.file.TripFileEntry;
import com.fendara.maps.file.TripFileStop;
import com.fendara.maps.file.TripReader;
import com.fendara.mta.alerts.TransitTime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;

public class SubwayPathFinder {

	/**
	 * Single shared finder, created lazily; its nodes and trips persist between searches.
	 */
	private static SubwayPathFinder _instance;
	
	/**
	 * Nodes keyed by stop id; they keep their transfers when trip edges are rebuilt.
	 */
	private HashMap<Short, SubwayPathNode> _nodes;
	private HashMap<Short, TripFileEntry> _trips;
	
	private long _timeToFindPath;
	
	private SubwayPathFinder() {
		_nodes = new HashMap<Short, SubwayPathNode>();
	}
	
	public static SubwayPathFinder getInstance() {
		if (_instance == null) {
			_instance = new SubwayPathFinder();
		}
		return _instance;
	}
	
	/**
	 * Fixed cost of one trip change in the multi-path search, 15 minutes, separate from the 30 per
	 * transfer that PathTime uses.
	 */
	public TransitTime getPenalty() {
		return new TransitTime(0, 15);
	}
	
	public FullPath findSinglePath(short start, short finish, TransitTime currentTime) {
		long startFindingTime = System.currentTimeMillis();
		
		// Resets each label's previous node, trip id and time so an earlier search's results are
		// not read. Counts are cleared because a nonzero count marks a node as already queued.
		clearPathTimes();
		clearPathCounts();
		
		SubwayPathNode startNode = _nodes.get(start);
		SubwayPathNode endNode = null;
		// The start must already exist in the node map; its label begins at the current time.
		startNode.getPathTime().setTripTime(currentTime.hour, currentTime.minute);
		// the start node gets trip 0, so it no longer counts as untouched (-1)
		startNode.getPathTime().setTripId((short)0);
		
		List<SubwayPathNode> uncheckedNodes = new ArrayList<SubwayPathNode>();
		
		uncheckedNodes.add(startNode);
		boolean found = false;
		
		short test = 21;
		// Repeatedly takes the unchecked node with the lowest time-plus-penalty label, much like
		// Dijkstra's algorithm over arrival times. The loop ends once the finish has been taken or
		// nothing is left.
		while (uncheckedNodes.size() > 0 && !found) {
			SubwayPathNode current = retrieveNextNode(uncheckedNodes);
			
			if (current.getId() == test) {
				System.out.println("encountered");
				printFullPath(current);
			}
			
			PathTime currentPathTime = current.getPathTime();
			
			if (current.getId() == finish) {
				found = true;
				endNode = current;
			}
			// Only departures at or after the time this node was reached are followed, plus
			// transfer partners' departures after the transfer time.
			SubwayPathNode.NodeIterator nextNodes = current.getNextStopsWithTransfers(current.getPathTime().getTripTime());
		
			if (current.getId() == 18) {
				System.out.println("here");
			}
			while (nextNodes.hasNext()) {
				SubwayPath path = nextNodes.next();
				byte penalties;
				// Staying on the same trip keeps the transfer count; any different trip adds one,
				// for example leaving the start's trip 0 for trip 5.
				if (currentPathTime.getTripId() == path.tripId) {
					// don't add a penalty if the trips are the same
					penalties = currentPathTime.getPenalties();
				} else {
					penalties = (byte)(currentPathTime.getPenalties() + 1);
				}
				
				if (path.nextNode.getId() == test) {
					if (penalties == 1) {
						System.out.println("WTF");
					}
					System.out.println(path.tripId + " " + path.arrivalTime.formatToString(true) + " " + penalties);
				}
				// A node is new only when its label is still cleared (trip -1) and it was never
				// queued; such a node is labeled and queued once.
				if ( path.nextNode.getPathTime().getTripId() == -1 && path.nextNode.getCount() == 0 ) {
					
					if (path.nextNode.getId() == test) {
						System.out.println("encountered");
						printFullPath(path.nextNode);
					}
					// we haven't touched it yet, add it to the list
					uncheckedNodes.add(path.nextNode);
					path.nextNode.incrementCount();
					PathTime time = path.nextNode.getPathTime();
					time.setTripTime(path.arrivalTime.hour, path.arrivalTime.minute);
					time.setTripId(path.tripId);
					time.setPreviousNode(current);
					time.setPenalties(penalties);
				} else {
					
					// compare the times
					if (path.nextNode.getPathTime().compareReversed(path.arrivalTime, penalties, currentPathTime.getTripId()) < 0) {
						if (path.nextNode.getId() == test) {
							System.out.println("encountered");
							printFullPath(path.nextNode);
						}
						// reset the time and node, because this new way is better
						PathTime time = path.nextNode.getPathTime();
						time.setTripTime(path.arrivalTime.hour, path.arrivalTime.minute);
						time.setTripId(path.tripId);
						time.setPreviousNode(current);
						time.setPenalties(penalties);
					}
				}
			}
			
		}
	
		// Elapsed search time is kept for getTimeToFindPath.
		_timeToFindPath = System.currentTimeMillis() - startFindingTime;
		
		return endNode != null ? generateFullPathToNode(endNode, startNode) : null;
		
	}
	
	private void printFullPath(SubwayPathNode node) {
	}
	
	/**
	 * Recurses from the end back through the previous-node links to the start, then appends each
	 * node on the way back out, so entries run from start to finish. Every level copies the list,
	 * and the recursion depth equals the number of stops.
	 */
	private FullPath generateFullPathToNode(SubwayPathNode endNode, SubwayPathNode startNode) {
		if (endNode == startNode) {
			return new FullPath(null, startNode, startNode.getPathTime().getTripTime(), startNode.getPathTime().getTripId());
		}
		PathTime time = endNode.getPathTime();
		return new FullPath(generateFullPathToNode(time.previousNode(), startNode), endNode, time.getTripTime(), time.getTripId());
	}
	    
    /**
     * Linear scan for the node whose label ranks lowest under PathTime.compareTo, which it removes
     * and returns. The earliest index wins ties, and the list must not be empty.
     */
    private SubwayPathNode retrieveNextNode(List<SubwayPathNode> nodes) {
        PathTime leastTime = nodes.get(0).getPathTime();
        int index = 0;
        for(int i = 1; i < nodes.size(); i++) {
            if(leastTime.compareTo(nodes.get(i).getPathTime()) > 0) {
                leastTime = nodes.get(i).getPathTime();
                index = i;
            }
        }
        return nodes.remove(index);
    }
	
	
	/**
	 * Finds up to paths routes by repeatedly extending the partial path with the lowest penalized
	 * cost. A node is expanded only while it has been popped at most paths times, which bounds the
	 * search. Fewer routes are returned if the queue runs dry.
	 */
	public List<FullPath> findPath(short start, short finish, TransitTime currentTime, int paths) {
		
		clearPathCounts();
		
		SubwayPathNode currentNode = _nodes.get(start);
		
		PriorityQueue<FullPath> incompletePaths = new PriorityQueue<FullPath>();

		List<FullPath> bestPaths = new ArrayList<FullPath>();
		
		incompletePaths.add(new FullPath(null, currentNode, currentTime, (short)0));
		
		long startTimeMil = System.currentTimeMillis();
		
		// go to the path with the lowest penalized cost
		// if it gets to the final one, add it to list
		while (!incompletePaths.isEmpty() && (bestPaths.size() < paths)   ) {
			FullPath current = incompletePaths.poll();
			
			FullPath.PathEntry lastEntry = current.getEndNode();
			
			// in theory, we should only be able to look at a node paths times
			lastEntry.node.incrementCount();
			
			// Routes that reach the finish are kept and not extended further.
			if (lastEntry.node.getId() == finish) {
				bestPaths.add(current);
				continue;
			}
					
			// kind of a cheat, just so we don't go insane at certain transfer points
			if (lastEntry.node.getCount() <= paths) {
			
				SubwayPathNode.NodeIterator nextNodes = lastEntry.node.getNextStopsWithTransfers(lastEntry.arrivalTime);
				while (nextNodes.hasNext()) {
					SubwayPath next = nextNodes.next();
					
					FullPath nextPath = new FullPath(current, next.nextNode, next.arrivalTime, next.tripId);
					incompletePaths.add(nextPath);
				}
			}
		}
		
		System.out.println("Found in " + (System.currentTimeMillis() - startTimeMil) + "ms");
		return bestPaths;
	}
	
	
	public void initialize() {
		// load the transfers between stops
		SubwayStopReader reader = MapData.getInstance().getTransfersReader();
		reader.addTransfers(this);
	}
	
	/**
	 * Merges the trips read for the start time and for 30 minutes later into one map, then
	 * rebuilds every node's trip edges from them.
	 */
	public void addTripTimes(TransitTime startTime) {
		
		System.out.println("loading trips for time: " + startTime.formatToString(true));
		
		TripReader reader = MapData.getInstance().getTripReader();
		
		_trips = reader.getEntries(startTime);
		
		reader.getEntries(startTime.add(new TransitTime(0, 30)), _trips);
		
		System.out.println(_trips.size());
		
		generateNodesFromTrips(_trips.values());
	}
	
	/**
	 * Replaces every node's trip edges: each pair of consecutive stops on a trip becomes an edge
	 * from the first stop. For example, a trip at A 8:00, B 8:03 and C 8:06 adds A to B (departing
	 * 8:00, arriving 8:03) and B to C (departing 8:03, arriving 8:06).
	 */
	public void generateNodesFromTrips(Collection<TripFileEntry> entries) {
		// just clear the old paths, but keep the existing nodes with transfers
		clearSubwayPaths();
		for (TripFileEntry entry : entries) {
			List<TripFileStop> stops = entry.getStops();
			for (int i = 0; i < stops.size() - 1; i++) {
				
				TripFileStop first = stops.get(i);
				TripFileStop second = stops.get(i+1);
				
				SubwayPathNode node = getNode(first.stop);
				SubwayPath path = new SubwayPath(getNode(second.stop), first.time, second.time, entry.getTripId());
								
				node.addSubwayPath(path);
			}
		}
		
	}
	
	/**
	 * Replaces any existing node with this id, discarding its transfers.
	 */
	public void insertSubwayNode(short id, SubwayPath firstPath) {
		SubwayPathNode newNode = new SubwayPathNode(id);
		newNode.addSubwayPath(firstPath);
		_nodes.put(id, newNode);
	}
	
	/**
	 * Returns the node for a stop id, creating and registering an empty one on first use.
	 */
	public SubwayPathNode getNode(short id) {
		SubwayPathNode node = _nodes.get(id);
		if (node == null) {
			node = new SubwayPathNode(id);
			_nodes.put(id, node);
		}
		return node;
	}
	
	public void clearPathCounts() {
		for (SubwayPathNode node : _nodes.values()) {
			node.clearCount();
		}
	}
	
	public void clearPathTimes() {
		for (SubwayPathNode node : _nodes.values()) {
			PathTime time = node.getPathTime();
			time.setPreviousNode(null);
			time.setTripId((short)-1);
			time.setTripTime(0, 0);
		}
	}
	
	public void clearSubwayPaths() {
		for (SubwayPathNode node : _nodes.values()) {
			node.clearPaths();
		}
	}
	
	public HashMap<Short, TripFileEntry> getTripEntries() {
		return _trips;
	}
	
	
	// collapses the path into one display entry per change of trip
	public DisplayPathEntry[] collapsePath(FullPath path) {
		List<DisplayPathEntry> entries = new ArrayList<DisplayPathEntry>();
		
		// A null or empty path yields an empty array.
		if (path == null || path.getPath().size() == 0)
			return new DisplayPathEntry[0];
		
		Iterator<FullPath.PathEntry> iterator = path.getPath().iterator();
		FullPath.PathEntry previous = iterator.next();
		
		SubwayStops stops = MapData.getInstance().getSubwayStops();
		SubwayRoutes routes = MapData.getInstance().getSubwayRoutes();
		
		while (iterator.hasNext()) {
			FullPath.PathEntry current = iterator.next();
			
			// Each trip change emits a row at the stop where the new trip is boarded, giving that
			// trip's route and headsign and the arrival at the next stop. For example, entries A
			// on 0, B on 5, C on 5 and D on 7 give a row at A for trip 5 and a row at C for trip
			// 7.
			if (previous.tripId != current.tripId) {
				//  display the previous node, since it's the last thing we'll be on the this train
				SubwayStop stop = stops.getStop(previous.node.getId());
				// The trip lookup needs the trips loaded by addTripTimes.
				TripFileEntry trip = _trips.get(current.tripId);
				short tripId = previous.tripId;
				if (trip == null) {
					System.out.println("Null trip " + current.tripId);
				}
				SubwayRoute route = routes.getRoute(trip.getRouteId());
				if (route == null) {
					System.out.println("What the hell?" + trip.getRouteId());

				}
				if (stop == null) {
					System.out.println("Null stop " + previous.node.getId());
				}
				
				DisplaySubwayEntry newEntry = new DisplaySubwayEntry(
						stop.getId(),
						stop.getName(),
						current.tripId,
						trip.getRouteId(),
						route.getName(),
						trip.getHeadsign(),
						current.arrivalTime);
				
				entries.add(newEntry);
			}
			
			previous = current;
		}

		// The destination always gets a final row with zero ids and empty names, carrying the
		// final arrival time.
		SubwayStop last = stops.getStop(path.getEndNode().node.getId());
		DisplaySubwayEntry lastEntry = new DisplaySubwayEntry(
				last.getId(),
				last.getName(),
				(short)0,
				(byte)0,
				"",
				"",
				path.getEndNode().arrivalTime);
		entries.add(lastEntry);
		
		System.out.println("finishing collapse " + entries.size()); 
		
		return entries.toArray(new DisplayPathEntry[entries.size()]);
	}
	
	public long getTimeToFindPath() {
		return _timeToFindPath;
	}
	
	/**
	 * Orders nodes by the time in their labels alone, ignoring transfer counts.
	 */
	class NodePathTimeComparator implements Comparator<SubwayPathNode> {

		@Override
		public int compare(SubwayPathNode lhs, SubwayPathNode rhs) {
			PathTime l = lhs.getPathTime();
			PathTime r = rhs.getPathTime();
			return l.getTripTime().compare(r.getTripTime());
		}
		
	}
	
}
