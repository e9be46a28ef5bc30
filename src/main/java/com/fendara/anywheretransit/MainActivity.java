/*
 * Home screen that applies the light font to the whole layout, starts preloading map data in the
 * background, and fills its single fragment slot based on connectivity. With a connection, it
 * shows a subway status fragment that a TransitStatusUpdater task fills from a new
 * TransitStatusModel. Without one, it shows the map fragment and a short toast. Each *Pressed
 * method takes the clicked View and opens one other activity.
 */
package com.fendara.anywheretransit;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.fendara.androidcore.TypefaceHelper;
import com.fendara.androidcore.net.NetworkHelper;
import com.fendara.maps.MapData;
import com.fendara.mta.ServiceStatusActivity;
import com.fendara.mta.TransitStatusFragment;
import com.fendara.mta.TransitStatusModel;
import com.fendara.mta.TransitStatusUpdater;
import com.symeza.anywheretransit.R;

public class MainActivity extends FragmentActivity {
	
	/**
	 * Created in each onCreate and only passed to the updater task.
	 */
	private TransitStatusModel _model;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        View view = this.findViewById(android.R.id.content);
    	TypefaceHelper.setTypeface(view, TypefaceHelper.getTypeface(this, "fonts/Roboto-Light.ttf"));
                
        _model = new TransitStatusModel();
        
        MapPreLoader preloadMap = new MapPreLoader();
        // The activity itself is the Context argument that doInBackground receives as params[0].
        preloadMap.execute(this);
        
        // Get the fragment manager for the activity, so we can use it to manage
        // fragments (UI)
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        
        // Connectivity is checked only once here; the fragment choice is not revisited later.
        if (NetworkHelper.checkNetworkConnection(this)) {	        
        
	        // Add the subway status fragment        
	        TransitStatusFragment fragment = new TransitStatusFragment("subway");        
	        
	        // The updater gets the fragment before it is attached, and runs with _model as its
	        // only parameter.
	        TransitStatusUpdater updater = new TransitStatusUpdater(fragment);
	        updater.execute(_model);        
	        
	        ft.replace(R.id.transitStatusFragment, fragment);            
	        ft.commit();
        } else {
        	// When offline, the map preview goes in the same container that would hold the status
        	// fragment.
        	TransitMapFragment fragment = new TransitMapFragment();
                    
	        ft.replace(R.id.transitStatusFragment, fragment);            
	        ft.commit();
        	
        	Toast status = Toast.makeText(this, "No data", Toast.LENGTH_SHORT);
        	status.show();
        }
        
    }
    
    public void transitStatusPressed(View view) {
        Intent intent = new Intent(this, ServiceStatusActivity.class);
        startActivity(intent);        
    }
    
    public void transitAlertPressed(View view) {
    	Intent intent = new Intent(this, AlertListActivity.class);
        startActivity(intent);
    }

    public void transitMapPressed(View view) {
        Intent intent = new Intent(this, TransitMapActivity.class);
        startActivity(intent);
    }

    public void settingsPressed(View view) {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    private class MapPreLoader extends AsyncTask<Context, Void, Void> {
    	    					
		/*
		 * Loads the map data in the background so the map opens faster later
		 */
		@Override
		protected Void doInBackground(Context... params) {
			MapData mapData = MapData.getInstance();
			// The map screens call initializeIfNeeded on MapData.getInstance() the same way, with
			// their own context.
			mapData.initializeIfNeeded(params[0]);
			    		    	 
	        return null;
		}
    }    
 
}
