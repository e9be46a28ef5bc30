package com.fendara.androidcore.data;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/*
 * ResourceCache - manages a collection of ResourceLink objects, allowing apps to
 * asynchronously retrieve/cache data through a ResourceLink object instead of 
 * opening files/streams and handling IO, etc.
 * 
 * ResourceCache is an in-memory cache only - it will not cache files on disk.
 * 
 * All objects retrieved through the cache are ResourceLink<T> objects, which 
 * are returned immediately but may not have loaded the underlying T object.
 * The developer needs to either set listeners on the ResourceLink object, or 
 * wait on the load to complete before making use of the object.
 * 
 * Once a ResourceLink has been created for an ID it is kept, so later requests
 * for the same ID return the same link.  You can use the ResourceLink object
 * to reload the resource.
 */

public class ResourceCache {
	
	private Context _context;
	
	/**
	 * One loader instance per loader class, shared by every resource ID that names that class.
	 */
	private HashMap<Class<? extends ResourceLoader<?>>, ResourceLoader<?> > _loaders;
	/**
	 * Keyed by resource ID only, so requesting an ID a second time with a different loader class
	 * returns the link made by the first loader.
	 */
	private HashMap<Integer, ResourceLink<?> > _resources;
			
	/**
	 * Single instance for the whole process, created on the first getResourceCache call.
	 */
	private static ResourceCache _cache;
	
	/**
	 * Only the first caller's context is kept; contexts passed on later calls are ignored.
	 */
	public static ResourceCache getResourceCache(Context context) {
		if (_cache == null) {
			// Store the application context, not the activity to avoid leaking activities
			_cache = new ResourceCache(context.getApplicationContext());
		}
		
		return _cache;
	}
		
	private ResourceCache(Context context) {
		_context = context;
				
		_loaders = new HashMap<Class<? extends ResourceLoader<?>>, ResourceLoader<?> >();
		_resources = new HashMap<Integer, ResourceLink<?> >();
	}

	/** 
	 * getResource - gets the Resource object matching the type/some ID
	 * @param resourceId an integer ID of a resource.
	 * @param loader_class The type of the resource loader - the resource ID 
	 *   identifies a unique type of resource and a unique ResourceLoader that
	 *   knows how to load that resource
	 *   
	 * @returns
	 *    a ResourceLink<T> object for the resource specified, or null if the
	 *    loader could not be created.  This may not be immediately loaded, so
	 *    check the link's isLoaded() before using the object, or register a
	 *    resource load callback with the link's addListener()
	 *   
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public <T> ResourceLink<T> getResource(int resourceId, Class<? extends ResourceLoader<T> > loader_class) {
		ResourceLink<T> resource = null;
		
		if (_resources.containsKey(resourceId)) {
			// This resource was previously requested
			resource = (ResourceLink<T>) _resources.get(resourceId);
		} else {
			// Try and find the loader for that resource
			ResourceLoader<T> resourceLoader = null;
			
			if (_loaders.containsKey(loader_class)) {
				// If we have a loader, reuse it
				resourceLoader = (ResourceLoader<T>) _loaders.get(loader_class);
			} else {
				// If we don't yet have it, try and create the loader
				try {
					// Loader classes need a public no-argument constructor. Any failure while
					// creating the loader returns null and caches nothing, so a later call for the
					// same ID tries again.
					Constructor<? extends ResourceLoader<T> > c = loader_class.getConstructor();
					resourceLoader = c.newInstance();
					_loaders.put(loader_class, resourceLoader);
				} catch (Exception ex) {
					// This was bad loader type, return null
					return resource;
				}
			}
			
			// Loader found, have it create the link for the resource
			resource = (ResourceLink<T>) resourceLoader.getLink(resourceId, _context);
			// Whatever getLink returned is stored, including null, and later calls for this ID
			// return it without asking the loader again.
			_resources.put(resourceId, resource);
		}
		
		return resource;
	}
}
