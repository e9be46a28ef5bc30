/*
 * On any broadcast it receives, loads the saved alerts, waiting until they are ready, then
 * reschedules the next alert alarm and the next transit data update.
 */
package com.fendara.mta.alerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fendara.androidcore.data.ResourceCache;
import com.fendara.androidcore.data.ResourceLink;
import com.fendara.maps.file.TransitDataUpdateReceiver;

public class AlertStartupReceiver extends BroadcastReceiver { 
        @Override 
        public void onReceive(Context context, Intent intent) { 
        	System.out.println("Broadcast Boot Completed");
        	ResourceCache cache = ResourceCache.getResourceCache(context);
        	ResourceLink<AlertManager> link = cache.<AlertManager>getResource(0, AlertManagerLoader.class);
        	// Blocks until the resource link reports loaded; if the manager is still null, no
        	// alert alarm is set, but the data update is scheduled anyway.
        	link.waitOnLoaded();
        	
        	AlertManager manager = link.getResource();
        	
        	if (manager != null)
        	{
        		manager.setNextAlert(context);
        	}
        	
        	TransitDataUpdateReceiver r = new TransitDataUpdateReceiver();
        	r.setNextUpdate(context);
        }
}
