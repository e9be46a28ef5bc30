/*
 * Holds the latest service status split into four categories (subway, bus, bridge and tunnel,
 * rails), plus a map that indexes each status by a TransitLine key for single-line lookup. Each
 * set method stores the caller's list as that category's list and adds every entry to the map.
 * getStatus reads the map, and the get methods return the stored lists. clear() drops all of it.
 */
package com.fendara.mta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TransitStatusModel {
	/**
	 *  LineStatus Lists and convenience map.
	 */
	private List<LineStatus> _subway;	
	private List<LineStatus> _bus;
	private List<LineStatus> _bridgeAndTunnel;
	private List<LineStatus> _rails;
	/**
	 * Keyed by the category-specific TransitLine values built in the add methods; a later status
	 * with an equal key overwrites an earlier one.
	 */
	private HashMap<TransitLine, LineStatus> _lineMap;
	
	public TransitStatusModel()
	{
		// Setup status tracking.
		_subway = new ArrayList<LineStatus>();
		_bus = new ArrayList<LineStatus>();
		_bridgeAndTunnel = new ArrayList<LineStatus>();
		_rails = new ArrayList<LineStatus>();
		_lineMap = new HashMap<TransitLine, LineStatus>();
	}
	
	public void clear()
	{
		// Setup status tracking.
		_subway = new ArrayList<LineStatus>();
		_bus = new ArrayList<LineStatus>();
		_bridgeAndTunnel = new ArrayList<LineStatus>();
		_rails = new ArrayList<LineStatus>();
		_lineMap.clear();
	}
	
	/**
	 * Finds a status only when the key built by TransitLine.createLine equals one stored by an add
	 * method; returns null when no status was set for that line, or after clear().
	 */
	public LineStatus getStatus(String line)
	{
        TransitLine transitLine = TransitLine.createLine(line);
        return _lineMap.get(transitLine);
	}
	
	public void	setSubwayStatus(List<LineStatus> statusList)
	{
		// The caller's list itself becomes the subway list; map entries from an earlier call stay
		// until clear() or until an equal key overwrites them.
		_subway = statusList;
		
		System.out.println("Subways: " + statusList.size());
		
		for (LineStatus status : statusList)
		{
			addSubway(status);
		}
	}
	
	public void setBusStatus(List<LineStatus> statusList)
	{
		_bus = statusList;
		
		for (LineStatus status : statusList)
		{
			addBus(status);
		}
	}
	
	public void setRailsStatus(List<LineStatus> statusList)
	{
		_rails = statusList;
		
		for (LineStatus status : statusList)
		{
			addRail(status);
		}
	}
	
	public void setBridgeAndTunnelStatus(List<LineStatus> statusList)
	{
		_bridgeAndTunnel = statusList;
		
		for (LineStatus status : statusList)
		{
			addBridgeAndTunnel(status);
		}
	}
	
	public List<LineStatus> getSubwayStatus()
	{
		return _subway;
	}

	public List<LineStatus> getBusStatus()
	{
		return _bus;
	}
	
	public List<LineStatus> getBridgeAndTunnelStatus()
	{
		return _bridgeAndTunnel;
	}
	
	public List<LineStatus> getRailsStatus()
	{
		return _rails;
	}
	
	private void addSubway(LineStatus line) {
		TransitLine transitLine = TransitLine.createSubwayLine(line.getLine());
		_lineMap.put(transitLine, line);
	}
	private void addBus(LineStatus line) {
		TransitLine transitLine = TransitLine.createBusLine(line.getLine());
		_lineMap.put(transitLine, line);
	}
	private void addBridgeAndTunnel(LineStatus line) {
		TransitLine transitLine = TransitLine.createBTLine(line.getLine());
		_lineMap.put(transitLine, line);
	}
	private void addRail(LineStatus line) {
		TransitLine transitLine = TransitLine.createRailLine(line.getLine());
		_lineMap.put(transitLine, line);
	}
}
