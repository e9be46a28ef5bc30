/*
 * A loader that can also persist a value, used by ResourceLink.saveResource.
 */
package com.fendara.androidcore.data;

public abstract class ResourceWriter<T> extends ResourceLoader<T> {
	public abstract void saveResource(T resource);
}
