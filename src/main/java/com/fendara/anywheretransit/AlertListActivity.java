/*
 * Shows the alerts held by an AlertManager and writes them out whenever they change. onCreate gets
 * the manager's link (ID 0) from ResourceCache, blocks until it has loaded, and hands the manager
 * to a list fragment. From onStart until onDestroy the activity listens for manager changes and
 * answers each one by asking the link to save. The add button opens the alert editor for a new
 * alert.
 */
package com.fendara.anywheretransit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.fendara.androidcore.TypefaceHelper;
import com.fendara.androidcore.data.ResourceCache;
import com.fendara.androidcore.data.ResourceLink;
import com.fendara.mta.alerts.AlertManager;
import com.fendara.mta.alerts.AlertManagerLoader;
import com.fendara.mta.alerts.ConfigureAlertActivity;
import com.fendara.mta.alerts.TransitAlertListFragment;
import com.symeza.anywheretransit.R;

public class AlertListActivity extends FragmentActivity implements AlertManager.OnAlertManagerChangedListener {

	private ResourceLink<AlertManager> _managerLink;
	
	@Override
	public void onAlertChanged() {
		// saveResource starts a write only if the manager has loaded and its loader is a
		// ResourceWriter; the returned flag is ignored here.
		_managerLink.saveResource();System.out.println("saveResource");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_list);
        
        View view = this.findViewById(android.R.id.content);
    	TypefaceHelper.setTypeface(view, TypefaceHelper.getTypeface(this, "fonts/Roboto-Light.ttf"));

        Button addButton = (Button)findViewById(R.id.addAlertButton);
        addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onAddButton(v);
			}
        });
        
        ResourceCache cache = ResourceCache.getResourceCache(this.getApplicationContext());        
        
        // The cache keeps links by ID, so every request for ID 0 returns this same link and
        // manager.
        _managerLink = cache.getResource(0, AlertManagerLoader.class);
        
        // Blocks the UI thread until the loader thread finishes, so that getResource below returns
        // the loaded manager.
        _managerLink.waitOnLoaded();
        
        AlertManager alertManager = _managerLink.getResource();
        
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        
        TransitAlertListFragment fragment = new TransitAlertListFragment(alertManager);
        ft.replace(R.id.alertList, fragment);
        
        ft.commit();

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// The listener is added here and removed in onDestroy.
		AlertManager manager = _managerLink.getResource();
		manager.addListener(this);
	}
	
	@Override
	protected void onDestroy() {
		AlertManager manager = _managerLink.getResource();
		manager.removeListener(this);
		
		super.onDestroy();
	}
	
	private void onAddButton(View view) {
		// Open the "Add New Alert" activity
		Intent intent = new Intent(this, ConfigureAlertActivity.class); 
	    // ALERTINDEX of -1 asks the editor for a new alert rather than an existing index.
	    intent.putExtra("ALERTINDEX", -1);
	    startActivity(intent);
	}
	
	
}
