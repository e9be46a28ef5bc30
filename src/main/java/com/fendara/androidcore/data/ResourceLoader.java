/*
 * A loader creates a ResourceLink per integer ID, then produces its value from a key.
 */
package com.fendara.androidcore.data;

import android.content.Context;

public abstract class ResourceLoader<T> {
	public abstract T loadResource(ResourceKey<T> key, boolean refresh);
	public abstract ResourceLink<T> getLink(int id, Context context);
	
	public abstract class ResourceKey<T> {
	}
}
