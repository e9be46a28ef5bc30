/*
 * Abstract base for rows in a displayed route; each subclass supplies an identifier through getId.
 */
package com.fendara.maps.pathfinding;

public abstract class DisplayPathEntry {
	public abstract long getId();
}
