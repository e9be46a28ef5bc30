/*
 * Route-finding map screen: the user picks a start and an end stop on the subway map, then
 * launches path finding between them. onCreate shows a progress dialog and starts MapLoader. On a
 * background thread, MapLoader initializes MapData, builds route, stop and stop-name adorners,
 * sets the map background, and makes the stops adorner the viewport's end-point chooser;
 * onPostExecute then closes the dialog. The begin and end buttons show a hint and tell the stops
 * adorner which end to choose. The find button passes both chosen stop IDs to PathFindingActivity.
 */
package com.fendara.anywheretransit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.fendara.maps.MapBackground;
import com.fendara.maps.MapData;
import com.fendara.maps.MapShape;
import com.fendara.maps.RouteAdorner;
import com.fendara.maps.StopNameAdorner;
import com.fendara.maps.StopsAdorner;
import com.fendara.maps.SubwayStops;
import com.fendara.maps.TransitMap;
import com.fendara.maps.pathfinding.PathFindingActivity;
import com.symeza.anywheretransit.R;

import java.util.List;

public class TransitMapActivity extends Activity {
        
    /**
     * Both buttons are also handed to the StopsAdorner when it is built.
     */
    Button _begin, _end;
    private  ProgressDialog _dialog;
    
    /**
     * Assigned on MapLoader's background thread; the three click handlers all act on it.
     */
    private StopsAdorner _stopsAdorner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_find_map);
        
        _dialog = ProgressDialog.show(this, "Loading...", "Loading map data");         

        _begin = (Button)this.findViewById(R.id.begin_stop);
        _end = (Button)this.findViewById(R.id.end_stop);
        
        TransitMap mapView = (TransitMap)findViewById(R.id.transitMap);
        
        MapLoader loader = new MapLoader();
        loader.execute(mapView);
        
        Button find = (Button)this.findViewById(R.id.find);
        find.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				onClicked();
			}        	
        });
        
        _begin.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				onBeginClicked();
			}        	
        });
        
        _end.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				onEndClicked();
			}        	
        });
        
    }
    
    private void onBeginClicked() {
    	Toast status = Toast.makeText(this, "Find and tap your beginning stop", Toast.LENGTH_LONG);
    	status.show();
        _stopsAdorner.chooseBegin();
    }
    
    private void onEndClicked() {
    	Toast status = Toast.makeText(this, "Find and tap your end stop", Toast.LENGTH_LONG);
    	status.show();
        _stopsAdorner.chooseEnd();
    }
    
    private void onClicked() {

    	Intent intent = new Intent(this, PathFindingActivity.class);
    	// Nothing starts until both a begin and an end stop are chosen; otherwise the intent built
    	// above is dropped.
    	if (_stopsAdorner.getBegin() == null || _stopsAdorner.getEnd() == null) return;
    	// Stops are passed as their IDs under the keys begin and end.
    	intent.putExtra("begin", _stopsAdorner.getBegin().getId());
    	intent.putExtra("end", _stopsAdorner.getEnd().getId());    	
        startActivity(intent);
    }
    
    private class MapLoader extends AsyncTask<TransitMap, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			 // Runs on the UI thread after doInBackground returns, closing the dialog opened in
			 // onCreate.
			 _dialog.dismiss();
		}
		
		@Override
		protected Void doInBackground(TransitMap... maps) {
			MapData mapData = MapData.getInstance();
			mapData.initializeIfNeeded(TransitMapActivity.this);
			
			SubwayStops stops = mapData.getSubwayStops();
			mapData.getSubwayRoutes();
			MapBackground background = mapData.getBackground();

	        // maps is an array of parameters, our task only ever has one parameter,
			// the map
	        TransitMap outMap = maps[0];
	    	  
	        // The one StopsAdorner is shared by the name adorner, the map, the viewport and the
	        // click handlers.
	        _stopsAdorner = new StopsAdorner(stops, _begin, _end);  
	    	              
	    	List<MapShape> shapes = mapData.getShapes();
        	
        	RouteAdorner routeAdorner = new RouteAdorner(shapes);        	 
	        
	        StopNameAdorner nameAdorner = new StopNameAdorner(stops, _stopsAdorner);
	        
			// Adorners are added in the order routes, stops, names.
			outMap.addAdorner(routeAdorner);
			outMap.addAdorner(_stopsAdorner);
			outMap.addAdorner(nameAdorner);
			outMap.setBackground(background);
			// This is the same object that chooseBegin and chooseEnd act on.
			outMap.getViewPort().setEndPointChooser(_stopsAdorner);
    			    	        
			return null;
		}
    }

    
}
