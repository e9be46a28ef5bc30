/*
 * Holds one value that a ResourceLoader fills on a background thread started by the constructor,
 * with the load state guarded by _waitLock. Callers either block in waitOnLoaded until the loader
 * thread calls notifyAll, or register IResourceLinkListener callbacks that run on that loader
 * thread after each load. refresh reruns the load with the refresh flag once a load has finished.
 * saveResource hands the current value to a writer thread when the loader is also a
 * ResourceWriter.
 */
package com.fendara.androidcore.data;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ResourceLink<T> {
	private ResourceLoader<T>.ResourceKey<T> _key;
	private ResourceLoader<T> _loader; 
	
	/**
	 * Read and written only while holding _waitLock; it goes false at the start of every load, so
	 * isLoaded reports false during a refresh.
	 */
	private Boolean _loaded = false;
	
	private T _resource;
	
	/**
	 * A copy-on-write list lets listeners be added or removed while notifyListeners iterates on
	 * the loader thread.
	 */
	private List<IResourceLinkListener<T>> _listeners = new CopyOnWriteArrayList<IResourceLinkListener<T>>();
	
	private Object _waitLock = new Object();
	
	public ResourceLink(ResourceLoader<T> resourceLoader, ResourceLoader<T>.ResourceKey<T> key) {
		_loader = resourceLoader;
		_key = key;
		
		// Loading starts at once, so it can finish before any listener is added; such a listener
		// gets no callback for that load and must check isLoaded.
		Thread t = new Thread( new LoaderThread( false ) );
		t.start();
	}
	
	public boolean isLoaded() {
		synchronized (_waitLock) {
			return _loaded;
		}
	}
	
	public T getResource() {
		return _resource;
	}
	
	public String getError() {
		return "";
	}

	public void refresh() {
		synchronized (_waitLock) {
			// Ignored while a load is running, because _loaded is false then.
			if (_loaded) {
				Thread t = new Thread( new LoaderThread( true ) );
				t.start();
			}
		}
	}
	
	public void addListener(IResourceLinkListener<T> listener) {
		// The contains check keeps a listener from being registered, and so notified, twice.
		if (!_listeners.contains(listener)) _listeners.add(listener);
	}
	
	public void removeListener(IResourceLinkListener<T> listener) {
		_listeners.remove(listener);
	}
	
	private void notifyListeners() {
		for (IResourceLinkListener<T> l : _listeners) { l.resourceLinkLoaded(this); }
	}
	
	public boolean waitOnLoaded() {
		boolean loaded = true;
		synchronized(_waitLock) {
			// isLoaded takes _waitLock again, which Java monitors allow. The check and the wait
			// share the lock, so the loader's notifyAll cannot fall between them.
			if (!isLoaded()) {
				try {
					_waitLock.wait();
				} catch (InterruptedException ex) {
					loaded = false;
				}
			}
		}
		
		return loaded;
	}
	
	public boolean waitOnLoaded(long timeout) {
		boolean loaded = true;
		synchronized(_waitLock) {
			if (!isLoaded()) {
				try {
					// Timeout is in milliseconds, as for Object.wait; 0 waits with no limit.
					_waitLock.wait(timeout);
				} catch (InterruptedException ex) {
					return false;
				}
			}
			
			// Checked again after waking, so a timeout returns false instead of true.
			loaded = isLoaded();
		}
		
		return loaded;
	}
	
	public boolean saveResource() {
		boolean saved = false;
		
		synchronized(_waitLock) {
			// Writes only a finished value, and only when the loader can save. true means the
			// write thread was started, not that the write completed.
			if (_loaded && _loader instanceof ResourceWriter<?>) {
				WriterThread writer = new WriterThread(_resource, (ResourceWriter<T>)_loader);
				Thread t = new Thread(writer);
				t.start();
				saved = true;				
			}
		}
		
		return saved;
	}
	
	private class LoaderThread implements Runnable {
		private boolean _refresh;
		
		public LoaderThread(boolean refresh) {
			_refresh = refresh;
		}
		@Override
		public void run() {
			synchronized (_waitLock) {
				_loaded = false;
			}
			
			_resource = _loader.loadResource(_key, _refresh);
			
			synchronized (_waitLock) {
				_loaded = true;
			}
			
			// Listeners run before the notifyAll below, so they are called before blocked waiters
			// wake.
			notifyListeners();		
			
			synchronized(_waitLock) {
				_waitLock.notifyAll();
			}
		}
	}
	
	private class WriterThread implements Runnable {

		private ResourceWriter<T> _writer;
		private T _resource;
		
		public WriterThread(T resource, ResourceWriter<T> writer) {
			_resource = resource;
			_writer = writer;
		}
		
		@Override
		public void run() {
			_writer.saveResource(_resource);
		}
		
	}
}
