/*
 * Callback a ResourceLink fires on its loader thread after each load.
 */
package com.fendara.androidcore.data;

public interface IResourceLinkListener<T> {
	public abstract void resourceLinkLoaded(ResourceLink<T> link);
}
